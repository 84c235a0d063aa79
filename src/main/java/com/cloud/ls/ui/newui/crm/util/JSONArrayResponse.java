/*
 * Volley success listener that forwards a JSONArray response to a RequestCallBack along with the
 * request code fixed at construction, so one callback can tell several requests apart.
 */
package com.cloud.ls.ui.newui.crm.util;

import com.android.volley.Response;
import com.cloud.ls.ui.newui.crm.request.callback.RequestCallBack;

import org.json.JSONArray;

/**
 * JSONArray请求回调
 */
public class JSONArrayResponse implements Response.Listener<JSONArray>{

	private int requestCode;
	private RequestCallBack call;
	public JSONArrayResponse(int requestCode, RequestCallBack call){
		this.requestCode = requestCode;
		this.call = call;
	}
	@Override
	public void onResponse(JSONArray response) {
		call.reponseCall(requestCode, response);
	}

}
