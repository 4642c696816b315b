/*
 * Computes the great-circle distance between two points given in degrees, longitude before
 * latitude, using the haversine formula on a sphere of radius 6378137, so results come in metres.
 */
package com.vellavex.util;

/**
 * 计算两点间距离的工具类
 *
 */

public class DistanceUtils {

	public static double getDistanceOfTwoPoint(double longitude1, double latitude1, double longitude2, double latitude2) {
		/** 地球半径 */
		double EARTH_RADIUS = 6378137;
		/** 把纬度转为弧度 */
		double lat1 = Math.PI * latitude1 / 180;
		double lat2 = Math.PI * latitude2 / 180;
		double a = Math.abs(lat1 - lat2);
		double longa = Math.PI * Math.abs(longitude1 - longitude2) / 180;
		double b = 2 * Math.asin(Math.sqrt(
				Math.sin(a/2)*Math.sin(a/2) + Math.cos(lat1)*Math.cos(lat2)*Math.sin(longa/2)*Math.sin(longa/2)
		));
		double s = b * EARTH_RADIUS;
		return s;
	}

}
