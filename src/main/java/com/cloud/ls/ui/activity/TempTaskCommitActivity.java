/*
 * Collects a finish date and time and a remark for a task passed in by intent. It also shows any
 * voice remarks for the execution record, then submits the task completion to the server. init
 * reads the intent extras and fills in defaults, and GetVoiceRec fetches voice records through
 * Volley and adds a player view into rl. On commit, commitTask validates the input and retries the
 * call on a background thread, then either broadcasts and closes or returns the outcome to the
 * caller.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TaskWorkRecAccess;
import com.cloud.ls.api.TempTaskCommit;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.Task;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.bean.WorkRec;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayUploadView;
import com.cloud.ls.util.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 提交任务
 */
public class TempTaskCommitActivity extends BaseFragmentActivity {

	private int F;

	private EditText et_finish_time;
	private EditText et_finish_time_2;
	private EditText et_remark;
	private Button btn_commit;

	private MyMediaPlayUploadView mediaPlayView;
	private RelativeLayout ll_remark;
	private RelativeLayout rl;
	/**
	 * Work records from the intent extra; when null, the 100% check in commitTask is skipped
	 * entirely.
	 */
	private ArrayList<WorkRec> mWorkRecList;

	private String mStartDate;
	private String mEndDate;
	private String mSelDate;
	private Task mTask;

	private String misDetail;
	private String Title;
	private String ExecuteId;

	private TaskWorkRecAccess mWorkRecAccess = new TaskWorkRecAccess();
	private TempTaskCommit mTempTaskCommit = new TempTaskCommit();

