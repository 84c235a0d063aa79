/*
 * Stand-in for com.baidu.mapapi.map.InfoWindow of the Baidu map SDK, which no registry serves. A
 * view shown above a point; its bottom centre sits yOffset pixels below the point.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
