/*
 * Holds the app's JPush message permission name as a compile-time constant.
 */
package com.dorvevio;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.dorvevio.permission.JPUSH_MESSAGE";
	}
}
