/*
 * Small working replacement for the Baidu location SDK's client, handing on to Android's
 * LocationManager: start subscribes to the GPS and network providers' updates, requestLocation
 * reports the last known fix. Each fix is reported as a BDLocation (type 61 for GPS, 161 for
 * network) with an address from android.location.Geocoder when present (looked up on a worker
 * thread), else "lat,lng" text; listeners are called on the main thread. A missing permission
 * or provider gives no fix.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final LocationManager manager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public void start() {
		if (started || manager == null) {
			return;
		}
		started = true;
		for (String provider : PROVIDERS) {
			try {
				// Interval and distance are fixed here, while the Baidu client takes its scan span
				// from setLocOption, which this stub lacks.
				manager.requestLocationUpdates(provider, 5000, 10, updates, Looper.getMainLooper());
			} catch (SecurityException e) {
				// no permission: no fix
			} catch (IllegalArgumentException e) {
				// no such provider: no fix
			}
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		try {
			manager.removeUpdates(updates);
		} catch (SecurityException e) {
			// nothing was subscribed
		}
	}

	/** Reports the newest last known fix of the GPS or network provider, if any. */
	public void requestLocation() {
		if (manager == null) {
			return;
		}
		Location best = null;
		for (String provider : PROVIDERS) {
			Location l = null;
			try {
				l = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// no permission: no fix
			} catch (IllegalArgumentException e) {
				// no such provider: no fix
			}
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		// When no provider has a fix, the listener is not called at all, whereas the Baidu client
		// still calls it with a failure value in getLocType.
		if (best != null) {
			report(best);
		}
	}

	private void report(Location location) {
		final BDLocation bd = new BDLocation();
		bd.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		// These are the raw WGS-84 coordinates from Android, whereas the Baidu SDK reports the
		// coordinate type set in LocationClientOption (GCJ-02 or BD-09).
		bd.latitude = location.getLatitude();
		bd.longitude = location.getLongitude();
		bd.addrStr = bd.latitude + "," + bd.longitude;
		if (!Geocoder.isPresent()) {
			deliver(bd);
			return;
		}
		// The geocoder may use the network, so it is asked off the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
					if (list != null && !list.isEmpty()) {
						String text = addressText(list.get(0));
						if (text.length() > 0) {
							bd.addrStr = text;
						}
					}
				} catch (Exception e) {
					// keep the "lat,lng" text
				}
				deliver(bd);
			}
		}.start();
	}

	private static String addressText(Address a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			if (a.getAddressLine(i) != null) {
				sb.append(a.getAddressLine(i));
			}
		}
		return sb.toString();
	}

	private void deliver(final BDLocation bd) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(bd);
				}
			}
		});
	}
}
