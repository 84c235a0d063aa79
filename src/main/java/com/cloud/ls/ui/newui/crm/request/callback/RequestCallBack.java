/*
 * Callback contract that returns a finished request's result, tagged with the caller's request
 * code.
 */
package com.cloud.ls.ui.newui.crm.request.callback;

/**
 * 请求回调
 */
public interface RequestCallBack {
	public void reponseCall(int requestCode,Object object);
}
