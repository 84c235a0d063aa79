/*
 * Loads one page of personal customers through the customer service's GetPersonCustomer method.
 * The constructor binds the endpoint once. access builds a named parameter map on each call and
 * returns the call's result string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonCustomerAccess {

	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson;

	public PersonCustomerAccess() {
		mGson = new Gson();
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsCustomerURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetPersonCustomer";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String access(String token, int pageIndex, int pageSize,
			String eeID, ArrayList<String> eeIDs, String entID,
			boolean isCustomerManager, String name) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("eeID", eeID);
		// Only the employee id list is turned into a JSON string by Gson. The single eeID, the
		// boolean flag and the paging ints are passed as plain values.
		params.put("eeIDs", mGson.toJson(eeIDs));
		params.put("entID", entID);
		params.put("isCustomerManager", isCustomerManager);
		params.put("name", name);
		return mWebServiceAccess.call(params);
	}
}
