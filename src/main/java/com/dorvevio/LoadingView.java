/*
 * A centred horizontal row with a spinner and a message, built in code, so both constructors share
 * init. showMessage sets the text and either shows the spinner or removes it from the layout.
 */
package com.dorvevio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, shown while a screen loads. Its visibility is set by the screens.
 */
public class LoadingView extends LinearLayout {

	private ProgressBar progressBar;
	private TextView messageText;

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// 10dp converted to pixels is used both as the outer padding and as the gap between the
		// spinner and the text.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		// The spinner is a fixed 32dp square, whatever the message length.
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		addView(progressBar, new LayoutParams(size, size));

		messageText = new TextView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = padding;
		addView(messageText, lp);
	}

	public void showMessage(int resId, boolean showProgress) {
		showMessage(getContext().getString(resId), showProgress);
	}

	public void showMessage(String message, boolean showProgress) {
		messageText.setText(message);
		// GONE instead of INVISIBLE, so a message without progress is centred on its own with no
		// empty space where the spinner was.
		progressBar.setVisibility(showProgress ? VISIBLE : GONE);
	}
}
