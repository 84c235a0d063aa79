/*
 * Serializable progress record of a task: time, description, recorder id and name as Strings, and
 * an int percentage that reads 0 when never set.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class WorkRec implements Serializable {

	/**
	 * 工作记录实体类
	 */
	private static final long serialVersionUID = 1L;
	
	public String ID;
	public String TaskID;
	/**进展情况时间**/
	public String WorkRecTime;
	/**进展情况描述**/
    public String WorkDescription;
    /**记录人员ID**/
    public String RecorderID;
    /**记录百分比**/
    public int Percentage;
    /**记录人员姓名**/
    public String RECORDER;
    
}
