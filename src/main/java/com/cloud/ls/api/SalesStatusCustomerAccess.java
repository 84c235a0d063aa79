/*
 * Pages through customers in a given sales status over a time range, via
 * GetSalesStatusCustomerWithPaging at the customer service URL. The constructor binds the
 * endpoint, and access builds one map per page request.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class SalesStatusCustomerAccess {

    private WebServiceAccessV2 mWebServiceAccess;

    public SalesStatusCustomerAccess(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsCustomerURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetSalesStatusCustomerWithPaging";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * beginTime, endTime and status are passed on as strings with no parsing here. pageIndex and
     * pageSize are boxed to Integer in the map.
     */
    public String access(String token, String beginTime, String endTime, String entID, String status,int pageIndex,int pageSize){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("beginTime",beginTime);
        sendDataMap.put("endTime",endTime);
        sendDataMap.put("entID",entID);
        sendDataMap.put("status",status);
        sendDataMap.put("pageIndex",pageIndex);
        sendDataMap.put("pageSize",pageSize);
        return mWebServiceAccess.call(sendDataMap);
    }
}
