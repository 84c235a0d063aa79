/*
 * Pages through frozen customers in a time range via GetFrozenCustomerWithPaing on the customer
 * endpoint, limited to the given employee ids and one enterprise. The operation is bound once, and
 * access returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class FrozenCustomerAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    private Gson mGson = new Gson();

    public FrozenCustomerAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetFrozenCustomerWithPaing";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String beginTime, String endTime, ArrayList<String> eeIDs, String entID, int pageIndex, int pageSize) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        // The id list goes out as one JSON array string, so [e1, e2] becomes ["e1","e2"] and an
        // empty list becomes [].
        params.put("eeIDs", mGson.toJson(eeIDs));
        params.put("entID", entID);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        return mWebServiceAccess.call(params);
    }
}
