/*
 * Pages through telesales customers via GetTeleSalesCustomerWithPaging on the customer URL; access
 * sends the time range, the enterprise ID and the paging numbers as plain values, sends the
 * executor and status filters as Gson-encoded JSON array strings, then returns the reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电销
 */
public class TeleSalesCustomerAccess {
    private WebServiceAccessV2 mWebServiceAccess;
    private Gson mGson;

    public TeleSalesCustomerAccess() {
        mGson = new Gson();
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTeleSalesCustomerWithPaging";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * 分页获取电销客户
     * 
     * @param pageIndex
     *            获取第几页的数据
     * @param pageSize
     *            每页记录数
     */
    public String access(String token, String beginTime, String endTime, ArrayList<String> eeIDs,
            ArrayList<String> statusIDs, String entID, int pageIndex, int pageSize) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("beginTime", beginTime);
        maps.put("endTime", endTime);
        // Each filter list becomes one string, so statusIDs holding 1 and 2 become the text
        // ["1","2"], and a null list becomes the text null.
        maps.put("eeIDs", mGson.toJson(eeIDs));
        maps.put("statusIDs", mGson.toJson(statusIDs));
        maps.put("entID", entID);
        maps.put("pageIndex", pageIndex);
        maps.put("pageSize", pageSize);
        return mWebServiceAccess.call(maps);
    }

}
