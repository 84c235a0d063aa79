/*
 * Serializable task entry: ID, Title and an int Status.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class ProjectTask implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public String Title;
	public int Status;
}
