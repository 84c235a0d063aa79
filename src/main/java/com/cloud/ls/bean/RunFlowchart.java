/*
 * Serializable pair of Title and DetailRemark strings keyed by a lowercase id field.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class RunFlowchart implements Serializable {

	/**
	 * 排序列表对象
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String Title;
	public String DetailRemark;
}
