/*
 * Runs a three-step password reset screen: request a verification code for an account, check the
 * code, then submit a new password. A successful code request stores the response cookie in a
 * static field and starts a background countdown that updates the request button through the
 * handler. The check and submit calls then send that cookie together with the account and code
 * captured from earlier taps. So the steps must run in order: check and submit depend on state set
 * by the earlier taps.
 */
package com.dorvevio;

import java.util.List;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.vellavex.util.StringUtil;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class RetrivePasswordActivity extends BaseActivity implements View.OnClickListener{
	
	private AutoCompleteTextView retPwdTxtAccount;
	private EditText retPwdTxtVerCode;
	private EditText retPwdTxtPwd;
	private EditText retPwdTxtRepPwd;
	
	private Button retPwdBtnGetVer;
	private Button retPwdBtnChkVer;
	private Button retPwdBtnSubmit;
	
	// 将Cookie放到静态变量中
	private static String userCookie;
	
	// 访问API的客户端
	private XTApiClient apiClient;
	
	// 用户账号
	private String account;
	// 验证码
	private String vcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrive_password);
		enableBackBehavior();
		setTitle("找回密码");
		
		apiClient = new XTApiClient();
		
		retPwdTxtAccount = (AutoCompleteTextView) findViewById(R.id.retPwdTxtAccount);
		retPwdTxtVerCode = (EditText) findViewById(R.id.retPwdTxtVerCode);
		retPwdTxtPwd = (EditText) findViewById(R.id.retPwdTxtPwd);
		retPwdTxtRepPwd = (EditText) findViewById(R.id.retPwdTxtRepPwd);
		retPwdBtnGetVer = (Button) findViewById(R.id.retPwdBtnGetVer);
		retPwdBtnChkVer = (Button) findViewById(R.id.retPwdBtnChkVer);
		retPwdBtnSubmit = (Button) findViewById(R.id.retPwdBtnSubmit);
		
		// All three buttons share this listener, and onClick tells them apart by view id.
		findViewById(R.id.retPwdBtnGetVer).setOnClickListener(this);
		findViewById(R.id.retPwdBtnChkVer).setOnClickListener(this);
		findViewById(R.id.retPwdBtnSubmit).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.retPwdBtnGetVer:
			// 点击获取验证码
			account = retPwdTxtAccount.getText().toString();
			// The account is read only when this button is tapped. Check and submit reuse this
			// stored value, so editing the field afterwards changes nothing until the code is
			// requested again.
			getVerCode();
			
			break;
		case R.id.retPwdBtnChkVer:
			// 验证验证码
			vcode = retPwdTxtVerCode.getText().toString();
			// The code is stored here, and submit later sends this same stored value rather than
			// re-reading the field.
			checkVerCode();
			
			break;
		case R.id.retPwdBtnSubmit:
			// 提交
			modPassword();
			
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private void doReposs(String account){
	}
	
	// 2: 刷新倒计时秒数  3: 倒计时结束，恢复按钮
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String secondStr = String.valueOf(msg.arg1);
				retPwdBtnGetVer.setText("(" + secondStr + "S)");
				break;
			case 3:
				retPwdBtnGetVer.setText("验证码");
				retPwdBtnGetVer.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};
	
	private void modPassword(){
		String pwd = retPwdTxtPwd.getText().toString();
		String repPwd = retPwdTxtRepPwd.getText().toString();
		
		// The mismatch check runs before the emptiness check. For example, "abc" against "abd"
		// shows the mismatch toast and sends nothing.
		if(!pwd.equals(repPwd)){
			showToast("两次密码不一致，请重新输入");
		}else{
			
			// Two empty fields pass the mismatch check above; this test then sends no request.
			if(StringUtil.isNotEmpty(pwd) && StringUtil.isNotEmpty(repPwd) && pwd.equals(repPwd)){
				// If no code request has succeeded yet, userCookie is still null, because
				// setCookie is the only place it is assigned.
				apiClient.modPassword(userCookie, account, vcode, pwd, new Callback<ResultVo<String>>() {

					@Override
					public void success(ResultVo<String> resultVo, Response resp) {
						// Only a non-null body with status 1 counts as success. A null body or any
						// other status shows the same toast as a network failure.
						if(null != resultVo && resultVo.getStatus()==1){
							showToast("修改密码成功");
							RetrivePasswordActivity.this.finish();
						}else{
							showToast("修改密码失败");
						}
					}
					@Override
					public void failure(RetrofitError error) {
						showToast("修改密码失败");
					}
					
				});	
			}else{
				showToast("密码不能为空");
			}
		}
	}
	
	private void checkVerCode(){
		
		apiClient.checkVerificationCode(userCookie, account, vcode, new Callback<ResultVo<String>>() {

			@Override
			public void success(ResultVo<String> resultVo, Response resp) {
				if(null != resultVo && resultVo.getStatus()==1){
					// The password inputs appear only after the server accepts the code, by hiding
					// the code box and showing the password box.
					findViewById(R.id.retPwdBoxGetCode).setVisibility(View.GONE);
					findViewById(R.id.retPwdBoxPwd).setVisibility(View.VISIBLE);
				}else{
					showToast("验证失败");
				}
			}
			@Override
			public void failure(RetrofitError error) {
				showToast("验证失败");
			}
			
		});	
	}
	
	private void getVerCode(){
		
		apiClient.getVerificationCode(account, new Callback<ResultVo<String>>() {

			@Override
			public void success(ResultVo<String> resultVo, Response resp) {
				if(null != resultVo && resultVo.getStatus()==1){
					// The cookie is saved before the countdown starts. A failed request leaves any
					// earlier cookie in place.
					setCookie(resp);
					
					// The button stays disabled to block repeat requests until the countdown's
					// what=3 message re-enables it.
					retPwdBtnGetVer.setEnabled(false);
					
					new Thread(){
						@Override
						public void run() {
							// Counts 60 down to 1 while the screen is open, posting what=2 with the
							// seconds once a second, then what=3 to re-enable the button. Views are
							// only touched inside the handler, never from this thread.
							for (int i = 60; i > 0 && !isFinishing(); i--) {
								Message message = new Message();
								message.what = 2;
								message.arg1 = i;
								handler.sendMessage(message);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(3);
						}
					}.start();
					
				}else{
					showToast("获取验证码失败");
				}
			}
			@Override
			public void failure(RetrofitError error) {
				showToast("获取验证码失败");
			}
			
		});	
	}
	
	/**
	 * 从响应头中取出Cookie并保存
	 */
	public void setCookie(Response resp) {
		if (resp != null) {
			List<Header> headers = resp.getHeaders();
			Header header = null;
			String cookie = "";
			// Headers are scanned in order, and the name match ignores case. The first non-empty
			// set-cookie value wins: for the headers [Content-Type, Set-Cookie: a, Set-Cookie: b]
			// the result is "a". If none match, userCookie keeps its previous value.
			for (int i = 0; i < headers.size(); i++) {
				header = headers.get(i);
				if (header.getName() != null && header.getName().equalsIgnoreCase("set-cookie")) {
					cookie = header.getValue();
					if (StringUtil.isNotEmpty(cookie)) {
						userCookie = cookie;
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the queued countdown messages stops the handler from updating the button after
		// destroy. The thread itself stops at its next isFinishing check.
		handler.removeCallbacksAndMessages(null);
	}

}
