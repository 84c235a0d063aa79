/*
 * Gets telesales contact statistics by calling TeleSalesCustomerContactForTellSale on the customer
 * URL with a token, a time range and an enterprise ID; count returns the service's reply string as
 * is.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 电销统计
 */
public class TeleSalesStatistic {
    private WebServiceAccessV2 mWebServiceAccess;

    public TeleSalesStatistic() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "TeleSalesCustomerContactForTellSale";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String count(String token, String beginTime, String endTime, String entID) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        // beginTime and endTime are passed as the strings given, with no format check here.
        maps.put("beginTime", beginTime);
        maps.put("endTime", endTime);
        maps.put("entID", entID);
        return mWebServiceAccess.call(maps);
    }

}
