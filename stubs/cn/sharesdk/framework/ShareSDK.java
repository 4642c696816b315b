/*
 * Stand-in for the ShareSDK entry point: the sign-in and share services are not rebuilt, so
 * initSDK has nothing to set up (no app keys are read).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
		// nothing to set up
	}
}
