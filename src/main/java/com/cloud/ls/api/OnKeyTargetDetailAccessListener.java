/*
 * Callback receiving a KeyTargetDetailModel and a message string after access.
 */
package com.cloud.ls.api;

public interface OnKeyTargetDetailAccessListener {
	public void onAccess(KeyTargetDetailModel model, String msg);
}
