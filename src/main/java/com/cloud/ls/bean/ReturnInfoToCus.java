/*
 * Same four fields as ReturnInfo, plus a nested ReturnObject payload.
 */
package com.cloud.ls.bean;

public class ReturnInfoToCus {

	/**
	 * RecComment返回信息对象
	 */
	public boolean IsError;
	public String Id;
	public int StatusCode;
	public String ErrorInfo;
	public ReturnObject ReturnObject;
}
