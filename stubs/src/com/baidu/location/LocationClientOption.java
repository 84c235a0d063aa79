/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK, which no registry
 * serves. The settings a LocationClient reads: address wanted ("all"), coordinate type, GPS use and
 * the interval between fixes.
 */
package com.baidu.location;

public class LocationClientOption {

	String addrType = "noaddr";
	String coorType = "gcj02";
	boolean openGps;
	int scanSpan;

	public LocationClientOption() {
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Milliseconds between fixes; below 1000 the client reports once per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
