/*
 * User record with public fields; only money has a setter, so a balance fetched by
 * XTApiClient.getUserMoney can replace the value in place.
 */
package com.dorvevio.lib.http;

/**
 * 用户：qqopenid / weixin 为 "0" 表示未绑定。
 */
public class UserInfo {
	public String id;
	public String username;
	public String mobile;
	public String money;
	public String qqopenid;
	public String weixin;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
