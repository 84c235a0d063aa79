/*
 * Serializable customer record made only of public String fields. Some names appear twice in
 * different casing, such as ADDRESS and Address or NAME and Name. Java treats each pair as two
 * separate fields, so setting one never fills the other.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Customer implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String ID;
	public String ADDRESS;
	public String NAME;
	public String CUSTOMER_ID;
	public String SHORT_NAME;
	public String EE_ID;
	public String CONTACT_ID;
	public String SELLID;
	public String TELID;
	public String SELLSTAT;
	public String TELSTAT;
	public String OperatorID;
	public String Operator;
	public String Address;
	public String Name;
	public String ShortName;
	public String Tel1;
	public String EMAIL;
	public String QQ;
	public String TEL;

}
