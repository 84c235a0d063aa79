/*
 * Serializable record of one account's defaults for daily work: a Long id that
 * UserDefaultDBService uses as the key for load and deleteByKey, the eeId that queryEeid filters
 * on, and the id and name of a checker and of an informer. It has a no-argument constructor, an
 * id-only one and an all-fields one, plus a getter and setter per field.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class UserDefaultValue implements Serializable {
	/**
	 * 用户默认值
	 */
	private static final long serialVersionUID = 1L;
	/** 表主键Id */
	private Long id;
	/** 用户默认值对应的灵通智端账号 */
	private String eeId;
	/** 每日工作-检查人ID */
	private String DayList_CheckerID;
	/** 每日工作-检查人名字 */
	private String DayList_CheckerName;
	/** 每日工作-知会人ID */
	private String DayList_InfoemerID;
	/** 每日工作-知会人名字 */
	private String DayList_InfoemerName;

	public UserDefaultValue() {
	}

	/**
	 * Sets only the key; eeId and the four default fields stay null.
	 */
	public UserDefaultValue(Long id) {
		this.id = id;
	}

	/**
	 * Arguments follow field order and all but the id are Strings, so swapping two of them
	 * compiles and stores values in the wrong fields.
	 */
	public UserDefaultValue(Long id, String eeId, String DayList_CheckerID, String DayList_CheckerName, String DayList_InfoemerID,
			String DayList_InfoemerName) {
		this.id = id;
		this.eeId = eeId;
		this.DayList_CheckerID = DayList_CheckerID;
		this.DayList_CheckerName = DayList_CheckerName;
		this.DayList_InfoemerID = DayList_InfoemerID;
		this.DayList_InfoemerName = DayList_InfoemerName;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEeId() {
		return this.eeId;
	}

	public void setEeId(String eeId) {
		this.eeId = eeId;
	}

	public String getDayList_CheckerID() {
		return this.DayList_CheckerID;
	}

	public void setDayList_CheckerID(String DayList_CheckerID) {
		this.DayList_CheckerID = DayList_CheckerID;
	}

	public String getDayList_CheckerName() {
		return this.DayList_CheckerName;
	}

	public void setDayList_CheckerName(String DayList_CheckerName) {
		this.DayList_CheckerName = DayList_CheckerName;
	}

	public String getDayList_InfoemerID() {
		return this.DayList_InfoemerID;
	}

	public void setDayList_InfoemerID(String DayList_InfoemerID) {
		this.DayList_InfoemerID = DayList_InfoemerID;
	}

	public String getDayList_InfoemerName() {
		return this.DayList_InfoemerName;
	}

	public void setDayList_InfoemerName(String DayList_InfoemerName) {
		this.DayList_InfoemerName = DayList_InfoemerName;
	}

}
