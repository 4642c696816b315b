/*
 * Lets the user pick a community from a paged, searchable list and hands it back to the calling
 * screen as an activity result. A Baidu location listener records the device's longitude and
 * latitude and reloads page one on each usable fix. A submitted search and pull-down also reload
 * page one, while pull-up asks for the next page. getComList sends the page, search text, saved
 * city id and coordinates to the API. setList or moreList then turns the reply into rows in
 * listItems, which the inner adapter renders with an optional distance label.
 */
package com.dorvevio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavex.util.BaiduLocationManager;
import com.vellavex.util.DistanceUtils;
import com.vellavex.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.map.MapActivity;
import com.dorvevio.model.CommunityInfo;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 搜索页面
 */
public class SheQuSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
	/**
	 * Intent extra key under which onItemClick returns the chosen CommunityInfo.
	 */
	public static final String ARG_CATEGORY_INFO = "ARG_CATEGORY_INFO";
	
	private String title;
	/**
	 * Rows shown by the adapter; it grows page by page and is cleared only when page one arrives.
	 */
	private List<Item> listItems = new ArrayList<Item>();
	/**
	 * Holds only the most recent page from the API, which setList or moreList then copies into
	 * listItems.
	 */
	private List<CommunityInfo> comList = new ArrayList<CommunityInfo>();
	private List<CategoryInfo> catList = new ArrayList<CategoryInfo>();
	
	private TextView actionBarTitle;
	private TextView searchShequTextView;
	
	private PullToRefreshListView mPullRefreshListView;
	
	private ViewPagerListAdapter adapter;
	
	private SearchView searchView;
	
	private String search_name;
	
	private BDLocationListener mLocationListener;
	
	private String cityName;

	/**
	 * Device coordinates from the last usable fix; 0 means no fix yet, and getView shows no
	 * distance while either one is 0.
	 */
	private double lng = 0;
	private double lat = 0;
	
	private boolean refreshLocation = false;
	
	private String cityId = "0";

	/**
	 * Next page number for pull-up. setList resets it to 1 and moreList adds one, so after page
	 * one loads it is 2, after page two it is 3, and so on; it also advances when a page comes
	 * back empty.
	 */
	private int more=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shequ_search);

		BaiduLocationManager.getInstance().startService();
		
		title = getIntent().getStringExtra("title");
		
		configActionBar();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// BOTH enables pull-down, which reloads from page one, and pull-up, which fetches the next
		// page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter must exist before any reply arrives, because moreList calls
		// notifyDataSetChanged on it.
		setListAdapter();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-down drops the current search text, so page one is fetched unfiltered.
				search_name = null;
				getComList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
					getComList(more);
			}
			
		});
		mPullRefreshListView.setOnItemClickListener(this);
		
		
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(true); 
	    findViewById(R.id.map_button).setOnClickListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    
	    BaiduLocationManager.getInstance().requestLocation();
	    
	    mLocationListener = new BDLocationListener()
	    {

			@Override
			public void onReceiveLocation(BDLocation location)
			{
				// Only fixes accepted by dispalyErrorCode update the coordinates; each such fix
				// reloads page one even when the position is unchanged, which also resets paging.
				if (dispalyErrorCode(location.getLocType())) {
					double lng0 = location.getLongitude();
					double lat0 = location.getLatitude();
					if (lng0 != lng || lat0 != lat) {
						lng = lng0;
						lat = lat0;
						if(refreshLocation){
							refreshLocation = false;
						}
					}
					getComList(1);
				}
			}
	    	
	    };
	    
	    BaiduLocationManager.getInstance().registerLocationListener(mLocationListener);
	}
	
	/**
	 * Returns true only for the GPS, cached and network fix types; any other location type code
	 * yields false.
	 */
	protected boolean dispalyErrorCode(int errorCode) {
		if (errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeCacheLocation
				|| errorCode == BDLocation.TypeNetWorkLocation) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// The query stays in search_name, so later pull-up pages keep the same filter until a
		// pull-down clears it.
		search_name = query;
		getComList(1);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Returning false leaves text changes to the SearchView's default handling; the list
		// reloads only on submit.
		return false;
	}
	
	//获取社区列表数据
	private void getComList(final int page) {
		
		// The city choice is read from preferences on every request, so a city changed elsewhere
		// applies to the next load; the id defaults to "0" when none is stored.
		SharedPreferences sharedPref = getSharedPreferences("com.dorvevio.share_prefers_name",
				Context.MODE_PRIVATE);
		
		cityId = sharedPref.getString("com.dorvevio.selected_city_id", "0");
		cityName = sharedPref.getString("com.dorvevio.selected_city_name", "全部");
		
		XTApiClient xtApiClient = new XTApiClient();
		Log.i("xtw_lng", String.valueOf(lng));
		Log.i("xtw_lat", String.valueOf(lat));
		xtApiClient.getCommunityList(page,search_name,cityId,1,lng,lat, new Callback<ResultVo<PageInfo<List<CommunityInfo>>>>() {
			@Override
			public void success(
					ResultVo<PageInfo<List<CommunityInfo>>> resultVo,
					Response response) {

				if (resultVo != null) {
					
					// A missing or empty page only shows a toast here; the code below still runs,
					// so page one with no data empties the list.
					if(resultVo.getResult().getData() == null || resultVo.getResult().getData().isEmpty()){
						mPullRefreshListView.onRefreshComplete();
						showToast("暂无更多数据");
					}

					comList = resultVo.getResult().getData()!=null?resultVo.getResult().getData():new ArrayList<CommunityInfo>();
					
					if (page == 1) {
						setList();
					} else {
						moreList();
					}
				}
				// Runs on every success path, including a null resultVo, so the pull indicator
				// always stops.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void failure(RetrofitError error) {
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Page one replaces the list: clearing the rows and setting more to 1 lets moreList's
	 * increment leave it at 2.
	 */
	private void setList() {
		listItems.clear();
		more=1;
		moreList();
	}

	private void moreList() {
		
		for (int i = 0; i < comList.size(); i++) {
			Item item = new Item();
			item.info = comList.get(i);
			listItems.add(item);
		}
		
		more++;
		adapter.notifyDataSetChanged();
	}
	
	private void configActionBar() {
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setCustomView(R.layout.action_bar_main);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.getCustomView().findViewById(R.id.city_button).setVisibility(View.GONE);
		actionbar.getCustomView().findViewById(R.id.search_button).setVisibility(View.GONE);
		actionBarTitle = (TextView) actionbar.getCustomView().findViewById(R.id.action_bar_title);
		actionBarTitle.setText("社区网购");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_button: {
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("type", false);
			intent.putExtra("shequ", "1395");
			intent.putExtra("is_shequ", true);
			startActivity(intent);
			break;
		}
		default: {
			break;
		}
		}
	}

	
	public void setListAdapter() {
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
		// Removes the listener so later fixes no longer call getComList through it once the
		// activity is destroyed.
		BaiduLocationManager.getInstance().unRegisterLocationListener(mLocationListener);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The location service runs while the activity is in the foreground: it is started here
		// with a fresh request and stopped in onPause.
		BaiduLocationManager.getInstance().startService();
		BaiduLocationManager.getInstance().requestLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduLocationManager.getInstance().stopService();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent i = new Intent();
		// List positions are one past the listItems index, so position - 1 picks the tapped row;
		// its community goes back under ARG_CATEGORY_INFO and the screen closes.
		i.putExtra(ARG_CATEGORY_INFO, listItems.get(position-1).info);
		setResult(RESULT_OK, i);
		finish();
	}
	
	private class Item
	{
		CommunityInfo info;
		public int type;
		public String title;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			CommunityInfo info = listItems.get(position).info;

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_shequ, null);

				holder = new ViewHolder();
				
				holder.product_icon = (ImageView) convertView.findViewById(R.id.product_icon);
				holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
				holder.distanceText = (TextView) convertView.findViewById(R.id.distanceText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(StringUtil.isNotEmpty(info.getImg())){
				ImageLoader.getInstance().displayImage(Interface.IMAGE_APP_HOST+info.getImg(), holder.product_icon);
			} else {
				// Rebinds the icon, so a recycled row does not keep the previous community's image.
				ImageLoader.getInstance().displayImage(null, holder.product_icon);
			}
			holder.titleText.setText(info.getName());
			
			// Cleared first so a recycled row shows no distance when the checks below fail.
			holder.distanceText.setText("");
			if(StringUtil.isNotEmpty(info.getLng())&&StringUtil.isNotEmpty(info.getLat())&&lng!=0&&lat!=0){
				
				// The coordinates are strings in the model; a value that is not a number makes
				// parseDouble throw NumberFormatException.
				double lng2 = Double.parseDouble(info.getLng());
				double lat2 = Double.parseDouble(info.getLat());
				
				if(lng2 != 0&&lat2 != 0 ){
					
					double mDistance = DistanceUtils.getDistanceOfTwoPoint(lng, lat, lng2, lat2);
					
					// The division by 1000 and the km label treat the result as metres. For
					// example, 1534 becomes 1.534, which "##.00" shows as 1.53, and 500 becomes
					// .50 with no leading zero.
					mDistance = mDistance/1000;
					
					DecimalFormat df = new DecimalFormat("##.00"); 
					holder.distanceText.setText("距离"+df.format(mDistance)+"km");	
				}
			}
			
			return convertView;
		}
		
		/**
		 * Caches the row's views in its tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private ImageView product_icon;
			private TextView distanceText;
			private TextView titleText;
		}
		

	}
}
