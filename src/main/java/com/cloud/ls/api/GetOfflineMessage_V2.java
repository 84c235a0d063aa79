/*
 * Fetches offline messages through the WebApi operation GetOfflineMessage_V2 in array form and
 * hands the JSON text to the inherited listener. Both listeners are fields created once per
 * instance, so the error counter persists across request calls, and a retry always re-sends the
 * WebApi built by the latest call.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONArray;

public class GetOfflineMessage_V2 extends BaseApiRequest {
	/**
	 * This field is replaced on every request. The error listener reads it at retry time, so after
	 * a newer request a retry re-sends that newer one.
	 */
	private WebApi getOfflineMessage;

	public GetOfflineMessage_V2(OnResultListener onResultListener) {
		super(onResultListener);
	}

	@Override
	public void request(HashMap<String, Object> maps) {
		super.request(maps);
		getOfflineMessage = new WebApi(maps, "GetOfflineMessage_V2", true);

		getOfflineMessage.arrayRequest(arrayListener, errorListener);
	}

	private Response.Listener<JSONArray> arrayListener = new Response.Listener<JSONArray>() {
		@Override
		public void onResponse(JSONArray response) {
			String result = response.toString();
			// If the listener is null, the result is dropped instead of throwing.
			if (onResultListener != null) {
				onResultListener.OnResult(result);
			}
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		int count = 0;

		@Override
		public void onErrorResponse(VolleyError error) {
			// After TRY_CONNECT_COUNT + 1 retries the listener gets null and count goes back to 0.
			// Without the reset, this long-lived listener would fail a later request at its first
			// error.
			if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
				if (onResultListener != null) {
					onResultListener.OnResult(null);
				}
				count = 0;
			} else {
				if (getOfflineMessage != null) {
					getOfflineMessage.arrayRequestAgain();
				}
			}
		}
	};

}
