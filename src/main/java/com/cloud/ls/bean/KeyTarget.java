/*
 * A serializable key target entry; TARGET_TYPE uses 0 and 1 as listed, and the separate lowercase
 * type is another int.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 关键目标
 *
 */
public class KeyTarget implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String ID;
	/**
	 * 关键目标内容
	 */
	public String KEY_TARGET_CONTENT;
	public int IS_SUBMIT;
	public String BEGIN_DATE;
	public String END_DATE;
	/**
	 * 关键目标类型（0:关键目标,1:其他目标）
	 */
	public int TARGET_TYPE;
	
	public int type;
	
}
