/*
 * Requests parameters from the GetPara method at the para URL; getPara sends the fixed key field
 * as k along with callType and returns the reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class SystemURL {
    /**
     * Fixed value sent as the k parameter on each getPara call.
     */
    private final String key = "YOUR_PARA_KEY";
    private WebServiceAccessV2 mWebServiceAccess;

    public SystemURL() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.getParaURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetPara";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String getPara() {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("k", key);
        maps.put("callType", "");
        return mWebServiceAccess.call(maps);
    }
}
