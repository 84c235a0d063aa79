/*
 * Calls GetMapShareForMe at the address from moveTrajectoryShareList. access sends the token and
 * operationEEID under the key eeID and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/** 获取地图轨迹分享列表服务 **/
public class MapShareAccess {

	private WebServiceAccessV2 mWebServiceAccess;

	public MapShareAccess() {
		WSUrl mWSUrl = WSUrl.getInstance();

		String SERVER_URL = mWSUrl.moveTrajectoryShareList();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMapShareForMe";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	public String access(String accessToken, String operationEEID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		params.put("eeID", operationEEID);
		return mWebServiceAccess.call(params);
	}
}
