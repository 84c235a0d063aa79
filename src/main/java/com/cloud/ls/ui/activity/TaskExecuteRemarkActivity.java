/*
 * Shows the TaskExecute passed in the intent extra "TaskExecute" so its remark can be edited, and
 * uses flag bits in its F field to decide whether to also show the finish-time rows, the flow rows
 * and an attachments button. onCreate runs initView to look up the views before init fills them.
 * Pressing done copies the edited text back into the same object and returns it as the RESULT_OK
 * extra "TaskExecute". The attachments button fetches a JSON file list on an AsyncTask, retrying
 * on failure, and opens TaskFilesActivity with it.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ExecTaskFilesAccess;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.util.DateTimePickerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

// 任务运行备注 Activity
public class TaskExecuteRemarkActivity extends BaseFragmentActivity {
	private EditText et_task_name;
	private EditText et_flow_name;
	private EditText et_flow_title;
	private TextView tv_finish_time;
	private EditText et_actual_finish_time;
	private TextView tv_actual_finish_time;
	private EditText et_remark;
	private LinearLayout ll_actual_finish_time;
	private RelativeLayout rl_flow_name;
	private RelativeLayout rl_flow_title;
	private Button btn_done;
	
	private Button btn_files;
	
	//时间格式化
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public static final String DATE_DATEPICKER_TAG = "DateDatePicker";
	
	/**
	 * Set by init from the launching intent, then edited in place by completeTaskRemark and sent
	 * back as the result.
	 */
	private TaskExecute mTaskExecute;
	
	private ExecTaskFilesAccess mExecTaskFilesAccess = new ExecTaskFilesAccess();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_execute_remark);
		// initView must run first, because init writes into the views it looks up.
		initView();
		init();
	}
	
	//初始化视图控件
	private void initView(){
		tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
		tv_actual_finish_time = (TextView) findViewById(R.id.tv_actual_finish_time);
		et_task_name = (EditText) findViewById(R.id.et_task_name);
		et_flow_name = (EditText) findViewById(R.id.et_flow_name);
		et_flow_title = (EditText) findViewById(R.id.et_flow_title);
		et_actual_finish_time = (EditText) findViewById(R.id.et_actual_finish_time);
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_files = (Button) findViewById(R.id.btn_files);
		ll_actual_finish_time = (LinearLayout) findViewById(R.id.ll_actual_finish_time);
		rl_flow_name = (RelativeLayout) findViewById(R.id.rl_flow_name);
		rl_flow_title = (RelativeLayout) findViewById(R.id.rl_flow_title);
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completeTaskRemark();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		// Opens a date-only picker, handing it the field itself and the field's current text as
		// the starting value.
		et_actual_finish_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(TaskExecuteRemarkActivity.this, null, 
						et_actual_finish_time, et_actual_finish_time.getText().toString(), 
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		btn_files.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//查询当前任务的附件列表
				accessCuringTaskFiles(mTaskExecute.ExecuteId);
			}
		});
	}
	
	//获取Intent数据，显示给用户
	private void init(){
		mTaskExecute = (TaskExecute) getIntent().getSerializableExtra("TaskExecute");
		if(mTaskExecute!=null){
			et_task_name.setText(mTaskExecute.TN);
			et_remark.setText(mTaskExecute.Remark);
			// Each section is gated by one bit of F tested with a mask; e.g. F = 6 (binary 110)
			// gives 6&2 = 2 and 6&4 = 4, so both the time rows and the flow rows appear.
			if((mTaskExecute.F&2)>0){
				// 显示要求完成时间和实际完成时间
				tv_finish_time.setVisibility(View.VISIBLE);
				tv_actual_finish_time.setVisibility(View.VISIBLE);
				ll_actual_finish_time.setVisibility(View.VISIBLE);
				tv_finish_time.setText(getResources().getString(R.string.tv_require_finish_time)+"  "+mTaskExecute.ExecDate);
				et_actual_finish_time.setText(mTaskExecute.ActualFinishTime);
			}
			// Any one of the masks 4, 8 or 0x10 reveals the flow name and title rows.
			if((mTaskExecute.F&4)>0 ||
					(mTaskExecute.F&8)>0 || 
					(mTaskExecute.F&0x10)>0){
				// 显示流程名称和标题
				rl_flow_name.setVisibility(View.VISIBLE);
				rl_flow_title.setVisibility(View.VISIBLE);
				et_flow_name.setText(mTaskExecute.FN);
				et_flow_title.setText(mTaskExecute.Title);
			}
			// The files button shows when bit 1 or bit 2 is set and is hidden otherwise; e.g. F =
			// 8 gives 0 for both tests, so it is hidden.
			if((mTaskExecute.F&1)>0 || (mTaskExecute.F&2)>0){
				btn_files.setVisibility(View.VISIBLE);
			}else{
				btn_files.setVisibility(View.GONE);
			}
		}
	}
	
	// 完成任务备注
	private void completeTaskRemark() {
		// The remark is always copied back, but the actual finish time only under the same bit-2
		// test that made init show that field, so a hidden field cannot overwrite the stored
		// value.
		mTaskExecute.Remark = et_remark.getText().toString();
		if((mTaskExecute.F&2)>0){
			mTaskExecute.ActualFinishTime = et_actual_finish_time.getText().toString();
		}
		Intent data = new Intent();
		data.putExtra("TaskExecute", mTaskExecute);
		// The caller gets the edited object back under the same key it used to pass it in.
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	
	// 查询任务的附件信息
	private void accessCuringTaskFiles(final String execId){
		new AsyncTask<Object, Void, String>(){
			int count = 0;
			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				// Stops at the first non-null response; because count is post-incremented, a
				// TRY_CONNECT_COUNT of 3 runs the access at most three times (count 0, 1, 2 pass,
				// 3 fails).
				while(count++<GlobalVar.TRY_CONNECT_COUNT){
					result = mExecTaskFilesAccess.access(mTokenWithDb, execId);
					if(result!=null){
						break;
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result!=null){
					// Parses the response as a JSON array of Files and copies it into an
					// ArrayList, which is Serializable and can therefore go into the Bundle.
					Files[] files = mGson.fromJson(result, Files[].class);
					ArrayList<Files> fileList = new ArrayList<Files>();
					int length = files.length;
					for(int i=0; i<length; i++){
						fileList.add(files[i]);
					}
					Intent intent = new Intent(TaskExecuteRemarkActivity.this, TaskFilesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Files", fileList);
					intent.putExtras(bundle);
					intent.putExtra("Upload", false);
					intent.putExtra("Delete", false);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else{
					Toast.makeText(TaskExecuteRemarkActivity.this, 
							getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
