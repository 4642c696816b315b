/*
 * Drives the login screens end to end against the mall server that MallTestCase starts: account
 * and password login, merchant login reached from settings, SMS quick login, quick ordering with a
 * new phone, and third-party login that either logs in or hands off to registration. Each test
 * builds real activities with Robolectric, types into their fields, clicks, and then polls the
 * main looper with waitFor until the screen finishes or the expected toast shows, because server
 * answers arrive on network threads. Outcomes are read from GroupBuyApplication's static login
 * fields, from the activities' result codes and from the SP_USERINFO preferences. The helpers at
 * the end bundle the typing and clicking that several tests repeat.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.vellavex.util.XTConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


public class LoginTest extends MallTestCase {

	@Test
	public void accountLoginLogsInAndRemembersTheName() throws Exception {
		// setupActivity creates, starts and resumes the screen, so its fields and click listeners
		// exist before submit types into them.
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The test expects the server's seed to accept this name and password, since everything
		// below asserts a successful login.
		submit(login, "zhangsan", "123456");
		// The login answer comes back on a network thread; waiting for the screen to finish makes
		// the assertions below see the state that answer left.
		waitFor(finishing(login));
		assertTrue(GroupBuyApplication.sIsUserLogin);
		assertEquals("zhangsan", GroupBuyApplication.sUserInfo.getUsername());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The remembered name is read from the same preferences file the app writes, opened with
		// mode 0 (private).
		SharedPreferences sp = login.getSharedPreferences(XTConstants.SP_USERINFO, 0);
		assertEquals("zhangsan", sp.getString(XTConstants.SP_USER_NAME, null));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// No wait follows this click, so the empty-password refusal must be toasted by the screen
		// itself during the click.
		submit(login, "zhangsan", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the server, so its refusal arrives later and is awaited
		// through the login_failure toast.
		submit(login, "zhangsan", "bad");
		waitForToast(login.getString(R.string.login_failure));
		assertFalse(GroupBuyApplication.sIsUserLogin);
		// A refused login leaves the screen open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void merchantLogsInFromSettings() throws Exception {
		// The controller is kept so the settings screen can be paused and resumed after the login
		// returns.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		settings.findViewById(R.id.login_btn).performClick();
		// Settings starts the login screen for a result with request code 1; that same intent
		// builds the login screen below, so its extras are what switch it to the merchant title
		// checked next.
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		assertEquals(login.getString(R.string.login_merchant), login.getTitle().toString());
		submit(login, "shop", "123456");
		waitFor(finishing(login));
		// A merchant login sets only the partner flag; the user flag stays false.
		assertTrue(GroupBuyApplication.sIsPartnerLogin);
		assertFalse(GroupBuyApplication.sIsUserLogin);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// back on the settings screen the merchant rows are offered
		shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
		// receiveResult hands the login's RESULT_OK to settings, and the pause and resume cycle
		// then gives the screen a chance to redraw its rows for the merchant state before the
		// visibility checks.
		controller.pause().resume();
		assertEquals(View.GONE, settings.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.logout_btn).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.verify_ticket).getVisibility());
	}

	@Test
	public void smsLoginLogsIn() throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The quick-login button sits in the action bar's custom view, not the content layout, so
		// it is found through getSupportActionBar.
		login.getSupportActionBar().getCustomView().findViewById(R.id.fastLoginBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// Building the quick-login screen from the started intent keeps whatever extras the login
		// screen put on it, which give the plain quick-login title.
		final FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class, started.intent).setup().get();
		assertEquals("快捷登录", fast.getTitle().toString());
		// requestCode returns the SMS code the server recorded for this number, and typeCode
		// enters it with the same number so the login matches.
		typeCode(fast, "13800000001", requestCode(fast, "13800000001"));
		fast.findViewById(R.id.fastLoginBtn).performClick();
		waitFor(finishing(fast));
		assertEquals(Activity.RESULT_OK, shadowOf(fast).getResultCode());
		assertEquals("zhangsan", GroupBuyApplication.sUserInfo.getUsername());
		// The login screen waits for this result: replaying RESULT_OK makes it toast success, set
		// RESULT_OK for its own caller and finish.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void smsLoginRefusals() throws Exception {
		// A bare intent without the fast_buy extra opens the plain quick-login mode.
		FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class, new Intent()).setup().get();
		// The picture code shown on screen is read back so each case can type it correctly or make
		// sure it differs.
		String picture = text(fast, R.id.code_text);
		// Each row is phone, picture code and expected toast: empty phone, empty picture code,
		// then a wrong picture code picked so it can never equal the shown one.
		String[][] cases = { { "", picture, "请输入手机号码" }, { "13800000001", "", "请输入校验码" },
				{ "13800000001", picture.equals("123456") ? "654321" : "123456", "校验码错误，请重新输入" } };
		for (String[] c : cases) {
			setText(fast, R.id.retPwdTxtAccount, c[0]);
			setText(fast, R.id.vercode, c[1]);
			// No wait follows, so all three refusals must be toasted by the get-code button itself
			// during the click.
			fast.findViewById(R.id.retPwdBtnGetVer).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// A code is really sent to one number; typing it with a different number is then refused
		// by the screen with no wait needed.
		String code = requestCode(fast, "13800000001");
		typeCode(fast, "13800000002", code);
		fast.findViewById(R.id.fastLoginBtn).performClick();
		assertEquals("与获取验证码手机号不同，请重新输入手机号", ShadowToast.getTextOfLatestToast());
		// Back on the right number but with a code chosen to differ from the one sent; this
		// refusal comes from the server and is awaited.
		typeCode(fast, "13800000001", code.equals("000000") ? "111111" : "000000");
		fast.findViewById(R.id.fastLoginBtn).performClick();
		waitForToast("登录失败");
		assertFalse(GroupBuyApplication.sIsUserLogin);
	}

	@Test
	public void quickOrderLogsInANewPhone() throws Exception {
		// The fast_buy extra switches the screen to quick-order mode, which its title shows.
		final FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class,
				new Intent().putExtra("fast_buy", true)).setup().get();
		assertEquals("快捷下单", fast.getTitle().toString());
		// This number is not in the seed, so a successful login means the server created a user
		// for it, checked below in the users table.
		typeCode(fast, "13800000009", requestCode(fast, "13800000009"));
		fast.findViewById(R.id.fastLoginBtn).performClick();
		waitFor(finishing(fast));
		assertTrue(GroupBuyApplication.sIsUserLogin);
		assertEquals("13800000009", GroupBuyApplication.sUserInfo.mobile);
		assertNotNull(record("users", "mobile", "13800000009"));
	}

	@Test
	public void unknownQqOrWeixinAccountGoesToRegistration() throws Exception {
		// Each row holds the button id, the boolean extra registration receives, the expected type
		// number and the extra that carries the account id.
		Object[][] rows = { { R.id.qq_login, "fast_login_qq", 1, "qq" }, { R.id.weixin_login, "fast_login_weixin", 2, "weixin" } };
		Intent reg = null;
		for (Object[] row : rows) {
			// thirdPartyLogin returns the intent the login screen started before finishing; for an
			// account no user is bound to, that is RegisterActivity.
			reg = thirdPartyLogin((Integer) row[0]);
			assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
			assertTrue(reg.getBooleanExtra((String) row[1], false));
			assertEquals(row[2], reg.getIntExtra("type", 0));
			assertTrue(reg.getStringExtra((String) row[3]).length() > 0);
		}
		// reg holds the last row's intent after the loop, so unionid is checked for the weixin row
		// only.
		assertTrue(reg.getStringExtra("unionid").length() > 0);
		assertFalse(GroupBuyApplication.sIsUserLogin);
	}

	@Test
	public void boundQqAndWeixinAccountsLogIn() throws Exception {
		// Preferences are read through the application because each thirdPartyLogin call builds a
		// new login screen.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(XTConstants.SP_USERINFO, 0);
		// Each row holds the button id, the users-table field that binds an account, and the
		// registration extra that carries the account id.
		Object[][] rows = { { R.id.qq_login, "qqopenid", "qq" }, { R.id.weixin_login, "weixin", "weixin" } };
		for (Object[] row : rows) {
			// this device's account becomes lisi's (seeded as QQ10002 / WX10002)
			String id = thirdPartyLogin((Integer) row[0]).getStringExtra((String) row[2]);
			// Writing the id into the seeded user's record is what lets the second tap find a
			// bound account.
			record("users", "username", "lisi").addProperty((String) row[1], id);
			// Clearing the login flag and the remembered name means the assertions below can only
			// pass through the second login.
			GroupBuyApplication.sIsUserLogin = false;
			sp.edit().clear().commit();
			// A bound account logs in and finishes without starting any screen, so no intent is
			// left to read.
			assertNull(thirdPartyLogin((Integer) row[0]));
			assertTrue(GroupBuyApplication.sIsUserLogin);
			assertEquals("lisi", GroupBuyApplication.sUserInfo.getUsername());
			assertEquals("lisi", sp.getString(XTConstants.SP_USER_NAME, null));
		}
	}

	/** Taps the QQ or WeChat button of a new login screen; the screen it started, once it closed. */
	static Intent thirdPartyLogin(int button) throws Exception {
		// A fresh login screen per call keeps started intents from an earlier call out of the
		// returned one.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(button).performClick();
		// Both outcomes, logging in or handing off to registration, finish the login screen, so
		// this wait covers either.
		waitFor(finishing(login));
		// Null when the screen finished without starting another one.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Asks for the SMS code on the quick login screen (picture code typed right); the code sent. */
	static String requestCode(FastLoginActivity fast, final String mobile) throws Exception {
		setText(fast, R.id.retPwdTxtAccount, mobile);
		// The picture code is copied from its label, so only the phone number can make the request
		// fail.
		setText(fast, R.id.vercode, text(fast, R.id.code_text));
		fast.findViewById(R.id.retPwdBtnGetVer).performClick();
		// The success toast shows only after the server answered, so the code exists on the server
		// by the next line.
		waitForToast("获取验证码成功，请注意查收");
		// The code is taken from the server's own record for this number rather than from any
		// message on the device.
		return server.smsCode(mobile);
	}

	/**
	 * Only fills the fields; callers click fastLoginBtn themselves, so one typed pair can be tried
	 * against several outcomes.
	 */
	static void typeCode(FastLoginActivity fast, String mobile, String code) {
		setText(fast, R.id.retPwdTxtAccount, mobile);
		setText(fast, R.id.retPwdTxtVerCode, code);
	}

	/**
	 * Fills both fields and clicks submit without waiting; local refusals toast during the click,
	 * and callers wait for anything the server answers.
	 */
	private static void submit(LoginActivity login, String name, String pwd) {
		setText(login, R.id.username, name);
		setText(login, R.id.password, pwd);
		login.findViewById(R.id.login_submit_btn).performClick();
	}
}
