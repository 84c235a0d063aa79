/*
 * Entry pairing an ID and a display name with an int code.
 */
package com.cloud.ls.bean;

public class CustomerFollowWayStatus {
	public String ID;
	public String NAME;
	public int CODE;
}
