/*
 * Shows the pending tasks for one execution date. onCreate binds the views, then init reads the
 * "DayList" and "Date" extras, registers a broadcast receiver and asks the server for the list
 * through WebApi's "GetPendingTaskListByExecDate" call. The JSON array reply is parsed with Gson
 * into PendingTask objects and bound to the ListView through the inner adapter. Tapping a row
 * opens PendingTaskCommitActivity with the DayList and that task. The receiver closes this screen
 * when the task-execute broadcast arrives, and onDestroy unregisters it, so init must have run
 * before the activity is destroyed.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.PendingTask;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 待办事项界面
 */
public class DayListPendingActivity extends BaseActivity {

	private ListView lv_task;
	/**
	 * Starts empty and is replaced as a whole by the parsed reply, not filled in place.
	 */
	private ArrayList<PendingTask> mPendingTaskList = new ArrayList<PendingTask>();
	private PendingTaskItemAdapter mAdapter;
	private DayList mDayList;
	private String mExecDate;
	private TaskExecuteReceiver mTaskExecuteReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_list_pending);
		initView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init; Android throws IllegalArgumentException when
		// unregistering a receiver that was never registered.
		unregisterReceiver(mTaskExecuteReceiver);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		lv_task = (ListView) findViewById(R.id.lv_task);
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
		// Not read here; it is only passed on to the commit screen when a row is tapped.
		mDayList = (DayList) getIntent().getSerializableExtra("DayList");
		mExecDate = getIntent().getStringExtra("Date");
		mTaskExecuteReceiver = new TaskExecuteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TaskExecuteReceiver.INTENT_ACTION);
		// The receiver is registered before the request starts, so a task-execute broadcast can
		// close the screen while the list is still loading.
		registerReceiver(mTaskExecuteReceiver, intentFilter);
		accessPendingTaskByExecDate();
	}

	/**
	 * 访问首节点执行日期
	 */
	private void accessPendingTaskByExecDate() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("eeID", mEntUserId);
		params.put("execDate", mExecDate);
		WebApi getListApi = new WebApi(params, "GetPendingTaskListByExecDate",
				true);
		getListApi.arrayRequest(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// The progress bar is hidden for both outcomes, so a failed request leaves only
				// the toast.
				progress_bar.setVisibility(View.GONE);
				if (response == null) {
					Toast.makeText(DayListPendingActivity.this,
							getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT)
							.show();
				} else {
					// A new list and a new adapter are built for every reply, so the adapter never
					// shares a list with an earlier reply.
					mPendingTaskList = mGson.fromJson(response.toString(),
							new TypeToken<ArrayList<PendingTask>>() {
							}.getType());
					mAdapter = new PendingTaskItemAdapter(
							DayListPendingActivity.this, mPendingTaskList);
					lv_task.setAdapter(mAdapter);
				}
			}
		}, null);
	}

	public class PendingTaskItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<PendingTask> mTasks;

		public PendingTaskItemAdapter(Context context,
				ArrayList<PendingTask> tasks) {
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
			ViewHolder holder = null;
			// Views are recycled: a row is inflated and its holder built only when there is no old
			// view to reuse, otherwise the holder comes back from the tag.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.pending_task_item,
						parent, false);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_badge = (TextView) convertView
						.findViewById(R.id.tv_badge);
				// The badge is attached to tv_badge once per inflated row and then reused along
				// with the row.
				holder.badge = new BadgeView(DayListPendingActivity.this,
						holder.tv_badge);
				holder.badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
				holder.badge.setTextSize(11);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PendingTask task = mTasks.get(position);
			holder.tv_title.setText(task.Title + task.Name);
			// Recycled rows may still show the badge of an earlier task, so it is cleared before
			// being set again; for example, a row that showed "已退回" and is reused for a task with
			// an empty Status would otherwise keep that badge.
			holder.badge.hide();
			holder.tv_badge.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(task.Status)) {
				// Only the statuses "撤回" and "退回" get a badge, shown with "已" in front, so "退回"
				// becomes "已退回".
				if (task.Status.equals("撤回") || task.Status.equals("退回")) {
					holder.badge.setText("已" + task.Status);
					holder.badge.show();
				}
			}

			// The listener is set again on every bind so that it captures the task now at this
			// position, not the one the recycled row showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commitPendingTask(task);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_badge;
		BadgeView badge;
	}

	/**
	 * 跳转到待送审任务提交界面
	 */
	private void commitPendingTask(PendingTask task) {
		Intent intent = new Intent(this, PendingTaskCommitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DayList", mDayList);
		bundle.putSerializable("Task", task);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public class TaskExecuteReceiver extends BroadcastReceiver {
		/**
		 * Same action string as the receiver in DayListPostActivity, so a single broadcast reaches
		 * both screens.
		 */
		public static final String INTENT_ACTION = "ltools.intent.action.daylist.taskexecute";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action closes the screen, whatever extras it carries.
			finish();
		}
	}
}
