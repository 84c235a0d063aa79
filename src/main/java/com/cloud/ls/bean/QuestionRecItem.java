/*
 * Lighter form of QuestionRecDetail: it has no LEVEL, ANSWERTIME or TASKTITLE, and adds an
 * OPEARTOR string.
 */
package com.cloud.ls.bean;

public class QuestionRecItem {
	public String ID;
	public String CLASS_ID;
	public String DESCRTION;
	public int STATUS;
	public String CLASS;
	public String RESULT;
	public String OPEARTOR;
	public String TIME;
	public String TASKID;
}
