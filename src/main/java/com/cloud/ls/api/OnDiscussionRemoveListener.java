/*
 * Callback taking a success flag and result text after a discussion is removed.
 */
package com.cloud.ls.api;

public interface OnDiscussionRemoveListener {
	public void onRemove(boolean isSuccess, String result);
}
