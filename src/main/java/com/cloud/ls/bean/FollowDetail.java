/*
 * A serializable record of one customer follow-up entry; FV and CK are int codes, and the values 0
 * to 7 for CK are listed on that field.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class FollowDetail implements Serializable {

	private static final long serialVersionUID = -8455548752220086965L;
	/**
	 * ID号
	 */
	public String ID;
	/**
	 * 名字
	 */
	public String CN;
	/**
	 * 联系人
	 */
	public String CONTACTS;
	/**
	 * 跟进记录创建时间
	 */
	public String FT;
	/**
	 * 跟进日志状态值
	 */
	public int FV;
	/**
	 * 客户状态，0：潜在客户；1：意向客户；2：长期跟进；3：报价客户；4：机会客户；5：成单客户；6：回馈客户；7：冻结客户
	 */
	public int CK;

}
