/*
 * Lets the user start a flow by committing its first node for one day-list entry. On creation it
 * reads a DayList and a FirstNode from the intent and fills in a suggested title. It then runs two
 * lookups: the possible next-node executors, fetched on a background AsyncTask, and the node's
 * task detail, fetched through WebApi. The executor picker and the file screen are separate
 * activities started for a result, and onActivityResult writes what they return into
 * mSelectedNextExecutors and fileList. commitTask checks the title and the selection, posts
 * CommitFirstNode, and on success closes the screen and broadcasts the new execution.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TaskNodeNextExecutorAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.FirstNode;
import com.cloud.ls.bean.NewCuringTaskDetail;
import com.cloud.ls.bean.NextExecutor;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ParamsMapUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstNodeCommitActivity extends BaseActivity {

    /**
     * Request code for the executor picker. The file screen uses the literal 153 instead, and
     * onActivityResult tells the two results apart by these values.
     */
    private static final int REQUEST_GET_NEXT_EXECUTOR = 1;
    private EditText et_task_name, et_remark, et_next_executor,et_flowchart_title;
    private Button btn_done,btn_files;
    /**
     * Both are read in init from the intent extras "DayList" and "Task", and they feed the title,
     * every request and the commit payload.
     */
    private DayList mDayList;
    private FirstNode mFirstNode;
    //检索到的 和 已选的 下一环节执行者
    private ArrayList<NextExecutor> mNextExecutors, mSelectedNextExecutors;
    private TaskNodeNextExecutorAccess mNextExecutorAccess;
    private EditText et_results_confirm;
    private EditText et_task_detail;
    private RelativeLayout rl_results_confirm;
    private RelativeLayout rl_task_explain;
    /**
     * Stays null until the GetFlowTaskDetailByExecDate response arrives, and getFileList refuses
     * to run while it is null.
     */
    private NewCuringTaskDetail mTaskDetail;
    private EditText et_task_explain;
    /**
     * Files returned by TaskFilesActivity (request code 153). It is null until the file list is
     * first fetched or returned.
     */
    private ArrayList<Files> fileList;
    /**
     * Run-node record id taken from the detail response. It is sent to the file screen as RecID
     * and in the commit as the only element of frrsIDs, and keeps its initial value until that
     * response arrives.
     */
    String nodeRecID = "";

    /**
     * The executor access object is built at construction, before onCreate, so it exists when init
     * starts the first lookup.
     */
    public FirstNodeCommitActivity() {
        mNextExecutorAccess = new TaskNodeNextExecutorAccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_node_commit);
        // initView must run first, because init writes into the views it looks up.
        initView();
        init();
    }

    private void initView() {
        this.et_task_name = (EditText) findViewById(R.id.et_task_name);
        this.et_remark = (EditText) findViewById(R.id.et_remark);
        this.et_next_executor = (EditText) findViewById(R.id.et_next_executor);
        this.et_flowchart_title=(EditText) findViewById(R.id.et_flowchart_title);
        this.btn_done = (Button) findViewById(R.id.btn_done);
        this.btn_back = (Button) findViewById(R.id.btn_back);
        this.btn_files = (Button) findViewById(R.id.btn_files);
        this.et_results_confirm = (EditText) findViewById(R.id.et_results_confirm);
        this.et_task_detail = (EditText) findViewById(R.id.et_task_detail);
        this.rl_task_explain=(RelativeLayout) findViewById(R.id.rl_task_explain);
        this.rl_results_confirm=(RelativeLayout) findViewById(R.id.rl_results_confirm);
        // Both sections start hidden. getFlowTaskDetail shows each one only if the server sends
        // text for it.
        rl_task_explain.setVisibility(View.GONE);
        rl_results_confirm.setVisibility(View.GONE);
        this.et_task_explain =(EditText) findViewById(R.id.et_task_explain);
        this.mCustomProgressDialog = CustomProgressDialog.createDialog(this);

        this.btn_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitTask();
            }
        });
        this.btn_files.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFileList();
            }
        });
        // Back closes the screen with the same reverse slide animation that a successful commit
        // uses.
        this.btn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                FirstNodeCommitActivity.this.finish();
                FirstNodeCommitActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        // Tapping the executor field starts the selection flow in selectNextExecutor.
        this.et_next_executor.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                selectNextExecutor();
            }
        });
    }

    private void init() {
        this.mDayList = (DayList) getIntent().getSerializableExtra("DayList");
        this.mFirstNode = (FirstNode) getIntent().getSerializableExtra("Task");
        if (mFirstNode != null) {
            this.et_task_name.setText(this.mFirstNode.Name);
            // Builds the title as mName, a space, the exec date, then the node name wrapped in the
            // fixed words; the user may edit it before committing.
            this.et_flowchart_title.setText(new StringBuilder().append(mName).append(" ").append(mDayList.ExecDate).append(" 发起 ").append(mFirstNode.Name).append(" 任务"));
        }
        EditTextUtil.selfAdaptionLines(et_task_explain);
        EditTextUtil.selfAdaptionLines(et_results_confirm);
        // The two lookups run independently, so their responses can arrive in either order.
        accessNextExecutors();
        getFlowTaskDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //数据是使用Intent返回
        if (resultCode == RESULT_OK) {
            //根据上面发送过去的请求码来区别

            switch (requestCode) {
                case REQUEST_GET_NEXT_EXECUTOR:
                    // The picker's result replaces the selection outright, and a null extra clears
                    // it, after which commitTask rejects the commit. Names are joined with commas
                    // and the last comma is cut off, e.g. A and B give "A,B," and then "A,B".
                    this.mSelectedNextExecutors = (ArrayList<NextExecutor>) data.getSerializableExtra("SelectExecutors");
                    if (mSelectedNextExecutors != null && mSelectedNextExecutors.size()>0) {
                        StringBuilder sb = new StringBuilder();
                        for (NextExecutor obj : mSelectedNextExecutors) {
                            sb.append(obj.NAME).append(",");
                        }
                        et_next_executor.setText(sb.toString().substring(0, sb.toString().length() - 1));
                    } else {
                        et_next_executor.setText("");
                    }
                    break;

                case 153:
                    // The list returned by the file screen replaces fileList, and getFileList
                    // refills it from the server on the next tap.
                    fileList =(ArrayList<Files>) data.getSerializableExtra("Files");
                    break;
                default:
                    break;
            }
        }
    }

    private void selectNextExecutor() {
        // If the lookup has not succeeded yet, this tap only starts it again. The picker opens on
        // a later tap, once mNextExecutors is set.
        if (mNextExecutors == null) {
            accessNextExecutors();
        } else {
            showNextExecutors_v2();
        }
    }


    private void showNextExecutors_v2(){
        if (mNextExecutors != null) {
            // Sends the full candidate list plus any earlier selection so the picker can show
            // prior choices. The result comes back under REQUEST_GET_NEXT_EXECUTOR.
            Intent intent = new Intent(this, SelectExecuterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Executors", this.mNextExecutors);
            if (this.mSelectedNextExecutors!=null) {
                //选择过的结果在返回来时也要保存
                bundle.putSerializable("SelectedNextExecutors",this.mSelectedNextExecutors);
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_GET_NEXT_EXECUTOR);
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        }
    }

    private void accessNextExecutors() {
        new AsyncTask<Object, Void, String>() {
            // Attempt counter for this task instance. With count++ < TRY_CONNECT_COUNT the access
            // is tried at most TRY_CONNECT_COUNT times: a value of 3 gives attempts at count 0, 1
            // and 2, stopping at the first non-null result.
            int count = 0;

            @Override
            protected String doInBackground(Object... params) {
                String result = null;
                while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
                    result = mNextExecutorAccess.access(mTokenWithDb, mEntUserId, mFirstNode.NodeId);
                    if (result != null) {
                        break;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, so the toast and text updates are allowed
                // here. A null result means every attempt returned null.
                if (result == null) {
                    Toast.makeText(FirstNodeCommitActivity.this, getResources().getString(R.string.toast_fail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The body is parsed as a JSON array of NextExecutor, and a null array leaves
                    // mNextExecutors as it was.
                    NextExecutor[] executorArray = mGson.fromJson(result, NextExecutor[].class);
                    if (executorArray != null) {
                        int length = executorArray.length;
                        // Each successful lookup builds a fresh list, replacing any earlier one.
                        mNextExecutors = new ArrayList<NextExecutor>();
                        for (int i = 0; i < length; i++) {
                            mNextExecutors.add(executorArray[i]);
                        }
                        // With exactly one candidate it is selected automatically, and the
                        // selection then shares the same list instance as mNextExecutors. With two
                        // or more candidates the user must pick.
                        if (mNextExecutors.size() == 1) {
                            mSelectedNextExecutors = mNextExecutors;
                            et_next_executor.setText(mNextExecutors.get(0).NAME);
                        }
                    }
                }
            }
        }.execute();
    }

    private void getFlowTaskDetail(){
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("token", mTokenWithDb);
        paramMap.put("taskId", mFirstNode.TaskId);
        paramMap.put("eeID", mEntUserId);
        paramMap.put("execDate", this.mDayList.ExecDate);
        paramMap.put("nodeId", this.mFirstNode.NODE_ID);
        paramMap.put("runNodeId", this.mFirstNode.RunNodeId);
        paramMap.put("executeId", this.mFirstNode.ExecuteId);
        paramMap.put("runNodeExecuteId", this.mFirstNode.RunRecId);

        // Only a success listener is passed here. The response fills mTaskDetail, the file button
        // label and the optional sections.
        WebApi getFlowTaskDetailApi = new WebApi(paramMap, "GetFlowTaskDetailByExecDate");
        getFlowTaskDetailApi.request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(this.getClass().getSimpleName(), response.toString());
                mTaskDetail = mGson.fromJson(response.toString(), NewCuringTaskDetail.class);
                if (mTaskDetail != null){
                    // The label becomes the file caption followed by the count in parentheses,
                    // e.g. a count of 2 appends "(2)".
                    btn_files.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.btn_file))).append("(").append(mTaskDetail.FilesCount).append(")").toString());
                    if (mTaskDetail != null) {
                        if(mTaskDetail.TaskDefines!=null && !"".equals(mTaskDetail.TaskDefines)){
                            rl_results_confirm.setVisibility(View.VISIBLE);
                            et_results_confirm.setText(mTaskDetail.TaskDefines);
                        }
                        if(mTaskDetail.WorkContent!=null && !"".equals(mTaskDetail.WorkContent)){
                            rl_task_explain.setVisibility(View.VISIBLE);
                            et_task_explain.setText(mTaskDetail.WorkContent);
                        }
                        // Stored so that the file screen and the commit can refer to this run-node
                        // record.
                        nodeRecID = mTaskDetail.runNodeExecuteId;
                    }
                }
            }
        }, null);
    }

    private void getFileList() {
        // The file request needs ExecuteId and runNodeExecuteId from the detail response, so until
        // it has arrived the user only sees the failure toast.
        if (this.mTaskDetail == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("token", mTokenWithDb);
        paramMap.put("taskId", mFirstNode.TaskId);
        paramMap.put("eeID", mEntUserId);
        paramMap.put("nodeId", this.mFirstNode.NodeId);
        paramMap.put("runNodeId", this.mFirstNode.RunNodeId);
        // ExecuteId and runNodeExecuteId come from mTaskDetail, which is only set once the
        // GetFlowTaskDetailByExecDate response has arrived.
        paramMap.put("executeId", this.mTaskDetail.ExecuteId);
        paramMap.put("runNodeExecuteId", this.mTaskDetail.runNodeExecuteId);

        WebApi getTaskNodeFilesApi = new WebApi(paramMap, "GetTaskNodeFilesList", true);
        getTaskNodeFilesApi.arrayRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                ArrayList<Files> files = mGson.fromJson(response.toString(), new TypeToken<ArrayList<Files>>() {
                }.getType());
                // An empty server list empties the current fileList. Otherwise the list is
                // cleared and refilled rather than replaced.
                if (!files.isEmpty()) {
                    if (fileList == null) {
                        fileList = new ArrayList<>();
                    } else {
                        fileList.clear();
                    }
                    fileList.addAll(files);
                } else if (fileList != null) {
                    fileList.clear();
                }
                // The screen is opened only from the success listener, so a failed file request
                // opens nothing. When the server list is empty and fileList was never set, the
                // Files extra is null.
                Intent intent = new Intent(FirstNodeCommitActivity.this, TaskFilesActivity.class);
                intent.putExtra("Files", fileList);
                intent.putExtra("RecID", nodeRecID);
                intent.putExtra("BusinessType", 3);
                // 153 matches the case in onActivityResult that stores the returned list.
                startActivityForResult(intent, 153);
                FirstNodeCommitActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }, null);
    }


    /**
     * 提交流程进度
     */
    private void commitTask() {

        // Checks run in order: title first, then executors. A null or empty selection is rejected
        // here.
        if(TextUtils.isEmpty(this.et_flowchart_title.getText().toString().trim())){
            toastMsg(R.string.tv_flow_name_not_null);
        }else if (mSelectedNextExecutors == null || mSelectedNextExecutors.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.toast_select_next_executor), Toast.LENGTH_SHORT).show();

        } else {
            // A new GUID for each commit that passes the checks. It is both the execution record's
            // ID and the ExecuteId in the success broadcast, which ties the two together.
            final String executeId = GUIDCreator.generate();
            // The dialog is dismissed in both the success and the error listener.
            mCustomProgressDialog.show();
            StringBuilder nextExeids = new StringBuilder();
            if (mSelectedNextExecutors != null) {
                for (int i = 0; i < mSelectedNextExecutors.size(); i++) {
                    // A comma follows every ID but the last, e.g. IDs a, b, c build "a,", then
                    // "a,b,", then "a,b,c".
                    if ((mSelectedNextExecutors.size() - i) > 1) {
                        nextExeids.append(mSelectedNextExecutors.get(i).ID).append(",");
                    } else {
                        nextExeids.append(mSelectedNextExecutors.get(i).ID);
                    }
                }
            }
            ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
            CuringTaskExecute cte = new CuringTaskExecute();
            cte.ID = executeId;
            cte.NodeId = this.mFirstNode.NodeId;
            cte.ExecDate = this.mDayList.ExecDate;
            cte.Remark = this.et_remark.getText().toString();
            // The same comma string goes into BackExecutorIds, while nextNodeExecutors gets it
            // split back apart and serialized as a JSON array, e.g. ["a","b","c"].
            cte.BackExecutorIds = nextExeids.toString();
            ctes.add(cte);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", this.mTokenWithDb);
            // pdl and ctes are sent as JSON strings, with ctes as a one-element array holding the
            // record built above.
            params.put("pdl", this.mGson.toJson(this.mDayList));
            params.put("ctes", this.mGson.toJson(ctes));
            params.put("title",this.et_flowchart_title.getText().toString());
            params.put("detailRemark",this.et_task_detail.getText().toString());
            params.put("operatorID",this.mEntUserId);
            params.put("operatorName",this.mName);
            params.put("entID",this.mEntId);
            // Written by hand as a one-element JSON array around nodeRecID, using its value at the
            // moment the commit runs.
            params.put("frrsIDs","[\""+this.nodeRecID+"\"]");
            params.put("nextNodeExecutors",this.mGson.toJson(nextExeids.toString().split(",")));
            ParamsMapUtil.clearNullValForMap(params);
            final WebApi commitApi = new WebApi(params, "CommitFirstNode");
            commitApi.request(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mCustomProgressDialog.dismiss();
                    // A null body and a ReturnInfo with IsError both show the same save-failure
                    // toast and leave the screen open for another try.
                    if (response == null) {
                        Toast.makeText(FirstNodeCommitActivity.this,
                                getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
                    } else {
                        ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
                        if (ri.IsError) {
                            Toast.makeText(FirstNodeCommitActivity.this,
                                    getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FirstNodeCommitActivity.this,
                                    getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
                            // On success the screen closes, and the broadcast below gives any
                            // receiver of that action the day list ID and a summary of the new
                            // execution.
                            FirstNodeCommitActivity.this.finish();
                            FirstNodeCommitActivity.this.overridePendingTransition(R.anim.back_left_in,
                                    R.anim.back_right_out);
                            TaskExecute taskExecute = new TaskExecute();
                            taskExecute.TN = mFirstNode.Name;
                            taskExecute.FN = mFirstNode.FlowName;
                            taskExecute.ExecDate = FirstNodeCommitActivity.this.mDayList.ExecDate;
                            taskExecute.ExecuteId = executeId;
                            taskExecute.Remark = FirstNodeCommitActivity.this.et_remark.getText().toString();
                            taskExecute.Title = et_flowchart_title.getText().toString();
                            taskExecute.F = 4;
                            Intent intent = new Intent();
                            intent.setAction("ltools.intent.action.daylist.taskexecute");
                            intent.putExtra("DayListID", mDayList.ID);
                            intent.putExtra("TaskExecute", taskExecute);
                            sendBroadcast(intent);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // This counter belongs to the listener, so it starts again at zero with each
                // commit tap. Because the test is count++ <= TRY_CONNECT_COUNT, a value of 3
                // allows four retries (count 0 to 3), and the fifth error shows the failure toast.
                int count = 0;
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same retries as WebApi's default listener; the dialog closes once they are used up.
                    if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
                        commitApi.requestAgain();
                        return;
                    }
                    mCustomProgressDialog.dismiss();
                    Toast.makeText(FirstNodeCommitActivity.this,
                            getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
