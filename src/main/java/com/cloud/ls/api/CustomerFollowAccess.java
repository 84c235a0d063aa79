/*
 * Fetches customer follow-up records from GetCustomerFollowByConditionsWithPaging on the
 * customer-service URL, filtered by employee, enterprise, contact and follow-time range. Each
 * access call places every filter in the map, including nulls, because no clearing step runs. The
 * list of employee IDs is sent as a JSON string produced by a per-instance Gson.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerFollowAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public CustomerFollowAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCustomerFollowByConditionsWithPaging";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * Reused across calls on this instance, and used only to turn the employee ID list into text.
     */
    private Gson mGson = new Gson();

    public String access(String token,
                         int pageIndex,
                         int pageSize,
                         String eeID,
                         ArrayList<String> eeIDs,
                         String entID,
                         boolean isCustomerManager,
                         String contactsID,
                         String startFollowTime,
                         String endFollowTime) {
        HashMap<String, Object> params = new HashMap<>();

        // 设置参数
        params.put("token", token);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("eeID", eeID);
        // The list travels as one JSON string, so a list holding a and b becomes the text
        // ["a","b"], and a null list becomes the text null.
        params.put("eeIDs", mGson.toJson(eeIDs));
        params.put("entID", entID);
        // The boolean and the two page ints go in boxed, not as strings, and it is left to
        // WebServiceAccessV2 to encode them.
        params.put("isCustomerManager", isCustomerManager);
        params.put("contactsID", contactsID);
        params.put("startFollowTime", startFollowTime);
        params.put("endFollowTime", endFollowTime);

        return mWebServiceAccess.call(params);
    }
}
