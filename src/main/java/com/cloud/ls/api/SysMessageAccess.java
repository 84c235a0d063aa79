/*
 * Pages through system messages for one receiver via GetSysMessageByDate on the message URL;
 * access always sends token and entEmId and adds each date bound only when it is given.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/***
 * 获取系统消息接口
 */
public class SysMessageAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public SysMessageAccess() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsMessageURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetSysMessageByDate";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * @param recEmId
     *            接收人
     * @param maxDate
     *            下拉更新时，传的当前大时间
     * @param minDate
     *            上拉加载更多时，传的当前小时间
     */
    public String access(String token, String recEmId, String maxDate, String minDate) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("entEmId", recEmId);
        // A null or empty bound is left out of the map entirely, so a pull-to-refresh passing a
        // maxDate and an empty minDate sends only maxDate; the null test is needed because
        // "".equals(null) is false.
        if (!"".equals(maxDate) && maxDate != null) maps.put("maxDate", maxDate);
        if (!"".equals(minDate) && minDate != null) maps.put("minDate", minDate);
        return mWebServiceAccess.call(maps);
    }
}
