/*
 * Stand-in for com.baidu.mapapi.map.OverlayOptions of the Baidu map SDK, which no registry serves.
 * The description of something BaiduMap.addOverlay puts on the map (MarkerOptions, PolylineOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
