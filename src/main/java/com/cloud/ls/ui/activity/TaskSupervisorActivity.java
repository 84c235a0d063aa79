/*
 * Shows one pending temporary task to its supervisor, who either approves it or sends it back with
 * a reason. onCreate binds the views, then init reads the task, executor, dates and status flags
 * from the launching Intent and fires three requests keyed by the executor ID, which fill the
 * executor's finish time and notes, the history list and the voice player. The OK button submits
 * approval or sendback depending on the checkbox, while the click flag blocks a second submit
 * until a reply or final failure arrives. A successful submit returns the executor with a new ST
 * value to the caller, sends a broadcast and closes the screen.
 */
package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.cloud.ls.bean.TempTaskDetail;
import com.cloud.ls.bean.TempTaskExecute;
import com.cloud.ls.bean.TempTaskExecutes;
import com.cloud.ls.bean.TempTaskExecutor;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayView;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.ListViewUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 临时任务待监导界面,评价内容。
 */
public class TaskSupervisorActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back,btn_ok;
	private ImageView iv_state;
	private TextView tv_task_name,tv_recordor,tv_type,tv_end_date;
	private EditText et_notes,et_text;
	private CheckBox checkbox;
	
	private TempTaskDetail mTaskDetail;
	private MyMediaPlayView mediaPlayView;
	
	/**
	 * Copied unchanged from the launching Intent and sent back to the server with either submit
	 * request.
	 */
	private String mStartDate, mEndDate;
	private String mSelDate;
	private String mTaskID;
	/**
	 * Comes from the "Executors" extra; its ID keys every load request and is sent on submit, and
	 * its ST field is overwritten before it is returned to the caller.
	 */
	private TempTaskExecutor mExecutors;
	/**
	 * Set on the first OK tap and cleared only by a submit reply, a final network failure or an
	 * empty sendback reason, so extra taps in between do nothing.
	 */
	boolean click = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_task_supervisor);
		initView();
		init();
	}
	private void initView(){
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_ok = (Button)this.findViewById(R.id.btn_ok);
		rl = (RelativeLayout)this.findViewById(R.id.rl);
		rl_history = (LinearLayout)this.findViewById(R.id.rl_history);
		iv_state = (ImageView)this.findViewById(R.id.iv_state);
		checkbox = (CheckBox)this.findViewById(R.id.checkbox);
		et_notes = (EditText)this.findViewById(R.id.et_notes);
		et_text = (EditText)this.findViewById(R.id.et_text);
		EditTextUtil.selfAdaptionLines(et_text);
		EditTextUtil.selfAdaptionLines(et_notes);
		tv_task_name = (TextView)this.findViewById(R.id.tv_task_name);
		tv_recordor = (TextView)this.findViewById(R.id.tv_recordor);
		tv_type = (TextView)this.findViewById(R.id.tv_type);
		tv_end_date = (TextView)this.findViewById(R.id.tv_end_date);
		lv_history = (ListView)this.findViewById(R.id.lv_history);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// The checkbox chooses the outcome: checked means approve and restores the default remark
		// text, unchecked means send back and clears the field so a reason must be typed.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					et_text.setHint(getResources().getString(R.string.tv_temp_task_supervise_remark));
					et_text.setText(getResources().getString(R.string.tv_temp_task_supervise_remark));
				}else{
					et_text.setHint(getResources().getString(R.string.tv_temp_task_unpass_reason));
					et_text.setText("");
				}
			}
		});
	}
	
	/**
	 * Container the voice player is added to once recordings arrive.
	 */
	private RelativeLayout rl;
	/**
	 * History section, shown only when the history request returns at least one record.
	 */
	private LinearLayout rl_history;
	private ListView lv_history;
	private void init(){
		// Starts in the approve state, matching the checkbox's default, with the default remark
		// already filled in.
		et_text.setHint(getResources().getString(R.string.tv_temp_task_supervise_remark));
		et_text.setText(getResources().getString(R.string.tv_temp_task_supervise_remark));
		Intent intent = getIntent();
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		taskFlags = intent.getIntExtra("F", -1);
		mStartDate = intent.getStringExtra("StartDate");
		mEndDate = intent.getStringExtra("EndDate");
		mSelDate = intent.getStringExtra("SelDate");
		mTaskID = intent.getStringExtra("TaskID");
		// The bits are tested in order and the first match wins, so for flags 0x30 both 0x10 and
		// 0x20 are set but only ic_task_state_1 is shown. A missing extra gives -1, and then no
		// icon is set.
		if(taskFlags > 0){
			if((taskFlags & 0x10) > 0){
			 	iv_state.setImageDrawable(getResources().getDrawable(R.drawable.ic_task_state_1));
			}else if((taskFlags & 0x20) > 0){
				iv_state.setImageDrawable(getResources().getDrawable(R.drawable.ic_task_state_2));
			}else if((taskFlags & 0x40) > 0){
				iv_state.setImageDrawable(getResources().getDrawable(R.drawable.ic_task_state_3));
			}
		}
		// Both extras must be present, because the lines below read their fields without a null
		// check.
		mTaskDetail = (TempTaskDetail) intent.getSerializableExtra("TaskDetail");
		mExecutors = (TempTaskExecutor) intent.getSerializableExtra("Executors");
		tv_task_name.setText(mTaskDetail.T);
		tv_type.setText("待督导");
		tv_recordor.setText(mExecutors.NAME);
		String id = mExecutors.ID;
		// All three loads use the executor record ID, and none is sent when it is null, which
		// leaves the screen with only the task name and executor name.
		if(id != null){
			GetTempTaskExecutorById(id);
			getTempTaskExecuteList(id);
			GetVoiceRec(id);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Guards against duplicate submissions while a request is in flight.
			if(!click){ //先判断是否可以点击
				click = true;
				if(checkbox.isChecked()){
					superviseTempTask();
				}else{
					unpassTempTask();
				}
			}
			break;
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Loads earlier supervision rounds for this executor record and lists them under the history
	 * section. An empty array leaves the section hidden.
	 */
	private void getTempTaskExecuteList(final String id){
		final HashMap<String, Object> map = new HashMap<String, Object>();
		mCustomProgressDialog.show();
		map.put("id", id);
		map.put("token", GlobalVar.getTokenWithDb());
		final WebApi web = new WebApi(map, "GetTemptaskExecuteListById", true);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if(response == null){
					Toast.makeText(TaskSupervisorActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}else{
					if(response.length() > 0){
						rl_history.setVisibility(View.VISIBLE);
						// A record without one of the four fields throws and the whole list is
						// dropped; the section is then hidden again and the failure reported.
						try {
							ArrayList<SuperHistory> arrayList = new ArrayList<SuperHistory>();
							for (int i = 0; i < response.length(); i++) {
								JSONObject sj = response.getJSONObject(i);
								SuperHistory superHistory = new SuperHistory();
								superHistory.FINISHTIME = sj.getString("FINISHTIME");
								superHistory.REASON = sj.getString("REASON");
								superHistory.REMARK = sj.getString("REMARK");
								superHistory.SUBMITTIME = sj.getString("SUBMITTIME");
								arrayList.add(superHistory);
							}
							SuperHistoryAdapter superHistoryAdapter = new SuperHistoryAdapter(arrayList,TaskSupervisorActivity.this);
							ListViewUtility listViewUtility = new ListViewUtility();
							lv_history.setAdapter(superHistoryAdapter);
							// Sizes the list to its full content height, presumably because it
							// sits inside a scrolling layout and would otherwise show only part of
							// its rows.
							listViewUtility.setListViewHeightBasedOnChildren(lv_history);
						} catch (Exception e) {
							GlobalVar.logger.d(e.getMessage());
							rl_history.setVisibility(View.GONE);
							Toast.makeText(TaskSupervisorActivity.this, "获取历史数据失败", Toast.LENGTH_SHORT).show();
						}
					
					}
				}
			}
		};
		Response.ErrorListener rErrorListener = new Response.ErrorListener() {
			// Each request owns its own counter. If TRY_CONNECT_COUNT were 3, errors 1 to 4 would
			// each trigger a retry and the fifth would give up, because the check compares the
			// value before it is incremented.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					Toast.makeText(TaskSupervisorActivity.this, "获取历史数据失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.arrayRequestAgain();
				}
			}
		};
		web.arrayRequest(listener, rErrorListener);
	}
	
	/**
	 * Fetches the execution record and shows its actual finish time and the executor's remark.
	 */
	private void GetTempTaskExecutorById(final String id){
		final HashMap<String, Object> map = new HashMap<String, Object>();
		mCustomProgressDialog.show();
		map.put("id", id);
		map.put("token", GlobalVar.getTokenWithDb());
		final WebApi web = new WebApi(map, "GetTempTaskExecuteById", true);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if(response == null){
					Toast.makeText(TaskSupervisorActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}else{
					TempTaskExecutes[] te = mGson.fromJson(response.toString(), TempTaskExecutes[].class);
					// Only the first element of the returned array is used. An empty array leaves
					// both fields untouched.
					TempTaskExecutes tempTaskExecutes = (te != null && te.length > 0) ? te[0] : null;
					if(tempTaskExecutes != null){
						tv_end_date.setText(tempTaskExecutes.ACTUALFINISHTIME);
						et_notes.setText(tempTaskExecutes.REMARK);
					}
				}
			}
		};
		Response.ErrorListener rErrorListener = new Response.ErrorListener() {
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					Toast.makeText(TaskSupervisorActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.arrayRequestAgain();
				}
			}
		};
		web.arrayRequest(listener, rErrorListener);
	}
	
	/**
	 * 临时任务督导提交
	 */
	private void superviseTempTask() {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		
		TempTaskExecute execute = new TempTaskExecute();
		execute.ID = mExecutors.ID;
		execute.ExecutorID = mExecutors.EXEID;
		execute.SupervisorID = mEntUserId;
		String evaluation = et_text.getText().toString().trim();
		// A blank evaluation is replaced by the default remark string, so approval never sends
		// empty text.
		if(evaluation.isEmpty()){
			evaluation = getResources().getString(R.string.tv_temp_task_supervise_remark);
		}
		execute.FinishEvaluation = evaluation;
		// Approval always sends a fixed score of 5.
		execute.ResultScore = 5;
		map.put("selDate", mSelDate);
		map.put("endDate", mEndDate);
		map.put("startDate", mStartDate);
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("taskId", mTaskID);
		map.put("emId", GlobalVar.getEntUserId());
		map.put("taskExecute", mGson.toJson(execute));

		final WebApi web = new WebApi(map, "SuperviseTempTask_v2");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				click = false;
				mCustomProgressDialog.cancel();
				if(response == null) {
					Toast.makeText(TaskSupervisorActivity.this, "督导失败", Toast.LENGTH_SHORT).show();
				} else {
					// ReturnInfo carries both the outcome flag and the values handed back to the
					// caller, ErrorInfo as CalPoint and StatusCode as TaskStatus.
					ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
					if (ri.IsError) { 
						Toast.makeText(TaskSupervisorActivity.this, getResources().getString(R.string.toast_temp_task_supervise_fail), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TaskSupervisorActivity.this, getResources().getString(R.string.toast_temp_task_supervise_success), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("CalPoint", ri.ErrorInfo);
						intent.putExtra("TaskStatus", ri.StatusCode);
						Bundle bundle = new Bundle();
						// Marks the executor as approved in the copy returned to the caller, which
						// can update its list without reloading.
						mExecutors.ST =0x40;
						bundle.putSerializable("Executor", mExecutors);
						intent.putExtras(bundle);
						// The result is set before finish so the calling activity receives it.
						setResult(Activity.RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
						// Broadcast with Type 3 on the chat help action, sent after the result is
						// set.
						Intent intent4 = new Intent();
						intent4.putExtra("Type", 3);
						intent4.setAction("ltools.action.chat.help");
						sendBroadcast(intent4);
					}
				}
			}
		};
		Response.ErrorListener rErrorListener = new Response.ErrorListener() {
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					Toast.makeText(TaskSupervisorActivity.this, "督导失败", Toast.LENGTH_SHORT).show();
					click = false;
					mCustomProgressDialog.cancel();
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(listener, rErrorListener);
	}
	
	/**
	 * 临时任务督导不通过
	 */
	private void unpassTempTask() {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		String evaluation = et_text.getText().toString().trim();
		if(evaluation.isEmpty()){
			toastMsg("请填写退回原因");
			click =false;
		}else{
			map.put("selDate", mSelDate);
			map.put("endDate", mEndDate);
			map.put("startDate", mStartDate);
			map.put("token", GlobalVar.getTokenWithDb());
			map.put("taskId", mTaskID);
			map.put("execId", mExecutors.ID);
			map.put("executorId", mExecutors.EXEID);
			map.put("entEmId", GlobalVar.getEntUserId());
			// The trimmed text of the evaluation field is sent as the sendback reason.
			map.put("reason", evaluation);
			final WebApi web = new WebApi(map, "SendbackTaskSupervision_v2");
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					GlobalVar.logger.d(response);
					mCustomProgressDialog.cancel();click= false;
					if(response == null) {
						Toast.makeText(TaskSupervisorActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					} else {
						ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
						if (ri.IsError) { 
							Toast.makeText(TaskSupervisorActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TaskSupervisorActivity.this, getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("CalPoint", ri.ErrorInfo);
							intent.putExtra("TaskStatus", ri.StatusCode);
							Bundle bundle = new Bundle();
							// Marks the executor as sent back in the copy returned to the caller.
							mExecutors.ST =0x20;
							bundle.putSerializable("Executor", mExecutors);
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
							Intent intent4 = new Intent();
							intent4.putExtra("Type", 3);
							intent4.setAction("ltools.action.chat.help");
							sendBroadcast(intent4);
						}
					}
				}
			};
			Response.ErrorListener rErrorListener = new Response.ErrorListener() {
				int count = 0;
				@Override
				public void onErrorResponse(VolleyError error) {
					GlobalVar.logger.d(error.getMessage());
					// Once retries run out the click guard is released so the user can submit
					// again.
					if(count++ > GlobalVar.TRY_CONNECT_COUNT){
						Toast.makeText(TaskSupervisorActivity.this, "督导失败", Toast.LENGTH_SHORT).show();
						click = false;
						mCustomProgressDialog.cancel();
					} else {
						web.requestAgain();
					}
				}
			};
			web.request(listener, rErrorListener);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(mediaPlayView != null)mediaPlayView.stop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayView != null) mediaPlayView.destroy();
	}
	
	/**
	 * Loads voice recordings attached to the executor record and, when there is at least one, adds
	 * a player centred vertically in rl. A null or empty reply adds nothing.
	 */
	private void GetVoiceRec(String id){
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("recId", id);
		final WebApi web = new WebApi(map, "GetVoiceRec",true);
		Response.Listener<JSONArray> listener= new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.i(response);
				if(response != null){
					VoiceRec[] voice = mGson.fromJson(response.toString(), VoiceRec[].class);
					ArrayList<VoiceRec> vr = new ArrayList<VoiceRec>();
					for(VoiceRec voiceRec : voice){
						vr.add(voiceRec);
					}
					if(vr.size() != 0){
						// The player is kept in a field so onStop and onDestroy can stop and
						// release it.
						mediaPlayView =new MyMediaPlayView(mContext, vr, false);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						rl.addView(mediaPlayView, lp);
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.i(error.getMessage());
				// Unlike the other loads, this failure does not touch the progress dialog, since
				// this request never shows it.
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					toastMsg("语音获取失败");
				}else{
					web.arrayRequestAgain();
				}
			}
		};

		web.arrayRequest(listener, errorListener);
	}
	
	
	
	/**
	 * Status bits from the "F" extra. They are read once in init and used only to choose the state
	 * icon.
	 */
	private int taskFlags;

}
