/*
 * Fetches a single trajectory record through the WebApi operation GetMoveTrajectoryById and passes
 * the JSON object unchanged to the inherited OnJSONObjectListener. After retries are exhausted it
 * passes null.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnJSONObjectListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMoveTrajectoryById extends BaseApiRequest {

	public GetMoveTrajectoryById(OnJSONObjectListener onJSONObjectListener) {
		super(onJSONObjectListener);
	}

	@Override
	public void request(HashMap<String, Object> maps) {
		super.request(maps);
		final WebApi getMoveTrajectoryById = new WebApi(maps, "GetMoveTrajectoryById");

		Response.Listener<JSONObject> jListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Unlike the string-based siblings, the parsed JSONObject is passed on directly
				// without logging or conversion.
				onJSONObjectListener.onResponse(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Post-increment gives TRY_CONNECT_COUNT + 1 retries before null. The counter
				// lives in this per-call listener, so it starts at zero for each request.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					onJSONObjectListener.onResponse(null);
				} else {
					getMoveTrajectoryById.requestAgain();
				}
			}
		};
		getMoveTrajectoryById.request(jListener, errorListener);
	}

}
