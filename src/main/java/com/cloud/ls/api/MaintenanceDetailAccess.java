/*
 * Calls GetMaintenanceDetailInfo at the customer address from WSUrl. access sends the token, a
 * page index and size, and executeID under the key executeId, and returns whatever the call
 * returns.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class MaintenanceDetailAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public MaintenanceDetailAccess() 
	{
		WSUrl mWSUrl = WSUrl.getInstance();

		String SERVER_URL = mWSUrl.wsCustomerURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMaintenanceDetailInfo";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	public String access(String accessToken,int pageIndex,int pageSize,String executeID)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",accessToken);
		params.put("pageIndex",pageIndex);
		params.put("pageSize",pageSize);
		params.put("executeId",executeID);
		return mWebServiceAccess.call(params);
	}
}
