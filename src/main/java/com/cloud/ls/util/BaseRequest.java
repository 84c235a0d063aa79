package com.cloud.ls.util;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * @Title:基础请求
 */
public class BaseRequest {
    protected WSUrl wsUrl=WSUrl.getInstance();
    protected String nameSpace = "http://tempuri.org/";
    protected WebServiceAccessV2 mWebServiceAccess;

    protected BaseRequest(String SERVER_URL,String methodName) {
        if(SERVER_URL==null || SERVER_URL.isEmpty() || methodName==null || methodName.isEmpty())
            return;

        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    protected String request(HashMap<String, Object> params)
    {
        String result=null;
        if(params!=null && mWebServiceAccess!=null)
        {
            result=mWebServiceAccess.call(params);
        }
        return  result;
    }

    /**
     * Same as request(params), but also forwards the long-timeout flag to the accessor.
     */
    protected String request(HashMap<String,Object>params,boolean isLongTimeOut)
    {
        String result=null;
        if(params!=null && mWebServiceAccess!=null)
        {
            result=mWebServiceAccess.call(params,isLongTimeOut);
        }
        return  result;
    }
}
