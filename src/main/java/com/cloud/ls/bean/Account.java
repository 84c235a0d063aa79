/*
 * Plain holder for an enterprise name, user name and password.
 */
package com.cloud.ls.bean;

public class Account {
	public String EntName;
	public String Name;
	public String Password;

}
