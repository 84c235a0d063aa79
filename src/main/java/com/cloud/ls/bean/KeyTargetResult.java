/*
 * A serializable row tying a key result, an expectation and a result to one KeyTargetDetailID.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 前期时间，期望，结果
 *
 */
public class KeyTargetResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String ID;
	public String KeyTargetDetailID;
	public String KeyResult;
	public String Expectation;
	public String Result;
}
