/*
 * Adds and deletes tips on the tips service address. Nothing is set up in a constructor: each
 * method builds a new accessor for its own operation, AddTips_v2, DeleteTips or DeleteTips_v2, and
 * stores it in the shared field before calling. The field therefore holds whichever accessor was
 * used last, and the methods may be called in any order. Each method returns the call's string
 * result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Tips;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

public class TipsManage {
	/**
	 * Replaced on every method call and read only right after that assignment, within the same
	 * method.
	 */
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();

	/**
	 * 提醒添加
	 * 
	 * @param tips
	 *            返回的提醒对象
	 * @param startDate
	 *            用户登录的时间
	 * @param endDate
	 *            项目结束时间
	 * @param selDate
	 *            选择的时间
	 */
	public String add(String token, Tips tips, String startDate,
			String endDate, String selDate) {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTipsURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "AddTips_v2";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		// The tip bean is sent as one JSON string produced by the instance's Gson; a null tip
		// becomes the text null.
		parameters.put("tips", mGson.toJson(tips));
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);
		parameters.put("selDate", selDate);
		return mWebServiceAccess.call(parameters);
	}

	/**
	 * 删除提醒
	 * 
	 * @param token
	 * @param id
	 *            对应的提醒ID
	 * @param type
	 *            删除的类型 1.行政删除，2.任务，提醒等完全删除
	 * @param entId
	 * @param recId
	 *            对应的工作记录id
	 */
	public String delete(String token, String id, int type, String entId,
			String recId) {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTipsURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "DeleteTips";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("id", id);
		// type is boxed to Integer. The Javadoc lists 1 and 2, but any int is passed on without a
		// check.
		parameters.put("type", type);
		parameters.put("entId", entId);
		parameters.put("recId", recId);
		return mWebServiceAccess.call(parameters);
	}

	/**
	 * 删除提醒
	 * 
	 * @param token
	 * @param id
	 *            提醒ID
	 * @param entId
	 * @param emId
	 * @param startDate
	 *            用户登录时间
	 * @param endDate
	 *            项目结束时间
	 * @param selDate
	 *            选择的时间
	 */
	public String delete(String token, String id, String entId, String emId,
			String startDate, String endDate, String selDate) {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTipsURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "DeleteTips_v2";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("id", id);
		// This overload has no type or recId key but adds emId and the three dates, and it targets
		// DeleteTips_v2 rather than DeleteTips.
		parameters.put("entId", entId);
		parameters.put("emId", emId);
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);
		parameters.put("selDate", selDate);
		return mWebServiceAccess.call(parameters);
	}
}
