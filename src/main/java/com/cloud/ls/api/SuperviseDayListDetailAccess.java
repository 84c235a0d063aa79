/*
 * Looks up day list details for a set of execute IDs: the constructor binds a WebServiceAccessV2
 * to GetDayListByExecuteIDs on the supervise-day-list URL, and access sends the token plus the ID
 * list encoded as a JSON array string, returning the reply.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取明日行程的详细信息
 */
public class SuperviseDayListDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;
    private Gson mGson;

    public SuperviseDayListDetailAccess() {
        mGson = new Gson();
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsSuperviseDayListURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetDayListByExecuteIDs";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, ArrayList<String> executeIdList) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        // Gson turns a null list into the text null rather than leaving the key out.
        maps.put("executeIDs", mGson.toJson(executeIdList));
        return mWebServiceAccess.call(maps);
    }
}
