/*
 * Fetches work order details from the task URL through two methods, one by order ID
 * (GetTaskDetail_v2) and one by workflow node (GetTaskDetailByNodeID). Neither uses a client built
 * in a constructor: each call creates a new WebServiceAccessV2 for its own method name, stores it
 * in the shared field and calls it with its parameter map.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取工单的详细信息
 */
public class TaskDetailAccess {
    /**
     * Holds whichever client the most recent call built; it stays null until one of the methods
     * runs.
     */
    private WebServiceAccessV2 mWebServiceAccess;

    /**
     * 根据工单id获取工单信息
     * 
     * @param token
     *            安全码
     * @param id
     *            工单id
     * @param execDate
     *            执行日期
     * @return 完整的工单信息
     */
    public String accessByTaskId(String token, String id, String execDate) {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskDetail_v2";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);

        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("id", id);
        maps.put("execDate", execDate);
        return mWebServiceAccess.call(maps);
    }

    /**
     * 根据nodeId获取该步骤信息
     * 
     * @param token
     *            安全码
     * @param nodeId
     *            节点id
     * @param execDate
     *            执行日期
     * @param eeId
     *            当前状态的执行者ID
     * @return 节点详细信息
     */
    public String accessByNodeId(String token, String nodeId, String execDate, String eeId) {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskDetailByNodeID";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);

        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        // Key casing differs from accessByTaskId: nodeID and eeID here, against id there.
        maps.put("nodeID", nodeId);
        maps.put("execDate", execDate);
        maps.put("eeID", eeId);
        return mWebServiceAccess.call(maps);
    }
}
