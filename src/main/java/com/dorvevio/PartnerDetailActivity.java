/*
 * Shows one partner's profile, built first from the PartnerDetail cached in CacheManager and then
 * completed from a getSellerInfo request that fills the deal and comment lists. onCreate reads the
 * cache, has initView fill the header and wire listeners, then starts the request. The loading
 * overlay is hidden by a 1500 ms timer, whatever the request does. The coordinate array ll, filled
 * once in initView, is shared by every map entry point. Tapping a deal stores a ProductInfo in
 * CacheManager before ProductActivity opens, so the product travels through the cache rather than
 * the intent.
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

import com.vellavex.util.ListviewUtils;
import com.vellavex.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.adapter.SellerInfoCommentAdapter;
import com.dorvevio.adapter.SellerInfoTeamAdapter;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.PartnerDetail;
import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.map.MapActivity;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.SellerTuanInfo;
import com.dorvevio.model.SellersInfo;
import com.dorvevio.model.SellersInfoVo;
import com.dorvevio.net.XTApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PartnerDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * map_icon gets its own anonymous listener in initView, so only logo_imageview, tv_address and
	 * tv_phone reach this activity's onClick.
	 */
	private ImageView  logo_imageview, map_icon;
	private TextView tv_title,tv_comment_seller1, tv_address, tv_phone, tv_comment_seller2;
	private RatingBar tv_ratbar_seller1, tv_ratbar_seller2;
	private ListView listview_tuan, listview_comment;
	
	/**
	 * Set only by a successful request whose status is 1 and whose result is non-null.
	 */
	private SellersInfoVo sellersInfoVo;
	private RelativeLayout loadinglayout;
	private LinearLayout tuanlayout;
	
	/**
	 * Read from CacheManager in onCreate; querySellerInfo sets it to null when the intent carries
	 * a "seller_id" extra, after which every handler guarded by a null check does nothing.
	 */
	private PartnerDetail currentSeller;
	/**
	 * Holds {latitude, longitude}. Both stay 0.0 unless the partner has non-empty lat and lng
	 * strings, for example "39.9" and "116.4" give {39.9, 116.4}.
	 */
	private double[] ll =new double[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_info);
		setTitle(getString(R.string.seller_info_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// initView runs before querySellerInfo, so the header is drawn from this cached detail
		// before any intent extras are considered.
		currentSeller = CacheManager.getInstance().getCurrentDetail();
		initView();
		querySellerInfo();
		// The overlay is hidden by this timer alone; neither the success nor the failure callback
		// touches loadinglayout.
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
		map_icon = (ImageView) findViewById(R.id.icon_map);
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
		
		// Reads the cache a second time, giving the same detail onCreate already loaded.
		if (getIntent()!=null && getIntent().getStringExtra("seller_id")!=null) {
			currentSeller = CacheManager.getInstance().getCurrentDetail();
		}
		
		if (currentSeller!=null) {
			if (currentSeller.getLat()!=null && !currentSeller.getLat().isEmpty()
					&& currentSeller.getLng()!=null && !currentSeller.getLng().isEmpty()) {
				ll[0]=Double.parseDouble(currentSeller.getLat());
				ll[1]=Double.parseDouble(currentSeller.getLng());
			}
			if (currentSeller.getImage()!=null) {
				String image = currentSeller.getImage();
				// URLs that already start with IMAGE_APP_HOST are used as they are. Other values
				// are treated as relative paths, so "a.jpg" becomes DNS_NAME + "static/a.jpg".
				if (image.startsWith(Interface.IMAGE_APP_HOST)) {
					ImageLoader.getInstance().displayImage(image, logo_imageview);
				}else{
					ImageLoader.getInstance().displayImage(Interface.DNS_NAME + "static/" + image, logo_imageview);
				}
			}
			
			// The title wins over the username. If both are null or empty, the text view keeps its
			// layout text.
			if (currentSeller.getTitle()!=null && !(currentSeller.getTitle().isEmpty())) {
				tv_title.setText(currentSeller.getTitle());
			}else if (currentSeller.getUsername()!=null && !(currentSeller.getUsername().isEmpty())){
				tv_title.setText(currentSeller.getUsername());
			}
			
			// Both rating bars and both grade labels show the same value, so a grade of "4.5"
			// becomes 4.5 stars and the text "4.5分".
			tv_ratbar_seller1.setRating(Float.parseFloat(currentSeller.getComment_grade()));
			tv_ratbar_seller2.setRating(Float.parseFloat(currentSeller.getComment_grade()));
			tv_comment_seller1.setText(currentSeller.getComment_grade() + "分");
			tv_comment_seller2.setText(currentSeller.getComment_grade() + "分");
			tv_address.setText(currentSeller.getAddress());
			if (currentSeller.getPhone()!=null) {
				tv_phone.setText(currentSeller.getPhone());
			}else {
				tv_phone.setText("");
			}
		}
		map_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentSeller!=null) {
					Intent intent = new Intent(PartnerDetailActivity.this,
							MapActivity.class);
					// A coordinate of exactly 0 counts as no location, so an unset ll produces the
					// no_map_info toast instead of opening the map.
					if (ll[0]==0 || ll[1]==0) {
						showToast(R.string.no_map_info);
						return;
					}else {
						intent.putExtra("ll", ll);
					}
					startActivity(intent);
				}
			}
		});
		
		listview_tuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The deal carries the partner shown on this screen.
				SellerTuanInfo sellerTuan = (SellerTuanInfo) parent.getAdapter().getItem(position);
				if (sellerTuan!=null) {
					// Stays null when currentSeller has been cleared for a seller_id launch, and
					// the product is then built without a partner.
					PartnerInfo seller = null;
					if (currentSeller!=null) {
						seller = new PartnerInfo(currentSeller.getId(), currentSeller.getUsername(), 
								currentSeller.getTitle(), currentSeller.getPhone(), currentSeller.getAddress(), 
								currentSeller.getImage());
					}
					// The fields that have no counterpart on SellerTuanInfo are filled with fixed
					// values: "origin", "0", three zeros and empty strings.
					ProductInfo currentProduct = new ProductInfo(sellerTuan.getId(), sellerTuan.getUser_id(), sellerTuan.getTitle(), 
							sellerTuan.getTeam_type(), sellerTuan.getSummary(), sellerTuan.getCity_id(), sellerTuan.getCity_ids(), 
							sellerTuan.getGroup_id(), sellerTuan.getSystem(), sellerTuan.getTeam_price(), sellerTuan.getMarket_price(), 
							sellerTuan.getExpire_time(), sellerTuan.getBegin_time(), sellerTuan.getEnd_time(), sellerTuan.getProduct(), 
							sellerTuan.getCondbuy(), sellerTuan.getMobile(), sellerTuan.getPer_number(), sellerTuan.getPermin_number(), 
							sellerTuan.getMin_number(), sellerTuan.getMax_number(), sellerTuan.getNow_number(), sellerTuan.getPre_number(), 
							"origin", sellerTuan.getAllowrefund(), sellerTuan.getImage(), sellerTuan.getNotice(), 
							sellerTuan.getReach_time(), seller, sellerTuan.getCredit(), "0" ,sellerTuan.getBonus(), 
							sellerTuan.getExpress_relate(), 0, 0, 0, "", "", "", sellerTuan.getDream(),
							sellerTuan.getDelivery(), "", "");
					CacheManager.getInstance().setCurrentProduct(currentProduct);
					
					Intent intent = new Intent(PartnerDetailActivity.this, ProductActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	private void querySellerInfo() {
		// Falls back to an empty id when there is neither a "seller_id" extra nor a cached detail;
		// the request is still sent.
		String partner_id = "";
		if (getIntent()!=null && getIntent().getStringExtra("seller_id")!=null) {
			partner_id = getIntent().getStringExtra("seller_id");
			currentSeller = null;
		}else if(currentSeller!=null){
			partner_id = currentSeller.getId();
		}
		XTApiClient xtApiClient = new XTApiClient();
		xtApiClient.getSellerInfo(partner_id , new Callback<ResultVo<SellersInfoVo>>(){

			@Override
			public void success(ResultVo<SellersInfoVo> result,
					Response response) {
				// Only status 1 fills the lists. Any other status, like a failure, leaves them
				// without adapters.
				if (result.getStatus()==1) {
					if (result.getResult()!=null) {
						sellersInfoVo = result.getResult();
						if (sellersInfoVo.getTeam()!=null) {
							listview_tuan.setAdapter(new SellerInfoTeamAdapter(PartnerDetailActivity.this, sellersInfoVo.getTeam()));
							// After each adapter is set, the list is resized to fit its rows.
							ListviewUtils.setListViewHeightBasedOnChildren(listview_tuan);
						}else{
							// A null team list hides the whole deal section, while a null order
							// list only leaves the comment list empty.
							tuanlayout.setVisibility(View.GONE);
						}
						if (sellersInfoVo.getOrder()!=null) {
							listview_comment.setAdapter(new SellerInfoCommentAdapter(PartnerDetailActivity.this, sellersInfoVo.getOrder()));
							ListviewUtils.setListViewHeightBasedOnChildren(listview_comment);
						}
							
					}
				}
				// currentSeller is null here only when the activity was launched with "seller_id",
				// so the intent's "image" and "title" extras replace the header. The same
				// host/static URL rule applies as in initView.
				if (currentSeller==null && getIntent()!=null) {
					if (getIntent().getStringExtra("image")!=null) {
						if (getIntent().getStringExtra("image").startsWith(Interface.IMAGE_APP_HOST)) {
							ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), logo_imageview);
						}else {
							ImageLoader.getInstance().displayImage(Interface.DNS_NAME + "static/" + getIntent().getStringExtra("image"), logo_imageview);
						}
					}
					if (getIntent().getStringExtra("title")!=null) {
						tv_title.setText(getIntent().getStringExtra("title"));
					}
				}
			}
			// On failure the lists stay empty and an error toast is shown; only the timer in onCreate
			// removes the overlay.
			@Override
			public void failure(RetrofitError error) {
				showToast(R.string.connecting_error);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.logo_imageview:
			// The intent carries only the type "partner" and no partner id.
			Intent i = new Intent(this, SellerPhotoActivity.class);
			i.setType("partner");
			startActivity(i);
			break;
		case R.id.icon_map:
			if (currentSeller!=null) {
				Intent intent1 = new Intent(this,
						MapActivity.class);
				intent1.putExtra("ll", ll);
				startActivity(intent1);
			}
			break;
		case R.id.phone_textview:
			// Dials only when the phone string is non-empty, and opens the dialer rather than
			// placing the call.
			if (currentSeller!=null && !TextUtils.isEmpty(currentSeller.getPhone())) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentSeller.getPhone())));
			}
			break;
		case R.id.address_textview:
			// Requires both stored strings to pass StringUtil.isNum, unlike the map icon, which
			// checks ll for zeros.
			if (currentSeller!=null && StringUtil.isNum(currentSeller.getLng())
					&& StringUtil.isNum(currentSeller.getLat())) {
				Intent intent2 = new Intent(this, MapActivity.class);
				intent2.putExtra("ll", ll);
				startActivity(intent2);
			}
			break;

		default:
			break;
		}
	}
}
