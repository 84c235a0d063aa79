package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 知会日志列表: one page of the day logs that eeID is informed of, between two exec dates.
 */
public class InformerDayListAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public InformerDayListAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = wsUrl.GetInformerDayList;
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * Same keys as GetCompleteDayListInfoWithPage. Returns the JSON array of InformerDayList rows,
     * or null when the call failed.
     */
    public String access(String token, String eeID, int pageIndex, int pageSize, String startExecDate, String endExecDate) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("eeID", eeID);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("startExecDate", startExecDate);
        params.put("endExecDate", endExecDate);
        return mWebServiceAccess.call(params);
    }
}
