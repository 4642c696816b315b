/*
 * Gson fills this holder by field name, so image_large and detail_images match the JSON keys; id
 * is read but has no getter.
 */
package com.vellavex.util;

/**
 * 一个促销活动的详情（Ad/goodById）：image_large、detail_images 为完整网址。
 */
public class ActivityInfoBean {
	private String id;
	private String title;
	private String image_large;
	private String detail_images;
	private String detail;

	public ActivityInfoBean() {
	}

	public String get_image_large() {
		return image_large;
	}

	public String getDetail_images() {
		return detail_images;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}
}
