/*
 * Pages through the follow records of one task execution via GetFollowListByExecuteId on the
 * customer endpoint. The constructor binds the operation once, and access sends token, page index,
 * page size and execution id and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class FollowDetailAccess{

    private WebServiceAccessV2 mWebServiceAccess;

    public FollowDetailAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetFollowListByExecuteId";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, int pageIndex, int pageSize, String executeId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("executeId", executeId);
        return mWebServiceAccess.call(params);
    }
}
