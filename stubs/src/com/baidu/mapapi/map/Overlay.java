/*
 * Stand-in for com.baidu.mapapi.map.Overlay of the Baidu map SDK, which no registry serves. What
 * BaiduMap.addOverlay put on the map (a Marker, or a polyline); remove() takes it off again.
 */
package com.baidu.mapapi.map;

public class Overlay {

	BaiduMap map;
	PolylineOptions polyline;

	public void remove() {
		if (map != null) {
			map.remove(this);
			map = null;
		}
	}
}
