/*
 * Builds and sends one remote day-list commit through a WebServiceAccessV2 that the constructor
 * binds to the task service URL and the method CommitDayList_v2. Five commit overloads cover
 * different inputs: a batch of TaskExecute items, one PostTask, one CuringTaskV2, a PendingTask
 * moving through a flowchart with its previous executors, and a FirstNode call that starts a
 * flowchart run. Each overload fills ArrayLists of beans and serializes them and the DayList to
 * JSON with one shared Gson. It puts those strings and the operator fields into a HashMap and
 * returns the service's String reply unchanged. The overloads send different key sets, and a key
 * an overload leaves out is absent from that request.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.CuringTaskV2;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.FirstNode;
import com.cloud.ls.bean.FlowchartRunRec;
import com.cloud.ls.bean.PendingTask;
import com.cloud.ls.bean.PostTask;
import com.cloud.ls.bean.PrevExecutor;
import com.cloud.ls.bean.RunFlowchart;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class DayListCommitV2
{
	/**
	 * Built once by the constructor and reused by every overload, so all commits on one instance
	 * go to the same remote method.
	 */
	private WebServiceAccessV2 mWebServiceAccess;
	/**
	 * Shared serializer that turns each list and the DayList into a JSON string before it goes
	 * into the parameter map.
	 */
	private Gson mGson = new Gson();
	
	public DayListCommitV2()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTaskURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "CommitDayList_v2";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	/**
	 * Batch commit that fills only ctes, with one CuringTaskExecute per TaskExecute copying ID,
	 * date, remark and finish time. The other five lists go out as empty JSON arrays, so two tasks
	 * give a two-object ctes array and "[]" for the rest. An empty tasks list also sends "[]" for
	 * ctes.
	 */
	public String commit(String token, DayList pdl, ArrayList<TaskExecute> tasks, String operatorID, String operatorName, String entID, int isSendMsg) 
	{
		ArrayList<String> taskIds = new ArrayList<String>();
		ArrayList<String> taskNodeIds = new ArrayList<String>();
		ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
		ArrayList<FlowchartRunRec> frrs = new ArrayList<FlowchartRunRec>();
		ArrayList<RunFlowchart> rfs = new ArrayList<RunFlowchart>();
		ArrayList<String> gtasksIDs = new ArrayList<String>();
		
		for(TaskExecute te : tasks)
		{
			CuringTaskExecute cte = new CuringTaskExecute();
			cte.ID = te.ExecuteId;
			cte.ExecDate = te.ExecDate;
			cte.Remark = te.Remark;
			cte.ActualFinishTime = te.ActualFinishTime;
			ctes.add(cte);
		}
		// Unlike the PostTask and CuringTaskV2 overloads, this map carries every list key, with
		// empty lists sent as "[]".
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pdl", mGson.toJson(pdl));
		params.put("taskIds", mGson.toJson(taskIds));
		params.put("taskNodeIds", mGson.toJson(taskNodeIds));
		params.put("ctes", mGson.toJson(ctes));
		params.put("frrs", mGson.toJson(frrs));
		params.put("rfs", mGson.toJson(rfs));
		params.put("gtasksIDs", mGson.toJson(gtasksIDs));
		params.put("operatorID", operatorID);
		params.put("operatorName", operatorName);
		params.put("entID", entID);
		params.put("isSendMsg", isSendMsg);
		return mWebServiceAccess.call(params);
	}
	
	/**
	 * Single post-task commit that sends one task ID and one CuringTaskExecute dated from the
	 * DayList rather than the task. The keys taskNodeIds, frrs, rfs and gtasksIDs are left out,
	 * and ActualFinishTime keeps the bean's default.
	 */
	public String commit(String token, DayList pdl, PostTask task, String operatorID, String operatorName, String entID, int isSendMsg, String remark, String executeId)
	{
		ArrayList<String> taskIds = new ArrayList<String>();
		ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();

		taskIds.add(task.TASK_ID);
		
		CuringTaskExecute cte = new CuringTaskExecute();
		cte.ID = executeId;
		cte.ExecDate = pdl.ExecDate;
		cte.Remark = remark;
		
		ctes.add(cte);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pdl", mGson.toJson(pdl));
		params.put("taskIds", mGson.toJson(taskIds));
		params.put("ctes", mGson.toJson(ctes));
		params.put("operatorID", operatorID);
		params.put("operatorName", operatorName);
		params.put("entID", entID);
		params.put("isSendMsg", isSendMsg);
		return mWebServiceAccess.call(params);
	}
	
	/**
	 * Same request shape as the PostTask overload, except the date comes from the task's EXEC_DATE
	 * and the caller's actualFinishTime is included.
	 */
	public String commit(String token, DayList pdl, CuringTaskV2 task, String operatorID, String operatorName, String entID, int isSendMsg, String remark, String actualFinishTime, String executeId)
	{
		ArrayList<String> taskIds = new ArrayList<String>();
		ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();

		taskIds.add(task.TASK_ID);
		
		CuringTaskExecute cte = new CuringTaskExecute();
		cte.ID = executeId;
		cte.ExecDate = task.EXEC_DATE;
		cte.Remark = remark;
		cte.ActualFinishTime = actualFinishTime;
		
		ctes.add(cte);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pdl", mGson.toJson(pdl));
		params.put("taskIds", mGson.toJson(taskIds));
		params.put("ctes", mGson.toJson(ctes));
		params.put("operatorID", operatorID);
		params.put("operatorName", operatorName);
		params.put("entID", entID);
		params.put("isSendMsg", isSendMsg);
		return mWebServiceAccess.call(params);
	}
	
	/**
	 * Flowchart step commit in which each list holds exactly one element. The previous executors
	 * are folded into comma-joined strings that fill the execute record's PrevExecutorIds and
	 * PrevFcRunRecIds and the single gtasksIDs entry. nextExecutorID is stored as BackExecutorIds
	 * and also sent as nextNodeExecutors.
	 */
	public String commit(String token, DayList pdl, PendingTask task, ArrayList<PrevExecutor> executors, String operatorID, String operatorName, String entID, int isSendMsg, String nextExecutorID, String executeId, String runRecId, String remark)
	{
		ArrayList<String> taskIds = new ArrayList<String>();
		ArrayList<String> taskNodeIds = new ArrayList<String>();
		ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
		ArrayList<FlowchartRunRec> frrs = new ArrayList<FlowchartRunRec>();
		ArrayList<RunFlowchart> rfs = new ArrayList<RunFlowchart>();
		ArrayList<String> gtasksIDs = new ArrayList<String>();
		
		taskIds.add(task.TaskId);
		taskNodeIds.add(task.NodeId);
		
		int size = executors.size();
		StringBuilder prevOperatorIdsSb = new StringBuilder();
		StringBuilder gTaskIdsSb = new StringBuilder();
		StringBuilder prevRunRecIdsSb = new StringBuilder();
		// Joins the three executor fields in step, with a comma after every entry but the last, so
		// IDs A and B give "A,B". An empty executors list yields three empty strings, and a null
		// field is appended as the text "null".
		for(int i = 0 ; i < size; i++)
		{
			prevOperatorIdsSb.append(executors.get(i).ID);
			gTaskIdsSb.append(executors.get(i).GTaskID);
			prevRunRecIdsSb.append(executors.get(i).RunRecID);
			if(i != size - 1)
			{
				prevOperatorIdsSb.append(",");
				gTaskIdsSb.append(",");
				prevRunRecIdsSb.append(",");
			}
		}
		
		CuringTaskExecute cte = new CuringTaskExecute();
		cte.ID = executeId;
		cte.NodeId = task.NodeId;
		cte.ExecDate = pdl.ExecDate;
		cte.ExectutorID = task.ExecutorId;
		cte.PrevExecutorIds = prevOperatorIdsSb.toString();
		cte.PrevFcRunRecIds = prevRunRecIdsSb.toString();
		cte.BackExecutorIds = nextExecutorID;
		cte.Remark = remark;
		
		ctes.add(cte);
		
		// The run record reuses executeId as taskExeID, which ties it to the execute record whose
		// ID is that same value.
		FlowchartRunRec frr = new FlowchartRunRec();
		frr.id = runRecId;
		frr.taskExeID = executeId;
		frr.runNodeID = task.RunNodeId;
		frrs.add(frr);
		
		// Only the run ID is set here; Title and DetailRemark keep the bean defaults, unlike in
		// the FirstNode overload.
		RunFlowchart rf = new RunFlowchart();
		rf.id = task.RunFlowchartID;
		rfs.add(rf);
		
		// gtasksIDs gets one joined string, so two executors serialize as a one-element array such
		// as ["g1,g2"].
		gtasksIDs.add(gTaskIdsSb.toString());
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pdl", mGson.toJson(pdl));
		params.put("taskIds", mGson.toJson(taskIds));
		params.put("taskNodeIds", mGson.toJson(taskNodeIds));
		params.put("ctes", mGson.toJson(ctes));
		params.put("frrs", mGson.toJson(frrs));
		params.put("rfs", mGson.toJson(rfs));
		params.put("gtasksIDs", mGson.toJson(gtasksIDs));
		params.put("operatorID", operatorID);
		params.put("operatorName", operatorName);
		params.put("entID", entID);
		params.put("isSendMsg", isSendMsg);
		params.put("nextNodeExecutors", nextExecutorID);
		return mWebServiceAccess.call(params);
	}
	
	/**
	 * Starts a flowchart run using IDs supplied by the caller for the execute, run record, run
	 * node and run flowchart, plus the title and detail remark. taskIds and taskNodeIds go out as
	 * "[]", gtasksIDs is not sent, and nextExecutorID is both BackExecutorIds and
	 * nextNodeExecutors.
	 */
	public String commit(String token, DayList pdl, FirstNode task, String operatorID, String operatorName, String entID, int isSendMsg, String flowchartTitle, String detailRemark, String remark, String executeID, String runRecID, String runNodeID, String runFlowchartID, String nextExecutorID)
	{
		ArrayList<String> taskIds = new ArrayList<String>();
		ArrayList<String> taskNodeIds = new ArrayList<String>();
		ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
		ArrayList<FlowchartRunRec> frrs = new ArrayList<FlowchartRunRec>();
		ArrayList<RunFlowchart> rfs = new ArrayList<RunFlowchart>();
		
        CuringTaskExecute cte = new CuringTaskExecute();
        cte.ID = executeID;
        cte.ExecDate = pdl.ExecDate;
        cte.BackExecutorIds = nextExecutorID;
        cte.Remark = remark;
        ctes.add(cte);
        
        FlowchartRunRec frr = new FlowchartRunRec();
        frr.id = runRecID;
        frr.taskExeID = executeID;
        frr.runNodeID = runNodeID;
        frrs.add(frr);
        
        RunFlowchart rf = new RunFlowchart();
        rf.id = runFlowchartID;
        rf.Title = flowchartTitle;
        rf.DetailRemark = detailRemark;
        rfs.add(rf);
        
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pdl", mGson.toJson(pdl));
		params.put("taskIds", mGson.toJson(taskIds));
		params.put("taskNodeIds", mGson.toJson(taskNodeIds));
		params.put("ctes", mGson.toJson(ctes));
		params.put("frrs", mGson.toJson(frrs));
		params.put("rfs", mGson.toJson(rfs));
		params.put("operatorID", operatorID);
		params.put("operatorName", operatorName);
		params.put("entID", entID);
		params.put("isSendMsg", isSendMsg);
		params.put("nextNodeExecutors", nextExecutorID);
		return mWebServiceAccess.call(params);
	}
}
