/*
 * Pages through flow charts via GetFlowChartWithPaging on the task endpoint, filtered by title,
 * status and employee id. The operation is bound once in the constructor, and access returns the
 * call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class FlowChartAccess {

    private WebServiceAccessV2 mWebServiceAccess;

    public FlowChartAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetFlowChartWithPaging";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String title, int status, String emId, int pageIndex, int pageSize) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("title", title);
        params.put("status", status);
        params.put("emId", emId);
        // This signature takes the page index before the page size, the reverse of
        // ExecTaskSearch.search.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        return mWebServiceAccess.call(params);
    }
}
