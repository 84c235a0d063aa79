package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * Question category. COUNT is an int and reads 0 when unset.
 */
public class QuestionClass  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ID;
	public String NAME;
	public int COUNT;
	public String RESPONSEPERSON;
}
