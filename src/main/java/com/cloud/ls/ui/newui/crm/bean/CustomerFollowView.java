/*
 * Holds one follow-up record for display as plain fields, each with a getter and setter that only
 * read or write that one field. No method checks, converts or links values, so an object carries
 * whatever was set, with null for unset strings and 0 for unset ints. No call order is required.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 我的跟进items
 */
public class CustomerFollowView implements Serializable {

	/**
	 * Kept fixed so a serialized copy still reads back after fields are added; changing it makes
	 * existing serialized copies fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 734888584169719261L;
	/**
	 * {
	 ID	记录ID
	 FOLLOW_WAY	跟进方式名称
	 FOLLOW_WAY_VALUE	跟进方式值
	 FOLLOW_WAY_TITLE	跟进方式标题
	 FOLLOWER_NAME	跟进人
	 FOLLOW_TIME	跟进时间
	 BASE_CUSTOMER_ID	客户ID
	 CUSTOMER_NAME	客户名称
	 CONTACTS	联系人名称
	 CONTACKS_ID	联系人ID
	 TEL	联系人电话
	 DATA_MANAGER_NAME	客户责任人名称
	 EE_NAME	营销员名称
	 TEL_SELL_STATUS_NAME	电销状态
	 STATUS_NAME	客户状态
	 CREATE_TIME	新增时间
	 SELF_EVALUATION	自我评定
	 SALES_CHANCE_VALUE	成交可能性
	 IS_SALESMAN	是否业务员
	 IS_EDITOR	是否编辑人
	 IS_COMMENTER	是否批注人
	 CUSTOMER_KIND	客户类别
	}
	 * */
	private String CREATE_TIME;
	private String CUSTOMER_KIND;
	private String STATUS_NAME;
	private String TEL_SELL_STATUS_NAME;
	private String FOLLOWER_NAME;
	/**
	 * The three IS_ values are ints, not booleans, so each holds any int the setter is given and
	 * reads 0 when never set.
	 */
	private int IS_SALESMAN;
	private int IS_EDITOR;
	private int IS_COMMENTER;
	private String EE_NAME;
	private String DATA_MANAGER_NAME;
	private String CONTACTS;
	private String TEL;
	/**
	 * Lowercase unlike its siblings and unlike the ID in the list above, and reached through getId
	 * and setId, so anything matching fields or accessors by the listed uppercase name will not
	 * find it.
	 */
	private String id;
	private String CUSTOMER_NAME;
	private String FOLLOW_WAY;
	private String FOLLOW_WAY_TITLE;
	/**
	 * Numeric form of the follow-up way, kept beside the FOLLOW_WAY and FOLLOW_WAY_TITLE strings;
	 * none of the three is derived from another here.
	 */
	private int FOLLOW_WAY_VALUE;
	private String FOLLOW_TIME;
	private String SELF_EVALUATION;
	/**
	 * Held as a String here, while NewCustomerFollow keeps its sales chance as a double, so moving
	 * a value between the two needs parsing or formatting.
	 */
	private String SALES_CHANCE_VALUE;
	private String BASE_CUSTOMER_ID;
	private String CONTACKS_ID;
    /**
     * Not in the list above; reads 0 until setFOLLOW_COUNT is called.
     */
    private int FOLLOW_COUNT;

    public int getFOLLOW_COUNT() {
        return FOLLOW_COUNT;
    }

