package com.cloud.ls.bean;

public class TeleSalesCustomer {
	public String ID;// 客户ID
	public String CN;// 客户名称
	public String ADDR;// 客户地址
	/**
	 * An int, so an unset customer level reads as 0.
	 */
	public int KIND;// 客户等级
}
