/*
 * Lists the tasks waiting to be sent for review on one execution date. init reads the "DayList"
 * and "Date" extras and registers a receiver, then an AsyncTask calls DayListPtAccess on a
 * background thread. It retries up to GlobalVar.TRY_CONNECT_COUNT times until it gets a non-null
 * reply, and on the UI thread appends the parsed PostTask array to mPostTaskList and binds the
 * adapter. Tapping a row opens PostTaskCommitActivity. The receiver removes the row whose TASK_ID
 * matches the broadcast TaskExecute's ID, and the adapter sees the change because it holds the
 * same list.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DayListPtAccess;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.PostTask;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 待送审任务管理
 */
public class DayListPostActivity extends BaseActivity {

	private ListView lv_task;
	/**
	 * The adapter keeps a reference to this same list, so rows removed by the receiver disappear
	 * once notifyDataSetChanged is called.
	 */
	private ArrayList<PostTask> mPostTaskList = new ArrayList<PostTask>();
	private PostTaskItemAdapter mAdapter;
	private DayList mDayList;
	private String mExecDate;
	private ProgressBar progress_bar;
	private DayListPtAccess mDayListPtAccess = new DayListPtAccess();
	private TaskExecuteReceiver mTaskExecuteReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_list_post);
		initView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init, which must have run before this point.
		unregisterReceiver(mTaskExecuteReceiver);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		lv_task = (ListView) findViewById(R.id.lv_post_task);
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
	}

	private void init() {
		mDayList = (DayList) getIntent().getSerializableExtra("DayList");
		mExecDate = getIntent().getStringExtra("Date");
		mTaskExecuteReceiver = new TaskExecuteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TaskExecuteReceiver.INTENT_ACTION);
		registerReceiver(mTaskExecuteReceiver, intentFilter);
		accessPostTaskByExecDate();
	}

	/**
	 * 获待送审任务列表
	 */
	private void accessPostTaskByExecDate() {
		new AsyncTask<Object, Void, String>() {
			// The check runs before the increment: with TRY_CONNECT_COUNT at 3, requests are made
			// while count is 0, 1 and 2, so at most three. With 0 no request is made and the
			// result stays null.
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mDayListPtAccess.access(mTokenWithDb, mEntUserId,
							mExecDate);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Hidden for every outcome, including a null parse below.
				progress_bar.setVisibility(View.GONE);
				if (result == null) {
					// Null means every attempt failed; the toast uses the save-fail text.
					Toast.makeText(
							DayListPostActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					PostTask[] pts = mGson.fromJson(result, PostTask[].class);
					// If Gson yields no array, no adapter is set and the list stays blank.
					if (pts != null) {
						int length = pts.length;
						for (int i = 0; i < length; ++i) {
							// Items are appended rather than the list being replaced, so the
							// object the receiver edits stays the one the adapter shows.
							mPostTaskList.add(pts[i]);
						}
						mAdapter = new PostTaskItemAdapter(
								DayListPostActivity.this, mPostTaskList);
						lv_task.setAdapter(mAdapter);
					}
				}
			}
		}.execute();
	}

	class PostTaskItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<PostTask> mTasks;

		public PostTaskItemAdapter(Context context,
				ArrayList<PostTask> taskExecuteList) {
			this.mInflater = LayoutInflater.from(context);
			this.mTasks = taskExecuteList;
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
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.post_task_item,
						parent, false);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PostTask task = mTasks.get(position);
			holder.tv_title.setText(task.TASK_NAME);
			// Set on every bind so that a recycled row opens the task now at its position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commitPostTask(task);
				}
			});
			return convertView;
		}
	}

	/**
	 * 跳转到待送审任务提交界面
	 */
	private void commitPostTask(PostTask task) {
		Intent intent = new Intent(this, PostTaskCommitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DayList", mDayList);
		bundle.putSerializable("Task", task);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	static class ViewHolder {
		public TextView tv_title;
		public CheckBox cb_select;
	}

	public class TaskExecuteReceiver extends BroadcastReceiver {
		public static final String INTENT_ACTION = "ltools.intent.action.daylist.taskexecute";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that carry no TaskExecute are ignored.
			TaskExecute taskExecute = (TaskExecute) intent
					.getSerializableExtra("TaskExecute");
			if (taskExecute != null) {
				for (int i = 0, length = mPostTaskList.size(); i < length; ++i) {
					// The loop stops at the first match; length is cached before the loop, so
					// going on after a removal would read past the end of the shortened list.
					if (mPostTaskList.get(i).TASK_ID.equals(taskExecute.ID)) {
						mPostTaskList.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
}
