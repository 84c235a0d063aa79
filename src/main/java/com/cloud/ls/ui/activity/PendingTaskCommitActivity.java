/*
 * Lets the user commit a pending flow task. onCreate binds the views, then init reads the DayList
 * and PendingTask extras and starts two background loads: the task detail (which then loads the
 * file list) and the candidate next executors. The previous executors are parsed from the
 * PendingTask's separated strings into mPrevExecutorList. The next-executor picker and the
 * attachment screen send their choices back through onActivityResult. newCommitTask checks the
 * input, packs one CuringTaskExecute with the joined executor ids, posts CommitPendingTask, and on
 * success closes the screen and broadcasts a TaskExecute.
 */
package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TaskNodeNextExecutorAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.NewCuringTaskDetail;
import com.cloud.ls.bean.NextExecutor;
import com.cloud.ls.bean.PendingTask;
import com.cloud.ls.bean.PrevExecutor;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.ListViewUtility;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待办任务提交
 *
 */
public class PendingTaskCommitActivity extends BaseActivity
{	
	
    // 请求码
    private static final int REQUEST_GET_NEXT_EXECUTOR = 1;
    
	private EditText et_task_name;
	private EditText et_flow_title;
	private EditText et_remark;
	private EditText et_reason;
	private EditText et_next_executor;
	private Button btn_done;
	private ListView lv_prev_executor;
	private LinearLayout ll_next_executor;
	private RelativeLayout ll_reason;
	private Button btn_files;
	
	/**
	 * Both come from the intent extras "DayList" and "Task". Neither is null-checked, and the
	 * requests and the commit read them directly, so the caller must always supply them.
	 */
	private DayList mDayList;
	private PendingTask mPendingTask;
	/**
	 * Copied from mPendingTask.ExecuteId. It becomes the ID of the committed CuringTaskExecute and
	 * of the broadcast TaskExecute.
	 */
	private String executeId;
	
	/**
	 * Stays null until accessNextExecutors parses a reply. selectNextExecutor treats null as the
	 * signal to fetch again instead of opening the picker.
	 */
	private ArrayList<NextExecutor> mNextExecutors; // 下一步执行人
    /**
     * Set from the picker result, or set automatically when exactly one candidate exists. In that
     * automatic case it is the same list object as mNextExecutors.
     */
    private ArrayList<NextExecutor> mSelectedNextExecutors; // 已选择下一步执行人
	/**
	 * Null until GetFlowTaskDetailByExecDate answers. onResume and the files button both check it
	 * before reading its ids.
	 */
	private NewCuringTaskDetail TaskDetail; // 提交前获取任务执行状态
	private EditText et_task_explain,et_task_detail,et_results_confirm;
	private RelativeLayout rl_task_explain,rl_results_confirm,rl_task_detail;  //内容不为空时才显示
	/**
	 * Null until a non-empty file list arrives or the attachment screen returns its list. It is
	 * passed on as the "Files" extra.
	 */
	private ArrayList<Files> fileList;
	
