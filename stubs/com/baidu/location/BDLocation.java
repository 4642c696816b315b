/*
 * Stand-in for the Baidu location SDK's fix: type, coordinates and address text, filled by the
 * LocationClient stand-in.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	/**
	 * Never produced here: last known fixes also get 61 or 161.
	 */
	public static final int TypeCacheLocation = 65;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude;
	double longitude;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
