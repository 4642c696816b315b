/*
 * Singleton whose check makes no request and always shows the same short toast, built from
 * CacheManager's version name.
 */
package com.vellavex.util;

import android.content.Context;
import android.widget.Toast;

import com.dorvevio.CacheManager;

/**
 * 检查更新：应用通过应用商店更新，没有更新服务器，只提示当前已是最新版本。
 */
public class CheckUpdateUtil {

	private static CheckUpdateUtil instance;

	private CheckUpdateUtil() {
	}

	public static synchronized CheckUpdateUtil getInstance() {
		if (instance == null) {
			instance = new CheckUpdateUtil();
		}
		return instance;
	}

	/** isAuto 不影响结果：没有可检查的服务器。 */
	public void CheckUpdate(Context context, boolean isAuto) {
		Toast.makeText(context, "当前版本 " + CacheManager.getInstance().getVersionName() + " 已是最新版本",
				Toast.LENGTH_SHORT).show();
	}
}
