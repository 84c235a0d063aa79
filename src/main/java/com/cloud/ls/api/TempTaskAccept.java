/*
 * Accepts a pending task through AcceptTask on the temp task URL; both accept overloads share one
 * client and method, with the shorter sending token, id and emId and the longer also sending a
 * start date, an end date and a selected date.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 接受未处理任务
 */
public class TempTaskAccept {
    private WebServiceAccessV2 mWebServiceAccess;

    public TempTaskAccept() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTempTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "AcceptTask";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * @param id
     *            未处理任务编号
     * @param entUserId
     *            任务接受者
     */
    public String accept(String token, String id, String entUserId) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("id", id);
        // The acceptor's entUserId is sent under the key emId.
        maps.put("emId", entUserId);
        return mWebServiceAccess.call(maps);
    }

    /**
     * @param id  未处理任务编号
     */
    public String accept(String token, String id, String entUserId, String startDate, String endDate, String selDate) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("id", id);
        maps.put("emId", entUserId);
        // Dates are added as the strings given, with no parsing or checks here.
        maps.put("startDate", startDate);
        maps.put("endDate", endDate);
        maps.put("selDate", selDate);// 商戶選擇的時間
        return mWebServiceAccess.call(maps);
    }
}
