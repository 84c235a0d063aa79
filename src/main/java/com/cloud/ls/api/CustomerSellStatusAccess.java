/*
 * Asks the GetCustomerStatus operation on the customer-service URL for one base customer's sales
 * status. It returns the raw reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class CustomerSellStatusAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public CustomerSellStatusAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCustomerStatus";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String baseCustomerID) {
        HashMap<String, Object> params = new HashMap<>();

        // 设置参数
        params.put("token", token);
        // The remote parameter is named "id", so the baseCustomerID argument is renamed here and
        // must keep that key.
        params.put("id", baseCustomerID);


        return mWebServiceAccess.call(params);
    }
}
