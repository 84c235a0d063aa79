/*
 * Shows a user's curing task history for a date range as a paged, pull-to-refresh list, and opens
 * the right detail screen when a row is tapped. The start and end date fields default to the last
 * seven days and are read again on every request. accessCuringTaskHs fetches one page of 10 on a
 * background thread and appends or replaces rows in mTaskList, which the inner adapter renders. A
 * generation counter lets replies from superseded searches be dropped. Tapping a row goes through
 * handleCuringTaskItemClick, which uses the task's T value to pick a detail screen directly or
 * through a choice dialog.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CuringTaskHsAccess;
import com.cloud.ls.bean.CuringTask;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 养护任务历史记录
 * 
 */
public class CuringTaskHsActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener {

	private EditText et_start_date;
	private EditText et_end_date;
	private Button btn_search;
	private XListView lv_task;
	private Button btn_share;

	public static final String START_DATEPICKER_TAG = "StartDate";
	public static final String END_DATEPICKER_TAG = "EndDate";

	private CuringTaskHsItemAdapter mAdapter;
	/**
	 * Rows shown by the adapter: cleared when a search or refresh succeeds, and extended when
	 * load-more succeeds.
	 */
	private ArrayList<CuringTask> mTaskList = new ArrayList<CuringTask>();

	private CuringTaskHsAccess mCuringTaskHsAccess = new CuringTaskHsAccess();
	/**
	 * Page number of the latest request, counted from 1; it stays 0 until the first fetch starts.
	 */
	private int mPageIndex = 0;
	// Raised by each search or refresh, so replies to older requests can be told apart.
	private int mQueryGeneration = 0;

