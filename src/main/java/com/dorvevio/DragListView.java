/*
 * A ListView with a pull-to-refresh header and an automatic load-more footer. onTouchEvent follows
 * a drag that starts while the list is at the top, grows the header with the drag distance, and
 * calls the listener's onRefresh once the pull passes the threshold; the caller ends it with
 * onRefreshComplete. The scroll listener calls onLoadMore while the footer row is on screen.
 * Setting the footer to LOADING through updateFooterState stops those repeated calls.
 */
package com.dorvevio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List with pull-down refresh and load-more at the end. The header and footer rows carry no item
 * (getItem gives null for them).
 */
public class DragListView extends ListView {

	public enum FooterState {
		NORMAL, LOADING, COMPLETED
	}

	public interface OnLoadingMoreListener {
		void onRefresh();
		boolean couldLoadMore();
		void onLoadMore();
	}

	// Pull distance in px that starts a refresh.
	private static final int PULL_THRESHOLD = 60;

	private OnLoadingMoreListener mListener;
	private TextView headerText;
	private TextView footerText;
	private FooterState footerState = FooterState.NORMAL;
	private boolean refreshing;
	/**
	 * -1 means no pull is being tracked; any other value is the y at which the pull began.
	 */
	private float startY = -1;
	/**
	 * 50dp in pixels: the header height during a refresh and the footer's minimum height. A pull
	 * can stretch the header to at most twice this.
	 */
	private int headerHeight;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		// The header starts at height 0, so it stays invisible until a pull grows it.
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setMinHeight(headerHeight);
		addFooterView(footerText, null, false);
		updateFooterState(FooterState.NORMAL);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last data row is on screen: ask for the next page once.
				if (mListener != null && footerState != FooterState.LOADING
						&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()
						&& mListener.couldLoadMore()) {
					// Example: with 1 header, 1 footer and 22 rows in total, this fires once
					// firstVisibleItem + visibleItemCount reaches 21, the footer's position, and
					// again on every scroll callback until the footer state is LOADING or
					// couldLoadMore returns false.
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setOnRefreshListener(OnLoadingMoreListener listener) {
		mListener = listener;
	}

	public void updateFooterState(FooterState state) {
		footerState = state;
		switch (state) {
		case LOADING:
			footerText.setText("正在加载...");
			break;
		case COMPLETED:
			footerText.setText("已全部加载");
			break;
		default:
			footerText.setText("上拉加载更多");
			break;
		}
	}

	/**
	 * Ends the refresh started by a pull: the header hides again.
	 */
	public void onRefreshComplete(boolean success) {
		refreshing = false;
		setHeaderHeight(0, "");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Storing -1 when the list is not at the top lets ACTION_MOVE begin the pull later, as
			// soon as the list reaches the top.
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && isAtTop()) {
				// The down went to a child; start the pull here.
				startY = ev.getY();
			}
			if (startY >= 0 && !refreshing && isAtTop()) {
				float dy = ev.getY() - startY;
				// Example: a down at y=100 and a move to y=140 give dy 40 and a 40px header; at
				// y=170, dy 70 exceeds 60 and the refresh starts, which clears startY so the
				// header stops following the finger.
				if (dy > PULL_THRESHOLD) {
					startRefresh();
				} else if (dy > 0) {
					setHeaderHeight((int) dy, "下拉刷新");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// During a refresh the header keeps its full height whatever the gesture. Otherwise a
			// release past the threshold also starts a refresh, and any other release or a cancel
			// collapses the header.
			if (!refreshing) {
				if (ev.getAction() == MotionEvent.ACTION_UP && startY >= 0 && isAtTop()
						&& ev.getY() - startY > PULL_THRESHOLD) {
					startRefresh();
				} else {
					setHeaderHeight(0, "");
				}
			}
			startY = -1;
			break;
		}
		// The event still goes to ListView, so normal scrolling carries on alongside the pull.
		return super.onTouchEvent(ev);
	}

	// The first row is fully shown (the hidden header may have scrolled off with 0 height).
	private boolean isAtTop() {
		return getChildCount() == 0 || getFirstVisiblePosition() == 0
				|| (getFirstVisiblePosition() == getHeaderViewsCount() && getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void startRefresh() {
		refreshing = true;
		startY = -1;
		setHeaderHeight(headerHeight, "正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void setHeaderHeight(int height, String text) {
		headerText.setText(text);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		// The height is capped at twice headerHeight, and the layout params are only reassigned
		// when the height actually changes.
		height = Math.min(height, headerHeight * 2);
		if (lp.height != height) {
			lp.height = height;
			headerText.setLayoutParams(lp);
		}
	}
}
