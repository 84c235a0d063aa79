/*
 * Wraps the SearchTips_v2 SOAP operation at the tips service URL from WSUrl. It turns search
 * filters into named parameters for WebServiceAccessV2 and returns its string reply.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 搜索备忘录
 */
public class TipsSearch {
    private WebServiceAccessV2 mWebServiceAccess;

    public TipsSearch(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTipsURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "SearchTips_v2";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    /**
     * Each argument becomes a parameter keyed by the exact name the operation expects. pageSize
     * and pageIndex go in boxed as Integer and the rest as strings. The reply of
     * WebServiceAccessV2.call is returned unchanged.
     */
    public String search(String token,String emId,String startTime,
                        String endTime,String searchTitle,
                        int pageSize,int pageIndex){
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",token);
        params.put("emId",emId);
        params.put("startTime",startTime);
        params.put("endTime",endTime);
        params.put("searchTitle",searchTitle);
        params.put("pageSize",pageSize);
        params.put("pageIndex",pageIndex);
        return mWebServiceAccess.call(params);
    }
}
