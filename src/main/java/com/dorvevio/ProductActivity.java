/*
 * Shows the product held in CacheManager and offers add to cart, comments, posting a show, and a
 * quick order for users who are not logged in. Actions that need a logged-in user first open
 * LoginActivity for a result; the request code records which action to resume, and
 * onActivityResult resumes it only on RESULT_OK. Adding to the cart is a Retrofit call whose
 * callback reports the outcome in a toast.
 */
package com.dorvevio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellavex.util.HttpUtil;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品详情：CacheManager 中的当前商品。可加入购物车、查看评价、晒单，未登录时可快捷下单。
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener {

	/** 登录后加入购物车 */
	private static final int REQUEST_LOGIN_CART = 1;
	/** 登录后晒单 */
	private static final int REQUEST_LOGIN_SHOW = 2;

	private ProductInfo product;
	private View fastBuyBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		enableBackBehavior();
		setTitle("商品详情");

		// Read once in onCreate; the product has to be in CacheManager before this screen starts,
		// since every view below reads from it.
		product = CacheManager.getInstance().getCurrentProduct();

		// Image paths are relative and are joined onto IMAGE_APP_HOST.
		ImageLoader.getInstance().displayImage(Interface.IMAGE_APP_HOST + product.getImage(),
				(ImageView) findViewById(R.id.product_image));
		((TextView) findViewById(R.id.product_title)).setText(product.getTitle());
		((TextView) findViewById(R.id.product_team_price)).setText("¥" + product.getTeam_price());
		((TextView) findViewById(R.id.product_market_price)).setText("¥" + product.getMarket_price());
		((TextView) findViewById(R.id.product_now_number)).setText(product.getNow_number() + "人购买");
		((TextView) findViewById(R.id.product_summary)).setText(product.getSummary());

		findViewById(R.id.product_add_cart).setOnClickListener(this);
		findViewById(R.id.product_comments).setOnClickListener(this);
		findViewById(R.id.product_show).setOnClickListener(this);
		fastBuyBtn = findViewById(R.id.product_fast_buy);
		fastBuyBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 快捷下单只对未登录用户显示；登录状态可能在别的页面改变
		fastBuyBtn.setVisibility(GroupBuyApplication.sIsUserLogin ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_add_cart:
			if (GroupBuyApplication.sIsUserLogin) {
				addShoppingCart();
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN_CART);
			}
			break;
		case R.id.product_fast_buy:
			Intent intent = new Intent(this, FastLoginActivity.class);
			intent.putExtra("fast_buy", true);
			startActivity(intent);
			break;
		case R.id.product_comments:
			// 评价页没有 team_id 时取当前商品
			startActivity(new Intent(this, CommentListActivity.class));
			break;
		case R.id.product_show:
			// 晒单页要用登录用户的 id
			if (GroupBuyApplication.sIsUserLogin) {
				startActivity(new Intent(this, MyShowEditActivity.class));
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN_SHOW);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login leaves the action undone. The login flag is not checked again here;
		// RESULT_OK alone resumes the action.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_LOGIN_CART) {
			addShoppingCart();
		} else if (requestCode == REQUEST_LOGIN_SHOW) {
			startActivity(new Intent(this, MyShowEditActivity.class));
		}
	}

	private void addShoppingCart() {
		// A product without a partner sends an empty partner id.
		String partnerId = product.getPartner() != null ? product.getPartner().getId() : "";
		// 快递商品进快递购物车（2），其余为券类（1）
		int type = "express".equals(product.getDelivery()) ? 2 : 1;
		// The cookie value from HttpUtil goes with the request together with the partner id, the
		// product id and the cart type; the two literal 1s are passed as they are.
		new XTApiClient().addShoppingCart(HttpUtil.getCookieValue(), partnerId, product.id, 1, type, 1,
				new Callback<ResultVo<String>>() {
					@Override
					public void success(ResultVo<String> resultVo, Response response) {
						// Status 1 means success, as with the other ResultVo responses; any other
						// status shows the server's message.
						if (resultVo.getStatus() == 1) {
							showToast("已加入购物车");
						} else {
							showToast(resultVo.getMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Retrofit reports network errors, HTTP errors and responses it could not
						// convert through failure, so all of them end in the same toast.
						showToast("加入购物车失败");
					}
				});
	}
}
