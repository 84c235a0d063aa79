/*
 * Serializable enterprise with an ID, a name and a boolean saying whether validation is needed.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Enterprise implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ID;
	public String Name;
	public boolean IsNeedValidate;

}
