/*
 * Looks up the executors of the next workflow node by calling GetNextTaskNodeExecutors on the task
 * URL with the token, the current executor ID and the next node ID, returning the reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 工单接口 通过workflowNodeExecute ID获取下一节点执行者
 */
public class TaskNodeNextExecutorAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TaskNodeNextExecutorAccess() {
		WSUrl ws = WSUrl.getInstance();
		String SERVER_URL = ws.wsTaskURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetNextTaskNodeExecutors";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	/***
	 * 根据参数获取下一节点的执行者信息
	 * 
	 * @param eeID
	 *            当前状态的临时执行者ID
	 * @param nodeID
	 *            下一个节点的节点ID
	 */
	public String access(String token, String eeID, String nodeID) {
		HashMap<String, Object> maps = new HashMap<>();
		maps.put("token", token);
		// Keys keep the uppercase ID spelling, eeID and nodeID, and renaming them changes what the
		// service receives.
		maps.put("eeID", eeID);
		maps.put("nodeID", nodeID);
		return mWebServiceAccess.call(maps);
	}

}
