/*
 * Collects a reason from the user and sends one of four temporary-task requests: a sponsor recall,
 * a supervisor recall, a send-back, or a plain recall. init must fill the fields from the
 * launching Intent before any click, because the click handler branches on the IsRevoke and
 * IsWithdraw flags and on the F bit mask. The two role-based recalls go through WebApi, with
 * Volley listeners that resend on error. Send-back and plain recall run a blocking call in an
 * AsyncTask with a bounded retry loop. Each success path broadcasts the chat.help action, sets
 * RESULT_OK and finishes.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TempTaskRecall;
import com.cloud.ls.api.TempTaskSendBack;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.Task;
import com.cloud.ls.bean.TempTaskExecutor;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 
 *临时任务回退，撤回
 */
public class TempTaskSendbackActivity extends BaseActivity{

	private Button btn_sendback;
	private EditText et_reason;
	private TextView tv_title;
	private TextView tv_remark;
	/**
	 * Executor list from the "Executors" extra. The two role-based recalls mark the matching entry
	 * and return the whole list as the activity result.
	 */
	private ArrayList<TempTaskExecutor> mExecutors;

	private Boolean mIsWithdraw;// 判断任务是回退，还是撤销  true:撤销
	private TempTaskRecall mTempTaskRecall = new TempTaskRecall();
	private String mTaskID;
	private Task mTask;
	private String mStartDate;
	private String mEndDate;
	private String mSelDate;
	/**
	 * True when the screen is opened with the "IsRevoke" extra. It is checked before mIsWithdraw
	 * in the click handler, so it takes priority.
	 */
	private Boolean mIsIsRevoke;
	private int mTaskF; //临时任务类型，是负责人还是督办人，判断撤销走哪个接口
	private String mExecutorId;
	/**
	 * Record ID from the "ID" extra. It is passed as the id of both role-based recalls and matched
	 * against executor IDs on success.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_sendback);
		initView();
		init();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The dialog is created here only when initView has not already made one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	private void initView() {
		btn_sendback = (Button) findViewById(R.id.btn_sendback);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_reason = (EditText) findViewById(R.id.et_reason);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		btn_sendback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = et_reason.getText().toString();
				// The raw text is tested here, so a reason made only of spaces passes.
				// sendbackTask trims the reason and rejects it, but the recall paths send it as
				// typed.
				if (reason.isEmpty()) {
					Toast.makeText(TempTaskSendbackActivity.this,
							getResources().getString(R.string.toast_withdraw_reason),
							Toast.LENGTH_SHORT).show();
				} else {
					// Revoke is tested first and is routed by F, with the 128 bit checked before
					// the 512 bit, so F = 640 goes to the sponsor call. If neither bit is set, the
					// click sends nothing. IsWithdraw (recall) and otherwise send-back apply only
					// when not revoking.
					if(mIsIsRevoke){//撤销   根据任务类型来走哪个接口
						/**
						 * 负责人
						 */
						if((mTaskF&128)>0){
							RecallTempTaskBySponsor(id);
						} /**
						 * 督办人
						 */
						else if((mTaskF&512)>0){
							RecallTempTaskBySupervise(id,mExecutorId);

						}
					} else if (mIsWithdraw) {//临时任务撤销
						recallTempTask();
					} else {//回退
						sendbackTask();
					}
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
	}

	private void init() {
		Intent intent = getIntent();
		mExecutors = (ArrayList<TempTaskExecutor>) intent
				.getSerializableExtra("Executors");
		mIsWithdraw = intent.getBooleanExtra("IsWithdraw", false);
		mTaskID = intent.getStringExtra("TaskID");
		id = intent.getStringExtra("ID");
		mTaskF = intent.getIntExtra("F", 0);
		mExecutorId = intent.getStringExtra("executorId");
		mTask = (Task) intent.getSerializableExtra("Task");
		mStartDate = intent.getStringExtra("StartDate");
		mEndDate = intent.getStringExtra("EndDate");
		mSelDate = intent.getStringExtra("SelDate");
		// Both booleans default to false, so an Intent without these extras leads to the send-back
		// branch.
		mIsIsRevoke = intent.getBooleanExtra("IsRevoke",false);
		GlobalVar.logger.d(mIsIsRevoke);
		// The title and remark labels change only for revoke or for the 512 bit; every other case
		// keeps the layout's own text.
		if(mIsIsRevoke){
			tv_title.setText(getResources().getString(R.string.tv_withdraw_responsible));
			tv_remark.setText(getResources().getString(R.string.tv_withdraw_reason));//撤销原因
		}else if((mTaskF&512)>0){//督办人
			tv_title.setText(getResources().getString(R.string.tv_temp_task_sendback));
			tv_remark.setText(getResources().getString(R.string.tv_withdraw_reason));//撤销原因

		}
	}


	/**
	 * 负责人撤回
	 */
	private void RecallTempTaskBySponsor(String id){
		// The reason is read again from the field at call time instead of being passed in from the
		// click handler.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("id", id);
		params.put("taskId", mTaskID);
		params.put("entUserId", mEntUserId);
		params.put("reason" ,et_reason.getText().toString());
		// The second argument names the remote method. Both listeners below capture webApi so that
		// a retry can call requestAgain on it.
		final WebApi webApi = new WebApi(params, "RecallTempTaskBySponsor");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				if (response == null) {
					Toast.makeText(TempTaskSendbackActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				} else {
					// A non-null response is turned back into a string and parsed as ReturnInfo.
					// IsError chooses between the success handling and a toast with the server's
					// ErrorInfo.
					ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
					if (!ri.IsError) {
						Toast.makeText(TempTaskSendbackActivity.this, getResources().getString(R.string.toast_withdrawal_of_success), Toast.LENGTH_SHORT).show();
						// Every executor whose ID equals the record id gets ST set to 512 before
						// the list is returned, so duplicates are all updated.
						Iterator<TempTaskExecutor> iter = mExecutors.iterator();
						while (iter.hasNext()) {
							TempTaskExecutor executor = iter.next();
							if (executor.ID.equals(id)) {
								executor.ST = 512;
							}
						}
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("Executors", mExecutors);
						intent.putExtras(mBundle);
						setResult(RESULT_OK, intent);
						send();
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					} else {
						Toast.makeText(TempTaskSendbackActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count=0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.i(error.getMessage());
				// count is compared before it is incremented. With TRY_CONNECT_COUNT = N, errors 1
				// to N+1 each call requestAgain, and error N+2 shows the failure toast and cancels
				// the dialog. The counter lives in this listener instance, so each recall call
				// starts from zero.
				if(count++>GlobalVar.TRY_CONNECT_COUNT){
					toastMsg("撤回失败");
					mCustomProgressDialog.cancel();
				}else {
					webApi.requestAgain();
				}
			}
		};
		webApi.request(listener, errorListener);
	}

	/**
	 * 督办人撤回
	 */
	private void RecallTempTaskBySupervise(String id,String executorId){
		// Same flow as the sponsor recall, with an added executorId parameter from the
		// "executorId" extra and the RecallTempTaskBySupervise method name.
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("id", id);
		params.put("taskId", mTaskID);
		params.put("executorId", executorId);
		params.put("entUserId", mEntUserId);
		params.put("reason" ,et_reason.getText().toString());
		final WebApi webApi = new WebApi(params, "RecallTempTaskBySupervise");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				if (response == null) {
					Toast.makeText(TempTaskSendbackActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
					if (!ri.IsError) {
						Toast.makeText(TempTaskSendbackActivity.this, getResources().getString(R.string.toast_withdrawal_of_success), Toast.LENGTH_SHORT).show();
						Iterator<TempTaskExecutor> iter = mExecutors.iterator();
						while (iter.hasNext()) {
							TempTaskExecutor executor = iter.next();
							// Matching uses the record id, not executorId.
							if (executor.ID.equals(id)) {
								executor.ST = 512;
							}
						}
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("Executors", mExecutors);
						intent.putExtras(mBundle);
						setResult(RESULT_OK, intent);
						send();
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					} else {
						Toast.makeText(TempTaskSendbackActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count=0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.i(error.getMessage());
				if(count++>GlobalVar.TRY_CONNECT_COUNT){
					toastMsg("撤回失败");
					mCustomProgressDialog.cancel();
				}else {
					webApi.requestAgain();
				}
			}
		};
		webApi.request(listener, errorListener);

	}
	/**
	 * 临时任务回退
	 */
	private void sendbackTask() {
		// The reason is trimmed here, so a reason made only of whitespace reaches the else branch
		// and shows the unpass-reason toast.
		final String reason = et_reason.getText().toString().trim();
		if (reason != null && !reason.equals("")) {
			// The dialog is shown only once the reason passes, and onPostExecute dismisses it
			// whatever the result.
			mCustomProgressDialog.show();
			new AsyncTask<Object, Void, String>() {
				int count = 0;
				@Override
				protected String doInBackground(Object... params) {
					String result = null;
					TempTaskSendBack mTempTaskSendback = new TempTaskSendBack();
					// With TRY_CONNECT_COUNT = N, the blocking sendBack call runs at most N times
					// and stops at the first non-null result. A new TempTaskSendBack is created
					// for each task.
					while (count++<GlobalVar.TRY_CONNECT_COUNT) {
						result = mTempTaskSendback.sendBack(mTokenWithDb,
								mTaskID, mEntUserId, reason,mStartDate,mEndDate,mSelDate);
						if (result != null) break;
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					mCustomProgressDialog.dismiss();
					if (result == null) {
						Toast.makeText(TempTaskSendbackActivity.this,
								getResources().getString(R.string.toast_temp_task_sendback_fail),
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("SoapFault")) {
						// The literal "SoapFault" string is caught before JSON parsing and
						// reported with the no-task toast.
						Toast.makeText(TempTaskSendbackActivity.this,
								getResources().getString(R.string.toast_no_task),
								Toast.LENGTH_SHORT).show();
					} else {
						ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
						if (ri.IsError) {
							Toast.makeText(TempTaskSendbackActivity.this,
									getResources().getString(R.string.toast_temp_task_sendback_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TempTaskSendbackActivity.this,
									getResources().getString(R.string.toast_temp_task_sendback_success),
									Toast.LENGTH_SHORT).show();
							send();
							// Unlike the role-based recalls, this result Intent carries no
							// executor list.
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						}
					}
				}
			}.execute();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.tv_temp_task_unpass_reason),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 临时任务撤销
	 */
	private void recallTempTask() {
		// Reuses the mTempTaskRecall field, and no reason is sent on this path.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count=0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Same bounded retry as sendbackTask: at most TRY_CONNECT_COUNT calls, ending
				// early on a non-null result.
				while (count++<GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskRecall.recall(mTokenWithDb,
							mTaskID, mEntUserId, mStartDate,mEndDate,mSelDate);
					if (result != null) break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(TempTaskSendbackActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// Any ReturnInfo without IsError counts as success. This path uses the save-ok
					// toast rather than the withdrawal toast.
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError) {
						Toast.makeText(TempTaskSendbackActivity.this,
								getResources().getString(R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TempTaskSendbackActivity.this,
								getResources().getString(R.string.toast_save_ok),
								Toast.LENGTH_SHORT).show();
						send();
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						// This success path finishes without the back animation that the other
						// success paths apply.
						finish();
					}
				}
			}
		}.execute();
	}

	private void send(){//发送 chat.help 广播
		Intent intent = new Intent();
		// Receivers of the ltools.action.chat.help action get Type 3 as an int extra.
		intent.putExtra("Type", 3);
		intent.setAction("ltools.action.chat.help");
		sendBroadcast(intent);
	}
}
