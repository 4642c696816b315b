/*
 * Shows up to three images of a seller taken from CacheManager. When the launching intent has a
 * MIME type, the images come from the cached PartnerDetail and their paths go through CompleteUrl.
 * Otherwise they come from the cached SellersInfo, and every path is prefixed with DNS_NAME +
 * "static/". A null image path hides its view.
 */
package com.dorvevio;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.PartnerDetail;
import com.dorvevio.model.SellersInfo;

public class SellerPhotoActivity extends BaseActivity {
	private ImageView imageView1, imageView2;
	private ImageView imageView3;
	private ImageView imageView_standby1,imageView_standby2;

	/**
	 * The layout must be set before initView looks up the views and initData fills them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_activity_seller_photo));
		setContentView(R.layout.activity_seller_photo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		initData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; close this screen.
			finish();
			break;
		default:
			break;
		}
		// Home is still passed to the superclass after finish.
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		imageView1 = (ImageView) findViewById(R.id.imageView1);
	
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView_standby1 = (ImageView) findViewById(R.id.imageView_standby1);
		imageView_standby2 = (ImageView) findViewById(R.id.imageView_standby2);
	}

	private void initData() {

		// The intent type only picks the data source; its value is not read.
		if (getIntent().getType() != null) {

			PartnerDetail partnerDetail = CacheManager.getInstance()
					.getCurrentDetail();
			// For the first two images, a null path removes the view (GONE) and makes its standby
			// view INVISIBLE, so the standby keeps its space; the third image only turns
			// INVISIBLE.
			if (partnerDetail.getImage() != null) {
				String url=CompleteUrl(partnerDetail.getImage());
				ImageLoader.getInstance().displayImage(url,
						imageView1);
			} else {
				imageView1.setVisibility(View.GONE);
				imageView_standby1.setVisibility(View.INVISIBLE);
			}

			if (partnerDetail.getImage1() != null) {
				String url=CompleteUrl(partnerDetail.getImage1());
				ImageLoader.getInstance().displayImage(url,
						imageView2);
			} else {
				imageView2.setVisibility(View.GONE);
				imageView_standby2.setVisibility(View.INVISIBLE);
			}

			if (partnerDetail.getImage2() != null) {
				String url=CompleteUrl(partnerDetail.getImage2());
				ImageLoader.getInstance().displayImage(url,
						imageView3);
			} else {
				imageView3.setVisibility(View.INVISIBLE);
			}

		} else {

		// Paths here are always prefixed with DNS_NAME + "static/", without the host check that
		// CompleteUrl does.
		SellersInfo currentSeller = CacheManager.getInstance()
				.getCurrentSeller();

		if (currentSeller.getImage() != null) {
			ImageLoader.getInstance().displayImage(
					Interface.DNS_NAME + "static/" + currentSeller.getImage(),
					imageView1);
		} else {
			imageView1.setVisibility(View.GONE);
			imageView_standby1.setVisibility(View.INVISIBLE);
		}

		if (currentSeller.getImage1() != null) {
			ImageLoader.getInstance().displayImage(
					Interface.DNS_NAME + "static/" + currentSeller.getImage1(),
					imageView2);
		} else {
			imageView2.setVisibility(View.GONE);
			imageView_standby2.setVisibility(View.INVISIBLE);
		}

		if (currentSeller.getImage2() != null) {
			ImageLoader.getInstance().displayImage(
					Interface.DNS_NAME + "static/" + currentSeller.getImage2(),
					imageView3);
		} else {
			imageView3.setVisibility(View.INVISIBLE);
		}
		}

	}
	
	
	//完整化图片路径
	private String CompleteUrl(String route){
		
		// Leaves URLs already on IMAGE_APP_HOST unchanged and turns anything else, e.g. "p/1.jpg",
		// into DNS_NAME + "static/p/1.jpg".
		if(!route.startsWith(Interface.IMAGE_APP_HOST))
		{
			route=Interface.DNS_NAME + "static/"+route;
		}
		
		return route;
	}
}
