/*
 * Creates a personal customer through the customer service's AddPersonCustomer method. add
 * serializes the customer, its contacts and the project id list to JSON strings with the shared
 * Gson. It adds the employee and enterprise identifiers as plain strings and returns the result of
 * one call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.BaseCustomer;
import com.cloud.ls.bean.CustomerContacts;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonCustomerAdd {

	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson;

	public PersonCustomerAdd() {
		mGson = new Gson();
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsCustomerURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "AddPersonCustomer";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String add(String token, BaseCustomer baseCustomer,
			CustomerContacts customerContacts, String eeID, String eeName,
			String entID, ArrayList<String> projectIDs) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		// Gson turns a null argument into the text "null", so the parameter is still sent.
		params.put("baseCustomer", mGson.toJson(baseCustomer));
		params.put("customerContacts", mGson.toJson(customerContacts));
		params.put("eeID", eeID);
		params.put("eeName", eeName);
		params.put("entID", entID);
		params.put("projectIDs", mGson.toJson(projectIDs));
		return mWebServiceAccess.call(params);
	}
}
