/*
 * A login form that runs a user or merchant login off the UI thread, then updates the static login
 * state in GroupBuyApplication and the saved login preferences before it tells its listener. login
 * checks the fields and disables the button so a second tap cannot start another request;
 * LoginTask turns it back on when it finishes. verifyBindingResult runs a separate check of the
 * current session and, on success, sets the same user state that a user login sets.
 */
package com.dorvevio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellavex.util.HttpResponseException;
import com.vellavex.util.XTConstants;
import com.dorvevio.lib.FactoryCenter;
import com.dorvevio.lib.http.LoginResult;

import java.io.IOException;

/**
 * Account/password login form (user, or merchant when isUser is false). It does the login itself,
 * sets the global login state, saves the "userInfo" preferences LoginActivity reads back, and
 * reports to its OnLoginListener.
 */
public class LoginView extends LinearLayout {

	public interface OnLoginListener {
		void loginSuccess();
		void loginFailuer();
		void bindingSuccess();
		void bindingFailure();
	}

	/**
	 * Chooses between userLogin and partnerLogin, and decides which global flags a success sets.
	 */
	private boolean isUser;
	// The screen hosting the form; it answers the binding request (code 4) with verifyBindingResult.
	private Activity mActivity;
	private OnLoginListener mListener;

	private EditText username, password;
	private CheckBox remember, autologin;
	private Button loginBtn;

	public LoginView(Context context, boolean isUser) {
		super(context);
		this.isUser = isUser;
		setOrientation(VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// attachToRoot true places the layout's views directly under this LinearLayout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_login, this, true);

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		remember = (CheckBox) findViewById(R.id.cbrp);
		autologin = (CheckBox) findViewById(R.id.cbal);
		loginBtn = (Button) findViewById(R.id.login_submit_btn);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setOnLoginSuccess(OnLoginListener listener) {
		mListener = listener;
	}

	/**
	 * Asks the server whether the session now has a user (after the binding screen answered).
	 */
	public void verifyBindingResult() {
		new BindingTask().execute();
	}

	private void login() {
		String name = username.getText().toString().trim();
		String pwd = password.getText().toString();
		// The name is trimmed but the password is not, so a password made only of spaces still
		// counts as entered.
		if (name.isEmpty() || pwd.isEmpty()) {
			Toast.makeText(getContext(), "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		loginBtn.setEnabled(false);
		new LoginTask().execute(name, pwd);
	}

	private void saveUserConfig(String name, String pwd) {
		// Falls back to the view's own context when setActivity was never called; preferences with
		// the same name are the same file for any context of the app.
		Context context = mActivity != null ? mActivity : getContext();
		SharedPreferences sp = context.getSharedPreferences(XTConstants.SP_USERINFO, Context.MODE_PRIVATE);
		// The password is stored only when remember is checked; otherwise an empty string replaces
		// any saved one. commit writes synchronously on the UI thread.
		sp.edit()
				.putString(XTConstants.SP_USER_NAME, name)
				.putString(XTConstants.SP_PASSWORD, remember.isChecked() ? pwd : "")
				.putBoolean(XTConstants.SP_REMEMBER, remember.isChecked())
				.putBoolean(XTConstants.SP_AUTOLOGIN, autologin.isChecked())
				.commit();
	}

	private class LoginTask extends AsyncTask<String, Void, LoginResult> {
		private String name, pwd;

		@Override
		protected LoginResult doInBackground(String... params) {
			// Kept on the task so onPostExecute saves exactly the values that were sent.
			name = params[0];
			pwd = params[1];
			try {
				if (isUser) {
					return FactoryCenter.getUserInfoCenter().userLogin(name, pwd);
				}
				return FactoryCenter.getUserInfoCenter().partnerLogin(name, pwd);
			} catch (HttpResponseException e) {
				// HTTP and IO failures both become null and are reported as loginFailuer, the same
				// way as a login the server rejects.
				return null;
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			loginBtn.setEnabled(true);
			// Success needs no error info and a non-null result; a null result or any error counts
			// as failure.
			if (result != null && result.mErrorInfo == null && result.mResultInfo != null) {
				if (isUser) {
					GroupBuyApplication.sIsUserLogin = true;
					GroupBuyApplication.sIsPartnerLogin = false;
					GroupBuyApplication.sBindingPhone = result.mResultInfo.mobile;
					GroupBuyApplication.sUserInfo = result.mResultInfo;
				} else {
					// A merchant login sets only the merchant flag; the user flag and user data
					// from an earlier user login stay as they were.
					GroupBuyApplication.sIsPartnerLogin = true;
				}
				saveUserConfig(name, pwd);
				if (mListener != null) {
					mListener.loginSuccess();
				}
			} else if (mListener != null) {
				mListener.loginFailuer();
			}
		}
	}

	private class BindingTask extends AsyncTask<Void, Void, LoginResult> {

		@Override
		protected LoginResult doInBackground(Void... params) {
			try {
				// isLogin asks the server whether the session now has a user; its result is
				// checked with the same success rule as a login.
				return FactoryCenter.getUserInfoCenter().isLogin();
			} catch (HttpResponseException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			if (result != null && result.mErrorInfo == null && result.mResultInfo != null) {
				GroupBuyApplication.sIsUserLogin = true;
				GroupBuyApplication.sIsPartnerLogin = false;
				GroupBuyApplication.sBindingPhone = result.mResultInfo.mobile;
				GroupBuyApplication.sUserInfo = result.mResultInfo;
				if (mListener != null) {
					mListener.bindingSuccess();
				}
			} else if (mListener != null) {
				mListener.bindingFailure();
			}
		}
	}
}
