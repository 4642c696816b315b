/*
 * Wraps the blocking account requests: user and partner login, partner logout and a session check.
 * Each login-style call builds a GET URL and passes it to login, which parses the JSON reply with
 * Gson. The reply is turned into a LoginResult that holds either the user or an error message.
 * HttpUtil.get blocks, so callers run these methods off the main thread.
 */
package com.dorvevio.lib;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellavex.util.HttpResponseException;
import com.vellavex.util.HttpUtil;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.LoginResult;
import com.dorvevio.lib.http.StatusInfo;
import com.dorvevio.lib.http.UserInfo;
import com.dorvevio.model.LoginResultVo;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 账号登录、商家登录 / 注销与会话检查；在后台线程调用（同步网络请求）。
 */
public class UserInfoCenter {

	/**
	 * Package-private, so instances come from FactoryCenter.
	 */
	UserInfoCenter() {
	}

	/** 用户账号密码登录。 */
	public LoginResult userLogin(String username, String password) throws HttpResponseException, IOException {
		// Username and password are URL-encoded as UTF-8. The endpoint constant is followed
		// directly by "username=", so it must end where a query parameter can start.
		return login(Interface.S_USER_LOGIN + "username=" + URLEncoder.encode(username, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8"), "登录失败");
	}

	/** 商家账号密码登录；结果中的 UserInfo 为商家账号。 */
	public LoginResult partnerLogin(String username, String password) throws HttpResponseException, IOException {
		return login(Interface.S_PARTNER_LOGIN + "username=" + URLEncoder.encode(username, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8"), "登录失败");
	}

	/** 商家注销：status "1" 为成功。 */
	public StatusInfo partnerLogout() throws HttpResponseException, IOException {
		return HttpUtil.get(Interface.S_PARTNER_LOGOUT, StatusInfo.class);
	}

	/** 当前会话是否有登录用户。 */
	public LoginResult isLogin() throws HttpResponseException, IOException {
		// Uses the same parsing as the logins; with no session the result carries "未登录" unless the
		// server sends its own msg.
		return login(Interface.S_USER_ISLOGIN, "未登录");
	}

	/**
	 * GET url，把 {"status","msg","result"} 转为 LoginResult：status 1 时 mErrorInfo 为 null，
	 * 否则为服务器的 msg（没有时为 defaultError）。
	 */
	private LoginResult login(String url, String defaultError) throws HttpResponseException, IOException {
		String json = HttpUtil.get(url, String.class);
		// The TypeToken keeps the generic UserInfo type, so result is parsed into a UserInfo
		// rather than a map.
		LoginResultVo<UserInfo> vo = new Gson().fromJson(json, new TypeToken<LoginResultVo<UserInfo>>() {}.getType());
		LoginResult result = new LoginResult();
		// Example: status 1 with a user sets only mResultInfo. Status 0 with msg "x" sets
		// mErrorInfo to "x". An empty msg, or a null parse result from an empty reply, falls back
		// to defaultError.
		if (vo != null && vo.getStatus() == 1 && vo.getResult() != null) {
			result.mResultInfo = vo.getResult();
		} else if (vo != null && vo.getMsg() != null && vo.getMsg().length() > 0) {
			result.mErrorInfo = vo.getMsg();
		} else {
			result.mErrorInfo = defaultError;
		}
		return result;
	}
}
