/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK, which no registry serves.
 * One position fix: latitude, longitude, accuracy radius in metres and the address text (null
 * unless the address was asked for).
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	void setRadius(float radius) {
		this.radius = radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
