/*
 * Calls GetMessageListByDate with an optional date range. It sends the same user, recId, folder
 * and offline keys as the paged message call, but no page index or size.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/** 获取短信列表 by date */
public class MessageListByDateAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public MessageListByDateAccess() {
		WSUrl mWSUrl = WSUrl.getInstance();

		String SERVER_URL = mWSUrl.wsMessageURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMessageListByDate";

		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	public String access(String accessToken,
			String entUserId,
			String recId,
			int msgFolderId,
			String dataMax,
			String dataMin,
			boolean remindIsOffLine) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		params.put("emId", entUserId);
		params.put("recId", recId);
		params.put("type", msgFolderId);
		// Both null and empty strings leave the key out. For null, "".equals(null) is false, so
		// the second test decides. For example, dataMax="" and dataMin=null send neither maxDate
		// nor minDate.
		if(!"".equals(dataMax)&&dataMax!=null)
			params.put("maxDate", dataMax);
		if(!"".equals(dataMin)&&dataMin!=null)
			params.put("minDate", dataMin);
		params.put("removeOffline", remindIsOffLine);
		return mWebServiceAccess.call(params);
	}
}
