/*
 * Serializable audio record with a media length, a file id and a record id; Id and ID are two
 * separate String fields.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class VoiceRec implements Serializable {

	/**
	 * 音频记录实体类
	 */
	private static final long serialVersionUID = 1L;
	
	public String Id;
	
	/** 音频时长，单位毫秒 */
	public int MediaLen;
	/** 音频文件ID */
	public String FileID;
	/** 和NoticeId相同 */
	public String RecID;
	public String ID;
	
}
