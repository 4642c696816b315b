/*
 * A full-screen pager over images passed as relative paths, opening at the given page; tapping any
 * image closes the screen. Each page is a new ImageView that ImageLoader fills from IMAGE_APP_HOST
 * plus the path, and the pager removes pages as it destroys them.
 */
package com.dorvevio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;

import java.util.ArrayList;

/**
 * 秀图片全屏浏览：extra "imageList"（相对路径）从 "position" 开始翻页，点击图片关闭。
 */
public class MyShowPicDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag and the hidden action bar leave only the black pager on screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();

		final ArrayList<String> imageList = getIntent().getStringArrayListExtra("imageList");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object returned by instantiateItem is its own ImageView, so an
				// identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(MyShowPicDetailActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Loading goes through the memory and disk caches set up in GroupBuyApplication,
				// so an image already seen is not fetched again.
				ImageLoader.getInstance().displayImage(Interface.IMAGE_APP_HOST + imageList.get(position), imageView);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// With no "position" extra the pager opens on the first image.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}
}
