/*
 * A serializable notice row of id, name, state, date and avatar strings; its read flag is a
 * boolean, unlike the int IsRead in Informer.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class InformerDayList implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String ID;
	/**
	 * 姓名
	 */
	public String Name;
	/**
	 * 状态
	 */
	public String St;
	public String ExecDate;
	/**
	 * 频道头像
	 */
	public String AVATAR;
	public boolean IS_READED;
	
}
