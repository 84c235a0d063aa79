package com.cloud.ls.bean;

/**
 * 冻结客户
 *
 */
public class FrozenCustomer
{

	/**
	 * Not Serializable. KIND reads 0 when unset.
	 */
	public String ID;
	/**
	 * 客户名字
	 */
	public String CN;
	
	public int KIND;
	/**
	 * 冻结客户 地址
	 */
	public String ADDR;
}
