/*
 * Shows the sellers of the chosen city as a paged list with filter menus, and gives each row a
 * distance from the device's latest location fix. onCreateView builds the list and its adapter.
 * onActivityCreated then sets up the action bar, reads the city from SharedPreferences and calls
 * initData, which loads seller types, builds the location listener and requests page 1. Every
 * later fetch goes through getSellersInfoList: pull-to-refresh replaces the rows, load-more
 * appends the next page, and a city or menu choice clears the list and starts again from page 1.
 * The adapter reads sellerList, sellerTypList, lng and lat straight from the fragment, so any
 * change to them only needs notifyDataSetChanged. onCreateView must run before initData, because
 * initData uses mAdapter, sellersListView and tvAddress.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.vellavex.util.BaiduLocationManager;
import com.vellavex.util.DistanceUtils;
import com.vellavex.util.HttpResponseException;
import com.vellavex.util.LogUtil;
import com.vellavex.util.StringUtil;
import com.vellavex.util.XTConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.DragListView.FooterState;
import com.dorvevio.DragListView.OnLoadingMoreListener;
import com.dorvevio.adapter.SellerPopupWindowListAdapter;
import com.dorvevio.lib.FactoryCenter;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.LoginResult;
import com.dorvevio.lib.http.PageEntity;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.SellerTyp;
import com.dorvevio.model.SellerTypVo;
import com.dorvevio.model.SellersInfo;
import com.dorvevio.model.SellersInfoVo;
import com.dorvevio.net.XTApiClient;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the DragListView's refresh and load-more listener and as the click listener for both
 * filter buttons and the location icon.
 */
@SuppressLint("InflateParams")
public class SellerListFragment extends Fragment implements OnClickListener, OnLoadingMoreListener {

	/**
	 * Backing list of mAdapter. It is cleared when the city or a filter changes, replaced on a
	 * refresh that brings data, and appended to page by page.
	 */
	private List<SellersInfo> sellerList = new ArrayList<SellersInfo>();							// 商家列表 
	/**
	 * Shared with the category popup adapter and with getView's type lookup. It is only changed in
	 * place (clear and addAll) and never reassigned, so both keep seeing the current contents.
	 */
	private List<SellerTyp> sellerTypList = new ArrayList<SellerTyp>();								// 商家类型列表
	/**
	 * Reassigned by initSortList, so the sort adapter holds whichever list existed when
	 * PopupWindowHolder was built.
	 */
	private List<SellerTyp> sortOrderList = new ArrayList<SellerTyp>();								// 默认排序
 	
	private PopupWindow popupWindow;
	/**
	 * Paging info from the last response. While it is null, couldLoadMore and onLoadMore refuse to
	 * fetch another page.
	 */
	private PageEntity pageEntity;
	private PopupWindowHolder popupHolder;
	
	private SellerListFragmentAdapter mAdapter;
	private DragListView sellersListView;
	private Button mainOrderBtn;
	private Button sortOrderBtn;
	private TextView tvAddress;
	private ImageView imLocation;
	/**
	 * Set by onRefresh. The next successful response clears the rows before appending, and every
	 * outcome ends the refresh indicator and resets the flag.
	 */
	private boolean refreshing = false;
	/**
	 * After a button click exactly one of these is true. showPopupWindow, calculateHeight and
	 * PopupWindowHolder.inflate read them to pick which menu to show.
	 */
	private boolean showMainList = false;
	private boolean showSortList = false;
	
	public static final int INIT_PAGE_NUMBER 			= 1;
	public static final int CHECK_POSITION_CATEGORY 	= 1;
	public static final int CHECK_POSITION_SORT 		= 2; 
	
	/**
	 * Sent with every seller and seller-type request. getCityInfo replaces it from preferences,
	 * and onActivityResult sets it from the city picker.
	 */
	private String cityId = "";
	private BDLocationListener mLocationListener;
	/**
	 * A value of zero means no fix has arrived yet, and getView treats a zero coordinate as having
	 * no position.
	 */
	private double lng = 0D;
	private double lat = 0D;
	/**
	 * These stay null until an item is picked from a popup menu. The first fetch in initData
	 * passes literal arguments instead of them.
	 */
	private String currentSellerType;
	private String currentOrderType;
	
