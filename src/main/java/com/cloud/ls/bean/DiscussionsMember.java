/*
 * Link record joining one employee ID to one discussion ID.
 */
package com.cloud.ls.bean;

public class DiscussionsMember {
	public String ID;
	public String EeID;
	public String DiscussionsID;
}
