/*
 * Contact with id, name, mobile phone and firstLetter; equals and compareTo look only at
 * firstLetter.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Contact implements Serializable,Comparable<Contact>{

	private static final long serialVersionUID = 1L;
	
	public String id;//联系人id
	public String name;//联系人名称
	public String mobilePhone;//电话
	public String firstLetter;

	/**
	 * Contacts that share a firstLetter are equal even when their ids differ.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof Contact){
			Contact person = (Contact)o;
			if(firstLetter.equals(person.firstLetter))
				flag = true;
		}
		return flag;
	}

	@Override
	public int compareTo(Contact another) {
		return  firstLetter.compareTo(another.firstLetter);
	}

}
