/*
 * Saves customer contacts through the SaveEnterpriseCustomerContact method of the customer service
 * and returns the raw response string from WebServiceAccessV2.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 保存企业客户联系人，返回ID
 */
public class EntCustomerContactsSave {

	private WebServiceAccessV2 mWebServiceAccess;
	
	public EntCustomerContactsSave() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsCustomerURL();
		String NAME_SPACE = "http://tempuri.org/";
		String SAVE_ENT_CUSTOMER_CONTACT = "SaveEnterpriseCustomerContact";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, SAVE_ENT_CUSTOMER_CONTACT);
	}
	
	/**
	 * customerContacts must already be serialized text; unlike EntCustomerAdd, this class has no
	 * Gson and sends the string exactly as given.
	 */
	public String save(String token, String customerContacts, String eeID, String eeName, String entID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("customerContacts", customerContacts);
		params.put("eeID", eeID);
		params.put("eeName", eeName);
		params.put("entID", entID);
		return mWebServiceAccess.call(params);
	}
}
