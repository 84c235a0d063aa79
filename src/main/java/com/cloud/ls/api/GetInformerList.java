/*
 * Fetches an informer list through the WebApi operation GetInformerListInclubIsLook in array form.
 * The inherited OnResultListener receives the reply as JSON text, or null after the retries are
 * used up.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONArray;

public class GetInformerList extends BaseApiRequest {

	public GetInformerList(final OnResultListener onResultListener) {
		super(onResultListener);
	}

	@Override
	public void request(HashMap<String, Object> maps) {
		super.request(maps);
		// The true flag is used together with arrayRequest and arrayRequestAgain below, whose
		// listener receives a JSONArray.
		final WebApi web = new WebApi(maps, "GetInformerListInclubIsLook", true);

		Response.Listener<JSONArray> jListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// The array is logged at debug level through the shared logger before being turned
				// into its JSON string.
				GlobalVar.logger.d(response);
				onResultListener.OnResult(response.toString());
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors with count 0 through TRY_CONNECT_COUNT retry the array request, and the
				// next one reports null. Each request call has a new counter.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					onResultListener.OnResult(null);
				} else {
					web.arrayRequestAgain();
				}
			}
		};
		web.arrayRequest(jListener, errorListener);
	}

}