	/**
	 * Bit flags from the TaskType extra; bit 0 set hides the remark section and drops the remark
	 * requirement in commitTask.
	 */
	private int taskType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_commit);

		initView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		et_finish_time = (EditText) findViewById(R.id.et_finish_time);
		et_finish_time_2 = (EditText) findViewById(R.id.et_finish_time_2);
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_back = (Button) findViewById(R.id.btn_back);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		ll_remark = (RelativeLayout) findViewById(R.id.ll_remark);
		rl = (RelativeLayout) findViewById(R.id.rl);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitTask();
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		F = intent.getIntExtra("F", -1);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mStartDate = intent.getStringExtra("StartDate");
		mEndDate = intent.getStringExtra("EndDate");
		mSelDate = intent.getStringExtra("SelDate");
		mTask = (Task)intent.getSerializableExtra("Task");
		misDetail=intent.getStringExtra("isDetail");
		Title =intent.getStringExtra("Title");
		ExecuteId = intent.getStringExtra("ExecuteId");
		mWorkRecList = (ArrayList<WorkRec>) intent.getSerializableExtra("WorkRecs");

		// 默认完成日期
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		// A missing Date extra falls back to today in yyyy-MM-dd form.
		String date = getIntent().getStringExtra("Date");
		if (date == null) {
			date = dateformat.format(new Date());
		}
		et_finish_time.setText(date);

		taskType = intent.getIntExtra("TaskType", 0);
		// Example: TaskType 3 gives 3&1 = 1, so the remark section is hidden; TaskType 2 gives 0
		// and the remark stays required.
		if ((taskType&1) > 0) {
			ll_remark.setVisibility(View.GONE);
		}

		// 当前时间
		SimpleDateFormat now = new SimpleDateFormat("HH:mm");
		et_finish_time_2.setText(now.format(new Date()));

		int isFromProject = getIntent().getIntExtra("Project", 0);
		// For a project task with no work records, the remark is hidden but filled with
		// placeholder text, so the non-empty remark check in commitTask still passes.
		if (isFromProject != 0 && mTask != null && mWorkRecList == null) {
			et_remark.setText("...");
			ll_remark.setVisibility(View.GONE);
		}

		//显示语音备注
		try {
			GetVoiceRec();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mediaPlayView != null) {
			mediaPlayView.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayView != null) {
			mediaPlayView.onRecover();
		}
	}

	// 语音备注回显
	private void GetVoiceRec() {
		// 无网络时不请求
		if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
			return;
		}
		mCustomProgressDialog.show();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("recId", ExecuteId);
		final WebApi web = new WebApi(map, "GetVoiceRec", true);

		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.i(response);
				mCustomProgressDialog.dismiss();
				if (response != null) {

					// The array is parsed with Gson and copied into a list; a null parse leaves
					// the list empty, but the player view is still built and added.
					VoiceRec[] voice = mGson.fromJson(response.toString(), VoiceRec[].class);
					ArrayList<VoiceRec> vr = new ArrayList<VoiceRec>();
					if (voice != null) {
						for (VoiceRec voiceRec : voice) {
							vr.add(voiceRec);
						}
					}
					mediaPlayView = new MyMediaPlayUploadView(TempTaskCommitActivity.this, vr, true, null, ExecuteId);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					rl.addView(mediaPlayView, lp);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// Lives in this listener object, counting failures across repeated requests.
			int count = 0; // 尝试次数

			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.i(error.getMessage());
				// Post-increment compares the old value: with TRY_CONNECT_COUNT at 3, errors one
				// to four call arrayRequestAgain and the fifth dismisses the dialog.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					mCustomProgressDialog.dismiss();
				} else {
					web.arrayRequestAgain();
				}
			}
		};
		web.arrayRequest(listener, errorListener);
	}

	@SuppressLint("NewApi")
	private void commitTask() {
		// trim() means a remark of only spaces counts as empty.
		final String remark = et_remark.getText().toString().trim();
		if ((taskType&1) <= 0 && (remark == null || remark.isEmpty())) {
			Toast.makeText(TempTaskCommitActivity.this, getResources().getString(R.string.toast_complete_remark), Toast.LENGTH_SHORT).show();
		} else {
			if (mWorkRecList != null) {
				// 必须有工作量完成100%
				boolean canCommit = false;
				// At least one record must be at exactly 100; an empty list leaves canCommit false
				// and shows the alert.
				for (int i = 0, size = mWorkRecList.size(); i < size; i++) {
					if (mWorkRecList.get(i).Percentage == 100) {
						canCommit = true;
						break;
					}
				}
				if (!canCommit) {
					DialogUtils.getAlertDialog(TempTaskCommitActivity.this, true)
					.setTitle(getResources().getString(R.string.title_alert))
					.setMessage(getResources().getString(R.string.alert_work_rec_incomplete))
					.setPositiveButton(getResources().getString(R.string.btn_i_know), new DialogInterface.OnClickListener() {
						// The button only closes the dialog; the return below keeps the commit
						// from starting.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return;
				}
			}
			mCustomProgressDialog.show();

			new AsyncTask<Object, Void, String>(){

				int count = 0; // 尝试次数

				@Override
				protected String doInBackground(Object... params) {
					String result = null;
					// Post-increment caps attempts at TRY_CONNECT_COUNT: with 3, calls run at
					// count 0, 1 and 2 and stop at the first non-null result; if all return null,
					// null reaches onPostExecute.
					while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
						// The finish time sent is the date field and the time field joined by one
						// space, giving yyyy-MM-dd HH:mm with the defaults from init.
						result = mTempTaskCommit.commit(mTokenWithDb, mTask.id, mEntUserId,
								new StringBuilder(et_finish_time.getText().toString()).append(" ").append(et_finish_time_2.getText()).toString(),
								remark, mStartDate, mEndDate, mSelDate);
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
					if (result == null) {
						Toast.makeText(TempTaskCommitActivity.this, getResources().getString(R.string.toast_commit_fail), Toast.LENGTH_SHORT).show();
					} else {
						ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
						// On a server error the message shown is the server's own ErrorInfo.
						if (ri.IsError) {
							Toast.makeText(TempTaskCommitActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TempTaskCommitActivity.this, getResources().getString(R.string.toast_commit_success), Toast.LENGTH_SHORT).show();
							// With an isDetail extra present, the screen only broadcasts the help
							// action with Type 3 and closes; no result is set for the caller.
							if(misDetail!=null){
								Intent intent = new Intent();
								intent.putExtra("Type",3);
								intent.setAction("ltools.action.chat.help");
								sendBroadcast(intent);

								finish();
								overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
							}else {
								Intent intent = new Intent();
								// On success the ErrorInfo field is passed back as CalPoint,
								// alongside StatusCode as TaskStatus and the task id and title.
								intent.putExtra("CalPoint",ri.ErrorInfo);
								intent.putExtra("TaskStatus", ri.StatusCode);
								intent.putExtra("ID",mTask.id);
								intent.putExtra("Title",Title);
								GlobalVar.logger.d("Title="+Title);
								setResult(RESULT_OK, intent);
								finish();
								overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

								// The same Type 3 broadcast is sent here too, after the result is
								// set and finish is called.
								Intent intents = new Intent();
								intents.putExtra("Type", 3);
								intents.setAction("ltools.action.chat.help");
								sendBroadcast(intents);
							}
						}
					}
				}

			}.execute();
		}
	}
}
