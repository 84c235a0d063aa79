/*
 * Volley error listener that retries by asking the WebApi to resend both its single and array
 * requests, up to TRY_CONNECT_COUNT times. After that it shows a toast, resets its counter and
 * calls the onGiveUp hook, which subclasses can override.
 */
package com.cloud.ls.ui.newui.crm.util;

import android.content.Context;
import android.widget.Toast;

import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorResponse implements Response.ErrorListener{
	private Context context;
	private String toastMsg;
	private int TRY_CONNECT_COUNT;
	private WebApi hlapi;
	int count = 0;
	public ErrorResponse(Context context, String toastMsg, int TRY_CONNECT_COUNT, WebApi api){
		this.context = context;
		this.toastMsg = toastMsg;
		this.TRY_CONNECT_COUNT = TRY_CONNECT_COUNT;
		this.hlapi = api;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// The post-increment compares the old count: with a limit of 2, the first two errors retry
		// and the third gives up. Resetting count lets the same instance be reused.
		if(count++ < TRY_CONNECT_COUNT) {
			hlapi.requestAgain();
			hlapi.arrayRequestAgain();
		} else {
			Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
			count = 0;
			onGiveUp();
		}
	}

	/** Called once the retries are used up, after the toast. */
	protected void onGiveUp() {
	}

}
