/*
 * Maps the EXIF orientation tag to degrees; mirrored orientations and read failures fall through
 * to 0.
 */
package com.vellavex.util;

import android.media.ExifInterface;

import java.io.IOException;

public class MediaUtils {

	/**
	 * 图片 EXIF 中的旋转角度：0、90、180 或 270；读不到时为 0。
	 */
	public static int getExifOrientation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
