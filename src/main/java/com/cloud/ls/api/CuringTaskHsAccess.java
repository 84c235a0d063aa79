/*
 * Queries GetCuringTaskHs on the task-service URL for one employee's tasks within a date range,
 * one page at a time. Each access call fills the parameter map, hands it to ParamsMapUtil to clear
 * empty values, and only then sends the request.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.util.ParamsMapUtil;

import java.util.HashMap;

public class CuringTaskHsAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public CuringTaskHsAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCuringTaskHs";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String emId, String startDate, String endDate, int pageIndex, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();

        // 设置参数
        params.put("token", token);
        params.put("emId", emId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        // The page numbers are boxed to Integer and so are never null. Only the string arguments,
        // such as a missing start or end date, can be the empty values targeted by the clearing
        // step below.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);

        // 清除所有空值
        ParamsMapUtil.clearNullValForMap(params);

        // 返回调用结果
        return mWebServiceAccess.call(params);
    }

}
