/*
 * Fetches the contacts of a customer from the GetEnterpriseCustomerContacts method of the customer
 * service, keyed by base customer id, and returns the raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取客户联系人列表
 */
public class EntCustomerContactsAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	
	public EntCustomerContactsAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsCustomerURL();
		String NAME_SPACE = "http://tempuri.org/";
		String CUSTOMER_CONTACT_ACCESS = "GetEnterpriseCustomerContacts";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, CUSTOMER_CONTACT_ACCESS);
	}
	
	/**
	 * 获取客户联系人列表，根据基本客户Id
	 * @param token
	 * @param baseCustomerID 基本客户Id
	 * @param eeID 企业员工ID
	 */
	public String access(String token, String baseCustomerID, String eeID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("baseCustomerID", baseCustomerID);
		params.put("eeID", eeID);
		// The response is returned as text, so the caller must parse the contact list itself.
		return mWebServiceAccess.call(params);
	}
}
