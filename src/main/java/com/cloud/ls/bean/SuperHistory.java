/*
 * Four strings, REASON, SUBMITTIME, FINISHTIME and REMARK, with the times kept unparsed.
 */
package com.cloud.ls.bean;

public class SuperHistory {
	public String REASON;
	public String SUBMITTIME;
	public String FINISHTIME;
	public String REMARK;
}
