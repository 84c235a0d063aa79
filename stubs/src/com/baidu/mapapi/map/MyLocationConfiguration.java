/*
 * Stand-in for com.baidu.mapapi.map.MyLocationConfiguration of the Baidu map SDK, which no
 * registry serves. How the my-location layer is drawn: whether the direction is shown and an
 * optional icon (null: a plain dot).
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		/** The map does not follow the location by itself. */
		NORMAL
	}

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
