/*
 * Calls GetMessageList on the message endpoint for one page. It sends the token, user id, recId,
 * folder number, page index and size, and the offline flag, and returns the call's result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/** 获取短信列表 */
public class MessageListAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public MessageListAccess() {
		WSUrl mWSUrl = WSUrl.getInstance();

		String SERVER_URL = mWSUrl.wsMessageURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMessageList";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	/**
	 * entUserId is sent as emId and msgFolderId as type. removeOffline goes as a boolean.
	 */
	public String access(String accessToken, String entUserId,
			String recId, int msgFolderId, int pageIndex, int pageSize,
			boolean removeOffline) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		params.put("emId", entUserId);
		params.put("recId", recId);
		// The folder is stored as a boxed Integer, so the map holds a number rather than a string.
		params.put("type", msgFolderId);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("removeOffline", removeOffline);

		return mWebServiceAccess.call(params);
	}
}
