/*
 * Result of a call: the IsError flag, Id, int StatusCode and ErrorInfo, all public.
 */
package com.cloud.ls.bean;

public class ReturnInfo {

	/**
	 * 返回信息对象
	 */
	public boolean IsError;
	public String Id;
	public int StatusCode;
	public String ErrorInfo;	
}
