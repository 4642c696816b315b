/*
 * Logs a user in, or places a quick order, with a phone number and an SMS code. The user first
 * types the on-screen check number and a phone number, then taps the code button; getFastBuyCode
 * requests the SMS and starts a 60-second countdown thread that updates the button through
 * handler. Submit then calls fastLogin or fastBuy, but only if the phone field still matches the
 * number the code went to. On success the user is stored in GroupBuyApplication's static fields
 * and the screen closes.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.util.HttpUtil;
import com.dorvevio.lib.http.UserInfo;
import com.dorvevio.model.LoginResultVo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.Random;

import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("HandlerLeak")
public class FastLoginActivity extends BaseActivity implements View.OnClickListener {

	private AutoCompleteTextView retPwdTxtAccount;
	private EditText retPwdTxtVerCode;
	private EditText etVercode;
	private TextView tvCode;

	private Button retPwdBtnGetVer;
	private XTApiClient apiClient;
	/**
	 * Read once from the fast_buy extra; it picks the title and whether submit calls fastBuy or
	 * fastLogin.
	 */
	private boolean isFastBuy;

	/**
	 * Captured on every tap of the code button, even when the later checks fail; while it is still
	 * null, submit shows the mismatch toast.
	 */
	private String mobile;
	/**
	 * Check number from getRandomNum shown in tvCode; the user must type it into etVercode
	 * (reCode) before an SMS code is requested.
	 */
	private String code;
	private String reCode;
	private String vcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_login);
		enableBackBehavior();

		isFastBuy = getIntent().getBooleanExtra("fast_buy", false);
		if (isFastBuy) {
			setTitle("快捷下单");
		} else {
			setTitle("快捷登录");
		}

		apiClient = new XTApiClient();
		retPwdTxtAccount = (AutoCompleteTextView) findViewById(R.id.retPwdTxtAccount);
		retPwdTxtVerCode = (EditText) findViewById(R.id.retPwdTxtVerCode);
		retPwdBtnGetVer = (Button) findViewById(R.id.retPwdBtnGetVer);
		findViewById(R.id.retPwdBtnGetVer).setOnClickListener(this);
		findViewById(R.id.fastLoginBtn).setOnClickListener(this);
		
		tvCode = (TextView) findViewById(R.id.code_text);
		// Generated in onCreate, so a recreated screen shows a new number.
		code=getRandomNum()+"";
		tvCode.setText(code);
		etVercode=(EditText) findViewById(R.id.vercode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fastLoginBtn:
			// Ties the SMS code to the number it was sent to, so a code requested for one phone is
			// not submitted with another.
			if(mobile != null && mobile.equals(retPwdTxtAccount.getText().toString())){
				vcode = retPwdTxtVerCode.getText().toString();
				if (isFastBuy) {
					fastBuy();
				} else {
					fastLogin();
				}
			}else{
				showToast("与获取验证码手机号不同，请重新输入手机号");
			}			
			break;
		case R.id.retPwdBtnGetVer:
			mobile = retPwdTxtAccount.getText().toString();
			reCode=etVercode.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showToast("请输入手机号码");
			}else if(TextUtils.isEmpty(reCode)){
				showToast("请输入校验码");
			}else if(!code.equals(reCode)){
				showToast("校验码错误，请重新输入");
			}else {
				getFastBuyCode();
			}
			break;
		}
	}

	private void fastBuy() {
		XTApiClient client = new XTApiClient();
		client.fastBuy(HttpUtil.getCookieValue(), vcode, new retrofit.Callback<LoginResultVo<UserInfo>>() {
			
			@Override
			public void success(LoginResultVo<UserInfo> resultVo, Response arg1) {
				if (resultVo != null && resultVo.getStatus() == 1 && resultVo.getResult() != null) {
					GroupBuyApplication.sIsUserLogin = true;
					GroupBuyApplication.sIsPartnerLogin = false;
					GroupBuyApplication.sBindingPhone = resultVo.getResult().mobile;
					GroupBuyApplication.sUserInfo = resultVo.getResult();
					finish();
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

	private void getFastBuyCode() {
		XTApiClient client = new XTApiClient();
		client.getFastBuyCode(HttpUtil.getCookieValue(), mobile, new retrofit.Callback<ResultVo<String>>() {
			
			@Override
			public void failure(RetrofitError error) {
				showToast("获取验证码失败");				
			}

			@Override
			public void success(ResultVo<String> resultVo, Response response) {
				if (resultVo != null && resultVo.getStatus() == 1) {
					showToast("获取验证码成功，请注意查收");
					retPwdBtnGetVer.setEnabled(false);
					// Sends what=2 with arg1 counting 60 down to 1, one per second, then what=3 to
					// re-enable the button; it stops early once the activity is finishing.
					new Thread() {
						public void run() {
							for (int i = 60; i > 0 && !isFinishing(); i--) {
								Message msg = new Message();
								msg.what = 2;
								msg.arg1 = i;
								handler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(3);
						}
					}.start();
				} else {
					showToast("获取验证码失败");
				}				
			}
		});
	}

	private void fastLogin() {
		apiClient.fastLogin(HttpUtil.getCookieValue(), mobile, vcode, new retrofit.Callback<LoginResultVo<UserInfo>>() {
			@Override
			public void success(LoginResultVo<UserInfo> resultVo, Response response) {
				if(resultVo!=null && resultVo.getStatus()==1 && resultVo.getResult()!=null){
					GroupBuyApplication.sIsUserLogin = true;
					GroupBuyApplication.sIsPartnerLogin = false;
					GroupBuyApplication.sBindingPhone = resultVo.getResult().mobile;
					GroupBuyApplication.sUserInfo = resultVo.getResult();
					setResult(RESULT_OK);
					finish();
				}else if(resultVo!=null && resultVo.getStatus()==2){
					Intent intent = new Intent(FastLoginActivity.this, AddUserInfo.class);
					setResult(RESULT_OK);
					startActivity(intent);
					finish();
				}else{
					showToast("登录失败");
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				showToast("登录失败");
			}
		});
	}

	/**
	 * Created during activity construction on the main thread, so the countdown thread's messages
	 * change the button on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String t = String.valueOf(msg.arg1);
				retPwdBtnGetVer.setText("(" + t + "S)");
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued countdown messages so none reaches the button after destruction.
		handler.removeCallbacksAndMessages(null);
	}
	//生成验证码--------------------------------------------------
	public int getRandomNum(){
        // Puts 0–9 in src (slot 0 keeps its default 0), shuffles them and reads the first six as a
        // number, so no digit repeats.
        int num =10;
        int arrLength = num;
        int[] src = new int[arrLength];
        for(int i=1;i<num;i++){
            src[i]=i;
        }

        Random random = new Random();
        // Each pass swaps a random slot from 0..i-1 into position i-1; for example, i=10 with
        // index 4 swaps src[4] and src[9].
        for(int i=arrLength;i>1;i--){
            int index = random.nextInt(i);
            int tem = src[index];
            src[index] = src[i-1];
            src[i-1] = tem;
        }
        int newNum = 0;
        // A shuffle starting 3,8,0,5,1,7 gives 380517; one starting 0,4,7,1,9,2 gives 47192, only
        // five digits.
        for(int i=0;i<6;i++){
            newNum=newNum*10+src[i];
        }
        System.out.println(newNum);
        return newNum;
    }
}
