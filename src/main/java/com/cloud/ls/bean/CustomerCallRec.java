/*
 * Entity for one call recording tied to a follow-up: a Long key, a path string, a follow ID, a
 * call length and a creation time, with getters and setters. CustomerDBService loads, stores and
 * deletes it through CustomerCallRecDao.
 */
package com.cloud.ls.bean;

import java.util.Date;

public class CustomerCallRec {

	/**
	 * Boxed so the key can be null, which is its state after the no-argument constructor.
	 */
	private Long id;
	
	private String Path;
	
	private String FollowID;
	
	/**
	 * Integer rather than int, so an unset length reads as null instead of 0.
	 */
	private Integer CallLen;
	
	private Date CreateTime;

	public CustomerCallRec() {
	}

	/**
	 * Sets only the key; every other field stays null.
	 */
	public CustomerCallRec(Long id) {
		this.id = id;
	}

	public CustomerCallRec(Long id, String Path, String FollowID,
			Integer CallLen, Date CreateTime) {
		this.id = id;
		this.Path = Path;
		this.FollowID = FollowID;
		this.CallLen = CallLen;
		this.CreateTime = CreateTime;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPath() {
		return this.Path;
	}

	public void setPath(String Path) {
		this.Path = Path;
	}

	public String getFollowID() {
		return this.FollowID;
	}

	public void setFollowID(String FollowID) {
		this.FollowID = FollowID;
	}

	public Integer getCallLen() {
		return this.CallLen;
	}

	public void setCallLen(Integer CallLen) {
		this.CallLen = CallLen;
	}

	public Date getCreateTime() {
		return this.CreateTime;
	}

	public void setCreateTime(Date CreateTime) {
		this.CreateTime = CreateTime;
	}

}
