/*
 * Shipping option used by SubmitOrderActivity: the id is sent with the order, the price becomes
 * the fare and the name is shown next to it.
 */
package com.dorvevio.lib.http;

/**
 * 快递方式（Tuan/expressMax）：price 为运费。
 */
public class ExpressInfo {
	private String id;
	private String name;
	private String price;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
