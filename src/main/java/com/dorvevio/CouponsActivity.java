/*
 * Lists coupons fetched from the server and can show one coupon's number and password in a dialog.
 * onCreate builds an adapter whose rows show the product on the first line and the number,
 * password and expiry date on the second, then runs CouponTask on the URL from getListUrl.
 * Subclasses change the screen by overriding getListUrl and getScreenTitle. The task fetches and
 * parses JSON in the background and, back on the UI thread, either fills the adapter or writes a
 * failure or server message into the empty view.
 */
package com.dorvevio;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vellavex.util.HttpResponseException;
import com.vellavex.util.HttpUtil;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.CouponInfo;
import com.dorvevio.model.ResultVo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的优惠券：extra "RequestTypeKey" 0 未使用、1 已使用、2 已过期，标题 "TitleNameKey"；
 * "ItemClickeable" 为 true 时点击一张券显示券号和密码。ExpressActivity reuses this screen with its own
 * title and URL.
 */
public class CouponsActivity extends BaseActivity {

	private ArrayAdapter<CouponInfo> adapter;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		enableBackBehavior();
		setTitle(getScreenTitle());

		emptyText = (TextView) findViewById(R.id.coupon_empty_text);
		ListView listView = (ListView) findViewById(R.id.coupon_list_view);
		// The empty view doubles as the status line: it is visible only while the adapter has no
		// rows, and CouponTask sets its text from the load result.
		listView.setEmptyView(emptyText);
		adapter = new ArrayAdapter<CouponInfo>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, new ArrayList<CouponInfo>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses simple_list_item_2 and puts the item's toString
				// into text1; both texts are then overwritten with coupon fields.
				View view = super.getView(position, convertView, parent);
				CouponInfo coupon = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(coupon.product);
				((TextView) view.findViewById(android.R.id.text2)).setText("券号：" + coupon.id
						+ "  密码：" + coupon.secret + "  有效期至 " + formatDate(coupon.expire_time));
				return view;
			}
		};
		listView.setAdapter(adapter);
		// Without this extra no click listener is set, so the dialog can only be opened when the
		// caller asks for it.
		if (getIntent().getBooleanExtra("ItemClickeable", false)) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CouponInfo coupon = adapter.getItem(position);
					new AlertDialog.Builder(CouponsActivity.this)
							.setTitle(coupon.product)
							.setMessage("券号：" + coupon.id + "\n密码：" + coupon.secret)
							.setPositiveButton("确定", null)
							.show();
				}
			});
		}

		new CouponTask().execute(getListUrl());
	}

	protected String getScreenTitle() {
		return getIntent().getStringExtra("TitleNameKey");
	}

	protected String getListUrl() {
		// The state is appended directly to Interface.S_USERGET_COUPON; with no extra it defaults
		// to 0, so the URL ends in "state=0".
		return Interface.S_USERGET_COUPON + "state=" + getIntent().getIntExtra("RequestTypeKey", 0);
	}

	/** Unix seconds → yyyy-MM-dd; anything else is shown as it is. */
	private String formatDate(String seconds) {
		try {
			// Example: "1500000000" parses to 1500000000 seconds, and times 1000 gives the
			// milliseconds Date expects, formatted in the device time zone. A null or non-numeric
			// value throws NumberFormatException and comes back unchanged.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	private class CouponTask extends AsyncTask<String, Void, ResultVo<List<CouponInfo>>> {

		@Override
		protected ResultVo<List<CouponInfo>> doInBackground(String... urls) {
			try {
				String json = HttpUtil.get(urls[0], String.class);
				return new Gson().fromJson(json, new TypeToken<ResultVo<List<CouponInfo>>>() {}.getType());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// Network, HTTP and JSON failures are all logged and turned into null, which
			// onPostExecute shows as a load failure.
			return null;
		}

		@Override
		protected void onPostExecute(ResultVo<List<CouponInfo>> result) {
			if (result == null) {
				emptyText.setText("加载失败，请稍后再试");
			} else if (result.getStatus() != 1) {
				// e.g. "请先登录"
				emptyText.setText(result.getMsg());
			} else {
				emptyText.setText("暂无优惠券");
				// A successful response can carry no list; the empty view then just says there are
				// no coupons.
				if (result.getResult() != null) {
					adapter.addAll(result.getResult());
				}
			}
		}
	}
}
