/*
 * Sends the given parameters to the WebApi operation GetEmployeeForShared and delivers the JSON
 * object reply to the listener given to the constructor, or null once retries run out. Unlike its
 * siblings, it keeps its own listener field instead of extending BaseApiRequest.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnJSONObjectListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享人员
 * 
 */
public class GetEmployeeForShared {
	private OnJSONObjectListener onJSONObjectListener;

	public GetEmployeeForShared(OnJSONObjectListener jsonObjectListener) {
		this.onJSONObjectListener = jsonObjectListener;
	}

	public void getViewer(HashMap<String, Object> maps) {
		// A null or empty map returns before any request is made, so the listener gets no callback
		// at all, not even null.
		if (maps == null || maps.isEmpty()) {
			return;
		}
		final WebApi getEmployeeForShared = new WebApi(maps, "GetEmployeeForShared");

		Response.Listener<JSONObject> jListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onJSONObjectListener.onResponse(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors with count 0 through TRY_CONNECT_COUNT re-send the same WebApi, and the
				// one after that reports null. The counter is created per getViewer call.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					onJSONObjectListener.onResponse(null);
				} else {
					getEmployeeForShared.requestAgain();
				}
			}
		};
		getEmployeeForShared.request(jListener, errorListener);
	}

}
