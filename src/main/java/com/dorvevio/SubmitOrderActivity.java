/*
 * Checks out one merchant's cart lines taken from CacheManager. onCreate lists the lines, joins
 * their ids into a dash-separated string and asks the server for the shipping fare for those ids.
 * The user picks an address in AddressManageActivity, which returns name, address, tel and zipcode
 * through onActivityResult. Only then does the submit button call payCart, which sends the ids,
 * address, fare and express id and finishes with RESULT_OK.
 */
package com.dorvevio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavex.util.HttpUtil;
import com.dorvevio.lib.http.ExpressInfo;
import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.lib.http.SubmitOrderData;
import com.dorvevio.model.OrderInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 购物车结算（extra "BuyCart"）：CacheManager 中一个商家的购物车行。选择收货地址、取运费后提交订单；
 * 订单以未支付状态生成，支付在网页完成。
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the address picker; onActivityResult accepts a result only under this code.
	 */
	private static final int REQUEST_ADDRESS = 1;

	private TextView addressText;
	private TextView fareText;

	/** 购物车行 id，形如 1-2-3 */
	private String ids;
	/**
	 * These defaults stay if getExpressMax fails or returns no result, and payCart then sends "0"
	 * and an empty express id.
	 */
	private String fare = "0";
	private String expressId = "";

	/**
	 * Set only by onActivityResult; while address is null, submitting is blocked.
	 */
	private String name;
	private String address;
	private String tel;
	private String zipcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		enableBackBehavior();
		setTitle("提交订单");

		// The current orders must be in CacheManager before this activity starts; getOrder
		// supplies the lines shown and the ids sent.
		PartnerInfo<OrderInfo> orders = CacheManager.getInstance().getCurrentOrders();
		((TextView) findViewById(R.id.submit_partner_name)).setText(orders.getName());
		LinearLayout lines = (LinearLayout) findViewById(R.id.submit_order_lines);
		StringBuilder builder = new StringBuilder();
		for (OrderInfo order : orders.getOrder()) {
			TextView line = new TextView(this);
			line.setText(order.product + "  ×" + order.amount + "  ¥" + order.origin);
			line.setPadding(0, 6, 0, 6);
			lines.addView(line);
			// A dash goes only between ids, so ids 1, 2, 3 give "1-2-3" with no leading or
			// trailing dash.
			if (builder.length() > 0) {
				builder.append('-');
			}
			builder.append(order.id);
		}
		ids = builder.toString();
		((TextView) findViewById(R.id.submit_total)).setText("合计：" + orders.getTotal_price() + "元");

		addressText = (TextView) findViewById(R.id.submit_address);
		addressText.setOnClickListener(this);
		fareText = (TextView) findViewById(R.id.submit_fare);
		findViewById(R.id.submit_order_btn).setOnClickListener(this);

		// Needs ids, so it must run after the loop has built them.
		getExpressMax();
	}

	/**
	 * 运费：这些购物车行中最高的快递费。
	 */
	private void getExpressMax() {
		// Only status 1 with a result updates fare, expressId and the label; any other status
		// leaves the defaults without a message.
		new XTApiClient().getExpressMax(ids, new Callback<ResultVo<ExpressInfo>>() {
			@Override
			public void success(ResultVo<ExpressInfo> resultVo, Response response) {
				if (resultVo.getStatus() == 1 && resultVo.getResult() != null) {
					ExpressInfo express = resultVo.getResult();
					fare = express.getPrice();
					expressId = express.getId();
					fareText.setText("运费：" + express.getName() + " " + fare + "元");
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showToast("获取运费失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_address:
			// Starts the address screen with the "check_address" flag set; the chosen address
			// comes back through onActivityResult under REQUEST_ADDRESS.
			Intent intent = new Intent(this, AddressManageActivity.class);
			intent.putExtra("check_address", true);
			startActivityForResult(intent, REQUEST_ADDRESS);
			break;
		case R.id.submit_order_btn:
			// Only the address is checked here; the fare request may still be pending or may have
			// failed.
			if (address == null) {
				showToast("请选择收货地址");
			} else {
				payCart();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves any earlier address and its label unchanged.
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
			name = data.getStringExtra("name");
			address = data.getStringExtra("address");
			tel = data.getStringExtra("tel");
			zipcode = data.getStringExtra("zipcode");
			addressText.setText(name + "  " + tel + "\n" + address);
		}
	}

	private void payCart() {
		// On a refusal the server's msg is shown and the screen stays open, so the user can submit
		// again.
		new XTApiClient().payCart(HttpUtil.getCookieValue(), ids, tel, name, address, zipcode, fare, expressId,
				new Callback<ResultVo<SubmitOrderData>>() {
					@Override
					public void success(ResultVo<SubmitOrderData> resultVo, Response response) {
						if (resultVo.getStatus() == 1) {
							// 支付不在应用内完成，订单保持未支付
							showToast("订单已提交，请在网页完成支付");
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(resultVo.getMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showToast("提交订单失败");
					}
				});
	}
}
