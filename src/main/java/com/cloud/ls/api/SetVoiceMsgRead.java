/*
 * Sends the SetVoiceMsgRead request through WebApi and hands the outcome to the listener kept by
 * BaseApiRequest: the response JSON as text on success, or null on any error.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class SetVoiceMsgRead extends BaseApiRequest {

	public SetVoiceMsgRead(OnResultListener onResultListener) {
		super(onResultListener);
	}

	@Override
	public void request(HashMap<String, Object> maps) {
		// The base request step runs first, before the WebApi call is built and sent.
		super.request(maps);
		WebApi setVoiceMsgRead = new WebApi(maps, "SetVoiceMsgRead");

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onResultListener.OnResult(response.toString());
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors carry no detail here, so listeners must read a null result as failure.
				onResultListener.OnResult(null);
			}
		};
		setVoiceMsgRead.request(responseListener, errorListener);
	}
}
