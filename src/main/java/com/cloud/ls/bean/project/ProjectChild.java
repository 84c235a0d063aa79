/*
 * Plain holder of a sub-project's id, name, creation time and integer progress.
 */
package com.cloud.ls.bean.project;

public class ProjectChild {
	public String ID;
	//工程名称（子工程名）
	public String NAME;
	//创建日期
	public String CREATETIME;
	//进度
	public int PROGRESS;
}
