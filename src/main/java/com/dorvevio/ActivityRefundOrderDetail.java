/*
 * Shows a refund's details from the "refundInfo" string list in the launching intent. The list
 * carries, in order, the title, price, time in seconds, status code, refusal reason and image
 * path. The status code selects the status label, the reason is shown only for refused refunds,
 * and the image path is loaded from the server's "static/" folder.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *	退款详情页面.
 *
 */
public class ActivityRefundOrderDetail extends BaseActivity {

	private TextView mTvTitle;
	private ImageView mOrderImg;
	private TextView mTvPrice;
	private TextView mTvData;
	private TextView mTvStatus;
	/**
	 * Must hold at least six entries in the order read by initData. A missing extra or a shorter
	 * list throws there.
	 */
	private ArrayList<String> refundInfo;
	private TextView mTvReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableBackBehavior();
		setContentView(R.layout.activity_refund_order_detail);
		setTitle(R.string.refund_order_detail);
		initView();
		initData();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mOrderImg = (ImageView) findViewById(R.id.order_img);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvData = (TextView) findViewById(R.id.tv_data);
		mTvStatus = (TextView) findViewById(R.id.tv_status);
		mTvReason = (TextView) findViewById(R.id.refuse_reason);
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		refundInfo = this.getIntent()
				.getStringArrayListExtra("refundInfo");
		mTvTitle.setText(refundInfo.get(0));
		// The raw price string is wrapped with a currency prefix and a unit suffix, with no number
		// formatting.
		mTvPrice.setText("¥" + refundInfo.get(1) + "元");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Seconds are multiplied by 1000 to get milliseconds. For example, "1500000000" becomes
		// 1500000000000 ms, which is then formatted in the device's default time zone. A
		// non-numeric value throws NumberFormatException.
		String time = sdf.format(new Date(Long.parseLong(refundInfo.get(2)) * 1000));
		mTvData.setText(time);
		String status = refundInfo.get(3);
		// Any unknown code hides the status label but keeps its space, because INVISIBLE is used
		// rather than GONE. A null code throws, since a switch on a null String does.
		switch (status) {
		case "askrefund":
			mTvStatus.setText("申请退款中");
			break;
		case "norefund":
			mTvStatus.setText("拒绝退款");
			break;
		case "berefund":
			mTvStatus.setText("完成退款");
			break;
		default:
			mTvStatus.setVisibility(View.INVISIBLE);
			break;
		}
		// The reason is shown only for a refused refund with a non-empty reason. Otherwise the
		// view keeps the visibility set by the layout.
		if ("norefund".equals(refundInfo.get(3)) && !"".equals(refundInfo.get(4))) {
			mTvReason.setVisibility(View.VISIBLE);
			mTvReason.setText(refundInfo.get(4));
		}
		// The stored path is relative and is appended under "static/".
		String url = Interface.DNS_NAME + "static/" + refundInfo.get(5);
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, mOrderImg);
		} else {
			mOrderImg.setImageResource(R.drawable.default_pic_small);
		}
	}

}
