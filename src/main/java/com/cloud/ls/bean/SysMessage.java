/*
 * Holds one system message as a serializable bean: a Long id plus sixteen other fields, all
 * reference types, each reached through a plain getter and setter pair. It can be built empty,
 * with only the id, or with every field at once, and toString prints all seventeen fields. Nothing
 * validates or converts values, so any field may be null.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class SysMessage implements Serializable {
	/**
	 * Set explicitly so the serialized form keeps the same version when fields are added; removing
	 * or retyping a field still breaks reading older data.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Numeric key, a separate field from the String ID below; this class never keeps the two in
	 * step.
	 */
	private Long id;
	private Integer BusinessType;
	/**
	 * Integer rather than int, so an unset count is null and unboxing getCount() into an int
	 * throws NullPointerException.
	 */
	private Integer Count;
	private String CreateTime;
	private String EE_ID;
	private String From;
	private String ID;
	/**
	 * Boolean wrapper that is null until set, so a direct if (getIsSended()) on a fresh object
	 * throws NullPointerException.
	 */
	private Boolean IsSended;
	private String LastID;
	private String Msg;
	private String MsgType;
	private Integer MsgKind;
	private String MsgId;
	private String RECID;
	private String ReceiverID;
	private String SrcUrl;
	private String Statistics;
	@Override
	public String toString() {
		return "SysMessage [id=" + id + ", BusinessType=" + BusinessType
				+ ", Count=" + Count + ", CreateTime=" + CreateTime
				+ ", EE_ID=" + EE_ID + ", From=" + From + ", ID=" + ID
				+ ", IsSended=" + IsSended + ", LastID=" + LastID + ", Msg="
				+ Msg + ", MsgType=" + MsgType + ", MsgKind=" + MsgKind
				+ ", MsgId=" + MsgId + ", RECID=" + RECID + ", ReceiverID="
				+ ReceiverID + ", SrcUrl=" + SrcUrl + ", Statistics="
				+ Statistics + "]";
	}

	public SysMessage() {
	}

	/**
	 * Sets only id; the other sixteen fields stay null.
	 */
	public SysMessage(Long id) {
		this.id = id;
	}

	/**
	 * Parameters follow field declaration order; since most are Strings, two swapped String
	 * arguments still compile and land in the wrong fields.
	 */
	public SysMessage(Long id,Integer BusinessType,Integer Count,String CreateTime,String EE_ID,String From,String ID,Boolean IsSended,String LastID,String Msg,String MsgType,Integer MsgKind,String MsgId,String RECID,String ReceiverID,String SrcUrl,String Statistics) {
		this.id = id;
	
		this.BusinessType = BusinessType;
		this.Count = Count;
		this.CreateTime = CreateTime;
		this.EE_ID = EE_ID;
		this.From = From;
		this.ID = ID;
		this.IsSended = IsSended;
		this.LastID = LastID;
		this.Msg = Msg;
		this.MsgType = MsgType;
		this.MsgKind = MsgKind;
		this.MsgId = MsgId;
		this.RECID = RECID;
		this.ReceiverID = ReceiverID;
		this.SrcUrl = SrcUrl;
		this.Statistics = Statistics;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getBusinessType() {
		return this.BusinessType;
	}

	public void setBusinessType(Integer BusinessType) {
		this.BusinessType = BusinessType;
	}

	public Integer getCount() {
		return this.Count;
	}

	public void setCount(Integer Count) {
		this.Count = Count;
	}

	public String getCreateTime() {
		return this.CreateTime;
	}

	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public String getEE_ID() {
		return this.EE_ID;
	}

	public void setEE_ID(String EE_ID) {
		this.EE_ID = EE_ID;
	}

	public String getFrom() {
		return this.From;
	}

	public void setFrom(String From) {
		this.From = From;
	}

	/**
	 * Returns the String ID, not the Long id that getId returns.
	 */
	public String getID() {
		return this.ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public Boolean getIsSended() {
		return this.IsSended;
	}

	public void setIsSended(Boolean IsSended) {
		this.IsSended = IsSended;
	}

	public String getLastID() {
		return this.LastID;
	}

	public void setLastID(String LastID) {
		this.LastID = LastID;
	}

	public String getMsg() {
		return this.Msg;
	}

	public void setMsg(String Msg) {
		this.Msg = Msg;
	}

	public String getMsgType() {
		return this.MsgType;
	}

	public void setMsgType(String MsgType) {
		this.MsgType = MsgType;
	}

	public Integer getMsgKind() {
		return this.MsgKind;
	}

	public void setMsgKind(Integer MsgKind) {
		this.MsgKind = MsgKind;
	}

	public String getMsgId() {
		return this.MsgId;
	}

	public void setMsgId(String MsgId) {
		this.MsgId = MsgId;
	}

	public String getRECID() {
		return this.RECID;
	}

	public void setRECID(String RECID) {
		this.RECID = RECID;
	}

	public String getReceiverID() {
		return this.ReceiverID;
	}

	public void setReceiverID(String ReceiverID) {
		this.ReceiverID = ReceiverID;
	}

	public String getSrcUrl() {
		return this.SrcUrl;
	}

	public void setSrcUrl(String SrcUrl) {
		this.SrcUrl = SrcUrl;
	}

	public String getStatistics() {
		return this.Statistics;
	}

	public void setStatistics(String Statistics) {
		this.Statistics = Statistics;
	}

}
