/*
 * Sends the given parameters to the AddMoveTrajectory web API through Volley. It passes the JSON
 * response text, or null after repeated failures, to the listener held by BaseApiRequest.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class AddMoveTrajectory extends BaseApiRequest {

	public AddMoveTrajectory(OnResultListener onResultListener) {
		super(onResultListener);
	}

	@Override
	public void request(HashMap<String, Object> maps) {
		super.request(maps);
		final WebApi addMoveTrajectory = new WebApi(maps, "AddMoveTrajectory");
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				onResultListener.OnResult(response.toString());
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The counter lives in this one listener, so each request call starts counting from
			// zero.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// retry until the configured attempt count is exceeded
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					// The check uses post-increment with >, so a limit of 2 gives three retries:
					// counts 0, 1 and 2 retry, and the fourth error reports null.
					onResultListener.OnResult(null);
				} else {
					addMoveTrajectory.requestAgain();
				}

			}
		};
		addMoveTrajectory.request(responseListener, errorListener);
	}
}
