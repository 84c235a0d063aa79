/*
 * Holds one customer entry as public, serializable fields; GENDER is the only int and every other
 * field is a string.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class PersonCustomer implements Serializable{

	/**
	 * 客户列表对象
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String NAME;
	public String TEL;
	public String EMAIL;
	public String ADDRESS;
	public int GENDER;
	public String TELID;
	public String EE_ID;
	public String QQ;
	public String TELSTAT;
	public String SELLID;
	public String SELLSTAT;
	public String CONTACT_ID;
}
