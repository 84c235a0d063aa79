/*
 * Gets one employee's information from the GetEntEmployeeInfo method of the employee service,
 * sending both the queried id and the caller's own id, and returns the raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取员工信息
 * 
 *
 */
public class EmployeeInfoAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	
	public EmployeeInfoAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsEmployeeURL();
		String NAME_SPACE = "http://tempuri.org/";
		String GET_EMP_INFO = "GetEntEmployeeInfo";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, GET_EMP_INFO);
	}
	
	/**
	 * 获取成员信息
	 * @param token
	 * @param emId 要查询的员工号
	 * @param myEmId 自己的号
	 */
	public String access(String token, String emId, String myEmId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("emId", emId);
		params.put("myEmId", myEmId);
		// The response string is returned unparsed; its format is decided by the server.
		return mWebServiceAccess.call(params);
	}
}
