/*
 * Shows the tasks of one project in a list and lets the user act on each task. onCreate binds the
 * views, then init reads the project ID from the starting intent, attaches the adapter to
 * mTaskList and loads the tasks in the background, parsing the JSON array into that list. Tapping
 * a row opens a menu of operations for the task. Accept and recall call the server from this
 * screen and patch the row's flag word F from the reply. Commit, send-back and edit open other
 * screens for a result, which onActivityResult writes back into the matching row. The adapter
 * holds the same list object, so each change to mTaskList is followed by notifyDataSetChanged.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ProjectTaskAccess;
import com.cloud.ls.api.TempTaskAccept;
import com.cloud.ls.api.TempTaskDetailAccess;
import com.cloud.ls.api.TempTaskRecall;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.Task;
import com.cloud.ls.bean.TempTaskDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.TaskOperation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ProjectTaskListActivity extends BaseActivity {
	private ListView lv_task;
	/**
	 * Set once in init from the "ID" extra of the starting intent and sent with the project task
	 * request.
	 */
	private String mProjectId;
	private ProjectTaskAccess mProjectTaskAccess = new ProjectTaskAccess();
	private ProjectTaskItemAdapter mAdapter;
	private TempTaskAccept mTempTaskAccept = new TempTaskAccept();
	private TempTaskRecall mTempTaskRecall = new TempTaskRecall();
	/**
	 * The adapter keeps this exact list instance rather than a copy, so rows change only when this
	 * list is mutated and notifyDataSetChanged is then called.
	 */
	private ArrayList<CalendarTask> mTaskList = new ArrayList<CalendarTask>();
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	// 编辑任务
	private static final int REQUEST_CODE_EDIT_TASK = 33;
	// 督办任务
	private static final int REQUEST_CODE_SUPERVISE_TASK = 32;
	// 退回任务
	private static final int REQUEST_CODE_SENDBACK_TASK = 25;
	// 提交任务完成
	private static final int REQUEST_CODE_COMMIT_TASK = 24;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_project_task_list);

		this.initView();
		this.init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// All four request codes are handled the same way. The result intent must carry "ID"
			// and a "TaskStatus" other than -1, or nothing changes. Only the first row whose ID
			// matches gets its status and title replaced.
			switch (requestCode) {
			case REQUEST_CODE_COMMIT_TASK:
			case REQUEST_CODE_SENDBACK_TASK:
			case REQUEST_CODE_SUPERVISE_TASK:
			case REQUEST_CODE_EDIT_TASK:
				int taskStatus = data.getIntExtra("TaskStatus", -1);
				String taskId = data.getStringExtra("ID");
				String title = data.getStringExtra("Title");
				if (taskId != null && taskStatus != -1) {
					int length = mTaskList.size();
					for (int i = 0; i < length; i++) {
						// A linear search by ID. Tasks that are no longer in the list are ignored,
						// and the adapter is refreshed only when a match is found.
						if (mTaskList.get(i).ID.equals(taskId)) {
							mTaskList.get(i).F = taskStatus;
							mTaskList.get(i).T = title;
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This replaces the dialog made in initView whenever the activity comes back to the
		// foreground, unless it is still showing. Accept and recall use whichever instance is current.
		if (!mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	/**
	 * Must run before init and onResume, because it creates the first progress dialog that
	 * onResume checks with isShowing.
	 */
	private void initView() {
		btn_back = (Button) this.findViewById(R.id.btn_back);
		lv_task = (ListView) this.findViewById(R.id.lv_task);
		
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProjectTaskListActivity.this.finish();
				ProjectTaskListActivity.this.overridePendingTransition(
						R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void init() {
		// The project ID has to be read before the load below starts, because the background
		// request sends it.
		mProjectId = this.getIntent().getStringExtra("ID");
		mAdapter = new ProjectTaskItemAdapter(this, mTaskList);
		lv_task.setAdapter(mAdapter);
		// false makes the load replace the list contents instead of appending to them.
		this.accessProjectTask(false);
	}
	
	private void accessProjectTask(final boolean loadMore) {
		// Each call builds a new AsyncTask, so the retry counter below starts again at zero on
		// every load.
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				// Calls the server at most TRY_CONNECT_COUNT times and stops at the first non-null
				// reply. With a count of 3, three null replies end the loop and return null.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mProjectTaskAccess.access(GlobalVar.getTokenWithDb(),
							mProjectId, mEntId, mEntUserId);
					if (null != result) {
						break; 
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					// With loadMore false the old rows are dropped, so a reload shows exactly the
					// server's array. With true the new tasks are appended after the existing
					// ones.
					if (!loadMore) {
						mTaskList.clear();
					}
					// The reply is expected to be a JSON array of task objects, and each element
					// becomes one list row in the server's order.
					CalendarTask[] tasks = mGson.fromJson(result, CalendarTask[].class);
					int length = tasks.length;
					for (int i = 0; i < length; i++) {
						mTaskList.add(tasks[i]);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ProjectTaskListActivity.this, ProjectTaskListActivity.this
							.getResources()
							.getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	private void handleTaskItemClicked(final CalendarTask task) {
		// TaskOperation.get is passed this fixed false flag, and it builds the operation labels
		// that may be offered for this task.
		final boolean isForAssistant = false;
		final ArrayList<String> operateList = TaskOperation.get(this, task,
				isForAssistant);
		final String []items = new String[operateList.size()];
		int i = 0;
		for (String item : operateList) {
			items[i++] = item;
		}
		
		// Operations are matched by comparing the chosen label text with string resources, so a
		// label must equal its resource exactly to trigger an action. Supervise and execution both
		// lead to superviseTempTask.
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations))
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				String item = items[which];
				if (item.equals(getResources().getString(R.string.operation_task_detail))) {
					accessTempTaskDetail(task);
				} else if (item.equals(getResources().getString(R.string.operation_task_accept))) {
					// Accept asks for confirmation first. Cancel does nothing, and OK starts
					// acceptTempTask.
					DialogUtils.getAlertDialog(ProjectTaskListActivity.this, true).setTitle(getResources().getString(R.string.title_alert))
					.setMessage("确认接收该任务吗？")
					.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							acceptTempTask(task);
						}
					}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				} else if (item.equals(getResources().getString(R.string.operation_task_commit))) {
					commitTempTask(task);
				} else if (item.equals(getResources().getString(R.string.operation_task_recall))) {
					confirmRecallTempTask(task);
				} else if (item.equals(getResources().getString(R.string.operation_task_sendback))) {
					sendBackTempTask(task);
				} else if (item.equals(getResources().getString(R.string.operation_task_supervise))) {
					superviseTempTask(task);
				} else if (item.equals(getResources().getString(R.string.operation_task_dispatch))) {
					dispatchTempTask(task);
				} else if (item.equals(getResources().getString(R.string.operation_task_work_rec))) {
					showTempTaskWorkRec(task);
				} else if (item.equals(getResources().getString(R.string.operation_task_execution))) {
					superviseTempTask(task);
				} else if (item.equals(getResources().getString(R.string.operation_task_edit))) {
					editTempTask(task);
				}
			}
		}).create().show();
	}
	
	/** 接受 */
	private void acceptTempTask(final CalendarTask task) {
		// Uses the activity-wide progress dialog, which onResume may have replaced, and dismisses
		// it in onPostExecute whatever the outcome.
		mCustomProgressDialog.show();

		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				
				// Same bounded retry as the list load: up to TRY_CONNECT_COUNT attempts, stopping
				// at the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskAccept.accept(mTokenWithDb, task.ID, mEntUserId, null, null, null);
					if (null != result) {
						break; 
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				
				if (result == null) {
					Toast.makeText(ProjectTaskListActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// The server reply decides the outcome. IsError false means success, and the
					// reply's Id and StatusCode choose the row to update and give its new F value.
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError) {
						Toast.makeText(ProjectTaskListActivity.this,
								getResources().getString(R.string.toast_save_ok),
								Toast.LENGTH_SHORT).show();
						
						int length = mTaskList.size();
						for (int i = 0; i < length; i++) {
							// The row is found by the ID the server returns, not by the tapped
							// task object. If no row matches, only the success toast appears.
							if (mTaskList.get(i).ID.equals(ri.Id)) {
								mTaskList.get(i).F = ri.StatusCode;
								mAdapter.notifyDataSetChanged();
								break;
							}
						}

					} else {
						Toast.makeText(ProjectTaskListActivity.this,
								getResources().getString(R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
	
	/** 确认召回 */
	private void confirmRecallTempTask(final CalendarTask task) {
		// Recall runs only after the user presses OK. The cancel handler is empty, so dismissing
		// changes nothing.
		DialogUtils.getAlertDialog(this, true)
		.setTitle(getResources().getString(R.string.title_alert))
		.setMessage(getResources().getString(R.string.toast_recall_temp_task_confirm))
		.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				recallTempTask(task);
			}
		}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/** 召回 */
	private void recallTempTask(final CalendarTask task) {
		mCustomProgressDialog.show();

		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Takes the same arguments as accept, with the token, task ID and user ID set
					// and the last three passed as null.
					result = mTempTaskRecall.recall(mTokenWithDb, task.ID, mEntUserId, null, null, null);
					
					if (null != result) {
						break; 
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				
				if (result == null) {
					Toast.makeText(ProjectTaskListActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// Handled exactly like the accept reply: on success the matching row's F
					// becomes the returned StatusCode.
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError) {
						Toast.makeText(ProjectTaskListActivity.this,
								getResources().getString(R.string.toast_save_ok),
								Toast.LENGTH_SHORT).show();

						int length = mTaskList.size();
						for (int i = 0; i < length; i++) {
							if (mTaskList.get(i).ID.equals(ri.Id)) {
								mTaskList.get(i).F = ri.StatusCode;
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						Toast.makeText(ProjectTaskListActivity.this,
								getResources().getString(R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
	
	/** 查看任务详细 */
	private void accessTempTaskDetail(final CalendarTask task) {
		// Opens the detail screen without asking for a result, so nothing done there updates this
		// list.
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		intent.putExtra("TaskID", task.ID);
		startActivity(intent);
	}
	
	/** 提交任务 */
	private void commitTempTask(final CalendarTask task) {
		// Only the ID is copied into the Task bean that the commit screen receives.
		Task taskItem = new Task();
		taskItem.id = task.ID;
		
		// Bit 0x80000 of F sets the "Project" extra. For example, F = 0x80004 gives 1 and F = 0x4
		// gives 0.
		boolean isMyTask = (task.F & 0x80000) > 0;
		Intent intent = new Intent(this, TempTaskCommitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Task", taskItem);

		intent.putExtras(bundle);
		intent.putExtra("Project", isMyTask ? 1 : 0);
		// Its result comes back through onActivityResult under REQUEST_CODE_COMMIT_TASK.
		startActivityForResult(intent, REQUEST_CODE_COMMIT_TASK);
		overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/** 督办任务 */
	private void superviseTempTask(final CalendarTask task) {
		// This method creates its own local progress dialog instead of the shared one, so it does
		// not interfere with the dialog that accept and recall use.
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.createDialog(this);
		progressDialog.show();

		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				
				TempTaskDetailAccess tempTaskDetailAccess = new TempTaskDetailAccess();
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Fetches the task detail with the same bounded retry, passing true as the
					// last argument.
					result = tempTaskDetailAccess.access(mTokenWithDb, task.ID, mEntUserId, null, null, null, true);
					if (null != result) {
						break; 
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result == null) {
					Toast.makeText(ProjectTaskListActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Log.i("ProjectTasks", "accessTempTaskDetail result=" + result);
					// A non-null reply can still be the literal text "SoapFault". It is checked
					// before JSON parsing and only shows an error toast.
					if (result.equals("SoapFault")) { // 操作失败
						Toast.makeText(ProjectTaskListActivity.this, getResources().
						getString(R.string.toast_fail_error), Toast.LENGTH_SHORT).show();
					} else {
						TempTaskDetail ttd = mGson.fromJson(result, TempTaskDetail.class);
						// The parsed detail and the task ID are handed to the executors screen
						// with "isDisplay" set to false. This call starts the activity without
						// asking for a result.
						Intent intent = new Intent(ProjectTaskListActivity.this, TempTaskExecutorsDetailActivity.class);
						intent.putExtra("TaskDetail", ttd);
						intent.putExtra("TaskId", task.ID);
						intent.putExtra("isDisplay", false);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			}
		}.execute();
	}
	
	private void editTempTask(CalendarTask task) {
		// The edit screen receives the task ID as "tempID". Its returned status and title update
		// the row through REQUEST_CODE_EDIT_TASK.
		Intent intent = new Intent(this, TaskAddActivity.class);
		intent.putExtra("tempID", task.ID);
		startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
		overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/** 退回任务 */
	private void sendBackTempTask(final CalendarTask task) {
		// Wraps the ID the same way commit does. The result returns under
		// REQUEST_CODE_SENDBACK_TASK.
		Task taskItem = new Task();
		taskItem.id = task.ID;

		Intent intent = new Intent(this, TempTaskSendbackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Task", taskItem);
		intent.putExtras(bundle);

		startActivityForResult(intent, REQUEST_CODE_SENDBACK_TASK);
		overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/** 查看工作跟踪 */
	private void showTempTaskWorkRec(final CalendarTask task) {
		Intent intent = new Intent(this, TempTaskWorkRecActivity.class);
		intent.putExtra("ID", task.ID);
		// "Add" is true only when both bits 0x1000 and 0x400 are set in F. For example, F = 0x1400
		// gives true, while 0x1000 or 0x400 alone gives false.
		boolean isMyTask = (task.F & 0x1000) > 0;
		boolean status = ((task.F & 0x400) > 0);
		intent.putExtra("Add", (isMyTask && status));

		startActivity(intent);
		overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/** 派发任务 */
	private void dispatchTempTask(final CalendarTask task) {
		Task taskItem = new Task();
		taskItem.id = task.ID;

		Intent intent = new Intent(this, TempTaskDispatchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Task", taskItem);
		intent.putExtras(bundle);

		// Started without a result, so a dispatch does not refresh this list.
		startActivity(intent);
		overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * An inner, non-static class, so its rows can call handleTaskItemClicked and read the
	 * activity's resources.
	 */
	class ProjectTaskItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<CalendarTask> mTasks;
		
		public ProjectTaskItemAdapter(Context context, ArrayList<CalendarTask> tasks) {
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
			// The position is used as the ID, so IDs are not stable when the list is cleared or
			// reordered.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A new row view is inflated only when there is none to recycle. Its views and
			// BadgeView are cached in a ViewHolder stored as the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.project_task_item, parent, false);
				
				holder = new ViewHolder();

				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
				holder.badge = new BadgeView(ProjectTaskListActivity.this, holder.tv_badge);
				holder.badge.setTextSize(11);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CalendarTask task = mTasks.get(position);
			
			holder.tv_title.setText(task.T);
			// The icon is reset to the default before the flag checks, so a recycled row cannot
			// keep another task's icon. Only the first matching bit, tested from 0x10 to 0x40,
			// picks the icon.
			holder.iv_type.setImageResource(R.drawable.task_type_1);

			// 按任务类型标志选择图标
			if ((task.F & 0x10) > 0) {
				holder.iv_type.setImageResource(R.drawable.task_type_2);
			} else if ((task.F & 0x20) > 0) {
				holder.iv_type.setImageResource(R.drawable.task_type_1);
			} else if ((task.F & 0x40) > 0) {
				holder.iv_type.setImageResource(R.drawable.task_type_5);
			}
			
			// The status badge is taken from the lowest set bit among 1, 2, 4 and 8. For example,
			// F = 0x12 shows the 执行中 badge because bit 2 is set and bit 1 is not, and it shows the
			// task_type_2 icon because of bit 0x10.
			if ((task.F & 1) > 0) {
				holder.badge.setBackgroundColor(Color.RED);
				holder.badge.setText("未接收");
			} else if ((task.F & 2) > 0) {
				holder.badge.setBackgroundColor(ProjectTaskListActivity.this.getResources().getColor(R.color.task_status_1));
				holder.badge.setText("执行中");
			} else if ((task.F & 4) > 0) {
				holder.badge.setBackgroundColor(ProjectTaskListActivity.this.getResources().getColor(R.color.task_status_2));
				holder.badge.setText("已完成");
			} else if ((task.F & 8) > 0) {
				holder.badge.setBackgroundColor(Color.GRAY);
				holder.badge.setText("已撤回");
			}
			
			holder.badge.show();
			
			// The listener is reattached on every bind so that it captures this position's task,
			// since recycled views would otherwise act on an earlier task.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleTaskItemClicked(task);
				}
			});
			return convertView;
		}
		
		
	}

	/**
	 * Static, since it only holds view references reused across getView calls and needs no link to
	 * the activity.
	 */
	static class ViewHolder {
		ImageView iv_type;
		TextView tv_title;
		TextView tv_badge;
		BadgeView badge;
	}
}
