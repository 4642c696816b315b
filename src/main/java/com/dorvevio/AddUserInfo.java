/*
 * Collects a user name, a password typed twice and an email, then submits them with the stored
 * cookie. onClick checks the fields in a fixed order and shows only the first failing message. On
 * a reply with status 1 and a result, it marks the user as logged in, stores the returned user
 * info globally and closes the screen. Any other reply or a network failure shows a message and
 * leaves the form open.
 */
package com.dorvevio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vellavex.util.HttpUtil;
import com.dorvevio.lib.http.UserInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 补充用户信息界面
 *
 */
public class AddUserInfo extends BaseActivity implements View.OnClickListener {

	/**
	 * Copied from the inputs on each click, then read by addUserInfo when it builds the request.
	 */
	private String userName;
	private String password;
	private String rePassword;
	private String email;

	private EditText etUser;
	private EditText etPwd;
	private EditText etRePwd;
	private EditText etEmail;
	private Button btnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_info);
		enableBackBehavior();
		setTitle("添加用户信息");
		initVews();
	}

	// 初始化控件
	private void initVews() {
		etUser = (EditText) findViewById(R.id.add_info_account);
		etPwd = (EditText) findViewById(R.id.add_info_password);
		etRePwd = (EditText) findViewById(R.id.add_info_repassword);
		etEmail = (EditText) findViewById(R.id.add_info_email);
		btnCommit = (Button) findViewById(R.id.add_info_btn);

		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The fields are read before validation so the submitted values are exactly the ones that
		// were checked.
		userName = etUser.getText().toString();
		password = etPwd.getText().toString();
		rePassword = etRePwd.getText().toString();
		email = etEmail.getText().toString();

		// TextUtils.isEmpty checks only length, so a name made of spaces passes. The two passwords
		// are compared before the email is checked.
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(rePassword)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(email)) {
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		} else {
			addUserInfo();
		}

	}

	// 提交信息并注册
	private void addUserInfo() {
		final XTApiClient apiClient = new XTApiClient();
		// Sends the current cookie along with the form values so the server can attach the data to
		// the existing session.
		apiClient.addUserInfo(HttpUtil.getCookieValue(), userName, password,
				email, new retrofit.Callback<ResultVo<UserInfo>>() {

					@Override
					public void success(ResultVo<UserInfo> resultVo,
							Response response) {
						// All three conditions are needed. A status other than 1, or a null
						// result, falls through to the error message.
						if (null != resultVo
								&& resultVo.getStatus() == 1
								&& resultVo.getResult() != null) {
							// Records a user login, clears the partner login flag, and copies the
							// returned mobile and user info into the application-wide state.
							GroupBuyApplication.sIsUserLogin = true;
							GroupBuyApplication.sIsPartnerLogin = false;
							GroupBuyApplication.sBindingPhone = resultVo.getResult().mobile;
							GroupBuyApplication.sUserInfo = resultVo.getResult();
							finish();
							showToast("注册成功");
						} else {
							// Shows the server's message when a reply exists, and a fixed failure
							// text otherwise.
							showToast(resultVo != null ? resultVo.getMsg() : "注册失败");
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						showToast("注册失败");
					}
				});
	}
}
