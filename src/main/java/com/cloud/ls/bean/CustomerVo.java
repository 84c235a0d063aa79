/*
 * Serializable pairing of one Customer with the list of its Project entries.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerVo implements Serializable {

	private static final long serialVersionUID = 954189768199500455L;
	public Customer Customer;
	public ArrayList<Project> Projects;

}
