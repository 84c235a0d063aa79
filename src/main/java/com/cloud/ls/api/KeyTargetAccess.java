/*
 * Queries key target records from the key-target web service using paging and period filters. It
 * sends all eleven arguments as named parameters to GetKeyTarget and returns the reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

//获取关键过程指标信息
public class KeyTargetAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public KeyTargetAccess() {
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.wsKeyTargetURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "GetKeyTarget";

        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
    }

    /**
     * Each argument goes out unchanged under a key equal to its own name, so renaming a key here
     * changes what the server receives. The int arguments are boxed into the map as Integer
     * values.
     */
    public String access(String token, int pageIndex, int pageSize, int year, int type, int month, int week,
                         String beginDate, String endDate, String operatorID, String supervisionID) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token", token);
        parameters.put("pageIndex", pageIndex);
        parameters.put("pageSize", pageSize);
        parameters.put("year", year);
        parameters.put("type", type);
        parameters.put("month", month);
        parameters.put("week", week);
        parameters.put("beginDate", beginDate);
        parameters.put("endDate", endDate);
        parameters.put("operatorID", operatorID);
        parameters.put("supervisionID", supervisionID);

        return mWebServiceAccess.call(parameters);
    }

}
