/*
 * Calls GetCustomerFollowWay on the customer endpoint for one enterprise. The operation is bound
 * once in the constructor, and access sends the token and enterprise id and returns the call's
 * string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetCustomerFollowWay {

    private WebServiceAccessV2 mWebServiceAccess;

    public GetCustomerFollowWay() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCustomerFollowWay";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String entId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("entId", entId);
        return mWebServiceAccess.call(params);
    }
}
