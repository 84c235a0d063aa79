/*
 * Retrieves one employee's day list for a given execution date from GetDayListInfo on the
 * task-service URL. The key names are held in constants, and each access call fills a three-entry
 * map and returns the raw reply.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class DayListAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public DayListAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetDayListInfo";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The constants hold the exact remote parameter names. The Java argument entUserId is sent
     * under the key "eeID".
     */
    private static final String TOKEN = "token";
    private static final String ENT_USER_ID = "eeID";
    private static final String EXEC_DATE = "execDate";

    public String access(String token, String entUserId, String execDate) {
        // 1. 建立需要的参数的哈希表
        HashMap<String,Object> map = new HashMap<>();

        // 2. 填入需要的参数
        map.put(TOKEN, token);
        map.put(ENT_USER_ID, entUserId);
        map.put(EXEC_DATE, execDate);

        // 3. 调用 WebService 获取返回结果
        return mWebServiceAccess.call(map);
    }
}
