/*
 * Calls GetTaskAllFilesByExecId on the task endpoint to fetch the attachments of one task
 * execution. The constructor binds that operation once, and access sends the token and execution
 * id and returns the call's string result unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取任务执行详情附件
 */
public class ExecTaskFilesAccess{

    private WebServiceAccessV2 mWebServiceAccess;

    public ExecTaskFilesAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskAllFilesByExecId";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String execId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("execId", execId);
        return mWebServiceAccess.call(params);
    }
}
