/*
 * Third-party registration reply read through getters; status is an int and msg carries the
 * server's text.
 */
package com.dorvevio.lib.http;

/**
 * 第三方注册应答：status 1 时 result 为已登录的用户。
 */
public class RegisterResult {
	private int status;
	private String msg;
	private UserInfo result;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public UserInfo getResult() {
		return result;
	}
}