	private ImageButton searchBt;
	private Button cityBt;
	private String cityName = "全部";
	/**
	 * A one-shot flag that lets the next changed location fix redraw the list once.
	 */
	private boolean refreshLocation = false;
	/**
	 * Set by a filter choice so that the first non-empty result scrolls the list back to the top.
	 */
	private boolean scrollToFirst = false;
	
	// 标题
	private String currentTitle;

	/**
	 * The title is set here and saved in currentTitle, so onHiddenChanged can restore it when the
	 * fragment is shown again.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setTitle(R.string.patner_title);
		currentTitle = getString(R.string.patner_title);
		setTitle(currentTitle);
	}
	
	/**
	 * Needs an attached activity, because getActivity() is dereferenced directly.
	 */
	private void setTitle(String title) {
		getActivity().setTitle(title);
		currentTitle = title;
	}
	
	/**
	 * The order here matters: initData creates mLocationListener, so registering the listener must
	 * come after initData.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Assumes the host is a BaseActivity. The null check skips all setup when the fragment is
		// detached.
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			ActionBar actionbar = activity.getSupportActionBar();
			actionbar.setCustomView(R.layout.action_bar_seller);
			actionbar.setDisplayShowCustomEnabled(true);
			TextView titleTv = (TextView) actionbar.getCustomView().findViewById(R.id.action_bar_title);
			titleTv.setText(getString(R.string.patner_title));
			
			cityBt = (Button) actionbar.getCustomView().findViewById(R.id.city_button);
			// cityBt must be found first, because getCityInfo writes the city name into it. It
			// also runs before initData, so the first requests carry the stored cityId.
			getCityInfo();
			searchBt = (ImageButton) actionbar.getCustomView().findViewById(R.id.search_button);
			cityBt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(getActivity(), CitySearchActivity.class);
							// Request code 0 is the one onActivityResult matches to read the
							// picked city.
							startActivityForResult(mIntent, 0);
						}
			});
			
			searchBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PartnerSearchActivity.class);
					i.setType("partner");
					startActivity(i);

				}
			});
			
			initData();
			tvAddress.setText(getString(R.string.locating));
			BaiduLocationManager.getInstance().registerLocationListener(mLocationListener);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent, which is why the class suppresses the InflateParams lint
		// warning.
		View rootView = inflater.inflate(R.layout.fragment_seller_list, null);
		sellersListView = (DragListView) rootView.findViewById(R.id.products_list_view);
		mainOrderBtn = (Button) rootView.findViewById(R.id.main_order_btn);
		mainOrderBtn.setOnClickListener(this);
		sortOrderBtn = (Button) rootView.findViewById(R.id.sort_order_btn);
		sortOrderBtn.setOnClickListener(this);
		tvAddress = (TextView) rootView.findViewById(R.id.address);
		imLocation = (ImageView) rootView.findViewById(R.id.location);
		imLocation.setOnClickListener(this);
		sellersListView.setOnRefreshListener(this);
		// The adapter reads the fragment's lists directly, so it needs no data handed to it.
		mAdapter = new SellerListFragmentAdapter(getActivity());
		sellersListView.setAdapter(mAdapter);
		return rootView;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initData() {
		refreshLocation = true;
		// Must run before the holder is built, because the holder's sortAdapter captures the
		// sortOrderList object that exists at that moment.
		initSortList();

		popupHolder = new PopupWindowHolder();
		// Cached types are used as they are. A fetched list gets the all-sellers entry at index 0
		// before it is cached, so later cached copies already contain that entry.
		if (CacheManager.getInstance().getSellerTypList() != null) {
			sellerTypList.clear();
			sellerTypList.addAll(CacheManager.getInstance().getSellerTypList());
			mAdapter.notifyDataSetChanged();
		} else {
			XTApiClient apiClient = new XTApiClient();
			apiClient.getPartnerList(cityId, new Callback<ResultVo<SellerTypVo>>() {

				@Override
				public void success(ResultVo<SellerTypVo> result, Response response) {
					// The fragment may have left its activity while the request was pending.
					if (!isAdded()) {
						return;
					}
					// Any other status, or a null result or group, leaves the type list unchanged
					// and shows no message.
					if (result.getStatus() == 1 && result.getResult() != null) {
						SellerTypVo vo = result.getResult();
						if (vo.getGroup() != null) {
							sellerTypList.clear();
							sellerTypList.addAll(vo.getGroup());
							sellerTypList.add(0, new SellerTyp("", getString(R.string.all_seller)));
							CacheManager.getInstance().setSellerTypList(sellerTypList);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				
				@Override
				public void failure(RetrofitError error) {
					if (!isAdded()) {
						return;
					}
					toast(getString(R.string.connecting_error));
				}
			});
		}

		sellersListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The chosen seller reaches SellerInfoActivity through CacheManager, not
					// through the intent.
					SellersInfo currentSeller = (SellersInfo) parent.getAdapter().getItem(position);
					if (currentSeller != null) {
						CacheManager.getInstance().setCurrentSeller(currentSeller);
						Intent intent = new Intent(getActivity(), SellerInfoActivity.class);
						startActivity(intent);
					}
				}
		});
		mLocationListener = new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Only the accepted result types update the address text and coordinates. Any
					// other fix is ignored completely.
					if (dispalyErrorCode(location.getLocType())) {
						tvAddress.setText(location.getAddrStr());
						double lng0 = location.getLongitude();
						double lat0 = location.getLatitude();
						// Nothing happens unless the coordinates actually change. Even then,
						// refreshLocation limits it to a single redraw after initData or a tap on
						// the location icon. That redraw lets getView recompute distances from the
						// new fix and does not refetch.
						if (lng0 != lng || lat0 != lat) {
							lng = lng0;
							lat = lat0;
							if (refreshLocation) {
								mAdapter.notifyDataSetChanged();
								refreshLocation = false;
							}
						}
					}
				}
		};
		// The first page is requested with empty filters and zero coordinates, because no popup
		// choice or location fix exists yet.
		getSellersInfoList(XTConstants.PAGE_SIZE, INIT_PAGE_NUMBER, "", "", 0, 0);
	}
	
	/**
	 * Handles only the city picker's result. It expects data with an "id" extra, because
	 * cityId0.equals is called without a null check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			String cityId0 = data.getStringExtra("id");
			// Picking the same city again does nothing. A different city is saved, shown on the
			// button and loaded from page 1 with the current filters and last fix.
			if (!cityId0.equals(cityId)) {
				cityId = cityId0;
				cityName = data.getStringExtra("city");
				// Saved where getCityInfo and the community search read the city.
				getActivity().getSharedPreferences("com.dorvevio.share_prefers_name", Context.MODE_PRIVATE).edit()
						.putString("com.dorvevio.selected_city_id", cityId)
						.putString("com.dorvevio.selected_city_name", cityName).commit();
				cityBt.setText("[" + cityName + "]");
				// Cleared before the fetch so the old city's rows disappear at once, and the
				// response then appends to an empty list.
				sellerList.clear();
		        mAdapter.notifyDataSetChanged();
		        getSellersInfoList(XTConstants.PAGE_SIZE, INIT_PAGE_NUMBER, currentSellerType, currentOrderType, lng, lat);
			}
		}
	}
	
	/**
	 * With nothing saved, the id falls back to "0" and the name to the default shown on the
	 * button.
	 */
	private void getCityInfo() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("com.dorvevio.share_prefers_name", Context.MODE_PRIVATE);
		cityId = sharedPref.getString("com.dorvevio.selected_city_id", "0");
		cityName = sharedPref.getString("com.dorvevio.selected_city_name", "全部");
		cityBt.setText("[" + cityName + "]");
	}
	
	/**
	 * Each time the fragment is shown, this restores the title and rebuilds the action bar's
	 * custom view and button listeners, rereading the city from preferences.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setTitle(currentTitle);
			BaseActivity activity = (BaseActivity) getActivity();
			ActionBar actionbar = activity.getSupportActionBar();
			actionbar.setCustomView(R.layout.action_bar_seller);
			actionbar.setDisplayShowCustomEnabled(true);
			TextView titleTv = (TextView) actionbar.getCustomView().findViewById(R.id.action_bar_title);
			titleTv.setText(getString(R.string.patner_title));
			
			cityBt = (Button) actionbar.getCustomView().findViewById(R.id.city_button);
			getCityInfo();
			searchBt = (ImageButton) actionbar.getCustomView().findViewById(R.id.search_button);
			cityBt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(getActivity(), CitySearchActivity.class);
							startActivityForResult(mIntent, 0);
						}
			});
			
			searchBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PartnerSearchActivity.class);
					startActivity(i);

				}
			});
		}
		// This call sits outside the if, so it runs on both hide and show.
		BaiduLocationManager.getInstance().startService();
	}
	
	/**
	 * One path for first load, refresh, load-more and filter or city changes. The lng and lat
	 * parameters shadow the fields, and the parameter values are what gets sent.
	 */
	private void getSellersInfoList(int count, int page, String type, String orderby, double lng, double lat) {
		XTApiClient apiClient = new XTApiClient();
		apiClient.getSellerList(cityId, count, page, type, orderby, lng, lat, new Callback<ResultVo<SellersInfoVo>>() {

			@Override
			public void success(ResultVo<SellersInfoVo> result, Response response) {
				// The fragment may have left its activity while the request was pending.
				if (!isAdded()) {
					return;
				}
				if (result.getStatus() == 1) {
					if (result.getResult() != null) {
						if (result.getResult().getExitf() != null) {
							// Kept so onLoadMore can request getCurrentPage() + 1. The footer
							// shows COMPLETED on the last page and NORMAL otherwise.
							pageEntity = result.getResult().getExitf();
							if (pageEntity.isLastPage()) {
								sellersListView.updateFooterState(FooterState.COMPLETED);
							}
							else {
								sellersListView.updateFooterState(FooterState.NORMAL);
							}
						}
						if (result.getResult().getData() != null) {
							// Rows are replaced only once data has arrived. For example, a refresh
							// with 20 rows on screen that returns 10 clears the list, adds those
							// 10 and reports a successful refresh.
							if (refreshing) {
								sellerList.clear();
								sellersListView.onRefreshComplete(true);
								refreshing = false;
							}
							sellerList.addAll(result.getResult().getData());
						}
						// This check also runs after an append, so the toast only fires when the
						// whole list is empty.
						if (sellerList.size() == 0) {
							toast(getString(R.string.no_seller_tips));
						}
						mAdapter.notifyDataSetChanged();
						// The flag is cleared only when there are rows, so a filter that returns
						// nothing keeps it set for the next load.
						if (scrollToFirst && sellerList.size() > 0) {
							sellersListView.setSelection(0);
							scrollToFirst = false;
						}
					}
				}
				else {
					// A status other than 1 gets the same no-sellers toast.
					toast(getString(R.string.no_seller_tips));
				}
				// A refresh that brought no data ends here, and the rows on screen stay.
				if (refreshing) {
					sellersListView.onRefreshComplete(false);
					refreshing = false;
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if (!isAdded()) {
					return;
				}
				// A failed refresh keeps the rows already on screen.
				if (refreshing) {
					sellersListView.onRefreshComplete(false);
					refreshing = false;
				}
				toast(getString(R.string.no_seller_tips));
			}
		});
	}
	
	/**
	 * The ids "comment" and "range" are sent as the orderby argument. Each call builds a new list.
	 */
	protected void initSortList() {
		sortOrderList = new ArrayList<SellerTyp>();
		sortOrderList.add(new SellerTyp("", getString(R.string.order_default)));
		sortOrderList.add(new SellerTyp("comment", getString(R.string.order_evaluate)));
		sortOrderList.add(new SellerTyp("range", getString(R.string.order_distance)));
	}
	@Override
	public void onRefresh() {
		refreshing = true;
		// Clearing pageEntity stops load-more while the refresh is pending, until the response
		// brings new paging info.
		pageEntity = null;
		getSellersInfoList(XTConstants.PAGE_SIZE, INIT_PAGE_NUMBER, currentSellerType, currentOrderType, lng, lat);
	}

	@Override
	public boolean couldLoadMore() {
		return pageEntity != null && !pageEntity.isLastPage();
	}

	/**
	 * Requests the page after the last one received, so after page 2 it asks for page 3.
	 */
	@Override
	public void onLoadMore() {
		if (pageEntity != null && !pageEntity.isLastPage()) {
			getSellersInfoList(XTConstants.PAGE_SIZE, pageEntity.getCurrentPage() + 1, currentSellerType, currentOrderType, lng, lat);
		}
		// The footer switches to LOADING even when the page check above makes no request.
		sellersListView.updateFooterState(DragListView.FooterState.LOADING);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_order_btn:
			// The flags are set before showPopupWindow because the holder and calculateHeight read
			// them.
			showMainList = true;
			showSortList = false;
			showPopupWindow();
			break;
		case R.id.sort_order_btn:
			showMainList = false;
			showSortList = true;
			showPopupWindow();
			break;
		case R.id.location:
			// Asks for a new fix and arms refreshLocation, so the next fix with changed
			// coordinates redraws the distances once.
			BaiduLocationManager.getInstance().requestLocation();
			refreshLocation = true;
			break;
		default:
			break;
		}
	}

	/**
	 * 显示下拉列表
	 */
	protected void showPopupWindow() {
		// A new popup and content view are built on every call. The field is only dropped here,
		// not dismissed.
		if (popupWindow != null) {
			popupWindow = null;
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.pop_up_window_seller, null);
		popupHolder.inflate(contentView);
		int width;
		if (showSortList) {
			width = sortOrderBtn.getWidth();
		}
		else {
			width = mainOrderBtn.getWidth();
		}
		// The height is the smaller of 80% of the list's height and 40dp per row. For example, at
		// density 2 with 3 sort entries, 3 × 80 = 240px is chosen over a cap of 800px on a 1000px
		// list.
		int height = (int) (sellersListView.getHeight() * 0.8F);
		int heightHint = calculateHeight(0, 40);
		if (heightHint < height) {
			height = heightHint;
		}
		// Width matches the button the popup drops below. The final true makes the popup
		// focusable.
		popupWindow = new PopupWindow(contentView, width, height, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A touch outside the popup closes it and consumes the event. Every other touch passes on
		// to the popup.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					hidePopupWindow();
					return true;
				}
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		if (showSortList) {
			popupWindow.showAsDropDown(sortOrderBtn);
		}
		else if (showMainList) {
			popupWindow.showAsDropDown(mainOrderBtn);
		}
		
		popupWindow.update();
	}

	/**
	 * 隐藏下拉
	 */
	private void hidePopupWindow() {
		// When no popup is open this does nothing, so both the outside-touch handler and an item
		// choice can call it.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * Converts dp to px by density, truncating each term, and adds one divider between each pair
	 * of rows. For example, with a divider of 1, a row of 40, density 1.5 and 4 rows: 1 × 3 + 60 ×
	 * 4 = 243.
	 */
	private int calculateHeight(int itemDivider, int itemHeight) {
		int size;
		if (showSortList) {
			size = sortOrderList.size();
		}
		else {
			size = sellerTypList.size();
		}
		float density = getResources().getDisplayMetrics().density;
		int diverHeight = ((int) (itemDivider * density)) * (size - 1);
		int height = ((int) (itemHeight * density)) * size;
		return height + diverHeight;
	}
	
	// Accepts only location result types that carry a usable position
	protected boolean dispalyErrorCode(int errorCode) {
		boolean result = false;
		// Gps, network and cache types return true. Any other code matches no case and keeps
		// false.
		switch (errorCode) {
		case BDLocation.TypeGpsLocation:
			result = true;
			break;
		case BDLocation.TypeNetWorkLocation:
			result = true;
			break;
		case BDLocation.TypeCacheLocation:
			result = true;
			break;
		}
		return result;
	}
	
	/**
	 * Uses getActivity(). The network callbacks check isAdded before reaching this.
	 */
	private void toast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Created once per initData and reused by every showPopupWindow call. It holds one adapter per
	 * menu, each bound to its live list.
	 */
	protected class PopupWindowHolder {
		
		public ListView menuListView;
		public SellerPopupWindowListAdapter mainMenuAdapter;
		public SellerPopupWindowListAdapter sortAdapter;
		
		public PopupWindowHolder() {
			mainMenuAdapter = new SellerPopupWindowListAdapter(getActivity(), sellerTypList);
			sortAdapter = new SellerPopupWindowListAdapter(getActivity(), sortOrderList);
			// The sort listener is set once here, while the category listener is set again on
			// every inflate.
			sortAdapter.setListener(new SellerPopupWindowListAdapter.OnItemClickedListener() {

				@Override
				public void onItemClicked(SellerTyp info, int index) {
					// The selection is read from sortOrderList by index rather than from the info
					// argument.
					currentOrderType = sortOrderList.get(index).getTypId();
					sortOrderBtn.setText(sortOrderList.get(index).getTypDec());
					// Because refreshing stays false, the page-1 response appends to this cleared
					// list.
					sellerList.clear();
					scrollToFirst = true;
					getSellersInfoList(XTConstants.PAGE_SIZE, INIT_PAGE_NUMBER, currentSellerType, currentOrderType, lng, lat);
					hidePopupWindow();
				}
			});
		}
		
		/**
		 * Must be called on each freshly inflated content view. It picks the adapter from the
		 * showMainList and showSortList flags.
		 */
		public void inflate(View rootView) {
			menuListView = (ListView) rootView.findViewById(R.id.pop_up_menu);
			if (showMainList) {
				menuListView.setAdapter(mainMenuAdapter);
			}
			else if (showSortList) {
				menuListView.setAdapter(sortAdapter);
			}
			
			mainMenuAdapter.setListener(new SellerPopupWindowListAdapter.OnItemClickedListener() {

				@Override
				public void onItemClicked(SellerTyp info, int index) {
					// Keeps the chosen sort order, so category and sort filters combine in the
					// request.
					currentSellerType = sellerTypList.get(index).getTypId();
					mainOrderBtn.setText(sellerTypList.get(index).getTypDec());
					sellerList.clear();
					scrollToFirst = true;
					getSellersInfoList(XTConstants.PAGE_SIZE, INIT_PAGE_NUMBER, currentSellerType, currentOrderType, lng, lat);
					hidePopupWindow();
				}
			});
		}
	}
	
	/**
	 * Expects the username at params[0] and the password at params[1].
	 */
	protected class AutoLoginTask extends AsyncTask<String, Void, LoginResult> {
		
		@Override
		protected LoginResult doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			LoginResult loginResult = null;
			try {
				// Either exception is logged and a null result is returned, which onPostExecute
				// then ignores.
				loginResult = FactoryCenter.getUserInfoCenter().userLogin(username, password);
			} catch (HttpResponseException e) {
				LogUtil.warn(e.getMessage(), e);
			} catch (IOException e) {
				LogUtil.warn(e.getMessage(), e);
			} 
			return loginResult;
		}
		@Override
		protected void onPostExecute(LoginResult result) {
			// Updates GroupBuyApplication's static login state only when a result came back with
			// no mErrorInfo.
			if(result != null && result.mErrorInfo == null){
				GroupBuyApplication.sIsUserLogin = true;
				GroupBuyApplication.sIsPartnerLogin = false;
				GroupBuyApplication.sBindingPhone = result.mResultInfo.mobile;
				GroupBuyApplication.sUserInfo = result.mResultInfo;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The location service starts and a fresh fix is requested on every resume. onPause stops
		// the service, but the listener stays registered until onDestroy.
		BaiduLocationManager.getInstance().startService();
		BaiduLocationManager.getInstance().requestLocation();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BaiduLocationManager.getInstance().stopService();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener registered in onActivityCreated.
		BaiduLocationManager.getInstance().unRegisterLocationListener(mLocationListener);
	}
	
	/**
	 * Has no data of its own: it reads the fragment's sellerList, sellerTypList, lng and lat at
	 * draw time.
	 */
	class SellerListFragmentAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public SellerListFragmentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			setContext(context);
		}

		@Override
		public int getCount() {
			return sellerList.size();
		}

		@Override
		public Object getItem(int position) {
			return sellerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled, and the ViewHolder stored in the tag avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_seller, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.seller_icon);
				holder.name = (TextView) convertView.findViewById(R.id.seller_name_text_view);
				holder.starLevel = (RatingBar) convertView.findViewById(R.id.ratingBar);
				holder.evaluateQty = (TextView) convertView.findViewById(R.id.evaluate_text_view);
				holder.sellerTyp = (TextView) convertView.findViewById(R.id.seller_type_text_view);
				holder.address = (TextView) convertView.findViewById(R.id.address_text_view);
				holder.distance = (TextView) convertView.findViewById(R.id.distance_text_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SellersInfo item = sellerList.get(position);
			// 卖家名
			if (item.getTitle() != null)
				holder.name.setText(item.getTitle().trim());
			// 分级
			if (item.getComment_grade() != 0) {
				// The rating is always set, so a recycled row never keeps the previous seller's
				// stars.
				holder.starLevel.setRating(item.getComment_grade());
			}
			else {
				holder.starLevel.setRating(0);
			}
			// The review count is good + none + bad, and only when all three are present and
			// numeric. For example, "5", "1" and "2" give 8; if any one is missing, it gives 0.
			int count = 0;
			if (item.getComment_good() != null && item.getComment_bad() != null && item.getComment_none() != null
				&& StringUtil.isNum(item.getComment_good()) && StringUtil.isNum(item.getComment_bad()) && StringUtil.isNum((item.getComment_none()))) {
				count = Integer.parseInt(item.getComment_good()) + Integer.parseInt(item.getComment_none()) + Integer.parseInt(item.getComment_bad());
			}
			holder.evaluateQty.setText(count + "评价");
			// 类型
			if (item.getGroup_id() != null && sellerTypList != null) {
				String typ = "";
				// A linear scan where the last matching type id wins. No match leaves the type
				// text empty.
				for (int i = 0; i < sellerTypList.size(); i++) {
					if (sellerTypList.get(i).getTypId() != null && item.getGroup_id().equals(sellerTypList.get(i).getTypId())) {
						typ = sellerTypList.get(i).getTypDec();
					}
				}
				if (!typ.isEmpty()) {
					holder.sellerTyp.setText(typ);
				}
				else {
					holder.sellerTyp.setText("");
				}
				
			}
			else {
				holder.sellerTyp.setText("");
			}
			// 卖家地址
			if (item.getAddress() != null)
				holder.address.setText(item.getAddress().trim());
			else
				holder.address.setText("");

			// 距离
			if (item.getJuli() != null && (item.getLonglat() == null || lng == 0 || lat == 0)) {
				// The server measured juli from the fix the page was fetched with, so it is shown only
				// when there is no position to measure from now, in km with two decimals, e.g. "1.2345"
				// becomes "距离1.23km".
				holder.distance.setText("距离"+new DecimalFormat("0.00").format(Double.parseDouble(item.getJuli()))+"km");
			} else if (item.getLonglat() != null && lng != 0 && lat != 0) {
				// A longlat without a comma or with a zero coordinate keeps this text.
				holder.distance.setText("<0.5km");
				// longlat is stored as "lat,lng"
				if (item.getLonglat().contains(",")) {
					// The part after the comma is taken as longitude and the part before it as
					// latitude.
					double lng2 = Double.parseDouble(item.getLonglat().split(",")[1]);
					double lat2 = Double.parseDouble(item.getLonglat().split(",")[0]);
					if (lng2 != 0 && lat2 != 0) {
						// Dividing by 1000 turns the DistanceUtils result into the km shown, so
						// 1530 becomes "1.53".
						double distance = DistanceUtils.getDistanceOfTwoPoint(lng,lat,lng2,lat2)/1000.0;
						holder.distance.setText("距离"+new DecimalFormat("0.00").format(distance)+"km");
					}
				}
			} else {
				// Reached when juli is missing and there is either no longlat or no current fix.
				holder.distance.setText("<0.5km");
			}
			// 商家头像
			if (item.getImage() != null) {
				// Image names are resolved against Interface.DNS_NAME under "static/".
				String imageUrl =(Interface.DNS_NAME + "static/" + item.getImage());
				ImageLoader.getInstance().displayImage(imageUrl, holder.icon);
			} else {
				ImageLoader.getInstance().displayImage(null, holder.icon);
			}

			return convertView;
		}

		/**
		 * Holds the row's views so getView can fill them without looking them up again.
		 */
		private final class ViewHolder {
			private ImageView icon;
			private TextView name;
			private RatingBar starLevel;
			private TextView evaluateQty;
			private TextView sellerTyp;
			private TextView address;
			private TextView distance;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

	}

}
