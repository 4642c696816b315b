/*
 * Shows the user's orders in two tabs, one for orders awaiting a review and one for orders already
 * reviewed, and each tab has its own list and page counter. The comment flag marks the active tab.
 * Each fetch sets it and each response checks it, and setList, setMore, the row labels and item
 * clicks all branch on it. A fetched page lands in mItems, where setList turns it into page one or
 * setMore appends it to the list behind the current adapter. Opening a pending order waits for a
 * result, and when the detail screen reports the review finished, that row is dropped from the
 * pending list.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.OrderInfo;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderCommentActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	private LoadingView loadingview;
	private RadioGroup mGroup;
	private RadioButton mNotComment, mComment;
	private PullToRefreshListView mListView;
	private MyAdapter adapter;
	/**
	 * Holds the last page returned by the server, which setList and setMore read; each successful
	 * fetch replaces it rather than adding to it.
	 */
	private List<OrderInfo> mItems = new ArrayList<OrderInfo>();
	/**
	 * MyAdapter holds these same list objects, so adding to or clearing them and then calling
	 * notifyDataSetChanged updates the screen.
	 */
	private List<OrderInfo> mCommentList = new ArrayList<OrderInfo>();
	private List<OrderInfo> mNotCommentList = new ArrayList<OrderInfo>();
	/**
	 * Next page to request on pull-up, one counter per tab: MORE for the pending tab and
	 * COMMENTED_MORE for the commented one.
	 */
	private int MORE = 2;
	private int COMMENTED_MORE = 2;
	/**
	 * True while the reviewed tab is active. The fetch methods set it, their responses check it,
	 * and getView and onItemClick read it, so it has to match the list the adapter shows.
	 */
	private Boolean comment = false;
	/**
	 * Adapter index of the pending order opened for review, which onActivityResult uses to remove
	 * that row.
	 */
	private int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		enableBackBehavior();
		setTitle("我的评价");
		initViews();
		// The "已评价" tab checked in initViews has loaded its own list already.
		if (mNotComment.isChecked()) {
			getOrderCommentList(1);
		}
		// Only the pull-up gesture is enabled, and it loads the next page of the active tab; the
		// pull-down branch would reload page 1.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (comment) {
							getCommentFinishList(1);
						} else {
							getOrderCommentList(1);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (comment) {
							getCommentFinishList(COMMENTED_MORE);
						} else {
							getOrderCommentList(MORE);
						}
					}
				});
	}

	/**
	 * Binds the views and picks the starting adapter from whichever radio button the layout
	 * checks. If the intent type is "isComment" and that changes the selection, onCheckedChanged
	 * switches the adapter and fetches that tab's first page.
	 */
	private void initViews() {
		loadingview = (LoadingView) findViewById(R.id.loading_layout);
		loadingview.showMessage(R.string.loading_data_hint, true);
		mGroup = (RadioGroup) findViewById(R.id.comment_list_state);
		mGroup.setOnCheckedChangeListener(this);
		mNotComment = (RadioButton) findViewById(R.id.comment_radio1);
		mComment = (RadioButton) findViewById(R.id.comment_radio2);

		mListView = (PullToRefreshListView) findViewById(R.id.comment_list);
		if (mNotComment.isChecked()) {
			adapter = new MyAdapter(mNotCommentList);
		}
		if (mComment.isChecked()) {
			adapter = new MyAdapter(mCommentList);
		}
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		Intent intent = getIntent();
		if (intent.getType() != null) {
			if ("isComment".equals(intent.getType())) {
				mComment.setChecked(true);
			}
		}
	}

	/**
	 * Fetches one page of orders awaiting review. Page 1 hides the list behind the loading view
	 * and goes to setList, which replaces the tab's rows; later pages go to setMore, which appends
	 * them.
	 */
	private void getOrderCommentList(final int page) {
		if (page == 1) {
			loadingview.setVisibility(View.VISIBLE);
			loadingview.showMessage(R.string.loading_data_hint, true);
			mListView.setVisibility(View.GONE);
		}
		comment = false;
		XTApiClient api = new XTApiClient();
		// The response is filed into mNotCommentList only while comment is still false, that is,
		// while this tab is shown; an answer that arrives after a switch of tabs is dropped.
		api.orderCommentList(GroupBuyApplication.sUserInfo.id + "", page,
				new Callback<ResultVo<PageInfo<List<OrderInfo>>>>() {

					@Override
					public void success(
							ResultVo<PageInfo<List<OrderInfo>>> result,
							Response response) {
						loadingview.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Only status 1 with a non-null page counts; any other answer leaves both
						// lists unchanged, but the refresh is still ended below.
						if (result != null && result.getStatus() == 1) {
							if (result.getResult() != null) {
								if (result.getResult().getData() != null && !comment) {
									mItems = result.getResult().getData();
									if (page == 1) {
										setList();
									} else {
										setMore();
									}
								}
							}
						}
						// Runs in every case so that the pull-up spinner stops even when nothing
						// was added.
						mListView.onRefreshComplete();
					}

					@Override
					public void failure(RetrofitError error) {
						loadingview.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Works like getOrderCommentList but for reviewed orders: it sets comment to true, and a
	 * response is used only while that tab is still shown.
	 */
	public void getCommentFinishList(final int page) {
		if (page == 1) {
			loadingview.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);

		}
		comment = true;
		XTApiClient api = new XTApiClient();
		api.orderFinishCommentList(GroupBuyApplication.sUserInfo.id + "", page,
				new Callback<ResultVo<PageInfo<List<OrderInfo>>>>() {

					@Override
					public void success(
							ResultVo<PageInfo<List<OrderInfo>>> result,
							Response response) {
						loadingview.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						if (result != null && result.getStatus() == 1) {
							if (result.getResult() != null) {
								if (result.getResult().getData() != null && comment) {
									mItems = result.getResult().getData();
									if (page == 1) {
										setList();
									} else {
										setMore();
									}
								}
							}
						}
						mListView.onRefreshComplete();
					}

					@Override
					public void failure(RetrofitError error) {
						loadingview.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Replaces the active tab's rows with mItems.
	 */
	protected void setList() {
		// Paging restarts here: the tab's counter is set to 1, then setMore raises it to 2, the next
		// page to request. After page 2 arrives it becomes 3, and so on.
		if (comment) {
			mCommentList.clear();
			COMMENTED_MORE = 1;
		} else {
			mNotCommentList.clear();
			MORE = 1;
		}
		setMore();
	}

	/**
	 * Appends mItems to the active tab's list and raises that tab's page counter by one, so the
	 * next pull-up asks for the following page.
	 */
	protected void setMore() {
		if (comment) {
			mCommentList.addAll(mItems);
			COMMENTED_MORE++;
		} else {
			mNotCommentList.addAll(mItems);
			MORE++;
		}
		mListView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Swaps the adapter to the chosen tab's list. The first page is fetched only when that list is
	 * empty, so going back to a tab shows its earlier rows without a new request.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.comment_radio1:

			comment = false;
			adapter = new MyAdapter(mNotCommentList);
			mListView.setAdapter(adapter);
			if (mNotCommentList.size() == 0) {
				getOrderCommentList(1);
			}
			break;
		case R.id.comment_radio2:

			comment = true;
			adapter = new MyAdapter(mCommentList);
			mListView.setAdapter(adapter);
			if (mCommentList.size() == 0) {
				getCommentFinishList(1);
			}
			break;
		}
	}

	/**
	 * Row adapter over one of the activity's lists, holding the same list object that the activity
	 * fills.
	 */
	class MyAdapter extends BaseAdapter {
		private List<OrderInfo> mItems;

		public MyAdapter(List<OrderInfo> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and then recycled; the ViewHolder kept in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(OrderCommentActivity.this,
						R.layout.item_order_list, null);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.order_list_title);
				holder.mHead = (ImageView) convertView
						.findViewById(R.id.order_img);
				holder.mAmount = (TextView) convertView
						.findViewById(R.id.order_list_amount);
				holder.mState = (TextView) convertView
						.findViewById(R.id.order_state);
				holder.mPayTime = (TextView) convertView
						.findViewById(R.id.order_pay_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderInfo item = mItems.get(position);
			if (item != null) {
				if (item.product != null) {
					holder.mTitle.setText(item.product);
				}
				// The label comes from the active tab and not from the item, which works because
				// each adapter shows only one tab's list.
				if (comment) {
					holder.mState.setText("已评价");
				} else {
					holder.mState.setText("待评价");
				}
				holder.mAmount.setText("¥" + item.origin + "元");
				// The placeholder is set first so that a recycled row does not keep the previous
				// order's picture while the new one loads.
				holder.mHead.setImageResource(R.drawable.default_pic_small);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Times are epoch seconds stored as strings, so they are multiplied by 1000 for
				// Date; for example, "1500000000" becomes 1500000000000 ms. The review time is
				// shown when getComment_time() is non-null, otherwise the payment time.
				if (item.getComment_time() == null) {
					String time = sdf
							.format(new Date(Long
									.parseLong(item.pay_time) * 1000));
					holder.mPayTime.setText(time);
				} else {
					String time = sdf
							.format(new Date(Long
									.parseLong(item.comment_time) * 1000));
					holder.mPayTime.setText(time);
				}
				String mThumbnail = Interface.DNS_NAME + "static/"
						+ item.image;
				if (!TextUtils.isEmpty(item.image)) {
					ImageLoader.getInstance().displayImage(mThumbnail,
							holder.mHead);
				} else
					holder.mHead.setImageResource(R.drawable.default_pic_small);
			}
			return convertView;
		}
	}

	/**
	 * Caches the subviews of one order row.
	 */
	private final class ViewHolder {
		public TextView mTitle;
		public ImageView mHead;
		public TextView mAmount;
		public TextView mState;
		public TextView mPayTime;
	}

	/**
	 * The adapter index is taken as one below the clicked position, so position 3 opens index 2.
	 * Reviewed orders open the detail screen just to view. Pending ones open it for review with
	 * request code 1, and the index is kept in currentItem.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OrderInfo order = (OrderInfo) adapter.getItem(position - 1);
		if (comment) {
			Intent intent = new Intent(this, OrderInfoActivity.class);
			intent.putExtra("finished", true);
			intent.putExtra("order", order);
			startActivity(intent);
		} else {
			currentItem = position - 1;
			Intent intent = new Intent(this, OrderInfoActivity.class);
			intent.putExtra("comment", true);
			intent.putExtra("order", order);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * When the detail screen returns OK for request 1 with finished set, the order at the
	 * remembered index is removed from the pending list and the current adapter is refreshed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				if (data.getBooleanExtra("finished", false)) {
					mNotCommentList.remove(currentItem);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
