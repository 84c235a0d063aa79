/*
 * Groups a task's TipsHs reminder settings with three free-text String fields.
 */
package com.cloud.ls.bean;

public class TaskDetail {
	public TipsHs TipsHs;
	public String TaskDefines;
	public String WorkContent;
	public String Remark;
}
