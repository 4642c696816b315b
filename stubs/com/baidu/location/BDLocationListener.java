/*
 * Stand-in for the Baidu location SDK's listener: only onReceiveLocation.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
