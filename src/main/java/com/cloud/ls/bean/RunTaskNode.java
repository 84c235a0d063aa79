/*
 * Serializable node record with int LV and STATUS and string fields for IDs, NEXTID, OPTIME, TITLE
 * and NAME, all public.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class RunTaskNode implements Serializable {

	/**
	 * 排序节点列表对象
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public int LV;
	public int STATUS;
	public String NEXTID;
	public String OPTIME;
	public String RUNNODEID;
	public String TASKEXEID;
	public String TASKID;
	public String TITLE;
	public String NAME;
	public String RUNNODEEXECID;
}
