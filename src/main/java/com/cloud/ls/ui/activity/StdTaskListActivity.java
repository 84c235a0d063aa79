/*
 * Lists an employee's standard tasks in two sections and opens the detail of a tapped task. init
 * reads a StdTaskList and an Employee from the intent, fills one ListView from PostTask and one
 * from CuringTask, and hides a section when its list is null or empty. Each row's click calls
 * getTaskDetailForApi. That method posts the task ID, the employee's ID, the token and the
 * enterprise ID to the "GetCuringTaskDetail_V2" web call. It parses the JSON reply into a
 * TaskDetailVo and starts TaskDetailActivity with it. Both adapters share the same view-holder
 * pattern and differ only in row layout.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.StdTask;
import com.cloud.ls.bean.StdTaskList;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.ParamsMapUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Both list sections come from a single intent extra; nothing here fetches the list itself.
 */
public class StdTaskListActivity extends BaseActivity {
	private RelativeLayout rl_post_task;
	private RelativeLayout rl_curing_task;
	private ListView lv_post_task;
	private ListView lv_curing_task;
	private TextView tv_title;
	
	/**
	 * Read from the "StdTask" extra; despite that key it holds both task lists.
	 */
	private StdTaskList mStdTaskList;
	/**
	 * Its ID is sent as eeID in every detail request, and its name builds the screen title.
	 */
	private Employee mEmployee;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_std_task_list);
		
		initView();
		
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	
	/**
	 * Binds views and creates the progress dialog before init fills the lists.
	 */
	private void initView()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		rl_post_task = (RelativeLayout) findViewById(R.id.rl_post_task);
		rl_curing_task = (RelativeLayout) findViewById(R.id.rl_curing_task);
		lv_post_task = (ListView) findViewById(R.id.lv_post_task);
		lv_curing_task = (ListView) findViewById(R.id.lv_curing_task);
		tv_title = (TextView) findViewById(R.id.tv_name);
		
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StdTaskListActivity.this.finish();
				StdTaskListActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void init()
	{
		mStdTaskList = (StdTaskList)getIntent().getSerializableExtra("StdTask");
		mEmployee = (Employee)getIntent().getSerializableExtra("Employee");
		if(mStdTaskList!=null)
		{
			// An empty or null list hides both the section header and its ListView, so no empty
			// section appears.
			if(mStdTaskList.PostTask!=null&&mStdTaskList.PostTask.size()!=0)
			{
				lv_post_task.setAdapter(new PostTaskItemAdapter(this, mStdTaskList.PostTask));
				// Runs after setAdapter so the utility can see the adapter's rows when it sets the
				// list height.
				new ListViewUtility().setListViewHeightBasedOnChildren(lv_post_task);
			}
			else
			{
				rl_post_task.setVisibility(View.GONE);
				lv_post_task.setVisibility(View.GONE);
			}
			
			if(mStdTaskList.CuringTask!=null&&mStdTaskList.CuringTask.size()!=0)
			{
				lv_curing_task.setAdapter(new CuringTaskItemAdapter(this, mStdTaskList.CuringTask));
				new ListViewUtility().setListViewHeightBasedOnChildren(lv_curing_task);
			}
			else
			{
				rl_curing_task.setVisibility(View.GONE);
				lv_curing_task.setVisibility(View.GONE);
			}
		}
		
		if(mEmployee !=null)
		{
			// Title is the employee's name followed by the "的岗位任务" suffix, for example a name plus
			// that suffix.
			tv_title.setText(new StringBuilder(mEmployee.Name).append("的岗位任务"));
		}
	}
	
	/**
	 * The request body takes eeID from mEmployee, and the reply is handled on the listener given
	 * to WebApi.request.
	 */
	private void getTaskDetailForApi(final StdTask task,String mTokenWithDb,String mEntId ,String eeID)
	{
		HashMap<String, Object> param = new HashMap<String, Object>();
		
 		// The "id" key carries the tapped task's ID; pageSize is fixed at 10.
 		param.put("id", task.ID);
 		param.put("eeID", mEmployee.ID);
 		param.put("token", mTokenWithDb);
 		param.put("entID", mEntId);
 		param.put("pageSize", 10);
 		ParamsMapUtil.clearNullValForMap(param);
 		
 		// The second argument names the server method, and the map above becomes its parameters.
 		WebApi getTaskDetailApi  = new WebApi(param, "GetCuringTaskDetail_V2");
		getTaskDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				TaskDetailVo tdVo = null;
				// A null reply or a parse that yields null ends here silently, so the tap has no
				// visible effect.
				if(response!=null){
					tdVo = new Gson().fromJson(response.toString(), TaskDetailVo.class);
				}
				if(tdVo==null){
					return;
				}
				
				// The task's title and ID are written onto the parsed object, so the detail screen
				// uses the list's values for these two fields.
				tdVo.setTaskName(task.TITLE);
				tdVo.setID(task.ID);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("TaskDetailVo", tdVo);
				Intent intent = new Intent(StdTaskListActivity.this, TaskDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			
		}, null);
		
	}
	
	/**
	 * Adapter over the post tasks; the item ID is simply the row position.
	 */
	class PostTaskItemAdapter extends BaseAdapter {  
	    private LayoutInflater mInflater;// LayoutInflater，用来加载我们自己的布局  
	    private ArrayList<StdTask> mTasks;
	  
		public PostTaskItemAdapter(Context context, ArrayList<StdTask> tasks) {
			this.mInflater = LayoutInflater.from(context);
			mTasks = tasks;
		}
  
		public int getCount() {
			return mTasks.size();
		}
  
		public Object getItem(int i) {
			return mTasks.get(i);
		}
  
		public long getItemId(int i) {
			return i;
		}
  
		/**
		 * Rows are recycled: a new row is inflated only when convertView is null, otherwise its
		 * cached holder is reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder1 holder;  
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.share_post_task_item, parent, false);
				holder = new ViewHolder1();
				
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				
				convertView.setTag(holder);
			}
			else {     
	              holder = (ViewHolder1) convertView.getTag();     
	        }   
			
			final StdTask task = mTasks.get(position);
			holder.tv_title.setText(task.TITLE);
			
			// The listener is set again on every bind, because a recycled row can show a different
			// task and must capture the current one.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getTaskDetailForApi(task,GlobalVar.getTokenWithDb(), GlobalVar.getEntId(), GlobalVar.getEntUserId());
				}
			});
  
			return convertView;
		}
		
		
	}
	
	/**
	 * Caches the row's title view, so findViewById runs once per inflated row and not on every
	 * bind.
	 */
	static class ViewHolder1
	{
		public CheckBox cb_select; 
		public TextView tv_title;
	}
	
	/**
	 * Same as PostTaskItemAdapter but inflates the curing-task row layout; a tap also opens the
	 * detail screen through getTaskDetailForApi.
	 */
	public class CuringTaskItemAdapter extends BaseAdapter {  
	    private LayoutInflater mInflater;// LayoutInflater，用来加载我们自己的布局  
	    private ArrayList<StdTask> mTasks;
	  
		public CuringTaskItemAdapter(Context context, ArrayList<StdTask> tasks) {
			this.mInflater = LayoutInflater.from(context);
			mTasks = tasks;
		}
  
		public int getCount() {
			return mTasks.size();
		}
  
		public Object getItem(int i) {
			return mTasks.get(i);
		}
  
		public long getItemId(int i) {
			return i;
		}
  
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder2 holder;  
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.share_curing_task_item, parent, false);
				holder = new ViewHolder2();
				
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				
				convertView.setTag(holder);
			}
			else {     
	              holder = (ViewHolder2) convertView.getTag();     
	        }   
			
			final StdTask task = mTasks.get(position);
			holder.tv_title.setText(task.TITLE);
			
			// As in the post-task adapter, the listener is rebound so a recycled row opens the
			// task now shown in it.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getTaskDetailForApi(task,GlobalVar.getTokenWithDb(), GlobalVar.getEntId(), GlobalVar.getEntUserId());
				}
			});
  
			return convertView;
		}
		
		
	}
	
	/**
	 * Holder for curing-task rows, set as the row tag and read back when the row is recycled.
	 */
	static class ViewHolder2
	{
		public CheckBox cb_select; 
		public TextView tv_title;
	}
}
