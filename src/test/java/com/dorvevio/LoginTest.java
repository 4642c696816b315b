package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.vellavex.util.XTConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends MallTestCase {

	@Test
	public void accountLoginLogsInAndRemembersTheName() throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_submit_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(GroupBuyApplication.sIsUserLogin);
		assertEquals("zhangsan", GroupBuyApplication.sUserInfo.getUsername());
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(login).getResultCode());
		SharedPreferences sp = login.getSharedPreferences(XTConstants.SP_USERINFO, 0);
		assertEquals("zhangsan", sp.getString(XTConstants.SP_USER_NAME, null));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("bad");
		login.findViewById(R.id.login_submit_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(login.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(!GroupBuyApplication.sIsUserLogin);
	}
}
