/*
 * Pairs a project ID with its name in public fields that callers read and write directly.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 项目类
 */
public class Project implements Serializable{

	private static final long serialVersionUID = -3689880823128856219L;

	public String ID;//项目的id
	
	public String NAME;//项目的名称
}
