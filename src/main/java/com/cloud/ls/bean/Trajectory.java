package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * One location check-in as read back: the same data as Move, reached through getters and
 * setters. Parsed by Gson from the GetMoveTrajectoryByEeID replies (keys as the field names) and
 * stored by TrajectoryDBManager in columns of the same names.
 */
public class Trajectory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ID;
	private String EeID;
	private int BusinessType;
	private double Latitude;
	private double Longitude;
	private String Address;
	private String Time;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setEeID(String eeID) {
		EeID = eeID;
	}

	public void setBusinessType(int businessType) {
		BusinessType = businessType;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}
}
