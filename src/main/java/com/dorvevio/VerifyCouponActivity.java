/*
 * Lets a merchant look up a coupon by number and then consume it. Verify trims the number,
 * disables the consume button and runs VerifyTask, which calls the verify endpoint on a background
 * thread and parses the JSON with Gson. A successful result is stored in coupon, displayed, and
 * re-enables consume. ConsumeTask sends the stored coupon's id and secret; on success it marks the
 * coupon consumed locally, and the button stays disabled.
 */
package com.dorvevio;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.net.URLEncoder;

/**
 * 商家验证优惠券：输入券号验证，验证通过后可消费。
 */
public class VerifyCouponActivity extends BaseActivity {

	private EditText codeEdit;
	private TextView couponText;
	private Button consumeBtn;
	/** The coupon last verified; consumed by the 消费 button. */
	private CouponInfo coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_coupon);
		enableBackBehavior();
		setTitle("验证优惠券");

		codeEdit = (EditText) findViewById(R.id.verify_code_et);
		couponText = (TextView) findViewById(R.id.verify_coupon_info);
		consumeBtn = (Button) findViewById(R.id.consume_btn);
		findViewById(R.id.verify_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString().trim();
				if (code.length() == 0) {
					showToast("请输入券号");
					return;
				}
				// Disabled before every lookup so an earlier coupon cannot be consumed while a new
				// one is checked; only a successful VerifyTask enables it again.
				consumeBtn.setEnabled(false);
				couponText.setText("");
				new VerifyTask().execute(code);
			}
		});
		consumeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot send another request. coupon is set
				// here, because the button is enabled only after a successful verification.
				consumeBtn.setEnabled(false);
				new ConsumeTask().execute(coupon.id, coupon.secret);
			}
		});
	}

	private void showCoupon() {
		// Only "Y" shows as consumed; any other value, including null, shows as not consumed.
		couponText.setText("项目：" + coupon.product + "\n券号：" + coupon.id
				+ "\n状态：" + ("Y".equals(coupon.consume) ? "已消费" : "未消费"));
	}

	private class VerifyTask extends AsyncTask<String, Void, ResultVo<CouponInfo>> {

		@Override
		protected ResultVo<CouponInfo> doInBackground(String... params) {
			try {
				// The code is URL-encoded as UTF-8 and appended to the verify endpoint.
				String json = HttpUtil.get(Interface.S_VERIFY_CODE + URLEncoder.encode(params[0], "UTF-8"), String.class);
				return new Gson().fromJson(json, new TypeToken<ResultVo<CouponInfo>>() {}.getType());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultVo<CouponInfo> result) {
			if (result == null) {
				showToast(R.string.connecting_error);
			} else if (result.getStatus() == 1 && result.getResult() != null) {
				coupon = result.getResult();
				showCoupon();
				consumeBtn.setEnabled(true);
			} else {
				showToast(result.getMsg());
			}
		}
	}

	private class ConsumeTask extends AsyncTask<String, Void, ResultVo<?>> {

		@Override
		protected ResultVo<?> doInBackground(String... params) {
			try {
				// The id and secret fill the format string's placeholders in that order.
				String json = HttpUtil.get(String.format(Interface.S_CONSUME_COUPON_FORMAT, params[0], params[1]), String.class);
				// Parsed as a raw ResultVo, because only the status and msg are read.
				return new Gson().fromJson(json, ResultVo.class);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultVo<?> result) {
			if (result == null) {
				showToast(R.string.connecting_error);
				// After a connection error the button is enabled again so the merchant can retry.
				consumeBtn.setEnabled(true);
			} else {
				showToast(result.getMsg());
				// A consumed coupon cannot be consumed again; after a refusal the merchant may retry.
				if (result.getStatus() == 1) {
					coupon.consume = "Y";
					showCoupon();
				} else {
					consumeBtn.setEnabled(true);
				}
			}
		}
	}
}
