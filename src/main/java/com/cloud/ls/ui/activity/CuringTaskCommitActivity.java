/*
 * Lets a user mark one curing task as done. The task and its day log come from the launching
 * intent and must be set before any click or resume handler reads them. Each resume reloads the
 * task's details. The attachments button fetches the task's files, then opens the file screen,
 * whose returned list replaces fileList. Committing retries a blocking call in the background; on
 * success it closes the screen and broadcasts the new execution record along with the day log ID.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CuringTaskCommit;
import com.cloud.ls.api.GetTaskAllFiles;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.CuringTaskV2;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.ReturnInfoToCus;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.listener.OnArrayResponseListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class CuringTaskCommitActivity extends BaseFragmentActivity {
	
	/**
	 * Shows the task's scheduled EXEC_DATE, trimmed; the user picks the actual date in
	 * et_actual_finish_time instead.
	 */
	private TextView tv_finish_time;
	private EditText et_remark;
	/**
	 * 实际完成时间
	 */
	private EditText et_actual_finish_time;
	//完成
	private Button btn_done;
	//任务附件
	private Button btn_files;
	//所属日志
	private DayList mDayList;
	//养护任务实体
	private CuringTaskV2 mCuringTask;
	//任务提交
	private CuringTaskCommit mCuringTaskCommit = new CuringTaskCommit();
	//文件列表
	private ArrayList<Files> fileList;

	public static final String DATE_DATEPICKER_TAG = "DateDatePicker";	
	/**
	 * 年月日日期格式化
	 */
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 显示任务名称
	 */
	private EditText et_task_name;
	//任务说明
	private EditText et_task_explain;
	
	
	/**
	 * Holds the task's result criteria; its row rl_results_confirm stays hidden unless
	 * getTaskDetail gets non-blank text for it.
	 */
	private EditText et_results_confirm;
	
	/**
	 * Hidden in initView and shown only when the task's work content is non-blank.
	 */
	private RelativeLayout rl_task_explain;
	
	private RelativeLayout rl_results_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_curing_task_commit);
		// initView runs first because init writes into the views that initView looks up.
		initView();
		init();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//网络连接请求数据
		getTaskDetail();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the file screen keeps the current fileList.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			// 153 is the request code used when opening TaskFilesActivity, and the returned
			// "Files" extra replaces fileList as a whole.
			case 153 :
				fileList = (ArrayList<Files>) data.getSerializableExtra("Files");
				break;
			}
		}
	}
	
	/**
	 * 初始化视图组件
	 */
	private void initView() {		
		tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_actual_finish_time = (EditText) findViewById(R.id.et_actual_finish_time);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_files = (Button) findViewById(R.id.btn_files);
		et_task_name = (EditText) findViewById(R.id.et_task_name);
		et_task_explain = (EditText) findViewById(R.id.et_task_explain);
		et_results_confirm = (EditText) findViewById(R.id.et_results_confirm);
		rl_task_explain = (RelativeLayout) findViewById(R.id.rl_task_explain);
		rl_results_confirm = (RelativeLayout) findViewById(R.id.rl_results_confirm);
		// Both detail rows start hidden so an empty description or criteria never shows as a blank
		// box.
		rl_task_explain.setVisibility(View.GONE);
		rl_results_confirm.setVisibility(View.GONE);
		
		// The dialog is created once here so that commitTask can show and dismiss the same
		// instance.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		btn_done.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				commitTask();				
			}			
		});
		
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}			
		});
		
		et_actual_finish_time.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The field's current text is passed as the picker's starting value, and only a
				// date picker is shown.
				DateTimePickerUtils.selectActualTime(CuringTaskCommitActivity.this,
						null, et_actual_finish_time, 
						et_actual_finish_time.getText().toString(), 
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}			
		});
		
		btn_files.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Captured as final for the callback; mCuringTask is set in init, which finishes
				// before any click can reach this handler.
				final String strTaskId = mCuringTask.TASK_ID;
				//先查询后打开附件Activity
				GetTaskAllFiles getTaskAllFiles = new GetTaskAllFiles(new OnArrayResponseListener(){
					@SuppressWarnings("serial")
					@Override
					public void onResponse(String arrayString) {
						// A null string means the request failed, so no file screen opens.
						if(arrayString == null ){
							toastMsg(R.string.toast_fail);
							return;
						}
						ArrayList<Files> files = mGson.fromJson(arrayString, new TypeToken<ArrayList<Files>>(){}.getType());	
						// An empty server list empties fileList, which may still be null, so the
						// file screen gets an empty list or a null extra.
						if(!files.isEmpty()){
							// The existing list object is reused if there is one, and its old
							// entries are cleared before the server's files are added.
							if(fileList == null){
								fileList = new ArrayList<Files>();
							}else{
								fileList.clear();
							}
							fileList.addAll(files);
						}else if(fileList != null){
							fileList.clear();
						}
						Intent intent = new Intent(CuringTaskCommitActivity.this,
								TaskFilesActivity.class);	
						intent.putExtra("Files", fileList);
						intent.putExtra("RecID", strTaskId);
						intent.putExtra("BusinessType",GlobalVar.BUSINESSTYPE_CURING_TASK);
						// The file screen is opened only after the fetch, so it always starts from
						// the server's current list.
						startActivityForResult(intent, 153);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
					
				});
				getTaskAllFiles.getFiles(mTokenWithDb, mEntUserId, strTaskId, null);
			}
		});
	}

	/**
	 * 设置视图组件值
	 */
	private void init() {
		mDayList = (DayList) getIntent().getSerializableExtra("DayList");
		mCuringTask = (CuringTaskV2) getIntent().getSerializableExtra("Task");
		// Shown trimmed; init reads both intent extras, and the handlers depend on them.
		tv_finish_time.setText(mCuringTask.EXEC_DATE.trim());
		//实际完成时间为当期前date
		et_actual_finish_time.setText(mYmdFormat.format(new Date()));
		et_task_name.setText(mCuringTask.TASK_NAME);
		
		EditTextUtil.selfAdaptionLines(et_task_explain);
		EditTextUtil.selfAdaptionLines(et_results_confirm);
	}

	/**
	 * 提交养护信息
	 */
	private void commitTask() {
		// Made once per click, outside the retry loop, so every attempt sends the same ID and the
		// broadcast carries that same ID.
		final String executeId = GUIDCreator.generate();
		
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>(){
			// With TRY_CONNECT_COUNT at 3, count++ lets tries run at counts 0, 1 and 2; a non-null
			// result ends the loop earlier.
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mCuringTaskCommit.commit(mTokenWithDb,
							mDayList, mCuringTask.TASK_ID, 
							mEntUserId,
							mName, 
							mEntId, 
							et_remark.getText().toString(),
							executeId,
							et_actual_finish_time.getText().toString());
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
				// Null means every try failed; the screen stays open so the user can commit again.
				if (result == null) {
					Toast.makeText(CuringTaskCommitActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();	
				} else {
					ReturnInfoToCus ri = mGson.fromJson(result, ReturnInfoToCus.class);
					// The server's reply is parsed, and IsError true gives the same failure toast
					// as a network failure.
					if(ri.IsError == true){
						Toast.makeText(CuringTaskCommitActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show(); 
					}else{
						Toast.makeText(CuringTaskCommitActivity.this, getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show(); 
						//关闭当前Activity
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						//发送广播
						TaskExecute taskExecute = new TaskExecute();
						// The broadcast record copies the task name, scheduled date, execution ID,
						// remark and actual finish date that were just sent.
						taskExecute.TN = mCuringTask.TASK_NAME;
						taskExecute.ExecDate = mCuringTask.EXEC_DATE;
						taskExecute.ExecuteId = executeId;
						taskExecute.Remark = et_remark.getText().toString();
						taskExecute.ActualFinishTime = et_actual_finish_time.getText().toString();
						taskExecute.F = 2;
						Intent intent = new Intent();
						// Broadcast rather than returned as a result, so any receiver registered
						// for this action gets the record along with the day log ID.
						intent.setAction("ltools.intent.action.daylist.taskexecute");
						intent.putExtra("DayListID", mDayList.ID);
						intent.putExtra("TaskExecute", taskExecute);
						sendBroadcast(intent);
	 				}
				}
			}	
		}.execute();
	}
	
	
	/**
	 * 获取任务详情
	 */
	private void getTaskDetail(){
		// The request is keyed by task ID, user, enterprise and token, with a fixed page size of
		// 10.
		HashMap<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("id", mCuringTask.TASK_ID);
		paramMap.put("eeid", mEntUserId);
		paramMap.put("entID", mEntId);
		paramMap.put("pageSize", 10);
		// "GetCuringTaskDetail_V2" names the server method that WebApi calls with these
		// parameters.
		WebApi getTaskDetailApi = new WebApi(paramMap,"GetCuringTaskDetail_V2");
		getTaskDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				// A null JSON object leaves tdVo null, and then no view changes.
				TaskDetailVo tdVo = null;
				if(jsonObject != null){
					tdVo = new Gson().fromJson(jsonObject.toString(), TaskDetailVo.class);
				}
				// The file button's label becomes the btn_file string followed by the count in
				// parentheses, for example the label then "(3)" for three files.
				if(tdVo != null){
					// Text that is blank after trimming keeps the row hidden; once shown, a row is
					// not hidden again by a later reload.
					if(tdVo.getTaskDefines() != null && !"".equals(tdVo.getTaskDefines().trim())){
						rl_results_confirm.setVisibility(View.VISIBLE);
						et_results_confirm.setText(tdVo.getTaskDefines());
					}
					if(tdVo.getWorkContent() != null && !"".equals(tdVo.getWorkContent().trim())){
						rl_task_explain.setVisibility(View.VISIBLE);
						et_task_explain.setText(tdVo.getWorkContent());
					}
					//更新附件个数
					btn_files.setText(new StringBuffer()
							.append(getResources().getString(R.string.btn_file))
							.append("(")
							.append(tdVo.getFilesCount())
							.append(")"));
				}
			}
			
		}, null);
	}
	
	
	
}
