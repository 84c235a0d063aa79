/*
 * Callback taking a success flag and message after a detail add.
 */
package com.cloud.ls.api;

public interface OnKeyTargetDetailAddListener {
	public void onAdd(boolean isSuccess, String msg);
}
