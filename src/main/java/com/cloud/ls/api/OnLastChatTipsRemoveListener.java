/*
 * Callback taking a success flag and result text after tips removal.
 */
package com.cloud.ls.api;

public interface OnLastChatTipsRemoveListener {
	public void onRemove(boolean isSuccess, String result);
}
