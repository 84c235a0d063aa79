/*
 * Submits edits to a temp task through the UpdateTask operation on the temp-task service address.
 * The constructor binds the accessor once. update turns the task bean and the executor and
 * informer lists into JSON text with the instance's Gson, adds the scalar fields and dates, and
 * returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.TempTask;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class TempTaskUpdate {
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();

	public TempTaskUpdate() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "UpdateTask";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	/**
	 * 临时任务修改
	 * 
	 * @param token
	 * @param tempTask
	 *            临时任务对象
	 * @param executors
	 *            纯执行人员对象列表（如姓名，执行人id）
	 * @param informers
	 *            抄送人对象列表
	 * @param entId
	 *            当前登陆的企业id
	 * @param emId
	 *            操作用户，即修改人
	 * @param isFromMeeting
	 * @return
	 */
	public String update(String token, TempTask tempTask,
			ArrayList<String> executors, ArrayList<String> informers,
			String entId, String emId, boolean isFromMeeting,
			String startDate, String endDate, String selDate) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		// The bean and both lists are sent as JSON strings, not objects. An empty informer list
		// becomes [] and a null one becomes null.
		parameters.put("tempTask", mGson.toJson(tempTask));
		parameters.put("executors", mGson.toJson(executors));
		parameters.put("informers", mGson.toJson(informers));
		parameters.put("entId", entId);
		parameters.put("emId", emId);
		// The flag is boxed to Boolean and always present. The three dates below are put even when
		// null.
		parameters.put("isFromMeeting", isFromMeeting);
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);
		parameters.put("selDate", selDate);
		return mWebServiceAccess.call(parameters);
	}
}
