/*
 * Shows the read-only details of one standard task and opens its file lists. onCreate runs
 * initView to bind the views, the click handlers and a progress dialog, then init to fill them
 * from the intent extras "StdTask", "StdTaskDetail" and "EmployeeID". Sections whose detail value
 * is null are hidden. The template icon and the files button each start a background fetch that
 * retries a fixed number of times. On success the fetch parses a JSON list of Files and opens
 * TaskFilesActivity with upload and delete turned off. Tokens, the Gson instance, toasts, the back
 * button and the dialog are fields and helpers inherited from BaseActivity.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.CuringTaskExecFilesAccess;
import com.cloud.ls.api.v2.CuringTaskFilesAccess;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.StdTask;
import com.cloud.ls.bean.StdTaskDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Detail screen for a single task; its state comes only from the launching intent and is not
 * reloaded afterwards.
 */
public class StdTaskDetailActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tv_tips_days; 	//检查提示时效
	private TextView tv_exec_time;	//执行时间点/间隔
	private TextView tv_period_type;		//周期
	private TextView tv_interval;
	private TextView tv_abort_time;
	private TextView tv_executor;
	private TextView tv_supervisor;
	private EditText et_task_spec;
	private EditText et_remark;
	private EditText et_define_std;	//自定义规范
	private RelativeLayout rl_define_std;
	private Button btn_exec_files;
	private RelativeLayout rl_task_spec;
	private RelativeLayout rl_remark;
	private RelativeLayout rl_period_info; 		//相关信息
	private LinearLayout ll_period_info;
	
	private ImageView iv_templet; //模板
	
	/**
	 * Detail payload from the intent; null hides no section by itself, so the views keep their
	 * layout text.
	 */
	private StdTaskDetail mStdTaskDetail;
	/**
	 * The task these details belong to; both file fetches use its ID, so the file buttons are
	 * hidden when it is missing.
	 */
	private StdTask mStdTask;
	/**
	 * Employee ID from the intent, passed unchanged as the last argument of both file fetches.
	 */
	private String mEmployeeID;

	/**
	 * One access object per file source, reused for every tap instead of being built per request.
	 */
	private CuringTaskFilesAccess mTaskFilesAccess = new CuringTaskFilesAccess();
	private CuringTaskExecFilesAccess mExecFilesAccess = new CuringTaskExecFilesAccess();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_std_task_detail);
		
		initView();
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Builds a progress dialog on resume only when none exists yet; the one made in initView is kept.
		if(mCustomProgressDialog==null)
		{
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	
	/**
	 * The hardware back key finishes with the same slide-back animation as the on-screen back
	 * button and consumes the event; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	finish();
        	overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
        	return true;
        }  
        else
        {
        	return super.onKeyDown(keyCode, event);   
        }
    }
	
	/**
	 * Must run before init, because init writes into every view bound here and may hide the two
	 * file controls.
	 */
	private void initView()
	{
		tv_title = (TextView)findViewById(R.id.tv_name);
		tv_period_type = (TextView)findViewById(R.id.tv_period_type);
		tv_interval = (TextView)findViewById(R.id.tv_interval);
		tv_abort_time = (TextView)findViewById(R.id.tv_abort_time);
		tv_tips_days = (TextView)findViewById(R.id.tv_tips_days);
		tv_exec_time = (TextView)findViewById(R.id.tv_exec_time);
		tv_executor = (TextView)findViewById(R.id.tv_executor);
		tv_supervisor = (TextView)findViewById(R.id.tv_supervisor);
		et_task_spec = (EditText)findViewById(R.id.et_task_spec);
		et_remark = (EditText)findViewById(R.id.et_remark);
		et_define_std = (EditText)findViewById(R.id.et_define_std);
		iv_templet = (ImageView)findViewById(R.id.iv_templet);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_exec_files = (Button)findViewById(R.id.btn_exec_files);
		
		rl_define_std = (RelativeLayout)findViewById(R.id.rl_define_std);
		rl_task_spec = (RelativeLayout)findViewById(R.id.rl_task_spec);
		rl_remark = (RelativeLayout)findViewById(R.id.rl_remark);
		rl_period_info = (RelativeLayout)findViewById(R.id.rl_period_info);
		ll_period_info = (LinearLayout)findViewById(R.id.ll_period_info);
		
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StdTaskDetailActivity.this.finish();
				StdTaskDetailActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		// Opens the task's template files; reachable only when mStdTask is non-null, since init
		// hides this icon otherwise.
		iv_templet.setOnClickListener(new View.OnClickListener() { //模板
			
			@Override
			public void onClick(View v) {
				accessCuringTaskFiles(mStdTask);
			}
		});
		
		btn_exec_files.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				accessExecTaskFiles(mStdTask);
			}
		});
	}
	
	/**
	 * Reads the three extras and decides per section whether to show a value or hide the row.
	 */
	private void init()
	{
		 mStdTask = (StdTask)getIntent().getSerializableExtra("StdTask");
		 mStdTaskDetail = (StdTaskDetail)getIntent().getSerializableExtra("StdTaskDetail");
		 mEmployeeID = getIntent().getStringExtra("EmployeeID");
		 
		// Without the task, title, executor and supervisor keep their layout text, and the
		// template icon and files button, which open the task's files, are hidden.
		if(mStdTask!=null)
		{
			tv_title.setText(mStdTask.TITLE);
			tv_executor.setText(mStdTask.EXECTORS);
			tv_supervisor.setText(mStdTask.SUPERVISION);
		}
		else
		{
			iv_templet.setVisibility(View.GONE);
			btn_exec_files.setVisibility(View.GONE);
		}
		
		// Each text section is hidden when its value is null; an empty but non-null string keeps
		// the row with no text.
		if(mStdTaskDetail!=null)
		{
			if(mStdTaskDetail.TaskSpec!=null)
			{
				et_task_spec.setText(mStdTaskDetail.TaskSpec);
			}
			else
			{
				rl_task_spec.setVisibility(View.GONE);
			}
			
			if(mStdTaskDetail.Remark!=null)
			{
				et_remark.setText(mStdTaskDetail.Remark);
			}
			else
			{
				rl_remark.setVisibility(View.GONE);
			}
			
			if(mStdTaskDetail.DefineStd!=null)
			{
				et_define_std.setText(mStdTaskDetail.DefineStd);
			}
			else
			{
				rl_define_std.setVisibility(View.GONE);
			}
			
			if(mStdTaskDetail.TipsHs==null)
			{
				rl_period_info.setVisibility(View.GONE);
				ll_period_info.setVisibility(View.GONE);
			}
			else{
				// PeriodType 1 to 5 maps to once, daily, weekly, monthly and custom labels; any
				// other value leaves the layout's text in place.
				if(mStdTaskDetail.TipsHs.PeriodType==1)
				{
					tv_period_type.setText("执行1次");
				}
				else if(mStdTaskDetail.TipsHs.PeriodType==2)
				{
					tv_period_type.setText("按日执行");
				}
				else if(mStdTaskDetail.TipsHs.PeriodType==3)
				{
					tv_period_type.setText("按周执行");
				}
				else if(mStdTaskDetail.TipsHs.PeriodType==4)
				{
					tv_period_type.setText("按月执行");
				}
				else if(mStdTaskDetail.TipsHs.PeriodType==5)
				{
					tv_period_type.setText("自定义");
				}
				tv_interval.setText(mStdTaskDetail.TipsHs.Interval);
				// A null abort time is shown as the "none" label instead of blank text.
				if(mStdTaskDetail.TipsHs.AbortTime==null)
				{
					tv_abort_time.setText("无");
				}
				else
				{
					tv_abort_time.setText(mStdTaskDetail.TipsHs.AbortTime);
				}
				// TipsDays 0 means no tip and shows the "none" label; for example 3 shows "3天".
				if(mStdTaskDetail.TipsHs.TipsDays!=0)
				{
					tv_tips_days.setText(new StringBuilder().append(mStdTaskDetail.TipsHs.TipsDays).append("天").toString());
				}
				else
				{
					tv_tips_days.setText("无");
				}
				tv_exec_time.setText(mStdTaskDetail.TipsHs.PeriodValue);
			}
			
			// With FilesCount 2 the button reads the btn_std_task_files string followed by "(2)";
			// with 0 it keeps its layout label.
			if(mStdTaskDetail.FilesCount>0)
			{
				btn_exec_files.setText(new StringBuilder(getResources().getString(R.string.btn_std_task_files)).append("(").append(mStdTaskDetail.FilesCount).append(")").toString());
			}
		}
	}

	/**
	* @Description: 获得任务模板文件
	**/
	private void accessCuringTaskFiles(final StdTask task)
	{
		// The dialog is shown before the task starts and dismissed first thing in onPostExecute,
		// on both success and failure.
		mCustomProgressDialog.show();
		
		new AsyncTask<Object, Void, String>(){
			// Attempt counter kept on the task instance, so each tap starts again from zero.
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				// With TRY_CONNECT_COUNT 3 the checks see count 0, 1 and 2, so at most three calls
				// are made, stopping at the first non-null result.
				String result = null;
				//未获取到值则循环再取(最多 TRY_CONNECT_COUNT 次)
				while(count++<GlobalVar.TRY_CONNECT_COUNT)
				{
					result = mTaskFilesAccess.access(mTokenWithDb, task.ID, mEntId,mEmployeeID);
					if(result!=null)
						break;
				}
				
				return result;
			};
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);  
				
				mCustomProgressDialog.dismiss();
				
				// Null means every attempt returned nothing; only a failure toast is shown and no
				// screen opens.
				if(result==null)
				{
					toastMsg(R.string.toast_fail);
				}
				else{
					// Gson needs the TypeToken subclass to keep the element type Files, otherwise
					// the list would hold untyped maps.
					ArrayList<Files> fileList = mGson.fromJson(result,  
                            new TypeToken<ArrayList<Files>>() {  
                    }.getType());
					
					Intent intent = new Intent(StdTaskDetailActivity.this, TaskFilesActivity.class);
					// The Files list is put as an extra, and both flags false open the list screen
					// read-only.
					intent.putExtra("Files", fileList);
					intent.putExtra("RecID", mStdTask.ID);
					intent.putExtra("FILE_CAN_BE_UPLOAD", false);
					intent.putExtra("FILE_CAN_BE_DELETE", false);
					
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
			
		}.execute();
	}
	
	/**
	* @Description: 获得执行结果清单文件
	**/
	private void accessExecTaskFiles(final StdTask task)
	{
		// Same fetch, retry, parse and open flow as accessCuringTaskFiles, but the data comes from
		// the execution-result file source.
		mCustomProgressDialog.show();
		
		new AsyncTask<Object, Void, String>(){
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				//未获取到值则循环再取(最多 TRY_CONNECT_COUNT 次)
				while(count++<GlobalVar.TRY_CONNECT_COUNT)
				{
					// A null result counts as a failed attempt and triggers the next retry until
					// the limit is reached.
					result = mExecFilesAccess.access(mTokenWithDb, task.ID, mEntId,mEmployeeID);
					if(result!=null)
						break;
				}
				
				return result;
			};
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);  
				
				mCustomProgressDialog.dismiss();
				
				if(result==null)
				{
					toastMsg(R.string.toast_fail);
				}
				else{
					ArrayList<Files> fileList = mGson.fromJson(result,  
                            new TypeToken<ArrayList<Files>>() {  
                    }.getType());
					
					Intent intent = new Intent(StdTaskDetailActivity.this, TaskFilesActivity.class);
					intent.putExtra("Files", fileList);
					// RecID is the task ID, the same one the fetch used, so the list screen is
					// tied to this task.
					intent.putExtra("RecID", mStdTask.ID);
					intent.putExtra("FILE_CAN_BE_UPLOAD", false);
					intent.putExtra("FILE_CAN_BE_DELETE", false);
					
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
			
		}.execute();
	}
}
