/*
 * Pages through task execution records via GetExecTempTask on the temp-task endpoint, filtered by
 * title, status, employee and two date ranges. The constructor binds the operation once, and
 * search packs every filter into one map and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 查询任务执行情况
 */
public class ExecTaskSearch {

    private WebServiceAccessV2 mWebServiceAccess;

    public ExecTaskSearch() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTempTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetExecTempTask";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String search(String token, String title, int status,String emId, String beginStartDate,
                       String beginEndDate, String overStartDate, String overEndDate, int pageSize, int pageIndex) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("title", title);
        // status, pageSize and pageIndex go in as boxed ints, while the four date bounds are
        // passed as strings exactly as the caller formats them.
        params.put("status", status);
        params.put("emId", emId);
        params.put("beginStartDate", beginStartDate);
        params.put("beginEndDate", beginEndDate);
        params.put("overStartDate", overStartDate);
        params.put("overEndDate", overEndDate);
        params.put("pageSize", pageSize);
        params.put("pageIndex", pageIndex);
        return mWebServiceAccess.call(params);
    }
}
