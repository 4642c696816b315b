/*
 * Lazily created singleton around one LocationClient. Every method except init does nothing while
 * the client is null, so calls made before init are silently ignored. Listeners are registered on
 * the current client only, so a later init leaves them on the stopped old client.
 */
package com.vellavex.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Singleton over the location client. GroupBuyApplication calls init once; the screens start and
 * stop the service, ask for a fix and (un)register their listeners, which get the fixes on the
 * main thread.
 */
public class BaiduLocationManager {

	private static BaiduLocationManager instance;

	private LocationClient client;

	private BaiduLocationManager() {
	}

	/**
	 * The method is synchronized so that two first calls made at the same time still create only
	 * one instance.
	 */
	public static synchronized BaiduLocationManager getInstance() {
		if (instance == null) {
			instance = new BaiduLocationManager();
		}
		return instance;
	}

	/** Replaces the client with one on this context; the old one is stopped. */
	public void init(Context context) {
		if (client != null) {
			// Stopping the old client first means only one client runs after a second init.
			client.stop();
		}
		client = new LocationClient(context);
	}

	public void startService() {
		if (client != null) {
			client.start();
		}
	}

	public void stopService() {
		if (client != null) {
			client.stop();
		}
	}

	public void requestLocation() {
		if (client != null) {
			client.requestLocation();
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (client != null) {
			client.registerLocationListener(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		if (client != null) {
			client.unRegisterLocationListener(listener);
		}
	}
}
