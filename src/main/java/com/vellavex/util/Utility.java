/*
 * Stores the login name, password and user id in the private userInfo preferences. commit writes
 * synchronously, so the values are saved before the method returns.
 */
package com.vellavex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Utility {

	/** userInfo 偏好中保存用户 id 的键。 */
	public static final String SP_USER_ID = "USER_ID";

	/**
	 * 保存登录的用户名、密码和用户 id；注销时传空串。
	 */
	public static void writeUserConfig(Context context, String userName, String password, String userId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(XTConstants.SP_USERINFO,
				Context.MODE_PRIVATE).edit();
		editor.putString(XTConstants.SP_USER_NAME, userName);
		editor.putString(XTConstants.SP_PASSWORD, password);
		editor.putString(SP_USER_ID, userId);
		editor.commit();
	}
}
