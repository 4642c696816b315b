/*
 * Read-only bean filled by deserialization from partner search results. Every field is a string,
 * including coordinates, grade and comment counts, so callers must parse numbers themselves before
 * comparing or computing with them.
 */
package com.dorvevio.lib.http;

/**
 * 搜索到的商家（Tuan/partnerSearch）；image 为完整网址，longlat 为 "lat,lng"。
 */
public class PartnerDetail {
	private String id;
	private String title;
	private String username;
	private String image;
	private String image1;
	private String image2;
	/**
	 * Separate coordinate strings kept beside the combined longlat; with no setters, nothing here
	 * keeps the two forms consistent.
	 */
	private String lat;
	private String lng;
	private String comment_grade;
	private String address;
	private String phone;
	private String longlat;
	private String comment_good;
	private String comment_bad;
	private String comment_none;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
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

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getComment_grade() {
		return comment_grade;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getLonglat() {
		return longlat;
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
}
