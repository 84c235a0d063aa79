/*
 * Lets a supervisor pass or reject one executor's submission of a temporary task. The launching
 * intent supplies the task, an optional task detail, the executor, a date range, a selected date
 * and the task ID. init fills the read-only fields and decides whether the supervise button and
 * pass row are offered. A click sends either a supervise or an unpass request on a retrying
 * background task, parses the ReturnInfo JSON reply, and on success closes the screen and sends a
 * broadcast.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TempTaskSupervise;
import com.cloud.ls.api.TempTaskUnpass;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.TempTaskDetail;
import com.cloud.ls.bean.TempTaskExecute;
import com.cloud.ls.bean.TempTaskExecutor;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.TaskStatus;

public class TempTaskSuperviseActivity extends BaseActivity{
	
	private TextView tv_executor;
	private TextView tv_exec_status;
	private TextView tv_finish_time;
	private TextView tv_submit_time;
	private EditText et_evaluate;
	private EditText et_reason;
	private CheckBox cb_select;
	private Button btn_supervise;
	
	/**
	 * Server client used only by superviseTempTask.
	 */
	private TempTaskSupervise mTaskSupervise = new TempTaskSupervise();
	private CalendarTask mTask;
	/**
	 * Optional; when present, its flags F decide whether supervising is offered instead of mTask's
	 * flags.
	 */
	private TempTaskDetail mTaskDetail;
	private String mTaskID;

	/**
	 * The executor being judged: its ID and EXEID go into both requests, and after a successful
	 * pass it is returned to the caller with an updated ST.
	 */
	private TempTaskExecutor mExecutors;
	/**
	 * These three dates are not used on this screen; they are passed unchanged to both server
	 * calls.
	 */
	private String mStartDate;
	private String mEndDate;
	private String mSelDate;
	/**
	 * Row holding the pass checkbox, hidden together with the button when supervising is not
	 * offered.
	 */
	private LinearLayout ll_is_pass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_supervise);
		initView();
		// Must follow initView, because init writes into the views bound there.
		init();
	}
	
	private void initView() {
		tv_executor = (TextView) findViewById(R.id.tv_executor);
		tv_exec_status = (TextView) findViewById(R.id.tv_exec_status);
		tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
		tv_submit_time = (TextView) findViewById(R.id.tv_submit_time);
		et_evaluate = (EditText) findViewById(R.id.et_evaluate);
		et_reason = (EditText) findViewById(R.id.et_reason);
		cb_select = (CheckBox) findViewById(R.id.cb_select);
		btn_supervise = (Button) findViewById(R.id.btn_supervise);
		btn_back = (Button) findViewById(R.id.btn_back);
		ll_is_pass = (LinearLayout) findViewById(R.id.ll_is_pass);
		// Shown at the start of each request and dismissed in its onPostExecute.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		btn_supervise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked means pass (the text is an evaluation); unchecked means reject (the text
				// is the reason).
				if(cb_select.isChecked()){
					if(mTaskDetail != null)
						superviseTempTask(mTaskID, mExecutors);
					else
						superviseTempTask(mTaskID, mExecutors);
				}else{
					if(mTaskDetail != null)
						unpassTempTask(mTaskID, mExecutors);
					else
						unpassTempTask(mTaskID, mExecutors);
				}
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		// One text field serves both actions, so only its hint changes; text already typed is
		// kept.
		cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					et_evaluate.setHint(getResources().getString(R.string.tv_temp_task_supervise_remark));
				}
				else
				{
					et_evaluate.setHint(getResources().getString(R.string.tv_temp_task_unpass_reason));
				}
			}
		});
	}
	
	private void init() {
		Intent intent = getIntent();
		// Missing extras come back as null, so mTaskDetail and mExecutors may both be absent.
		mTask = (CalendarTask) intent.getSerializableExtra("Task");
		mTaskDetail = (TempTaskDetail) intent.getSerializableExtra("TaskDetail");
		mExecutors= (TempTaskExecutor) intent.getSerializableExtra("Executors");
		mStartDate = intent.getStringExtra("StartDate");
		mEndDate = intent.getStringExtra("EndDate");
		mSelDate = intent.getStringExtra("SelDate");
		mTaskID = intent.getStringExtra("TaskID");
		if(mExecutors != null){
			tv_executor.setText(mExecutors.NAME);
			tv_exec_status.setText(TaskStatus.parse(mExecutors.ST));
			et_reason.setText(mExecutors.REASON);
			tv_finish_time.setText(mExecutors.FTIME);
			tv_submit_time.setText(mExecutors.STIME);
			
			// supervising is offered only when the executor's status has bit 0x8 and the task flags have bit 0x200
			if(mTaskDetail == null)
			{
				if((mExecutors.ST & 8)!=0 && (mTask.F & 0x200) > 0){
					btn_supervise.setVisibility(View.VISIBLE);
				}else{
					btn_supervise.setVisibility(View.GONE);
					ll_is_pass.setVisibility(View.GONE);
					et_evaluate.setText(mExecutors.REMARK);
					// Without focus the field cannot be edited, so the remark shown is read-only.
					et_evaluate.setFocusable(false);
				}
			}
			else if((mExecutors.ST & 8)!=0 && (mTaskDetail.F & 0x200) > 0){
				btn_supervise.setVisibility(View.VISIBLE);
			}else{
				btn_supervise.setVisibility(View.GONE);
				ll_is_pass.setVisibility(View.GONE);
				et_evaluate.setText(mExecutors.REMARK);
				et_evaluate.setFocusable(false);
			}
		}else if(mExecutors != null){
			tv_executor.setText(mExecutors.NAME);
			tv_exec_status.setText(TaskStatus.parse(mExecutors.ST));
			et_reason.setText(mExecutors.REASON);
			tv_finish_time.setText(mExecutors.FTIME);
			tv_submit_time.setText(mExecutors.STIME);
			
			if((mExecutors.ST & 8)!=0 && (mTaskDetail.F & 0x200) > 0){
				btn_supervise.setVisibility(View.VISIBLE);
			}else{
				btn_supervise.setVisibility(View.GONE);
				ll_is_pass.setVisibility(View.GONE);
				et_evaluate.setText(mExecutors.REMARK);
				et_evaluate.setFocusable(false);
			}	
		}else{
			// With no executor there is nothing to judge, so both controls are hidden and the
			// screen is view-only.
			btn_supervise.setVisibility(View.GONE);
			ll_is_pass.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a TempTaskExecute payload from the executor and the current user, then posts it with
	 * retries.
	 */
	private void superviseTempTask(final String id, final TempTaskExecutor executors) {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			// Each call creates its own anonymous task, so the retry counter starts at zero every
			// time.
			int count = 0;

			@SuppressLint("NewApi")
			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				TempTaskExecute execute = new TempTaskExecute();
				execute.ID = executors.ID;
				execute.ExecutorID = executors.EXEID;
				// mEntUserId comes from BaseActivity; the signed-in user is recorded as
				// supervisor.
				execute.SupervisorID = mEntUserId;
				String evaluation = et_evaluate.getText().toString().trim();
				// A blank evaluation is replaced by the default remark text, so the server never
				// receives an empty one.
				if(evaluation.isEmpty())
					evaluation = getResources().getString(R.string.tv_temp_task_supervise_remark);
				execute.FinishEvaluation = evaluation; 
				// The score is fixed at 5 for every pass; the screen has no score input.
				execute.ResultScore = 5;
				
				// A null reply counts as a failed attempt; with TRY_CONNECT_COUNT = 3 there are at
				// most three tries, and the first non-null reply ends the loop even if it reports
				// an error.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTaskSupervise.supervise(mTokenWithDb,execute, mEntUserId, 
							id, mStartDate, mEndDate, mSelDate);
					
					if (result != null){
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				TempTaskSuperviseActivity.this.mCustomProgressDialog.dismiss();
				// Null after all attempts: the screen stays open so the user can try again.
				if (result == null) {
					Toast.makeText(TempTaskSuperviseActivity.this,
							getResources().getString(R.string.toast_temp_task_supervise_fail), Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError)
					Toast.makeText(TempTaskSuperviseActivity.this,
							getResources().getString(R.string.toast_temp_task_supervise_fail), Toast.LENGTH_SHORT).show();
					else
					{
						Toast.makeText(TempTaskSuperviseActivity.this,
								getResources().getString(R.string.toast_temp_task_supervise_success), Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent();
						// The caller gets ErrorInfo and StatusCode from ReturnInfo under
						// "CalPoint" and "TaskStatus", plus the updated executor, so it can
						// refresh without reloading.
						intent.putExtra("CalPoint", ri.ErrorInfo);
						intent.putExtra("TaskStatus", ri.StatusCode);
						Bundle bundle = new Bundle();
						// mark the executor as supervised
						executors.ST = 64;
						bundle.putSerializable("Executor", executors);
						intent.putExtras(bundle);
						// setResult must come before finish for the caller to receive RESULT_OK
						// and the data.
						setResult(RESULT_OK,intent);
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						
						// Broadcast with Type 3 for any receiver registered on this action.
						Intent intent4 = new Intent();
						intent4.putExtra("Type", 3);
						intent4.setAction("ltools.action.chat.help");
						sendBroadcast(intent4);
					}
				}
			}
		}.execute();
	}
	/**
	 * Server client used only by unpassTempTask.
	 */
	private TempTaskUnpass mTempTaskUnpass = new TempTaskUnpass();
	/**
	 * Sends the field text untrimmed and with no default, along with the task and executor IDs; no
	 * result is set, so the caller sees RESULT_CANCELED.
	 */
	private void unpassTempTask(final String id, final TempTaskExecutor executors) {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskUnpass.unpass(mTokenWithDb, id, executors.ID, executors.EXEID,
							mEntUserId, et_evaluate.getText().toString(), mStartDate, mEndDate, mSelDate);
					if (result != null){
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				TempTaskSuperviseActivity.this.mCustomProgressDialog.dismiss();
				// Failures use the general save-failed messages rather than the supervise ones.
				if (result == null) {
					Toast.makeText(TempTaskSuperviseActivity.this,
							getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError)
						Toast.makeText(TempTaskSuperviseActivity.this,
								getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
					else
					{
						Toast.makeText(TempTaskSuperviseActivity.this,
								getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						
						Intent intent4 = new Intent();
						intent4.putExtra("Type", 3);
						intent4.setAction("ltools.action.chat.help");
						sendBroadcast(intent4);
					}
				}
			}
		}.execute();
	}
}
