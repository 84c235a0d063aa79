/*
 * Serializable record of a followed-up customer: customer, enterprise and status IDs, name,
 * operator and follower IDs.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

// 跟进客户类
public class BaseCustomer implements Serializable {

	private static final long serialVersionUID = 1L;
	
    public String ID;
    public String EntID;
    public String StatusID;
    public String TelSellStatusID;
    public String CustomerName;
    public String OperatorID;
    public String Operator;
    
    public String EeID;//跟进人id

}
