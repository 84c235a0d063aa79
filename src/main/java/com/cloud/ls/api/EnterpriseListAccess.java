/*
 * Looks up the enterprises linked to a phone number through the GetEnterpriseByTelPhone method at
 * the system login URL and returns the raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取企业列表
 */
public class EnterpriseListAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	
	public EnterpriseListAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.systemLoginURL();
		String NAME_SPACE = "http://tempuri.org/";
		String GET_ENTERPRISE_BY_TEL_PHONE = "GetEnterpriseByTelPhone";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, GET_ENTERPRISE_BY_TEL_PHONE);
	}
	
	/**
	 * 访问获取企业列表
	 * @param tel
	 */
	public String getEnterpriseByTelPhone(String tel) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Unlike the other calls in this package, no token is sent; the phone number is the only
		// parameter.
		params.put("tel", tel);
		return mWebServiceAccess.call(params);
	}
}
