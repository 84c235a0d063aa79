/*
 * Serializable record of one executor's report: private string fields for the executor's identity,
 * avatar, submit and execution dates, completion figure, evaluation and remark, each behind a
 * plain getter and setter. The record can also hold a list of records of its own type, so one
 * report can carry others nested inside it. TaskDetailVo keeps a list of these records as its
 * executors.
 */
package com.cloud.ls.bean.task;

import java.io.Serializable;
import java.util.List;

public class Exectue implements Serializable{

	/**
	 * 执行者汇报类
	 */
	private static final long serialVersionUID = -1311848030790786800L;
	
	/**
	 * Id of the report record itself, separate from EEID, which identifies the executor instance.
	 */
	private String ID;
	//执行者实例ID
	private String EEID;
	//执行者姓名
	private String NAME;
	//执行者头像
	private String FACE;
	//执行者提交时间
	private String COMMITETIME;
	//执行日期
	private String EXECDATE;
	//实际完成时间
	private String ACTUALFINISHTIME;
	//完成百分比
	private String FINISHTIME;
	//完成情况评价
	private String EVALUATION;
	//修改备注
	private String REMARK;
	
	/**
	 * Child records of the same type. Nothing here builds or limits the nesting, and the field
	 * stays null until setExectues is called.
	 */
	private List<Exectue> Exectues;
	
	public List<Exectue> getExectues() {
		return Exectues;
	}
	public void setExectues(List<Exectue> exectues) {
		// Stores the caller's list reference itself, so later changes to that list show through
		// getExectues.
		Exectues = exectues;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getFACE() {
		return FACE;
	}
	public void setFACE(String fACE) {
		FACE = fACE;
	}
	public String getACTUALFINISHTIME() {
		return ACTUALFINISHTIME;
	}
	public void setACTUALFINISHTIME(String aCTUALFINISHTIME) {
		ACTUALFINISHTIME = aCTUALFINISHTIME;
	}
	public String getEXECDATE() {
		return EXECDATE;
	}
	public void setEXECDATE(String eXECDATE) {
		EXECDATE = eXECDATE;
	}
	public String getFINISHTIME() {
		return FINISHTIME;
	}
	public void setFINISHTIME(String fINISHTIME) {
		FINISHTIME = fINISHTIME;
	}
	public String getEVALUATION() {
		return EVALUATION;
	}
	public void setEVALUATION(String eVALUATION) {
		EVALUATION = eVALUATION;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getEEID() {
		return EEID;
	}
	public void setEEID(String eEID) {
		EEID = eEID;
	}
	public String getCOMMITETIME() {
		return COMMITETIME;
	}
	public void setCOMMITETIME(String cOMMITETIME) {
		COMMITETIME = cOMMITETIME;
	}
}
