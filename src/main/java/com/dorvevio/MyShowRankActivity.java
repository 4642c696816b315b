/*
 * Shows a pull-to-refresh feed of new shows under a header that holds an advertising banner and
 * four period ranking tiles. onCreate builds the views and reads the login id, then starts three
 * asynchronous requests. The ranking summary fills the tiles. The paged new-show feed fills
 * showAllList for ViewPagerListAdapter. The banner request fills imageList and linkList. Pull down
 * reloads page 1 and pull up asks for page MORE, so MORE must always hold the next page. Taps on
 * tiles, labels and rows open the list, detail or login screens, and the like button in each row
 * posts a like for the logged-in user.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavex.util.BizHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.FourImgInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.ShowInfoItem;
import com.dorvevio.model.ShowInfoVo;
import com.dorvevio.model.ShowVo;
import com.dorvevio.net.XTApiClient;
import com.dorvevio.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyShowRankActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Ranking summary items, appended by queryData in week, month, season, year order, with the
	 * first item of each period labelled.
	 */
	private List<ShowInfoItem> showInfoItemList = new ArrayList<ShowInfoItem>();
	/**
	 * Rows the adapter shows: cleared when page 1 arrives and appended for every later page.
	 */
	private List<ShowInfoItem> showAllList=new ArrayList<ShowInfoItem>();
	/**
	 * Items of the latest new-show response, replaced on each successful response before setList
	 * or setMore copies them into showAllList.
	 */
	private List<ShowInfoItem> mItems=new ArrayList<ShowInfoItem>();
	private PullToRefreshListView showRankListView;
	private RelativeLayout loadinglayout,headView;
	private ImageView img_zhou,img_yue,img_ji,img_nian;
	private TextView tv_zhou,tv_yue,tv_ji,tv_nian;
	/**
	 * Stays empty until initData finds a logged-in user; while empty, a like tap goes to the login
	 * screen.
	 */
	private String user_id="";
	private ViewPagerListAdapter adapter;
	protected ShowInfoVo showinfovo;
	/**
	 * Banner targets, index-aligned with imageList so that a banner position picks its own link.
	 */
	public ArrayList<String> linkList=new ArrayList<String>();
	public ArrayList<String> imageList=new ArrayList<String>();
	/**
	 * Next page to request on pull up. It starts at 2 because page 1 is loaded at creation, and
	 * setList resets it whenever page 1 arrives.
	 */
	private int MORE=2; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_show_rank);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setCustomView(R.layout.action_bar_show);
		TextView title = (TextView) actionbar.getCustomView().findViewById(
				R.id.action_bar_title);
		title.setText(getString(R.string.title_show_today));
		// Without a login this opens the login screen; otherwise it opens the edit screen with
		// no_goods set to true.
		actionbar.getCustomView().findViewById(R.id.action_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!GroupBuyApplication.sIsUserLogin){ //未登录
					Intent intent=new Intent(MyShowRankActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(MyShowRankActivity.this,MyShowEditActivity.class);
					intent.putExtra("no_goods", true);
					startActivity(intent);
				}
			}
		});
		actionbar.setDisplayShowCustomEnabled(true);
		// initView must run first because the request callbacks use showRankListView and adapter.
		// initData must come before queryData because it sets the user_id that request sends.
		initView();
		initData();
		queryData();
		queryNewShow(1);
		getAdvertiseImages();
}
	/**
	 * Fetches one page of new shows. Page 1 replaces the feed through setList, and any other page
	 * is appended by setMore. A null result, a status other than 1, missing data or a network
	 * failure only ends the refresh indicator, so MORE does not advance and the next pull up asks
	 * for the same page again.
	 */
	private void queryNewShow(final int page) {
		 new XTApiClient().getNewShowInfo(page,new retrofit.Callback<ResultVo<ShowVo>>(){

			@Override
			public void success(ResultVo<ShowVo> result, Response arg1) {
				if(result!=null){
				if(result.getStatus()==1){
					if(result.getResult()!=null&&result.getResult().getData()!=null){
						mItems=result.getResult().getData().getNewshow();
						if(page==1){
							setList();
						}else{
							setMore();
						}
					}else{
						showRankListView.onRefreshComplete();
					}
				}else{
					showRankListView.onRefreshComplete();
				}
				}else{
					showRankListView.onRefreshComplete();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showRankListView.onRefreshComplete();
			}
			 
		 });
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets paging for a fresh first page: MORE is set to 1 so the increment in setMore leaves it
	 * at 2. For example, loading page 1 gives MORE 2; a pull up then loads page 2 and leaves MORE
	 * at 3.
	 */
	protected void setList() {
		showAllList.clear();
		MORE=1;
		setMore();
	}
	
	/**
	 * Appends the latest response to the shown rows, advances the page counter, stops the refresh
	 * indicator and redraws the list.
	 */
	protected void setMore() {
		showAllList.addAll(mItems);
		
		MORE++;
		showRankListView.onRefreshComplete();
		adapter.notifyDataSetChanged();	
	}
	private void initView() {
		showRankListView = (PullToRefreshListView) findViewById(R.id.showRankListView);
		// The ranking header is added as a list header, so it scrolls with the feed, and its tiles
		// and labels are looked up inside headView.
		headView=(RelativeLayout)View.inflate(this, R.layout.activity_my_show_rank, null);
		showRankListView.getRefreshableView().addHeaderView(headView);
		img_zhou=(ImageView)headView.findViewById(R.id.img_zhou);
		img_zhou.setOnClickListener(this);
		img_yue=(ImageView)headView.findViewById(R.id.img_yue);
		img_yue.setOnClickListener(this);
		img_ji=(ImageView)headView.findViewById(R.id.img_ji);
		img_ji.setOnClickListener(this);
		img_nian=(ImageView)headView.findViewById(R.id.img_nian);
		img_nian.setOnClickListener(this);
		tv_zhou=(TextView)headView.findViewById(R.id.tv_zhou);
		tv_zhou.setOnClickListener(this);
		tv_yue=(TextView)headView.findViewById(R.id.tv_yue);
		tv_yue.setOnClickListener(this);
		tv_ji=(TextView)headView.findViewById(R.id.tv_ji);
		tv_ji.setOnClickListener(this);
		tv_nian=(TextView)headView.findViewById(R.id.tv_nian);
		tv_nian.setOnClickListener(this);
		loadinglayout=(RelativeLayout)findViewById(R.id.loadingLayout);
		adapter = new ViewPagerListAdapter(MyShowRankActivity.this);
		// BOTH allows pull down to reload and pull up to fetch the next page.
		showRankListView.setMode(PullToRefreshBase.Mode.BOTH);
		showRankListView.setAdapter(adapter);
		showRankListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				queryNewShow(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				queryNewShow(MORE);
			}
			
		});
		showRankListView.setOnItemClickListener(this);
	}
	/**
	 * Read at creation and again on each like, so a login made later from this screen is used.
	 */
	private void initData() {
		if(GroupBuyApplication.sIsUserLogin){
			user_id=String.valueOf(GroupBuyApplication.sUserInfo.id);
		}
	}
	
	
	/**
	 * Loads the banner images. Each image URL is IMAGE_APP_HOST plus the image path, and its link
	 * is kept at the same index. A null or empty result leaves the banner as it was, and a failure
	 * is ignored.
	 */
	public void getAdvertiseImages() {
		new XTApiClient().getAdvertiseImg(1, new retrofit.Callback<ResultVo<List<FourImgInfo>>>() {

			@Override
			public void failure(RetrofitError arg0) {
			
			}

			@Override
			public void success(ResultVo<List<FourImgInfo>> arg0, Response arg1) {
				if (arg0 != null) {
					List<FourImgInfo> result = arg0.getResult();
					if (result != null && result.size() != 0) {
							// Both lists are cleared together so their indexes stay aligned.
							imageList.clear();
							linkList.clear();
							for (FourImgInfo img : result) {
								imageList.add(Interface.IMAGE_APP_HOST + img.getImg());
								linkList.add(img.getLink());
					     }
						initGuidImgView();
					}
				}
			}

		});
	};
	/**
	 * Sizes the banner to the computed banner height, hands it the image list and sends taps to
	 * the link at the same position.
	 */
	private void initGuidImgView() {
		 // Seven identical fallback entries.
		 List<String> list=new ArrayList<String>();
        list.add("http://203.0.113.10/static/img/banner_placeholder.png");
        list.add("http://203.0.113.10/static/img/banner_placeholder.png");
        list.add("http://203.0.113.10/static/img/banner_placeholder.png");
        list.add("http://203.0.113.10/static/img/banner_placeholder.png");
        list.add("http://203.0.113.10/static/img/banner_placeholder.png");
        list.add("http://203.0.113.10/static/img/banner_placeholder.png");
        list.add("http://203.0.113.10/static/img/banner_placeholder.png");
		BannerView guidImgView=(BannerView) headView.findViewById(R.id.guidImgView); 
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.MATCH_PARENT, BizHelper.calcBannerHeight());
		 guidImgView.setLayoutParams(layoutParams);
		 if(imageList==null&&imageList.size()==0){
			 guidImgView.setList(list);
		 }else{
			 guidImgView.setList(imageList);
		 }
		 // When there is no network, the banner is told to take its images from the static source.
		 if(isConnectedNetwork()){
		 guidImgView.setGetImageByStatic(false);
		 }else{
		  guidImgView.setGetImageByStatic(true);
		 }
		 guidImgView.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
	            @Override
	            public void onClick(int position) {
	            	BizHelper.showBanner(MyShowRankActivity.this, linkList.get(position));
	            
	            }
	        });
	}
	
	
	/**
	 * Fetches the ranking summary for the current user_id. The loading overlay is hidden on
	 * success and on failure. Each non-empty period list is appended to showInfoItemList, and its
	 * first item gets the period label that onItemClick matches against. setImage runs only when a
	 * summary was received.
	 */
	private void queryData() {
		new XTApiClient().getShowInfo(user_id,"0",1,new retrofit.Callback<ResultVo<ShowVo>>(){

			@Override
			public void success(ResultVo<ShowVo> data, Response arg1) {
				loadinglayout.setVisibility(View.GONE);
				if(data.getStatus()==1&&data.getResult()!=null){
					ShowVo show=data.getResult();
					if(show.getData()!=null){
						showinfovo = show.getData();
						List<ShowInfoItem> infolist;
						if(showinfovo.getWeek()!=null&&!showinfovo.getWeek().isEmpty()){
							infolist=showinfovo.getWeek();
							// Only the first item of each period gets a label; the later items
							// keep their own typ.
							infolist.get(0).setTyp("周冠军");
							showInfoItemList.addAll(infolist);
						}
						if(showinfovo.getMounth()!=null&&!showinfovo.getMounth().isEmpty()){
						    infolist=showinfovo.getMounth();
						    infolist.get(0).setTyp("月冠军");
						    showInfoItemList.addAll(infolist);
						}
						if(showinfovo.getSeason()!=null&&!showinfovo.getSeason().isEmpty()){
							infolist=showinfovo.getSeason();
							infolist.get(0).setTyp("季冠军");
						    showInfoItemList.addAll(infolist);
						}
						if(showinfovo.getYear()!=null&&!showinfovo.getYear().isEmpty()){
							infolist=showinfovo.getYear();
							infolist.get(0).setTyp("年冠军");
						    showInfoItemList.addAll(infolist);
						}
					}
				}
				if(showinfovo!=null){
					setImage();
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
				loadinglayout.setVisibility(View.GONE);
				showToast(getString(R.string.connecting_error));
			}
			
		});
		 adapter.notifyDataSetChanged();
	}
	/**
	 * Each header tile shows the first image of the first item in its period list. A tile is
	 * skipped when that list is null or empty or its first item is null.
	 */
	protected void setImage() {
		if(showinfovo.getWeek()!=null&&!showinfovo.getWeek().isEmpty()&&showinfovo.getWeek().get(0)!=null)
		ImageLoader.getInstance().displayImage(
				Interface.IMAGE_APP_HOST+showinfovo.getWeek().get(0).getImg1(), img_zhou);
		if(showinfovo.getMounth()!=null&&!showinfovo.getMounth().isEmpty()&&showinfovo.getMounth().get(0)!=null)
		ImageLoader.getInstance().displayImage(
				Interface.IMAGE_APP_HOST+showinfovo.getMounth().get(0).getImg1(), img_yue);
		if(showinfovo.getSeason()!=null&&!showinfovo.getSeason().isEmpty()&&showinfovo.getSeason().get(0)!=null)
		ImageLoader.getInstance().displayImage(
				Interface.IMAGE_APP_HOST+showinfovo.getSeason().get(0).getImg1(), img_ji);
		if(showinfovo.getYear()!=null&&!showinfovo.getYear().isEmpty()&&showinfovo.getYear().get(0)!=null)
		ImageLoader.getInstance().displayImage(
				Interface.IMAGE_APP_HOST+showinfovo.getYear().get(0).getImg1(), img_nian);
	  }

	/**
	 * The period tiles open the ranking list with a period title. The period labels open the same
	 * list with a status code instead, from 1 for week to 4 for year.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_button:
			Intent intentSearch = new Intent(MyShowRankActivity.this,
					PartnerSearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.city_button:
			Intent intentCity = new Intent(MyShowRankActivity.this,
					CitySearchActivity.class);
			// Started for a result with request code 1.
			startActivityForResult(intentCity, 1);
			break;
		case R.id.img_zhou:
			Intent intent0=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
			intent0.putExtra("title", getString(R.string.title_show_week));
			startActivity(intent0);
			break;
		case R.id.img_yue:
			Intent intent1=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
			intent1.putExtra("title", getString(R.string.title_show_month));
			startActivity(intent1);
			break;
		case R.id.img_ji:
			Intent intent2=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
			intent2.putExtra("title", getString(R.string.title_show_season));
			startActivity(intent2);
			break;
		case R.id.img_nian:
			Intent intent3=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
			intent3.putExtra("title", getString(R.string.title_show_year));
			startActivity(intent3);
			break;
		case R.id.tv_zhou:
			Intent intent4=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
			intent4.putExtra("status", 1);
			startActivity(intent4);
			break;
		case R.id.tv_yue:
			Intent intent5=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
			intent5.putExtra("status", 2);
			startActivity(intent5);
			break;
		case R.id.tv_ji:
			Intent intent6=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
			intent6.putExtra("status", 3);
			startActivity(intent6);
			break;
		case R.id.tv_nian:
			Intent intent7=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
			intent7.putExtra("status", 4);
			startActivity(intent7);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds one to the like count, which is kept as a decimal string: "4" becomes "5".
	 */
	private void updateView(ShowInfoItem info, int index) {
		info.setGetlike(String.valueOf(Integer.parseInt(info.getGetlike()) + 1));
	}

	/**
	 * Adapter that reads showAllList straight from the activity, so every change to that list
	 * needs notifyDataSetChanged before the list view reads it again.
	 */
	public class ViewPagerListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ViewPagerListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return showAllList.size();
		}

		public Object getItem(int position) {
			return showAllList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are the positions themselves.
			return position;
		}

		/**
		 * Replaces one row and redraws the list at once.
		 */
		public void setItem(ShowInfoItem item, int position) {
			showAllList.set(position, item);
			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final ShowInfoItem item = showAllList.get(position);
			// A new row is inflated and its child views are cached in a ViewHolder; a recycled row
			// gets the cached holder back from its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_show, null);
				holder = new ViewHolder();
				holder.product_icon = (ImageView) convertView
						.findViewById(R.id.product_icon);
				holder.champion_icon = (ImageView) convertView
						.findViewById(R.id.champion_icon);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.titleText);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.contentText);
				holder.zanCountText = (TextView) convertView
						.findViewById(R.id.zanCountText);
				holder.dianzanImgBtn = (ImageView) convertView
						.findViewById(R.id.dianzanImgBtn);
				holder.zanlayout = (RelativeLayout) findViewById(R.id.zanlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
				holder.champion_icon.setVisibility(View.VISIBLE);
				holder.champion_icon.setVisibility(View.GONE);
			holder.titleText.setText(item.getProduct());
			// Content is indented by two spaces; null content clears any text left over from a
			// recycled row.
			if(item.getContent()!=null){
				holder.contentText.setText("  "+item.getContent());
			}else{
				holder.contentText.setText("");
			}
			// A null like count is shown as 0.
			if(item.getGetlike()!=null){
				holder.zanCountText.setText(item.getGetlike()+"赞");
			}else{
				holder.zanCountText.setText(0+"赞");
			}
			
        if(item.getImg1()!=null){
			ImageLoader.getInstance().displayImage(
					Interface.IMAGE_APP_HOST+item.getImg1(), holder.product_icon);
        }
			// The listener is set on every bind so that it captures the item now at this position.
			holder.dianzanImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					initData();
					// With no logged-in user, the tap opens login and sends no request.
					if(user_id.isEmpty()){
						startActivity(new Intent(MyShowRankActivity.this,LoginActivity.class));
					}else{
						new XTApiClient().doShowLike(item.getId(),user_id,new retrofit.Callback<ResultVo<String>>(){
							@Override
							public void success(ResultVo<String> data,
									Response arg1) {
								// Status 1 counts the like; any other status shows the server
								// message instead. Both cases disable this button view, while a
								// failure leaves it clickable for another try.
								if(data.getStatus()==1){
									// A missing count is taken as 0, as it is shown. The new count is
									// kept on the item and shown on the next redraw.
									item.setGetlike(String.valueOf((item.getGetlike() == null ? 0 : Integer.parseInt(item.getGetlike())) + 1));
									v.setBackgroundResource(R.drawable.zan_background);
									v.setClickable(false);
									adapter.notifyDataSetChanged();
									showToast(getString(R.string.show_like_add));
								}else{
									showToast(data.getMsg());
									v.setClickable(false);
								}
							}
							
							@Override
							public void failure(RetrofitError arg0) {
								showToast(getString(R.string.connecting_error));
							}
							
						});
						
					}
				}
			});


			return convertView;
		}

		/**
		 * Caches the row's child views so that rebinding skips findViewById.
		 */
		class ViewHolder {
			private ImageView product_icon;
			private ImageView champion_icon;
			private TextView titleText;
			private TextView contentText;
			private TextView zanCountText;
			private ImageView dianzanImgBtn;
			private RelativeLayout zanlayout;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Subtracting 2 maps a list position to a showAllList index, treating the first two rows as
	 * headers, so position 2 is index 0. An item with no typ is handed to CacheManager and opened
	 * in the detail screen. A period label opens the ranking list with the matching title, and any
	 * other label does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		Intent intent=new Intent(MyShowRankActivity.this,MyShowListActivity.class);
		String typ=showAllList.get(position-2).getTyp();
		if(typ==null||TextUtils.isEmpty(typ)){
			ShowInfoItem currentShowInfoItem = showAllList.get(position-2);
			CacheManager.getInstance().setCurrentShowInfoItem(currentShowInfoItem);
			Intent intent_new = new Intent(MyShowRankActivity.this,MyShowDetailActivity.class);
			startActivity(intent_new);
		}else{
			if(typ.equals("周冠军")){
			intent.putExtra("title", getString(R.string.title_show_week));
			startActivity(intent);
			}else if(typ.equals("月冠军")){
			intent.putExtra("title", getString(R.string.title_show_month));
			startActivity(intent);
			}else if(typ.equals("季冠军")){
				intent.putExtra("title", getString(R.string.title_show_season));
				startActivity(intent);
			}else if(typ.equals("年冠军")){
				intent.putExtra("title", getString(R.string.title_show_year));
				startActivity(intent);
			}
		}
	}
}
