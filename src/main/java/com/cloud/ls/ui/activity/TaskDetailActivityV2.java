/*
 * Shows one task's details fetched from the server and offers the actions that the task's status
 * bitmask allows. onCreate binds the views and then reads the launch extras. When a task id is
 * present it starts three independent requests: task details, which fill the views and the state
 * icon; attached files, which are kept in files for later screens; and voice recordings, which are
 * built into a player. The status bits are held both in F and in mTaskDetail.F, and they decide
 * the state icon, the file permissions and the entries of the operation menu, which is rebuilt
 * from a fresh fetch each time the operation button is pressed. Menu entries either call the
 * server directly and apply the returned status through updateF(int), or open child screens whose
 * request codes onActivityResult maps back to a partial or full reload. Each success callback
 * checks isDestroy before touching any view.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.TaskDetailWorkRecAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.Task;
import com.cloud.ls.bean.TempTaskDetail;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.bean.WorkRec;
import com.cloud.ls.bean.task.TaskDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.ScreenUtils;
import com.roamer.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情(显示弹框)
 */
public class TaskDetailActivityV2 extends BaseActivity implements View.OnClickListener {

    /**
     * Container that GetVoiceRec empties and refills with a newly built player view.
     */
    private RelativeLayout rl;
    /**
     * Recording section, made visible only when at least one voice recording came back.
     */
    private RelativeLayout rl_media;
    private Button btn_back;
    private TextView tv_task_name;
    /**
     * Starts hidden; showView reveals it for operators with a nonzero status, and setView,
     * updateF() and showMenu hide it again when the menu would be empty.
     */
    private Button btn_operation;
    /**
     * Shows the state_3 drawable from initView until a status sets the first of bits 0x10, 0x20
     * and 0x40 that is present.
     */
    private ImageView iv_state;
    private TextView et_actual_start_date;
    private TextView et_end_date;
    private TextView et_recordor;
    private TextView et_attend;
    private TextView et_informer;
    /**
     * Work record list whose height is set by hand in setListViewHeightBasedOnChildren, so every
     * change in row count must be followed by that call.
     */
    private SlideListView lv_logging;
    private EditText et_topic;
    private Button btn_temp_task_chat;
    private RelativeLayout rl_workrec;
    private RelativeLayout rl_recordor;
    private RelativeLayout rl_informer;
    private RelativeLayout rl_attend;
    private TextView et_designee;
    /**
     * Null until recordings arrive; onStop stops it and onDestroy destroys it.
     */
    private MyMediaPlayView mediaPlayView;
    /**
     * Task id from the TaskID extra; when it is null nothing is loaded and the chat and operation
     * buttons stay hidden.
     */
    private String mTaskID;
    /**
     * Attachment list, refilled by getFileById and replaced by the file screen's result; it is
     * passed on to TaskFilesActivity and TaskAddActivity. It becomes null if that result carries
     * no Files extra, and getFileById recreates it in that case.
     */
    private ArrayList<Files> files = new ArrayList<Files>();
    /**
     * Attachment count badge; tapping it opens the file screen.
     */
    TextView ib_files;
    /**
     * Status bitmask first taken from the F extra (0 when absent); later fetches overwrite it with
     * the server value, as traced in getTempTaskDetailById and updateF(int).
     */
    private int F;
    /**
     * From the CAN_OPERATE extra; showView changes nothing unless it is true.
     */
    private boolean isOperater;
    /**
     * Null until the first detail response that contains Title; getMenu, intoTempFile,
     * updateF(int) and the commit, dispatch and work record actions all dereference it, so they
     * may only run after such a load.
     */
    private TaskDetail mTaskDetail;
    /**
     * StartDate, EndDate and SelDate come from the launch extras and are forwarded unchanged to
     * server calls and child screens.
     */
    private String StartDate;
    private String EndDate;
    private String SelDate;
    /**
     * Created by createWork; onActivityResult case 100 appends through it only when it already
     * exists.
     */
    private TaskDetailWorkRecAdapter taskDetailWorkRecAdapter;
    /**
     * Bits 1, 2 and 4 each add a menu entry that opens the linked project, meeting or question
     * detail screen; 0 adds none.
     */
    private int taskType;
    public static final String TASK_TYPE = "taskType";
    /**
     * Set in onDestroy so that late network callbacks skip their UI work.
     */
    private boolean isDestroy;
    /**
     * From the SHARE extra; it forces file editing off in intoTempFile and forces the file badge
     * visible in updateF(int).
     */
    private boolean share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detai_l);
        // initView must run before init, because init and the requests it starts write to the
        // views it binds.
        initView();
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; each case matches the request code of one
        // startActivityForResult call in this activity.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Request 1 comes from intoTempFile; the badge shows the new count, for example
                // "3" for three files, and is blank for zero.
                case 1:
                    files = (ArrayList<Files>) data.getSerializableExtra("Files");
                    if (files != null) {
                        // mTaskDetail is non-null here because intoTempFile reads mTaskDetail.F
                        // before it opens the file screen.
                        mTaskDetail.FilesCount = files.size();
                        if (mTaskDetail.FilesCount == 0) {
                            ib_files.setText("");
                        } else {
                            ib_files.setText("" + mTaskDetail.FilesCount);
                        }
                    }
                    break;
                // Request 100 comes from showTempTaskWorkRec; the new record is appended to the
                // existing list, or, with no adapter yet, a fresh list is created and createWork
                // builds the adapter and shows the list.
                case 100: {
                    WorkRec work = (WorkRec) data.getSerializableExtra("WorkRec");
                    if (work != null) {
                        if (mTaskDetail.WorkRec != null && taskDetailWorkRecAdapter != null) {
                            mTaskDetail.WorkRec.add(work);
                            taskDetailWorkRecAdapter.notifyDataSetChanged();
                            // The list height is fixed by hand, so it is recomputed after the new
                            // row is added.
                            setListViewHeightBasedOnChildren(lv_logging);
                        } else {
                            mTaskDetail.WorkRec = new ArrayList<WorkRec>();
                            mTaskDetail.WorkRec.add(work);
                            createWork();
                        }
                    }
                }
                break;
                // Request 101 comes from the executor detail screen; the returned names replace
                // the executors and are joined with commas, for example ["A","B"] becomes "A,B",
                // and then updateF() refetches the status.
                case 101:
                    if (mTaskDetail != null) {
                        mTaskDetail.Executors = data.getStringArrayListExtra("names");
                        if (mTaskDetail.Executors != null) {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < mTaskDetail.Executors.size(); i++) {
                                if (i > 0) {
                                    sb.append(",");
                                }
                                sb.append(mTaskDetail.Executors.get(i));
                            }
                            et_recordor.setText(sb.toString());
                        }
                        updateF();
                    }
                    break;
                // Request 102 comes from commitTempTask; there is no break, so after applying
                // TaskStatus it also runs case 103's refetch and case 200's full reload.
                case 102:
                    if (data != null) {
                        if (data.hasExtra("TaskStatus")) {
                            // updateF(int) writes into mTaskDetail, so this relies on the details
                            // having been loaded before the commit screen was opened.
                            updateF(data.getIntExtra("TaskStatus", 0));
                        }
                    }
                // Request 103 comes from sendBackTempTask; it refetches the status and then falls
                // into case 200.
                case 103:
                    updateF();
                // Request 200 comes from editTempTask and is also reached by fall-through from 102
                // and 103; it repeats the three loads that init starts.
                case 200: {
                    getTempTaskDetailById(true);
                    getFileById(mTaskID);
                    GetVoiceRec();
                }
                break;
            }
        }
    }

    private void init() {
        // The progress dialog shown and cancelled by every request that blocks the screen.
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        Intent intent = getIntent();
        StartDate = intent.getStringExtra("StartDate");
        EndDate = intent.getStringExtra("EndDate");
        SelDate = intent.getStringExtra("SelDate");
        taskType = intent.getIntExtra(TASK_TYPE, 0);
        GlobalVar.logger.d("taskType=" + taskType);
        mTaskID = intent.getStringExtra("TaskID");
        isOperater = intent.getBooleanExtra("CAN_OPERATE", false);
        // An F of 0 means no status was passed in; the first detail response then supplies it.
        F = intent.getIntExtra("F", 0);
        share = intent.getBooleanExtra("SHARE", false);

        // The three requests run independently and may finish in any order; only the detail
        // response fills the views.
        if (mTaskID != null) {
            getTempTaskDetailById(true);
            getFileById(mTaskID);
            GetVoiceRec();
        } else {
            // With no task id there is nothing to chat about or operate on, so both buttons stay
            // hidden.
            btn_temp_task_chat.setVisibility(View.GONE);
            btn_operation.setVisibility(View.GONE);
        }
    }

    /**
     * For operators with a nonzero f, shows both buttons and picks the icon from the first of
     * 0x10, 0x20 and 0x40 that is set; for example, f = 0x30 gives state_1 and f = 0x440 gives
     * state_3. If none of the three bits is set the icon stays as it was, and non-operators or f
     * == 0 change nothing.
     */
    private void showView(int f, boolean isOparter) {
        if (isOparter) {
            if (f > 0) {
                btn_temp_task_chat.setVisibility(View.VISIBLE);
                btn_operation.setVisibility(View.VISIBLE);
                //根据状态显示图片
                if ((f & 0x10) > 0) {
                    iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_1));
                } else if ((f & 0x20) > 0) {
                    iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_2));
                } else if ((f & 0x40) > 0) {
                    iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_3));
                }
            }
        }
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_task_name = (TextView) findViewById(R.id.tv_task_name);
        btn_operation = (Button) findViewById(R.id.btn_operation);
        iv_state = (ImageView) findViewById(R.id.iv_state);
        et_actual_start_date = (TextView) findViewById(R.id.et_actual_start_date);
        et_end_date = (TextView) findViewById(R.id.et_end_date);
        et_recordor = (TextView) findViewById(R.id.et_recordor);
        rl_recordor = (RelativeLayout) findViewById(R.id.rl_recordor);
        et_attend = (TextView) findViewById(R.id.et_attend);
        et_informer = (TextView) findViewById(R.id.et_informer);
        rl_informer = (RelativeLayout) findViewById(R.id.rl_informer);
        lv_logging = (SlideListView) findViewById(R.id.lv_logging);
        et_topic = (EditText) findViewById(R.id.et_topic);
        btn_temp_task_chat = (Button) findViewById(R.id.btn_temp_task_chat);
        rl_workrec = (RelativeLayout) findViewById(R.id.rl_workrec);
        et_designee = (TextView) findViewById(R.id.et_designee);
        ib_files = (TextView) findViewById(R.id.ib_files);
        rl = (RelativeLayout) findViewById(R.id.rl);
        rl_media = (RelativeLayout) findViewById(R.id.rl_media);
        rl_attend = (RelativeLayout) findViewById(R.id.rl_attend);


        // The topic field grows to fit its text, and disabling and unfocusing it makes the
        // EditText a display-only view.
        EditTextUtil.selfAdaptionLines(et_topic);
        et_topic.setEnabled(false);
        et_topic.setFocusable(false);

        initOnClickListener();

        //默认显示
        iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_3));

        // Both buttons start hidden; they are shown only once a loaded status passes showView.
        btn_temp_task_chat.setVisibility(View.GONE);
        btn_operation.setVisibility(View.GONE);
    }

    private void initOnClickListener() {
        // One listener handles every click, and onClick branches on the view id.
        btn_temp_task_chat.setOnClickListener(this);
        ib_files.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_operation.setOnClickListener(this);
        rl_recordor.setOnClickListener(this);
        rl_informer.setOnClickListener(this);
        rl_attend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves with the back-direction animation instead of the push animation used for
            // forward moves.
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.back_left_in,
                        R.anim.back_right_out);
                break;
            // Opens the executor detail screen; isDisplay is false when a status is known (F > 0)
            // and true otherwise.
            case R.id.rl_recordor:
                // The network check happens before the request, so offline taps only show a toast.
                if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
                    toastMsg("无法连接网络,请检查网络状况!");
                } else {
                    if (F > 0) {
                        superviseTempTask(false);
                    } else {
                        superviseTempTask(true);
                    }
                }
                break;
            case R.id.ib_files:
                intoTempFile();
                break;
            // The informer and supervision rows open the same situation screen for this task.
            case R.id.rl_informer:
            case R.id.rl_attend:
                if(mTaskID != null) {
                    if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
                        toastMsg("无法连接网络,请检查网络状况!");
                    } else {
                        // getIntent returns this activity's own launch Intent, so setClass and the
                        // new extras change that object in place, and every original extra travels
                        // along with ID and type.
                        Intent intent = getIntent();
                        intent.setClass(this, InformSituationActivity.class);
                        intent.putExtra("ID", mTaskID);
                        intent.putExtra("type", "task");
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
                break;
            case R.id.btn_operation:
                // Refetches with isSetView false so that the menu is built from the latest flags
                // rather than those loaded when the screen opened.
                getTempTaskDetailById(false);//重新获取数据
                break;
            case R.id.btn_temp_task_chat:
                // Chat needs both an id and loaded details; only the title goes into the
                // TempTaskDetail, and the id is sent as RecId alongside the reused launch extras.
                if (mTaskID != null) {
                    if (mTaskDetail != null) {
                        TempTaskDetail tempTaskDetail = new TempTaskDetail();
                        tempTaskDetail.T = mTaskDetail.Title;
                        Intent intent = getIntent();
                        intent.setClass(this, ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TempTaskDetail", tempTaskDetail);
                        bundle.putString("RecId", mTaskID);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the file screen for request 1 with the current list and a single permission flag that
     * serves as both the delete and the upload right.
     */
    private void intoTempFile() {
        if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
            toastMsg("无法连接网络,请检查网络状况!");
        } else {
            Intent intent = new Intent(this, TaskFilesActivity.class);
            intent.putExtra("RecID", mTaskID);
            intent.putExtra("BusinessType", 1);
            intent.putExtra("Files", files);
            // Reads the fetched status from mTaskDetail rather than F, so the details must have
            // loaded.
            int f = mTaskDetail.F;
            boolean isOperate = false;
            // The permission is granted when bit 1 or bit 2 is set together with 0x200 or 0x400.
            if ((f & 1) > 0 || (f & 2) > 0) {
                if ((f & 0x200) > 0 || (f & 0x400) > 0) {
                    isOperate = true;
                }
            }
            // The permission is also granted when 0x400 is set together with 0x1000 or 0x4000.
            if ((f & 0x400) > 0) {
                if ((f & 0x1000) > 0 || (f & 0x4000) > 0) {
                    isOperate = true;
                }
            }
            // A grant is withdrawn when 0x80 is set without 0x400; for example, 0x281 passes the
            // first check and loses the grant here, while 0x1400 passes the second check and keeps
            // it.
            if (isOperate) {
                if ((f & 0x80) > 0) {
                    if ((f & 0x400) <= 0) {
                        isOperate = false;
                    }
                }
            }
            if (isOperater) {
                if (isOperater && isOperate) {
                    isOperate = true;
                } else {
                    isOperate = false;
                }
            }
            // From here each check can only remove the grant: a shared view, 0x400 with 0x800,
            // 0x20000, or 0x400 with 0x2000.
            if (share) {
                isOperate = false;
            }
            if ((f & 0x400) > 0) {
                if ((f & 0x800) > 0) {
                    isOperate = false;
                }
            }
            if ((0x20000 & f) > 0) {
                isOperate = false;
            }
            if ((f & 0x400) > 0) {
                if ((f & 0x2000) > 0) {
                    isOperate = false;
                }
            }
            // Delete and upload rights always receive the same value.
            intent.putExtra("FILE_CAN_BE_DELETE", isOperate);
            intent.putExtra("FILE_CAN_BE_UPLOAD", isOperate);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    /**
     * 删除任务
     */
    private void deleteTempTask() {
        // The three dates are sent alongside the task id and the current user.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("taskId", mTaskID);
        map.put("entUserId", GlobalVar.getEntUserId());
        map.put("startDate", StartDate);
        map.put("endDate", EndDate);
        map.put("selDate", SelDate);
        mCustomProgressDialog.show();
        // The WebApi is final so that the error listener can resend the same request.
        final WebApi webApi = new WebApi(map, "DeleteTempTaskById");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GlobalVar.logger.i(response);
                // Responses that arrive after onDestroy are logged and otherwise ignored.
                if (!isDestroy) {
                    mCustomProgressDialog.cancel();
                    if (response != null) {
                        // The deletion counts as successful only when IsError is present and
                        // false; the screen then closes.
                        if (response.has("IsError")) {
                            try {
                                if (!response.getBoolean("IsError")) {
                                    toastMsg("删除成功");
                                    finish();
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                } else {
                                    toastMsg("删除失败");
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            toastMsg("删除失败");
                        }
                    }
                }
            }
        };
        // Each listener keeps its own counter; if TRY_CONNECT_COUNT were 2, errors one to three
        // would each trigger a retry and the fourth would show the failure toast, which gives N+1
        // retries in all.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDestroy) {
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        mCustomProgressDialog.cancel();
                        Toast.makeText(TaskDetailActivityV2.this, "删除失败",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        webApi.requestAgain();
                    }
                }
            }
        };
        webApi.request(listener, errorListener);
    }

    private void deleteTask() {
        // Asks for confirmation first; only the positive button sends the delete request.
        DialogUtils.getAlertDialog(TaskDetailActivityV2.this, true)
                .setTitle(getResources().getString(R.string.title_alert))
                .setMessage(getResources().getString(R.string.please_confirm_whether_to_continue_operation))
                .setPositiveButton(getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                deleteTempTask();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * The first matching bit wins and the others are ignored, so 3 would open only the project
     * screen; showMenu passes exactly 1, 2 or 4. With none of these bits the intent stays null and
     * nothing opens.
     */
    private void toOtherActivity(int taskType) {
        Intent intent = null;
        if ((taskType & 1) > 0) {//项目详情
            intent = new Intent(this, ProjectDetailActivityV2.class);
            intent.putExtra("project_id", mTaskDetail.ProjectId);
            intent.putExtra("FROM", "task");
        } else if ((taskType & 2) > 0) {//会议详情
            intent = new Intent(this, MeetingDetailActivity.class);
            intent.putExtra("MEETING_ID", mTaskDetail.MeetingId);
        } else if ((taskType & 4) > 0) {
            intent = new Intent(this, QuestionRecDetailActivity.class);
            intent.putExtra("id",  mTaskDetail.QuestionId);
            intent.putExtra("FROM", "task");
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    //退回
    private void sendBackTempTask() {
        // Only the id is set on the Task; result 103 refetches the status and then reloads
        // everything.
        Task taskItem = new Task();
        taskItem.id = mTaskID;
        Intent intent = new Intent(this, TempTaskSendbackActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Task", taskItem);
        intent.putExtra("TaskID", mTaskID);
        intent.putExtras(bundle);
        intent.putExtra("StartDate", StartDate);
        intent.putExtra("EndDate", EndDate);
        intent.putExtra("SelDate", SelDate);
        startActivityForResult(intent, 103);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 督导或执行信息查看
     */
    private void superviseTempTask(final boolean isDisplay) {
        // Asks the GetTempTaskDetail endpoint (with msg set to true) for executor details and
        // hands them to the executor screen as request 101.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("id", mTaskID);
        map.put("emId", GlobalVar.getEntUserId());
        map.put("msg", true);
        final WebApi web = new WebApi(map, "GetTempTaskDetail");
        mCustomProgressDialog.show();
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isDestroy) {
                    GlobalVar.logger.i("accessTempTaskDetail=" + response);
                    mCustomProgressDialog.cancel();
                    if (response == null) {
                        Toast.makeText(TaskDetailActivityV2.this, "数据异常",
                                Toast.LENGTH_SHORT).show();
                    } else if (response.equals("SoapFault")) {
                        Toast.makeText(TaskDetailActivityV2.this, getResources().getString(R.string.toast_fail_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Gson maps the whole response onto TempTaskDetail, which is passed on
                        // together with F and the dates.
                        TempTaskDetail ttd = mGson.fromJson(response.toString(),
                                TempTaskDetail.class);
                        //跳转到执行详情
                        Intent intent = new Intent(TaskDetailActivityV2.this,
                                TempTaskExecutorsDetailActivity.class);
                        intent.putExtra("TaskDetail", ttd);
                        intent.putExtra("TaskId", mTaskID);
                        intent.putExtra("isDisplay", isDisplay);
                        intent.putExtra("StartDate", StartDate);
                        intent.putExtra("EndDate", EndDate);
                        // The title is null-guarded because the recordor row can be tapped before
                        // any details have loaded.
                        intent.putExtra("Title", mTaskDetail != null ? mTaskDetail.Title : null);
                        intent.putExtra("F", F);
                        intent.putExtra("SelDate",SelDate);
                        startActivityForResult(intent, 101);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDestroy) {
                    // Uses the same retry rule as deleteTempTask: N+1 retries, then a failure
                    // toast.
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        mCustomProgressDialog.cancel();
                        Toast.makeText(TaskDetailActivityV2.this, mResources.getString(R.string.toast_fail),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        web.requestAgain();
                    }
                }
            }
        };
        web.request(responseListener, errorListener);
    }

    /**
     * 获取任务详情
     */
    @SuppressLint("NewApi")
    private void getTempTaskDetailById(final boolean isSetView) {
        // When offline it shows a toast, hides both buttons and sends no request.
        if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
            toastMsg("无法连接网络,请检查网络状况!");
            btn_operation.setVisibility(View.GONE);
            btn_temp_task_chat.setVisibility(View.GONE);
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("token", GlobalVar.getTokenWithDb());
            map.put("isFromMeeting", "1");
            map.put("id", mTaskID);
            map.put("emId", GlobalVar.getEntUserId());
            final WebApi web = new WebApi(map, "GetTempTaskDetailById");
            mCustomProgressDialog.show();
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isDestroy) {
                        mCustomProgressDialog.cancel();
                        GlobalVar.logger.i(response);
                        // A response without Title is dropped silently once the dialog has been
                        // cancelled.
                        if (response != null && response.has("Title")) {
                            try {
                                if (mTaskDetail == null) {
                                    // The object is created on the first load and reused
                                    // afterwards, so list fields such as WorkRec carry over
                                    // between reloads unless they are rewritten.
                                    mTaskDetail = new TaskDetail();
                                }
                                mTaskDetail.F = response.optInt("F");
                                // For operators launched without a status, the fetched value
                                // becomes F. If F is still 0 afterwards (a non-operator launched
                                // without a status), the icon is chosen straight from the fetched
                                // bits; otherwise showView uses F, which for an operator may still
                                // be the launch value.
                                if (isOperater && F == 0) {
                                    F = mTaskDetail.F;//状态值
                                }
                                //更新图标状态
                                if (F == 0) {//判断是请求下来的还是传递过来的分支
                                    //根据状态显示图片
                                    if ((mTaskDetail.F & 0x10) > 0) {
                                        iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_1));
                                    } else if ((mTaskDetail.F & 0x20) > 0) {
                                        iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_2));
                                    } else if ((mTaskDetail.F & 0x40) > 0) {
                                        iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_3));
                                    }
                                } else {
                                    showView(F, isOperater);
                                }
                                // getInt throws when FilesCount is missing; the catch then
                                // abandons the rest, so neither setView nor the menu runs.
                                mTaskDetail.FilesCount = response.getInt("FilesCount");
                                isShowFile(mTaskDetail);
                                // With isSetView true every field and list is filled. With false,
                                // which is the operation button's path, the fetched status
                                // replaces F, the buttons are refreshed and the menu opens.
                                if (isSetView) {
                                    setView(response);
                                } else {
                                    F = mTaskDetail.F;
                                    showView(F, isOperater);
                                    showMenu();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                int count = 0;

                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalVar.logger.d(error.getMessage());
                    if (!isDestroy) {
                        if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                            mCustomProgressDialog.cancel();
                            String msg = "获取数据失败";
                            // The alert is shown by default only on the initial load. A null error
                            // message is treated as a deleted task and always gets the alert,
                            // while UnknownHostException text or a disconnected state replace the
                            // message with the network one. For example, a refresh that fails with
                            // UnknownHostException while connected only toasts the network
                            // message.
                            boolean showAlert = isSetView;
                            if (error.getMessage() == null) {
                                msg = "任务已被删除";
                                showAlert = true;
                            }
                            if (error.getMessage() != null) {
                                if (error.getMessage().indexOf("java.net.UnknownHostException") > -1) {
                                    msg = "无法连接网络,请检查网络状况!";
                                }
                            }
                            if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
                                msg = "无法连接网络,请检查网络状况!";
                            }
                            // The alert cannot be cancelled, so its only exit is OK, which closes
                            // the screen.
                            if (showAlert) {
                                DialogUtils.getAlertDialog(TaskDetailActivityV2.this, true)
                                        .setTitle(getResources().getString(R.string.title_alert))
                                        .setMessage(msg)
                                        .setPositiveButton(getResources().getString(R.string.btn_ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                                    }
                                                })
                                        .setCancelable(false)
                                        .show();
                            } else {
                                toastMsg(msg);
                            }
                        } else {
                            web.requestAgain();
                        }
                    }
                }
            };
            web.request(listener, errorListener);
        }
    }

    /**
     * With a positive count the badge shows the number; with zero it is visible only when both
     * 0x400 and 0x1000 are set, so 0x1400 shows it and 0x400 alone hides it.
     */
    private void isShowFile(TaskDetail mTaskDetail) {
        if (mTaskDetail.FilesCount > 0) {
            ib_files.setVisibility(View.VISIBLE);
            ib_files.setText("" + mTaskDetail.FilesCount);
        } else {
            if ((mTaskDetail.F & 0x400) > 0) {
                if ((mTaskDetail.F & 0x1000) > 0) {
                    ib_files.setVisibility(View.VISIBLE);
                } else {
                    ib_files.setVisibility(View.GONE);
                }
            } else {
                ib_files.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies a status code from accept, recall or the commit screen without refetching;
     * mTaskDetail must already exist.
     */
    private void updateF(int StatusCode) {
        mTaskDetail.F = StatusCode;
        // Runs the same icon choice as a detail load, with the new code standing in for the
        // fetched bits.
        if (isOperater && F == 0) {
            F = mTaskDetail.F;//状态值
        }
        //更新图标状态
        if (F == 0) {//判断是请求下来的还是传递过来的分支
            //根据状态显示图片
            if ((mTaskDetail.F & 0x10) > 0) {
                iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_1));
            } else if ((mTaskDetail.F & 0x20) > 0) {
                iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_2));
            } else if ((mTaskDetail.F & 0x40) > 0) {
                iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_3));
            }
        } else {
            showView(F, isOperater);
        }

        // A shared view keeps the file badge visible whatever the new bits are.
        if (share) {
            ib_files.setVisibility(View.VISIBLE);
        }
        // Whichever branch ran above, F ends equal to the new code and showView runs again with
        // it; for example, code 0x1410 gives an operator visible buttons and the state_1 icon.
        F = mTaskDetail.F;
        showView(F, isOperater);
    }

    //重新获取数据
    private void updateF() {
        // Refetches only the status and the file count, without rewriting the detail fields or
        // opening the menu.
        if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
            toastMsg("无法连接网络,请检查网络状况!");
            btn_operation.setVisibility(View.GONE);
            btn_temp_task_chat.setVisibility(View.GONE);
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("token", GlobalVar.getTokenWithDb());
            map.put("isFromMeeting", "1");
            map.put("id", mTaskID);
            map.put("emId", GlobalVar.getEntUserId());
            final WebApi web = new WebApi(map, "GetTempTaskDetailById");
            mCustomProgressDialog.show();
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isDestroy) {
                        mCustomProgressDialog.cancel();
                        GlobalVar.logger.i(response);
                        if (response != null && response.has("Title")) {
                            try {
                                if (mTaskDetail == null) {
                                    mTaskDetail = new TaskDetail();
                                }
                                // Copies the status and icon handling of getTempTaskDetailById,
                                // and then always adopts the fetched bits as F.
                                mTaskDetail.F = response.optInt("F");
                                if (isOperater && F == 0) {
                                    F = mTaskDetail.F;//状态值
                                }
                                //更新图标状态
                                if (F == 0) {//判断是请求下来的还是传递过来的分支
                                    //根据状态显示图片
                                    if ((mTaskDetail.F & 0x10) > 0) {
                                        iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_1));
                                    } else if ((mTaskDetail.F & 0x20) > 0) {
                                        iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_2));
                                    } else if ((mTaskDetail.F & 0x40) > 0) {
                                        iv_state.setImageDrawable(mResources.getDrawable(R.drawable.ic_task_state_3));
                                    }
                                } else {
                                    showView(F, isOperater);
                                }
                                mTaskDetail.FilesCount = response.getInt("FilesCount");
                                isShowFile(mTaskDetail);
                                F = mTaskDetail.F;
                                showView(F, isOperater);

                                // The menu is checked against the new flags so that the operation
                                // button does not stay visible with no entries.
                                if (getMenu().size() == 0) {
                                    btn_operation.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                int count = 0;

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isDestroy) {
                        GlobalVar.logger.d(error.getMessage());
                        // After the retries are used up, a failed refresh only toasts and leaves
                        // the screen as it was.
                        if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                            mCustomProgressDialog.cancel();
                            toastMsg("刷新失败");
                        } else {
                            web.requestAgain();
                        }
                    }
                }
            };
            web.request(listener, errorListener);
        }
    }

    /**
     * 创建工作日志
     */
    private void createWork() {
        if (mTaskDetail.WorkRec != null || mTaskDetail.WorkRec.size() != 0) {
            // The adapter wraps the same list object that mTaskDetail.WorkRec holds, so later add
            // and remove calls on that list followed by notifyDataSetChanged update the rows. F is
            // passed in when the adapter is built.
            taskDetailWorkRecAdapter = new TaskDetailWorkRecAdapter(TaskDetailActivityV2.this, mTaskDetail.WorkRec, F);
            GlobalVar.logger.i(mTaskDetail.WorkRec.size());
            lv_logging.setAdapter(taskDetailWorkRecAdapter);
            lv_logging.setVisibility(View.VISIBLE);
            setListViewHeightBasedOnChildren(lv_logging);

            // 删除工作记录
            taskDetailWorkRecAdapter.setOnClickListenerForButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkRec workRec = (WorkRec) v.getTag();
                    deleteTaskLogging(workRec);
                }
            });
            // The position indexes mTaskDetail.WorkRec directly, which matches the adapter's list;
            // the record screen is opened without a request code, so nothing returns through
            // onActivityResult.
            lv_logging.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    WorkRec workRec = mTaskDetail.WorkRec.get(position);
                    Intent intent = new Intent(TaskDetailActivityV2.this,
                            WorkRecAddActivity.class);
                    intent.putExtra("WorkRec", workRec);
                    intent.putExtra("Title", mTaskDetail.Title);
                    intent.putExtra("F", F);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_left_out);
                }
            });

        }
    }

    private void deleteTaskLogging(final WorkRec workRec) {
        // Sends no progress dialog; the row disappears only after the server confirms.
        HashMap<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("token", GlobalVar.getTokenWithDb());
        paraMap.put("id", workRec.ID);
        paraMap.put("taskId", mTaskID);
        final WebApi web = new WebApi(paraMap, "DeleteWorkRecById");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isDestroy) {
                    Log.d("TaskDetail", response + "+response");
                    if (response != null) {
                        try {
                            // Success means ErrorInfo is present and empty; non-empty text is
                            // toasted, and a missing key throws and is only logged.
                            String str = response.getString("ErrorInfo");
                            if (!str.isEmpty()) {
                                toastMsg(str);
                            } else {
                                toastMsg("删除成功");

                                // ArrayList.remove(Object) matches by equals, and the tag holds
                                // the object taken from this same list, so the row is found.
                                mTaskDetail.WorkRec.remove(workRec);
                                taskDetailWorkRecAdapter.notifyDataSetChanged();
                                setListViewHeightBasedOnChildren(lv_logging);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDestroy) {
                    // Gives up after N+1 retries with a toast, as in deleteTempTask.
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        toastMsg("删除失败,请检查网络");
                    } else {
                        web.requestAgain();
                    }
                }
            }
        };
        web.request(listener, errorListener);
    }

    private void acceptTempTask() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("id", mTaskID);
        map.put("emId", GlobalVar.getEntUserId());
        map.put("startDate", StartDate);
        map.put("endDate", EndDate);
        map.put("selDate", SelDate);
        final WebApi web = new WebApi(map, "AcceptTask");
        mCustomProgressDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isDestroy) {
                    mCustomProgressDialog.cancel();
                    GlobalVar.logger.i(response);
                    if (response != null) {
                        if (response.has("IsError")) {
                            try {
                                // On success the returned StatusCode is applied through
                                // updateF(int). The toast comes before getInt, so a missing
                                // StatusCode still shows success but leaves the status unchanged.
                                if (!response.getBoolean("IsError")) {
                                    toastMsg("接收成功");
                                    updateF(response.getInt("StatusCode"));
                                } else {
                                    toastMsg("接收失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            toastMsg("接收失败");
                        }
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDestroy) {
                    GlobalVar.logger.i(error.getMessage());
                    // Gives up after N+1 retries, as in deleteTempTask.
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        toastMsg("获取失败");
                        mCustomProgressDialog.cancel();
                    } else {
                        web.requestAgain();
                    }
                }
            }
        };
        web.request(listener, errorListener);
    }

    /**
     * showMenu passes mTaskDetail.F as TaskType; result 102 carries the new TaskStatus back.
     */
    private void commitTempTask(int TaskType) {
        Task taskItem = new Task();
        taskItem.id = mTaskID;
        // The Project extra is 1 when F has 0x80000, for example 0x81400, and 0 otherwise.
        boolean hasProject = (F & 0x80000) > 0;
        int projectFlag = hasProject ? 1 : 0;
        Intent intent = new Intent(this, TempTaskCommitActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Task", taskItem);
        intent.putExtras(bundle);
        intent.putExtra("StartDate", StartDate);
        intent.putExtra("EndDate", EndDate);
        intent.putExtra("SelDate", SelDate);
        intent.putExtra("Project", projectFlag);
        intent.putExtra("F", F);
        // The work record list goes along as a Serializable extra and may be null when no records
        // were loaded.
        intent.putExtra("WorkRecs", mTaskDetail.WorkRec);
        intent.putExtra("TaskType", TaskType);
        GlobalVar.logger.d(" mTaskDetail.Title=" + mTaskDetail.Title);
        intent.putExtra("Title", mTaskDetail.Title);
        intent.putExtra("ExecuteId", mTaskDetail.ExecuteId);
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    //撤回任务
    private void confirmRecallTempTask() {
        // A two-step confirmation precedes any recall request.
        DialogUtils.getAlertDialog(TaskDetailActivityV2.this, true)
                .setTitle(getResources().getString(R.string.title_alert))
                .setMessage(getResources().getString(R.string.toast_recall_temp_task_confirm))
                .setPositiveButton(getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                // With bit 2 in F a reason is required, and the request goes
                                // through RecallTempTask; otherwise recallTempTask runs at once
                                // without a reason.
                                if ((F & 2) > 0) {//需要填写撤回原因
                                    final EditText inputServer = new EditText(TaskDetailActivityV2.this);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TaskDetailActivityV2.this);
                                    builder.setTitle("撤回原因").setIcon(
                                            android.R.drawable.ic_dialog_info).setView(
                                            inputServer).setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String input = inputServer.getText().toString();
                                                    // A blank or whitespace-only reason toasts and
                                                    // closes the dialog without sending, so the user has
                                                    // to start over from the menu.
                                                    if (input == null || "".equals(input.trim())) {
                                                        toastMsg("请输入撤回原因");
                                                        dialog.dismiss();
                                                    } else {
                                                        RecallTempTask(inputServer.getText().toString());
                                                    }
                                                }
                                            });
                                    builder.show();
                                } else {
                                    recallTempTask();
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Recall with a reason: it sends entUserId and the reason but no dates, and applies the
     * returned StatusCode like the other recall.
     */
    public void RecallTempTask(String reason) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("id", mTaskID);
        map.put("entUserId", GlobalVar.getEntUserId());
        map.put("reason", reason);
        final WebApi web = new WebApi(map, "RecallTempTask");
        mCustomProgressDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isDestroy) {
                    mCustomProgressDialog.cancel();
                    GlobalVar.logger.i(response);
                    if (response != null) {
                        if (response.has("IsError")) {
                            try {
                                if (!response.getBoolean("IsError")) {
                                    toastMsg("撤回成功");
                                    updateF(response.getInt("StatusCode"));
                                } else {
                                    toastMsg("撤回失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            toastMsg("撤回失败");
                        }
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDestroy) {
                    GlobalVar.logger.i(error.getMessage());
                    // Gives up after N+1 retries, as in deleteTempTask.
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        toastMsg("撤回失败");
                        mCustomProgressDialog.cancel();
                    } else {
                        web.requestAgain();
                    }
                }
            }
        };
        web.request(listener, errorListener);
    }

    /**
     * Recall without a reason through the RecallTask endpoint; it sends emId and the three dates.
     */
    private void recallTempTask() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("id", mTaskID);
        map.put("emId", GlobalVar.getEntUserId());
        map.put("startDate", StartDate);
        map.put("endDate", EndDate);
        map.put("selDate", SelDate);
        final WebApi web = new WebApi(map, "RecallTask");
        mCustomProgressDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isDestroy) {
                    mCustomProgressDialog.cancel();
                    GlobalVar.logger.i(response);
                    if (response != null) {
                        if (response.has("IsError")) {
                            try {
                                if (!response.getBoolean("IsError")) {
                                    toastMsg("撤回成功");
                                    updateF(response.getInt("StatusCode"));
                                } else {
                                    toastMsg("撤回失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            toastMsg("撤回失败");
                        }
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDestroy) {
                    GlobalVar.logger.i(error.getMessage());
                    // Gives up after N+1 retries, as in deleteTempTask.
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        toastMsg("撤回失败");
                        mCustomProgressDialog.cancel();
                    } else {
                        web.requestAgain();
                    }
                }
            }
        };
        web.request(listener, errorListener);
    }

    /**
     * 任务分派
     */
    private void dispatchTempTask() {
        // Dispatching first fetches the dispatch data; TaskAddActivity then does the rest.
        getTemptaskDivideInfo();
    }

    private void getTemptaskDivideInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        // ExecuteId is filled by setView, so this needs a completed initial load.
        map.put("exectorId", mTaskDetail.ExecuteId);
        map.put("eeId", GlobalVar.getEntUserId());
        mCustomProgressDialog.show();
        final WebApi web = new WebApi(map, "GetTemptaskDivideInfo");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isDestroy) {
                    mCustomProgressDialog.cancel();
                    GlobalVar.logger.i(response);
                    if (response != null) {
                        ArrayList<String> InformerIds = new ArrayList<String>();
                        // Only a response with TempTask opens the next screen; any missing key
                        // among InformerIds, FilesCount, InformerName or the TempTask fields
                        // throws, and nothing opens.
                        if (response.has("TempTask")) {
                            try {
                                JSONArray jaArray = response.getJSONArray("InformerIds");
                                for (int i = 0; i < jaArray.length(); i++) {
                                    InformerIds.add(jaArray.getString(i));
                                }
                                int FilesCount = response.getInt("FilesCount");
                                String InformerName = response.getString("InformerName");
                                // Selected TempTask fields plus this screen's ExecuteId are packed
                                // into a HashMap and sent as tempMap.
                                HashMap<String, Object> temp = new HashMap<String, Object>();
                                JSONObject json = response.getJSONObject("TempTask");
                                temp.put("ID", json.getString("ID"));
                                temp.put("EndTime", json.getString("EndTime"));
                                temp.put("BeginTime", json.getString("BeginTime"));
                                temp.put("ExecuteId", mTaskDetail.ExecuteId);
                                temp.put("Title", json.getString("Title"));
                                temp.put("Demands", json.getString("Demands"));
                                temp.put("IsDivide", json.getInt("IsDivide"));
                                Intent intent = new Intent(TaskDetailActivityV2.this, TaskAddActivity.class);
                                intent.putExtra("tempMap", temp);
                                intent.putExtra("FilesCount", FilesCount);
                                intent.putExtra("InformerName", InformerName);
                                intent.putExtra("InformerIds", InformerIds);
                                intent.putExtra("Files", files);
                                // Opened without a request code, so this screen does not refresh
                                // after a dispatch.
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.i(error.getMessage());
                if (!isDestroy) {
                    // Gives up after N+1 retries, as in deleteTempTask.
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        mCustomProgressDialog.cancel();
                        toastMsg("获取失败");
                    } else {
                        web.requestAgain();
                    }
                }
            }
        };
        web.request(listener, errorListener);
    }

    /**
     * 工作记录
     */
    private void showTempTaskWorkRec() {
        // Result 100 appends the new record to the list.
        Intent intent = new Intent(this, WorkRecAddActivity.class);
        intent.putExtra("F", F);
        intent.putExtra("Title", mTaskDetail.Title);
        intent.putExtra("TaskID", mTaskID);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void editTempTask() {
        // Result 200 reloads the details, files and recordings.
        Intent intent = new Intent(this, TaskAddActivity.class);
        intent.putExtra("tempID", mTaskID);
        startActivityForResult(intent, 200);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    //获取录音
    private void GetVoiceRec() {
        // When offline no request is sent, and the section keeps the visibility it had.
        if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("token", GlobalVar.getTokenWithDb());
            map.put("recId", mTaskID);
            // The endpoint answers with a JSON array, so the array variants of request and retry
            // are used.
            final WebApi web = new WebApi(map, "GetVoiceRec", true);
            Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    if (!isDestroy) {
                        GlobalVar.logger.i(response);
                        if (response != null) {
                            // Gson maps each array element onto VoiceRec.
                            VoiceRec[] voice = mGson.fromJson(response.toString(), VoiceRec[].class);
                            if (voice == null) {
                                rl_media.setVisibility(View.GONE);
                            } else {
                                rl_media.setVisibility(View.VISIBLE);
                            }
                            ArrayList<VoiceRec> vr = new ArrayList<VoiceRec>();
                            for (VoiceRec voiceRec : voice) {
                                vr.add(voiceRec);
                            }
                            // The section is shown only when at least one recording came back.
                            if (vr.size() == 0) {
                                rl_media.setVisibility(View.GONE);
                            } else {
                                rl_media.setVisibility(View.VISIBLE);
                                // The container is emptied first, so repeated loads (case 200)
                                // replace the player instead of stacking a second one.
                                rl.removeAllViews();
                                mediaPlayView = new MyMediaPlayView(mContext, vr, false);
                                RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                rl_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                rl.addView(mediaPlayView, rl_lp);
                            }
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                int count = 0;

                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalVar.logger.i(error.getMessage());
                    // Retries N+1 times and then stops without any message; unlike the success
                    // path, it does not check isDestroy.
                    if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
                        web.arrayRequestAgain();
                    }
                }
            };
            web.arrayRequest(listener, errorListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops as soon as the screen is no longer visible.
        if (mediaPlayView != null) {
            mediaPlayView.stop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayView != null) {
            mediaPlayView.destroy();
        }
        // Late callbacks see this flag and skip their UI work.
        isDestroy = true;
    }


    /**
     * Loads the attachment list only; the badge is set from the detail response, not from here.
     */
    private void getFileById(String id) {
        if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("token", GlobalVar.getTokenWithDb());
            map.put("recId", id);
            map.put("entId", GlobalVar.getEntId());
            final WebApi web = new WebApi(map, "GetFilesByRecID", true);
            Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    if (!isDestroy) {
                        GlobalVar.logger.i(response);
                        if (response != null) {
                            Files[] mfiles = mGson.fromJson(response.toString(), Files[].class);
                            // files can be null after a file-screen result that had no Files
                            // extra.
                            if (files == null) {
                                files = new ArrayList<Files>();
                            }
                            // Clearing first makes a reload replace the list instead of appending
                            // duplicates.
                            files.clear();
                            for (Files file : mfiles) {
                                files.add(file);
                            }
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                int count = 0;

                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalVar.logger.i(error.getMessage());
                    if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
                        web.arrayRequestAgain();
                    }
                }
            };
            web.arrayRequest(listener, errorListener);
        }
    }

    /**
     * Copies the response into mTaskDetail and the views. getString and getJSONArray throw on a
     * missing key, which stops the fill partway through and is caught by the caller.
     */
    private void setView(JSONObject response) throws JSONException {
        mTaskDetail.Demands = response.getString("Demands");
        mTaskDetail.EndDate = response.getString("EndDate");
        mTaskDetail.Title = response.getString("Title");
        mTaskDetail.StartDate = response.getString("StartDate");
        mTaskDetail.Supervision = response.getString("Supervision");
        mTaskDetail.ExecuteId = response.getString("ExecuteId");
        mTaskDetail.Informers = new ArrayList<String>();
        JSONArray jsonArray = response.getJSONArray("Informers");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                mTaskDetail.Informers.add(jsonArray.getString(i));
            }
        }
        mTaskDetail.Sponsor = response.getString("Sponsor");
        et_designee.setText(mTaskDetail.Sponsor);
        mTaskDetail.SponsorId = response.getString("SponsorId");
        mTaskDetail.SupervisionId = response.getString("SupervisionId");
        mTaskDetail.MeetingId = response.getString("MeetingId");
        mTaskDetail.Executors = new ArrayList<String>();
        JSONArray sArray = response.getJSONArray("Executors");
        if (sArray != null) {
            for (int i = 0; i < sArray.length(); i++) {
                mTaskDetail.Executors.add(sArray.getString(i));
            }
        }
        mTaskDetail.QuestionId = response.getString("QuestionId");
        mTaskDetail.ProjectId = response.getString("ProjectId");

        tv_task_name.setText(mTaskDetail.Title);
        et_actual_start_date.setText(mTaskDetail.StartDate);
        et_end_date.setText(mTaskDetail.EndDate);


        // Executor names are joined with commas, so ["A","B","C"] shows "A,B,C".
        if (mTaskDetail.Executors != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mTaskDetail.Executors.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(mTaskDetail.Executors.get(i));
            }
            et_recordor.setText(sb.toString());
        }

        et_attend.setText(mTaskDetail.Supervision);

        // The informer row appears only when at least one name exists.
        if (mTaskDetail.Informers != null && mTaskDetail.Informers.size() > 0) {
            rl_informer.setVisibility(View.VISIBLE);
            rl_informer.setOnClickListener(this);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mTaskDetail.Informers.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(mTaskDetail.Informers.get(i));
            }
            et_informer.setText(sb.toString());
        } else {
            rl_informer.setVisibility(View.GONE);
        }


        String strTopic = mTaskDetail.Demands;
        // org.json's getString turns a JSON null into the text "null", which is shown as empty
        // here.
        if (strTopic == null || strTopic.equalsIgnoreCase("null")) {
            strTopic = "";
        }
        et_topic.setText(strTopic);

        // Without a WorkRec key the record section is hidden; with one, each entry is read through
        // its upper-case keys.
        if (!response.has("WorkRec")) {
            rl_workrec.setVisibility(View.GONE);
            lv_logging.setVisibility(View.GONE);
        } else {
            JSONArray workRecArray = response.getJSONArray("WorkRec");
            if (workRecArray != null) {
                mTaskDetail.WorkRec = new ArrayList<WorkRec>();
                for (int i = 0; i < workRecArray.length(); i++) {
                    JSONObject json = workRecArray.getJSONObject(i);
                    WorkRec workRec = new WorkRec();
                    workRec.ID = json.getString("ID");
                    workRec.RecorderID = json.getString("RECORDERID");
                    workRec.Percentage = json.getInt("PERCENTAGE");
                    workRec.RECORDER = json.getString("RECORDER");
                    workRec.WorkRecTime = json.getString("WORKRECTIME");
                    mTaskDetail.WorkRec.add(workRec);
                }
            }
        }
        // An empty or null list hides the section; otherwise createWork builds the adapter.
        if (mTaskDetail.WorkRec != null) {
            if (mTaskDetail.WorkRec.size() == 0) {
                rl_workrec.setVisibility(View.GONE);
                lv_logging.setVisibility(View.GONE);
            } else {
                createWork();
            }
        } else {
            rl_workrec.setVisibility(View.GONE);
            lv_logging.setVisibility(View.GONE);
        }
        // The operation button is hidden when no menu entry applies to the loaded status.
        if (getMenu().size() == 0) {
            btn_operation.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the menu labels from mTaskDetail.F (not from F) and from taskType. For example, 0x81
     * gives delete, edit and recall, while 0x89 gives delete and edit but no recall.
     */
    private ArrayList<String> getMenu() {
        ArrayList<String> array = new ArrayList<String>();
        if ((mTaskDetail.F & 0x80) > 0) {
            if ((mTaskDetail.F & 1) > 0) {
                array.add(getResources().getString(R.string.operation_task_delete));
            }
        }
        if ((mTaskDetail.F & 0x80) > 0) {
            if ((mTaskDetail.F & 1) > 0 || (mTaskDetail.F & 2) > 0 || (mTaskDetail.F & 8) > 0) {
                array.add("编辑任务");
                if ((mTaskDetail.F & 8) <= 0) {
                    array.add("撤回任务");
                }
            }
        }
        // Both 0x400 and 0x800 are needed for accept and send back, for example 0xC00.
        if ((mTaskDetail.F & 0x400) > 0) {
            if ((mTaskDetail.F & 0x800) > 0) {
                array.add("接收任务");
                array.add("退回任务");
            }
        }
        // Either 0x1000 or 0x4000, together with 0x400, gives dispatch and submit; work record
        // also needs 0x80000, so 0x81400 gives all three.
        if ((mTaskDetail.F & 0x400) > 0) {
            if ((mTaskDetail.F & 0x1000) > 0 || (mTaskDetail.F & 0x4000) > 0) {
                array.add("分派任务");
                array.add("提交任务");
                if ((mTaskDetail.F & 0x80000) > 0) {
                    array.add("工作记录");
                }
            }
        }
        // The contains checks keep each label to one entry when 0x4000 also satisfies the block
        // above.
        if ((mTaskDetail.F & 0x400) > 0) {
            if ((mTaskDetail.F & 0x4000) > 0) {
                if (!array.contains("提交任务")) {
                    array.add("提交任务");
                }
                if ((mTaskDetail.F & 0x80000) > 0) {
                    if (!array.contains("工作记录")) {
                        array.add("工作记录");
                    }
                }
            }
        }
        // Supervise needs both 0x200 and bit 2.
        if ((mTaskDetail.F & 0x200) > 0 && (mTaskDetail.F & 2) > 0) {
            array.add("督导任务");
        }
        // Linked-detail entries depend only on the launch taskType, not on the status.
        if ((taskType & 1) > 0) {
            array.add(getResources().getString(R.string.tv_project_detail));
        }
        if ((taskType & 2) > 0) {
            array.add(getResources().getString(R.string.tv_meeting_detail));
        }
        if ((taskType & 4) > 0) {
            array.add(getResources().getString(R.string.tv_question_detail));
        }
        return array;
    }

    private void showMenu() {
        // Labels are copied into an array so that the dialog's index maps straight to a label.
        final ArrayList<String> array = getMenu();
        if (array.size() != 0) {
            final String[] items = new String[array.size()];
            int i = 0;
            for (String s : array) {
                items[i++] = s;
            }
            DialogUtils.getAlertDialog(this, true)
                    .setTitle(getResources().getString(R.string.title_select_operations))
                    .setItems(items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String item = items[which];
                                    // Each choice is found by comparing its label with resource
                                    // strings; a label that matches none of them does nothing.
                                    if (item.equals(mResources.getString(R.string.operation_task_accept))) {//接收
                                        DialogUtils.getAlertDialog(TaskDetailActivityV2.this, true)
                                                .setTitle(getResources().getString(R.string.title_alert))
                                                .setMessage(getResources().getString(R.string.toast_accept_temp_task_confirm))
                                                .setPositiveButton(getResources().getString(R.string.btn_ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                acceptTempTask();
                                                            }
                                                        })
                                                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        }).show();
                                    } else if (item.equals(getResources().getString(R.string.operation_task_commit))) {//提交任务
                                        // The fetched status is passed as the commit screen's
                                        // TaskType.
                                        commitTempTask(mTaskDetail.F);
                                    } else if (item.equals(getResources().getString(R.string.operation_task_recall))) {//撤回任务
                                        confirmRecallTempTask();
                                    } else if (item.equals(getResources().getString(R.string.operation_task_sendback))) {//退回
                                        sendBackTempTask();
                                    } else if (item.equals(getResources().getString(R.string.operation_task_supervise))) {//督导
                                        superviseTempTask(false);
                                    } else if (item.equals(getResources().getString(R.string.operation_task_dispatch))) {//分派任务
                                        dispatchTempTask();
                                    } else if (item.equals(getResources().getString(R.string.operation_task_work_rec))) {//工作记录
                                        showTempTaskWorkRec();
                                    } else if (item.equals(getResources().getString(R.string.operation_task_execution))) {//查看执行细节
                                        superviseTempTask(true);
                                    } else if (item.equals(getResources().getString(R.string.operation_task_edit))) {//编辑
                                        editTempTask();
                                    } else if (item.equals(getResources().getString(R.string.operation_task_delete))) {//删除
                                        deleteTask();
                                    } else if (item.startsWith("查看附件")) {
                                        intoTempFile();
                                    } else if (item.equals(getResources().getString(R.string.tv_project_detail))) {//项目
                                        toOtherActivity(1);
                                    } else if (item.equals(getResources().getString(R.string.tv_meeting_detail))) {//会议
                                        toOtherActivity(2);
                                    } else if (item.equals(getResources().getString(R.string.tv_question_detail))) {
                                        toOtherActivity(4);
                                    }
                                }
                            }).create().show();
        } else {
            // With no entries the user is told so, and the button is hidden.
            toastMsg("暂无操作");
            btn_operation.setVisibility(View.GONE);
        }
    }

    /**
     * 动态改变ListView的高度解决与ScrollView共存时显示不完整的问题
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (listAdapter != null) {
            // ScreenUtils is initialised with this activity before dp2px is used.
            ScreenUtils.initScreen(this);
            int totalHeight = 0;
            // Every row counts as 35 dp, whatever its content.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // listAdapter.getCount()返回数据项的数目
                float itemHeight = ScreenUtils.dp2px(35);
                // The compound int-plus-float assignment truncates at each step, so 52.5 px rows
                // give 52 after one row and 104, not 105, after two.
                totalHeight += itemHeight;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers fall only between rows, so three 105 px rows with a 2 px divider give 315 +
            // 4 = 319 px.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

}
