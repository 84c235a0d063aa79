/*
 * Queries the movement trajectory of one employee between two times. The constructor fixes the
 * endpoint from moveTrajectoryShareList and the GetMoveTrajectoryByEeID method.
 * getMoveTrajectoryByEeID passes the token, time range and id as named parameters and returns the
 * call's result string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class MoveTrajectoryAccess {

	private WebServiceAccessV2 mWebServiceAccess;

	public MoveTrajectoryAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.moveTrajectoryShareList();
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetMoveTrajectoryByEeID";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String getMoveTrajectoryByEeID(String token, String beginTime,
			String endTime, String eeID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("eeID", eeID);
		return mWebServiceAccess.call(params);
	}
}
