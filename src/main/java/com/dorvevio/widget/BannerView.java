/*
 * Shows a list of image URLs one at a time in a single center-cropped ImageView and steps to the
 * next URL every INTERVAL milliseconds. setList copies the list, goes back to index 0, shows the
 * image and restarts the timer. The advance runnable reposts itself on this view, and restartTimer
 * only posts it while the view is attached and has more than one URL. byStatic switches show()
 * from a normal network load to using only UIL's memory and disk caches. Attaching and detaching
 * start and stop the timer through the shared attached flag.
 */
package com.dorvevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: shows one image URL at a time and moves to the next one every few seconds while
 * it is on screen. A tap reports the index of the shown image; the banner consumes its own taps.
 */
public class BannerView extends FrameLayout {

	/**
	 * position is an index into the list last passed to setList.
	 */
	public static interface OnBannerItemClickListener {
		void onClick(int position);
	}

	private static final long INTERVAL = 4000;

	private ImageView imageView;
	private List<String> urls = new ArrayList<String>();
	private int current;
	private boolean byStatic;
	private boolean attached;
	private OnBannerItemClickListener listener;

	/**
	 * Reposts itself after each step, so a single posting keeps the cycle going; with one URL or
	 * none it stops. With 3 URLs and current 2, (2 + 1) % 3 = 0 wraps back to the first.
	 */
	private Runnable advance = new Runnable() {
		@Override
		public void run() {
			if (urls.size() > 1) {
				current = (current + 1) % urls.size();
				show();
				postDelayed(this, INTERVAL);
			}
		}
	};

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an empty banner reports nothing, because no index is valid.
				if (listener != null && !urls.isEmpty()) {
					listener.onClick(current);
				}
			}
		});
	}

	/**
	 * The full image URLs to show; starts again at the first one.
	 */
	public void setList(List<String> list) {
		// The copy means later changes to the caller's list cannot leave current outside the
		// bounds of urls.
		urls = list != null ? new ArrayList<String>(list) : new ArrayList<String>();
		current = 0;
		show();
		restartTimer();
	}

	/**
	 * True when offline: only images UIL already holds in its memory or disk cache are shown.
	 */
	public void setGetImageByStatic(boolean byStatic) {
		this.byStatic = byStatic;
		show();
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		this.listener = listener;
	}

	private void show() {
		if (urls.isEmpty()) {
			// Cancelling first stops a load that is still running from filling the cleared view
			// later.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
			return;
		}
		String url = urls.get(current);
		if (!byStatic) {
			ImageLoader.getInstance().displayImage(url, imageView);
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		if (!bitmaps.isEmpty()) {
			// Cancels an earlier network task so it cannot overwrite the cached bitmap set
			// directly here.
			loader.cancelDisplayTask(imageView);
			imageView.setImageBitmap(bitmaps.get(0));
			return;
		}
		File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
		if (file != null) {
			// Wrapping the cached file's path in UIL's file scheme makes the loader decode it from
			// disk, with no network request.
			loader.displayImage(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()), imageView);
		} else {
			loader.cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
		}
	}

	private void restartTimer() {
		// Removing before posting keeps at most one advance pending, so repeated setList calls do
		// not speed up the cycle.
		removeCallbacks(advance);
		if (attached && urls.size() > 1) {
			postDelayed(advance, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		restartTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the cycle while off screen; onAttachedToWindow starts it again.
		attached = false;
		removeCallbacks(advance);
		super.onDetachedFromWindow();
	}
}
