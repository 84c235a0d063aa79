/*
 * Pairs one PersonCustomer with its list of Project entries; both public fields stay null until
 * assigned.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonCustomerDetail implements Serializable{

	/**
	 * 客户信息详情对象
	 */
	private static final long serialVersionUID = 1L;
	public PersonCustomer Customer;
	public ArrayList<Project> Projects;
}
