/*
 * Shows one day's maintenance task and lets the user submit it with a remark. After the views are
 * bound, the intent's DayList and Task extras are read, and a detail request fills ExecuteId, the
 * optional work-content and result fields, and the file count. The files button fetches the task's
 * files and opens TaskFilesActivity with request code 153, and the list it returns updates the
 * button's count. Submitting runs the commit in the background, retrying up to
 * GlobalVar.TRY_CONNECT_COUNT times. On success the screen closes and broadcasts a TaskExecute
 * record keyed by the day list ID.
 */
package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CuringTaskCommit;
import com.cloud.ls.api.GetTaskAllFiles;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.PostTask;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnArrayResponseListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.EditTextUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 某一天的具体保养项目提交完成时
 *
 */
public class PostTaskCommitActivity extends BaseActivity {
    private Button btn_done;
    private Button btn_files;
    private EditText et_remark;
    private EditText et_results_confirm;
    private EditText et_task_explain;
    private EditText et_task_name;
    private ArrayList<Files> fileList;
    private DayList mDayList;
    private PostTask mPostTask;
    /**
     * Only the detail response sets this, so it stays null until that request returns. The file
     * fetch and the commit both send whatever value it holds when they run.
     */
    private String ExecuteId;
    private RelativeLayout rl_results_confirm;
    private RelativeLayout rl_task_explain;

