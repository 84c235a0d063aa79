/*
 * Gets sales status statistics for an enterprise over a time range from SalesStatusStatistic at
 * the customer service URL.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class SalesStatusStatistic {
    private WebServiceAccessV2 mWebServiceAccess;

    public SalesStatusStatistic(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsCustomerURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "SalesStatusStatistic";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * count sends the same four keys as SalesStockStatistic.count; only the method name bound in
     * the constructor differs.
     */
    public String count(String token, String beginTime, String endTime, String entID){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("beginTime",beginTime);
        sendDataMap.put("endTime",endTime);
        sendDataMap.put("entID",entID);
        return mWebServiceAccess.call(sendDataMap);
    }
}
