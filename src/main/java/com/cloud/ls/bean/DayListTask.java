/*
 * Serializable task line within a daily report: int type and state codes, names, remarks, task and
 * flow IDs, and the execution date as text.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class DayListTask implements Serializable {
	private static final long serialVersionUID = 1L;

	public int Type;
	public int F;
	public int ST;
	public String EXECID;
	public String Title;// 节点名
	public String REMARK;
	public String TN;
	public String FN;
	public String TaskId;// 流程实例id
	public String STDITEM;
	public String STDITEMID;
	public String FLOWNAME_ID; // 流程名称
	public String FT;
	public String ExecDate;// 执行时间
	public String MASTERID;
}
