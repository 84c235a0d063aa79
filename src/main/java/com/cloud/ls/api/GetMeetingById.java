/*
 * Fetches one meeting through the WebApi operation GetMeetingById and gives the inherited
 * OnResultListener the JSON object as text. On repeated failure the listener gets null.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMeetingById extends BaseApiRequest {

	public GetMeetingById(OnResultListener onResultListener) {
		super(onResultListener);
	}

	@Override
	public void request(HashMap<String, Object> maps) {
		super.request(maps);
		final WebApi getMeetingById = new WebApi(maps, "GetMeetingById");

		Response.Listener<JSONObject> jListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The reply is logged at info level before it is converted to a string for the
				// listener.
				GlobalVar.logger.i(response);
				onResultListener.OnResult(response.toString());
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Post-increment means TRY_CONNECT_COUNT + 1 retries on the same WebApi before
				// null is reported. The counter is new for each request call.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					onResultListener.OnResult(null);
				} else {
					getMeetingById.requestAgain();
				}
			}
		};
		getMeetingById.request(jListener, errorListener);
	}

}
