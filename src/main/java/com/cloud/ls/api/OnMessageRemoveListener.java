/*
 * Callback taking a success flag and result text after message removal.
 */
package com.cloud.ls.api;

public interface OnMessageRemoveListener {
	public void onRemove(boolean isSuccess, String result);
}
