/*
 * Stand-in for the JPush push service (not rebuilt): onResume and onPause do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
