/*
 * Serializable project or sub-project list entry with id, name, face image, begin date, progress
 * as a whole-number percent and a sub-count.
 */
package com.cloud.ls.bean.v2;

import java.io.Serializable;

public class Project implements Serializable {

	/**
	 * 参与的项目信息,后续有可能会变成项目、子工程等
	 */
	private static final long serialVersionUID = 1L;
	
	//全局项目ID或工程ID
	public String ID;
	
	//项目名
	public String Name;
	//头像
	public String Face;
	//项目开始日期
	public String BeginDate;
	//项目进度。10=10%
	public int Progress;
	//是否为最后一级任务。1=最后一级(不能展开下级)、0=不是最后一级
	public int F;
	//节数
	public int SubCount;
	public String RN;
}
