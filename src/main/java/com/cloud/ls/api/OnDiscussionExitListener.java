/*
 * Callback taking a success flag and result text when a discussion exit finishes.
 */
package com.cloud.ls.api;

public interface OnDiscussionExitListener {
	public void onExit(boolean isSuccess, String result);
}
