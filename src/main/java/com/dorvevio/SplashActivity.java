/*
 * Shows a splash image and then opens MainActivity, finishing itself. Every branch posts message 1
 * with a 2000 ms delay, and handleMessage turns that message into the switch. One specific package
 * name gets a fixed local loading image; other builds fetch a splash image from the server when a
 * network is up and fall back to start_bg. onDestroy cancels the pending message, and
 * onActivityResult saves a chosen city before it also opens MainActivity.
 */
package com.dorvevio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.vellavex.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.SplashImgInfo;
import com.dorvevio.net.XTApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 引导界面活动对象
 * */
public class SplashActivity extends Activity implements Handler.Callback{
	/**
	 * Created with this activity as its callback, so delayed messages arrive in handleMessage.
	 */
	private Handler mHander;
	private ImageView imgView;
    private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHander=new Handler(this);

        // start_bg stands in while loading, for an empty URI and on failure, so the screen always
        // has an image.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.start_bg)
                .showImageForEmptyUri(R.drawable.start_bg)
                .showImageOnFail(R.drawable.start_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
		// This package builds its splash in code and skips the server request.
		if(getPackageName().equalsIgnoreCase("com.groupbuy.fuxutuan")){
			ImageView imageView = new ImageView(this);
	        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	        		ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        imageView.setImageResource(R.drawable.loading);
	        imageView.setBackgroundColor(Color.parseColor("#F6F6F6"));
	        imageView.setLayoutParams(params);
	        setContentView(imageView);
            mHander.sendEmptyMessageDelayed(1,2000);
		}else{
            setContentView(R.layout.activity_splash);
	        imgView = (ImageView) findViewById(R.id.splashImageView);
	        setSplashImg();
		}
	}

    private void setSplashImg(){

        // With no network the request is skipped; all three other paths still schedule the same
        // 2000 ms handoff.
        if(isConnectedNetwork()){
            XTApiClient apiClient = new XTApiClient();
            apiClient.getSplashImg(new Callback<ResultVo<SplashImgInfo>>() {
                @Override
                public void success(ResultVo<SplashImgInfo> resultVo, Response resp) {
                    if (resultVo != null && resultVo.getStatus() == 1 && StringUtil.isNotEmpty(resultVo.getResult().getImg())) {
                        // The server returns a path that is joined to DNS_NAME to form the full
                        // image URL.
                        ImageLoader.getInstance().displayImage(Interface.DNS_NAME + resultVo.getResult().getImg(), imgView, options);
                    } else {
                        imgView.setBackgroundResource(R.drawable.start_bg);
                    }
                    mHander.sendEmptyMessageDelayed(1,2000);
                }
                @Override
                public void failure(RetrofitError error) {
                    imgView.setBackgroundResource(R.drawable.start_bg);
                    mHander.sendEmptyMessageDelayed(1,2000);
                }
            });
        }else{
            imgView.setBackgroundResource(R.drawable.start_bg);
            mHander.sendEmptyMessageDelayed(1,2000);
        }
    }

    /**
     * No active network counts as disconnected, so false comes back instead of a null dereference.
     */
    public boolean isConnectedNetwork(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni =cm.getActiveNetworkInfo();
        return ni!=null ? ni.isAvailable() : false;
    }
	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 is the only one handled; returning true marks every message as consumed.
		switch(msg.what){
		case 1:
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result with data stores the city; the id and city extras are saved under
		// fixed preference keys.
		if (resultCode == Activity.RESULT_OK && data != null) {
			SharedPreferences sharedPref = this.getSharedPreferences(
					"com.dorvevio.share_prefers_name",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("com.dorvevio.selected_city_id",
					data.getStringExtra("id"));
			editor.putString(
					"com.dorvevio.selected_city_name",
					data.getStringExtra("city"));
			// commit writes synchronously, so the values are stored before MainActivity starts
			// below.
			editor.commit();// 提交刷新数据
		}
		// start main activity
		Intent intent = new Intent(this, MainActivity.class);
		// MainActivity starts whether or not a city was returned.
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending message stops a destroyed splash from starting MainActivity later.
		mHander.removeMessages(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so JPush is told when this screen pauses and resumes.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

}
