/*
 * A serializable key target detail with begin and end dates, content, completion status and self
 * evaluation, all kept as strings.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class KeyTargetDetail implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String BEGINDATE;
	public String ENDDATE;
	/**
	 * 关键目标
	 */
	public String KEYTARGETCONTENT;
	public String ID;
	/**
	 * 确定情况
	 */
	public String COMPLETIONSTATUS;
	public String SELFEVALUATION;
	
}
