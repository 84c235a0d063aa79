/*
 * Asks the GetEntDeptList method of the department service for an enterprise's departments and
 * returns the unparsed response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取企业部门列表，包括部门成员
 */
public class EntDeptAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	
	public EntDeptAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsDeptURL();
		String NAME_SPACE = "http://tempuri.org/";
		String GET_ENT_DEPT = "GetEntDeptList";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, GET_ENT_DEPT);
	}
	
	/**
	 * 获取部门列表
	 * @param token
	 * @param entId 企业Id
	 */
	public String access(String token, String entId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entId", entId);
		// The result is raw text; EmployeeListParse works on Department lists parsed from such
		// data.
		return mWebServiceAccess.call(params);
	}
}
