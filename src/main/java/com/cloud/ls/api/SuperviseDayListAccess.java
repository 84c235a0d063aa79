package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 督导日志列表: one page of the day logs that eeID supervises, between two exec dates.
 */
public class SuperviseDayListAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public SuperviseDayListAccess() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsSuperviseDayListURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = ws.GetSuperviseDayList;
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * Returns the JSON array of SuperviseDayList rows, or null when the call failed.
     */
    public String access(String token, int pageIndex, int pageSize, String startExecDate, String endExecDate, String eeID) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("startExecDate", startExecDate);
        params.put("endExecDate", endExecDate);
        params.put("eeID", eeID);
        return mWebServiceAccess.call(params);
    }
}
