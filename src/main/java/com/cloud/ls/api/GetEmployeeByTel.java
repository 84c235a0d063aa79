/*
 * Looks up an employee by telephone through the WebApi operation GetEmployeeByTel and passes the
 * JSON object reply to the inherited listener. One WebApi instance serves the first attempt and
 * every retry.
 */
package com.cloud.ls.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnJSONObjectListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class GetEmployeeByTel extends BaseApiRequest {

	public GetEmployeeByTel(OnJSONObjectListener onJSONObjectListener) {
		super(onJSONObjectListener);
	}

	@Override
	public void request(HashMap<String, Object> maps) {
		super.request(maps);
		final WebApi getEmployeeByTel = new WebApi(maps, "GetEmployeeByTel");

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
				// Only the error message is logged; the retry decision below does not depend on
				// the kind of error.
				Log.i("Yikuyiliao", "error=" + error.getMessage());
				// Because of the post-increment, errors seen with count 0 through
				// TRY_CONNECT_COUNT each retry, and the next error reports null. For a value of 2,
				// three errors retry and the fourth gives null. The counter lives in this
				// listener, so each request call starts again at zero.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					onJSONObjectListener.onResponse(null);
				} else {
					getEmployeeByTel.requestAgain();
				}
			}
		};
		getEmployeeByTel.request(jListener, errorListener);
	}

}
