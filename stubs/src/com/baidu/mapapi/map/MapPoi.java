/*
 * Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu map SDK, which no registry serves. A point
 * of interest on the base map; the stand-in map draws no base map, so it never reports one.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
