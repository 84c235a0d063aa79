/*
 * Serializable question entry naming a responsible person by ID and NAME, with description, int
 * STATUS, time, operator and sender fields.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class QuestionResponsible implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public String REPONSIBLEPERSONID;
	public String NAME;
	public String DESCRTION;
	public int STATUS;
	public String TIME;
	public String OPEARTOR;
	public String OPERATOR_ID;
	public String CN;
	public String SENDERID;
	public String TID;
}
