/*
 * Stand-in for com.baidu.mapapi.map.Marker of the Baidu map SDK, which no registry serves. A
 * marker that BaiduMap.addOverlay placed on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}
}
