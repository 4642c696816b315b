/*
 * A city with its id and name, filled by Gson from the city search reply.
 */
package com.dorvevio.lib.http;

/**
 * 城市（Tuan/citySearch）。
 */
public class CityItem {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
