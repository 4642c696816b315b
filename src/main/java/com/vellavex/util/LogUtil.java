/*
 * Writes warnings, with their throwable, to Android's log under one fixed tag.
 */
package com.vellavex.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "GroupBuy";

	public static void warn(String msg, Throwable tr) {
		Log.w(TAG, msg, tr);
	}
}
