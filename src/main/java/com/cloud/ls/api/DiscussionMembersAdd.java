/*
 * Adds employees to a discussion through the AddDiscussionMembers method of the discussion
 * service. The constructor builds a WebServiceAccess and registers this object as its callback.
 * add() sends the request, and the success or failure callback turns into one onAdd(boolean,
 * String) call. Nothing is reported if no listener was set through setAddListener before the
 * result arrives.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 讨论组添加成员
 */
public class DiscussionMembersAdd implements OnWebServiceCallListener {
	
	private Gson mGson = new Gson();
	private WebServiceAccess mWebServiceAccess;
	private OnDiscussionMembersAddListener mListener;
	
	public DiscussionMembersAdd() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsDiscussionURL();
		String NAME_SPACE = "http://tempuri.org/";
		String DISCUSSION_ADD = "AddDiscussionMembers";
		mWebServiceAccess = new WebServiceAccess(SERVER_URL, NAME_SPACE, DISCUSSION_ADD);
		mWebServiceAccess.setOnCallListener(this);
	}
	
	public void setAddListener(OnDiscussionMembersAddListener listener) {
		mListener = listener;
	}

	public void add(String token, ArrayList<String> emIdList, String discussId, String entId) {		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		// The employee id list is sent as one JSON array string, for example ["e1","e2"], under
		// the key emIds.
		params.put("emIds", mGson.toJson(emIdList));
		params.put("discussId", discussId);
		params.put("entId", entId);
		mWebServiceAccess.call(params); //访问
	}
	
	@Override
	public void onWebServiceAccessSuccess(Object result) {		
		// On success the ReturnInfo is parsed and !IsError is reported, so a server-side error
		// still reaches the listener as false with its ErrorInfo.
		ReturnInfo ri = mGson.fromJson(result.toString(), ReturnInfo.class);
		if (mListener != null) {
			mListener.onAdd(!ri.IsError, ri.ErrorInfo);
		}
	}
	
	@Override
	public void onWebServiceAccessFail(String errorInfo) {
		if (mListener != null) {
			mListener.onAdd(false, errorInfo);
		}
	}
}
