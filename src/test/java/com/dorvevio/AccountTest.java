/*
 * Robolectric tests that drive the account screens by setting text and clicking, then wait for a
 * toast or for the activity to finish. Each test checks both the app's login state in
 * GroupBuyApplication and the user records held by the test server. register completes the
 * phone-code registration started from a third-party login, and openAddUserInfo reaches the
 * account-completion screen through quick login. Refusals that toast at once are checked without
 * waiting, while server answers are awaited.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvevio.lib.http.Interface;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** Registration for a QQ / WeChat account, password reset, completing a phone-only account. */
public class AccountTest extends MallTestCase {

	@Test
	public void qqRegistrationLogsIn() throws Exception {
		Intent intent = LoginTest.thirdPartyLogin(R.id.qq_login);
		JsonObject user = register(intent, "13800000010", "zhaoliu");
		// The intent's qq extra must be stored as the user's qqopenid.
		assertEquals(intent.getStringExtra("qq"), user.get("qqopenid").getAsString());
	}

	@Test
	public void weixinRegistrationKeepsTheUnionid() throws Exception {
		Intent intent = LoginTest.thirdPartyLogin(R.id.weixin_login);
		JsonObject user = register(intent, "13800000011", "sunqi");
		assertEquals(intent.getStringExtra("weixin"), user.get("weixin").getAsString());
		assertEquals(intent.getStringExtra("unionid"), user.get("unionid").getAsString());
	}

