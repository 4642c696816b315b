/*
 * Read-only pair from the specialty image list; both values arrive as strings and are never
 * changed here.
 */
package com.dorvevio.lib.http;

/**
 * 特产分类图：sub_id 为子分类 id 去掉前两位，image 为相对路径。
 */
public class TeChanImage {
	private String sub_id;
	private String image;

	public String getSub_id() {
		return sub_id;
	}

	public String getImage() {
		return image;
	}
}
