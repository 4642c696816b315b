/*
 * Gson fills these fields from JSON keys of the same names; there are only getters, and image is a
 * full URL.
 */
package com.vellavex.util;

/**
 * 一条促销活动（Ad/goodsList）：image 为完整网址。
 */
public class ActivityBean {
	private String id;
	private String title;
	private String image;
	private String summary;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getSummary() {
		return summary;
	}
}
