/*
 * Keeps process-wide state: the static login flags and user that the login code sets, the screen
 * size read once at startup, and a static reference to itself for code that has no Context.
 * getInstance returns null until onCreate has run, which the framework does for the Application
 * before any activity starts.
 */
package com.dorvevio;

import android.app.Application;
import android.graphics.Point;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellavex.util.BaiduLocationManager;
import com.dorvevio.lib.http.UserInfo;

/**
 * 应用：全局登录状态、屏幕尺寸，启动时初始化图片加载和定位。
 */
public class GroupBuyApplication extends Application {

	/** 已登录普通用户 */
	public static boolean sIsUserLogin;
	/** 已登录商家 */
	public static boolean sIsPartnerLogin;
	/** 登录用户绑定的手机号 */
	public static String sBindingPhone;
	/** 登录用户 */
	public static UserInfo sUserInfo;

	private static GroupBuyApplication instance;

	/** 屏幕宽高（像素） */
	public Point screenSize = new Point();

	public static GroupBuyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(screenSize);

		// Memory and disk caching become the defaults for every displayImage call that does not
		// pass its own options.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build());

		BaiduLocationManager.getInstance().init(this);
	}
}
