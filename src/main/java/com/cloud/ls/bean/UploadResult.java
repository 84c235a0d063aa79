/*
 * Serializable result of a file upload: an error flag, short and detailed error text, an id, a
 * returned object as a String and a status code.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class UploadResult implements Serializable {

	/**
	 * 文件上传结果
	 */
	private static final long serialVersionUID = 1L;
	/** 结果Ok或no */
	public boolean IsError;
	/** 错误内容 */
	public String ErrorInfo;
	/** 错误内容 */
	public String DetailedErrorInfo;
	/** 编号ID */
	public String Id;
	public String ReturnObject;
	public int StatusCode;
}
