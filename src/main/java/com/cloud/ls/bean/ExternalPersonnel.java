/*
 * Serializable record of an outside person: ID, name and phone number.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class ExternalPersonnel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public String Name;
	public String Tel;
}
