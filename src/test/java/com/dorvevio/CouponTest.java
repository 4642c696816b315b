/*
 * Tests the customer's coupon lists and the merchant's coupon check. Lists are opened from the
 * account tab, and their rows are reduced to coupon numbers by parsing each row's second text
 * line. The merchant flow logs a partner in, opens VerifyCouponActivity through the settings
 * screen, checks a number, and consumes the coupon. Each server refusal is surfaced as a toast,
 * and the consume button is enabled only after a successful check.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.dorvevio.lib.FactoryCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class CouponTest extends MallTestCase {

	@Test
	public void unusedCouponsShowNumberAndPassword() throws Exception {
		loginAs("zhangsan", "123456");
		CouponsActivity coupons = openFromAccountTab(CouponsActivity.class, R.id.unused_orders);
		assertEquals("未使用", coupons.getTitle().toString());
		// The unused list's rows are the customer's unused coupons, in the server's order.
		assertEquals(Arrays.asList("6100000001", "6100000002"), waitForRows(coupons, 2));
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list_view);
		// Tapping an unused coupon opens a dialog with its number and password on two lines.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("券号：6100000002\n密码：920431", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void usedAndExpiredCouponsAreListedWithoutDetails() throws Exception {
		loginAs("zhangsan", "123456");
		CouponsActivity used = openFromAccountTab(CouponsActivity.class, R.id.used_order);
		assertEquals(Arrays.asList("6100000003"), waitForRows(used, 1));
		ListView list = (ListView) used.findViewById(R.id.coupon_list_view);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Tapping a used coupon shows no dialog at all, so no dialog was created in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("6100000004"), waitForRows(openFromAccountTab(CouponsActivity.class, R.id.out_date), 1));
	}

	@Test
	public void listWithoutSessionSaysWhy() throws Exception {
		loginAs("zhangsan", "123456");
		// Resetting the server drops the session made by the login, so the list answers with a
		// login prompt instead of rows.
		server.reset(); // the session is gone
		final CouponsActivity coupons = openFromAccountTab(CouponsActivity.class, R.id.unused_orders);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(coupons, R.id.coupon_empty_text).equals("请先登录");
			}
		});
		assertEquals(0, ((ListView) coupons.findViewById(R.id.coupon_list_view)).getCount());
	}

	@Test
	public void expressCouponsAreListed() throws Exception {
		loginAs("zhangsan", "123456");
		ExpressActivity express = openFromAccountTab(ExpressActivity.class, R.id.express_btn);
		assertEquals("快递券", express.getTitle().toString());
		assertEquals(Arrays.asList("6100000005", "6100000006"), waitForRows(express, 2));
	}

	@Test
	public void merchantChecksThenConsumesACoupon() throws Exception {
		final VerifyCouponActivity verify = openVerify();
		check(verify, "6100000001");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The consume button turns on only after the check's answer arrives, so it is
				// polled rather than asserted at once.
				return verify.findViewById(R.id.consume_btn).isEnabled();
			}
		});
		assertTrue(info(verify).contains("券号：6100000001") && info(verify).contains("未消费"));
		verify.findViewById(R.id.consume_btn).performClick();
		waitForToast("消费成功");
		assertTrue(info(verify).contains("已消费"));
		// Once consumed, the button stays off, so the same coupon cannot be consumed twice from
		// this screen.
		assertFalse(verify.findViewById(R.id.consume_btn).isEnabled());
		// The server's coupon 6100000001 now has consume set to Y.
		for (JsonElement c : server.state().getAsJsonArray("coupons")) {
			if (c.getAsJsonObject().get("id").getAsString().equals("6100000001")) {
				assertEquals("Y", c.getAsJsonObject().get("consume").getAsString());
			}
		}
	}

	@Test
	public void checkRefusals() throws Exception {
		VerifyCouponActivity verify = openVerify();
		check(verify, " ");
		// A blank number is refused on the device without a request, so the toast can be read at
		// once without waiting.
		assertEquals("请输入券号", ShadowToast.getTextOfLatestToast());
		check(verify, "6199999999");
		// The refusals below each come back from the server, so each is awaited: an unknown
		// number, another merchant's coupon, and the already used 6100000003.
		waitForToast("券号不存在");
		check(verify, "6100000008");
		waitForToast("不是本商家的券");
		check(verify, "6100000003");
		waitForToast("该券已使用");
		// With the merchant logged out, the check is refused with a login prompt. No check in this
		// test succeeded, so the button is still off.
		FactoryCenter.getUserInfoCenter().partnerLogout();
		check(verify, "6100000001");
		waitForToast("请先登录商家账号");
		assertFalse(verify.findViewById(R.id.consume_btn).isEnabled());
	}

	/** The coupon numbers listed, once there are n rows. */
	private static List<String> waitForRows(CouponsActivity coupons, final int n) throws Exception {
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == n;
			}
		});
		// The rows are populated, and each is bound through getView with no convertView so every
		// row is freshly filled.
		shadowOf(list).populateItems();
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < n; i++) {
			String text = ((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text2)).getText().toString();
			// The number sits between the "券号：" prefix and the first space. The text must contain
			// a space, or indexOf returns -1 and substring throws.
			ids.add(text.substring("券号：".length(), text.indexOf(' ')));
		}
		return ids;
	}

	/** VerifyCouponActivity from the settings of a logged-in merchant. */
	private static VerifyCouponActivity openVerify() throws Exception {
		FactoryCenter.getUserInfoCenter().partnerLogin("shop", "123456");
		// The partner login is set both in the user center and in the application flag that the
		// settings and verify screens can read.
		GroupBuyApplication.sIsPartnerLogin = true;
		SettingActivity settings = SettingsTest.openSettings();
		settings.findViewById(R.id.verify_ticket).performClick();
		return Robolectric.buildActivity(VerifyCouponActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private static void check(VerifyCouponActivity verify, String code) {
		setText(verify, R.id.verify_code_et, code);
		verify.findViewById(R.id.verify_btn).performClick();
	}

	private static String info(VerifyCouponActivity verify) {
		return text(verify, R.id.verify_coupon_info);
	}
}
