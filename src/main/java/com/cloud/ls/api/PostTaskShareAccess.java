/*
 * Retrieves employees for post task sharing from the task service's GetEmployeeForPostTaskShare
 * method. The constructor binds the endpoint once. access sends the token, enterprise id and
 * employee id and returns the call's result string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class PostTaskShareAccess {

	private WebServiceAccessV2 mWebServiceAccess;

	public PostTaskShareAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTaskURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetEmployeeForPostTaskShare";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String access(String token, String entID, String eeID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entID", entID);
		params.put("eeID", eeID);
		return mWebServiceAccess.call(params);
	}
}
