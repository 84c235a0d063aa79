/*
 * Calls the AddCalendarShare method on the calendar share service with an employee ID and the
 * viewer IDs to add, and returns the raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarShareAdd {

    private WebServiceAccessV2 mWebServiceAccess;
    private Gson mGson;

    public CalendarShareAdd() {
        mGson = new Gson();
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCalendarShareURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "AddCalendarShare";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String add(String token, String eeID, ArrayList<String> viewerIdList) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("eeID", eeID);
        // Gson encodes the list as one JSON array string, and a null list is sent as the text
        // null.
        params.put("viewerIds", mGson.toJson(viewerIdList));
        return mWebServiceAccess.call(params);
    }
}
