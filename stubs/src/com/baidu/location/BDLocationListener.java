/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK, which no registry
 * serves. Receives each fix a LocationClient reports, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
