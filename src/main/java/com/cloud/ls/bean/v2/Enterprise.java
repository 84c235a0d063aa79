/*
 * Plain holder of an enterprise's contact, short name, referrer and phone.
 */
package com.cloud.ls.bean.v2;

public class Enterprise {
	
	/**
	 * 联系人
	 */
	public String Contacts;
	
	/**
	 * 简称
	 */
	public String ShortName;
	
	/**
	 * 推荐人
	 */
	public String Referrer;
	
	/**
	 * 电话
	 */
	public String Tel;
}
