/*
 * Links an InformerID to a ProjectID; IsReaded is stored as an int, not a boolean.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class ProjectInformer implements Serializable {

	/**
	 * 项目通知人对象
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String ProjectID;
	public String InformerID;
	public int IsReaded;

}
