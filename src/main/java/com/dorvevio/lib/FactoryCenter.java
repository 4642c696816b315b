/*
 * Creates one UserInfoCenter on first use and returns the same instance to every caller;
 * synchronized so concurrent first calls still create only one.
 */
package com.dorvevio.lib;

/**
 * 取得各业务对象的入口。
 */
public class FactoryCenter {

	private static UserInfoCenter userInfoCenter;

	public static synchronized UserInfoCenter getUserInfoCenter() {
		if (userInfoCenter == null) {
			userInfoCenter = new UserInfoCenter();
		}
		return userInfoCenter;
	}
}
