/*
 * Generic merchant record whose order list holds cart rows of type T. It is filled either by
 * deserialization or by the six-argument constructor, which leaves name, total_price and order
 * unset.
 */
package com.dorvevio.lib.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家及其购物车行：{"id", "username", "title", "phone", "address", "image", "name", "total_price", "order": [T]}。
 */
public class PartnerInfo<T> {
	private String id;
	private String username;
	private String title;
	private String phone;
	private String address;
	private String image;
	private String name;
	private String total_price;
	private List<T> order;

	public PartnerInfo() {
	}

	public PartnerInfo(String id, String username, String title, String phone, String address, String image) {
		this.id = id;
		this.username = username;
		this.title = title;
		this.phone = phone;
		this.address = address;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTotal_price() {
		return total_price;
	}

	/** 从不为 null。 */
	public List<T> getOrder() {
		// Creates an empty list on first access, so callers can add to it or loop over it even
		// when the reply omitted order or the constructor was used; later calls return that same
		// list instance.
		if (order == null) {
			order = new ArrayList<T>();
		}
		return order;
	}
}
