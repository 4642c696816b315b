/*
 * Lists crowdfunding products under a banner header of advertisement images, both fetched through
 * XTApiClient. onCreate sets up the action bar and the pull-to-refresh list, starts the banner
 * request and the first product page, and wires pull-down to page 1 and pull-up to the page held
 * in more. A successful product response puts its page in productList, and setList or moreList
 * merges it into items, which the adapter reads. The banner response fills imageList and linkList
 * by index, then builds the header. Tapping a product caches it in CacheManager and opens
 * ProductActivity.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavex.util.BizHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.DreamResult;
import com.dorvevio.model.FourImgInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;
import com.dorvevio.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("InflateParams")
public class CrowdfundingListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private TextView actionBarTitle;
	private PullToRefreshListView mPullRefreshListView;
	// adapter
	private ViewPagerListAdapter adapter;

	/**
	 * linkList and imageList are parallel: index i of each comes from the same advertisement, and
	 * a banner click at position i opens linkList.get(i).
	 */
	public ArrayList<String> linkList = new ArrayList<>();
	public ArrayList<String> imageList = new ArrayList<>();

	/**
	 * items is what the adapter shows; productList only holds the page from the latest successful
	 * response.
	 */
	List<ProductInfo> items = new ArrayList<ProductInfo>();

	List<ProductInfo> productList = new ArrayList<ProductInfo>();
	/**
	 * Next page for pull-up. setList resets it to 1 and moreList increments it, so after page 1 it
	 * is 2, and after page 2 it is 3.
	 */
	private int more = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_show_list);

		// action bar
		configActionBar();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		mPullRefreshListView.setMode(Mode.BOTH);
		//get picture
		getAdvertiseImages();
		setListAdapter();
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getDreamGoods(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getDreamGoods(more);
			}

		});

		getDreamGoods(1);

		mPullRefreshListView.setOnItemClickListener(this);

	}
	
	/**
	 * 请求指定页的梦想众帮商品
	 */
	private void getDreamGoods(final int page) {
		new XTApiClient().getDreamGoods(page,
				new Callback<ResultVo<DreamResult<ProductInfo>>>() {

					@Override
					public void failure(RetrofitError retrofitError) {
						// On failure only the pull indicator is stopped; items and more stay as
						// they were.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void success(ResultVo<DreamResult<ProductInfo>> productInfoList, Response arg1) {
						// Data is used only when the status is 1 and both the result and its data
						// are present; otherwise the pull ends and the list is unchanged.
						if (productInfoList.getStatus() == 1
								&& productInfoList.getResult() != null
								&& productInfoList.getResult().getData() != null) {
							productList = productInfoList.getResult().getData();

							if (page == 1) {
								setList();
							} else {
								moreList();
							}
						} else {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
	}
	
	/**
	 * 获取广告图片
	 */
	public void getAdvertiseImages() {
		new XTApiClient().getAdvertiseImg(2,
				new Callback<ResultVo<List<FourImgInfo>>>() {

					@Override
					public void failure(RetrofitError retrofitError) {
					}

					@Override
					public void success(
							ResultVo<List<FourImgInfo>> fourImgInfo,
							Response arg1) {
						// A null or empty image list returns early, leaving both lists unchanged
						// and adding no banner header.
						if (fourImgInfo != null) {
							List<FourImgInfo> imgs = fourImgInfo.getResult();
							if (imgs == null || imgs.size() == 0) {
								return;
							}

							// Both lists are cleared together, so their indices stay aligned with
							// the new advertisements.
							imageList.clear();
							linkList.clear();
							for (FourImgInfo four : imgs) {
								imageList
										.add(Interface.IMAGE_APP_HOST
												+ four.getImg());
								linkList.add(four.getLink());
							}

							//set banner
							setHeaderView();
						}

					}
				});
	}
	
	/**
	 * set banner header
	 */
	private void setHeaderView() {
		
		// A list header needs AbsListView.LayoutParams; the width fills the list, and the height
		// comes from BizHelper.calcBannerHeight.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				BizHelper.calcBannerHeight());
		
		// Inflating against the list with attachToRoot false lets the layout's root parameters
		// resolve without adding the view; addHeaderView adds it below.
		View header = getLayoutInflater().inflate(R.layout.header_banner_view,
				mPullRefreshListView, false);
		
		header.setLayoutParams(lp);
		
		ListView lv = mPullRefreshListView.getRefreshableView();
		// Each call adds one more header; it is reached from the single getAdvertiseImages request
		// made in onCreate.
		lv.addHeaderView(header);

		List<String> list = new ArrayList<>();
		list.add("http://203.0.113.118/static/theme/xin/img/2016/0319/14583510475591.png");
		list.add("http://203.0.113.118/static/theme/xin/img/2016/0319/14583510475591.png");
		list.add("http://203.0.113.118/static/theme/xin/img/2016/0319/14583510475591.png");
		list.add("http://203.0.113.118/static/theme/xin/img/2016/0319/14583510475591.png");
		list.add("http://203.0.113.118/static/theme/xin/img/2016/0319/14583510475591.png");
		list.add("http://203.0.113.118/static/theme/xin/img/2016/0319/14583510475591.png");
		list.add("http://203.0.113.118/static/theme/xin/img/2016/0319/14583510475591.png");
		BannerView guidImgView = (BannerView) header
				.findViewById(R.id.guidImgView);
		if(imageList == null && imageList.size() == 0){
			guidImgView.setList(list);
		}else{
			guidImgView.setList(imageList);
		}
		// setGetImageByStatic receives true only when isConnectedNetwork reports no connection.
		if (isConnectedNetwork()) {
			guidImgView.setGetImageByStatic(false);
		} else {
			guidImgView.setGetImageByStatic(true);
		}
		guidImgView
				.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
					@Override
					public void onClick(int position) {
						// The click position indexes linkList, which was filled in the same order
						// as imageList.
						BizHelper.showBanner(
								CrowdfundingListActivity.this,
								linkList.get(position));
					}
				});
	}
	
	private void configActionBar() {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setCustomView(R.layout.action_bar_main);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		// The shared action bar layout is reused with its city and search buttons hidden and a
		// fixed title.
		actionbar.getCustomView().findViewById(R.id.city_button).setVisibility(View.GONE);
		actionbar.getCustomView().findViewById(R.id.search_button).setVisibility(View.GONE);
		actionBarTitle = (TextView) actionbar.getCustomView().findViewById(R.id.action_bar_title);
		actionBarTitle.setText("梦想众帮");
		
	}
	
	private void setList() {
		items.clear();
		// Reset to 1 so that the increment in moreList leaves it at 2.
		more = 1;
		moreList();
	}

	private void moreList() {
		// Appends the received page; after the clear in setList this is just page 1.
		items.addAll(productList);
		more++;
		adapter.notifyDataSetChanged();
		// The pull indicator stops 1000 ms after the list is updated, not at once.
		mPullRefreshListView.postDelayed(new Runnable(){
			public void run(){
				mPullRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}

    @Override
    public void onClick(View v) {

    }
	
	public void setListAdapter() {
		// 实例化adapter
		adapter = new ViewPagerListAdapter(this);
		mPullRefreshListView.setAdapter(adapter);
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// parent.getAdapter() is the list's wrapping adapter, so position also counts header rows;
		// a header row yields null and is ignored, while a product row yields its ProductInfo.
		Object obj = parent.getAdapter().getItem(position);
		if (obj != null) {
			CacheManager.getInstance().setCurrentProduct((ProductInfo) obj);
			Intent intent = new Intent(this, ProductActivity.class);
			startActivity(intent);
		}
	}
	
	/*
	 * 数据适配器
	 */
	public class ViewPagerListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ViewPagerListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_list_crowed, null);
				holder = new ViewHolder();
				holder.product_icon = (ImageView) view
						.findViewById(R.id.product_icon);
				holder.titleText = (TextView) view.findViewById(R.id.titleText);
				holder.priceText1 = (TextView) view
						.findViewById(R.id.priceText1);
				holder.priceText2 = (TextView) view
						.findViewById(R.id.priceText2);
				holder.countText = (TextView) view.findViewById(R.id.countText);
				holder.summary = (TextView) view.findViewById(R.id.contentText);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// setFlags replaces the paint's whole flag set with strike-through on every bind,
			// striking through the market price text.
			holder.priceText2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			ProductInfo productInfo = items.get(position);
			// Each field is either set or cleared, so a recycled row never keeps text from the
			// previous product.
			if (productInfo.getTitle() != null
					&& !productInfo.getTitle().isEmpty()) {
				holder.titleText.setText(productInfo.getTitle());
			} else {
				holder.titleText.setText("");
			}
			if (productInfo.getNow_number() != null
					&& !productInfo.getNow_number().isEmpty()) {
				holder.countText
						.setText(productInfo.now_number + "人购买");
			} else {
				holder.countText.setText("");
			}
			
			if (productInfo.getSummary() != null
					&& !productInfo.getSummary().isEmpty()) {
				holder.summary
						.setText(productInfo.summary);
			} else {
				holder.summary.setText("");
			}
			
			//set image
			if (productInfo.getImage() != null
					&& !productInfo.getImage().isEmpty()) {
				ImageLoader.getInstance().displayImage(
						Interface.IMAGE_APP_HOST + productInfo.getImage(),
						holder.product_icon);
			} else {
				// Rebinds the icon, so a recycled row does not keep the previous product's image.
				ImageLoader.getInstance().displayImage(null, holder.product_icon);
			}
			
			if (productInfo.getMarket_price() != null
					&& !productInfo.getMarket_price().isEmpty()) {
				holder.priceText2.setText(getString(
						R.string.format_sale_price,
						productInfo.getMarketPrice()));
			} else {
				holder.priceText2.setText("");
			}
			
			if (productInfo.getTeam_price() != null
					&& !productInfo.getTeam_price().isEmpty()) {
				holder.priceText1.setText(getString(
						R.string.format_team_buy,
						productInfo.getTeamPrice()));
			} else {
				holder.priceText1.setText("");
			}
			return view;
		}

		class ViewHolder {
			private ImageView product_icon;
			private TextView titleText;
			private TextView priceText1;
			private TextView priceText2;
			private TextView countText;
			private TextView summary;
		}
	}

}
