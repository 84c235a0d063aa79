/*
 * Calls GetCustomerDictStatus on the customer service URL. access sends the token, entId and an
 * int type, which enters the map boxed as an Integer rather than as a string, and returns the
 * service's String reply as is.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class DictStatusAccess
{
	private WebServiceAccessV2 mWebServiceAccess;
	
	public DictStatusAccess()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsCustomerURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetCustomerDictStatus";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	public String access(String token, String entId, int type)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entId", entId);
		params.put("type", type);
		return mWebServiceAccess.call(params);
	}
}
