/*
 * Serializable customer detail with two customer fields of different types, Customer and customer.
 * Java treats them as distinct fields. It also holds a Project list.
 */
package com.cloud.ls.bean;

import com.cloud.ls.ui.newui.crm.bean.BaseCustomerInformation;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomersDetail implements Serializable {

	public CustomersDetail() { }
	private static final long serialVersionUID = 5725929984525686716L;

	public BaseCustomerInformation Customer;
	
	public com.cloud.ls.ui.newui.crm.bean.Customer customer;
	
	public ArrayList<Project> Projects;


}
