/*
 * Serializable holder of a work item's id, title, integer progress and start time.
 */
package com.cloud.ls.bean.project;

import java.io.Serializable;

public class ProjectTask implements Serializable{

	private static final long serialVersionUID = -1222L;
	public String ID;
	//工作名称
	public String TITLE;
	//进度
	public int PROGRESS;
	//开始时间
	public String BEGINTIME;
}
