/*
 * Pages through completed day-list entries for one user via the same-named operation on the task
 * endpoint, limited to an execution date range. The constructor binds the operation once, and
 * access sends paging, user id and both dates and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetCompleteDayListInfoWithPage{
    private WebServiceAccessV2 mWebServiceAccess;

    public GetCompleteDayListInfoWithPage() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCompleteDayListInfoWithPage";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, int pageIndex, int pageSize, String eeID, String startExecDate, String endExecDate) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("eeID", eeID);
        params.put("startExecDate", startExecDate);
        params.put("endExecDate", endExecDate);
        return mWebServiceAccess.call(params);
    }
}
