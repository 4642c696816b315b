/*
 * Adds pull-to-refresh and load-more to a ListView. onTouchEvent follows each gesture from startY
 * and grows the header content with the pull distance; a pull of more than PULL_THRESHOLD px
 * starts a refresh. Load-more starts on a footer click, when a scroll stops at the last row, or on
 * a push up past the threshold at the end. The refreshing and loading flags block repeats until
 * the caller calls stopRefresh or stopLoadMore.
 */
package com.vellavex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List with pull-down refresh and load-more. It always has one header row (position 0, the refresh
 * area, hidden until pulled), so data rows start at position 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	// Pull distance in px that starts a refresh or a load.
	private static final int PULL_THRESHOLD = 60;

	private IXListViewListener mListener;
	private LinearLayout headerContent;
	private TextView headerText, timeText;
	private TextView footerText;
	private boolean enablePullLoad;
	/**
	 * These flags are set only by startRefresh and startLoadMore, and cleared only by the stop
	 * methods the caller invokes.
	 */
	private boolean refreshing, loading;
	/**
	 * -1 means no gesture is being measured.
	 */
	private float startY = -1;
	/**
	 * A pull counts only if the list was at the top when the gesture began, so scrolling back up
	 * to the top does not refresh.
	 */
	private boolean pullFromTop;
	private int headerHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels is the header height while refreshing, the footer's minimum height, and
		// half the cap on pull height.
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		timeText = new TextView(context);
		headerContent.addView(headerText);
		headerContent.addView(timeText);
		// The content starts at height 0, which keeps the header row hidden until it is pulled.
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setMinHeight(headerHeight);
		footerText.setText("查看更多");
		// The footer stays hidden until setPullLoadEnable(true).
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll by the user that stops at the last row loads more.
				if (scrollState == SCROLL_STATE_IDLE && isAtEnd()) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0, "");
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		timeText.setText("最近更新：" + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pullFromTop = isAtTop();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (startY < 0) {
				// The down went to a child; start the pull here.
				startY = ev.getY();
				pullFromTop = isAtTop();
			}
			float dy = ev.getY() - startY;
			// Example: down at y = 100 and a move to 140 gives dy 40, so the header grows to 40
			// px; at 170, dy 70 is past 60 and a refresh starts.
			if (dy > 0 && pullFromTop && isAtTop() && !refreshing) {
				if (dy > PULL_THRESHOLD) {
					startRefresh();
				} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					setHeaderHeight((int) dy, "下拉刷新");
				}
			} else if (dy < -PULL_THRESHOLD && isAtEnd()) {
				startLoadMore();
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// Unless a refresh started, the header collapses when the finger lifts.
				if (!refreshing) {
					setHeaderHeight(0, "");
				}
				startY = -1;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				setHeaderHeight(0, "");
			}
			startY = -1;
			break;
		}
		// Every event still reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	// The first row is fully shown (the hidden header may have scrolled off with 0 height).
	private boolean isAtTop() {
		return getChildCount() == 0 || getFirstVisiblePosition() == 0
				|| (getFirstVisiblePosition() == getHeaderViewsCount() && getChildAt(0).getTop() >= getListPaddingTop());
	}

	private boolean isAtEnd() {
		// Example: 1 header, 10 rows and 1 footer give a count of 12, so the last data row is at
		// position 10. An empty list is never at its end.
		int dataRows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		return dataRows > 0 && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
	}

	private void startRefresh() {
		refreshing = true;
		// Resetting startY makes the rest of this gesture start a new measurement instead of
		// triggering again.
		startY = -1;
		setHeaderHeight(headerHeight, "正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Every trigger passes through this check, so a load never starts while disabled, already
		// loading, refreshing or away from the end.
		if (!enablePullLoad || loading || refreshing || mListener == null || !isAtEnd()) {
			return;
		}
		loading = true;
		startY = -1;
		footerText.setText("正在加载...");
		mListener.onLoadMore();
	}

	private void setHeaderHeight(int height, String text) {
		headerText.setText(text);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Caps the pull at twice headerHeight, so a long drag cannot stretch the header further.
		height = Math.min(height, headerHeight * 2);
		// The layout is requested only when the height actually changes.
		if (lp.height != height) {
			lp.height = height;
			headerContent.setLayoutParams(lp);
		}
	}
}
