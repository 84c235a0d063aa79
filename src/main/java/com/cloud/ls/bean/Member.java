/*
 * A serializable member row with an id, avatar, parent department idx and name.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 成员
 *
 */
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * ID号
	 */
	public String ID;
	/**
	 * 成员频道头像
	 */
	public String AVATAR;
	/**
	 * 父部门idx
	 */
	public String PID;
	/**
	 * 姓名
	 */
	public String NAME;

	/**
	 * Prints all four fields, as in Member [ID=..., AVATAR=..., PID=..., NAME=...], with null
	 * shown as null.
	 */
	@Override
	public String toString() {
		return "Member [ID=" + ID + ", AVATAR=" + AVATAR + ", PID=" + PID
				+ ", NAME=" + NAME + "]";
	}

}
