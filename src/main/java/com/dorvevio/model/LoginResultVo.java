/*
 * Reply shape of the fastLogin family in XTApiClient, where T is UserInfo; read it through
 * getters.
 */
package com.dorvevio.model;

/**
 * 登录应答：status 1 已登录，2 账号待完善。
 */
public class LoginResultVo<T> {
	private int status;
	private String msg;
	private T result;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getResult() {
		return result;
	}
}
