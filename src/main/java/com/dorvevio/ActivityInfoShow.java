/*
 * Shows the details of one item chosen by the "id" extra of the launching intent. onCreate binds
 * the views, sets up the shared ImageLoader and, if an id is present, starts a GET request for it.
 * The response callback parses the JSON into an ActivityInfoBean, loads its two image URLs and
 * fills the title and detail text. The loading view covers the screen while the request runs and
 * shows an error message if the request fails.
 */
package com.dorvevio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavex.util.ActivityInfoBean;
import com.vellavex.util.JsonResultToList;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorvevio.lib.http.Interface;

public class ActivityInfoShow extends Activity {

	/**
	 * Set to this in onCreate. It is used both by the image loader configuration and by the JSON
	 * parser inside the response callback.
	 */
	private Context context = null;
	private String id = null;
	/**
	 * Replaced by the parsed bean on each successful response. The initial empty instance is never
	 * displayed.
	 */
	private ActivityInfoBean activityInfoBean = new ActivityInfoBean();

	private ImageView show_activity_info_image = null;
	private TextView show_activity_info_name = null;
	private TextView show_activity_info_details = null;
	private ImageView show_activity_info_details_image = null;

	/**
	 * Shows a loading or error message until the details have been filled in.
	 */
	private LoadingView loading_layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_activity_info_show);

		context = this;

		show_activity_info_image = (ImageView) findViewById(R.id.show_activity_info_image);
		show_activity_info_name = (TextView) findViewById(R.id.show_activity_info_name);
		show_activity_info_details = (TextView) findViewById(R.id.show_activity_info_details);

		loading_layout = (LoadingView) findViewById(R.id.loading_layout);

		show_activity_info_details_image = (ImageView) findViewById(R.id.show_activity_info_details_image);

		// Must run before initData, because the response callback uses the ImageLoader singleton
		// that this call initialises. It also needs context, which is assigned above.
		initImageLoad();

		// The launching intent must carry an extras bundle. If it has no "id" string, no request
		// is sent and the views stay empty.
		id = getIntent().getExtras().getString("id");

		if (id != null)
			this.initData(id);

	}

	/**
	 * Configures the global ImageLoader: thread priority NORM_PRIORITY - 2 (5 - 2 = 3), MD5-hashed
	 * disc cache file names, a disc cache capped at 60 files, and LIFO order so the newest display
	 * request is processed first.
	 */
	private void initImageLoad() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// 初始化 ImageLoader
		ImageLoader.getInstance().init(config);

		// 构建显示选项（构建结果未被使用）
		new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build();
	}

	/**
	 * Shows the loading view with its progress message, then issues a GET whose URL is DNS_NAME +
	 * s_GETACTIVITYINFO with the id appended unencoded.
	 */
	private void initData(String id) {

		loading_layout.setVisibility(View.VISIBLE);
		loading_layout.showMessage(R.string.loading_data_hint, true);

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.GET, Interface.DNS_NAME
				+ Interface.s_GETACTIVITYINFO + id, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Leaves the loading view visible with an error message. Nothing retries the
				// request.
				loading_layout.showMessage(R.string.connecting_error, false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				try {
					// Any exception thrown from parsing onward is caught below, so a malformed
					// response ends in the same error message as a failed connection.
					activityInfoBean = JsonResultToList.getActivityInfo(context,
							arg0.result);

					ImageLoader imageLoader = ImageLoader.getInstance();
					// The large image goes to the top view, and the detail image URL goes to the
					// lower view.
					imageLoader.displayImage(
							activityInfoBean.get_image_large(),
							show_activity_info_image);

					imageLoader.displayImage(
							activityInfoBean.getDetail_images(),
							show_activity_info_details_image);
					show_activity_info_name.setText(activityInfoBean.getTitle());
					show_activity_info_details.setText(activityInfoBean
							.getDetail());

					// The loading view is hidden only after every field is set. A failed request,
					// or an exception while parsing or displaying, shows an error message in it.
					loading_layout.setVisibility(View.GONE);

				} catch (Exception e) {
					// 解析或显示失败时提示
					loading_layout.showMessage(R.string.connecting_error, false);
				}
			}
		});

	}
}
