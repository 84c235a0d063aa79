/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK, which no registry serves.
 * A change of the map's centre or zoom level, made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** Null when the centre stays. */
	final LatLng target;
	/** NaN when the zoom stays. */
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
