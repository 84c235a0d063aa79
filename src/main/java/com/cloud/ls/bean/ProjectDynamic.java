/*
 * Serializable project event record: an int Type, a description, separate date and time strings,
 * and the operator.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class ProjectDynamic implements Serializable {

	/**
	 * 项目动态
	 */
	private static final long serialVersionUID = 1L;
	public String Face;
	public int Type;
	public String Description;
	public String Date;
	public String Time;
	public String OperatorID;
	public String Operator;


}
