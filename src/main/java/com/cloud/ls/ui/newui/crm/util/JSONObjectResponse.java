/*
 * Volley success listener that passes a JSONObject response to a RequestCallBack, tagged with the
 * request code given at construction, so one callback can handle several requests.
 */
package com.cloud.ls.ui.newui.crm.util;

import com.android.volley.Response;
import com.cloud.ls.ui.newui.crm.request.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * JSONObject请求回调
 */
public class JSONObjectResponse implements Response.Listener<JSONObject>{

	private int requestCode;
	private RequestCallBack call;
	public JSONObjectResponse(int requestCode, RequestCallBack call){
		this.requestCode = requestCode;
		this.call = call;
	}
	@Override
	public void onResponse(JSONObject response) {
		call.reponseCall(requestCode, response);
	}

}
