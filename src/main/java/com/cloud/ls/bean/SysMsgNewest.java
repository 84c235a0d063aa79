/*
 * Carries a newest-message summary whose field names match the keys in the JSON sample commented
 * above the fields; each field has a getter and setter.
 */
package com.cloud.ls.bean;

public class SysMsgNewest {
	// {"SrcUrl":"musicpath2","ID":"63675151074361688713032","Count":10,"
	// Content":"[36","BusType":1,"RecId":"6363","CreateTime":"2015"}
	private String SrcUrl;
	private String ID;
	/**
	 * Primitive int like BusType, so a value never set reads as 0 rather than null.
	 */
	private int Count;
	private String Content;
	private int BusType;
	private String RecId;
	private String CreateTime;

	public String getSrcUrl() {
		return SrcUrl;
	}

	/**
	 * The parameter is lower-case, so the assignment reaches the upper-case field without needing
	 * this.
	 */
	public void setSrcUrl(String srcUrl) {
		SrcUrl = srcUrl;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getBusType() {
		return BusType;
	}

	public void setBusType(int busType) {
		BusType = busType;
	}

	public String getRecId() {
		return RecId;
	}

	public void setRecId(String recId) {
		RecId = recId;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

}
