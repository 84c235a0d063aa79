/*
 * Changes a user's password through the ChangePassword method of the system login service. The
 * constructor binds the endpoint once. update sends the id and the new password and returns the
 * call's result string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class PasswordUpdate {

	private WebServiceAccessV2 mWebServiceAccess;

	public PasswordUpdate() {
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.systemLoginURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "ChangePassword";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String update(String id, String password) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("password", password);
		return mWebServiceAccess.call(params);
	}
}
