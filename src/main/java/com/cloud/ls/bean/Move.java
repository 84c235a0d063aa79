/*
 * A serializable location record with float coordinates, a Date RecTime and a separate Time
 * string.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 移动过去对象
 *
 */
public class Move implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String Id;
	public String EeID;
	/**
	 * A boxed Integer, so it can be null, unlike the int IsShare.
	 */
	public Integer BusinessType;
	public float Latitude;
	public float Longitude;
	public Date RecTime;
	public String Remark;
	public String Address;
	public String Time;
	public int IsShare;
	
}
