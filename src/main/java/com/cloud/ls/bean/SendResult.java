/*
 * Serializable result with IsError, Id and ErrorInfo; unlike ReturnInfo, it has no StatusCode.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class SendResult implements Serializable {

	/**
	 * 提交排序结果对象
	 */
	private static final long serialVersionUID = 1L;
	public boolean IsError;
	public String Id;
	public String ErrorInfo;
}
