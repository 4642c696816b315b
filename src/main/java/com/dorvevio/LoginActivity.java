/*
 * Hosts the account login screen and three other routes: phone-code login in FastLoginActivity,
 * password recovery, and QQ or WeChat authorization through ShareSDK. Account login runs in an
 * embedded LoginView, which reports back through the OnLoginListener callbacks. For social login,
 * authorize asks the platform for the user's profile. onComplete then passes the platform user id
 * to qqLogin or weixinLogin, whose server check leads either to fastQqLogin or fastWeixinLogin or
 * to RegisterActivity. Platform events become toasts by posting MSG_* codes through UIHandler to
 * handleMessage.
 */
package com.dorvevio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.vellavex.util.HttpUtil;
import com.vellavex.util.StringUtil;
import com.vellavex.util.Utility;
import com.mob.tools.utils.UIHandler;
import com.dorvevio.lib.http.UserInfo;
import com.dorvevio.model.LoginResultVo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.HashMap;
import java.util.Iterator;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements LoginView.OnLoginListener,
		View.OnClickListener, Handler.Callback, PlatformActionListener {
	/**
	 * what codes posted through UIHandler and matched in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private EditText username, userpassword;
	private CheckBox remember, autologin;
	/**
	 * True selects the user login and false the merchant login; it also picks the title.
	 */
	private boolean isUser = true;
	private SharedPreferences sp; //存储共享参数
	  
	private LoginView mLoginView;
	private ImageView qqLoginBtn, weixinLoginBtn;
	/**
	 * Created anew by each showProgressDialog call and dismissed by whichever ShareSDK callback
	 * arrives first.
	 */
	private ProgressDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		enableBackBehavior();

		initView(savedInstanceState);
		
		TextView fd_mima=(TextView) findViewById(R.id.fd_mima);//找回密码
		fd_mima.setOnClickListener(this);
		
        ShareSDK.initSDK(this);
        username=(EditText) findViewById(R.id.username);
        userpassword=(EditText) findViewById(R.id.password);
        remember=(CheckBox) findViewById(R.id.cbrp);
        autologin=(CheckBox) findViewById(R.id.cbal);
        qqLoginBtn = (ImageView) findViewById(R.id.qq_login);
        qqLoginBtn.setOnClickListener(this);
        weixinLoginBtn = (ImageView) findViewById(R.id.weixin_login);
        weixinLoginBtn.setOnClickListener(this);
        
        // Preferences are only read here: remembered name and password fill the fields when
        // remember is set, and autologin only pre-checks its box.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);  
        String name = sp.getString("USER_NAME", "");  
        String pass = sp.getString("PASSWORD", "");  
        boolean choseRemember =sp.getBoolean("remember", false);  
        boolean choseAutoLogin = sp.getBoolean("autologin", false);  
        //如果上次选了记住密码，那进入登录界面也自动勾选记住密码，并填上用户名和密码  
        if(choseRemember){  
        	username.setText(name);  
        	userpassword.setText(pass);  
            remember.setChecked(true);  
        } 
        //如果上次登录选了自动登录，那进入登录界面也自动勾选自动登录  
        if(choseAutoLogin){
        	autologin.setChecked(true);  
        } 
        configActionBar();
	}
	
	private void configActionBar() {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setCustomView(R.layout.action_bar_fast_login);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		// The custom action-bar button shares onClick with the other buttons and launches
		// FastLoginActivity with request code 1.
		actionbar.getCustomView().findViewById(R.id.fastLoginBtn).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the user or merchant mode across recreation; initView reads it back.
		outState.putBoolean("isUser", isUser);
	}

	private void initView(Bundle savedInstanceState) {
		// Saved state takes precedence over the intent, so a recreated screen keeps its mode; both
		// default to user login.
		if (savedInstanceState == null) {
			isUser = getIntent().getBooleanExtra("isUser", true);
		} else {
			isUser = savedInstanceState.getBoolean("isUser", true);
		}

		mLoginView = new LoginView(this, isUser);
		mLoginView.setActivity(this);
		mLoginView.setOnLoginSuccess(this);

		if (isUser) {
			setTitle(R.string.title_activity_login);
		} else {
			setTitle(R.string.login_merchant);
		}

		LinearLayout innerLayout = (LinearLayout) findViewById(R.id.innerLayout);
		innerLayout.addView(mLoginView);
	}

	@Override
	public void finish() {
		// Every close path goes through here, including finishActivity, the social-login callbacks
		// and the default back handling, so the soft keyboard is dismissed first.
		hideInputMethod();
		super.finish();
	}

	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Code 1 is FastLoginActivity, which returns RESULT_OK both on direct login and when
			// it hands off to AddUserInfo.
			if (requestCode == 1) {
				Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
				finishActivity();
			}
			// Code 4 is left to the embedded LoginView to check.
			if (requestCode == 4) {
				mLoginView.verifyBindingResult();
			}
		}
	}
	@Override
	public void loginSuccess() {
		Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
		finishActivity();
	}
	
	@Override
	public void loginFailuer() {
		Toast.makeText(this, getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void bindingSuccess() {
		Toast.makeText(this, getString(R.string.tencent_login_success), Toast.LENGTH_SHORT).show();
		finishActivity();
	}
	
	@Override
	public void bindingFailure() {
		Toast.makeText(this, getString(R.string.tencent_login_failure), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports RESULT_OK to the activity that started the login screen before closing.
	 */
	protected void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fastLoginBtn:
	        Intent intent = new Intent(this, FastLoginActivity.class);
	        startActivityForResult(intent, 1);
			break;
		case R.id.fd_mima://点击找回密码
			Intent intent1 =new Intent(LoginActivity.this,RetrivePasswordActivity.class);
        	startActivity(intent1);
			break;
		case R.id.qq_login:
			showProgressDialog(this, "正在启动QQ，请稍候");
			authorize(new QQ(this));
			break;
		case R.id.weixin_login:
			showProgressDialog(this, "正在启动微信，请稍候");
			authorize(new Wechat(this));
			break;
		default:
			break;
		}
	}
	
	 //QQ登录----微信----
	public void showProgressDialog(Context ctx, String text) {		
		myDialog = new ProgressDialog(ctx);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setIndeterminate(true);
		myDialog.setMessage(text);
		myDialog.setCancelable(true);
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f; // 透明度
		lp.dimAmount = 0.8f; // 黑暗度
		window.setAttributes(lp);		
        myDialog.show();
	}
	private void authorize(Platform plat) {
		// Clearing a stored authorization makes each tap go through the platform's login again
		// instead of reusing the old account.
		if (plat.isValid()) {
			plat.removeAccount();
		}
		
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		// The profile request's outcome arrives at onComplete, onError or onCancel with action
		// ACTION_USER_INFOR.
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {	
		// The dialog closes for any action, but only the profile action continues to the server
		// login.
		myDialog.dismiss();
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			// Uses the platform's stored user id; res is the profile map, from which the WeChat
			// branch reads unionid.
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		myDialog.dismiss();	
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		myDialog.dismiss();	
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		// Compared with the platform names ShareSDK reports; any other name does nothing.
		if (plat.equals("QQ")) {
			qqLogin(userId);
		}
		if (plat.equals("Wechat")) {
			String unionid = (String) userInfo.get("unionid");
			weixinLogin(userId, unionid);
		}
	}

	public void setCookie(Response resp) {
		if(resp != null) {
			String sessionValue = null;
			// Walks the headers until the first Set-Cookie, matched case-insensitively, whose
			// value is non-empty.
			Iterator<Header> iterator = resp.getHeaders().iterator(); 
			while (iterator.hasNext()) { 
				Header header = iterator.next(); 
				if(header.getName() != null && header.getName().equalsIgnoreCase("Set-Cookie")) {    
					sessionValue = header.getValue(); 
					if(StringUtil.isNotEmpty(sessionValue)) {
						break;
					}
				}
			}
		}
	} 
	
	private void weixinLogin(final String userId, final String unionid) {
		XTApiClient client = new XTApiClient();
		client.checkWeixin(HttpUtil.getCookieValue(), userId, new retrofit.Callback<ResultVo<String>>() {
			@Override
			public void success(ResultVo<String> rest, Response resp) {
				setCookie(resp);
				// Status 1 goes on to fastWeixinLogin; 2 opens RegisterActivity with type 2, the
				// WeChat id and unionid; 0, any other value or a null body leaves the screen open
				// with no message.
				if (rest != null && rest.getStatus() != 0) {
					if (rest.getStatus() == 1) {
						fastWeixinLogin(userId);
					} else if (rest.getStatus() == 2) {
						Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
						intent.putExtra("fast_login_weixin", true);
						intent.putExtra("type", 2);
						intent.putExtra("weixin", userId);
						intent.putExtra("unionid", unionid);
						startActivity(intent);
						finish();
					}
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				showToast("登录失败");
			}
		});
	}
	
	private void fastWeixinLogin(String userId) {
		XTApiClient client = new XTApiClient();
		client.fastLoginWeixin(HttpUtil.getCookieValue(), userId, new retrofit.Callback<LoginResultVo<UserInfo>>() {
			
			@Override
			public void success(LoginResultVo<UserInfo> resultVo, Response arg1) {
				if (resultVo != null && resultVo.getStatus() == 1 && resultVo.getResult() != null) {
					GroupBuyApplication.sIsUserLogin = true;
					GroupBuyApplication.sIsPartnerLogin = false;
					GroupBuyApplication.sBindingPhone = resultVo.getResult().mobile;
					GroupBuyApplication.sUserInfo = resultVo.getResult();						
					// Closes without setResult, unlike finishActivity, and writeUserConfig then
					// still uses this activity as its Context.
					finish();
					// Stores the username, an empty password field and the numeric id as a string.
					Utility.writeUserConfig(LoginActivity.this, resultVo.getResult().getUsername(), "",
							resultVo.getResult().getId()+"");
				} else {
					showToast("登录失败");
				}					
			}
			
			@Override
			public void failure(RetrofitError error) {
				showToast("登录失败");				
			}
		});
	}
	
	private void qqLogin(final String userId) {
		XTApiClient client = new XTApiClient();
		client.checkQq(HttpUtil.getCookieValue(), userId, new retrofit.Callback<ResultVo<String>>() {
			@Override
			public void success(ResultVo<String> rest, Response resp) {
				// Same status rules as weixinLogin, but registration gets type 1 and the QQ id,
				// and there is no unionid.
				if (rest != null && rest.getStatus() != 0) {
					if (rest.getStatus() == 1) {
						fastQqLogin(userId);
					} else if (rest.getStatus() == 2) {
						Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
						intent.putExtra("fast_login_qq", true);
						intent.putExtra("type", 1);
						intent.putExtra("qq", userId);
						startActivity(intent);
						finish();
					}
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				showToast("登录失败");
			}
		});
	}
	
	private void fastQqLogin(String userId) {
		XTApiClient client = new XTApiClient();
		client.fastLoginQq(HttpUtil.getCookieValue(), userId, new retrofit.Callback<LoginResultVo<UserInfo>>() {
			
			@Override
			public void success(LoginResultVo<UserInfo> resultVo, Response arg1) {
				if (resultVo != null && resultVo.getStatus() == 1 && resultVo.getResult() != null) {
					GroupBuyApplication.sIsUserLogin = true;
					GroupBuyApplication.sIsPartnerLogin = false;
					GroupBuyApplication.sBindingPhone = resultVo.getResult().mobile;
					GroupBuyApplication.sUserInfo = resultVo.getResult();						
					// As in the WeChat path, the screen closes without setting a result.
					finish();
					Utility.writeUserConfig(LoginActivity.this, resultVo.getResult().getUsername(), "",
							resultVo.getResult().getId()+"");
				} else {
					showToast("登录失败");
				}					
			}
			
			@Override
			public void failure(RetrofitError error) {
				showToast("登录失败");				
			}
		});
	}
		

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_USERID_FOUND: {
				Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
						.show();
			}
			break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// False tells the handler, under the Handler.Callback contract, that the message was not
		// fully handled.
		return false;
	}


	
}
