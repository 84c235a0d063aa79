/*
 * A plain maintenance target row; T and K are bare int codes.
 */
package com.cloud.ls.bean;

/**
 * 保养对象（描述）
 *
 */
public class MaintenanceDetail
{
	/**
	 * 保养对象ID
	 */
	public String ID;
	
	/**
	 * 客户ID或设备ID
	 */
	public String ADDR;
	
	public int T;
	
	public String CN;
	
	public int K;
	
	public String TEL;

}
