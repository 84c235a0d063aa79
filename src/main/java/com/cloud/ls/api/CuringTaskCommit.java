/*
 * Commits one executed curing task to the task service's CommitCuringTask method. commit wraps the
 * single task ID and a single execution record into one-element lists. It then serializes those
 * lists and the DayList as JSON strings, sends them with the operator and entID values, and
 * returns the raw response.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class CuringTaskCommit {

    private WebServiceAccessV2 mWebServiceAccess;
    private Gson mGson;

    public CuringTaskCommit() {
        mGson = new Gson();
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "CommitCuringTask";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * Although the service takes lists, each call reports exactly one task; for a taskId of T1,
     * the taskIds parameter becomes ["T1"].
     */
    public String commit(String token, DayList pdl, String taskId, String operatorID, String operatorName, String entID, String remark, String executeId, String actualFinishTime) {
        ArrayList<String> taskIds = new ArrayList<String>();
        ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
        taskIds.add(taskId);
        CuringTaskExecute cte = new CuringTaskExecute();
        cte.ID = executeId;
        // The execution date comes from the DayList, so pdl must be non-null; the same object is
        // also sent whole as the pdl parameter.
        cte.ExecDate = pdl.ExecDate;
        cte.Remark = remark;
        cte.ActualFinishTime = actualFinishTime;
        ctes.add(cte);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("pdl", mGson.toJson(pdl));
        params.put("taskIds", mGson.toJson(taskIds));
        params.put("ctes", mGson.toJson(ctes));
        params.put("operatorID", operatorID);
        params.put("operatorName", operatorName);
        params.put("entID", entID);
        return mWebServiceAccess.call(params);
    }
}
