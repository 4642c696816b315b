/*
 * Read-only merchant row from the data list of SellersInfoVo. comment_grade is a float, while the
 * comment counts, the distance and the coordinates stay strings.
 */
package com.dorvevio.model;

/**
 * 商家列表行；图片为相对路径，longlat 为 "lat,lng"，juli 为公里。
 */
public class SellersInfo {
	private String id;
	private String username;
	private String title;
	private String phone;
	private String address;
	private String image;
	private String image1;
	private String image2;
	private float comment_grade;
	private String comment_good;
	private String comment_bad;
	private String comment_none;
	private String group_id;
	/**
	 * A string, so sorting by distance requires parsing it first.
	 */
	private String juli;
	/**
	 * The position appears twice, combined in longlat and split into lat and lng; nothing here
	 * keeps the two consistent.
	 */
	private String longlat;
	private String lat;
	private String lng;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getImage() {
		return image;
	}

	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public float getComment_grade() {
		return comment_grade;
	}

	public String getComment_good() {
		return comment_good;
	}

	public String getComment_bad() {
		return comment_bad;
	}

	public String getComment_none() {
		return comment_none;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getJuli() {
		return juli;
	}

	public String getLonglat() {
		return longlat;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
