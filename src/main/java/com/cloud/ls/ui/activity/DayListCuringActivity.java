/*
 * Lists the tasks returned for the date passed in the launching intent and opens
 * CuringTaskCommitActivity for the tapped task, forwarding the intent's DayList along with the
 * task. The list is fetched once, in the background, with up to GlobalVar.TRY_CONNECT_COUNT
 * attempts. A broadcast receiver registered in init for the
 * "ltools.intent.action.daylist.taskexecute" action closes the screen, and onDestroy unregisters
 * it.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DayListCtAccess;
import com.cloud.ls.bean.CuringTaskV2;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class DayListCuringActivity extends BaseActivity {

	private DayListCtAccess mDayListCtAccess = new DayListCtAccess();
	private ArrayList<CuringTaskV2> mCuringTaskList = new ArrayList<CuringTaskV2>();
	private CuringTaskItemAdapter mAdapter;
	private String mExecDate;
	private ListView lv_task;
	/**
	 * Created and registered in init and unregistered in onDestroy. This relies on init having run
	 * during onCreate.
	 */
	private TaskExecuteReceiver mTaskExecuteReceiver;
	private DayList mDayList;
	private ProgressBar progress_bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_list_curing);
		
		initView();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in init, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mTaskExecuteReceiver);
	}
	
	private void initView() {
		lv_task = (ListView) findViewById(R.id.lv_task);
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void init() {
		// The DayList is not used here except to be forwarded to the commit screen. The date
		// selects which tasks are fetched.
		mDayList = (DayList) getIntent().getSerializableExtra("DayList");
		mExecDate = getIntent().getStringExtra("Date");
		
		mTaskExecuteReceiver = new TaskExecuteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.intent.action.daylist.taskexecute");
		this.registerReceiver(mTaskExecuteReceiver, intentFilter);
		
		accessCuringTaskByExecDate();
	}
	
	// closes this list once a task has been executed
	public class TaskExecuteReceiver extends BroadcastReceiver {

		/**
		 * Finishes on any matching broadcast without reading the intent's contents.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	
	/**
	 * Fetches the task list for mExecDate and the current user, fills mCuringTaskList and attaches
	 * a new adapter. It runs only once, from init.
	 */
	private void accessCuringTaskByExecDate() {		
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The post-increment gives at most TRY_CONNECT_COUNT attempts and stops at the
				// first non-null response.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mDayListCtAccess.access(mTokenWithDb, mEntUserId, mExecDate);
					if (result != null) {
						break;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The spinner is hidden on both success and failure.
				progress_bar.setVisibility(View.GONE);
				if (result == null) {
					 Toast.makeText(DayListCuringActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					CuringTaskV2[] curingTasks = mGson.fromJson(result, CuringTaskV2[].class);
					// Gson returns null for an empty body. In that case no adapter is set and the
					// list stays blank without a toast.
					if (curingTasks != null) {
						int length = curingTasks.length;
						for (int i=0;i<length;i++) {
							mCuringTaskList.add(curingTasks[i]);
						}
						
						mAdapter = new CuringTaskItemAdapter(DayListCuringActivity.this, mCuringTaskList);
						lv_task.setAdapter(mAdapter);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Passes both the DayList and the chosen task as serializable extras under the keys "DayList"
	 * and "Task".
	 */
	private void commitCuringTask(CuringTaskV2 task) {
		Intent intent = new Intent(DayListCuringActivity.this, CuringTaskCommitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DayList", mDayList);
		bundle.putSerializable("Task", task);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	class CuringTaskItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<CuringTaskV2> mTasks;

		public CuringTaskItemAdapter(Context context, ArrayList<CuringTaskV2> tasks) {
			this.mInflater = LayoutInflater.from(context);
			this.mTasks = tasks;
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.curing_task_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CuringTaskV2 task = mTasks.get(position);
			holder.tv_title.setText(task.TASK_NAME);
			// Rebinds the listener on every getView so that a recycled row commits the task it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commitCuringTask(task);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches the title view so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public TextView tv_title;
	}
}
