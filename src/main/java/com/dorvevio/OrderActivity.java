/*
 * Shows the current user's orders in a pull-to-refresh list with four radio tabs: the first lists
 * refund orders fetched with the session cookie, and the other three list orders of status 1, 2
 * and 3 fetched by user id. Each tab keeps its own backing list, and a MyAdapter or the
 * RefundAdapter holds that same list object, so loads clear or append the list in place and then
 * notify the adapter. A page-one load replaces the list and resets the page counter, while pulling
 * up requests the next page and appends it. Tapping a row opens a detail screen, whose result can
 * remove the tapped order from the paid or delivered list.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavex.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.OrderInfo;
import com.dorvevio.model.OrderVO;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.RefundOrderDetail;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as its own listener for row taps and tab clicks, and the checked tab decides which
 * request, list and adapter each load and tap uses.
 */
public class OrderActivity extends BaseActivity implements OnItemClickListener, OnClickListener{

	private List<OrderInfo> mItems = new ArrayList<OrderInfo>();
	/**
	 * Holds only the latest page returned by getOrderInfo; getMore copies it into the checked
	 * tab's list.
	 */
	private List<OrderInfo> mOrderList = new ArrayList<OrderInfo>();
	/**
	 * Each per-status list is shared by reference with its MyAdapter, so it is only cleared and
	 * appended and never reassigned; a new list object would leave the adapter showing the old
	 * one.
	 */
	private List<OrderInfo> mOrderPaid = new ArrayList<OrderInfo>();
	private List<OrderInfo> mOrderDelivered = new ArrayList<OrderInfo>();
	private List<OrderInfo> mOrderFinished = new ArrayList<OrderInfo>();
	/**
	 * Latest refund page received, copied into mRefundList by setRefundMore.
	 */
	private List<RefundOrderDetail> mRefundItems = new ArrayList<RefundOrderDetail>();
	/**
	 * Backing list of refundAdapter, kept under the same in-place rule as the order lists.
	 */
	private List<RefundOrderDetail> mRefundList = new ArrayList<RefundOrderDetail>();
	private MyAdapter adapter;
	private RefundAdapter refundAdapter = new RefundAdapter(mRefundList);

