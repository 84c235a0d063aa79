/*
 * Serializable holder of three strings: RESULT, KEYWORD and ATIME.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class QuestionResponsibleDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String RESULT;
	public String KEYWORD;
	public String ATIME;
}
