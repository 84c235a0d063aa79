/*
 * Shows one executor's entry on a temporary task and lets the user delete or withdraw it, based on
 * a status code and a bit mask passed in the launching Intent. onCreate binds the views, then init
 * reads the extras, starts the detail and history requests, and picks the icon, buttons and panels
 * to show. The status label placed in tv_type drives the panel choice. Every server call builds a
 * parameter map, hands it to WebApi with a success listener and a retrying error listener, and
 * handles the answer in Volley callbacks on this activity. A successful delete or withdraw returns
 * RESULT_OK with the entry's id and an action type, then closes the screen. A voice player view
 * exists only when recordings come back, and it is stopped and released with the activity.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.SuperHistoryAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.SuperHistory;
import com.cloud.ls.bean.TempTaskExecutes;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.TaskStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses mName, mContext, mGson, mTokenWithDb, mEntUserId, mCustomProgressDialog and toastMsg, which
 * this class does not declare, so they come from BaseActivity or above.
 */
public class ExecutorsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Record id from the "ID" extra. Every request here identifies the entry by it, and the delete
     * and withdraw results hand it back to the caller.
     */
    private String id;
    private String Title;
    /**
     * Sent as taskId by the delete call and both withdraw calls; the read-only requests do not
     * send it.
     */
    private String TaskId;
    private Button btn_back;//返回按钮
    private ImageView iv_state;//图像
    private TextView tv_type;//状态
    private TextView tv_recordor;//执行人
    private TextView tv_end_date;//完成时间
    private TextView tv_task_name;//任务名字
    private TextView tv_return_date;//退回时间
    private TextView tv_supervisor_date;
    private EditText et_return;//退回原因
    private EditText et_notes;
    private EditText et_supervisor_text;
    private RelativeLayout rl_return;//退回
    private RelativeLayout rl_end_time;//完成时间
    private RelativeLayout rl;
    private EditText et_withdraw;//撤回原因
    private Button btn_delete;//删除
    private Button btn_withdraw;//撤回
    private RelativeLayout rl_return_cause;//退回原因
    private RelativeLayout rl_supervisor_time;
    private RelativeLayout rl_supervisor_title;
    private RelativeLayout rl_workrec;
    private RelativeLayout rl_withdraw;
    private LinearLayout rl_history;
    /**
     * Stays null until GetVoiceRec receives at least one recording, which is why onStop and
     * onDestroy check for null first.
     */
    private MyMediaPlayView mediaPlayView;
    private ListView lv_history;
    /**
     * From the "ExectorId" extra; used only as executorId when withdrawing through the supervise
     * endpoint.
     */
    String ExectorId;
    /**
     * Bit mask from the "F" extra. Its default is -1, which has every bit set, so a missing extra
     * passes every flag test in init: icon state 1, delete shown for state 1, withdraw shown for
     * state 4.
     */
    int roleFlags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_executor_detail_);
        // initView must run first, because init writes into the views it looks up.
        initView();
        init();
    }

    private void initView() {
        rl_history = (LinearLayout) findViewById(R.id.rl_history);
        lv_history = (ListView) findViewById(R.id.lv_history);
        btn_back = (Button) findViewById(R.id.btn_back);
        iv_state = (ImageView) findViewById(R.id.iv_state);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_recordor = (TextView) findViewById(R.id.tv_recordor);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_task_name = (TextView) findViewById(R.id.tv_task_name);
        tv_return_date = (TextView) findViewById(R.id.tv_return_date);
        tv_supervisor_date = (TextView) findViewById(R.id.tv_supervisor_date);
        et_return = (EditText) findViewById(R.id.et_return);
        et_notes = (EditText) findViewById(R.id.et_notes);
        et_supervisor_text = (EditText) findViewById(R.id.et_supervisor_text);
        rl_return = (RelativeLayout) findViewById(R.id.rl_return);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        // Container that GetVoiceRec adds the voice player to.
        rl = (RelativeLayout) findViewById(R.id.rl);
        et_withdraw = (EditText) findViewById(R.id.et_withdraw);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
        rl_return_cause = (RelativeLayout) findViewById(R.id.rl_return_cause);
        rl_supervisor_time = (RelativeLayout) findViewById(R.id.rl_supervisor_time);
        rl_supervisor_title = (RelativeLayout) findViewById(R.id.rl_supervisor_title);
        rl_workrec = (RelativeLayout) findViewById(R.id.rl_workrec);
        rl_withdraw = (RelativeLayout) findViewById(R.id.rl_withdraw);
        // Only these three buttons get this listener, and onClick switches on exactly their ids.
        btn_back.setOnClickListener(this);
        btn_withdraw.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
    }

    private void init() {
        Intent intent = getIntent();
        // Must be created before the two requests below, since both call show on it. Whichever
        // answer arrives first cancels it, so it can close while the other request is still
        // loading.
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        id = intent.getStringExtra("ID");
        mName = intent.getStringExtra("Name");
        Title = intent.getStringExtra("Title");
        // State defaults to 0 when absent. The same integer goes to TaskStatus.parse for the label
        // and straight into the button checks below.
        int state = intent.getIntExtra("State", 0);
        roleFlags = intent.getIntExtra("F", -1);
        TaskId = intent.getStringExtra("TaskId");
        tv_recordor.setText(mName);
        ExectorId = intent.getStringExtra("ExectorId");
        tv_task_name.setText(Title);//任务标题
        // The panel checks further down compare against the label this call produces, not against
        // state itself.
        tv_type.setText(TaskStatus.parse(state));
        GetTempTaskExecutorById(id);
        getTempTaskExecuteList(id);
        // The first set bit among 0x10, 0x20 and 0x40 picks the icon. For example, roleFlags 0x30
        // has 0x10 set and gets ic_task_state_1. When none of these bits is set, the fallback is
        // the same icon that 0x40 gets.
        if ((roleFlags & 0x10) > 0) {
            iv_state.setImageDrawable(getResources().getDrawable(R.drawable.ic_task_state_1));
        } else if ((roleFlags & 0x20) > 0) {
            iv_state.setImageDrawable(getResources().getDrawable(R.drawable.ic_task_state_2));
        } else if ((roleFlags & 0x40) > 0) {
            iv_state.setImageDrawable(getResources().getDrawable(R.drawable.ic_task_state_3));
        } else {
            iv_state.setImageDrawable(getResources().getDrawable(R.drawable.ic_task_state_3));
        }
        // Delete needs bit 0x80 and state 1. Withdraw needs state 4 plus either 0x80 or 0x200, and
        // both of those branches show the same three views. Any other combination keeps the
        // layout's default visibility.
        if ((roleFlags & 0x80) > 0 && state == 1) {//可删除
            btn_delete.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            if ((roleFlags & 0x80) > 0) {
                btn_withdraw.setVisibility(View.VISIBLE);
                et_withdraw.setVisibility(View.VISIBLE);
                rl_withdraw.setVisibility(View.VISIBLE);
            }else if((roleFlags & 0x200) > 0){
                btn_withdraw.setVisibility(View.VISIBLE);
                et_withdraw.setVisibility(View.VISIBLE);
                rl_withdraw.setVisibility(View.VISIBLE);
            }
        }
        // Which panels are shown depends on the exact label TaskStatus.parse returns for state.
        // If those labels change, these comparisons must change with them, or no extra panel will
        // show. "未接收" and "执行中" add nothing.
        if (tv_type.getText().toString().equals("未接收") || tv_type.getText().toString().equals("执行中")) {
        } else if (tv_type.getText().toString().equals("待督导")) {//1.待督导状态
            // Awaiting supervision shows the finish time, work record and notes, and loads voice
            // recordings into rl.
            rl_end_time.setVisibility(View.VISIBLE);
            rl_workrec.setVisibility(View.VISIBLE);
            GetVoiceRec(id);
            et_notes.setVisibility(View.VISIBLE);
        } else if (tv_type.getText().toString().equals("已督导")) {

        } else if (tv_type.getText().toString().equals("未通过")) {//3.未通过
            // Failed and completed states show the same views: the awaiting-supervision set plus
            // the supervisor time, title and text.
            rl_end_time.setVisibility(View.VISIBLE);
            rl_workrec.setVisibility(View.VISIBLE);
            et_notes.setVisibility(View.VISIBLE);
            GetVoiceRec(id);
            rl_supervisor_time.setVisibility(View.VISIBLE);
            rl_supervisor_title.setVisibility(View.VISIBLE);
            et_supervisor_text.setVisibility(View.VISIBLE);
        } else if (tv_type.getText().toString().equals("已完成")) {//4.完成
            rl_end_time.setVisibility(View.VISIBLE);
            rl_workrec.setVisibility(View.VISIBLE);
            et_notes.setVisibility(View.VISIBLE);
            GetVoiceRec(id);
            rl_supervisor_time.setVisibility(View.VISIBLE);
            rl_supervisor_title.setVisibility(View.VISIBLE);
            et_supervisor_text.setVisibility(View.VISIBLE);
        } else if (tv_type.getText().toString().equals("已退回")) {//5.退回
            // A returned entry shows only the return date and reason, which
            // GetTempTaskExecutorById fills from FINISHTIME and REASON.
            rl_return.setVisibility(View.VISIBLE);
            rl_return_cause.setVisibility(View.VISIBLE);
            et_return.setVisibility(View.VISIBLE);
        } else if (tv_type.getText().toString().equals("已撤回")) {//已撤回

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                break;
            case R.id.btn_delete:
                // Deletion runs only from the confirm button. The cancel listener does nothing, so
                // pressing it just closes the dialog.
                DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_alert)).setMessage("确定删除责任人吗？")
                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RemoveTempTaskExecutorById(id);
                            }

                        }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
            case R.id.btn_withdraw:
                // getText().toString() yields an empty string for an empty box, so the empty
                // comparison is what blocks a blank reason. Text made only of spaces passes and is
                // sent as typed.
                if (et_withdraw.getText().toString() == null || "".equals(et_withdraw.getText().toString())) {
                    toastMsg("撤回原因不能为空!");
                } else {
                    DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_alert)).setMessage("确定撤回责任人吗？")
                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With 0x200 set, the supervise endpoint is used even when
                                    // 0x80 is also set. For example, roleFlags 0x280 calls
                                    // RecallTempTaskBySupervise. The reason text is read from
                                    // et_withdraw when the request is built, after the user
                                    // confirms.
                                    if ((roleFlags & 0x200) > 0) {
                                        RecallTempTaskBySupervise(id, ExectorId);
                                    } else {
                                        RecallTempTaskBySponsor(id);
                                    }
                                }

                            }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
                break;
        }

    }

    /**
     * Loads the history list for this entry. A null response reports failure. An empty array
     * changes nothing, so rl_history keeps its layout visibility. Otherwise the section is shown
     * and filled.
     */
    private void getTempTaskExecuteList(String id) {
        HashMap<String, Object> map = new HashMap<>();
        mCustomProgressDialog.show();
        map.put("id", id);
        map.put("token", GlobalVar.getTokenWithDb());
        // Built in array mode, matching the arrayRequest and arrayRequestAgain calls this method
        // makes.
        final WebApi web = new WebApi(map, "GetTemptaskExecuteListById", true);
        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                GlobalVar.logger.d(response);
                mCustomProgressDialog.cancel();
                if (response == null) {
                    Toast.makeText(ExecutorsDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (response.length() > 0) {
                        rl_history.setVisibility(View.VISIBLE);
                        try {
                            ArrayList<SuperHistory> arrayList = new ArrayList<SuperHistory>();
                            // getString throws when a key is missing. One bad element drops the
                            // whole list, because the catch wraps the loop; the section is then
                            // hidden again and the failure reported.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject sj = response.getJSONObject(i);
                                SuperHistory superHistory = new SuperHistory();
                                superHistory.FINISHTIME = sj.getString("FINISHTIME");
                                superHistory.REASON = sj.getString("REASON");
                                superHistory.REMARK = sj.getString("REMARK");
                                superHistory.SUBMITTIME = sj.getString("SUBMITTIME");
                                arrayList.add(superHistory);
                            }
                            SuperHistoryAdapter superHistoryAdapter = new SuperHistoryAdapter(arrayList, ExecutorsDetailActivity.this);
                            // The list height is set from its rows only after setAdapter, so the
                            // new rows are the ones measured.
                            ListViewUtility listViewUtility = new ListViewUtility();
                            lv_history.setAdapter(superHistoryAdapter);
                            listViewUtility.setListViewHeightBasedOnChildren(lv_history);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rl_history.setVisibility(View.GONE);
                            Toast.makeText(ExecutorsDetailActivity.this, "获取历史数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        Response.ErrorListener rErrorListener = new Response.ErrorListener() {
            // count belongs to this listener instance, so each call of the method starts a fresh
            // retry budget. count++ compares the old value. If TRY_CONNECT_COUNT were 2, failures
            // one to three see 0, 1 and 2 and retry, and the fourth sees 3 and gives up, so at
            // most four requests go out.
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.d(error.getMessage());
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                    Toast.makeText(ExecutorsDetailActivity.this, "获取历史数据失败", Toast.LENGTH_SHORT).show();
                    mCustomProgressDialog.cancel();
                } else {
                    web.arrayRequestAgain();
                }
            }
        };
        web.arrayRequest(listener, rErrorListener);
    }

    /**
     * 撤回临时任务
     */
    private void RecallTempTaskBySponsor(final String id) {
        // Takes token and user id from the inherited fields, while RemoveTempTaskExecutorById
        // reads them from GlobalVar instead.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mTokenWithDb);
        params.put("id", id);
        params.put("taskId", TaskId);
        params.put("entUserId", mEntUserId);
        params.put("reason", et_withdraw.getText().toString());
        // Built without the array flag, so this call uses request and requestAgain rather than the
        // array variants.
        final WebApi webApi = new WebApi(params, "RecallTempTaskBySponsor");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GlobalVar.logger.d(response);
                if (response == null) {
                    Toast.makeText(ExecutorsDetailActivity.this,
                            getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
                } else {
                    // When the parsed reply has IsError set, the server's ErrorInfo is shown and
                    // the screen stays open, so the user can try again.
                    ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
                    if (ri.IsError) {
                        Toast.makeText(ExecutorsDetailActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ExecutorsDetailActivity.this,
                                getResources().getString(R.string.toast_withdrawal_of_success), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        // "war" marks a withdrawal; RemoveTempTaskExecutorById sends "delete"
                        // under the same key.
                        intent.putExtra("type", "war");
                        // The caller reads "id" and "type" to know which row changed and how.
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            // Same retry rule as in getTempTaskExecuteList: the old count is compared, and each
            // call of this method gets its own counter.
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.i(error.getMessage());
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                    toastMsg("撤回失败");
                    mCustomProgressDialog.cancel();
                } else {
                    webApi.requestAgain();
                }
            }
        };
        webApi.request(listener, errorListener);
    }

    /**
     * 撤回临时任务督导
     */
    private void RecallTempTaskBySupervise(final String id, String executorId) {
        // Sends the same parameters as RecallTempTaskBySponsor plus executorId, to a different
        // endpoint. On success it returns the same "war" result.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mTokenWithDb);
        params.put("id", id);
        params.put("taskId", TaskId);
        params.put("entUserId", mEntUserId);
        params.put("executorId", executorId);
        params.put("reason", et_withdraw.getText().toString());
        final WebApi webApi = new WebApi(params, "RecallTempTaskBySupervise");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GlobalVar.logger.d(response);
                if (response == null) {
                    Toast.makeText(ExecutorsDetailActivity.this, getResources()
                            .getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
                } else {
                    ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
                    if (ri.IsError) {
                        Toast.makeText(ExecutorsDetailActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ExecutorsDetailActivity.this,
                                getResources().getString(R.string.toast_withdrawal_of_success), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("type", "war");
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.i(error.getMessage());
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                    toastMsg("撤回失败");
                    mCustomProgressDialog.cancel();
                } else {
                    webApi.requestAgain();
                }
            }
        };
        webApi.request(listener, errorListener);
    }

    /**
     * Removes the entry using id, TaskId and the user id. Unlike the withdraw calls, it shows the
     * progress dialog and cancels it when the answer arrives.
     */
    private void RemoveTempTaskExecutorById(final String id) {
        HashMap<String, Object> map = new HashMap<>();
        mCustomProgressDialog.show();
        map.put("id", id);
        map.put("taskId", TaskId);
        map.put("entUserId", GlobalVar.getEntUserId());
        map.put("token", GlobalVar.getTokenWithDb());
        final WebApi web = new WebApi(map, "RemoveTempTaskExecutorById");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GlobalVar.logger.d(response);
                mCustomProgressDialog.cancel();
                if (response == null) {
                    Toast.makeText(ExecutorsDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                } else {
                    // The reply is parsed into ReturnInfo. Only a clear IsError leads to the
                    // success result, and an error keeps the screen open with the server's
                    // message.
                    ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
                    if (ri.IsError) {
                        Toast.makeText(ExecutorsDetailActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ExecutorsDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("type", "delete");
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                    }
                }
            }
        };
        Response.ErrorListener rErrorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.d(error.getMessage());
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                    Toast.makeText(ExecutorsDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    mCustomProgressDialog.cancel();
                } else {
                    web.requestAgain();
                }
            }
        };
        web.request(listener, rErrorListener);
    }

    /**
     * Fetches the entry's detail as an array and uses only the first element. A null response or
     * an empty array leaves every field as laid out.
     */
    private void GetTempTaskExecutorById(String id) {
        HashMap<String, Object> map = new HashMap<>();
        mCustomProgressDialog.show();
        map.put("id", id);
        map.put("token", GlobalVar.getTokenWithDb());
        final WebApi web = new WebApi(map, "GetTempTaskExecuteById", true);
        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                GlobalVar.logger.i(response);
                mCustomProgressDialog.cancel();
                if (response == null) {
                    Toast.makeText(ExecutorsDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                } else {
                    TempTaskExecutes[] te = mGson.fromJson(response.toString(), TempTaskExecutes[].class);
                    // An empty array yields null here, and the check below then skips all the
                    // setText calls.
                    TempTaskExecutes tempTaskExecutes = te.length > 0 ? te[0] : null;
                    if (tempTaskExecutes != null) {
                        tv_end_date.setText(tempTaskExecutes.ACTUALFINISHTIME);
                        et_notes.setText(tempTaskExecutes.REMARK);
                        // FINISHTIME and REASON fill both the supervisor pair and the return pair.
                        // init decides which pair is visible, so each state shows the values under
                        // its own label.
                        tv_supervisor_date.setText(tempTaskExecutes.FINISHTIME);
                        et_supervisor_text.setText(tempTaskExecutes.REASON);
                        tv_return_date.setText(tempTaskExecutes.FINISHTIME);
                        et_return.setText(tempTaskExecutes.REASON);
                    }
                }
            }
        };
        Response.ErrorListener rErrorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.d(error.getMessage());
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                    Toast.makeText(ExecutorsDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    mCustomProgressDialog.cancel();
                } else {
                    web.arrayRequestAgain();
                }
            }
        };
        web.arrayRequest(listener, rErrorListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen leaves view; onDestroy then releases the player.
        if (mediaPlayView != null)
            mediaPlayView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayView != null)
            mediaPlayView.destroy();
    }

    /**
     * Loads voice recordings for the entry, keyed as recId. It shows no progress dialog, and a
     * null response is ignored without any message.
     */
    private void GetVoiceRec(String id) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("recId", id);
        final WebApi web = new WebApi(map, "GetVoiceRec", true);
        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                GlobalVar.logger.i(response);
                if (response == null) {
                    return;
                }
                VoiceRec[] voice = mGson.fromJson(response.toString(), VoiceRec[].class);
                ArrayList<VoiceRec> vr = new ArrayList<VoiceRec>();
                for (VoiceRec voiceRec : voice) {
                    vr.add(voiceRec);
                }
                // Only a non-empty list creates the player, which is added to rl at full width and
                // vertically centred. init calls this method at most once, since only one state
                // branch runs.
                if (vr.size() != 0) {
                    mediaPlayView = new MyMediaPlayView(mContext, vr, false);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    rl.addView(mediaPlayView, lp);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.i(error.getMessage());
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                    // After the retries run out, only a toast is shown, because this request never
                    // showed the progress dialog.
                    toastMsg("语音获取失败");
                } else {
                    web.arrayRequestAgain();
                }
            }
        };
        web.arrayRequest(listener, errorListener);
    }
}
