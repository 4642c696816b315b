/*
 * Shows the app name and the installed version name; the version is read through CacheManager and
 * placed into the version_name string resource as its format argument.
 */
package com.dorvevio;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于：应用名称和版本。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		enableBackBehavior();
		setTitle("关于");
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(
				getString(R.string.version_name, CacheManager.getInstance().getVersionName()));
	}
}
