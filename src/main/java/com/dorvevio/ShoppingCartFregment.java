/*
 * Shows the logged-in user's shopping cart as an expandable list of PartnerInfo groups, with two
 * radio tabs that set type to 1 or 2 and reload. QueryData shows the loading view and asks the API
 * for the cart of the current type using the session cookie. On success it refills mDate and
 * expands every group. The list reloads on activity creation when logged in, on each resume, when
 * the fragment is shown again and after the action bar's clear button empties the cart.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellavex.util.HttpUtil;
import com.dorvevio.adapter.ShopCartAdapter;
import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.model.OrderInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShoppingCartFregment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private ShopCartAdapter adapter;
	/**
	 * The list handed to the adapter; QueryData clears and refills it in place instead of
	 * replacing it.
	 */
	List<PartnerInfo<OrderInfo>> mDate = new ArrayList<PartnerInfo<OrderInfo>>();
	private ExpandableListView lsv;
	/**
	 * Set by settitle; the API callbacks use it for toasts, and onActivityCreated assigns it
	 * before onResume's first query.
	 */
	private BaseActivity activity;
	/**
	 * Selected tab, 1 or 2; it stays 1 until the radio group changes it.
	 */
	private int type = 1;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopping_cart, null);
		lsv = (ExpandableListView) view.findViewById(R.id.ex_list_view);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.layout_navi);
		rg.setOnCheckedChangeListener(this);
		adapter = new ShopCartAdapter(getActivity(), mDate);
		loadingview = (LoadingView) view.findViewById(R.id.loading_layout);
		// The loading message shows from creation until the first reply or failure hides it.
		loadingview.showMessage(R.string.loading_data_hint, true);
		return view;
	}

	private LoadingView loadingview;

	private void QueryData(int type) {
		loadingview.setVisibility(View.VISIBLE);
		loadingview.showMessage(R.string.loading_data_hint, true);
		// The list stays hidden while a request is in flight and is shown again by either
		// callback.
		lsv.setVisibility(View.GONE);
		XTApiClient api = new XTApiClient();
		api.shoppingCartList(HttpUtil.getCookieValue(), type, new Callback<ResultVo<List<PartnerInfo<OrderInfo>>>>() {

			@Override
			public void success(ResultVo<List<PartnerInfo<OrderInfo>>> result, Response response) {
				// A reply for a tab left meanwhile is dropped; the selected tab's own reply follows.
				if (type != ShoppingCartFregment.this.type) {
					return;
				}
				loadingview.setVisibility(View.GONE);
				lsv.setVisibility(View.VISIBLE);
				mDate.clear();
				// Only status 1 with a non-empty result fills the list; any other reply leaves it
				// empty after the clear above.
				if (result != null && result.getStatus() == 1 && result.getResult() != null
						&& result.getResult().size() > 0) {
					mDate.addAll(result.getResult());
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						lsv.expandGroup(i);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
				loadingview.setVisibility(View.GONE);
				lsv.setVisibility(View.VISIBLE);
				activity.showToast("查询失败，请稍后再试...");
				// On failure mDate is left untouched, so the previous cart stays on screen.
				adapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		settitle();
		lsv.setGroupIndicator(null);
		lsv.setAdapter(adapter);
		// Without a login no query is sent here, though onResume still queries.
		if (GroupBuyApplication.sIsUserLogin) {
			QueryData(type);
		}
	}

	private void settitle() {
		activity = (BaseActivity) getActivity();
		if (activity != null) {
			ActionBar actionbar = activity.getSupportActionBar();
			actionbar.setCustomView(R.layout.action_bar_cart);
			actionbar.setDisplayShowCustomEnabled(true);
			TextView title = (TextView) actionbar.getCustomView().findViewById(R.id.action_bar_title);
			TextView clear_cart = (TextView) actionbar.getCustomView().findViewById(R.id.clear_cart);

			clear_cart.setOnClickListener(this);
			title.setText("购物车");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setTitle("购物车");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getActivity().setTitle("购物车");
			settitle();
			// Showing the fragment again resets the action bar and reloads the current tab.
			QueryData(type);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			lsv.expandGroup(i);
		}
		QueryData(type);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.xingtuanquan:
			type = 1;
			QueryData(type);
			break;
		case R.id.kuaidi:
			type = 2;
			QueryData(type);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_cart:
			if (GroupBuyApplication.sIsUserLogin) {
				clearCart();
			}
			break;
		default:
			break;
		}
	}

	private void clearCart() {
		new XTApiClient().clearCart(HttpUtil.getCookieValue(), new Callback<ResultVo<String>>() {

			@Override
			public void success(ResultVo<String> result, Response response) {
				if (result != null && result.getStatus() == 1) {
					activity.showToast("清空购物车成功");
					// After a successful clear, the current tab is reloaded so the list matches
					// the server's cart.
					QueryData(type);
				} else if (result != null) {
					activity.showToast(result.getMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				activity.showToast("清空购物车失败，请稍后重试...");
			}
		});
	}
}
