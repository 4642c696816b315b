/*
 * Checks the 我的 tab of MainActivity: the logged-out and logged-in layouts, entries gated by login,
 * the balance refresh, QQ and Weixin binding, logout, and the intents each entry starts. openTab()
 * builds MainActivity, keeps its controller for pause, resume and destroy, and clicks the user
 * tab; every test calls it before touching main or controller. A login done with loginAs is handed
 * to the screen by replaying the started login intent through receiveResult. Server effects are
 * checked through record() on the users array.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.JsonObject;
import com.vellavex.util.XTConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The 我的 tab of the main screen. */
public class UserHomeTest extends MallTestCase {

	/**
	 * Both fields are set by openTab() and stay null until it runs.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Test
	public void loggedOutShowsTheLoginLayout() throws Exception {
		openTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.has_not_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.has_login_layout).getVisibility());
		main.findViewById(R.id.login).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The mask keeps only the low 16 bits, the code the tab chose, whatever is packed above
		// them.
		assertEquals(1, login.requestCode & 0xffff);
	}

	@Test
	public void gatedEntryAsksForLoginThenOpens() throws Exception {
		openTab();
		main.findViewById(R.id.radio_delivered).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// A gated entry asks for login with its own code, 2 here, so the matching entry can be
		// opened once the result comes back.
		assertEquals(2, login.requestCode & 0xffff);
		loginAs("zhangsan", "123456");
		// Result data is null because only RESULT_OK and the request code decide what happens.
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.has_login_layout).getVisibility());
		Intent orders = next(main, OrderActivity.class);
		// After the login the delivered entry opens orders with order_state 2, as a direct tap
		// would.
		assertEquals(2, orders.getIntExtra("order_state", -1));
	}

	@Test
	public void balanceIsRefreshedWhenShownAndKept() throws Exception {
		loginAs("zhangsan", "123456");
		openTab();
		assertEquals("用户名：zhangsan", text(R.id.username));
		assertEquals("账户余额：88.5", text(R.id.balance));
		// The server's balance is changed to 120. Leaving the tab and returning to it must fetch
		// the new value.
		record("users", "username", "zhangsan").addProperty("money", "120");
		showTab(R.id.main_tab_seller);
		showTab(R.id.main_tab_user);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.balance).equals("账户余额：120");
			}
		});
		// Pausing and resuming must keep 120 on screen rather than bring back the older 88.5.
		controller.pause().resume();
		assertEquals("账户余额：120", text(R.id.balance));
		// the screen is left before the balance arrives
		record("users", "username", "zhangsan").addProperty("money", "130");
		showTab(R.id.main_tab_seller);
		main.findViewById(R.id.main_tab_user).performClick();
		// The activity is destroyed while the balance request is in flight. The answer must still
		// reach GroupBuyApplication.sUserInfo.
		controller.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "130".equals(GroupBuyApplication.sUserInfo.getMoney());
			}
		});
	}

	@Test
	public void bindsQqAndWeixin() throws Exception {
		loginAs("zhangsan", "123456");
		openTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.bind_qq_btn).getVisibility());
		main.findViewById(R.id.bind_qq_btn).performClick();
		waitForBind(R.id.bind_qq_btn);
		main.findViewById(R.id.bind_weixin_btn).performClick();
		waitForBind(R.id.bind_weixin_btn);
		JsonObject user = record("users", "username", "zhangsan");
		// Bound ids start with qq and wechat, and unionid must be union_ followed by the bound
		// weixin id.
		assertTrue(user.get("qqopenid").getAsString().startsWith("qq"));
		assertTrue(user.get("weixin").getAsString().startsWith("wechat"));
		assertEquals("union_" + user.get("weixin").getAsString(), user.get("unionid").getAsString());
		controller.pause().resume();
		// After a pause and resume the bound QQ button stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.bind_qq_btn).getVisibility());
		// zhangsan logs out and wangwu, bound to neither, logs in on the same running app
		record("users", "username", "wangwu").addProperty("weixin", "0");
		main.findViewById(R.id.logout_btn).performClick();
		waitForToast("注销成功");
		main.findViewById(R.id.login).performClick();
		loginAs("wangwu", "654321");
		// The login is delivered by replaying the intent that the login button started.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bind_qq_btn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bind_weixin_btn).getVisibility());
		// the same QQ account cannot go to a second user
		main.findViewById(R.id.bind_qq_btn).performClick();
		waitForToast("该账号已绑定其他用户");
		assertEquals(View.VISIBLE, main.findViewById(R.id.bind_qq_btn).getVisibility());
		// The refused bind leaves wangwu's qqopenid at 0 on the server.
		assertEquals("0", record("users", "username", "wangwu").get("qqopenid").getAsString());
		// with his own accounts on the device (the sign-in stand-in's, forgotten), he binds both
		main.getSharedPreferences("sharesdk_standin", 0).edit().clear().commit();
		main.findViewById(R.id.bind_qq_btn).performClick();
		waitForBind(R.id.bind_qq_btn);
		main.findViewById(R.id.bind_weixin_btn).performClick();
		waitForBind(R.id.bind_weixin_btn);
		assertTrue(record("users", "username", "wangwu").get("weixin").getAsString().startsWith("wechat"));
	}

	@Test
	public void logoutShowsTheLoginLayoutAndClearsThePreferences() throws Exception {
		loginAs("zhangsan", "123456");
		openTab();
		main.findViewById(R.id.logout_btn).performClick();
		waitForToast("注销成功");
		assertFalse(GroupBuyApplication.sIsUserLogin);
		assertEquals(View.VISIBLE, main.findViewById(R.id.has_not_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.has_login_layout).getVisibility());
		SharedPreferences sp = main.getSharedPreferences(XTConstants.SP_USERINFO, 0);
		// The saved user name is cleared to an empty string, not removed; with a removed key the
		// null default would be returned instead.
		assertEquals("", sp.getString(XTConstants.SP_USER_NAME, null));
		// the server's session has no user any more
		assertNull(com.dorvevio.lib.FactoryCenter.getUserInfoCenter().isLogin().mResultInfo);
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		loginAs("zhangsan", "123456");
		openTab();
		// Each row holds the view id, the screen it must start, and its order_state, with null
		// meaning no such extra.
		Object[][] entries = { { R.id.order_btn, OrderActivity.class, 1 }, { R.id.radio_paid, OrderActivity.class, 1 },
				{ R.id.radio_delivered, OrderActivity.class, 2 }, { R.id.radio_finished, OrderActivity.class, 3 },
				{ R.id.radio_refund, OrderActivity.class, 0 }, { R.id.apply_refund, OrderActivity.class, 1 },
				{ R.id.comment_btn, OrderCommentActivity.class, null }, { R.id.rb_un_comment, OrderCommentActivity.class, null },
				{ R.id.rb_has_commented, OrderCommentActivity.class, null }, { R.id.my_show_btn, ShowInfoActivity.class, null },
				{ R.id.address_btn, AddressManageActivity.class, null }, { R.id.crowdfunding_btn, ZhongChouActivity.class, null },
				{ R.id.express_btn, ExpressActivity.class, null }, { R.id.setting_btn, SettingActivity.class, null } };
		for (Object[] e : entries) {
			Intent next = click((Integer) e[0]);
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			// A null entry maps to the -1 default, i.e. no order_state extra at all.
			assertEquals(e[2] == null ? -1 : e[2], next.getIntExtra("order_state", -1));
			// Only rb_has_commented sets a type on its intent, isComment; every other entry leaves
			// it null.
			assertEquals((Integer) e[0] == R.id.rb_has_commented ? "isComment" : null, next.getType());
		}
		// The refund application entry also shows a toast asking for an order to be chosen.
		assertTrue(ShadowToast.showedToast("请选择需要退款的订单"));
		// Each coupon row holds the view id, the title, RequestTypeKey and ItemClickeable. The
		// default passed for the boolean is the opposite of the expected value, so a missing extra
		// fails the check.
		Object[][] coupons = { { R.id.unused_orders, "未使用", 0, true }, { R.id.used_order, "已使用", 1, false },
				{ R.id.out_date, "已过期", 2, false } };
		for (Object[] c : coupons) {
			Intent next = click((Integer) c[0]);
			assertEquals(CouponsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(c[1], next.getStringExtra("TitleNameKey"));
			assertEquals(c[2], next.getIntExtra("RequestTypeKey", -1));
			assertEquals(c[3], next.getBooleanExtra("ItemClickeable", !(Boolean) c[3]));
		}
	}

	private void openTab() throws Exception {
		// The controller is kept so tests can drive the lifecycle later.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		main = controller.get();
		showTab(R.id.main_tab_user);
	}

	private void showTab(int tab) throws Exception {
		main.findViewById(tab).performClick();
		// Lets the tab's loading run before anything on it is read.
		settle();
	}

	private Intent click(int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so each click is checked against its own
		// started screen. A click that starts nothing returns null.
		return shadowOf(main).getNextStartedActivity();
	}

	private String text(int id) {
		return text(main, id);
	}

	private void waitForBind(final int button) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(button).getVisibility() == View.GONE;
			}
		});
		// The success toast is checked only after the button has hidden, once the bind has
		// completed.
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
	}
}