	@Test
	public void registrationRefusals() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, LoginTest.thirdPartyLogin(R.id.qq_login)).setup().get();
		// With no mobile number the code request is refused on the spot, before any request is
		// made.
		reg.findViewById(R.id.register_get_code).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Each row gives name, password, email, mobile and code, then the expected toast; each row
		// leaves one field blank.
		String[][] cases = { { "", "pw", "a@b.c", "13800000010", "1", "用户名不能为空" },
				{ "zhaoliu", "", "a@b.c", "13800000010", "1", "密码不能为空" },
				{ "zhaoliu", "pw", "", "13800000010", "1", "邮箱不能为空" },
				{ "zhaoliu", "pw", "a@b.c", "", "1", "请输入手机号码" },
				{ "zhaoliu", "pw", "a@b.c", "13800000010", "", "请输入验证码" } };
		for (String[] c : cases) {
			fill(reg, c);
			reg.findViewById(R.id.register_submit).performClick();
			// The toast is read without waiting, so these refusals must come from local checks.
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		// No code was ever sent for this number, so the server has to reject this one.
		fill(reg, new String[] { "zhaoliu", "pw", "a@b.c", "13800000010", "000000" });
		reg.findViewById(R.id.register_submit).performClick();
		waitForToast("验证码错误");
		assertFalse(GroupBuyApplication.sIsUserLogin);
		// A failed registration creates no user and does not log in.
		assertNull(record("users", "username", "zhaoliu"));
	}

	@Test
	public void passwordResetThenLogin() throws Exception {
		RetrivePasswordActivity r = openReset();
		assertEquals("找回密码", r.getTitle().toString());
		requestResetCode(r, "13800000003");
		checkCode(r, "13800000003");
		setText(r, R.id.retPwdTxtPwd, "abcdef");
		setText(r, R.id.retPwdTxtRepPwd, "abcdef");
		// the new password goes in no URL
		server.failing = "abcdef";
		r.findViewById(R.id.retPwdBtnSubmit).performClick();
		waitFor(finishing(r));
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		server.failing = null;
		// Logging in with the new password shows the reset was stored.
		loginAs("wangwu", "abcdef");
		assertEquals("wangwu", GroupBuyApplication.sUserInfo.getUsername());
	}

	@Test
	public void passwordResetRefusals() throws Exception {
		RetrivePasswordActivity r = openReset();
		setText(r, R.id.retPwdTxtAccount, "13800000099");
		// A number with no account gets no code.
		r.findViewById(R.id.retPwdBtnGetVer).performClick();
		waitForToast("获取验证码失败");
		requestResetCode(r, "13800000003");
		// Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
		// otherwise 000000.
		setText(r, R.id.retPwdTxtVerCode, server.smsCode("13800000003").equals("000000") ? "111111" : "000000");
		r.findViewById(R.id.retPwdBtnChkVer).performClick();
		waitForToast("验证失败");
		// After a failed check the code box stays visible.
		assertEquals(View.VISIBLE, r.findViewById(R.id.retPwdBoxGetCode).getVisibility());
		checkCode(r, "13800000003");
		setText(r, R.id.retPwdTxtPwd, "abcdef");
		setText(r, R.id.retPwdTxtRepPwd, "abcdeg");
		r.findViewById(R.id.retPwdBtnSubmit).performClick();
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// Once pending work has finished, the stored password must still be unchanged.
		settle();
		assertEquals("654321", record("users", "username", "wangwu").get("password").getAsString());
	}

	@Test
	public void phoneOnlyAccountIsCompleted() throws Exception {
		AddUserInfo add = openAddUserInfo();
		assertEquals("添加用户信息", add.getTitle().toString());
		fill(add, "wuliu", "pw1234", "pw1234", "wuliu@mall.example");
		waitFor(finishing(add));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(GroupBuyApplication.sIsUserLogin);
		assertEquals("wuliu", GroupBuyApplication.sUserInfo.getUsername());
		// The record is found by its phone number, since the account existed before it had a name.
		JsonObject user = record("users", "mobile", "13800000004");
		assertEquals("wuliu", user.get("username").getAsString());
		assertEquals("pw1234", user.get("password").getAsString());
		assertEquals("wuliu@mall.example", user.get("email").getAsString());
	}

	@Test
	public void completingRefusals() throws Exception {
		AddUserInfo add = openAddUserInfo();
		// Each row gives name, password, repeat and email, then the expected toast; fill clicks
		// submit and the toast is read at once.
		String[][] cases = { { "", "pw", "pw", "a@b.c", "用户名不能为空" }, { "wuliu", "", "", "a@b.c", "密码不能为空" },
				{ "wuliu", "pw", "px", "a@b.c", "两次密码不一致" }, { "wuliu", "pw", "pw", "", "邮箱不能为空" } };
		for (String[] c : cases) {
			fill(add, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// zhangsan is a name already taken on the server, so this refusal needs a round trip.
		fill(add, "zhangsan", "pw", "pw", "a@b.c");
		waitForToast("用户名已存在");
		assertFalse(add.isFinishing());
		// a server answering with an empty body
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Status 200 with length -1 sends no response body.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		empty.start();
		String host = Interface.DNS_NAME;
		// Points the app at the empty server; the finally block restores the address so later
		// tests reach the main server even if this one fails.
		Interface.DNS_NAME = "http://localhost:" + empty.getAddress().getPort();
		try {
			fill(add, "wuliu", "pw", "pw", "a@b.c");
			waitForToast("注册失败");
		} finally {
			Interface.DNS_NAME = host;
			empty.stop(0);
		}
		assertFalse(add.isFinishing());
	}

	/** Registers on the screen LoginActivity opened; the server's new user. */
	private static JsonObject register(Intent intent, String mobile, String name) throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		setText(reg, R.id.register_mobile, mobile);
		reg.findViewById(R.id.register_get_code).performClick();
		waitForToast("获取验证码成功，请注意查收");
		// The code comes from the test server's record of what it sent to this number.
		fill(reg, new String[] { name, "pw1234", name + "@mall.example", mobile, server.smsCode(mobile) });
		reg.findViewById(R.id.register_submit).performClick();
		waitFor(finishing(reg));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(name, GroupBuyApplication.sUserInfo.getUsername());
		JsonObject user = record("users", "username", name);
		assertEquals(name + "@mall.example", user.get("email").getAsString());
		return user;
	}

	private static void fill(RegisterActivity reg, String[] v) {
		// The ids follow the column order of the value arrays passed in.
		int[] ids = { R.id.register_name, R.id.register_password, R.id.register_email, R.id.register_mobile, R.id.register_vcode };
		for (int i = 0; i < ids.length; i++) {
			setText(reg, ids[i], v[i]);
		}
	}

	private static RetrivePasswordActivity openReset() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.fd_mima).performClick();
		// Building the reset screen from the intent that LoginActivity started gives it whatever
		// extras the login screen set.
		return Robolectric.buildActivity(RetrivePasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Checks the reset code sent; the new-password box is then shown. */
	private static void checkCode(final RetrivePasswordActivity r, String mobile) throws Exception {
		setText(r, R.id.retPwdTxtVerCode, server.smsCode(mobile));
		r.findViewById(R.id.retPwdBtnChkVer).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.findViewById(R.id.retPwdBoxPwd).getVisibility() == View.VISIBLE;
			}
		});
		// A passed check hides the code box.
		assertEquals(View.GONE, r.findViewById(R.id.retPwdBoxGetCode).getVisibility());
	}

	/** Asks for a reset code; the countdown shows the answer arrived. */
	private static void requestResetCode(final RetrivePasswordActivity r, String mobile) throws Exception {
		setText(r, R.id.retPwdTxtAccount, mobile);
		r.findViewById(R.id.retPwdBtnGetVer).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A disabled button means the countdown started, so the answer has arrived.
				return !r.findViewById(R.id.retPwdBtnGetVer).isEnabled();
			}
		});
	}

	/** Quick login of the phone-only account: the account screen it opens. */
	private static AddUserInfo openAddUserInfo() throws Exception {
		FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class, new Intent()).setup().get();
		LoginTest.typeCode(fast, "13800000004", LoginTest.requestCode(fast, "13800000004"));
		fast.findViewById(R.id.fastLoginBtn).performClick();
		waitFor(finishing(fast));
		assertEquals(Activity.RESULT_OK, shadowOf(fast).getResultCode());
		// The screen is built from the AddUserInfo intent that quick login started.
		return Robolectric.buildActivity(AddUserInfo.class, next(fast, AddUserInfo.class)).setup().get();
	}

	private static void fill(AddUserInfo add, String name, String pwd, String rePwd, String email) {
		setText(add, R.id.add_info_account, name);
		setText(add, R.id.add_info_password, pwd);
		setText(add, R.id.add_info_repassword, rePwd);
		setText(add, R.id.add_info_email, email);
		add.findViewById(R.id.add_info_btn).performClick();
	}
}
