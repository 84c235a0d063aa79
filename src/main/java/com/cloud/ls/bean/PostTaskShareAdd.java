/*
 * Calls the AddPostTaskShare web-service method. The constructor binds a WebServiceAccessV2 to the
 * task service URL. Then add sends token, eeID and the viewer IDs, and returns whatever call
 * returns.
 */
package com.cloud.ls.bean;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class PostTaskShareAdd {
	private static Gson mGson = new Gson();
	private WebServiceAccessV2 mWebServiceAccess;

	public PostTaskShareAdd() {
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTaskURL();
		String NAME_SPACE = "http://tempuri.org/";
		String NAME_METHOD = "AddPostTaskShare";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE,
				NAME_METHOD);
	}

	public String add(String token, String eeID,
			ArrayList<String> viewerIdList) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("eeID", eeID);
		// Viewer IDs go as one JSON array string, e.g. ["a","b"] for two IDs.
		params.put("viewerIds", mGson.toJson(viewerIdList));

		return mWebServiceAccess.call(params);
	}

}
