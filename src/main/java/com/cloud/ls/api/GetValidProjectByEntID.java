/*
 * Calls the GetValidProjectByEntID operation at the project URL from WSUrl. The endpoint and
 * operation are fixed in the constructor, and each access call sends token and entID in a fresh
 * map and returns the string that call yields.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetValidProjectByEntID {

	private WebServiceAccessV2 mWebServiceAccess;

	public GetValidProjectByEntID() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsProjectURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetValidProjectByEntID";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
	}

	public String access(final String token, String entID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entID", entID);
		return mWebServiceAccess.call(params);
	}

}
