/*
 * Holds one image path, readable through getImg, with no setter or constructor that assigns it.
 */
package com.dorvevio.model;

/**
 * 启动图：img 为站点根下的路径。
 */
public class SplashImgInfo {
	private String img;

	public String getImg() {
		return img;
	}
}