    /**
     * One commit helper is shared by every retry attempt of every submit.
     */
    private CuringTaskCommit mDayListCommit = new CuringTaskCommit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_commit);
        initView();
        init();
    }

    private void initView() {
        et_remark = (EditText) findViewById(R.id.et_remark);
        btn_done = (Button) findViewById(R.id.btn_done);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_files = (Button) findViewById(R.id.btn_files);
        et_results_confirm = (EditText) findViewById(R.id.et_results_confirm);
        rl_task_explain = (RelativeLayout) findViewById(R.id.rl_task_explain);
        rl_results_confirm = (RelativeLayout) findViewById(R.id.rl_results_confirm);
        // Both optional sections start hidden, and getTaskDetail shows each one only when the
        // server sends non-blank text for it.
        rl_task_explain.setVisibility(View.GONE);
        rl_results_confirm.setVisibility(View.GONE);

        et_task_name = (EditText) findViewById(R.id.et_task_name);
        et_task_explain = (EditText) findViewById(R.id.et_task_explain);
        // This is the dialog that commitTask shows before submitting and dismisses when the result
        // arrives.
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitTask();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostTaskCommitActivity.this.finish();
                PostTaskCommitActivity.this.overridePendingTransition(
                        R.anim.back_left_in,
                        R.anim.back_right_out);
            }
        });

        btn_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener gets the raw JSON array text, or null when the fetch failed, which
                // only produces a failure toast.
                GetTaskAllFiles getTaskAllFiles = new GetTaskAllFiles(new OnArrayResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        if (result == null) {
                            toastMsg(R.string.toast_fail);
                        } else {
                            ArrayList<Files> files = mGson
                                    .fromJson(
                                            result,
                                            new TypeToken<ArrayList<Files>>() {
                                            }.getType()
                                    );
                            // An empty server result empties fileList, so an empty list is
                            // passed on, or null if nothing has been fetched yet.
                            if (!files.isEmpty()) {
                                // The existing list object is cleared and refilled rather than
                                // replaced, so the intent always carries the latest server
                                // contents.
                                if (fileList == null) {
                                    fileList = new ArrayList<>();
                                } else {
                                    fileList.clear();
                                }
                                fileList.addAll(files);
                            } else if (fileList != null) {
                                fileList.clear();
                            }
                            // The list goes out with ExecuteId as RecID and with flags that allow
                            // both deleting and uploading files.
                            Intent intent = new Intent(PostTaskCommitActivity.this, TaskFilesActivity.class);
                            intent.putExtra("Files", fileList);
                            intent.putExtra("RecID", ExecuteId);
                            intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_POST_TASK);
                            intent.putExtra("FILE_CAN_BE_DELETE", true);
                            intent.putExtra("FILE_CAN_BE_UPLOAD", true);
                            // Request code 153 must match the case in onActivityResult, or the
                            // returned file list is ignored.
                            startActivityForResult(intent, 153);
                            PostTaskCommitActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                        }
                    }
                });
                // mPostTask is set in init, which runs right after initView, so it is set before
                // any click can reach this line.
                getTaskAllFiles.getFiles(mTokenWithDb, mEntUserId, mPostTask.TASK_ID, ExecuteId);
            }
        });

    }

    private void init() {
        // Both extras are expected; mPostTask is read on the next line and by every later request.
        mDayList = (DayList) getIntent().getSerializableExtra("DayList");
        mPostTask = (PostTask) getIntent().getSerializableExtra("Task");
        et_task_name.setText(mPostTask.TASK_NAME);
        EditTextUtil.selfAdaptionLines(et_task_explain);
        EditTextUtil.selfAdaptionLines(et_results_confirm);
        EditTextUtil.selfAdaptionLines(et_remark);
        // The request is asynchronous, so the optional sections and ExecuteId stay empty until its
        // response arrives.
        getTaskDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled file screen leaves fileList and the button
        // label as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 153:
                    // The returned list replaces fileList. If the file screen sends no "Files"
                    // extra, fileList becomes null and the label keeps its old count. For example,
                    // returning 3 files sets the label to the btn_file text followed by "(3)".
                    fileList = (ArrayList<Files>) data
                            .getSerializableExtra("Files");
                    if (fileList != null) {
                        btn_files.setText(getResources().getString(
                                R.string.btn_file)
                                + "(" + fileList.size() + ")");
                    }
                    break;
            }
        }
    }

    /**
     * 获取任务详细信息
     */
    private void getTaskDetail() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("token", mTokenWithDb);
        paramMap.put("id", mPostTask.TASK_ID);
        paramMap.put("eeid", mEntUserId);
        paramMap.put("entID", mEntId);
        // The page size is fixed at 10 for the detail request.
        paramMap.put("pageSize", 10);
        WebApi getTaskDetailApi = new WebApi(paramMap, "GetCuringTaskDetail_V2");
        getTaskDetailApi.request(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                TaskDetailVo tdVo = null;
                // A null response leaves the screen untouched, with ExecuteId still null.
                if (response != null) {
                    tdVo = new Gson().fromJson(response.toString(), TaskDetailVo.class);
                }
                if (tdVo != null) {
                    ExecuteId = tdVo.getExecuteId();
                    // Text that is null, empty or only whitespace keeps the section hidden; for
                    // example, "  " trims to "" and is skipped.
                    if (tdVo.getTaskDefines() != null && !"".equals(tdVo.getTaskDefines().trim())) {
                        rl_results_confirm.setVisibility(View.VISIBLE);
                        et_results_confirm.setText(tdVo.getTaskDefines());
                    }
                    if (tdVo.getWorkContent() != null && !"".equals(tdVo.getWorkContent().trim())) {
                        rl_task_explain.setVisibility(View.VISIBLE);
                        et_task_explain.setText(tdVo.getWorkContent());
                    }
                    // This is the server's file count; onActivityResult later overwrites it with
                    // the size of the list the file screen returns.
                    btn_files.setText(new StringBuffer().append(getResources().getString(
                            R.string.btn_file)).append("(").append(tdVo.getFilesCount()).append(")"));
                }
            }
        }, null);
    }

    /**
     * 提交某一天的保养信息
     */
    private void commitTask() {
        // The dialog is shown before the background work and dismissed in onPostExecute whatever
        // the outcome.
        mCustomProgressDialog.show();
        new AsyncTask<Object, Void, String>() {
            // The counter belongs to this single task instance, so each submit starts again from
            // zero attempts.
            int count = 0;

            @Override
            protected String doInBackground(Object... params) {
                String result = null;
                // The post-increment tests 0, 1, 2 when TRY_CONNECT_COUNT is 3, giving at most
                // three calls. Only a null result causes a retry; any non-null reply, including an
                // error report, ends the loop.
                while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
                    // The remark text and ExecuteId are read again on each attempt.
                    result = mDayListCommit.commit(mTokenWithDb,
                            mDayList,
                            mPostTask.TASK_ID,
                            mEntUserId,
                            mName,
                            mEntId,
                            et_remark.getText().toString(),
                            ExecuteId,
                            null);
                    if (result != null) {
                        break;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                mCustomProgressDialog.dismiss();
                // A null result after every attempt shows the save-failure toast and leaves the
                // screen open so the user can resubmit.
                if (result == null) {
                    Toast.makeText(
                            PostTaskCommitActivity.this,
                            getResources().getString(R.string.toast_save_fail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ReturnInfo ri = mGson.fromJson(result,
                            ReturnInfo.class);
                    // A server-reported error gets the same failure toast as a network failure.
                    if (ri.IsError == true) {
                        Toast.makeText(
                                PostTaskCommitActivity.this,
                                getResources().getString(
                                        R.string.toast_save_fail),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PostTaskCommitActivity.this,
                                getResources().getString(
                                        R.string.toast_save_ok),
                                Toast.LENGTH_SHORT).show();
                        // The screen closes first; the broadcast below still goes out from this
                        // context.
                        PostTaskCommitActivity.this.finish();
                        PostTaskCommitActivity.this.overridePendingTransition(
                                R.anim.back_left_in,
                                R.anim.back_right_out);
                        // The record carries the task, day, ExecuteId and remark, with F fixed at
                        // 1.
                        TaskExecute taskExecute = new TaskExecute();
                        taskExecute.ID = mPostTask.TASK_ID;
                        taskExecute.TN = mPostTask.TASK_NAME;
                        taskExecute.ExecDate = mDayList.ExecDate;
                        taskExecute.ExecuteId = ExecuteId;
                        taskExecute.Remark = et_remark.getText().toString();
                        taskExecute.F = 1;
                        Intent intent = new Intent();
                        // Receivers registered for this action get the day list ID and the record
                        // describing what was just submitted.
                        intent.setAction("ltools.intent.action.daylist.taskexecute");
                        intent.putExtra("DayListID", mDayList.ID);
                        intent.putExtra("TaskExecute", taskExecute);
                        sendBroadcast(intent);
                    }
                }
            }
        }.execute();
    }
}
