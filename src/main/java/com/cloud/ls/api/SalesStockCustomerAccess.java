/*
 * Pages through stock customers for a set of eeIDs over a time range, via
 * GetSalesStockCustomerWithPaging at the customer service URL. A reused Gson turns the id list
 * into a JSON array string before the map goes to call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class SalesStockCustomerAccess {

    private WebServiceAccessV2 mWebServiceAccess;
    private Gson mGson = new Gson();
    public SalesStockCustomerAccess(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsCustomerURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetSalesStockCustomerWithPaging";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String beginTime, String endTime, ArrayList<String> eeIDs, String entID,int pageIndex,int pageSize){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("beginTime",beginTime);
        sendDataMap.put("endTime",endTime);
        // The list goes as a single JSON string, for example ["a","b"] for two ids. A null list
        // becomes the string "null".
        sendDataMap.put("eeIDs",mGson.toJson(eeIDs));
        sendDataMap.put("entID",entID);
        sendDataMap.put("pageIndex",pageIndex);
        sendDataMap.put("pageSize",pageSize);
        return mWebServiceAccess.call(sendDataMap);
    }
}
