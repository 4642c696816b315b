/*
 * Shows a seller's profile page: logo, name, rating, address, phone, the seller's group-buy deals
 * and its order comments. onCreate first fills the header from the seller held in CacheManager.
 * querySellerInfo then fetches the deal and comment lists by partner id and fills the two
 * ListViews in the Retrofit callback. When the intent carries a "seller_id" extra, that id is
 * used, the cached seller is dropped, and the header is refilled from the "image" and "title"
 * extras instead. Taps on a deal, the logo, the phone, the address and the map icon open the
 * product, photo, dialer and map screens.
 */
package com.dorvevio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavex.util.ListviewUtils;
import com.vellavex.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.adapter.SellerInfoCommentAdapter;
import com.dorvevio.adapter.SellerInfoTeamAdapter;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.map.MapActivity;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.SellerTuanInfo;
import com.dorvevio.model.SellersInfo;
import com.dorvevio.model.SellersInfoVo;
import com.dorvevio.net.XTApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SellerInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout loadinglayout;
	private ImageView logo_imageview;
	private ImageView map_icon;
	private TextView tv_title;
	private RatingBar tv_ratbar_seller1;
	private TextView tv_comment_seller1;
	private RatingBar tv_ratbar_seller2;
	private TextView tv_comment_seller2;
	private TextView tv_address;
	private TextView tv_phone;

	private ListView listview_tuan;
	private ListView listview_comment;

	/**
	 * Set only by a successful querySellerInfo response; holds the team (deal) and order (comment)
	 * lists.
	 */
	private SellersInfoVo sellersInfoVo;
	/**
	 * Seller taken from CacheManager; querySellerInfo sets it to null when a "seller_id" extra is
	 * present, which turns off the phone, address and map-icon actions that check it.
	 */
	private SellersInfo currentSeller;

	private LinearLayout tuanlayout;

	/**
	 * Latitude at index 0 and longitude at index 1, passed as the "ll" extra to MapActivity; both
	 * stay 0 unless the seller has non-empty coordinates.
	 */
	protected double[] ll = new double[2];

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_info);
		setTitle(getString(R.string.seller_info_title));

		// 开启icon上的返回按钮
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must be read before initView, which fills the header from it, and before
		// querySellerInfo, which falls back to its id.
		currentSeller = CacheManager.getInstance().getCurrentSeller();
		initView();
		querySellerInfo();

		// Hides the loading overlay after a fixed 1500 ms, whether or not the seller request has
		// returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				loadinglayout.setVisibility(View.GONE);
			}
		}, 1500);
	}

	private void initView() {
		loadinglayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		tuanlayout = (LinearLayout) findViewById(R.id.tuanlayout);

		logo_imageview = (ImageView) findViewById(R.id.logo_imageview);
		logo_imageview.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.title_textview);
		tv_ratbar_seller1 = (RatingBar) findViewById(R.id.ratingBar_titile);
		tv_comment_seller1 = (TextView) findViewById(R.id.comment_grade_textview);
		tv_ratbar_seller2 = (RatingBar) findViewById(R.id.ratingBar_comment);
		tv_comment_seller2 = (TextView) findViewById(R.id.comment_grade2_textview);
		tv_address = (TextView) findViewById(R.id.address_textview);
		tv_address.setOnClickListener(this);
		tv_phone = (TextView) findViewById(R.id.phone_textview);
		tv_phone.setOnClickListener(this);
		listview_tuan = (ListView) findViewById(R.id.tuan_listView);
		listview_comment = (ListView) findViewById(R.id.comment_listView);
		map_icon = (ImageView) findViewById(R.id.icon_map);

		// Rereads the same cached seller as onCreate, so the result is unchanged unless the cache
		// was altered in between.
		if (getIntent() != null
				&& getIntent().getStringExtra("seller_id") != null) {
			currentSeller = CacheManager.getInstance().getCurrentSeller();

		}
		if (currentSeller != null) {

			// 经纬度
			if (!TextUtils.isEmpty(currentSeller.getLat())
					&& !TextUtils.isEmpty(currentSeller.getLng())) {
				// Both values must be non-empty to get here; otherwise ll keeps its zeros and the
				// map icon shows the no-map-info toast.
				ll[0] = Double.parseDouble(currentSeller.getLat());
				ll[1] = Double.parseDouble(currentSeller.getLng());
			}

			if (currentSeller.getImage() != null) {
				String image = currentSeller.getImage();
				// Full URLs on the image host are used as they are; any other value is treated as
				// a relative path, e.g. "a.jpg" becomes DNS_NAME + "static/a.jpg".
				if (image.startsWith(Interface.IMAGE_APP_HOST)) {
					ImageLoader.getInstance().displayImage(image,
							logo_imageview);
				} else {
					ImageLoader.getInstance().displayImage(
							Interface.DNS_NAME + "static/" + image,
							logo_imageview);
				}
			}
			// The title is preferred, then the username; if both are null or empty, the layout's
			// own text stays.
			if (currentSeller.getTitle() != null
					&& !currentSeller.getTitle().isEmpty()) {
				tv_title.setText(currentSeller.getTitle());
			} else if (currentSeller.getUsername() != null
					&& !currentSeller.getUsername().isEmpty()) {
				tv_title.setText(currentSeller.getUsername());
			}
			// The same grade drives both rating bars and both labels, which show it with the "分"
			// suffix.
			tv_ratbar_seller1.setRating(currentSeller.getComment_grade());
			tv_ratbar_seller2.setRating(currentSeller.getComment_grade());
			tv_comment_seller1.setText(currentSeller.getComment_grade() + "分");
			tv_comment_seller2.setText(currentSeller.getComment_grade() + "分");
			tv_address.setText(currentSeller.getAddress());
			if (currentSeller.getPhone() != null) {
				tv_phone.setText(currentSeller.getPhone());
			} else {
				tv_phone.setText("");
			}

		}

		// 团购项目点击事件
		listview_tuan
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Builds a ProductInfo from the tapped deal plus a PartnerInfo from the
						// cached seller. It stores that as the current product in CacheManager,
						// then opens ProductActivity.
						SellerTuanInfo tuanInfo = (SellerTuanInfo) parent.getAdapter().getItem(position);

						if (tuanInfo != null) {
							SellersInfo currentSeller = CacheManager
									.getInstance().getCurrentSeller();
							// Stays null when no seller is cached, and ProductInfo receives it as
							// is.
							PartnerInfo partnerInfo = null;
							if (currentSeller != null) {
								partnerInfo = new PartnerInfo(
										currentSeller.getId(),
										currentSeller.getUsername(),
										currentSeller.getTitle(),
										currentSeller.getPhone(),
										currentSeller.getAddress(),
										currentSeller.getImage());
							}


							// Fields the deal does not carry are passed as fixed values such as
							// "origin", "0", zeros and empty strings.
							ProductInfo productInfo = new ProductInfo(
									tuanInfo.getId(), tuanInfo.getUser_id(),
									tuanInfo.getTitle(), tuanInfo.getTeam_type(),
									tuanInfo.getSummary(), tuanInfo.getCity_id(),
									tuanInfo.getCity_ids(), tuanInfo.getGroup_id(),
									tuanInfo.getSystem(), tuanInfo
											.getTeam_price(), tuanInfo
											.getMarket_price(), tuanInfo
											.getExpire_time(), tuanInfo
											.getBegin_time(), tuanInfo
											.getEnd_time(), tuanInfo.getProduct(),
									tuanInfo.getCondbuy(), tuanInfo.getMobile(),
									tuanInfo.getPer_number(), tuanInfo
											.getPermin_number(), tuanInfo
											.getMin_number(), tuanInfo
											.getMax_number(),
									tuanInfo.getNow_number(), tuanInfo
											.getPre_number(), "origin",
									tuanInfo.getAllowrefund(),
									tuanInfo.getImage(), tuanInfo.getNotice(),
									tuanInfo.getReach_time(), partnerInfo,
									tuanInfo.getCredit(), "0",
									tuanInfo.getBonus(),
									tuanInfo.getExpress_relate(), 0, 0, 0, "",
									"", "", tuanInfo.getDream(),
									tuanInfo.getDelivery(), "", "");

							CacheManager.getInstance().setCurrentProduct(
									productInfo);
							Intent intent = new Intent(SellerInfoActivity.this,
									ProductActivity.class);
							startActivity(intent);
						}
					}
				});

		map_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSeller != null) {
					// 当经纬度为0时进行提示
					if (ll[0] == 0 || ll[1] == 0) {
						showToast(R.string.no_map_info);
					} else {
						Intent intent = new Intent(SellerInfoActivity.this,
								MapActivity.class);
						intent.putExtra("ll", ll);
						startActivity(intent);
					}
				}
			}
		});

	}

	private void querySellerInfo() {
		// An empty id is sent when there is neither an extra nor a cached seller.
		String partner_id = "";
		if (getIntent() != null
				&& getIntent().getStringExtra("seller_id") != null) {
			partner_id = getIntent().getStringExtra("seller_id");
			// Clearing the seller makes the success callback fill the header from the intent
			// extras.
			currentSeller = null;
		} else if (currentSeller != null) {
			partner_id = currentSeller.getId();
		}

		XTApiClient client = new XTApiClient();
		client.getSellerInfo(partner_id,
				new retrofit.Callback<ResultVo<SellersInfoVo>>() {

					@Override
					public void failure(RetrofitError error) {
						
						// Only a toast is shown; the lists stay empty and the deal section stays
						// visible.
						SellerInfoActivity.this
								.toast(getString(R.string.connecting_error));
					}

					@Override
					public void success(ResultVo<SellersInfoVo> result,
							Response response) {
						// Status 1 with a body counts as success; any other response leaves the
						// lists untouched but still runs the header fallback below.
						if (result.getStatus() == 1 && result.getResult() != null) {
							sellersInfoVo = result.getResult();

							if (sellersInfoVo.getTeam() != null) {
								listview_tuan
										.setAdapter(new SellerInfoTeamAdapter(
												SellerInfoActivity.this,
												sellersInfoVo.getTeam()));
								// Runs after setAdapter so the height is worked out from the rows
								// just set.
								ListviewUtils
										.setListViewHeightBasedOnChildren(listview_tuan);
							} else {
								// A missing deal list hides the whole deal section, while a
								// missing order list just leaves the comment list empty.
								tuanlayout.setVisibility(View.GONE);
							}
							if (sellersInfoVo.getOrder() != null) {
								listview_comment
										.setAdapter(new SellerInfoCommentAdapter(
												SellerInfoActivity.this,
												sellersInfoVo.getOrder()));
								ListviewUtils
										.setListViewHeightBasedOnChildren(listview_comment);
							}

						}

						// Holds when querySellerInfo cleared the seller for a "seller_id" extra or
						// when no seller was cached; the same host check as in initView picks the
						// image URL.
						if (currentSeller == null && getIntent() != null) {
							if (getIntent().getStringExtra("image") != null) {
								if (getIntent()
										.getStringExtra("image")
										.startsWith(
												Interface.IMAGE_APP_HOST))
									ImageLoader
											.getInstance()
											.displayImage(
													getIntent()
															.getStringExtra(
																	"image"),
													logo_imageview);
								else {
									ImageLoader
											.getInstance()
											.displayImage(
													Interface.DNS_NAME
															+ "static/"
															+ getIntent()
																	.getStringExtra(
																			"image"),
													logo_imageview);
								}
							}
							if (getIntent().getStringExtra("title") != null) {
								tv_title.setText(getIntent().getStringExtra(
										"title"));
							}
						}
					}
				});
	}

	/**
	 * Long-duration toast used for the network error.
	 */
	private void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens SellerPhotoActivity without an intent type, so it shows the cached seller's
		// images.
		case R.id.logo_imageview:
			intent = new Intent(SellerInfoActivity.this,
					SellerPhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.icon_map:
			// 地图icon
			intent = new Intent(this, MapActivity.class);
			intent.putExtra("ll", ll);
			startActivity(intent);
		case R.id.phone_textview:
			// 电话
			if (currentSeller != null) {
				String phoneNum = currentSeller.getPhone();
				if (!TextUtils.isEmpty(phoneNum)) {
					String url = String.format("tel:%s", phoneNum);
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				}
			}
			break;
		case R.id.address_textview:
			// 地图
			intent = new Intent(this, MapActivity.class);
			// Opens the map only when both coordinates are present and StringUtil.isNum accepts
			// them; ll itself was filled in initView.
			if (currentSeller != null
					&& currentSeller.getLng() != null
					&& StringUtil.isNum(currentSeller.getLng())
					&& currentSeller.getLat() != null
					&& StringUtil.isNum(currentSeller.getLat())) {
				
				intent.putExtra("ll", ll);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

}
