/*
 * Calls CustomerFrozen on the customer endpoint for one enterprise over a time range. The
 * constructor binds the operation once, and count sends the token, both time bounds and the
 * enterprise id and returns the call's string result unparsed.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class FrozenStatistic{
    private WebServiceAccessV2 mWebServiceAccess;
    public FrozenStatistic() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "CustomerFrozen";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String count(String token, String beginTime, String endTime, String entID) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("entID", entID);
        return mWebServiceAccess .call(params);
    }
}
