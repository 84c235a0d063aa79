/*
 * Shows a paged, pull-to-refresh list of temporary tasks that come from one of three web
 * endpoints, chosen by the Action extra. onCreate runs initView and then init; init reads the
 * launch extras and starts the first load. accessExecTask, accessNoneExecTask and
 * accessDispatchTask each build a parameter map from the shared filter fields and send it through
 * WebApi. Their listeners fill mTaskList, which the adapter renders directly. The search button,
 * the list's pull gestures and the results of child screens all re-run one of these loaders, so
 * the filter fields, mAction and mPageIndex carry state between calls.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.bean.TempTaskExecutor;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Implements the XListView listener so that pulling down calls onRefresh and scrolling to the end
 * calls onLoadMore.
 */
public class TaskSearchResultActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Holds the 1-based page last requested; it is 0 until the first load, and every loader sets
	 * it before building its request.
	 */
	private int mPageIndex = 0 ;
	private Button btn_search , btn_more;
	private EditText et_search_txt;
	private XListView lv_task;
	private TaskSearchResultItemAdapter mAdapter;
	
	// request code
	private final static int REQUEST_CODE_COMMIT_TASK = 18;				// 任务执行一步处理结果
	private final static int REQUEST_CODE_SENDBACK_TASK = 17;			// 退回指派任务
	private final static int REQUEST_CODE_SUPERVISE_TASK = 19;			// 任务督办一步处理结果
	private final static int REQUEST_CODE_EDIT_TASK = 25;				// 臨時任務編輯返回
	private final static int REQUEST_CODE_DELETE_TASK = 32;				// 刪除臨時任務
	private final static int REQUEST_CODE_MORE_QUERY_CONDITIONS = 20; 	// 执行中的临时任务,进行更多条件查询
	private final static int REQUEST_CODE_MORE_QUERY_CONDITIONS_ASSIGN = 21; 	// 指派中的临时任务,进行更多条件查询
	private final static int REQUEST_CODE_MORE_QUERY_CONDITIONS_SUPERVISE = 22; //督导中的临时任务,进行更多条件查询
	private final static int REQUEST_CODE_MORE_QUERY_CONDITIONS_INFORM = 23; 	//告知中的临时任务,进行更多条件查询
	private final static int REQUEST_CODE_MORE_QUERY_CONDITIONS_DISPATCH = 24;  //任务调度中的临时任务,进行更多条件查询
	
	// parameters
	private String mTaskStatus;
	/**
	 * Holds the search-box text captured by the search button; it stays null until the first
	 * search, so the first load sends a null title.
	 */
	private String mTitle;
	private String mStartBeginDate;
	private String mStartEndDate;
	private String mOverBeginDate;
	private String mOverEndDate;
	/**
	 * Sent as "status" by accessExecTask and as "execType" by accessNoneExecTask.
	 */
	private int mExecStatus;
	private int mType;
	/**
	 * Selects the loader and the condition screen: 1 uses accessExecTask, 2, 3 and 4 use
	 * accessNoneExecTask, and 5 uses accessDispatchTask; any other value loads nothing.
	 */
	private int mAction;
	
	/**
	 * Gives the list's refresh time a minute-precision stamp.
	 */
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * The adapter shares this list object, so any clear or add here shows up on the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<CalendarTask> mTaskList = new ArrayList<CalendarTask>();
	/**
	 * Serialized to JSON as "execIds" or "dispatchIds"; it is filled from launch extras or from a
	 * condition screen.
	 */
	private ArrayList<String> mExecIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_search_result);
		initView();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A dialog is created here only when initView has not already made one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the list and filters untouched.
		if(resultCode == RESULT_OK){
			int taskStatus = data.getIntExtra("TaskStatus", -1);
			String taskId = data.getStringExtra("ID");
			String title = data.getStringExtra("Title");
			switch (requestCode) {
			case REQUEST_CODE_MORE_QUERY_CONDITIONS:
				// The condition screen can change mAction, so later searches, refreshes and
				// load-mores use the loader chosen here.
				mAction = data.getIntExtra("Action", 0);
				mStartBeginDate = data.getStringExtra("StartBeginDate");
				mStartEndDate = data.getStringExtra("StartEndDate");
				mOverBeginDate = data.getStringExtra("OverBeginDate");
				mOverEndDate = data.getStringExtra("OverEndDate");
				mExecStatus = data.getIntExtra("ExecStatus", 0);
				// With every filter empty and status 0, the current results stay as they are and
				// no request is sent.
				if(mStartBeginDate.equals("") && mStartEndDate.equals("") && mOverBeginDate.equals("") && mOverEndDate.equals("") && mExecStatus == 0) {
					//跳回页面，不做任何处理
				}else {
					accessExecTask(false);
				}
				break;

			case REQUEST_CODE_MORE_QUERY_CONDITIONS_ASSIGN:
			case REQUEST_CODE_MORE_QUERY_CONDITIONS_SUPERVISE:
				mAction = data.getIntExtra("Action", 0);
				mType =data.getIntExtra("Type", 0);
				mStartBeginDate =data.getStringExtra("StartBeginDate");
				mStartEndDate =data.getStringExtra("StartEndDate");
				mOverBeginDate =data.getStringExtra("OverBeginDate");
				mOverEndDate =data.getStringExtra("OverEndDate");
				mExecStatus =data.getIntExtra("ExecStatus", 0);
				mTaskStatus =data.getStringExtra("TaskStatus");
				mExecIds = (ArrayList<String>)data.getSerializableExtra("ExecIds");
				// Unlike the exec case, this check also needs an empty task status and an empty
				// ExecIds list before it skips the reload.
				if(mTaskStatus.equals("") && mStartBeginDate.equals("") && mStartEndDate.equals("") && mOverBeginDate.equals("") && mOverEndDate.equals("") && mExecStatus == 0 && mExecIds.size() == 0) {
					//跳回页面，不做任何处理
				}else {
					accessNoneExecTask(false);
				}
				break;
				
			case REQUEST_CODE_MORE_QUERY_CONDITIONS_INFORM:
				mAction = data.getIntExtra("Action", 0);
				mType =data.getIntExtra("Type", 0);
				mStartBeginDate =data.getStringExtra("StartBeginDate");
				mStartEndDate =data.getStringExtra("StartEndDate");
				mOverBeginDate =data.getStringExtra("OverBeginDate");
				mOverEndDate =data.getStringExtra("OverEndDate");
				mTaskStatus =data.getStringExtra("TaskStatus");
				mExecIds = (ArrayList<String>)data.getSerializableExtra("ExecIds");
				// ExecStatus and ExecIds are not part of this empty check, so date and status
				// filters alone decide whether the list reloads.
				if(mTaskStatus.equals("") && mStartBeginDate.equals("") && mStartEndDate.equals("") && mOverBeginDate.equals("") && mOverEndDate.equals("")) {
					//跳回页面，不做任何处理
				}else {
					accessNoneExecTask(false);
				}
				break;
			case REQUEST_CODE_MORE_QUERY_CONDITIONS_DISPATCH:
				mAction = data.getIntExtra("Action", 0);
				mType =data.getIntExtra("Type", 0);
				mExecIds = (ArrayList<String>)data.getSerializableExtra("ExecIds");
				// Dispatch conditions carry only ExecIds, so the list reloads only when at least
				// one id was chosen.
				if(mExecIds.size() != 0) {
					accessDispatchTask(false);
				}
				break;
				
				
			case REQUEST_CODE_SENDBACK_TASK:
				// A TaskStatus of -1 (the default when the extra is absent) means nothing changed,
				// and the row is left as it is.
				if (taskStatus != -1) {
					TempTaskExecutor executor = (TempTaskExecutor) data.getSerializableExtra("Executors");
					// The row is matched by the executor's ID, not by the "ID" extra that the
					// other task cases use.
					String strTaskId = executor.ID;
					int status = executor.Status;
					int size = mTaskList.size();
					for (int i = 0; i < size; i++) {
						CalendarTask task = mTaskList.get(i);
						// Only the first row with a matching ID is updated, and the title is kept
						// when no new one is returned.
						if (task.ID.equals(strTaskId)) {
							if (title != null) {
								task.T = title;
							}
							task.F = status;
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			case REQUEST_CODE_COMMIT_TASK:
			case REQUEST_CODE_SUPERVISE_TASK:
			case REQUEST_CODE_EDIT_TASK:
				if (taskStatus != -1) {
					int length = mTaskList.size();
					for (int i = 0; i < length; i++) {
						// The first row whose ID matches gets both the new status flags and the
						// returned title; the title is set even when it is null.
						if (mTaskList.get(i).ID.equals(taskId)) {
							mTaskList.get(i).F = taskStatus;
							mTaskList.get(i).T = title;
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			case REQUEST_CODE_DELETE_TASK:
				// Any confirmed return from the detail screen reloads page 1 with the current
				// filters, because a deletion there cannot be patched into the list.
				onRefresh();
				break;
			}	
		}
	}
	
	private void initView() {
		btn_back = (Button)findViewById(R.id.btn_back);
		lv_task = (XListView)findViewById(R.id.lv_tasks);
		et_search_txt = (EditText)findViewById(R.id.et_search_txt);
		btn_search = (Button)findViewById(R.id.btn_search);
		btn_more = (Button)findViewById(R.id.btn_more);
		
		// Pull-to-load is switched on so onLoadMore can fetch further pages.
		lv_task.setXListViewListener(this);
		lv_task.setPullLoadEnable(true);
		lv_task.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
		
		progress_bar = (ProgressBar)findViewById(R.id.progress);
		// Creating the dialog here means onResume sees it as non-null and does not create a second
		// one.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is read only when the button is pressed; the loaders encode it later,
				// and the other filters keep their last values.
				mTitle = et_search_txt.getText().toString();
				// Each search restarts at page 1 through the loader that matches the current mode.
				if (mAction == 1) {
					accessExecTask(false);
				} else if(mAction == 2 || mAction == 3 || mAction == 4){
					accessNoneExecTask(false);
				}else if(mAction == 5) {
					accessDispatchTask(false);
				}
			}
		});
		
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The condition screen opened depends on the mode, and each uses its own request
				// code, so onActivityResult knows which extras to read.
				if(mAction == 1) {
					Intent intent = new Intent(TaskSearchResultActivity.this, MyTaskSearchActivity.class);
					startActivityForResult(intent, REQUEST_CODE_MORE_QUERY_CONDITIONS);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else if(mAction == 2) {
					Intent intent = new Intent(TaskSearchResultActivity.this, AssignTaskSearchActivity.class);
					startActivityForResult(intent, REQUEST_CODE_MORE_QUERY_CONDITIONS_ASSIGN);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else if(mAction == 3) {
					Intent intent = new Intent(TaskSearchResultActivity.this, SuperviseTaskSearchActivity.class);
					startActivityForResult(intent, REQUEST_CODE_MORE_QUERY_CONDITIONS_SUPERVISE);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else if(mAction == 4) {
					Intent intent = new Intent(TaskSearchResultActivity.this, InformTaskSearchActivity.class);
					startActivityForResult(intent, REQUEST_CODE_MORE_QUERY_CONDITIONS_INFORM);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else if(mAction == 5) {
					Intent intent = new Intent(TaskSearchResultActivity.this, DispatchTaskSearchActivity.class);
					startActivityForResult(intent, REQUEST_CODE_MORE_QUERY_CONDITIONS_DISPATCH);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}	
		});
	}
	
	private void init(){
		// The adapter is attached before any request so that responses have a list view to update.
		mAdapter = new TaskSearchResultItemAdapter(this, mTaskList);
		lv_task.setAdapter(mAdapter);
		
		mType = getIntent().getIntExtra("Type", 0);
		mAction = getIntent().getIntExtra("Action", 0);
		mExecStatus = getIntent().getIntExtra("ExecStatus", 0);
		// The launch extras set type, mode, status and ids; the date and title filters start as
		// null.
		mExecIds = (ArrayList<String>)getIntent().getSerializableExtra("ExecIds");
		
		if(mAction == 1){
			accessExecTask(false);
		} else if(mAction == 2 || mAction == 3 || mAction == 4){
			accessNoneExecTask(false);
		} else if(mAction == 5) {
			accessDispatchTask(false);
		}
	}
	
	/**
	 * 执行的临时任务
	 */
	private void accessExecTask(final boolean loadMore){
		// Keeping the previous page lets a failed request roll back. For example, on page 3 a
		// load-more asks for page 4, and a failure sets the index back to 3.
		final int oldPageIndex = mPageIndex;
		if(loadMore){
			++mPageIndex;
		} else {
			// A refresh or a new search always starts again from the first page.
			mPageIndex = 1;
		}

		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("status", mExecStatus);
		map.put("pageSize", 10);
		map.put("beginStartDate", mStartBeginDate);
		String title = mTitle;
		try {
			// Non-empty titles are URL-encoded as UTF-8 before they are sent, and null or empty
			// titles pass through unchanged; if encoding fails, the raw title is sent.
			if(title != null && !"".equals(title)){
				title = URLEncoder.encode(title,"utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("title", title);
		map.put("beginEndDate", mStartEndDate);
		map.put("overEndDate", mOverEndDate);
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("emId", GlobalVar.getEntUserId());
		map.put("overStartDate", mOverBeginDate);
		map.put("pageIndex", mPageIndex);
		// Each call makes its own WebApi, so retries in the error listener repeat exactly this
		// request, with the same page and filters.
		final WebApi web = new WebApi(map,"GetExecTempTask",true);
		
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				// The pull-down and load-more indicators stop on every response, whether it
				// succeeds or not.
				TaskSearchResultActivity.this.onLoad();
				progress_bar.setVisibility(View.GONE);
				if(response != null){
					// A refresh replaces the rows, while a load-more appends the new page after
					// the existing ones.
					if(!loadMore){
						mTaskList.clear();
					}
					// Gson maps each JSON element onto a CalendarTask; the fields read later are
					// ID, T, F, TaskType and CreateTime.
					CalendarTask[] result = mGson.fromJson(response.toString(), CalendarTask[].class);
					int length = result.length;
					for(int i = 0; i < length; ++i){
						mTaskList.add(result[i]);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// A null response counts as a failure, so the page index goes back to what it
					// was before the call.
					mPageIndex = oldPageIndex;
					toastMsg("查询失败");
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The counter belongs to this listener object, so each load call gets its own retry
			// budget.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				// The post-increment compares the old count, so retries happen at counts 0 through
				// TRY_CONNECT_COUNT. With a limit of 2, the first three errors retry and the
				// fourth gives up.
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					TaskSearchResultActivity.this.onLoad();
					mPageIndex = oldPageIndex;
					toastMsg("查询失败");
					progress_bar.setVisibility(View.GONE);
				} else {
					web.arrayRequestAgain();
				}
			}
		};
		
		web.arrayRequest(listener, errorListener);
	}
	
	/**
	 * 指派的、督导的、告知的临时任务
	 */
	private void accessNoneExecTask(final boolean loadMore){
		// Uses the same paging rollback as accessExecTask: load-more moves to the next page,
		// anything else resets to page 1.
		final int oldPageIndex = mPageIndex;
		if(loadMore){
			++mPageIndex;
		} else {
			mPageIndex = 1;
		}
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("type", mType);
		String title = mTitle;
		try {
			if(title != null && !"".equals(title)){
				title = URLEncoder.encode(title,"utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("title", title);
		map.put("status", mTaskStatus);
		map.put("emId", GlobalVar.getEntUserId());
		map.put("beginStartDate", mStartBeginDate);
		map.put("beginEndDate", mStartEndDate);
		map.put("overStartDate", mOverBeginDate);
		map.put("overEndDate", mOverEndDate);
		// The id list goes out as a JSON array string; a null list goes through Gson's toJson as
		// well.
		map.put("execIds", mGson.toJson(mExecIds));
		// The exec status filter is sent under "execType" for this endpoint.
		map.put("execType", mExecStatus);
		map.put("pageSize", 10);
		map.put("pageIndex", mPageIndex);
		final WebApi web = new WebApi(map,"GetNotExecTask",true);
		
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				TaskSearchResultActivity.this.onLoad();
				progress_bar.setVisibility(View.GONE);
				if(response != null){
					if(!loadMore){
						mTaskList.clear();
					}
					CalendarTask[] result = mGson.fromJson(response.toString(), CalendarTask[].class);
					int length = result.length;
					for(int i = 0; i < length; ++i){
						mTaskList.add(result[i]);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mPageIndex = oldPageIndex;
					toastMsg("查询失败");
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					TaskSearchResultActivity.this.onLoad();
					mPageIndex = oldPageIndex;
					toastMsg("查询失败");
					progress_bar.setVisibility(View.GONE);
				} else {
					web.arrayRequestAgain();
				}
			}
		};
		
		web.arrayRequest(listener, errorListener);
	}

	/**
	 * 任务调度返回临时任务
	 */
	private void accessDispatchTask(final boolean loadMore){
		// Uses the same paging rollback as the other loaders.
		final int oldPageIndex = mPageIndex;
		if(loadMore){
			++mPageIndex;
		} else {
			mPageIndex = 1;
		}

		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		String title = mTitle;
		try {
			if(title != null && !"".equals(title)){
				title = URLEncoder.encode(title,"utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("title", title);
		map.put("type", mType);
		// This endpoint takes the user id from the inherited mEntUserId field, not from GlobalVar.
		map.put("emId", mEntUserId);
		// The chosen ids are sent as a JSON array under "dispatchIds".
		map.put("dispatchIds", mGson.toJson(mExecIds));
		map.put("pageSize", 10);
		map.put("pageIndex", mPageIndex);
		final WebApi web = new WebApi(map,"GetDispatchTask",true);
		
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				TaskSearchResultActivity.this.onLoad();
				progress_bar.setVisibility(View.GONE);
				if(response != null){
					if(!loadMore){
						mTaskList.clear();
					}
					CalendarTask[] result = mGson.fromJson(response.toString(), CalendarTask[].class);
					int length = result.length;
					for(int i = 0; i < length; ++i){
						mTaskList.add(result[i]);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mPageIndex = oldPageIndex;
					toastMsg("查询失败");
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					TaskSearchResultActivity.this.onLoad();
					mPageIndex = oldPageIndex;
					toastMsg("查询失败");
					progress_bar.setVisibility(View.GONE);
				} else {
					web.arrayRequestAgain();
				}
			}
		};
		
		web.arrayRequest(listener, errorListener);
	}
	/**
	 * 打开任务详情界面
	 * 
	 * @param taskId 任务ID
	 * @param action 查询类别，告知(4)时不可操作
	 * @param taskType 任务类型
	 */
	private void accessTempTaskDetail(String taskId, int action, int taskType) {
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		intent.putExtra("TaskID", taskId);
		intent.putExtra("taskType", taskType);
		// Mode 4 opens the detail screen without CAN_OPERATE, so only the other modes pass the
		// flag.
		if(action != 4){
			intent.putExtra("CAN_OPERATE", true);
		}
		// This request code makes any RESULT_OK from the detail screen trigger a full reload in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_DELETE_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@Override
	public void onRefresh() {
		// A pull-down re-runs page 1 through the current mode's loader and keeps all current
		// filters.
		if(mAction == 1){
			accessExecTask(false);
		}
		else if(mAction == 2 || mAction == 3 || mAction == 4){
			accessNoneExecTask(false);
		} else if(mAction == 5) {
			accessDispatchTask(false);
		}
	}

	@Override
	public void onLoadMore() {
		// Asks the current mode's loader for the next page; the loader rolls the index back if the
		// request fails.
		if(mAction == 1){
			accessExecTask(true);
		}
		else if(mAction == 2 || mAction == 3 || mAction == 4){
			accessNoneExecTask(true);
		} else if(mAction == 5) {
			accessDispatchTask(true);
		}
	}
	
	/**
	 * Both list indicators are stopped because the same callbacks serve refresh and load-more, and
	 * the shown refresh time moves to the current minute.
	 */
	private void onLoad() {
		lv_task.stopRefresh();
		lv_task.stopLoadMore();
		lv_task.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	/**
	 * Adapter
	 */
	class TaskSearchResultItemAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		/**
		 * This is the activity's mTaskList itself, so the count and items always reflect the
		 * latest loader results.
		 */
		private ArrayList<CalendarTask> mTasks;
		
		public TaskSearchResultItemAdapter(Context context, ArrayList<CalendarTask> tasks){
			mInflater = LayoutInflater.from(context);
			mTasks = tasks;
		}
		
		@Override
		public int getCount() {
			return mTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return mTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change when the list is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh;
			// New rows cache their child views in a ViewHolder stored as the tag; recycled rows
			// reuse that holder.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.task_search_result_item, parent, false);
				vh = new ViewHolder();
				vh.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				vh.iv_meeting = (ImageView)convertView.findViewById(R.id.iv_meeting);
				vh.iv_type = (ImageView)convertView.findViewById(R.id.iv_type);
				vh.tv_badge = (TextView)convertView.findViewById(R.id.tv_badge);
				vh.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				convertView.setTag(vh);
				
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			// Every field is reset for each position, because a recycled view still shows the
			// previous row's data.
			final CalendarTask task = mTasks.get(position);
			vh.tv_title.setText(task.T);
			vh.tv_time.setText(task.CreateTime);
			
			((ViewHolder)convertView.getTag()).iv_meeting.setImageDrawable(null);
			
			final int type = task.TaskType;
			
			vh.iv_meeting.setVisibility(View.GONE);
			// TaskType is read as bit flags, and the lowest set bit among 1, 2, 4, 8 and 16 picks
			// the icon. For example, type 6 (2|4) shows the meeting flag, and a type with none of
			// these bits hides the icon.
			if((type & 1) > 0){
				vh.iv_meeting.setVisibility(View.VISIBLE);
				vh.iv_meeting.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_project_flag));
			}else if((type & 2) > 0){
				vh.iv_meeting.setVisibility(View.VISIBLE);
				vh.iv_meeting.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_meeting_flag));
			}else if((type & 4) > 0){
				vh.iv_meeting.setVisibility(View.VISIBLE);
				vh.iv_meeting.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_questiton_flag));
			}else if((type & 8) > 0){
				vh.iv_meeting.setVisibility(View.VISIBLE);
				vh.iv_meeting.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_ft_flag));
			}else if((type & 16) > 0){
				vh.iv_meeting.setVisibility(View.VISIBLE);
				vh.iv_meeting.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_daylist_flag));
			}
			
			long status = task.F;
			vh.iv_type.setImageDrawable(null);
			// Status bits 16, 32 and 64 pick the type image in that order. For example, F = 48
			// (16|32) shows task_type_2, and F with none of these bits shows no image.
			if(Math.abs(16l & status) > 0){
				vh.iv_type.setImageResource(R.drawable.task_type_2);
			}else if(Math.abs(32l & status) > 0){
				vh.iv_type.setImageResource(R.drawable.task_type_1);
			} else if (Math.abs(64l & status) > 0) {
				vh.iv_type.setImageResource(R.drawable.task_type_5);
			}
			
			// The badge is made visible first; the cases below may hide it, and the F == 0 check
			// at the end hides it in every mode.
			vh.tv_badge.setVisibility(View.VISIBLE);
			switch (mAction) {
			case 1:
			case 3:
				// Modes 1 and 3 check status bits 1, 2, 4 and 8 in order, and only the first set
				// bit picks the badge. For example, F = 6 shows the second state.
				if((1 & status) > 0){
					vh.tv_badge.setBackgroundColor(Color.RED);
					vh.tv_badge.setText("未接收");
				} else if((2 & status) > 0) {
					vh.tv_badge.setBackgroundColor(getResources().getColor(R.color.running));
					vh.tv_badge.setText("执行中");				
				} else if((4 & status) > 0){
					vh.tv_badge.setBackgroundColor(getResources().getColor(R.color.task_status_1));
					vh.tv_badge.setText("已完成");				
				} else if((8 & status) > 0){
					vh.tv_badge.setBackgroundColor(getResources().getColor(R.color.has_withdrawn));
					vh.tv_badge.setText("已撤回");
				}
				break;
			case 2:
				// Without bit 128, the badge is hidden for action 2.
				if((128 & status) > 0 ){
					if((1 & status) > 0){
						vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.did_not_receive));
						vh.tv_badge.setText(mResources.getString(R.string.did_not_receive));
					} else if((2 & status) > 0) {
						vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.running));
						vh.tv_badge.setText(mResources.getString(R.string.in_the_implementation_of));
					} else if((4 & status) > 0){
						vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.has_been_completed));
						vh.tv_badge.setText(mResources.getString(R.string.tv_task_complete));
					} else if((8 & status) > 0){
						vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.has_withdrawn));
						vh.tv_badge.setText(mResources.getString(R.string.has_withdrawn));
					} else if((4194304 & status) > 0){
						vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.has_withdrawn));
						vh.tv_badge.setText("已终止");
					}
				} else {
					vh.tv_badge.setVisibility(View.GONE);
				}
				break;
			case 4:
				// Mode 4 checks the low bits first and then three values by exact equality. For
				// example, F = 8193 matches bit 1, and F = 8192 with no other bits gets the
				// supervise badge.
				if((task.F & 1) > 0){
					vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.did_not_receive));
					vh.tv_badge.setText(mResources.getString(R.string.did_not_receive));
				} else if((task.F & 2) > 0) {
					vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.running));
					vh.tv_badge.setText(mResources.getString(R.string.in_the_implementation_of));
				} else if((task.F & 4) > 0){
					vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.has_been_completed));
					vh.tv_badge.setText(mResources.getString(R.string.tv_task_complete));
				} else if((task.F & 8) > 0){
					vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.has_withdrawn));
					vh.tv_badge.setText(mResources.getString(R.string.has_withdrawn));
				}else if(task.F == 8192){
					vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.to_supervise_the));
					vh.tv_badge.setText(mResources.getString(R.string.to_supervise_the));
				}else if(task.F == 16384){
					vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.not_through));
					vh.tv_badge.setText(mResources.getString(R.string.not_through));
				}else if(task.F == 131072){
					vh.tv_badge.setBackgroundColor(mResources.getColor(R.color.has_returned));
					vh.tv_badge.setText(mResources.getString(R.string.has_returned));
				}
				break;
			}
			
			// A status of zero hides the badge in every mode and overrides anything set above.
			if(task.F == 0 ){
				vh.tv_badge.setVisibility(View.GONE);
			}
			// The listener is reset on each bind so a recycled row opens the task it now shows,
			// along with its TaskType.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessTempTaskDetail(task.ID, mAction, type);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches the row's child views so getView does not search the layout again for a recycled row.
	 */
	static class ViewHolder {
		TextView tv_title;				//标题
		ImageView iv_meeting;
		ImageView iv_type;				//类型
		TextView tv_badge;				//状态
		TextView tv_time;
	}
	
}
