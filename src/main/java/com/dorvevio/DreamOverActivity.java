/*
 * Shows the details of a finished funding round. onCreate reads the funding id from the launching
 * intent, binds the views, then requests the round through XTApiClient. The success callback
 * stores the reply in info and fills the text views and image from it. The views must be bound
 * before any reply arrives, because setViews writes straight into them.
 */
package com.dorvevio;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.DreamOverInfo;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DreamOverActivity extends BaseActivity {

	private TextView product;
	private TextView price;
	private TextView factor;
	private TextView remark;
	private TextView winnerName;
	private TextView winnerOrder;
	private TextView winnerCoupon;
	private TextView time;
	private ImageView img;
	private DreamOverInfo info;
	private String funding_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dream_over);
		enableBackBehavior();
		setTitle("众筹详情");
		// A missing or empty id makes initData skip the request, so the screen keeps its layout
		// defaults.
		funding_id = getIntent().getStringExtra("funding_id");
		// Must run before initData so the view fields are set when the callback calls setViews.
		initViews();
		initData();
	}

	private void initData() {
		if (!TextUtils.isEmpty(funding_id)) {
			new XTApiClient().dreamOver(funding_id,
					new Callback<ResultVo<DreamOverInfo>>() {

						// Failures are ignored, and the screen keeps whatever the layout shows.
						@Override
						public void failure(RetrofitError arg0) {

						}

						@Override
						public void success(ResultVo<DreamOverInfo> result,
								Response arg1) {
							// Only status 1 with a non-null payload updates the screen. Any other
							// reply is dropped.
							if (result != null && result.getStatus() == 1 && result.getResult() != null) {
								info = result.getResult();
								setViews();
							}
						}
					});
			
		}
	}

	protected void setViews() {
		if (info != null) {
			if (info.image!=null) {
				// The image path is appended to IMAGE_APP_HOST. With a null image the view keeps
				// its default picture.
				ImageLoader.getInstance().displayImage(Interface.IMAGE_APP_HOST + info.image, img);
			}
			product.setText(info.product);
			// For example, a market_price of 99 shows as "¥99元".
			price.setText("¥" + info.market_price + "元");
			factor.setText(info.factor);
			remark.setText(info.remark);
			winnerName.setText(info.username);
			winnerOrder.setText(info.winner_order);
			winnerCoupon.setText(info.winner_coupon);
			time.setText(info.reveal_date);
		}
	}
	
	private void initViews() {
		product = (TextView) findViewById(R.id.sell_name);
		price = (TextView) findViewById(R.id.goods_price);
		factor = (TextView) findViewById(R.id.dream_factor);
		remark = (TextView) findViewById(R.id.dream_remark);
		winnerName = (TextView) findViewById(R.id.dream_username);
		winnerOrder = (TextView) findViewById(R.id.dream_order);
		winnerCoupon = (TextView) findViewById(R.id.dream_coupon);
		time = (TextView) findViewById(R.id.dream_time);
		img = (ImageView) findViewById(R.id.dream_imageView1);
	}

}
