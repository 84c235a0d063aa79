/*
 * Callback taking a success flag and result text after discussion members are added.
 */
package com.cloud.ls.api;

public interface OnDiscussionMembersAddListener {
	public void onAdd(boolean isSuccess, String result);
}
