/*
 * Gets the full record of one enterprise customer by id from the GetEntCustomerInfo method of the
 * customer service and returns the raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取企业客户详细信息
 */
public class EntCustomerDetailAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	
	public EntCustomerDetailAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsCustomerURL();
		String NAME_SPACE = "http://tempuri.org/";
		String ENT_CUSTOMER_DETAIL_ACCESS = "GetEntCustomerInfo";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, ENT_CUSTOMER_DETAIL_ACCESS);
	}
	
	/**
	 * 获取企业客户详细信息
	 * @param token
	 * @param id 用户ID
	 */
	public String access(String token, String id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("id", id);
		// Only the token and id are sent; parsing is left to the caller.
		return mWebServiceAccess.call(params);
	}
}
