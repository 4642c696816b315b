/*
 * Resolves a coordinate pair, turns it into a geo URI, and either hands it to an external viewer
 * or shows a toast, finishing in every case. onCreate asks getCurrentPosition only when no extra
 * is supplied, and getCurrentPosition tries GPS first and then the network provider through
 * getLastFix.
 */
package com.dorvevio.map;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.dorvevio.BaseActivity;
import com.dorvevio.R;

/**
 * 地图页面。No map is drawn here: the point is handed to the device's map app as a geo: intent and
 * this screen closes at once. The point is the extra "ll" (double[]{lat, lng})
 * or, without it (community search), the device's last known position.
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		double[] ll = getIntent().getDoubleArrayExtra("ll");
		if (ll == null) {
			ll = getCurrentPosition();
		}
		Intent intent = null;
		if (ll != null) {
			// Example: {31.2, 121.5} gives point "31.2,121.5" and the URI
			// geo:31.2,121.5?q=31.2,121.5; ll must hold at least two entries, or indexing throws.
			String point = ll[0] + "," + ll[1];
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
		}
		// resolveActivity returns null when no installed app handles geo URIs, and in that case
		// startActivity would throw, so the toast is shown instead.
		if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			showToast(R.string.no_map_info);
		}
		// Runs on both paths, so this screen never stays open after launching or failing.
		finish();
	}

	/**
	 * The last known fix of GPS, else of the network; null when there is none.
	 */
	private double[] getCurrentPosition() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = getLastFix(manager, LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = getLastFix(manager, LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return null;
		}
		return new double[] { location.getLatitude(), location.getLongitude() };
	}

	/**
	 * Both exceptions become null, so the caller falls through to the next provider and finally to
	 * the toast instead of crashing.
	 */
	private Location getLastFix(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// Location permission not granted.
			return null;
		} catch (IllegalArgumentException e) {
			// The device has no such provider.
			return null;
		}
	}
}
