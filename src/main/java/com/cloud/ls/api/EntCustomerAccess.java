package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户列表
 *
 */
public class EntCustomerAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();
	
	public EntCustomerAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsCustomerURL();
		String NAME_SPACE = "http://tempuri.org/";
		String ENT_CUSTOMER_ACCESS = "GetEntCustomer";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, ENT_CUSTOMER_ACCESS);
	}
	
	/**
	 * 获取企业客户列表
	 * @param token 标识 The identifier of the user.
	 * @param pageIndex 当前页码 The index of the page.
	 * @param pageSize 每页大小 The number of data that in one page.
	 * @param eeID 企业员工号  The enterprise employee number.
	 * @param eeIDs 企业员工号列表 The list of enterprise employee number.
	 * @param entID 企业号  The number of enterprise.
	 * @param isCustomerManager 是否是客户经理  Whether the employee is the customer manager.
	 * @param name 客户名字，搜索用 The name of customer, searching by this.
	 */
	public String access(String token, int pageIndex, int pageSize, String eeID,
			ArrayList<String> eeIDs, String entID, boolean isCustomerManager, String name) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Keys here use "eeID"/"entID" casing, unlike "entId" in other operations. Each key must
		// match its own operation exactly.
		params.put("token", token);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("eeID", eeID);
		// Only the id list is serialized to a JSON array string. The other values are sent as they
		// are.
		params.put("eeIDs", mGson.toJson(eeIDs));
		params.put("entID", entID);
		params.put("isCustomerManager", isCustomerManager);
		params.put("name", name);
		return mWebServiceAccess.call(params);
	}
}
