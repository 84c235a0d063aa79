/*
 * Submits a day-list patch through the remote method CommitDayListPatch on the task service URL.
 * commit converts each TaskExecute into a CuringTaskExecute, then serializes the DayList, those
 * records and the informers list to JSON with the instance's Gson. It returns the service's String
 * reply unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class DayListPatchCommit
{
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();
	
	public DayListPatchCommit()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTaskURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "CommitDayListPatch";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	/**
	 * Each task contributes only its ID, date, remark and actual finish time, and an empty tasks
	 * list sends "[]". informers is serialized as given, so two IDs become a two-element JSON
	 * array and a null list becomes the JSON text null.
	 */
	public String commit(String token, DayList pdl, ArrayList<TaskExecute> tasks, String operatorID, String operatorName, String entID, ArrayList<String> informers)
	{
		ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
		for(TaskExecute te : tasks)
		{
			CuringTaskExecute cte = new CuringTaskExecute();
			cte.ID = te.ExecuteId;
			cte.ExecDate = te.ExecDate;
			cte.Remark = te.Remark;
			cte.ActualFinishTime = te.ActualFinishTime;
			ctes.add(cte);
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pdl", mGson.toJson(pdl));
		params.put("ctes", mGson.toJson(ctes));
		params.put("operatorID", operatorID);
		params.put("operatorName", operatorName);
		params.put("entID", entID);
		params.put("informers", mGson.toJson(informers));
		return mWebServiceAccess.call(params);
	}
}
