/*
 * Serializable project entry: ID, name, enterprise ID and a PID string.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class EntProject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ID;
	public String Name;
	public String EntID;
	public String PID;

}
