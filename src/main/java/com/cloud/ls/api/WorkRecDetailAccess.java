/*
 * Fetches the detail of one work record from GetWorkRecDetail at the temporary-task service URL.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取临时任务 待办的明细
 */
public class WorkRecDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public WorkRecDetailAccess(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTempTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetWorkRecDetail";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    /**
     * Sends the token and record id and hands back the reply string from WebServiceAccessV2.call
     * unparsed.
     */
    public String access(String token,String id){
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",token);
        params.put("id",id);
        return mWebServiceAccess.call(params);
    }
}
