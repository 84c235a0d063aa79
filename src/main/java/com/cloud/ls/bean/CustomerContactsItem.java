package com.cloud.ls.bean;

import java.io.Serializable;

public class CustomerContactsItem implements Comparable<CustomerContactsItem>, Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public String CID;
	public String CONTACTS;// 联系人名称
	public String TEL1;// 电话
	public String ADDRESS;// 地址
	public String EMAIL;// 邮箱
	public int GENDER;// 性别（0=默认，1=男，2=女）
	public String QQ;// QQ
	public int DEFAULT_CONTACTS;// 是否是默认联系人 1：默认 0：非默认
	public int R1;// 1:显示 0：隐藏 排序时当前用
	public int R2;// 1:显示 0：隐藏 排序时当前用
	public int R3;// 1:显示 0：隐藏 排序时当前用
	public int R4;// 1:显示 0：隐藏 排序时当前用
	public String firstLetter;

	/**
	 * Orders by firstLetter alone, so items with the same letter compare as 0. Both items need a
	 * non-null firstLetter or this throws NullPointerException.
	 */
	public int compareTo(CustomerContactsItem another) {
		return this.firstLetter.compareTo(another.firstLetter);
	}
}
