package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Four member lists by role, all holding TaskMember. Each list stays null until assigned.
 */
public class TempTaskMembers implements Serializable {

	/*
	 * 角色权限所有成员
	 */

	private static final long serialVersionUID = 1L;
	/** 执行人 */
	public ArrayList<TaskMember> Executor;// (id,name,,)
	/** 代告人 */
	public ArrayList<TaskMember> Informers;// (id,name,,)
	/** 代办人 */
	public ArrayList<TaskMember> Sponsor;// (id,name,,)
	/** 督办人 */
	public ArrayList<TaskMember> Supervision;// (id,name,,)
}
