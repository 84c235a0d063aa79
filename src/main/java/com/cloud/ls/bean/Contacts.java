/*
 * Serializable customer entry with IDs, name, contact names, comma-separated phones, and session
 * and task counters; equality and sorting use only firstLetter.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

// 客户类
public class Contacts implements Serializable,Comparable<Contacts>{
	
	private static final long serialVersionUID = 1L;
	
	public String ID; /* 客户ID */

	public String BID; /* 商业伙伴的ID */

	public String CUSTOMER_NAME; /* 客户名称 */

	public String CONTACTS; /* 联系人列表 */

	public String TEL; /* 联系人列表电话列表,逗号隔开 */

	public int C; /* 会话总数量 */

	public int R1; /* 未读会话总数量 */

	public int R2; /* 进行中的工作任务总数量 */

	public int R3; /* 已完成的工作任务总数量 */

	public int R4; /* 延期的工作任务总数量 */

	public String firstLetter;

	/**
	 * Equal whenever the firstLetter strings match, whatever the IDs; firstLetter must be non-null
	 * on this object.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof Contacts){
			Contacts person = (Contacts)o;
			if(firstLetter.equals(person.firstLetter))
				flag = true;
		}
		return flag;
	}

	/**
	 * Orders by String.compareTo on firstLetter; a null on either side throws.
	 */
	@Override
	public int compareTo(Contacts another) {
		return firstLetter.compareTo(another.firstLetter);
	}

}
