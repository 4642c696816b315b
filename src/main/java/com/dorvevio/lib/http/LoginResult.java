/*
 * Plain holder for a login attempt, with public fields that callers read and set directly.
 */
package com.dorvevio.lib.http;

/**
 * 账号登录的结果：成功时 mErrorInfo 为 null，否则为服务器的提示。
 */
public class LoginResult {
	public String mErrorInfo;
	public UserInfo mResultInfo;
}
