/*
 * Callback receiving an enterprise registration result object plus a message string.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.EnterpriseRegisterResult;

public interface OnEnterpriseRegisterListener {
	public void onRegister(EnterpriseRegisterResult result, String msg);
}
