/*
 * Gets customer stock statistics for an enterprise over a time range from the CustomerStock method
 * at the customer service URL, returning the result string of call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class SalesStockStatistic {
    private WebServiceAccessV2 mWebServiceAccess;

    public SalesStockStatistic(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsCustomerURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "CustomerStock";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The bound method name is CustomerStock, not SalesStockStatistic. The four keys match those
     * in SalesStatusStatistic.count.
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
