/*
 * Registers a new account the first time someone signs in with QQ or WeChat. The user fills in
 * name, password, email, mobile and an SMS code; getCode requests the code, and register sends
 * everything to the endpoint chosen by the "type" extra. Both are asynchronous Retrofit calls
 * carrying HttpUtil's session cookie. On success registerCallback puts the returned user into
 * GroupBuyApplication's static login fields and the user config, then finishes with RESULT_OK.
 */
package com.dorvevio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vellavex.util.HttpUtil;
import com.vellavex.util.Utility;
import com.dorvevio.lib.http.RegisterResult;
import com.dorvevio.lib.http.UserInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * QQ / 微信首次登录时注册新账号：type 1 为 QQ（extra "qq"），2 为微信（extra "weixin"、"unionid"）。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Form fields bound in onCreate; register reads all five, getCode reads only etMobile.
	 */
	private EditText etName;
	private EditText etPwd;
	private EditText etEmail;
	private EditText etMobile;
	private EditText etVcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		enableBackBehavior();
		setTitle("注册");

		etName = (EditText) findViewById(R.id.register_name);
		etPwd = (EditText) findViewById(R.id.register_password);
		etEmail = (EditText) findViewById(R.id.register_email);
		etMobile = (EditText) findViewById(R.id.register_mobile);
		etVcode = (EditText) findViewById(R.id.register_vcode);
		findViewById(R.id.register_get_code).setOnClickListener(this);
		findViewById(R.id.register_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_code:
			getCode();
			break;
		case R.id.register_submit:
			register();
			break;
		}
	}

	/**
	 * Only an empty mobile is rejected here, and its format is left to the server. Status 1 counts
	 * as sent; any other status and any transport failure show the same failure toast.
	 */
	private void getCode() {
		String mobile = etMobile.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号码");
			return;
		}
		new XTApiClient().getFastBuyCode(HttpUtil.getCookieValue(), mobile, new Callback<ResultVo<String>>() {
			@Override
			public void success(ResultVo<String> resultVo, Response response) {
				if (resultVo.getStatus() == 1) {
					showToast("获取验证码成功，请注意查收");
				} else {
					showToast("获取验证码失败");
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showToast("获取验证码失败");
			}
		});
	}

	private void register() {
		String name = etName.getText().toString();
		String pwd = etPwd.getText().toString();
		String email = etEmail.getText().toString();
		String mobile = etMobile.getText().toString();
		String vcode = etVcode.getText().toString();
		// Checks run in field order and stop at the first empty field, so each tap shows one toast
		// and no request is sent until all five fields are filled.
		if (TextUtils.isEmpty(name)) {
			showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
		} else if (TextUtils.isEmpty(email)) {
			showToast("邮箱不能为空");
		} else if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号码");
		} else if (TextUtils.isEmpty(vcode)) {
			showToast("请输入验证码");
		} else if (getIntent().getIntExtra("type", 1) == 2) {
			new XTApiClient().registerWeixin(HttpUtil.getCookieValue(), name, getIntent().getStringExtra("weixin"),
					getIntent().getStringExtra("unionid"), email, pwd, mobile, vcode, registerCallback);
		} else {
			new XTApiClient().registerQq(HttpUtil.getCookieValue(), name, getIntent().getStringExtra("qq"),
					email, pwd, mobile, vcode, registerCallback);
		}
	}

	/**
	 * Shared by both registration paths. Success needs status 1 and a non-null user; any other
	 * status shows the server's msg.
	 */
	private Callback<RegisterResult> registerCallback = new Callback<RegisterResult>() {
		@Override
		public void success(RegisterResult result, Response response) {
			if (result.getStatus() == 1 && result.getResult() != null) {
				// 注册即登录，与其他登录方式相同
				UserInfo user = result.getResult();
				// A registration counts as a user login, so the partner flag is cleared and the
				// bound phone is taken from the returned user.
				GroupBuyApplication.sIsUserLogin = true;
				GroupBuyApplication.sIsPartnerLogin = false;
				GroupBuyApplication.sBindingPhone = user.mobile;
				GroupBuyApplication.sUserInfo = user;
				// Writes the username, an empty string in the second slot, and the numeric id
				// turned into a string.
				Utility.writeUserConfig(RegisterActivity.this, user.getUsername(), "", user.getId() + "");
				showToast("注册成功");
				// RESULT_OK tells the caller that the user is now logged in.
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(result.getMsg());
			}
		}

		@Override
		public void failure(RetrofitError error) {
			showToast("注册失败");
		}
	};
}
