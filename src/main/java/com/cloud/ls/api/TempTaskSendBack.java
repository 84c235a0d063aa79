package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 临时任务回退: the executor sends a temporary task back, with a reason.
 */
public class TempTaskSendBack {
    private WebServiceAccessV2 mWebServiceAccess;

    public TempTaskSendBack() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTempTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = wsUrl.SendbackTask;
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The person sending back goes under emId, like TempTaskAccept. Returns a ReturnInfo JSON
     * object, "SoapFault" when the service faulted (the task is gone), or null when the call
     * failed.
     */
    public String sendBack(String token, String id, String entUserId, String reason, String startDate, String endDate, String selDate) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("id", id);
        maps.put("emId", entUserId);
        maps.put("reason", reason);
        maps.put("startDate", startDate);
        maps.put("endDate", endDate);
        maps.put("selDate", selDate);
        return mWebServiceAccess.call(maps);
    }
}
