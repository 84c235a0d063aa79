/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory of the Baidu map SDK, which no
 * registry serves.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
