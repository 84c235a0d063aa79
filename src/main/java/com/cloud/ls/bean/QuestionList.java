/*
 * Holds one question entry in private fields, exposed only through one getter and setter pair per
 * field. Each accessor stores or returns the value unchanged. Status and level each appear in more
 * than one form: STATUS, STATUS_VALUE and LEVEL are ints beside the STATUS_SHOW and LEVEL_SHOW
 * strings. The three times are plain strings, so no parsing or format check happens here.
 */
package com.cloud.ls.bean;

public class QuestionList {
	/**
	 * Unlike most sibling beans, this class is not Serializable and its fields are private. A
	 * field-based reader such as Gson can still fill them by name, but other code must go through
	 * the accessors.
	 */
	private String ID;
	private String EE_ID;
	private String DESCRTION;
	/**
	 * STATUS and STATUS_VALUE are separate ints; no setter keeps them or STATUS_SHOW in step with
	 * each other.
	 */
	private int STATUS;
	private int STATUS_VALUE;
	private String STATUS_SHOW;
	/**
	 * LEVEL_SHOW is not derived from LEVEL here, so callers must set both.
	 */
	private int LEVEL;
	private String LEVEL_SHOW;
	private String KEYWORD;
	private String RESULT;
	private String OPERATOR_ID;
	private String CREATE_TIME;
	private String UPDATE_TIME;
	private String ANSWER_TIME;
	private String REPONSIBLEPERSON;
	private String CLASS_NAME;
	private String CLASS_ID;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getEE_ID() {
		return EE_ID;
	}
	public void setEE_ID(String eE_ID) {
		EE_ID = eE_ID;
	}
	public String getDESCRTION() {
		return DESCRTION;
	}
	public void setDESCRTION(String dESCRTION) {
		DESCRTION = dESCRTION;
	}
	public int getSTATUS() {
		return STATUS;
	}
	/**
	 * No range check is made: any int is accepted and stored as is.
	 */
	public void setSTATUS(int sTATUS) {
		STATUS = sTATUS;
	}
	public int getSTATUS_VALUE() {
		return STATUS_VALUE;
	}
	public void setSTATUS_VALUE(int sTATUS_VALUE) {
		STATUS_VALUE = sTATUS_VALUE;
	}
	public String getSTATUS_SHOW() {
		return STATUS_SHOW;
	}
	public void setSTATUS_SHOW(String sTATUS_SHOW) {
		STATUS_SHOW = sTATUS_SHOW;
	}
	public int getLEVEL() {
		return LEVEL;
	}
	public void setLEVEL(int lEVEL) {
		LEVEL = lEVEL;
	}
	public String getLEVEL_SHOW() {
		return LEVEL_SHOW;
	}
	public void setLEVEL_SHOW(String lEVEL_SHOW) {
		LEVEL_SHOW = lEVEL_SHOW;
	}
	public String getKEYWORD() {
		return KEYWORD;
	}
	public void setKEYWORD(String kEYWORD) {
		KEYWORD = kEYWORD;
	}
	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}
	public String getOPERATOR_ID() {
		return OPERATOR_ID;
	}
	public void setOPERATOR_ID(String oPERATOR_ID) {
		OPERATOR_ID = oPERATOR_ID;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}
	public String getUPDATE_TIME() {
		return UPDATE_TIME;
	}
	public void setUPDATE_TIME(String uPDATE_TIME) {
		UPDATE_TIME = uPDATE_TIME;
	}
	public String getANSWER_TIME() {
		return ANSWER_TIME;
	}
	public void setANSWER_TIME(String aNSWER_TIME) {
		ANSWER_TIME = aNSWER_TIME;
	}
	public String getREPONSIBLEPERSON() {
		return REPONSIBLEPERSON;
	}
	public void setREPONSIBLEPERSON(String rEPONSIBLEPERSON) {
		REPONSIBLEPERSON = rEPONSIBLEPERSON;
	}
	public String getCLASS_NAME() {
		return CLASS_NAME;
	}
	public void setCLASS_NAME(String cLASS_NAME) {
		CLASS_NAME = cLASS_NAME;
	}
	public String getCLASS_ID() {
		return CLASS_ID;
	}
	public void setCLASS_ID(String cLASS_ID) {
		CLASS_ID = cLASS_ID;
	}
	
	
}
