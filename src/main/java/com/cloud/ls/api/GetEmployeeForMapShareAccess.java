/*
 * Calls the GetEmployeeForMapShare operation at the map-share URL taken from WSUrl. The
 * constructor binds the endpoint and operation once. Each access call sends token, entID and eeID
 * in a fresh map and returns the string that call yields.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetEmployeeForMapShareAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public GetEmployeeForMapShareAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.moveMapShare();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetEmployeeForMapShare";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
	}

	public String access(String token, String entID,String eeID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entID", entID);
		params.put("eeID", eeID);
		return mWebServiceAccess.call(params);
	}

}
