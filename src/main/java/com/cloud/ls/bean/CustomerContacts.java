/*
 * Serializable contact person of a customer, linked through CustomerID; Gender is an int code, and
 * every other field is a string.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CustomerContacts implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Address;
	public String Contacts;
	public String ContactsDuty;
	public String CustomerID;
	public String Dept;
	public String Email;// 邮箱
	public int Gender;// 性别（0=默认，1=男，2=女）
	public String ID;
	public String Qq;// QQ
	public String Tel1;
	public String Tel2;
}
