/*
 * Serializable detail texts for a task: superior, header title, remark and description.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CuringTaskDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String SUPER; /* 上级 */
	public String TITLE; /* 头部内容 */
	public String REMARK; /* brief */
	public String SPEC; /* 任务描述 */

}
