/*
 * Serializable customer entry for lists, with a contact, an address, a phone and a firstLetter
 * field that sets its sort order.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CustomerItem implements Comparable<CustomerItem>, Serializable {

	private static final long serialVersionUID = 1L;
	public String ID;
	public String CID;
	public String CONTACTS;// 联系人名称
	public String CUSID;
	public String ADDRESS;// 地址
	public String N;
	public int F;
	public String firstLetter;
	public String TEL;// 电话

	/**
	 * Orders items by firstLetter using String.compareTo, which is case-sensitive; sorting throws
	 * NullPointerException if any item's firstLetter is null.
	 */
	public int compareTo(CustomerItem another) {
		return this.firstLetter.compareTo(another.firstLetter);
	}
}
