/*
 * Commits a day list to the supervise-day-list service through a WebServiceAccessV2 bound to
 * CommitSuperviseDayList; commit serialises the DayList and the execute ID list to JSON strings
 * with Gson, adds token and executor fields, and returns the service reply.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提交明日行程
 */
public class SuperviseDayListCommit {
    private WebServiceAccessV2 mWebService;
    private Gson mGson;

    public SuperviseDayListCommit() {
        mGson = new Gson();
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsSuperviseDayListURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "CommitSuperviseDayList";
        mWebService = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String commit(String token, DayList pdl, ArrayList<String> executeIDs, String eeID, String eeName) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("DayList", mGson.toJson(pdl));
        // The list travels as one JSON array string, so IDs a and b become the text ["a","b"].
        maps.put("executeIDs", mGson.toJson(executeIDs));
        maps.put("eeID", eeID);
        maps.put("eeName", eeName);
        return mWebService.call(maps);
    }
}
