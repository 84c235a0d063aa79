/*
 * Shows one work record for a task, either as an empty form for a new entry or, when a WorkRec
 * extra arrives, as a read-only view filled from the server. init reads the intent extras into the
 * header views and picks the record id. In view mode it starts two independent requests:
 * GetWorkRecDetail fills and locks the form, and GetFilesByRecID collects attachments into files.
 * The attachments button hands files and the record id to TaskFilesActivity and takes the edited
 * list back in onActivityResult. saveWorkRec validates progress and notes, posts the record to
 * SaveWorkRec, and returns it to the caller with the id from the server.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.WorkRec;
import com.cloud.ls.bean.WorkRecDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.GUIDCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkRecAddActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private ImageView iv_state;
    private Button btn_save, btn_back, btn_file;
    private TextView tv_date, tv_time, tv_task_name, tv_recordor, tv_title;
    private EditText tv_progress, et_notes;
    /**
     * ID is the record key: a fresh GUID for a new record, or the passed record's id when viewing.
     * It is sent as RecID for attachments and as the saved record's ID, so both refer to the same
     * record. mTaskId is null when no TaskID extra was given.
     */
    private String ID, mTaskId;
    /**
     * Attachment list shared with TaskFilesActivity. In view mode GetFilesByRecID fills it, and
     * the list that activity returns replaces it whole.
     */
    private ArrayList<Files> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_rec_add);
        // Views must be bound before init, which writes into them.
        initView();
        init();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_save = (Button) findViewById(R.id.btn_save);
        iv_state = (ImageView) findViewById(R.id.iv_state);
        tv_date = (TextView) findViewById(R.id.tv_date);
        et_notes = (EditText) findViewById(R.id.et_notes);
        tv_progress = (EditText) findViewById(R.id.tv_progress);
        tv_task_name = (TextView) findViewById(R.id.tv_task_name);
        tv_recordor = (TextView) findViewById(R.id.tv_recordor);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_back.setOnClickListener(this);
        btn_file.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    private void init() {
        // The dialog is created first because accessWorkRecDetail, called later in init, shows it.
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        Intent intent = getIntent();
        String date = intent.getStringExtra("Date");
        String time = null;
        // With no Date extra, the current date and time fill the header. Otherwise the extra is
        // split on 'T' or, failing that, on a space, so the part before the separator goes to
        // tv_date and the rest to tv_time. A value with neither separator is shown whole as the
        // date, and time stays null.
        if (date == null) {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            date = dateformat.format(new Date());
            SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm");
            time = dateformat1.format(new Date());
        } else {
            if (date.contains("T")) {
                String[] s = date.split("T");
                date = s[0];
                time = s[1];
            } else if (date.contains(" ")) {
                String[] s = date.split(" ");
                date = s[0];
                time = s[1];
            }
        }
        tv_time.setText(time);
        tv_date.setText(date);
        mTaskId = intent.getStringExtra("TaskID");
        tv_task_name.setText(intent.getStringExtra("Title"));
        tv_recordor.setText(GlobalVar.getName());
        int F = intent.getIntExtra("F", 0);
        // Only the first matching bit, tested in the order 0x0010, 0x0020, 0x0040, chooses the
        // icon; F = 0x0030, for example, shows ic_task_state_1. With none of the three bits set,
        // including the default 0, the icon is also ic_task_state_3.
        if ((F & 0x0010) > 0) {
            iv_state.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_task_state_1));
        } else if ((F & 0x0020) > 0) {
            iv_state.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_task_state_2));
        } else if ((F & 0x0040) > 0) {
            iv_state.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_task_state_3));
        } else {
            iv_state.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_task_state_3));
        }
        // The new GUID is kept only for a new record; the WorkRec branch below overwrites it.
        ID = GUIDCreator.generate();
        files = new ArrayList<Files>();
        WorkRec workRec = (WorkRec) intent.getSerializableExtra("WorkRec");
        if (workRec != null) {
            tv_title.setText("工作记录详情");
            ID = workRec.ID;
            // The passed record may lack a recorder name, so it is looked up locally by RecorderID
            // before being shown.
            if (workRec.RECORDER == null) {
                DBManager db = DBManager.getInstant(this);
                workRec.RECORDER = db.getName(workRec.RecorderID);
            }
            tv_recordor.setText(workRec.RECORDER);
            // The detail and attachment requests run independently, and neither waits for the
            // other.
            accessWorkRecDetail(workRec);
            getFileById(ID);
        } else {
            // Only the new-record path makes the save button visible; in view mode
            // accessWorkRecDetail hides it on success.
            btn_save.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            break;
        case R.id.btn_save:
            saveWorkRec();
            break;
        case R.id.btn_file:
            Intent intent = new Intent(this, TaskFilesActivity.class);
            intent.putExtra("RecID", ID);
            intent.putExtra("BusinessType", 20);
            // Without a task id, the attachments screen opens with delete and upload turned off.
            // With one, these extras are left out and TaskFilesActivity uses its own defaults.
            if (mTaskId == null) {
                intent.putExtra("FILE_CAN_BE_DELETE", false);
                intent.putExtra("FILE_CAN_BE_UPLOAD", false);
            }
            intent.putExtra("Files", files);
            // Request code 100 is the one matched in onActivityResult.
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 100:
                // The returned list replaces files, so the next time the attachments screen opens
                // it starts from this list. If no list comes back, files becomes null and the
                // label reads 0.
                files = (ArrayList<Files>) data.getSerializableExtra("Files");
                if (files != null) {
                    btn_file.setText("附件(" + files.size() + ")");
                } else {
                    btn_file.setText("附件(0)");
                }
                break;
            }
        }
    }

    private void saveWorkRec() {
        String progress = tv_progress.getText().toString();
        // Checks run in order: progress empty, progress out of range, notes empty. Only the first
        // failing check shows a message, and no request is sent.
        if (progress == null || "".equals(progress.trim())) {
            toastMsg("请填写进度");
        } else if (!progress.matches("[1-9]\\d?|100")) {
            toastMsg("请填写正确的进度(1-100)");
        } else {
            String note = et_notes.getText().toString();
            if (note == null || "".equals(note.trim())) {
                toastMsg("请填写工作记录");
            } else {
                final WorkRec work = new WorkRec();
                work.RECORDER = GlobalVar.getName();
                work.RecorderID = GlobalVar.getEntUserId();
                work.ID = ID;
                work.TaskID = mTaskId;
                // Date and time are joined with a space, one of the two separators that init and
                // accessWorkRecDetail split on.
                work.WorkRecTime = tv_date.getText().toString() + " "
                        + tv_time.getText().toString();
                // The regex above already limits progress to 1 to 100, so parseInt always receives
                // valid digits here.
                work.Percentage = Integer.parseInt(progress);
                work.WorkDescription = note;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("token", GlobalVar.getTokenWithDb());
                // The record travels as a JSON string inside the parameter map, next to the token
                // and operator fields.
                map.put("workRec", mGson.toJson(work));
                map.put("operatorName", GlobalVar.getName());
                map.put("operatorID", GlobalVar.getEntUserId());
                mCustomProgressDialog.show();
                final WebApi web = new WebApi(map, "SaveWorkRec");
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GlobalVar.logger.d(response);
                        mCustomProgressDialog.cancel();
                        // A response without IsError only closes the dialog; the activity stays
                        // open and shows no message.
                        if (response != null && response.has("IsError")) {
                            ReturnInfo ri = mGson.fromJson(
                                    response.toString(), ReturnInfo.class);
                            if (ri.IsError) {
                                Toast.makeText(
                                        WorkRecAddActivity.this,
                                        getResources().getString(
                                                R.string.toast_save_fail),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        WorkRecAddActivity.this,
                                        getResources().getString(
                                                R.string.toast_save_ok),
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                Bundle mBundle = new Bundle();
                                // The id returned by the server replaces the local GUID in the
                                // record handed back through setResult.
                                work.ID = ri.Id;
                                mBundle.putSerializable("WorkRec", work);
                                intent.putExtras(mBundle);
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.back_left_in,
                                        R.anim.back_right_out);
                            }
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    // count is a field of this listener instance and keeps its value between
                    // calls. With TRY_CONNECT_COUNT = 2, errors 1 to 3 each retry, and error 4
                    // shows the failure and closes the dialog.
                    int count = 0;

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalVar.logger.d(error.getMessage());
                        if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                            Toast.makeText(WorkRecAddActivity.this, "提交失败",
                                    Toast.LENGTH_SHORT).show();
                            mCustomProgressDialog.cancel();
                        } else {
                            web.requestAgain();
                        }
                    }
                };
                web.request(listener, errorListener);
            }
        }
    }

    private void getFileById(String id) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("recId", id);
        map.put("entId", GlobalVar.getEntId());
        // This endpoint replies with a JSON array, so arrayRequest and arrayRequestAgain are used
        // instead of request.
        final WebApi web = new WebApi(map, "GetFilesByRecID", true);
        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                GlobalVar.logger.d(response);
                if (response != null) {
                    Files[] mfiles = mGson.fromJson(response.toString(),
                            Files[].class);
                    // Results are appended rather than replacing files, so entries already in the
                    // list are kept.
                    for (Files file : mfiles) {
                        files.add(file);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.d(error.getMessage());
                // Same retry count rule as in saveWorkRec. No dialog is shown for this request, so
                // the final failure only shows a toast.
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                    Toast.makeText(WorkRecAddActivity.this, "获取附件信息失败",
                            Toast.LENGTH_SHORT).show();
                } else {
                    web.arrayRequestAgain();
                }
            }
        };
        web.arrayRequest(listener, errorListener);
    }

    private void accessWorkRecDetail(WorkRec workRec) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("id", workRec.ID);
        // The dialog stays up until a response arrives or the last retry fails.
        mCustomProgressDialog.show();
        final WebApi web = new WebApi(map, "GetWorkRecDetail");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GlobalVar.logger.d(response);
                mCustomProgressDialog.cancel();
                if (response == null) {
                    toastMsg(R.string.toast_fail);
                } else {
                    WorkRecDetail detail = mGson.fromJson(response.toString(),
                            WorkRecDetail.class);
                    WorkRec workRec = detail.WorkRec;
                    if (workRec != null) {
                        String strRecTime = workRec.WorkRecTime;
                        if (strRecTime != null) {
                            // Same split as in init: on 'T' first, then on a space. With neither,
                            // the whole string goes to tv_date and tv_time keeps what init set.
                            if (strRecTime.contains("T")) {
                                String[] s = strRecTime.split("T");
                                tv_date.setText(s[0]);
                                tv_time.setText(s[1]);
                            } else if (strRecTime.contains(" ")) {
                                String[] s = strRecTime.split(" ");
                                tv_date.setText(s[0]);
                                tv_time.setText(s[1]);
                            } else {
                                tv_date.setText(strRecTime);
                            }
                        }
                        // Percentage is an int; appending an empty string turns it into text for
                        // setText.
                        tv_progress.setText(workRec.Percentage + "");
                        String strDescription = workRec.WorkDescription;
                        if (strDescription != null) {
                            et_notes.setText(strDescription);
                        }
                    }
                    // Only the count is taken from the detail here; the attachment list itself
                    // comes from getFileById.
                    if (detail.Files != null) {
                        btn_file.setText("附件(" + detail.Files.size() + ")");
                    }
                    // Removing focus from both inputs and hiding save makes the screen read-only
                    // once the detail has loaded.
                    et_notes.setFocusable(false);
                    tv_progress.setFocusable(false);
                    btn_save.setVisibility(View.GONE);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                // On this path the read-only lock in onResponse is never applied, so the inputs
                // keep the state init gave them.
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                    mCustomProgressDialog.cancel();
                    toastMsg("获取失败");
                } else {
                    web.requestAgain();
                }
            }
        };
        web.request(listener, errorListener);
    }
}
