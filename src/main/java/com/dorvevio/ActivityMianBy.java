/*
 * Lists items page by page with pull-to-refresh and load-more. Creating the view loads page 1, and
 * a refresh reloads page 1 and replaces the list. Load-more requests the next page number and
 * appends it to the same backing list. onLoad ends the list's refresh and load-more indicators
 * after each response. Tapping a row opens ActivityInfoShow with that item's id.
 */
package com.dorvevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vellavex.util.ActivityBean;
import com.vellavex.util.JsonResultToList;
import com.vellavex.util.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvevio.adapter.ActivityMainAdapter;
import com.dorvevio.lib.http.Interface;

import java.util.ArrayList;
import java.util.List;

public class ActivityMianBy extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView show_activity_main_by_listview = null;

	/**
	 * Holds only the most recently parsed page and is overwritten by each response.
	 */
	private List<ActivityBean> activityBeans = new ArrayList<ActivityBean>();

	/**
	 * Number of the last page requested, starting at 1. Load-more increments it before sending and
	 * decrements it again if the request fails.
	 */
	private int count = 1;

	private ActivityMainAdapter activityMainAdapter = null;

	/**
	 * The list that backs the adapter. The same instance is cleared or appended to, so
	 * notifyDataSetChanged is enough for later pages.
	 */
	private List<ActivityBean> allActivityBeans = new ArrayList<ActivityBean>();

	private LoadingView loading_layout = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a BaseActivity, or this cast throws. Hiding the custom action bar view
		// gives this screen the plain title.
		BaseActivity activity = (BaseActivity) getActivity();
		ActionBar supportActionBar = activity.getSupportActionBar();
		supportActionBar.setDisplayShowCustomEnabled(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setTitle(R.string.main_shop);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only when the fragment becomes visible again does it reapply the title and action bar
		// setting made in onAttach and onActivityCreated.
		if (!hidden) {
			getActivity().setTitle(R.string.main_shop);
			final BaseActivity activity = (BaseActivity) getActivity();
			final ActionBar supportActionBar = activity.getSupportActionBar();
			supportActionBar.setDisplayShowCustomEnabled(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.show_activity_by_list_view, null);

		initViewComponents(v);

		// Enables the load-more footer and routes both refresh and load-more gestures to this
		// fragment.
		show_activity_main_by_listview.setPullLoadEnable(true);
		show_activity_main_by_listview.setXListViewListener(this);

		initData();

		return v;
	}

	protected void initViewComponents(View v) {
		show_activity_main_by_listview = (XListView) v
				.findViewById(R.id.show_activity_main_by_listview);
		loading_layout = (LoadingView) v.findViewById(R.id.loading_layout);
		show_activity_main_by_listview.setOnItemClickListener(this);
	}

	private void initData() {

		loading_layout.setVisibility(View.VISIBLE);
		loading_layout.showMessage(R.string.loading_data_hint, true);
		HttpUtils httpUtils = new HttpUtils();

		// The page number is fixed at "1" here rather than taken from count, which is why
		// onRefresh resets count before calling this.
		httpUtils.send(HttpRequest.HttpMethod.POST, Interface.DNS_NAME
				+ Interface.S_GETACTIVITYLIST + "1",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("error", arg1);
						loading_layout.showMessage(R.string.connecting_error, false);
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.e("===result===", result);
						activityBeans = JsonResultToList.getActivityData(
								getActivity(), result);

						// Clearing first makes a refresh replace the list instead of appending a
						// duplicate page 1.
						allActivityBeans.clear();
						allActivityBeans.addAll(activityBeans);

						activityMainAdapter = new ActivityMainAdapter(
								allActivityBeans, getActivity());
						show_activity_main_by_listview
								.setAdapter(activityMainAdapter);

						loading_layout.setVisibility(View.GONE);
						
						// Ends the pull-to-refresh indicator that triggered this load.
						onLoad();
					}
				});

	}

	@Override
	public void onRefresh() {
		// A refresh reloads page 1, so load-more goes on from page 2.
		count = 1;
		initData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so the URL asks for the next page. For example, with page
		// 1 shown, count becomes 2 and page 2 is requested.
		count++;
		initLoadMore();
		activityMainAdapter.notifyDataSetChanged();
	}

	private void initLoadMore() {
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, Interface.DNS_NAME
				+ Interface.S_GETACTIVITYLIST + count,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("error", arg1);
						// The page was not loaded, so the next load-more asks for it again.
						count--;
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;

						activityBeans = JsonResultToList.getActivityData(
								getActivity(), result);

						// Appends without de-duplication, so items repeated across pages appear
						// twice.
						allActivityBeans.addAll(activityBeans);
						activityMainAdapter.notifyDataSetChanged();
						onLoad();
					}
				});
	}

	/**
	 * Stops both indicators whichever one was running, and sets the refresh-time label to a fixed
	 * text.
	 */
	private void onLoad() {
		show_activity_main_by_listview.stopRefresh();
		show_activity_main_by_listview.stopLoadMore();
		show_activity_main_by_listview.setRefreshTime("刚刚");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(getActivity(), ActivityInfoShow.class);
		
		// The row position is shifted down by one. For example, tapping position 3 opens the item
		// at index 2 of allActivityBeans.
		intent.putExtra("id", allActivityBeans.get(arg2-1).getId());
		getActivity().startActivity(intent);
		
	}
}
