/*
 * Null-safe string checks. isNum must match the whole string, so "1.", ".5" and "+1" are not
 * numbers.
 */
package com.vellavex.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 数字：可带负号和小数部分，如 "12"、"-3"、"31.23"。 */
	public static boolean isNum(String str) {
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}
}
