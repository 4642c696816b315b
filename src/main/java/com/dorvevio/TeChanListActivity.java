/*
 * Shows the subcategories of one cached top-level category as rows with pictures, under a banner
 * of advertisement images. onCreate starts two network requests. The specialty-image request fills
 * imageList and then, whether it succeeds or fails, creates the adapter and builds listItems
 * through initData. The advertisement request fills the parallel imgList and linkList and adds the
 * banner header. Each row finds its picture in imageList by a trimmed category id, and tapping a
 * row opens TeChanProductListActivity with that row's CategoryInfo.
 */
package com.dorvevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavex.util.BizHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.TeChanImage;
import com.dorvevio.model.FourImgInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;
import com.dorvevio.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TeChanListActivity extends BaseActivity implements
		View.OnClickListener ,AdapterView.OnItemClickListener{

	private ViewPagerListAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private TextView actionBarTitle;
	private String title;
	public static final String ARG_CATEGORY_INFO = "ARG_CATEGORY_INFO";
 	/**
 	 * Backing list for the adapter: initData rebuilds it, and getCount, getItem and getView read
 	 * it directly.
 	 */
 	private List<Item> listItems = new ArrayList<Item>();
 	/**
 	 * Entries are only ever appended; the row lookup stops at the first match, so a repeated
 	 * sub_id uses its earliest image.
 	 */
 	private ArrayList<TeChanImage> imageList = new ArrayList<TeChanImage>();
 	private List<CategoryInfo> catList = new ArrayList<CategoryInfo>();
 	/**
 	 * linkList and imgList are filled in the same loop, so index i of one matches index i of the
 	 * other; the banner click relies on this pairing.
 	 */
 	public ArrayList<String> linkList = new ArrayList<String>();
 	public ArrayList<String> imgList = new ArrayList<String>();
 	/**
 	 * Wraps one CategoryInfo per row; only info is read, by the adapter and the click handler.
 	 */
 	private class Item{
 		public int type;
 		public String title;
 		CategoryInfo info;
 	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_show_list);
		// This request starts before mPullRefreshListView is assigned, but its callbacks run later
		// on the main thread, after onCreate has found the view.
		getSpecialtyImg();
		title = getIntent().getStringExtra("title");
		configActionBar();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// Pull gestures are turned off, so the widget behaves as a plain list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		getAdvertiseImages();
		mPullRefreshListView
		.setOnItemClickListener(TeChanListActivity.this);
	}
	
	private void initData(){
		List<CategoryInfo> catAllList = CacheManager.getInstance().getCategoryList();
		// If several top-level categories carry the name, the last one's subclasses win; if none
		// match, catList keeps its previous value.
		for(CategoryInfo cat : catAllList){
			if(cat.getName().equals("新疆特产")){
				catList = cat.getSubClasss();
			}
		}
		listItems.clear();
		for(int i=0;i<catList.size(); i++){
			// Drops any subcategory that carries the same name as its parent.
			if(!catList.get(i).getName().equals("新疆特产")){
				Item item = new Item();
				item.info =catList.get(i);
				listItems.add(item);
			}
		}
		// Needs adapter to exist, which is why both callbacks call setListAdapter before initData.
		adapter.notifyDataSetChanged();
	}
	
	private void getSpecialtyImg(){
		XTApiClient mClient = new XTApiClient();
		mClient.getSpecialtyImg(new Callback<ResultVo<List<TeChanImage>>>() {
			@Override
			public void success(ResultVo<List<TeChanImage>> result,
					Response response) {
				 // When result or its payload is null, neither branch runs: no adapter is set and
				 // the list stays empty.
				 if (result!=null && result.getResult()!=null ) {
					 List<TeChanImage> data = result.getResult();
		                // With no images, the rows are listed without pictures.
		                if (data==null || data.size()==0) {
		                    setListAdapter();
		                    initData();
		                } else {
		                	for(TeChanImage now : data){
		                		imageList.add(now);
		                	}
		                	setListAdapter();
		                	initData();
		                }
		        }
			}
			
			@Override
			public void failure(RetrofitError error) {
				// The rows come from the cached categories, so they are listed without pictures.
				setListAdapter();
				initData();
			}
		});
	}
	//获取广告图
	public void getAdvertiseImages() {
		XTApiClient mClient = new XTApiClient();
		mClient.getAdvertiseImg(3, new Callback<ResultVo<List<FourImgInfo>>>() {
			 
			@Override
			public void failure(RetrofitError error) {
				
			}

			@Override
			public void success(ResultVo<List<FourImgInfo>> result, Response response) {
				// A missing or empty payload returns before the lists are cleared, so no banner
				// header is added at all.
				if (null != result) {
					List<FourImgInfo> data = result.getResult();
					if( data ==null || data.size() ==0){
						return ;
					}
					imgList.clear();
					linkList.clear();
					for (FourImgInfo info : data)
					{
						// Image paths arrive relative and are prefixed with IMAGE_APP_HOST; links
						// are kept as given.
						imgList.add(Interface.IMAGE_APP_HOST + info.getImg());
						linkList.add(info.getLink());
					}
					// Every successful response adds one more header; this activity makes the
					// request only once.
					setHeaderView();					
				}	
			}
     		});

  		}
	
	 private void setHeaderView() {
	     // Full list width; the height comes from BizHelper.calcBannerHeight.
	     AbsListView.LayoutParams bannerLp = new AbsListView.LayoutParams(
	             AbsListView.LayoutParams.MATCH_PARENT, BizHelper.calcBannerHeight());

	     // Inflated against the list but not attached, so the AbsListView layout params apply and
	     // addHeaderView does the attaching.
	     View header = getLayoutInflater().inflate(R.layout.header_banner_view, mPullRefreshListView, false);
	     header.setLayoutParams(bannerLp);
	     
	     ListView lv = mPullRefreshListView.getRefreshableView();
	     lv.addHeaderView(header);

		 ArrayList<String> defaultImgList = new ArrayList();
		 defaultImgList.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
		 defaultImgList.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
		 defaultImgList.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
		 defaultImgList.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
		 defaultImgList.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
		 defaultImgList.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
		 defaultImgList.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
	     BannerView guidImgView = (BannerView) header.findViewById(R.id.guidImgView);
	     if(imgList == null && imgList.size() == 0){
	    	 guidImgView.setList(defaultImgList);
	     }else{
	    	 guidImgView.setList(imgList);
	     }
	     	     
	     // Without a network connection the banner is told to take its images statically rather
	     // than by download.
	     if (isConnectedNetwork()) {
	         guidImgView.setGetImageByStatic(false);
	     } else {
	         guidImgView.setGetImageByStatic(true);
	     }
	     guidImgView.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
	         @Override
	         public void onClick(int position) {
	         	// position indexes linkList, which lines up with imgList shown in the banner.
	         	BizHelper.showBanner(TeChanListActivity.this, linkList.get(position));
	         }
	     });
	 }
	   
	

	private void configActionBar(){
		ActionBar actionbar = getSupportActionBar();
		// The custom view replaces the default title; city and search buttons are hidden and the
		// title is set to a fixed literal, not to the title extra read in onCreate.
		actionbar.setCustomView(R.layout.action_bar_main);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.getCustomView().findViewById(R.id.city_button).setVisibility(View.GONE);
		actionbar.getCustomView().findViewById(R.id.search_button).setVisibility(View.GONE);
		actionBarTitle = ((TextView) actionbar.getCustomView().findViewById(
				R.id.action_bar_title));
		actionBarTitle.setText("新疆特产");
	}

	
	@Override
	public void onClick(View v) {
	}
	
	public void setListAdapter(){
		// Each call builds a fresh adapter that reads the activity's lists rather than copies, so
		// later changes show after notifyDataSetChanged.
		adapter = new ViewPagerListAdapter(
				TeChanListActivity.this);
		mPullRefreshListView.setAdapter(adapter);
	}

	public class ViewPagerListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ViewPagerListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id; nothing here relies on ids being stable.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryInfo nowItem = listItems.get(position).info;
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_list_techan, null);
				holder = new ViewHolder();
				holder.product_icon = (ImageView) convertView.findViewById(R.id.product_icon);
				holder.titleText = (TextView) convertView
							.findViewById(R.id.titleText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(nowItem.getName());
			// 分类id去掉前两位后与图片的sub_id匹配
			String imageUrl = null;
			for(int i=0 ;i < imageList.size(); i++){
				// Example: category id 0512 becomes 12 and is compared with each sub_id. Ids
				// shorter than two characters throw StringIndexOutOfBoundsException, and each row
				// scans imageList linearly.
				if(nowItem.getId().substring(2,nowItem.getId().length()).equals(imageList.get(i).getSub_id())){
					imageUrl = imageList.get(i).getImage();
					break;
				}
			}
			if (imageUrl != null) {
			      ImageLoader.getInstance().displayImage(
			    		  Interface.IMAGE_APP_HOST+imageUrl, holder.product_icon);
			} else {
			      // Loading null keeps a recycled row from showing the previous row's picture.
			      ImageLoader.getInstance().displayImage(null, holder.product_icon);
			}
			return convertView;
		}
		
		class ViewHolder {
			private TextView titleText;
			private ImageView product_icon;
		}

	}
	

	@Override
	public void onBackPressed() {
		// Closes the activity directly instead of using the default back handling.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's adapter counts the header rows, whose items are null; the banner header may be
		// missing.
		Item item = (Item) parent.getAdapter().getItem(position);
		if (item == null) return;
		Intent intent = new Intent(TeChanListActivity.this,TeChanProductListActivity.class);
		// The CategoryInfo travels as an intent extra under ARG_CATEGORY_INFO, so
		// TeChanProductListActivity must read it back with that key.
		intent.putExtra(ARG_CATEGORY_INFO, item.info);
		startActivity(intent);
	}

}