	private PullToRefreshListView mListView;
	private RadioGroup rgroup;
	private LoadingView loadingview;
	private XTApiClient api;
	private RadioButton radioAll, radioPaid, radioDelivered, radioFinished;
	private Intent intent;
	/**
	 * List index of the order last opened, read back in onActivityResult.
	 */
	private int currentItem;
	/**
	 * Next order page to request on pull-up, shared by the three status tabs. It starts at 2
	 * because page 1 is the first load; getList sets it to 1 and getMore adds one, so it is 2
	 * after page 1 and 3 after page 2. A failed request leaves it as it is, so the next pull asks
	 * for the same page.
	 */
	private int MORE = 2;
	/**
	 * Same counter for the refund tab, except that an empty refund page does not advance it.
	 */
	private int REFUND_MORE =2;
	/**
	 * Refund page last requested; the refund callbacks read it to choose between setting the
	 * adapter anew and only notifying it.
	 */
	private int currentPage = 1;
	public static final String REFUND_INFO = "refundInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_list);
		intent = getIntent();
		initViews();
		// Only the pull-up gesture is enabled, so pull-up paging is the normal path.
		mListView.setMode(Mode.PULL_FROM_END);
		// For a status tab this is the adapter initViews built; for the refund tab it is still
		// unset here, and the refund callback sets refundAdapter once page one arrives.
		mListView.setAdapter(adapter);
		enableBackBehavior();
		setTitle(R.string.my_order);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads page one of whichever tab is checked.
				if (radioAll.isChecked()) {
					getRefundOrder(1);
				} else if (radioPaid.isChecked()) {
					getOrderInfo(1, 1);
				} else if (radioDelivered.isChecked()) {
					getOrderInfo(1, 2);
				} else if(radioFinished.isChecked()){
					getOrderInfo(1, 3);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page held in the tab's counter.
				if (radioAll.isChecked()) {
					getRefundOrder(REFUND_MORE);
				} else if (radioPaid.isChecked()) {
					getOrderInfo(MORE, 1);
				} else if (radioDelivered.isChecked()) {
					getOrderInfo(MORE, 2);
				} else if(radioFinished.isChecked()){
					getOrderInfo(MORE, 3);
				}
				
			}
		});
	}

	private void initViews() {
		loadingview = (LoadingView)findViewById(R.id.loading_layout);
		// The loading message is up before any request is sent.
		loadingview.showMessage(R.string.loading_data_hint, true);
		rgroup = (RadioGroup)findViewById(R.id.order_list_state);
		radioAll = (RadioButton)findViewById(R.id.radio1);
		radioAll.setOnClickListener(this);
		radioPaid = (RadioButton)findViewById(R.id.radio2);
		radioPaid.setOnClickListener(this);
		radioDelivered = (RadioButton)findViewById(R.id.radio3);
		radioDelivered.setOnClickListener(this);
		radioFinished = (RadioButton)findViewById(R.id.radio4);
		radioFinished.setOnClickListener(this);
		mListView = (PullToRefreshListView)findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		// The order_state extra picks the starting tab: 0 or absent means refunds and 1 to 3 the
		// order statuses, while any other value checks no tab and sends no request.
		int type = intent.getIntExtra("order_state", 0);
		switch (type) {
		case 0:
			radioAll.setChecked(true);
			getRefundOrder(1);
			refundAdapter = new RefundAdapter(mRefundList);
			refundAdapter.notifyDataSetChanged();
			break;
		case 1:
			radioPaid.setChecked(true);
			getOrderInfo(1, 1);
			adapter = new MyAdapter(mOrderPaid);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			radioDelivered.setChecked(true);
			getOrderInfo(1, 2);
			adapter = new MyAdapter(mOrderDelivered);
			adapter.notifyDataSetChanged();
			break;
		case 3:
			// With the evaluate flag the tab group is hidden, so only finished orders are shown
			// and the user cannot switch tabs.
			if(intent.getBooleanExtra("evaluate",false)){
				rgroup.setVisibility(View.GONE);
			}
			getOrderInfo(1, 3);
			radioFinished.setChecked(true);
			adapter = new MyAdapter(mOrderFinished);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
	}

	private void getOrderInfo(final int page, final int status) {
		// Only a first-page load hides the list behind the loading view; later pages keep the list
		// on screen with its pull-up indicator.
		if(page==1){
			loadingview.setVisibility(View.VISIBLE);
			loadingview.showMessage(R.string.loading_data_hint, true);
			mListView.setVisibility(View.GONE);
		}
		api = new XTApiClient();
		// The user id is sent as a string, and status passes straight through as 1, 2 or 3.
		api.getOrderList(GroupBuyApplication.sUserInfo.id + "", page, status, new Callback<OrderVO<OrderInfo>>() {

			@Override
			public void success(OrderVO<OrderInfo> orderVo, Response resp) {
				// An answer for a tab left meanwhile is dropped: the checked tab has sent its own
				// request, and the tab left loads again when it is checked.
				RadioButton tab = status == 1 ? radioPaid : status == 2 ? radioDelivered : radioFinished;
				if (!tab.isChecked()) {
					return;
				}
				loadingview.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (orderVo != null && orderVo.result != null && orderVo.result.data != null) {
					// The received page replaces mOrderList and is then cleared into or appended
					// to the tab's own list.
					mOrderList = orderVo.result.data;
					if(page==1){
						getList();
					}else{
						getMore();
					}
				}else{
					// With no data, only the refresh indicator is stopped; the list and MORE stay
					// as they are.
					mListView.onRefreshComplete();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Failure restores the list view without a message and leaves MORE unchanged.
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
	
	protected void getList(){
		// The checked tab is the one requested: getOrderInfo drops answers for any other tab.
		if(radioAll.isChecked()){
			mItems.clear();
		}else if(radioPaid.isChecked()){
			mOrderPaid.clear();
		}else if(radioDelivered.isChecked()){
			mOrderDelivered.clear();
		}else if(radioFinished.isChecked()){
			mOrderFinished.clear();
		}
		// Set to 1 so the increment in getMore leaves it at 2, the page that the next pull-up will
		// request.
		MORE = 1;
		getMore();
	}
	
	protected void getMore(){
		if(radioAll.isChecked()){
			mItems.addAll(mOrderList);
		}else if(radioPaid.isChecked()){
			mOrderPaid.addAll(mOrderList);
		}else if(radioDelivered.isChecked()){
			mOrderDelivered.addAll(mOrderList);
		}else if(radioFinished.isChecked()){
			mOrderFinished.addAll(mOrderList);
		}
		MORE++;
		mListView.onRefreshComplete();
		// This is the adapter that onClick or initViews attached for the checked tab.
		adapter.notifyDataSetChanged();
	}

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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused: a new view gets its children cached in a ViewHolder tag, and a
			// reused view reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(OrderActivity.this, R.layout.item_order_list, null);
				holder.mTitle = (TextView)convertView.findViewById(R.id.order_list_title);
				holder.mHead = (ImageView)convertView.findViewById(R.id.order_img);
				holder.mAmount = (TextView)convertView.findViewById(R.id.order_list_amount);
				holder.mState = (TextView)convertView.findViewById(R.id.order_state);
				holder.mPayTime = (TextView) convertView.findViewById(R.id.order_pay_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			OrderInfo item = mItems.get(position);
			if (item != null) {
				if(item.product!=null){
					holder.mTitle.setText(item.product);
				}
				switch (item.status) {
				case "1":
					holder.mState.setText("已付款");
					break;
				case "2":
					holder.mState.setText("已发货");
					break;
				case "3":
					holder.mState.setText("已完成");
					break;
				default:
					break;
				}
				holder.mAmount.setText("¥"+item.origin+"元");
				// The placeholder goes in first so a reused row does not keep its previous picture
				// while a new one loads.
				holder.mHead.setImageResource(R.drawable.default_pic_small);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// pay_time holds seconds as a decimal string and is scaled to milliseconds, so
				// "1500000000" becomes 1500000000000; a value that is null or not numeric makes
				// parseLong throw.
				String payTime = sdf.format(new Date(Long.parseLong(item.pay_time)*1000));
				holder.mPayTime.setText(payTime);
				// The image URL is the host prefix plus "static/" plus the image name, and it is
				// only used when the name is not empty.
				String imageUrl = Interface.DNS_NAME+"static/"+item.image;
				if (!TextUtils.isEmpty(item.image)) {
					ImageLoader.getInstance().displayImage(imageUrl, holder.mHead);
				} else {
					holder.mHead.setImageResource(R.drawable.default_pic_small);
				}
			}
			return convertView;
		}

	}
	
	
	class RefundAdapter extends BaseAdapter {

		private List<RefundOrderDetail> mItems;
		
		public RefundAdapter(List<RefundOrderDetail> items) {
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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(OrderActivity.this, R.layout.item_order_list, null);
				holder.mTitle = (TextView)convertView.findViewById(R.id.order_list_title);
				// mClick is looked up only in refund rows.
				holder.mClick = (TextView)convertView.findViewById(R.id.order_click_to_detail);
				holder.mHead = (ImageView)convertView.findViewById(R.id.order_img);
				holder.mAmount = (TextView)convertView.findViewById(R.id.order_list_amount);
				holder.mState = (TextView)convertView.findViewById(R.id.order_state);
				holder.mPayTime = (TextView) convertView.findViewById(R.id.order_pay_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			RefundOrderDetail item = mItems.get(position);
			if (item != null) {
				if(item.product!=null){
					holder.mTitle.setText(item.product);
				}
				// Maps the three refund states to their labels.
				switch (item.rstate) {
				case "askrefund":
					holder.mState.setText("申请退款中");
					break;
				case "norefund":
					holder.mState.setText("拒绝退款");
					break;
				case "berefund":
					holder.mState.setText("退款完成");
					break;
				default:
					break;
				}
				holder.mAmount.setText("¥"+item.origin+"元");
				holder.mHead.setImageResource(R.drawable.default_pic_small);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String payTime = sdf.format(new Date(Long.parseLong(item.pay_time)*1000));
				holder.mPayTime.setText(payTime);
				String imageUrl = Interface.DNS_NAME+"static/"+item.image;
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
		/**
		 * Caches each row's child views so that getView does not search for them again on every
		 * reuse.
		 */
		public TextView mTitle, mAmount, mState, mPayTime, mClick;
		public ImageView mHead;
	}

	@Override
	public void onClick(View v) {
		// Each status tab sends a page-one request and swaps in that tab's adapter, and the
		// loading view covers the list until the answer arrives.
		switch (v.getId()) {
		case R.id.radio2:
			getOrderInfo(1, 1);
			adapter = new MyAdapter(mOrderPaid);
			mListView.setAdapter(adapter);
			break;
		case R.id.radio3:
			getOrderInfo(1, 2);
			adapter = new MyAdapter(mOrderDelivered);
			mListView.setAdapter(adapter);
			break;
		case R.id.radio4:
			getOrderInfo(1, 3);
			adapter = new MyAdapter(mOrderFinished);
			mListView.setAdapter(adapter);
			break;
		// The refund tab swaps no adapter here, because the refund callback attaches refundAdapter
		// when page one arrives.
		case R.id.radio1:
		    getRefundOrder(1);
		default:
			break;
		}
	}
	
	public void getRefundOrder(final int page){
		// Stored before the request so that the callback can tell a first-page load from paging.
		currentPage = page;
		if(page == 1){
			loadingview.setVisibility(View.VISIBLE);
			loadingview.showMessage(R.string.loading_data_hint, true);
			mListView.setVisibility(View.GONE);
		}
		XTApiClient client = new XTApiClient();
		// Refund orders are identified by the session cookie rather than by the user id.
		String cookie = HttpUtil.getCookieValue();
		client.getRefundOrder(cookie, page, new Callback<ResultVo<PageInfo<List<RefundOrderDetail>>>>() {

			@Override
			public void success(
					ResultVo<PageInfo<List<RefundOrderDetail>>> result,
					Response response) {
				// Dropped once another tab is checked, as in getOrderInfo.
				if (!radioAll.isChecked()) {
					return;
				}
				loadingview.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if(result!=null){
					// Only status 1 is treated as success; any other status, like a null result,
					// just ends the refresh.
					if (result.getStatus() == 1) {
						if(result.getResult()!=null){
							// An empty page shows a toast and leaves mRefundList unchanged, so
							// earlier pages stay visible; a first page still shows the refund list.
							if(result.getResult().getData()!=null && result.getResult().getData().size()!=0){
								mRefundItems = result.getResult().getData();
								if(page==1){
									setRefundList();
								}else{
									setRefundMore();
								}
							}else{
								showToast("当前没有要查询的订单");
								mListView.onRefreshComplete();
								if(currentPage==1){
									mListView.setAdapter(refundAdapter);
								}
							}
						}else{
							mListView.onRefreshComplete();
							if(currentPage==1){
								mListView.setAdapter(refundAdapter);
							}
							refundAdapter.notifyDataSetChanged();
						}
					}else{
						mListView.onRefreshComplete();
						if(currentPage==1){
							mListView.setAdapter(refundAdapter);
						}
						refundAdapter.notifyDataSetChanged();
					}
				}else {
					mListView.onRefreshComplete();
					if(currentPage==1){
						mListView.setAdapter(refundAdapter);
					}
					refundAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Failure shows a toast and leaves mRefundList and REFUND_MORE unchanged, so a
				// retry asks for the same page.
				showToast("订单查询失败，请稍候重试");
				mListView.onRefreshComplete();
				loadingview.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	protected void setRefundList() {
		// Clearing before the append makes page one replace the list instead of adding to it.
		mRefundList.clear();
		REFUND_MORE = 1;
		setRefundMore();
	}
	
	protected void setRefundMore(){
		mRefundList.addAll(mRefundItems);
		REFUND_MORE++;
		mListView.onRefreshComplete();
		// Setting an adapter resets the ListView, so only page one sets it and later pages just
		// notify.
		if(currentPage==1){
			mListView.setAdapter(refundAdapter);
		}
		refundAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		if(radioAll.isChecked()){
			intent = new Intent(this,ActivityRefundOrderDetail.class);
			// The tapped row's position is one more than its list index, so one is subtracted.
			RefundOrderDetail refunditem = mRefundList.get(position-1);
			// The extras carry no keys, so any reader must go by the position of each entry.
			ArrayList<String> refundInfo = new ArrayList<String>();
			refundInfo.add(refunditem.getProduct());
			refundInfo.add(refunditem.getPrice());
			refundInfo.add(refunditem.getPay_time());
			refundInfo.add(refunditem.getRstate());
			// A missing refusal reason is sent as an empty string rather than null.
			refundInfo.add(refunditem.getNorefund_reason()==null?"":refunditem.getNorefund_reason());
			intent.putStringArrayListExtra(REFUND_INFO, refundInfo);
			refundInfo.add(refunditem.getImage());
			startActivity(intent);
		}else{
			// The index is kept so the result handler can remove the same order.
			currentItem = position - 1;
			Intent it = new Intent(this, OrderInfoActivity.class);
			OrderInfo order = (OrderInfo) adapter.getItem(position-1);
			it.putExtra("order", order);
			// Request code 1 is the code that onActivityResult checks for.
			startActivityForResult(it, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK && requestCode==1){
			// A finished flag removes the order from the delivered list and a refund flag removes
			// it from the paid list, both at the index saved on tap.
			if(data.getBooleanExtra("finished", false)){
				mOrderDelivered.remove(currentItem);
				adapter.notifyDataSetChanged();
			}
			if(data.getBooleanExtra("refund", false)){
				mOrderPaid.remove(currentItem);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
