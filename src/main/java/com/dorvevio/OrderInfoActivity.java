/*
 * Shows the details of one order passed in as the "order" extra, with the "comment" and "finished"
 * extras choosing between a rating form, a read-only past review, and the plain order view.
 * initViews fills the header fields from that OrderInfo, then getOrderDetail fetches the full
 * detail asynchronously, and its success callback calls showExpress to reveal the matching
 * section. Confirm-receipt, submit-review and refund buttons each post to the server through
 * XTApiClient. On success, each stores RESULT_OK with a boolean extra ("finished" or "refund") so
 * the calling screen can see what changed.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.OrderDetail;
import com.dorvevio.model.OrderDetailVO;
import com.dorvevio.model.OrderEnterVO;
import com.dorvevio.model.OrderInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("SimpleDateFormat")
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView mGoodName;
	private TextView mGoodStatus;
	private TextView mGoodAmount;
	private TextView mOrderPayTime;
	private TextView express_xx, express_no;
	private Button btnEnter, btnRefund;
	/**
	 * Set once in onCreate from the intent extra; initViews and every callback read it, so it must
	 * be non-null before initViews runs.
	 */
	private OrderInfo order;
	private ImageView mOrderimg, mExpressImg;
	private RatingBar ratingBar1;
	private Button commentBtn;
	private EditText commentEt;
	/**
	 * Whole-star rating picked by the user; it stays 0 until the bar is touched, and 0 blocks the
	 * review submit.
	 */
	private int commentRating;
	private RelativeLayout rlExpress, rlEvaluate, rlFinished, rlRefund;
	/**
	 * Null until getOrderDetail succeeds; showExpress checks it before reading express fields.
	 */
	private OrderDetail detail;
	private XTApiClient api = new XTApiClient();
	/**
	 * The comment flag selects the rating form and finished selects the read-only review;
	 * finishComment is the value returned to the caller in the result intent.
	 */
	private boolean comment = false;
	private boolean finished = false;
	private boolean finishComment = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		Intent intent = getIntent();
		order = (OrderInfo) intent.getSerializableExtra("order");
		comment = intent.getBooleanExtra("comment", false);
		finished = intent.getBooleanExtra("finished", false);
		// initViews must run first because the detail callback's showExpress uses rlEvaluate,
		// rlExpress and the express views found there.
		initViews();
		getOrderDetail(order);
		enableBackBehavior();
		if (comment || finished) {
			setTitle("我的评价");
		} else {
			setTitle(R.string.my_order_details);
		}
	}

	/**
	 * Runs only from the detail callback, so the layout shows just the header until the server
	 * answers.
	 */
	private void showExpress() {
		// comment is checked before finished, so the rating form wins when both extras are true.
		if (comment) { // 未评价
			rlEvaluate.setVisibility(View.VISIBLE);
			ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
			ratingBar1.setMax(5);
			ratingBar1
					.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						@Override
						public void onRatingChanged(RatingBar ratingBar,
								float rating, boolean fromUser) {
							// The cast drops any fraction, so a 3.5 rating is stored as 3.
							commentRating = (int) rating;
						}
					});
			commentEt = (EditText) findViewById(R.id.comment_et);
			commentBtn = (Button) findViewById(R.id.btn_evaluate);
			commentBtn.setOnClickListener(this);
		} else if (finished) { // 已评价
			rlFinished.setVisibility(View.VISIBLE);
			TextView mContent = (TextView) findViewById(R.id.comment_content);
			mContent.setText(order.comment_content);
			TextView mTime = (TextView) findViewById(R.id.comment_time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (order.comment_time != null) {
				// comment_time holds seconds, so it is multiplied by 1000 to get the milliseconds
				// Date expects; for example "60" becomes 60000 ms.
				String commentTime = sdf.format(new Date(Long
						.parseLong(order.comment_time) * 1000));
				mTime.setText(commentTime);
			} else {
				mTime.setText("xxxx-xx-xx xx:xx:xx");
			}
			TextView mReoly = (TextView) findViewById(R.id.comment_reply);
			if (order.comment_reply != null) {
				mReoly.setText("商家回复： " + order.comment_reply);
			}
			RatingBar ratingBar = (RatingBar) findViewById(R.id.comment_ratingbar);
			if (order.comment_rating != null) {
				// comment_rating must be a decimal integer string or parseInt throws; with no
				// rating the bar shows 5.
				ratingBar.setRating(Integer.parseInt(order.comment_rating));
			} else {
				ratingBar.setRating(5);
			}
			TextView allComment = (TextView) findViewById(R.id.all_comment);
			allComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderInfoActivity.this,
							CommentListActivity.class);
					intent.putExtra("team_id", order.team_id);
					startActivity(intent);
				}
			});
		} else {
			rlEvaluate.setVisibility(View.GONE);
			// For status "2" the express row is revealed here; for "3" initViews has already made
			// it visible, so that branch only fills the express fields.
			if (order.status.equals("2")) { // 待收货
				rlExpress.setVisibility(View.VISIBLE);
				if (detail != null) { // 详细物流
					if (!TextUtils.isEmpty(detail.express_img)) {
						ImageLoader.getInstance().displayImage(
								Interface.DNS_NAME + detail.express_img,
								mExpressImg);
					}
					if (!TextUtils.isEmpty(detail.express_xx)) {
						express_xx.setText(detail.express_xx);
					}
					if (!TextUtils.isEmpty(detail.express_no)) {
						express_no.setText("单号：" + detail.express_no);
					}
				}
			} else if (order.status.equals("3")) { // 已完成
				if (detail != null) { // 详细物流
					if (!TextUtils.isEmpty(detail.express_img)) {
						ImageLoader.getInstance().displayImage(
								Interface.DNS_NAME + detail.express_img,
								mExpressImg);
					}
					if (!TextUtils.isEmpty(detail.express_xx)) {
						express_xx.setText(detail.express_xx);
					}
					if (!TextUtils.isEmpty(detail.express_no)) {
						express_no.setText("单号：" + detail.express_no);
					}
				}
			}
		}
	}

	private void getOrderDetail(OrderInfo order) {
		api.getOrderDetails(order.id, new Callback<OrderDetailVO<OrderDetail>>() {

			@Override
			public void failure(RetrofitError erreo) {
			}

			@Override
			public void success(OrderDetailVO<OrderDetail> orderDetailVo,
					Response resp) {
				if (orderDetailVo != null && orderDetailVo.result != null) {
					// Only the first element of the result list is used.
					detail = orderDetailVo.result.get(0);
					// Any rstate other than "normal" hides the refund row, which initViews shows
					// only for status "1".
					if (!detail.rstate.equals("normal")) {
						rlRefund.setVisibility(View.GONE);
					}
					showExpress();
				}
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void initViews() {
		rlExpress = (RelativeLayout) findViewById(R.id.rl_express);
		rlEvaluate = (RelativeLayout) findViewById(R.id.rl_evaluate);
		rlFinished = (RelativeLayout) findViewById(R.id.rl_comment_finish);
		rlRefund = (RelativeLayout) findViewById(R.id.rl_refund);
		mExpressImg = (ImageView) findViewById(R.id.img_express);
		btnEnter = (Button) findViewById(R.id.btn_commit);
		btnEnter.setOnClickListener(this);
		btnRefund = (Button) findViewById(R.id.btn_refund);
		btnRefund.setOnClickListener(this);
		express_xx = (TextView) findViewById(R.id.express_xx);
		express_no = (TextView) findViewById(R.id.express_no);
		// 订单图片
		mOrderimg = (ImageView) findViewById(R.id.detail_img);
		// The URL is built before the check but used only when order.image is non-empty.
		String imageUrl = (Interface.DNS_NAME + "static/" + order.image);
		if (!TextUtils.isEmpty(order.image)) {
			ImageLoader.getInstance().displayImage(imageUrl, mOrderimg);
		} else {
			mOrderimg.setImageResource(R.drawable.default_pic_small);
		}
		// 商品名字
		mGoodName = (TextView) findViewById(R.id.detail_list_title);
		mGoodName.setText(order.product);
		// 商品状态
		mGoodStatus = (TextView) findViewById(R.id.detail_state);
		if (comment) {
			mGoodStatus.setText("未评价");
		} else if (finished) {
			mGoodStatus.setText("已评价");
		} else {
			// Status codes "1", "2" and "3" set the label and section visibility; any other value
			// leaves the label as laid out.
			switch (order.status) {
			case "1": // 待发货
				mGoodStatus.setText("已付款");
				rlRefund.setVisibility(View.VISIBLE);
				break;
			case "2": // 待收货
				mGoodStatus.setText("已发货");
				break;
			case "3": // 已完成
				mGoodStatus.setText("已完成");
				rlExpress.setVisibility(View.VISIBLE);
				btnEnter.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		// 订单金额
		mGoodAmount = (TextView) findViewById(R.id.detail_list_amount);
		mGoodAmount.setText(order.origin);
		// 付款时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// pay_time is in seconds and must parse as a long; multiplying by 1000 gives milliseconds,
		// so "1" becomes 1000 ms.
		String payTime = sdf.format(new Date(Long.parseLong(order.pay_time)
				* 1000));
		mOrderPayTime = (TextView) findViewById(R.id.detail_pay_time);
		mOrderPayTime.setText(payTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit: // 确认收货
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否确认收货？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The request is sent only after the user picks the positive dialog button;
					// "取消" just closes the dialog.
					api.orderEnter(order.id, new Callback<OrderEnterVO<String>>() {

						@Override
						public void success(OrderEnterVO<String> arg0,
								Response arg1) {
							// Any status other than 1 is a refusal and shows the server's message.
							if (arg0 != null && arg0.status != 1) {
								showToast(arg0.getMsg());
								return;
							}
							finishComment = true;
							showToast("确认收货成功");
							Intent intent = new Intent();
							intent.putExtra("finished", finishComment);
							// The result is recorded now but delivered only when this screen
							// finishes, telling the caller the order moved on.
							setResult(RESULT_OK, intent);
							// Hiding the button stops a second confirmation from this screen.
							btnEnter.setVisibility(View.GONE);
							mGoodStatus.setText("已完成");
						}

						@Override
						public void failure(RetrofitError arg0) {
							showToast("确认收货失败，请重试");
						}
					});
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.btn_evaluate: // 发表评论
			String order_id = order.id;
			String partner_id = order.partner_id;
			String comment_content = commentEt.getText().toString();
			// Both ids must be non-empty or the click does nothing. After that, the content is
			// checked before the rating, and each check shows its own toast and stops.
			if (!order_id.isEmpty() && !partner_id.isEmpty()) {
				if (comment_content.isEmpty()) {
					Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
					break;
				}
				if (commentRating == 0) {
					Toast.makeText(this, "请给商品评分", Toast.LENGTH_SHORT).show();
					break;
				}
				// This local client shadows the api field for this one call.
				XTApiClient api = new XTApiClient();
				api.orderComment(order_id, partner_id, comment_content,
						commentRating, new Callback<ResultVo>() {
							@Override
							public void success(ResultVo result, Response arg1) {
								if (result != null) {
									// Status 1 closes the form and reports success, status 2 shows
									// the server's message, and any other status shows a generic
									// failure; a null result changes nothing.
									if (result.getStatus() == 1) {
										rlEvaluate.setVisibility(View.GONE);
										mGoodStatus.setText("已评价");
										finishComment = true;
										Intent intent = new Intent();
										intent.putExtra("finished",
												finishComment);
										// Returns finished=true to the caller once this screen
										// closes, as the confirm-receipt path does.
										setResult(RESULT_OK, intent);
										showToast("发布成功");
									} else if (result.getStatus() == 2) {
										showToast(result.getMsg());
									} else {
										showToast("发布失败");
									}
								}
							}

							@Override
							public void failure(RetrofitError arg0) {
								showToast("发布失败，请重试");
							}
						});
			}
			break;
		case R.id.btn_refund: // 申请退款
			userRefund();
			break;
		default:
			break;
		}
	}

	/**
	 * 申请退款
	 */
	private void userRefund() {
		// Sends a refund request for the current order; the row holding this button is shown only
		// for status "1" and is hidden once detail.rstate is not "normal".
		XTApiClient api = new XTApiClient();
		api.userRefund(order.id, new Callback<ResultVo<String>>() {
			@Override
			public void success(ResultVo<String> result, Response arg1) {
				if (result != null) {
					if (result.getStatus() == 1) {
						finishComment = true;
						showToast("申请成功，等待商家确认");
						Intent intent = new Intent();
						intent.putExtra("refund", finishComment);
						setResult(RESULT_OK, intent);
						// On success the screen closes at once so the caller receives the "refund"
						// extra; on a refused request it stays open showing the server's message.
						finish();
					} else {
						showToast(result.getMsg());
					}
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
				// A network or HTTP error leaves the screen as it was so the user can tap refund
				// again.
				showToast("申请失败，请重试");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
