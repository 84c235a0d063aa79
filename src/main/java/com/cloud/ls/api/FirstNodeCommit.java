/*
 * Commits a first node through CommitFirstNode on the task endpoint. commit wraps the execution
 * fields in a single CuringTaskExecute inside a list, serializes that list, the DayList and the
 * split executor ids to Gson JSON strings, and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class FirstNodeCommit {

    private WebServiceAccessV2 mWebServiceAccess;

    private Gson mGson = new Gson();

    public FirstNodeCommit() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "CommitFirstNode";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String commit(String token, DayList pdl, String nodeId, String operatorID, String operatorName,
                          String entID, String remark, String executeId, String title, String detailRemark, String nextExecutorID, String frrsIDs) {

        // pdl and nextExecutorID must be non-null, since pdl.ExecDate and nextExecutorID.split are
        // dereferenced and null throws NullPointerException before any call.
        ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
        CuringTaskExecute cte = new CuringTaskExecute();
        cte.ID = executeId;
        cte.NodeId = nodeId;
        cte.ExecDate = pdl.ExecDate;
        cte.Remark = remark;
        cte.BackExecutorIds = nextExecutorID;

        ctes.add(cte);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("pdl", mGson.toJson(pdl));
        params.put("ctes", mGson.toJson(ctes));
        params.put("title", title);
        params.put("detailRemark", detailRemark);
        params.put("operatorID", operatorID);
        params.put("operatorName", operatorName);
        params.put("entID", entID);
        params.put("frrsIDs", frrsIDs);
        // The comma list is sent twice, raw in BackExecutorIds and here as a JSON array: "a,b"
        // gives ["a","b"], and split drops trailing empties so "a,b," gives the same.
        params.put("nextNodeExecutors",mGson.toJson(nextExecutorID.split(",")));
        return mWebServiceAccess.call(params);
    }
}