	/**
	 * Formats both date fields and the list's refresh time, so the dates sent to the server are in
	 * this yyyy-MM-dd form.
	 */
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_curing_task_hs);
		initView();
		init();

		// Runs after init so the first query already has the default seven-day range in the date
		// fields.
		accessCuringTaskHs(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		et_start_date = (EditText) findViewById(R.id.et_start_date);
		et_end_date = (EditText) findViewById(R.id.et_end_date);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_task = (XListView) findViewById(R.id.lv_task);
		btn_share = (Button) findViewById(R.id.btn_share);

		// Lets the list call onLoadMore and onRefresh on this activity, which map to appending and
		// reloading.
		lv_task.setPullLoadEnable(true);
		lv_task.setXListViewListener(this);
		lv_task.setRefreshTime(mYmdFormat
				.format(new Date(new Date().getTime())));

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accessCuringTaskHs(false);
			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CuringTaskHsActivity.this,
						EmployeeListActivity.class);
				intent.putExtra("Action", 8);
				startActivity(intent);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		et_start_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(CuringTaskHsActivity.this,
						null, et_start_date,
						et_start_date.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});

		et_end_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(CuringTaskHsActivity.this,
						null, et_end_date, et_end_date.getText()
								.toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
	}

	/**
	 * Sets the range to end today and start seven days earlier, then attaches the empty adapter
	 * before any data arrives.
	 */
	private void init() {
		Calendar cal = Calendar.getInstance();
		et_end_date.setText(mYmdFormat.format(cal.getTime()));

		cal.setTime(getDateAfter(cal.getTime(), -7));
		et_start_date.setText(mYmdFormat.format(cal.getTime()));

		mAdapter = new CuringTaskHsItemAdapter(this);
		lv_task.setAdapter(mAdapter);
	}

	/**
	 * Shifts a date by a signed number of days; the lenient Calendar rolls over month ends, e.g. 3
	 * March with -7 sets DATE to -4 and gives 24 February in a non-leap year.
	 */
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	/**
	 * 访问养护历史记录
	 */
	private void accessCuringTaskHs(final boolean loadMore) {
		// Kept so a failed request can put the page counter back, and a later load-more asks for
		// the same page again.
		final int oldPageIndex = mPageIndex;
		// Example: with pages 1 and 2 shown, load-more asks for page 3, while a search or refresh
		// resets to page 1 and starts a new generation.
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
			mQueryGeneration++;
		}
		final int pageIndex = mPageIndex;
		final int generation = mQueryGeneration;

		new AsyncTask<Object, Void, String>() {
			// Counts attempts for this request only; each call builds a new task, so retries never
			// carry over between requests.
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Tries up to GlobalVar.TRY_CONNECT_COUNT times and stops at the first non-null
				// reply; null after every attempt counts as failure.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Requests page pageIndex with 10 rows per page, captured before the task
					// starts so later counter changes do not affect it.
					result = mCuringTaskHsAccess.access(mTokenWithDb,
							mEntUserId, et_start_date.getText().toString(),
							et_end_date.getText().toString(), pageIndex, 10);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A newer search or refresh has started, so this reply belongs to an old query.
				if (generation != mQueryGeneration) {
					return;
				}
				// The progress bar and the list's refresh and load-more indicators are cleared on
				// success and on failure alike.
				progress_bar.setVisibility(View.GONE);
				onLoad();
				if (result != null) {
					// A new search replaces the rows and load-more appends to them, so pages
					// follow one another in request order.
					if (!loadMore) {
						mTaskList.clear();
					}

					CuringTask[] tasks = mGson.fromJson(result,CuringTask[].class);
					for (CuringTask task : tasks) {
						mTaskList.add(task);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// Failure undoes the page bump, e.g. a failed load of page 3 puts the counter
					// back to 2.
					mPageIndex = oldPageIndex;
					Toast.makeText(
							CuringTaskHsActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void onRefresh() {
		accessCuringTaskHs(false);
	}

	@Override
	public void onLoadMore() {
		accessCuringTaskHs(true);
	}

	private void onLoad() {
		lv_task.stopRefresh();
		lv_task.stopLoadMore();
		lv_task.setRefreshTime(mYmdFormat
				.format(new Date(new Date().getTime())));
	}


	/**
	 * Tasks with T of 0 go straight to the task detail; any other T gets a dialog with task detail
	 * plus a maintenance option for 1 or a follow-up option for 2.
	 */
	private void handleCuringTaskItemClick(final CuringTask task){
		
		if (task.T != 0) {
			final ArrayList<String> operatorList = new ArrayList<String>();
			operatorList.add(getResources().getString(R.string.operation_curing_task_detail));
			if (task.T == 1) { // 养护单
				operatorList.add((getResources().getString(R.string.operation_curing_maintenance_detail)));
			} else if (task.T == 2) { // 跟进单
				operatorList.add((getResources().getString(R.string.operation_curing_follow_detail)));
			}
			final String[] items = new String[operatorList.size()];
			int length = operatorList.size();
			for (int i = 0; i < length; i++) {
				items[i] = operatorList.get(i);
			}

			// The dialog's item array is filled in the same order as operatorList, so index which
			// maps back to the shown text.
			DialogUtils.getAlertDialog(this, true).setTitle(
					getResources().getString(R.string.title_select_operations))
					.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String currentItem = items[which];
					// The chosen item is matched by its displayed string against the same
					// resources, so these texts must stay distinct.
					if (currentItem
							.equals(getResources()
									.getString(
											R.string.operation_curing_maintenance_detail))) {
						showMaintenanceDetail(task);
					} else if (currentItem
							.equals(getResources()
									.getString(
											R.string.operation_curing_follow_detail))) {
						showFollowDetail(task);
					} else if (currentItem.equals(getResources().getString(R.string.operation_curing_task_detail))) {
						accessTaskDetail(task);
					}
				}
			}).create().show();
		} else {
			accessTaskDetail(task);
		}
	}
	
	private void accessTaskDetail(CuringTask ct) {
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		intent.putExtra("TaskID", ct.ID);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showMaintenanceDetail(CuringTask task) {
		Intent intent = new Intent(this, MaintenanceDetailActivity.class);
		intent.putExtra("ExecuteId", task.EXECID);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showFollowDetail(CuringTask task) {
		Intent intent = new Intent(this, FollowDetailActivity.class);
		intent.putExtra("ExecuteId", task.EXECID);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_status;
		TextView tv_remark;
		ImageView iv_type;
	}

	/**
	 * 养护历史记录适配器
	 */
	public class CuringTaskHsItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CuringTaskHsItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given, then always rebinds name, status,
		 * remark, icon and click handler for this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.curing_task_hs_item,
						parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_remark = (TextView) convertView
						.findViewById(R.id.tv_remark);
				holder.iv_type = (ImageView) convertView
						.findViewById(R.id.iv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final CuringTask task = mTaskList.get(position);
			holder.tv_name.setText(task.NAME);

			String status = getResources().getString(R.string.tv_audit);
			// STAT 0 to 4 each pick a status text; any other value keeps the text set just above,
			// the same one used for 1.
			switch (task.STAT) {
			case 0:
				status = getResources().getString(
						R.string.tv_have_supervision);
				break;
			case 1:
				status = getResources().getString(R.string.tv_audit);
				break;
			case 2:
				status = getResources().getString(
						R.string.btn_evaluate_minutes);
				break;
			case 3:
				status = getResources().getString(
						R.string.the_failure_to_pass_the_examination);
				break;
			case 4:
				status = getResources().getString(R.string.tv_stop);
				break;
			default:
				break;
			}

			holder.tv_status.setText(status);

			// Type 0 rows show the finish time, blank when null, followed by a space and R; types
			// 1 and 2 show only the finish time and differ by icon.
			if(task.T == 0){
				holder.tv_remark.setText(new StringBuilder(task.ACTUAL_FINISH_TIME == null ? "" : task.ACTUAL_FINISH_TIME).append(" ").append(task.R));
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_curing_task));
			} else if (task.T == 1) {
				holder.tv_remark.setText(task.ACTUAL_FINISH_TIME);
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_curing_mainantence));
			} else if (task.T == 2) {
				holder.tv_remark.setText(task.ACTUAL_FINISH_TIME);
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_curing_follow));
			}

			// Set again on every bind because a recycled row may now show another task.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleCuringTaskItemClick(task);
				}
			});

			return convertView;
		}
	}
}
