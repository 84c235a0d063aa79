package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class CuringTaskExecFilesAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    /**
     * Wraps the remote GetCuringTaskExecFiles operation, which is bound to the files-service URL
     * rather than the task URL used by most of its neighbours. The constructor binds the endpoint
     * once, and each access call returns the raw reply string.
     */
    public CuringTaskExecFilesAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsFilesURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCuringTaskExecFiles";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The four arguments map one-to-one onto case-sensitive keys, and null arguments stay in the
     * map because this method has no null-clearing step.
     */
    public String access(String token, String recId, String entId, String emId) {
        HashMap<String, Object> params = new HashMap<>();

        // 设置参数
        params.put("token", token);
        params.put("recId", recId);
        params.put("entId", entId);
        params.put("emId", emId);

        return mWebServiceAccess.call(params);
    }
}
