/*
 * Serializable executor entry of a temporary task. It has both an int ST and an int Status, and
 * both EXECTORID and ExectorId, each pair being distinct fields set independently. toString prints
 * all twelve fields.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class TempTaskExecutor implements Serializable {

	/**
	 * 临时任务执行人
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String NAME;
	/**
	 * 执行状态 0未接受 1已接受 2已执行 3已评估 4退回
	 */
	public int ST;
	public String EXEID;
	public String EXECTORID;
	public String USERFACE;

	public String REASON;
	public String REMARK;
	public String FTIME;
	public String STIME;
	public int Status;
	/** 保存ID号，用于判断是否正确 */
	public String ExectorId;

	@Override
	public String toString() {
		return "TempTaskExecutor [ID=" + ID + ", NAME=" + NAME + ", EXEID=" + EXEID + ", EXECTORID="
				+ EXECTORID + ", ST=" + ST + ", USERFACE=" + USERFACE + ", REASON=" + REASON
				+ ", REMARK=" + REMARK + ", FTIME=" + FTIME + ", STIME=" + STIME + ", Status="
				+ Status + ", ExectorId=" + ExectorId + "]";
	}

}
