/*
 * Commits a pending task step to the task service's CommitPendingTask method. The long commit
 * overload flattens the previous executors into comma-joined id lists and packs them, with day and
 * task data, into one CuringTaskExecute. It serializes that record and the day list with Gson and
 * makes one call. The map overload sends caller-built parameters unchanged through the same bound
 * WebServiceAccessV2.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.PendingTask;
import com.cloud.ls.bean.PrevExecutor;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingTaskCommit {

	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson;

	public PendingTaskCommit() {
		mGson = new Gson();
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTaskURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "CommitPendingTask";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String commit(String token, DayList pdl, PendingTask task,
			ArrayList<PrevExecutor> executors, String operatorID,
			String operatorName, String entID, String nextExecutorID,
			String executeId, String remark, String gTaskIds) {
		// executors must be non-null because size() is called on it. An empty list yields empty id
		// strings.
		int size = executors.size();
		StringBuilder prevOperatorIdsSb = new StringBuilder();
		StringBuilder gTaskIdsSb = new StringBuilder();
		StringBuilder prevRunRecIdsSb = new StringBuilder();

		// The three builders stay parallel: position i in each holds the same executor's field.
		// For executors with IDs a and b, PrevExecutorIds becomes "a,b", with no comma after the
		// last element.
		for (int i = 0; i < size; i++) {
			prevOperatorIdsSb.append(executors.get(i).ID);
			gTaskIdsSb.append(executors.get(i).GTaskID);
			prevRunRecIdsSb.append(executors.get(i).RunRecID);
			if (i != size - 1) {
				prevOperatorIdsSb.append(",");
				gTaskIdsSb.append(",");
				prevRunRecIdsSb.append(",");
			}
		}

		ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
		ArrayList<String> gtasksIDs = new ArrayList<String>();
		CuringTaskExecute cte = new CuringTaskExecute();
		cte.ID = executeId;
		cte.NodeId = task.NodeId;
		cte.ExecDate = pdl.ExecDate;
		cte.Remark = remark;
		cte.BackExecutorIds = nextExecutorID;
		cte.PrevExecutorIds = prevOperatorIdsSb.toString();
		cte.PrevFcRunRecIds = prevRunRecIdsSb.toString();
		ctes.add(cte);

		gtasksIDs.add(gTaskIdsSb.toString());

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pdl", mGson.toJson(pdl));
		// ctes is serialized as a one-element JSON array.
		params.put("ctes", mGson.toJson(ctes));
		params.put("gTaskIds", gTaskIds);
		params.put("operatorID", operatorID);
		params.put("operatorName", operatorName);
		params.put("entID", entID);
		// nextExecutorID is sent both here and as BackExecutorIds inside the serialized execute
		// record.
		params.put("nextNodeExecutors", nextExecutorID);
		return mWebServiceAccess.call(params);
	}
	public String commit(HashMap<String, Object> params) {
		return mWebServiceAccess.call(params);
	}

}
