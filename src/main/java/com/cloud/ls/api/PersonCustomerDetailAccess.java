/*
 * Fetches the details of one personal customer by id from the customer service's
 * GetPersonCustomerInfo method. The constructor binds the endpoint, and access sends the token and
 * id and returns the call's result string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class PersonCustomerDetailAccess {

	private WebServiceAccessV2 mWebServiceAccess;

	public PersonCustomerDetailAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsCustomerURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetPersonCustomerInfo";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String access(String token, String id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("id", id);
		return mWebServiceAccess.call(params);
	}
}
