/*
 * Lets the user pick meeting-minutes tasks from a paged, pull-to-refresh list fetched from the
 * GetMeetingMinutesTaskByConditionForPhone service and filtered by the attendee IDs passed in.
 * accessMinutesTask drives every load: refresh, search and the first load reset to page 1 and
 * replace the list, while load-more requests the next page and appends it. The adapter keeps the
 * checked task IDs. Done returns the matching tasks under Task with RESULT_OK, and tapping a row
 * opens that task's detail screen instead.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.MeetingTask;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class MeetingMinutesTaskActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Button btn_search;
	private Button btn_done;
	private XListView lv_task;
	private MinutesTaskItemAdapter mAdapter;
	private ArrayList<MeetingTask> mMinutesTasks = new ArrayList<MeetingTask>();
	/**
	 * Holds the last page requested, counting from 1; it is 0 only until the first load. It is
	 * rolled back when a load fails.
	 */
	private int mPageIndex = 0;
	private ArrayList<String> mExistIds;
	/**
	 * Serialized to JSON and sent as attendeeIDs with every request. A missing extra gives null,
	 * which Gson writes as the JSON null.
	 */
	private ArrayList<String> mAttendeeIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_minutes_task);

		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_search = (Button) findViewById(R.id.btn_search);
		lv_task = (XListView) findViewById(R.id.lv_tasks);
		lv_task.setXListViewListener(this);
		lv_task.setPullLoadEnable(true);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Before the first successful load there is no adapter, so the result carries no
				// Task extra at all but still reports RESULT_OK.
				if(mAdapter != null){
					bundle.putSerializable("Task", mAdapter.getSelectedTasks());
				}
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				
			}
		});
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
				// Search reloads page 1 with the same attendee IDs; it reads no search term.
				accessMinutesTask(false);
			}
		});
		

	}

	private void init() {
		
		mExistIds = (ArrayList<String>)getIntent().getSerializableExtra("ExistIds");
		mAttendeeIds = (ArrayList<String>)getIntent().getSerializableExtra("AttendeeIds");
		accessMinutesTask(false);
	}

	private void accessMinutesTask(final boolean loadMore) {
		// Saved so that a failed request can restore it. On page 2, load-more asks for page 3, and
		// a failure puts the index back to 2 so the next load-more asks for 3 again.
		final int oldPageIndex = mPageIndex;
		if(loadMore){
			mPageIndex++;
		}else{
			mPageIndex = 1;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageIndex", mPageIndex);
		// Ten tasks per page.
		map.put("pageSize", 10);

		map.put("attendeeIDs", mGson.toJson(mAttendeeIds));
		map.put("token", mTokenWithDb);
		map.put("entID", GlobalVar.getEntId());
		GlobalVar.logger.d(map.toString());

		final WebApi web = new WebApi(map, "GetMeetingMinutesTaskByConditionForPhone", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				progress_bar.setVisibility(View.GONE);
				if (response != null) {
					// A fresh load clears the old tasks only after a non-null reply has arrived,
					// so a failed refresh leaves the current list on screen.
					if(!loadMore){
						mMinutesTasks.clear();
					}
					// Refresh and load-more indicators stop on a non-null response or once retries run out.
					onLoad();
					// Tasks are appended in the server's order. The adapter shares mMinutesTasks,
					// so after the first page notifyDataSetChanged is enough.
					MeetingTask[] tasks = mGson.fromJson(response.toString(),MeetingTask[].class);
					for(int i=0,arrSize = tasks.length;i<arrSize;i++){
						mMinutesTasks.add(tasks[i]);
					}
					if(mAdapter == null){
						mAdapter = new MinutesTaskItemAdapter(MeetingMinutesTaskActivity.this, mMinutesTasks);
						lv_task.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}else{
					mPageIndex = oldPageIndex;
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// A new listener, and with it a new counter, is made for each call, so retries are
			// counted per request.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				// Because of the post-increment, a limit of N retries N+1 times and gives up on
				// failure N+2. It then restores the page index, stops the list indicators and
				// hides the spinner.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(MeetingMinutesTaskActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
					progress_bar.setVisibility(View.GONE);
					mPageIndex = oldPageIndex;
					onLoad();
					mCustomProgressDialog.cancel();
				} else {
					web.arrayRequestAgain();
				}
			}
		};
		web.arrayRequest(responseListener, errorListener);
	}
	
	/**
	 * Opens the task by its ID alone; the selection is left unchanged.
	 */
	private void accessTempTaskDetail(MeetingTask task) {
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		Bundle bundle = new Bundle();
		bundle.putString("TaskID", task.TaskID);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}

	@Override
	public void onRefresh() {
		accessMinutesTask(false);

	}

	@Override
	public void onLoadMore() {
		accessMinutesTask(true);

	}

	private void onLoad() {
		lv_task.stopRefresh();
		lv_task.stopLoadMore();
	}

	class MinutesTaskItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MeetingTask> mTasks;
		/**
		 * Selection is kept by task ID rather than position, so checks survive a refresh or
		 * appended pages, and unchecking removes the ID by value.
		 */
		private ArrayList<String> mSelectedTaskIds;

		public MinutesTaskItemAdapter(Context context,ArrayList<MeetingTask> tasks) {
			mInflater = LayoutInflater.from(context);
			mTasks = tasks;
			mSelectedTaskIds = new ArrayList<String>();
		}
		
		/**
		 * Walks the loaded tasks in list order and keeps those whose ID is selected; selected IDs
		 * not among the loaded tasks are skipped. Responsible and SupervisionName are set to null
		 * on the same objects the list holds before they are returned.
		 */
		public ArrayList<MeetingTask> getSelectedTasks(){
			ArrayList<MeetingTask> tasks = new ArrayList<MeetingTask>();
			int size = mTasks.size();
			for(int i=0;i<size;i++){
				if(mSelectedTaskIds.contains(mTasks.get(i).TaskID)){
					MeetingTask task = mTasks.get(i);
					task.Responsible = null;
					task.SupervisionName = null;
					tasks.add(task);
				}
			}
			return tasks;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_minutes_task_item, parent, false);
				holder = new ViewHolder();
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MeetingTask task = mTasks.get(position);
			// Status picks the icon; a null or unlisted status leaves the image view as it was.
			if (task.Status != null) {
				if ("已发出".equals(task.Status) || "未指派".equals(task.Status)) {
					holder.iv_type.setImageDrawable(getResources().getDrawable(
							R.drawable.task_type_2));
				} else if (task.Status.equals("执行中")) {
					holder.iv_type.setImageDrawable(getResources().getDrawable(
							R.drawable.task_type_1));
				} else if (task.Status.equals("已完成")
						|| task.Status.equals("已撤回")) {
					holder.iv_type.setImageDrawable(getResources().getDrawable(
							R.drawable.task_type_5));
				}
			}
			// The checkbox is set from the selected IDs on every bind because rows are recycled.
			if(mSelectedTaskIds.contains(task.TaskID)){
				holder.cb_select.setChecked(true);
			}else{
				holder.cb_select.setChecked(false);
			}
			holder.tv_name.setText(task.TaskTitle);
			// The T between the date and the time is replaced with a space for display.
			holder.tv_time.setText(task.BegingDate.replace("T", " "));
			holder.cb_select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if(cb.isChecked()){
						// The ID is added each time the box is checked, and the adapter redraws
						// the rows so every row for that task shows the new state.
						mSelectedTaskIds.add(task.TaskID);
						notifyDataSetChanged();
					}else{
						mSelectedTaskIds.remove(task.TaskID);
						notifyDataSetChanged();
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessTempTaskDetail(task);
				}
			});

			return convertView;
		}

	}

	static class ViewHolder {
		TextView tv_name;
		CheckBox cb_select;
		ImageView iv_type;
		TextView tv_time;
	}
}
