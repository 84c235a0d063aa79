package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 提交临时任务: the executor reports a temporary task as done.
 */
public class TempTaskCommit {
    private WebServiceAccessV2 mWebServiceAccess;

    public TempTaskCommit() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTempTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = wsUrl.CommitTask;
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * @param id
     *            任务编号
     * @param entUserId
     *            提交人 (sent as emId, like TempTaskAccept)
     * @param actualFinishTime
     *            实际完成时间, "yyyy-MM-dd HH:mm"
     * The three dates are the calendar span the caller shows, as in TempTaskAccept. Returns a
     * ReturnInfo JSON object, or null when the call failed.
     */
    public String commit(String token, String id, String entUserId, String actualFinishTime, String remark, String startDate, String endDate, String selDate) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("id", id);
        maps.put("emId", entUserId);
        maps.put("actualFinishTime", actualFinishTime);
        maps.put("remark", remark);
        maps.put("startDate", startDate);
        maps.put("endDate", endDate);
        maps.put("selDate", selDate);
        return mWebServiceAccess.call(maps);
    }
}
