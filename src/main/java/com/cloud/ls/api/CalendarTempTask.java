/*
 * Fetches all temporary tasks through the GetAllTempTask web API. It logs the JSON reply and
 * passes its text, or null after repeated errors, to a listener set beforehand.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnResultListener;

import java.util.HashMap;

import org.json.JSONObject;

public class CalendarTempTask {
	/**
	 * Must be set before getAllTempTask is called, because it is read inside the callbacks.
	 */
	private OnResultListener resultListener;

	public void setResultListener(OnResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void getAllTempTask(HashMap<String, Object> map) {
		// A null or empty map returns without sending a request or firing any callback, so the
		// listener hears nothing.
		if (map == null || map.isEmpty()) {
			return;
		}

		final WebApi getAllTempTask = new WebApi(map, "GetAllTempTask");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i("getAllTempTask=" + response);
				resultListener.OnResult(response.toString());
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// retry until the configured attempt count is exceeded
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					resultListener.OnResult(null);
				} else {
					getAllTempTask.requestAgain();
				}
			}
		};
		getAllTempTask.request(listener, errorListener);
	}
}
