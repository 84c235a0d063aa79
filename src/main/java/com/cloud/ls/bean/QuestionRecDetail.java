/*
 * Serializable question detail: class, description, int STATUS and LEVEL, result, answer time,
 * creator, name, and a task's TASKID and TASKTITLE.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class QuestionRecDetail  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ID;
	public String CLASS_ID;
	public String DESCRTION;
	public int STATUS;
	public int LEVEL;
	public String CLASS;
	public String RESULT;
	public String ANSWERTIME;
	public String CREATOR;
	public String NAME;
	public String TIME;
	public String TASKID;
	public String TASKTITLE;
}