    public void setFOLLOW_COUNT(int FOLLOW_COUNT) {
        this.FOLLOW_COUNT = FOLLOW_COUNT;
    }

    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCUSTOMER_NAME() {
		return CUSTOMER_NAME;
	}
	public void setCUSTOMER_NAME(String cUSTOMER_NAME) {
		// The parameter differs from the field only in the case of its first letter, so this plain
		// assignment writes the field; a parameter spelled exactly like the field would shadow it
		// and need this.
		CUSTOMER_NAME = cUSTOMER_NAME;
	}
	public String getCONTACTS() {
		return CONTACTS;
	}
	public void setCONTACTS(String cONTACTS) {
		CONTACTS = cONTACTS;
	}
	public String getTEL() {
		return TEL;
	}
	public void setTEL(String tEL) {
		TEL = tEL;
	}
	public String getFOLLOW_WAY() {
		return FOLLOW_WAY;
	}
	public void setFOLLOW_WAY(String fOLLOW_WAY) {
		FOLLOW_WAY = fOLLOW_WAY;
	}
	public String getFOLLOW_WAY_TITLE() {
		return FOLLOW_WAY_TITLE;
	}
	public void setFOLLOW_WAY_TITLE(String fOLLOW_WAY_TITLE) {
		FOLLOW_WAY_TITLE = fOLLOW_WAY_TITLE;
	}
	public int getFOLLOW_WAY_VALUE() {
		return FOLLOW_WAY_VALUE;
	}
	public void setFOLLOW_WAY_VALUE(int fOLLOW_WAY_VALUE) {
		FOLLOW_WAY_VALUE = fOLLOW_WAY_VALUE;
	}
	public String getFOLLOW_TIME() {
		return FOLLOW_TIME;
	}
	public void setFOLLOW_TIME(String fOLLOW_TIME) {
		FOLLOW_TIME = fOLLOW_TIME;
	}
	public String getSELF_EVALUATION() {
		return SELF_EVALUATION;
	}
	public void setSELF_EVALUATION(String sELF_EVALUATION) {
		SELF_EVALUATION = sELF_EVALUATION;
	}
	public String getSALES_CHANCE_VALUE() {
		return SALES_CHANCE_VALUE;
	}
	public void setSALES_CHANCE_VALUE(String sALES_CHANCE_VALUE) {
		SALES_CHANCE_VALUE = sALES_CHANCE_VALUE;
	}
	public String getBASE_CUSTOMER_ID() {
		return BASE_CUSTOMER_ID;
	}
	public void setBASE_CUSTOMER_ID(String bASE_CUSTOMER_ID) {
		BASE_CUSTOMER_ID = bASE_CUSTOMER_ID;
	}
	public String getCONTACKS_ID() {
		return CONTACKS_ID;
	}
	public void setCONTACKS_ID(String cONTACKS_ID) {
		CONTACKS_ID = cONTACKS_ID;
	}
	public String getDATA_MANAGER_NAME() {
		return DATA_MANAGER_NAME;
	}
	public void setDATA_MANAGER_NAME(String dATA_MANAGER_NAME) {
		DATA_MANAGER_NAME = dATA_MANAGER_NAME;
	}
	public int getIS_SALESMAN() {
		return IS_SALESMAN;
	}
	public void setIS_SALESMAN(int iS_SALESMAN) {
		IS_SALESMAN = iS_SALESMAN;
	}
	public int getIS_EDITOR() {
		return IS_EDITOR;
	}
	public void setIS_EDITOR(int iS_EDITOR) {
		IS_EDITOR = iS_EDITOR;
	}
	public int getIS_COMMENTER() {
		return IS_COMMENTER;
	}
	public void setIS_COMMENTER(int iS_COMMENTER) {
		IS_COMMENTER = iS_COMMENTER;
	}
	public String getEE_NAME() {
		return EE_NAME;
	}
	public void setEE_NAME(String eE_NAME) {
		EE_NAME = eE_NAME;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}
	public String getCUSTOMER_KIND() {
		return CUSTOMER_KIND;
	}
	public void setCUSTOMER_KIND(String cUSTOMER_KIND) {
		CUSTOMER_KIND = cUSTOMER_KIND;
	}
	public String getSTATUS_NAME() {
		return STATUS_NAME;
	}
	public void setSTATUS_NAME(String sTATUS_NAME) {
		STATUS_NAME = sTATUS_NAME;
	}
	public String getTEL_SELL_STATUS_NAME() {
		return TEL_SELL_STATUS_NAME;
	}
	public void setTEL_SELL_STATUS_NAME(String tEL_SELL_STATUS_NAME) {
		TEL_SELL_STATUS_NAME = tEL_SELL_STATUS_NAME;
	}
	public String getFOLLOWER_NAME() {
		return FOLLOWER_NAME;
	}
	public void setFOLLOWER_NAME(String fOLLOWER_NAME) {
		FOLLOWER_NAME = fOLLOWER_NAME;
	}
}
