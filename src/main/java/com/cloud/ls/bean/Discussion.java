/*
 * Serializable discussion group record: ID, name, operator and operator ID, enterprise ID, and
 * creation time as text.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Discussion implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ID;
	public String Name;
	public String Operator;
	public String CreateTime;
	public String EntID;
	public String OperatorID;
}
