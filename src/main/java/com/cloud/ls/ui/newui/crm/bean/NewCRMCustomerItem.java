/*
 * Holds one customer row as private fields behind accessors that only read or write them, plus a
 * public ADDRESS that callers use directly.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 客户items
 */
public class NewCRMCustomerItem implements Serializable {
	private static final long serialVersionUID = 2121061813529963920L;
	
	private String ID;
	private String N;
	private String TEL;
	private String CID;//内容编码
	private String CUSID;//客户编码
	/**
	 * An int, so it reads 0 until setFC is called rather than null.
	 */
	private int FC;//联系人个数
    /**
     * Has no getter or setter, so code that goes only through accessors never sees it; it stays
     * null until assigned.
     */
    public String ADDRESS;

    public String getID() {
        return ID;
    }
    
    public void setID(String iD) {
        ID = iD;
    }
    
    public String getN() {
        return N;
    }
    
    public void setN(String n) {
        N = n;
    }
    
    public String getTEL() {
        return TEL;
    }
    
    public void setTEL(String tEL) {
        TEL = tEL;
    }
    
    public String getCID() {
        return CID;
    }
    
    public void setCID(String cID) {
        CID = cID;
    }
    
    public String getCUSID() {
        return CUSID;
    }
    
    public void setCUSID(String cUSID) {
        CUSID = cUSID;
    }
    
    public int getFC() {
        return FC;
    }
    
    public void setFC(int fC) {
        FC = fC;
    }
}
