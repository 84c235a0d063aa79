/*
 * Callback taking a success flag and result text after a member is removed.
 */
package com.cloud.ls.api;

public interface OnDiscussionMemberRemoveListener {
	public void onRemove(boolean isSuccess, String result);
}
