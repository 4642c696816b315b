/*
 * Community entry that can be serialized and is read-only after deserialization.
 */
package com.dorvevio.model;

import java.io.Serializable;

/**
 * 小区（Tuan/communityList）；img 为 static/ 下的相对路径。
 */
public class CommunityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String img;
	private String name;
	/**
	 * Coordinates are strings here, so they must be parsed before any distance or map use.
	 */
	private String lng;
	private String lat;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}
}
