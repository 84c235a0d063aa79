/*
 * Plain holder of four strings, ID, Name, GTaskID and RunRecID; it does not implement
 * Serializable.
 */
package com.cloud.ls.bean;

public class PrevExecutor {

	/**
	 * 排序列表对象
	 */
	public String ID;
	public String Name;
	public String GTaskID;
	public String RunRecID;
}
