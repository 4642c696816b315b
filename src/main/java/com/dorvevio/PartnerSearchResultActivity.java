/*
 * Runs a partner keyword search and lists the results, showing each partner's distance from the
 * device's location when a fix arrives. onCreate registers a location listener, then builds the
 * adapter and sends the search using the intent's keyword. onResume starts the location service
 * and asks for a fix. Results and location reach the adapter separately: the search replaces its
 * data, and each accepted fix updates its reference point. Tapping a result caches that
 * PartnerDetail in CacheManager, which PartnerDetailActivity reads on creation.
 */
package com.dorvevio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.vellavex.util.BaiduLocationManager;
import com.dorvevio.adapter.SearchPartnerResultAdapter;
import com.dorvevio.lib.http.PageEntity;
import com.dorvevio.lib.http.PartnerDetail;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PartnerSearchResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener{
	private static final String FIELD_SEARCH_KEY = "search_key_word";
	private ListView mListView;
	private SearchPartnerResultAdapter adapter;
	private LoadingView mLoadingView;
	private String keyWord;
	
	private PageEntity pageEntity;
	/**
	 * Replaced by the page data on each successful search and handed to the adapter.
	 */
	private List<PartnerDetail> mResult = new ArrayList<PartnerDetail>();
	
	/**
	 * Both stay 0.0 until the first accepted fix. initView passes these initial zeros to the
	 * adapter.
	 */
	private double lng0;
	private double lat0;
	private BDLocationListener mLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_search_result);
		setTitle(R.string.partner_search);
		enableBackBehavior();
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		// The service is started and a fix requested on every resume; the listener is registered
		// only once, in initData, and removed in onDestroy.
		BaiduLocationManager.getInstance().startService();
		BaiduLocationManager.getInstance().requestLocation();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		BaiduLocationManager.getInstance().unRegisterLocationListener(mLocationListener);
		super.onDestroy();
	}
	
	private void initData() {
		// Uses adapter without a null check. That works because fixes are requested from onResume,
		// which runs after onCreate has built the adapter in initView.
		mLocationListener = new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(dispalyErrorCode(location.getLocType())){
					lng0 = location.getLongitude();
					lat0 = location.getLatitude();
					adapter.setLocation(lng0, lat0);
				}
			}
		};
		BaiduLocationManager.getInstance().registerLocationListener(mLocationListener);
	}

	/**
	 * 判断返回码是否可以显示
	 * 
	 * @param errCode
	 * @return 是否显示
	 */
	protected boolean dispalyErrorCode(int errCode) {
		// Only network, GPS and cached fixes are accepted; every other location type is ignored
		// and the previous coordinates stay.
		switch (errCode) {
		case BDLocation.TypeNetWorkLocation: // 网络定位
			return true;

		case BDLocation.TypeGpsLocation: // GPS 定位
			return true;
		case BDLocation.TypeCacheLocation:
			return true;
		default:
			break;
		}
		return false;
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.search_partner_listview);
		adapter = new SearchPartnerResultAdapter(mResult,lng0,lat0,this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		// The loading message stays up until either search callback hides it.
		mLoadingView.showMessage(R.string.loading_data_hint, true);
		resolveIntent();
	}
	
	private void resolveIntent(){
		Intent intent = getIntent();
		if(intent!=null){
			keyWord = intent.getStringExtra(FIELD_SEARCH_KEY);
			// Searches even when the extra is missing, in which case keyWord is null.
			searchKey(keyWord);
		}
	}
	
	private void searchKey(String keyWord){
		XTApiClient client = new XTApiClient();
		client.searchPartner(keyWord, new Callback<ResultVo<PageInfo<List<PartnerDetail>>>>() {

			@Override
			public void success(
					ResultVo<PageInfo<List<PartnerDetail>>> resultVo,
					Response response) {
				// Status 0 or a null result only shows the toast and hides the loading view.
				boolean flag = resultVo.getStatus() == 0;
				flag |= resultVo.getResult()==null;
				if(flag){
					showToast(R.string.unfind_partner);
					mLoadingView.setVisibility(View.GONE);
				}else{
					if(mLoadingView.getVisibility()==View.VISIBLE){
						mLoadingView.setVisibility(View.GONE);
					}
					// Hands over the page's data list itself; each success replaces the adapter's
					// data.
					mResult = resultVo.getResult().getData();
					adapter.setAdapterData(mResult);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showToast(R.string.unfind_partner);
				if(mLoadingView.getVisibility()==View.VISIBLE){
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void enableBackBehavior() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PartnerDetail seller = (PartnerDetail) parent.getAdapter()
				.getItem(position);
		if(seller!=null){
			// The chosen partner is passed through CacheManager, not the intent.
			// PartnerDetailActivity reads it with getCurrentDetail, and with no "seller_id" extra
			// it requests details by this partner's id.
			CacheManager.getInstance().setCurrentDetail(seller);
			Intent intent = new Intent(this,PartnerDetailActivity.class);
			startActivity(intent);
		}
	}

}
