/*
 * Submits day-list progress for curing tasks to the CommitDayList operation on the task-service
 * URL, using the one WebServiceAccessV2 built in the constructor. Each overload that builds a
 * request turns its task input into six lists: task IDs, node IDs, CuringTaskExecute,
 * FlowchartRunRec, RunFlowchart and gtasks ID strings. Each list and the DayList become JSON text
 * through the shared Gson and are sent with token, operator, enterprise and isSendMsg values. The
 * overloads differ in which lists receive entries and which fields they fill, and every ExecDate
 * they set is copied from the passed DayList.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.CuringTaskV3;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.FirstNode;
import com.cloud.ls.bean.FlowchartRunRec;
import com.cloud.ls.bean.RunFlowchart;
import com.cloud.ls.bean.SelectedTask;
import com.cloud.ls.bean.TaskExectors;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.bean.v2.PendingTask;
import com.cloud.ls.bean.v2.PostTask;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DayListCommit {
    private WebServiceAccessV2 mWebServiceAccess;

    /**
     * The operation name and endpoint are bound once here, and every overload below reuses this
     * WebServiceAccessV2 for its call.
     */
    public DayListCommit() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "CommitDayList";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * Shared by all overloads, because each list and the DayList travel as one JSON string
     * parameter each.
     */
    private Gson mGson = new Gson();

    public String commit(String token,
                         DayList pdl,
                         ArrayList<TaskExecute> tasks,
                         String operatorID,
                         String operatorName,
                         String entID,
                         int isSendMsg) {
        // TODO 完成该方法
        return null;
    }

    /**
     * Batch variant. Each SelectedTask adds one task ID, one CuringTaskExecute and one gtasks ID
     * string, but only tasks with a non-null NodeId add a node ID, a FlowchartRunRec and a
     * RunFlowchart. For three tasks where only the second lacks a node, taskIds, ctes and
     * gtasksIDs have size 3 while taskNodeIds, frrs and rfs have size 2.
     */
    public String commitPatch(String token,
                              DayList pdl,
                              ArrayList<SelectedTask> tasks,
                              String operatorID,
                              String operatorName,
                              String entID,
                              int isSendMsg) {
        // 2. 准备全部的任务 ID
        ArrayList<String> taskIds = new ArrayList<>();

        ArrayList<String> taskNodeIds = new ArrayList<>();

        ArrayList<CuringTaskExecute> ctes = new ArrayList<>();

        ArrayList<FlowchartRunRec> frrs = new ArrayList<>();

        ArrayList<RunFlowchart> rfs = new ArrayList<>();

        ArrayList<String> gtasksIDs = new ArrayList<>();

        for(SelectedTask st : tasks) {
            taskIds.add(st.TaskId);

            CuringTaskExecute cte = new CuringTaskExecute();
            cte.ID = st.ExecuteId;
            // Every execution in the batch takes the day list's date, not a date of its own.
            cte.ExecDate = pdl.ExecDate;
            cte.PrevExecutorIds = st.PrevOperatorIds;
            cte.PrevFcRunRecIds = st.PrevRunRecIds;
            cte.Remark = st.Remark;
            cte.NodeId = st.NodeId;
            cte.ExectutorID = st.ExecutorId;
            cte.BackExecutorIds = st.BackExecutorIds;
            // Only TaskType 3 carries a finish time. It uses the task's own value when set,
            // otherwise today's date from the device clock in yyyy-MM-dd form, and every other
            // type sends null.
            if(st.TaskType == 3) {
                cte.ActualFinishTime = st.ActualFinishTime != null ? st.ActualFinishTime : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            } else {
                cte.ActualFinishTime = null;
            }

            ctes.add(cte);

            // The run record links this execution to its run node, and both records reuse IDs the
            // selected task already holds.
            if(st.NodeId != null) {
                FlowchartRunRec frr = new FlowchartRunRec();
                frr.id = st.RunRecId;
                frr.taskExeID = st.ExecuteId;
                frr.runNodeID = st.RunNodeId;

                frrs.add(frr);

                RunFlowchart rf = new RunFlowchart();
                rf.id = st.RunFlowchartID;
                rf.Title = st.Title;
                // Title comes from the task, while the detail remark is always sent as an empty
                // string in a batch commit.
                rf.DetailRemark = "";

                rfs.add(rf);

                taskNodeIds.add(st.NodeId);
            }

            // Added for every task, node-less ones included, so gtasksIDs stays index-aligned with
            // taskIds and ctes.
            gtasksIDs.add(st.GTaskIds);
        }

        // 4. 准备提交到服务端的数据
        HashMap<String,Object> param = new HashMap<>();
        // Empty lists are still serialized, as [], so these twelve keys are present in every
        // request from this method. isSendMsg goes as a boxed Integer, not as JSON.
        param.put("token", token);
        param.put("pdl", mGson.toJson(pdl));
        param.put("taskIds", mGson.toJson(taskIds));
        param.put("taskNodeIds", mGson.toJson(taskNodeIds));
        param.put("ctes", mGson.toJson(ctes));
        param.put("frrs", mGson.toJson(frrs));
        param.put("rfs", mGson.toJson(rfs));
        param.put("gtasksIDs", mGson.toJson(gtasksIDs));
        param.put("operatorID", operatorID);
        param.put("operatorName", operatorName);
        param.put("entID", entID);
        param.put("isSendMsg", isSendMsg);

        // 5. 获取请求结果
        return mWebServiceAccess.call(param);
    }

    /**
     * 提交完成状态
     */
    public String commit(String token,
                              DayList pdl,
                              PostTask task,
                              String operatorID,
                              String operatorName,
                              String entID,
                              int isSendMsg,
                              String remark,
                              String actualFinishTime) {
        // 2. 准备全部的任务 ID
        ArrayList<String> taskIds = new ArrayList<>();

        // Completes one task with no flowchart step. Only taskIds and ctes get an entry, so
        // taskNodeIds, frrs, rfs and gtasksIDs are sent as [].
        ArrayList<String> taskNodeIds = new ArrayList<>();

        ArrayList<CuringTaskExecute> ctes = new ArrayList<>();

        ArrayList<FlowchartRunRec> frrs = new ArrayList<>();

        ArrayList<RunFlowchart> rfs = new ArrayList<>();

        ArrayList<String> gtasksIDs = new ArrayList<>();

        taskIds.add(task.TaskId);

        // ====================================
        //              任务执行
        // ====================================
        CuringTaskExecute cte = new CuringTaskExecute();
        cte.ID = task.ExecuteId;
        cte.ExecDate = pdl.ExecDate;
        // Remark and finish time are taken from the caller verbatim. Unlike commitPatch, there is
        // no fallback to today's date when actualFinishTime is null.
        cte.Remark = remark;
        cte.ExectutorID = task.ExecutorId;
        cte.ActualFinishTime = actualFinishTime;
        ctes.add(cte);

        // 4. 准备提交到服务端的数据
        HashMap<String,Object> param = new HashMap<>();
        param.put("token", token);
        param.put("pdl", mGson.toJson(pdl));
        param.put("taskIds", mGson.toJson(taskIds));
        param.put("taskNodeIds", mGson.toJson(taskNodeIds));
        param.put("ctes", mGson.toJson(ctes));
        param.put("frrs", mGson.toJson(frrs));
        param.put("rfs", mGson.toJson(rfs));
        param.put("gtasksIDs", mGson.toJson(gtasksIDs));
        param.put("operatorID", operatorID);
        param.put("operatorName", operatorName);
        param.put("entID", entID);
        param.put("isSendMsg", isSendMsg);

        // 5. 获取请求结果
        return mWebServiceAccess.call(param);
    }

    /**
     * Same request shape as the PostTask overload, but for a CuringTaskV3. Only TaskId, ExecuteId
     * and ExecutorId are read from the task.
     */
    public String commit(String token,
                         DayList pdl,
                         CuringTaskV3 task,
                         String operatorID,
                         String operatorName,
                         String entID,
                         int isSendMsg,
                         String remark,
                         String actualFinishTime) {
        // 2. 准备全部的任务 ID
        ArrayList<String> taskIds = new ArrayList<>();

        ArrayList<String> taskNodeIds = new ArrayList<>();

        ArrayList<CuringTaskExecute> ctes = new ArrayList<>();

        ArrayList<FlowchartRunRec> frrs = new ArrayList<>();

        ArrayList<RunFlowchart> rfs = new ArrayList<>();

        ArrayList<String> gtasksIDs = new ArrayList<>();

        taskIds.add(task.TaskId);

        // ====================================
        //              任务执行
        // ====================================
        CuringTaskExecute cte = new CuringTaskExecute();
        cte.ID = task.ExecuteId;
        cte.ExecDate = pdl.ExecDate;
        // Previous executors and node are set to null explicitly, so this entry names no node and
        // no previous executors whatever the bean starts with.
        cte.PrevExecutorIds = null;
        cte.Remark = remark;
        cte.NodeId = null;
        cte.ExectutorID = task.ExecutorId;
        cte.ActualFinishTime = actualFinishTime;
        ctes.add(cte);

        // 4. 准备提交到服务端的数据
        HashMap<String,Object> param = new HashMap<>();
        param.put("token", token);
        param.put("pdl", mGson.toJson(pdl));
        param.put("taskIds", mGson.toJson(taskIds));
        param.put("taskNodeIds", mGson.toJson(taskNodeIds));
        param.put("ctes", mGson.toJson(ctes));
        param.put("frrs", mGson.toJson(frrs));
        param.put("rfs", mGson.toJson(rfs));
        param.put("gtasksIDs", mGson.toJson(gtasksIDs));
        param.put("operatorID", operatorID);
        param.put("operatorName", operatorName);
        param.put("entID", entID);
        param.put("isSendMsg", isSendMsg);


        // 5. 获取请求结果
        return mWebServiceAccess.call(param);
    }

    /**
     * 提交当前节点状态
     */
    public String commit(String token,
                         DayList pdl,
                         PendingTask task,
                         ArrayList<TaskExectors> executors,
                         String operatorID,
                         String operatorName,
                         String entID,
                         int isSendMsg,
                         String nextNodeExecutors) {
        // 2. 准备全部的任务 ID
        ArrayList<String> taskIds = new ArrayList<>();

        // Advances a flowchart node. Unlike the single-task completions, this fills one entry in
        // every list, including the node ID, a run record and a run-flowchart record.
        ArrayList<String> taskNodeIds = new ArrayList<>();

        ArrayList<CuringTaskExecute> ctes = new ArrayList<>();

        ArrayList<FlowchartRunRec> frrs = new ArrayList<>();

        ArrayList<RunFlowchart> rfs = new ArrayList<>();

        ArrayList<String> gtasksIDs = new ArrayList<>();

        taskIds.add(task.TaskId);
        taskNodeIds.add(task.NodeId);

        // ====================================
        //              任务执行
        // ====================================

        int size = executors.size();
        StringBuilder prevOperatorIdsSb = new StringBuilder();

        StringBuilder gTaskIdsSb = new StringBuilder();

        StringBuilder prevFcRunRecIdsSb = new StringBuilder();

        for(int i = 0; i < size; ++i) {
            prevOperatorIdsSb.append(executors.get(i).EeID);
            gTaskIdsSb.append(executors.get(i).GtasksID);
            prevFcRunRecIdsSb.append(executors.get(i).RunRecID);

            // The separator is skipped after the last element, so no string ends with a comma.
            if(i != size - 1) {
                prevOperatorIdsSb.append(",");
                gTaskIdsSb.append(",");
                prevFcRunRecIdsSb.append(",");
            }
        }

        CuringTaskExecute cte = new CuringTaskExecute();
        cte.ID = task.ExecuteId;
        cte.NodeId = task.NodeId;
        cte.ExecDate = pdl.ExecDate;
        cte.ExectutorID = task.ExecutorId;
        // Remark is always empty here. The joined executor and run-record IDs become this
        // execution's previous-step links.
        cte.Remark = "";
        cte.PrevExecutorIds = prevOperatorIdsSb.toString();
        cte.PrevFcRunRecIds = prevFcRunRecIdsSb.toString();

        ctes.add(cte);

        // ====================================
        //              任务运行记录
        // ====================================

        FlowchartRunRec frr = new FlowchartRunRec();
        frr.id = task.RunRecId;
        frr.taskExeID = task.ExecuteId;
        frr.runNodeID = task.RunNodeId;

        frrs.add(frr);

        // ====================================
        //              流程运行记录
        // ====================================

        RunFlowchart rf = new RunFlowchart();
        // Only the run-flowchart ID is filled; this overload sets no title or detail remark.
        rf.id = task.RunFlowchartID;

        rfs.add(rf);

        // The joined gtasks string is the single gtasksIDs element, matching the single task ID.
        gtasksIDs.add(gTaskIdsSb.toString());

        // 4. 准备提交到服务端的数据
        HashMap<String,Object> param = new HashMap<>();
        param.put("token", token);
        param.put("pdl", mGson.toJson(pdl));
        param.put("taskIds", mGson.toJson(taskIds));
        param.put("taskNodeIds", mGson.toJson(taskNodeIds));
        param.put("ctes", mGson.toJson(ctes));
        param.put("frrs", mGson.toJson(frrs));
        param.put("rfs", mGson.toJson(rfs));
        param.put("gtasksIDs", mGson.toJson(gtasksIDs));
        param.put("operatorID", operatorID);
        param.put("operatorName", operatorName);
        param.put("entID", entID);
        param.put("isSendMsg", isSendMsg);
        // Only this overload and the FirstNode one add nextNodeExecutors, as a plain string
        // outside the JSON lists.
        param.put("nextNodeExecutors", nextNodeExecutors);

        // 5. 获取请求结果
        return mWebServiceAccess.call(param);
    }

    /**
     * 提交:发起流程专用
     */
    public String commit(String token,
                         DayList pdl,
                         FirstNode task,
                         String operatorID,
                         String operatorName,
                         String entID,
                         int isSendMsg,
                         String title,
                         String detailRemark,
                         String nextNodeExecutors,
                         boolean rework) {
        // 2. 准备全部的任务 ID
        ArrayList<String> taskIds = new ArrayList<>();

        // Starts a flowchart. As in the PendingTask overload, one entry goes into every list, but
        // the run-flowchart record also carries the caller's title and detail remark.
        ArrayList<String> taskNodeIds = new ArrayList<>();

        ArrayList<CuringTaskExecute> ctes = new ArrayList<>();

        ArrayList<FlowchartRunRec> frrs = new ArrayList<>();

        ArrayList<RunFlowchart> rfs = new ArrayList<>();

        ArrayList<String> gtasksIDs = new ArrayList<>();

        taskIds.add(task.TaskId);
        taskNodeIds.add(task.NodeId);

        // ====================================
        //              任务执行
        // ====================================

        CuringTaskExecute cte = new CuringTaskExecute();
        cte.ID = task.ExecuteId;
        cte.NodeId = task.NodeId;
        cte.ExecDate = pdl.ExecDate;
        cte.ExectutorID = task.ExecutorId;
        // The next node's executors are sent twice: inside the execution entry as BackExecutorIds
        // and as the top-level nextNodeExecutors parameter.
        cte.BackExecutorIds = nextNodeExecutors;

        ctes.add(cte);

        // ====================================
        //              任务运行记录
        // ====================================

        FlowchartRunRec frr = new FlowchartRunRec();
        frr.id = task.RunRecId;
        frr.taskExeID = task.ExecuteId;
        frr.runNodeID = task.RunNodeId;

        frrs.add(frr);

        // ====================================
        //              流程运行记录
        // ====================================

        RunFlowchart rf = new RunFlowchart();
        rf.id = task.RunFlowchartID;
        rf.Title = title;
        rf.DetailRemark = detailRemark;

        rfs.add(rf);

        // A null element keeps gtasksIDs at length one, aligned with taskIds, and Gson writes it
        // as [null] rather than [].
        gtasksIDs.add(null);

        // 4. 准备提交到服务端的数据
        HashMap<String,Object> param = new HashMap<>();
        param.put("token", token);
        param.put("pdl", mGson.toJson(pdl));
        param.put("taskIds", mGson.toJson(taskIds));
        param.put("taskNodeIds", mGson.toJson(taskNodeIds));
        param.put("ctes", mGson.toJson(ctes));
        param.put("frrs", mGson.toJson(frrs));
        param.put("rfs", mGson.toJson(rfs));
        param.put("gtasksIDs", mGson.toJson(gtasksIDs));
        param.put("operatorID", operatorID);
        param.put("operatorName", operatorName);
        param.put("entID", entID);
        param.put("isSendMsg", isSendMsg);
        param.put("nextNodeExecutors", nextNodeExecutors);

        // 5. 获取请求结果
        return mWebServiceAccess.call(param);
    }
}
