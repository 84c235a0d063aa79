/*
 * Serializable pairing of one WorkRec with its list of Files, the list null until assigned.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkRecDetail implements Serializable {

	/**
	 * 工作记录详情对象
	 */
	private static final long serialVersionUID = 1L;
	public WorkRec WorkRec;
	public ArrayList<Files> Files;

}
