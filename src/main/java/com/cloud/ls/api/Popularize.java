/*
 * Sends a personal promotion request, with a phone number and name, to the PopularizePersonal
 * method of the system login service. The constructor binds the endpoint once. popularize adds the
 * enterprise and employee ids and returns the call's result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class Popularize {

	private WebServiceAccessV2 mWebServiceAccess;

	public Popularize() {
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.systemLoginURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "PopularizePersonal";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String popularize(String tel, String name, String entId, String emId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tel", tel);
		params.put("name", name);
		params.put("entId", entId);
		params.put("emId", emId);
		return mWebServiceAccess.call(params);
	}
}