	/**
	 * Shows TaskDetail.PrevNodes from the server. This is separate from mPrevExecutorList, which
	 * is built from the pending task's own strings.
	 */
	private PrevExecutorItemAdapter mAdapter;
	//获取前一节点执行人信息
	private ArrayList<PrevExecutor> mPrevExecutorList=new ArrayList<PrevExecutor>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_task_commit);
		// initView must run before init, because init and the callbacks it starts write into these
		// views.
		initView();
		init();
	}
	
	/**
	 * 初始化UI
	 */
	private void initView()
	{
		et_task_name = (EditText) findViewById(R.id.et_task_name);
		et_flow_title = (EditText) findViewById(R.id.et_flowchart_title);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_reason = (EditText) findViewById(R.id.et_reason);
		et_next_executor = (EditText) findViewById(R.id.et_next_executor);
		btn_done  = (Button) findViewById(R.id.btn_done);
		btn_files = (Button) findViewById(R.id.btn_files);
		btn_back=(Button) findViewById(R.id.btn_back);
		lv_prev_executor = (ListView) findViewById(R.id.lv_prev_executor);
		ll_next_executor = (LinearLayout) findViewById(R.id.ll_next_executor);
		ll_reason = (RelativeLayout) findViewById(R.id.ll_reason);
		et_task_name = (EditText) findViewById(R.id.et_task_name);
		et_task_explain=(EditText)findViewById(R.id.et_task_explain);
		et_task_detail=(EditText)findViewById(R.id.et_task_detail);
		et_results_confirm=(EditText)findViewById(R.id.et_results_confirm);
		
		rl_task_explain=(RelativeLayout)findViewById(R.id.rl_task_explain);
		rl_results_confirm=(RelativeLayout)findViewById(R.id.rl_results_confirm);
		rl_task_detail=(RelativeLayout)findViewById(R.id.rl_task_detail);
		// These sections stay hidden unless getFlowTaskDetail finds non-empty text for them.
		rl_task_explain.setVisibility(View.GONE);
		rl_results_confirm.setVisibility(View.GONE);
		rl_task_detail.setVisibility(View.GONE);
		
		mCustomProgressDialog=CustomProgressDialog.createDialog(this);
		
		btn_done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				newCommitTask();
			}
		});
		
		btn_files.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PendingTaskCommitActivity.this,TaskFilesActivity.class);
				// If the detail has not arrived yet, the attachment screen receives an empty
				// RecID.
				String strTaskId  = "";
				if(TaskDetail!=null){
					strTaskId = TaskDetail.runNodeExecuteId;
				}
				intent.putExtra("Files", fileList);
				intent.putExtra("RecID", strTaskId);
				intent.putExtra("BusinessType",3);
				// Request code 153 is matched as the file-list case in onActivityResult.
				startActivityForResult(intent, 153);
				PendingTaskCommitActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				PendingTaskCommitActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);				
			}
		});
		
		et_next_executor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectNextExecutor();				
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void init(){
		mDayList = (DayList) getIntent().getSerializableExtra("DayList");
		mPendingTask=(PendingTask) getIntent().getSerializableExtra("Task");
		EditTextUtil.selfAdaptionLines(et_task_explain);
		EditTextUtil.selfAdaptionLines(et_results_confirm);
		
		// The request is asynchronous, so the fields set below are filled at once, while the
		// detail-driven sections fill in later.
		getFlowTaskDetail();
		
		et_task_name.setText(mPendingTask.Name);
		et_flow_title.setText(mPendingTask.Title);
		executeId=mPendingTask.ExecuteId;
		// IsFinalNode 1 hides the next-executor row. newCommitTask only demands a selection when
		// IsFinalNode is 0.
		if(mPendingTask.IsFinalNode==1){
			ll_next_executor.setVisibility(View.GONE);
		}
		// PrevOperatorIds separates groups with '*' and ids inside a group with ','. Only the
		// first group is used. For example, "a,b*c" gives ids a and b. PrevOperators and GTaskIds
		// are cut the same way.
		if(mPendingTask.PrevOperatorIds!=null){
			String firstId=mPendingTask.PrevOperatorIds.split("\\*")[0];
			String firstName=null;
			if(!TextUtils.isEmpty(mPendingTask.PrevOperators)){
				firstName=mPendingTask.PrevOperators.split("\\*")[0];
			}
			String firstRunRecId=null;
			if(!TextUtils.isEmpty(mPendingTask.PrevRunRecIds)){
				firstRunRecId=mPendingTask.PrevRunRecIds.split(",")[0];
			}
			String firstGTaskId=null;
			if(!TextUtils.isEmpty(mPendingTask.GTaskIds)){
				firstGTaskId=mPendingTask.GTaskIds.split("\\*")[0];
			}
			String[] ids=firstId.split(",");
			// Without names, this array holds nulls, so each PrevExecutor.Name is null.
			String[] names=firstName!=null?firstName.split(","):new String[ids.length];
			// PrevRunRecIds uses the opposite separators: ',' between groups and '*' inside one.
			// For example, "r1*r2,r3" gives r1 and r2. Names and run record ids are matched to ids
			// by position, so each one given needs at least as many entries as ids.
			String[] runRecIds=firstRunRecId!=null?firstRunRecId.split("\\*"):new String[0];
			for (int i = 0, length =ids.length; i < length; i++)
			{
				PrevExecutor pe=new PrevExecutor();
				pe.ID=ids[i];
				pe.Name=names[i];
				pe.GTaskID=firstGTaskId;
				// A missing run record id becomes "", so the joined list sent on commit keeps one
				// slot per executor.
				pe.RunRecID=i<runRecIds.length?runRecIds[i]:"";
				mPrevExecutorList.add(pe);
			}
		}
		// Fetching early lets a single candidate be preselected before the user taps the field.
		accessNextExecutors();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, while TaskDetail is still null. The guard makes
		// the file list refresh only on later returns, such as coming back from the attachment
		// screen.
		if (TaskDetail!=null) 
		{
			getFileList();
		}
	}
	
	/**
	 * 页面跳转的回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, which keeps the previous selection and files.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
				case REQUEST_GET_NEXT_EXECUTOR:
	 				 mSelectedNextExecutors=(ArrayList<NextExecutor>) data.getSerializableExtra("SelectExecutors");
	 				 if(mSelectedNextExecutors!=null&&mSelectedNextExecutors.size()>0){
	 					StringBuilder sb=new StringBuilder();
	 					for(NextExecutor element:mSelectedNextExecutors){
	 						sb.append(element.NAME).append(",");
	 					}
	 					// The loop leaves a trailing comma, which is cut off here. For example,
	 					// names A and B build "A,B," and display "A,B".
	 					et_next_executor.setText(sb.toString().substring(0, sb.toString().length()-1));
	 				 }else{
	 					 // An empty return clears the text. mSelectedNextExecutors then holds an
	 					 // empty list, so commit is refused for a non-final node.
	 					 et_next_executor.setText("");
	 				 }
					break;
				case 153://文件列表
					// Replaces the list with the one the attachment screen returned. A later
					// getFileList from onResume may overwrite it again.
					fileList = (ArrayList<Files>) data.getSerializableExtra("Files");
					break;
			}
		}
	}
	
	/**
	 * 获取文件列表
	 */
	private void getFileList(){
		// Reads TaskDetail's ids, so it must only run after the detail has arrived.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("taskId", mPendingTask.TaskId);
		paramMap.put("eeID", mEntUserId);
		paramMap.put("nodeId", mPendingTask.NodeId);
		paramMap.put("runNodeId", mPendingTask.RunNodeId);
		paramMap.put("executeId", TaskDetail.ExecuteId);
		paramMap.put("runNodeExecuteId", TaskDetail.runNodeExecuteId);
		WebApi getTaskNodeFilesApi = new WebApi(paramMap, "GetTaskNodeFilesList", true);
		getTaskNodeFilesApi.arrayRequest(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.i(getClass().getSimpleName(), response.toString() );
				ArrayList<Files> files = mGson.fromJson(response.toString(), new TypeToken<ArrayList<Files>>(){}.getType());
				// An empty reply leaves the current fileList and button label unchanged. A
				// non-empty reply replaces the contents and shows the new count.
				if(!files.isEmpty()){
					if (fileList ==null) {
						fileList = new ArrayList<Files>();
					}else {
						fileList.clear();
					}
					fileList.addAll(files);
					btn_files.setText("附件("+fileList.size()+")");
				}
			}
		}, null);
	}
	
	/**
	 * 获取流程任务详情
	 */
	private void getFlowTaskDetail(){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("taskId", mPendingTask.TaskId);
		paramMap.put("eeID", mEntUserId);
		paramMap.put("execDate", mDayList.ExecDate);
		paramMap.put("nodeId", mPendingTask.NodeId);
		paramMap.put("runNodeId", mPendingTask.RunNodeId);
		
		paramMap.put("executeId", mPendingTask.ExecutorId);
		paramMap.put("runNodeExecuteId", mPendingTask.RunNodeId);
		WebApi getFlowTaskDetailApi = new WebApi(paramMap, "GetFlowTaskDetailByExecDate");
		getFlowTaskDetailApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(getClass().getSimpleName(), response.toString() );
				// A null result skips all the view updates and the chained file load below.
				TaskDetail = mGson.fromJson(response.toString(), NewCuringTaskDetail.class);
				if (TaskDetail!=null) {
					btn_files.setText(getResources().getString(R.string.btn_file)+"("+TaskDetail.FilesCount+")");
					
					// Each section becomes visible only when its text is neither null nor empty.
					if(TaskDetail.TaskDefines!=null && !"".equals(TaskDetail.TaskDefines)){
						rl_results_confirm.setVisibility(View.VISIBLE);
						et_results_confirm.setText(TaskDetail.TaskDefines);
					}
					if(TaskDetail.WorkContent!=null && !"".equals(TaskDetail.WorkContent)){
						rl_task_explain.setVisibility(View.VISIBLE);
						et_task_explain.setText(TaskDetail.WorkContent);
					}
					if(TaskDetail.Remark!=null && !"".equals(TaskDetail.Remark)){
						rl_task_detail.setVisibility(View.VISIBLE);
						et_task_detail.setText(TaskDetail.Remark);
					}
					
					// With PrevNodes present, the earlier nodes are listed. Otherwise the list is
					// hidden and the reason row shows the pending task's Remark.
					if(TaskDetail.PrevNodes!=null){
						mAdapter= new PrevExecutorItemAdapter(PendingTaskCommitActivity.this,TaskDetail.PrevNodes);
						lv_prev_executor.setAdapter(mAdapter);
						// Sizes the list view from its rows after the adapter is set.
						new ListViewUtility().setListViewHeightBasedOnChildren(lv_prev_executor);
					}else{
						lv_prev_executor.setVisibility(View.GONE);
						ll_reason.setVisibility(View.VISIBLE);
						et_reason.setText(mPendingTask.Remark);
					}
					
					// The first file load is chained here because it needs TaskDetail's execute
					// ids.
					getFileList();
				}
			}
		}, null);
	}
	
	/**
	 * 选择下一步执行人
	 */
	private void selectNextExecutor(){
		// Null means the first fetch has not finished or has failed. This tap only retries, so the
		// user must tap again after a successful fetch to open the picker.
		if(mNextExecutors==null){
			accessNextExecutors();
		}else{
			showNextExecutors_v2();	 
		}		
	}
	
	/**
	 * 显示下一步执行人
	 */
	private void showNextExecutors_v2(){
		if(mNextExecutors!=null){
	         Intent intent=new Intent(this,SelectExecuterActivity.class);
	         Bundle bundle=new Bundle();
	         // Sends all candidates, plus the current selection when there is one, so the picker
	         // can show what is already chosen.
	         bundle.putSerializable("Executors", mNextExecutors);
	         if(mSelectedNextExecutors!=null){
	             bundle.putSerializable("SelectedNextExecutors", mSelectedNextExecutors);
	         }
	         intent.putExtras(bundle);
	         startActivityForResult(intent, REQUEST_GET_NEXT_EXECUTOR);
	         overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}
	
	/**
	 * 访问下一步执行人
	 */
	private TaskNodeNextExecutorAccess mNextExecutorAccess = new TaskNodeNextExecutorAccess();
	
	private void accessNextExecutors(){
		new AsyncTask<Object, Void, String>(){
			// Tries at most GlobalVar.TRY_CONNECT_COUNT times and stops at the first non-null
			// reply. For example, with 3, the third failed attempt ends the loop with null.
			int count=0;
			@Override
			protected String doInBackground(Object... params) {
				String result=null;
				while(count++<GlobalVar.TRY_CONNECT_COUNT){
					result=mNextExecutorAccess.access(mTokenWithDb,mEntUserId,mPendingTask.NodeId);
				    if(result!=null){
						break;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result==null){
					// If every attempt fails, mNextExecutors stays null and the next tap on the
					// field retries.
					Toast.makeText(PendingTaskCommitActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}else{
					NextExecutor[] executorArray=mGson.fromJson(result, NextExecutor[].class);
					if(executorArray!=null){
						int length=executorArray.length;
						mNextExecutors=new ArrayList<NextExecutor>();
						for(int i=0;i<length;i++){
							mNextExecutors.add(executorArray[i]);
						}
						// A single candidate is chosen automatically, so non-final nodes can be
						// committed without opening the picker.
						if(mNextExecutors.size()==1){
							mSelectedNextExecutors=mNextExecutors;
							et_next_executor.setText(mNextExecutors.get(0).NAME);
						}
					}
				}
			}
			
		}.execute();
	}
	
	/**
	 * 提交
	 */
	private void newCommitTask(){
		// Checks run in order: the flow title must be non-blank, then a non-final node needs at
		// least one next executor. Only after both pass is anything sent.
		if (TextUtils.isEmpty(et_flow_title.getText().toString().trim())) 
		{
			toastMsg(R.string.tv_flow_name_not_null);
		}
		else if(mPendingTask.IsFinalNode==0 && (mSelectedNextExecutors == null || mSelectedNextExecutors.isEmpty())){
			Toast.makeText(this, getResources().getString(R.string.toast_select_next_executor),Toast.LENGTH_SHORT).show();
		}
		else{
			
			// GTaskIds is cut on ',' here, while init cuts it on '*'. For example, "g1,g2" gives
			// [g1, g2], and a string without commas becomes one element.
			List<String> gTaskIdList=new ArrayList<String>();
			if(mPendingTask.GTaskIds!=null){
				if(mPendingTask.GTaskIds.indexOf(",")<0){
					gTaskIdList.add(mPendingTask.GTaskIds);
				}else{
					String[] taskIdArr = mPendingTask.GTaskIds.split(",");
					for (String string : taskIdArr) 
					{
						gTaskIdList.add(string);
					}
				}
			}
			
			StringBuffer FcRunRecIds = new StringBuffer();
			StringBuilder prevOperatorIdsSb=new StringBuilder();
			// Joins each previous executor's RunRecID and ID in the same order. For example, ids
			// a,b with run ids r1 and "" give "a,b" and "r1,", so the positions still line up.
			if(mPrevExecutorList!=null&&mPrevExecutorList.size()>0){
				for(PrevExecutor prevExecutor:mPrevExecutorList){
					FcRunRecIds.append(prevExecutor.RunRecID).append(",");
					prevOperatorIdsSb.append(prevExecutor.ID).append(",");
				}
			}
			// Drops the trailing comma added by the loop. A builder that is still empty is left as
			// it is.
			if(FcRunRecIds.length()>0){
				FcRunRecIds.deleteCharAt(FcRunRecIds.length()-1);
			}
			if(prevOperatorIdsSb.length()>0){
				prevOperatorIdsSb.deleteCharAt(prevOperatorIdsSb.length()-1);
			}
			// Joins the chosen executor ids with commas, adding no comma after the last one.
			StringBuilder nextExeids=new StringBuilder();
			if(mSelectedNextExecutors!=null){
				for(int i=0;i<mSelectedNextExecutors.size();i++){
					if(mSelectedNextExecutors.size()-i>1){
						nextExeids.append(mSelectedNextExecutors.get(i).ID).append(",");
					}else{
						nextExeids.append(mSelectedNextExecutors.get(i).ID);
					}
				}
			}
			// Only one execute record is sent, wrapped in a list as the "ctes" parameter.
			ArrayList<CuringTaskExecute> ctes=new ArrayList<CuringTaskExecute>();
			CuringTaskExecute cte = new CuringTaskExecute();
			cte.ID = executeId;
			cte.NodeId = mPendingTask.NodeId;
			cte.ExecDate=mDayList.ExecDate;
			cte.Remark=et_remark.getText().toString();
			cte.BackExecutorIds=nextExeids.toString();//下一节点执行人
			cte.PrevExecutorIds=prevOperatorIdsSb.toString();//前一执行节点人
			cte.PrevFcRunRecIds=FcRunRecIds.toString();
			
			ctes.add(cte);
			// 构造参数
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("token", mTokenWithDb);
			paramMap.put("pdl", mGson.toJson(mDayList));
			paramMap.put("ctes", mGson.toJson(ctes));
			paramMap.put("gTaskIds", mGson.toJson(gTaskIdList));
			paramMap.put("operatorID", mEntUserId);
			paramMap.put("operatorName", mName);
			paramMap.put("entID", mEntId);
			// nextNodeExecutors is added only when at least one id exists. It is sent as a JSON
			// array of those ids.
			if (!("".equals(nextExeids.toString().trim())))
	        {
		        paramMap.put("nextNodeExecutors", mGson.toJson(nextExeids.toString().split(",")));
	        }
			WebApi pendingTaskCommitApi = new WebApi(paramMap, "CommitPendingTask");
			pendingTaskCommitApi.request(new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					ReturnInfo info = mGson.fromJson(response.toString(), ReturnInfo.class);
					// IsError alone decides between the failure toast and the success path.
					if (info.IsError ) 
					{
						Toast.makeText(PendingTaskCommitActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(PendingTaskCommitActivity.this, getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
						// The broadcast below is still sent after finish, because finish only
						// schedules the close.
						PendingTaskCommitActivity.this.finish();
						PendingTaskCommitActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						 
						TaskExecute taskExecute = new TaskExecute();
						taskExecute.ExecuteId = executeId;
						taskExecute.TN = mPendingTask.Name;
						taskExecute.ExecDate=mDayList.ExecDate;
						taskExecute.Remark=et_remark.getText().toString();
						taskExecute.Title = mPendingTask.Title;
						taskExecute.FN = mPendingTask.FlowName;
						if (mPendingTask.IsFinalNode > 0) 
						{
							taskExecute.F = 4;
						}
						else {
							taskExecute.F = 4;
						}
						Intent intent = new Intent();
						// Receivers get the day list id and the updated TaskExecute, so they can
						// refresh that entry.
						intent.setAction("ltools.intent.action.daylist.taskexecute");
						intent.putExtra("DayListID", mDayList.ID);
						intent.putExtra("TaskExecute", taskExecute);
						sendBroadcast(intent); 
					}	
				}
			}, null);
		}
	}
	
	/**
	 * Caches a row's three text views so a recycled row skips the findViewById calls.
	 */
	static class ViewHolder 
	{
		TextView tv_node_count,tv_exec_person,tv_exec_time;
	}
	
	/**
	 * 前一执行节点人信息Adapter
	 */
	public class PrevExecutorItemAdapter extends BaseAdapter
	{	
		private LayoutInflater mInflater;
		/**
		 * The server's previous-node list. It differs from the activity's field of the same name.
		 */
		private List<NewCuringTaskDetail.prevNodeDetail> mPrevExecutorList;
		
		public PrevExecutorItemAdapter(Context context,List<NewCuringTaskDetail.prevNodeDetail> PrevExecutorList)
		{
			mInflater = LayoutInflater.from(context);
			mPrevExecutorList = PrevExecutorList;
		}

		@Override
		public int getCount() 
		{
			// A null list gives zero rows, so getView is never asked for one.
			return mPrevExecutorList!=null? mPrevExecutorList.size():0;
		}

		@Override
		public Object getItem(int position) 
		{
			return mPrevExecutorList!=null? mPrevExecutorList.get(position):null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) 
		{
			ViewHolder holder;
			// Inflates a row only when no view is recycled. A recycled view brings its holder back
			// through its tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.daily_prev_executor_item,parent, false);
				holder = new ViewHolder();			
				
				holder.tv_node_count=(TextView)convertView.findViewById(R.id.tv_node_count);
				holder.tv_exec_person=(TextView)convertView.findViewById(R.id.tv_exec_person);
				holder.tv_exec_time=(TextView)convertView.findViewById(R.id.tv_exec_time);
				
				convertView.setTag(holder);
				
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			NewCuringTaskDetail.prevNodeDetail task = mPrevExecutorList.get(position);
			
			// The node label puts task.Index between two string resources.
			holder.tv_node_count.setText(new StringBuffer().append(getResources().getString(R.string.tv_but)).append(task.Index).append(getResources().getString(R.string.tv_node)));
			holder.tv_exec_person.setText(task.Operator);
			holder.tv_exec_time.setText(task.ExecDate);
			
			return convertView;
		}
		
	}
}
