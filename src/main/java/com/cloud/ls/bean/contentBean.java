package com.cloud.ls.bean;

/**
 * Not Serializable; all three fields are plain Strings and stay null until assigned.
 */
public class contentBean {

	/**
	 * 九宫格俩侧不可编辑内容。
	 */
	
	/** 内容*/
	public String Content;
	/** 简介 */
	public String Remark;
	/** 标题： */
	public String Title;
	
}
