/*
 * Shows the signed-in user's crowdfunding purchases in a pull-to-refresh list with three tabs:
 * all, in progress and revealed. getMyDream fetches one page for a status code (0, 2 or 3). On
 * success, getList empties the three cached lists and refills them for page 1, and getMore appends
 * later pages. Each tab has its own list, and that tab's MyAdapter holds the list by reference, so
 * filling it and calling notifyDataSetChanged updates the screen. MORE carries the next page
 * number between pull-up loads.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.DreamInfo;
import com.dorvevio.model.MyDreamInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ZhongChouActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView mListView;
	private RadioButton radioAll, radioUnderWay, radioFinished;
	/**
	 * The launching intent; initViews reads its "order_state" extra to pick the first tab.
	 */
	private Intent intent;
	/**
	 * The last page returned by the server, which getMore reads to fill the lists.
	 */
	private List<DreamInfo> mItems = new ArrayList<DreamInfo>();
	private List<DreamInfo> allDreamList = new ArrayList<DreamInfo>(); // 全部梦想
	private List<DreamInfo> underWayList = new ArrayList<DreamInfo>(); // 进行中梦想
	private List<DreamInfo> finishedList = new ArrayList<DreamInfo>(); // 已揭晓梦想
	private MyAdapter adapter;
	/**
	 * Next page to request on pull-up. getList sets it to 1 and getMore then increments it, so
	 * after a fresh load of page 1 it is 2, and after page 2 is appended it is 3.
	 */
	private int MORE = 2;
	private LoadingView loadingview;
	private XTApiClient api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhong_chou);

		intent = getIntent();
		// initViews must run before getMyDream, because getMyDream shows loadingview and hides
		// mListView.
		initViews();
		// Requests page 1 with status 0, whichever tab initViews checked.
		getMyDream(1,0);
		enableBackBehavior();
		setTitle("我的众筹");
	}

	private void initViews() {
		loadingview = (LoadingView) findViewById(R.id.loading_layout);
		loadingview.showMessage(R.string.loading_data_hint, true);
		
		radioAll = (RadioButton) findViewById(R.id.radio1);
		radioAll.setOnClickListener(this);
		radioUnderWay = (RadioButton) findViewById(R.id.radio2);
		radioUnderWay.setOnClickListener(this);
		radioFinished = (RadioButton) findViewById(R.id.radio3);
		radioFinished.setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.zhongchou_list);
		// order_state 0, 2 or 3 picks the matching tab and list; the same codes are the status
		// later passed to getMyDream.
		switch (intent.getIntExtra("order_state", 0)) {
		case 0:
			radioAll.setChecked(true);
			adapter = new MyAdapter(allDreamList);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			radioUnderWay.setChecked(true);
			adapter = new MyAdapter(underWayList);
			adapter.notifyDataSetChanged();
			break;
		case 3:
			radioFinished.setChecked(true);
			adapter = new MyAdapter(finishedList);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		mListView.setAdapter(adapter);
		// Only the pull-from-end gesture is offered, so onPullUpToRefresh, which asks for page
		// MORE of the checked tab, is the handler the gesture triggers.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads page 1 for whichever tab is checked.
				if(radioAll.isChecked()){
					getMyDream(1,0);
				}
				if(radioUnderWay.isChecked()){
					getMyDream(1,2);
				}
				if(radioFinished.isChecked()){
					getMyDream(1,3);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(radioAll.isChecked()){
					getMyDream(MORE,0);
				}
				if(radioUnderWay.isChecked()){
					getMyDream(MORE,2);
				}
				if(radioFinished.isChecked()){
					getMyDream(MORE,3);
				}
			}
		});
	}

	/**
	 * 获取我的众筹列表，page 为 1 时重新加载
	 */
	private void getMyDream(final int page,int status) {
		// A first-page request swaps the list for the loading view. Later pages keep the list
		// visible while the pull indicator runs.
		if (page==1){
			loadingview.setVisibility(View.VISIBLE);
			loadingview.showMessage(R.string.loading_data_hint, true);
			mListView.setVisibility(View.GONE);
		}
		api = new XTApiClient();
		// The user id comes from GroupBuyApplication.sUserInfo, which must be set before this
		// screen opens. The call is asynchronous, so both callbacks run after this method has
		// returned.
		api.getMyDream(GroupBuyApplication.sUserInfo.id+"", status,
				page,
				new retrofit.Callback<ResultVo<MyDreamInfo<DreamInfo>>>() {

					@Override
					public void success(ResultVo<MyDreamInfo<DreamInfo>> result, Response arg1) {
						loadingview.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// A response without data still calls onRefreshComplete so the pull
						// indicator stops.
						if (result != null && result.getResult() != null && result.getResult().data != null) {
							mItems = result.getResult().data;
							// page is final so the callback can tell a reload, which resets the
							// lists, from an append.
							if (page==1) {
								getList();
							} else {
								getMore();
							}
						}else{
							mListView.onRefreshComplete();
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						loadingview.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mListView.onRefreshComplete();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void getList() {
		// All three lists are emptied, not just the current tab's, because a reload replaces the
		// whole cache.
		allDreamList.clear();
		underWayList.clear();
		finishedList.clear();
		MORE = 1;
		getMore();
	}

	protected void getMore() {
		// Every page goes into allDreamList. The first item's status decides which tab list also
		// receives the whole page, so each page is filed under that one status.
		allDreamList.addAll(mItems);
		if (mItems.size() > 0) {
			switch (mItems.get(0).status) {
			case "0":
				// Already added to allDreamList above.
				break;
			case "2":
				underWayList.addAll(mItems);
				break;
			case "3":
				finishedList.addAll(mItems);
				break;
			}
		}
		// MORE only advances after a successful fetch; a failure leaves it unchanged, so the next
		// pull-up asks for the same page again.
		MORE++;

		mListView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Each tab restarts at page 1 and gets a fresh adapter over its own list. Until the
		// request returns, the list shows that tab's cached items.
		switch (v.getId()) {
		
		case R.id.radio2: // 进行中
			getMyDream(1,2);
			adapter = new MyAdapter(underWayList);
			break;

		case R.id.radio3: // 已揭晓
			getMyDream(1,3);
			adapter = new MyAdapter(finishedList);
			break;

		case R.id.radio1: // 全部
			
			getMyDream(1,0);
			adapter = new MyAdapter(allDreamList);
			
			break;
		}
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the pull-to-refresh header row, so one is subtracted to index the
		// adapter's list.
		DreamInfo info = (DreamInfo) adapter.getItem(position-1);
		// Only revealed items, status "3", open DreamOverActivity with their funding_id; other
		// rows do nothing on click.
		if(info.getStatus().equals("3")){
			Intent intent = new Intent(this,DreamOverActivity.class);
			intent.putExtra("funding_id", info.funding_id);
			startActivity(intent);
		}
	}

	/**
	 * Wraps one of the tab lists without copying it, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		private List<DreamInfo> mItems;

		public MyAdapter(List<DreamInfo> mItems) {
			this.mItems = mItems;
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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ZhongChouActivity.this, R.layout.item_order_list, null);
				holder.mTitle = (TextView) convertView.findViewById(R.id.order_list_title);
				holder.mHead = (ImageView) convertView.findViewById(R.id.order_img);
				holder.mAmount = (TextView) convertView.findViewById(R.id.order_list_amount);
				holder.mState = (TextView) convertView.findViewById(R.id.order_state);
				holder.mPayTime = (TextView) convertView.findViewById(R.id.order_pay_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DreamInfo item = mItems.get(position);

			if (item != null) {
				if (item.product != null) {
					holder.mTitle.setText(item.product);
				}
				// Statuses other than 1, 2 and 3 clear the label, so a recycled row does not keep
				// its previous text.
				switch (item.status) {
				case "1":
					holder.mState.setText("未开始");
					break;
				case "2":
					holder.mState.setText("进行中");
					break;
				case "3":
					holder.mState.setText("已揭晓");
					break;
				default:
					holder.mState.setText("");
					break;
				}
				// For example, purchase_count 3 shows "已购买3份".
				holder.mAmount.setText("已购买" + item.purchase_count + "份");
				holder.mPayTime.setText(item.purchase_date);
				// The image URL is Interface.DNS_NAME, then "static/", then the item's image name.
				// An empty name shows the bundled placeholder instead.
				String imageUrl = Interface.DNS_NAME + "static/" + item.image;
				if (!TextUtils.isEmpty(item.image)) {
					ImageLoader.getInstance().displayImage(imageUrl, holder.mHead);
				} else {
					holder.mHead.setImageResource(R.drawable.default_pic_small);
				}
			}
			return convertView;
		}

	}

	private final class ViewHolder {
		public TextView mTitle;
		public TextView mAmount;
		public ImageView mHead;
		public TextView mState;
		public TextView mPayTime;
	}
}
