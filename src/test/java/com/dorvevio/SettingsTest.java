/*
 * Checks the settings screen, opened from the account tab by openSettings, which other tests can
 * reuse. Each button is pressed, click returns the intent it started, and that intent is compared
 * with a table row of the expected action, data, screen, title and url. The merchant login state
 * is the static GroupBuyApplication.sIsPartnerLogin, which the tests set themselves. For web pages
 * the test also fetches the url from the test server and checks the page's title.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dorvevio.lib.FactoryCenter;
import com.dorvevio.lib.http.Interface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class SettingsTest extends MallTestCase {

	@Test
	public void showsTheVersion() throws Exception {
		SettingActivity settings = openSettings();
		assertEquals("版本：1.0", ((Button) settings.findViewById(R.id.versionNameBtn)).getText().toString());
	}

	@Test
	public void merchantLogsOut() throws Exception {
		// The merchant is logged in on the server first, and then the flag the screen reads is set
		// to match.
		FactoryCenter.getUserInfoCenter().partnerLogin("shop", "123456");
		GroupBuyApplication.sIsPartnerLogin = true;
		final SettingActivity settings = openSettings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.logout_btn).getVisibility());
		settings.findViewById(R.id.logout_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return settings.findViewById(R.id.login_btn).getVisibility() == View.VISIBLE;
			}
		});
		// A successful logout clears the flag and swaps the logout button and the ticket check for
		// the login button.
		assertFalse(GroupBuyApplication.sIsPartnerLogin);
		assertEquals(View.GONE, settings.findViewById(R.id.logout_btn).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.verify_ticket).getVisibility());
		// the session has no merchant any more: a second logout is refused
		GroupBuyApplication.sIsPartnerLogin = true;
		settings.findViewById(R.id.logout_btn).performClick();
		waitForToast(settings.getString(R.string.partner_logout_failure));
		// The refused logout keeps the flag as it was.
		assertTrue(GroupBuyApplication.sIsPartnerLogin);
	}

	@Test
	public void cleanCacheAndCheckUpdateTell() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.cleanCache).performClick();
		waitForToast(settings.getString(R.string.clean_cache_ok_tips));
		settings.findViewById(R.id.check_update).performClick();
		// The update check shows its toast at once, so it is read without waiting.
		assertEquals("当前版本 1.0 已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browserAndPhoneButtons() throws Exception {
		SettingActivity settings = openSettings();
		// Each row holds the button id, the intent action and the intent data.
		Object[][] rows = { { R.id.homepageBtn, Intent.ACTION_VIEW, Interface.DNS_NAME },
				{ R.id.weiboBtn, Intent.ACTION_VIEW, Interface.S_WEIBO_URL },
				{ R.id.callServerTel, Intent.ACTION_DIAL, "tel:4001234567" },
				{ R.id.callJoinUsTel, Intent.ACTION_DIAL, "tel:09911234567" } };
		for (Object[] row : rows) {
			Intent next = click(settings, (Integer) row[0]);
			assertEquals(row[1], next.getAction());
			assertEquals(row[2], next.getDataString());
		}
	}

	@Test
	public void screenEntries() throws Exception {
		// Set before the screen opens so the ticket check entry is shown; merchantLogsOut shows it
		// gone when logged out.
		GroupBuyApplication.sIsPartnerLogin = true;
		SettingActivity settings = openSettings();
		// Each row holds the button id, the screen class, and the key_title and key_url extras,
		// null where the screen gets none.
		Object[][] rows = { { R.id.verify_ticket, VerifyCouponActivity.class, null, null },
				{ R.id.mu_support, AboutActivity.class, null, null },
				{ R.id.help, WebViewActivity.class, "帮助", Interface.DEFAULT_APP_HOST + "Pages/help" },
				{ R.id.copyright_btn, WebViewActivity.class, "版权声明", Interface.DNS_NAME + "/copyrightview.php" },
				{ R.id.user_agreement_btn, WebViewActivity.class, "用户协议", Interface.DNS_NAME + "/tipview.php" } };
		for (Object[] row : rows) {
			Intent next = click(settings, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			assertEquals(row[2], next.getStringExtra("key_title"));
			assertEquals(row[3], next.getStringExtra("key_url"));
			if (row[3] != null) {
				// the page the WebView loads is served
				HttpURLConnection page = (HttpURLConnection) new URL((String) row[3]).openConnection();
				assertEquals(200, page.getResponseCode());
				// The \A delimiter makes the whole answer a single token.
				assertTrue(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next()
						.contains("<title>" + row[2] + "</title>"));
			}
		}
	}

	/** The settings screen as the account tab opens it. */
	static SettingActivity openSettings() throws Exception {
		return openFromAccountTab(SettingActivity.class, R.id.setting_btn);
	}

	/**
	 * Returns the next started activity, which Robolectric removes from its queue, so each table
	 * row sees its own intent.
	 */
	private static Intent click(SettingActivity settings, int id) {
		settings.findViewById(id).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}
}
