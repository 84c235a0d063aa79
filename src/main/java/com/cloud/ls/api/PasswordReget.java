/*
 * Requests a password reset by login name and enterprise, by two separate paths. request sends
 * ReGetPassword through a WebApi whose listeners forward the JSON response as text to
 * onResultListener and resend on error. getPassword instead makes one call through the
 * WebServiceAccessV2 built in the constructor.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordReget extends BaseApiRequest {

	private WebServiceAccessV2 mWebServiceAccess;

	public PasswordReget(OnResultListener onResultListener) {
		super(onResultListener);
		mWebServiceAccess = new WebServiceAccessV2(WSUrl.getInstance().systemLoginURL(), "http://tempuri.org/", "ReGetPassword");
	}

	@Override
	public void request(HashMap<String, Object> maps) {
		super.request(maps);

		WebApi regetPassword = new WebApi(maps, "ReGetPassword");

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				onResultListener.OnResult(response.toString());
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// count is kept per request, and post-increment means errors keep resending until
				// the count passes TRY_CONNECT_COUNT. With TRY_CONNECT_COUNT 3, errors seen at
				// counts 0 to 3 resend four times, and the fifth error reports null.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					onResultListener.OnResult(null);
				} else
					regetPassword.requestAgain();
			}
		};

		regetPassword.request(responseListener, errorListener);
	}

	public String getPassword(String loginName, String entID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", loginName);
		params.put("entID", entID);
		return mWebServiceAccess.call(params);
	}
}
