/*
 * Stand-in for com.baidu.mapapi.map.PolylineOptions of the Baidu map SDK, which no registry serves.
 * Describes a line through points, with its width in pixels and its colour.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	List<LatLng> points = new ArrayList<LatLng>();
	int width = 5;
	int color = 0xff000000;

	public PolylineOptions() {
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
