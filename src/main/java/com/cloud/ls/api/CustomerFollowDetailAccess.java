/*
 * Reads a single customer follow-up from GetCustomerFollowDetail on the customer-service URL,
 * keyed by follow ID and enterprise ID. It returns the reply string unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class CustomerFollowDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public CustomerFollowDetailAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCustomerFollowDetail";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The token and both IDs are passed as given, and any null stays in the map.
     */
    public String access(String token, String followID, String entID) {
        HashMap<String, Object> params = new HashMap<>();

        // 设置参数
        params.put("token", token);
        params.put("followID", followID);
        params.put("entID", entID);

        return mWebServiceAccess.call(params);
    }
}
