/*
 * Order, cart or comment row that can be serialized and is shared by the order lists, comment
 * lists and cart replies. Most fields are public strings. amount also has a setter, so a quantity
 * edit can be applied locally before or after updateShoppingCart.
 */
package com.dorvevio.model;

import java.io.Serializable;

/**
 * 订单、待评价订单或购物车行；pay_time / comment_time 为 Unix 秒，type 为购物车类型（1 券类，2 快递）。
 */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String team_id;
	public String partner_id;
	public String status;
	public String product;
	public String origin;
	public String pay_time;
	public String image;
	public String amount;
	public String comment_content;
	public String comment_time;
	public String comment_reply;
	public String comment_rating;
	/**
	 * An int that defaults to 0 when the reply lacks it, and 0 matches neither cart type.
	 */
	public int type;

	public String getId() {
		return id;
	}

	public String getProduct() {
		return product;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getComment_time() {
		return comment_time;
	}

	public int getType() {
		return type;
	}
}
