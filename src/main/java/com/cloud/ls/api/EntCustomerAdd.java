/*
 * Creates an enterprise customer through the AddEntCustomer method of the customer service. add()
 * serializes each object and list argument to JSON text, adds the plain id and name strings, and
 * returns the raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.BaseCustomer;
import com.cloud.ls.bean.Customer;
import com.cloud.ls.bean.CustomerContacts;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加企业客户，返回客户ID
 */
public class EntCustomerAdd {
	
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();
	
	public EntCustomerAdd() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsCustomerURL();
		String NAME_SPACE = "http://tempuri.org/";
		String ENT_CUSTOMER_ADD = "AddEntCustomer";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, ENT_CUSTOMER_ADD);
	}
	
	public String add(String token, BaseCustomer baseCustomer, Customer customer,
			ArrayList<CustomerContacts> customerContacts, String eeID, String eeName, 
			String entID, ArrayList<String> projectIDs) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		// The bean objects and lists are sent as JSON strings because each one must fit into a
		// single parameter value.
		params.put("baseCustomer", mGson.toJson(baseCustomer));
		params.put("customer", mGson.toJson(customer));
		params.put("customerContacts", mGson.toJson(customerContacts));
		params.put("eeID", eeID);
		params.put("eeName", eeName);
		params.put("entID", entID);
		// The project id list is sent as a JSON array, such as ["p1"].
		params.put("projectIDs", mGson.toJson(projectIDs));
		return mWebServiceAccess.call(params);
	}
}
