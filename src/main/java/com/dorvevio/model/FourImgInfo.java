/*
 * Read-only ad entry, fetched per numeric type through XTApiClient.getAdvertiseImg.
 */
package com.dorvevio.model;

/**
 * 广告图：img 为相对路径，link 为点击打开的网页。
 */
public class FourImgInfo {
	private String img;
	private String link;

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}
}
