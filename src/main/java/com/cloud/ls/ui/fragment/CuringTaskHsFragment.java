/*
 * Fetches tasks for the date range typed into two fields, ten per page, in a background task that
 * retries the request. The first view defaults the range to the last seven days. Search and
 * pull-to-refresh restart at page 1 and raise a generation counter, while load-more fetches the
 * next page under the same generation, so replies to superseded queries are ignored. Each accepted
 * reply is merged into mTaskList and sorted by STAT, and the inner adapter reads mTaskList
 * directly. Tapping a row either opens the task detail fetched through WebApi or first offers a
 * menu that can also lead to maintenance or follow-up details.
 */
package com.cloud.ls.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CuringTaskHsAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.CuringTask;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.CuringTaskManageActivity;
import com.cloud.ls.ui.activity.FollowDetailActivity;
import com.cloud.ls.ui.activity.MaintenanceDetailActivity;
import com.cloud.ls.ui.activity.TaskDetailActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 熟客营销
 *
 */
public class CuringTaskHsFragment extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * Shared by the fetch, which fills it, and the adapter, which reads it for the count, the
	 * items and the rows.
	 */
	private ArrayList<CuringTask> mTaskList = new ArrayList<CuringTask>();
	private CuringTaskHsItemAdapter mAdapter;
	/**
	 * 0 before any fetch; set to 1 on search or refresh and advanced by load-more.
	 */
	private int mPageIndex = 0;
	// Raised by each search or refresh, so replies to older requests can be told apart.
	private int mQueryGeneration = 0;
	private CuringTaskHsAccess mCuringTaskHsAccess = new CuringTaskHsAccess();
	private EditText et_start_date, et_end_date;
	private Button btn_search;
	private XListView lv_task;
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static final String START_DATEPICKER_TAG = "StartDate";
	public static final String END_DATEPICKER_TAG = "EndDate";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_curing_task_hs, null);
		initView(view);
		// mAdapter is null only until the first successful reply, so null here means nothing has
		// been shown yet. Otherwise the view was recreated, and a new adapter is bound to the list
		// already held without a new request.
		if (mAdapter == null) {
			// 访问
			// 起止时间由7日之前，延迟0日
			Calendar cal = Calendar.getInstance();
			// End date is today and start date seven days earlier; e.g. on the 10th of a month the
			// range runs from the 3rd to the 10th.
			et_end_date.setText(mYmdFormat.format(cal.getTime()));
			cal.setTime(getDateAfter(cal.getTime(), -7));
			et_start_date.setText(mYmdFormat.format(cal.getTime()));
			accessCuringTaskHs(false);
		} else {
			mAdapter = new CuringTaskHsItemAdapter(getActivity());
			lv_task.setAdapter(mAdapter);
			progress_bar.setVisibility(View.GONE);
		}
		return view;
	}

	private void initView(View view) {
		et_start_date = (EditText) view.findViewById(R.id.et_start_date);
		et_end_date = (EditText) view.findViewById(R.id.et_end_date);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		lv_task = (XListView) view.findViewById(R.id.lv_task);
		// Enables the load-more footer so onLoadMore can fire.
		lv_task.setPullLoadEnable(true);
		lv_task.setXListViewListener(this);

		lv_task.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new query with whatever dates the fields hold now.
				accessCuringTaskHs(false);

			}
		});
		et_start_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker writes into the field, and the fetch reads that text when it next
				// runs.
				DateTimePickerUtils.selectActualTime(getActivity(), null, et_start_date, et_start_date.getText()
						.toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		et_end_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DateTimePickerUtils.selectActualTime(getActivity(), null, et_end_date, et_end_date.getText()
						.toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
	}

	/**
	 * 偏移日期
	 *
	 * @param d
	 *            代表日期
	 * @param day
	 *            代表向后推移的天数
	 * @return 返回偏移后的日期
	 */
	public static Date getDateAfter(Date d, int day) {
		// Adding to Calendar.DATE relies on the default lenient Calendar to roll over months; e.g.
		// the 3rd with day -7 gives DATE -4, which normalizes to the 26th of a preceding 30-day
		// month.
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	/***
	 * 获取熟客营销任务
	 *
	 * @param loadMore
	 *            true 加载更多
	 */
	private void accessCuringTaskHs(final boolean loadMore) {
		// Saved so a failed fetch can put the counter back; e.g. at page 2 a load-more asks for
		// page 3 and returns to 2 on failure.
		final int oldPageIndex = mPageIndex;
		if (loadMore) {
			++mPageIndex;
		} else {
			mPageIndex = 1;
			// Only new queries raise the generation; load-more keeps it, so its reply is still
			// accepted.
			mQueryGeneration++;
		}
		// Values captured for this request: the background thread uses pageIndex rather than
		// mPageIndex, and generation identifies the query this reply belongs to.
		final int pageIndex = mPageIndex;
		final int generation = mQueryGeneration;
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				// At most TRY_CONNECT_COUNT attempts, stopping at the first non-null reply; null
				// means all attempts failed.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mCuringTaskHsAccess.access(mTokenWithDb, mEntUserId, et_start_date.getText()
							.toString(), et_end_date.getText().toString(), pageIndex, 10);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The reply may land after the host has closed, so it is dropped then; the cast
				// requires the host activity to be CuringTaskManageActivity.
				if (getActivity() == null || ((CuringTaskManageActivity) getActivity()).hasDestroyed()) {
					return;
				}
				// A newer search or refresh has started, so this reply belongs to an old query.
				if (generation != mQueryGeneration) {
					return;
				}
				progress_bar.setVisibility(View.GONE);
				// Ends the refresh or load-more animation and stamps the refresh time.
				onLoad();
				if (result != null) {
					// Refresh and search replace the list, load-more appends to it.
					if (!loadMore) {
						mTaskList.clear();
					}
					CuringTask[] tasks = mGson.fromJson(result, CuringTask[].class);// 任务列表
					for (int i = 0, length = tasks.length; i < length; i++) {
						mTaskList.add(tasks[i]);
					}
					// The whole list is re-sorted after each page, so appended items may move
					// among earlier ones. Collections.sort is stable, so tasks with equal STAT
					// keep their arrival order; e.g. STAT 0, 1, 0 becomes 1, 0, 0, putting the
					// purple-badged tasks ahead of the green ones.
					Collections.sort(mTaskList, new Comparator<CuringTask>() {
						@Override
						public int compare(CuringTask task1, CuringTask task2) {
							// 按照状态进行降序排列
							if (task1.STAT > task2.STAT) {
								return -1;
							}
							if (task1.STAT < task2.STAT) {
								return 1;
							}
							return 0;
						}
					});
					// The adapter is created on the first successful reply; later replies only
					// notify it, since it reads mTaskList directly.
					if (mAdapter == null) {
						mAdapter = new CuringTaskHsItemAdapter(getActivity());
						lv_task.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// 访问失败
					mPageIndex = oldPageIndex;
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_save_fail),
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
		lv_task.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));
	}

	/**
	 * Row views are cached in each row's tag, so a recycled row skips findViewById and keeps its
	 * BadgeView instead of building a new one.
	 */
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_remark;
		public ImageView iv_type;// 类型
		public TextView tv_badge;
		BadgeView badge;
	}

	/**
	 * 熟客营销任务列表项适配器
	 *
	 *
	 */
	public class CuringTaskHsItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 页面容器

		/**
		 *
		 * @param context
		 *            页面
		 */
		public CuringTaskHsItemAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTaskList.size();
		}

		@Override
		public Object getItem(int index) {
			return mTaskList.get(index);
		}

		@Override
		public long getItemId(int id) {
			// The row position serves as the ID.
			return id;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			final ViewHolder holder;
			// view is null only when no row can be recycled; the layout is then inflated and its
			// holder built once.
			if (view == null) {
				view = mInflater.inflate(R.layout.curing_task_hs_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_badge = (TextView) view.findViewById(R.id.tv_badge);
				holder.badge = new BadgeView(getActivity(), holder.tv_badge);
				holder.badge.setTextSize(11);
				holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
				holder.iv_type = (ImageView) view.findViewById(R.id.iv_type);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final CuringTask task = mTaskList.get(index);
			holder.tv_name.setText(task.NAME);
			String type = "";
			// STAT 0 gets the green badge with the checked text; any other value gets the purple
			// to-do badge.
			if (task.STAT == 0) {
				type = getResources().getString(R.string.checked);// 已做
				holder.badge.setBackgroundColor(getResources().getColor(R.color.green));
			} else {
				type = getResources().getString(R.string.to_supervise_the);// 待做
				holder.badge.setBackgroundColor(getResources().getColor(R.color.meeting_purple));
			}
			holder.badge.setText(type);
			holder.badge.show();
			// T selects the type icon, with its own drawable for each of 0, 1 and 2, and all three
			// show ACTUAL_FINISH_TIME as the remark.
			if (task.T == 0) {
				holder.tv_remark.setText(task.ACTUAL_FINISH_TIME);
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_curing_task));
			} else if (task.T == 1) {
				holder.tv_remark.setText(task.ACTUAL_FINISH_TIME);
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_curing_mainantence));
			} else if (task.T == 2) {
				holder.tv_remark.setText(task.ACTUAL_FINISH_TIME);
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_curing_follow));
			}
			// A new listener on each bind captures this row's task, so a recycled view opens the
			// right item.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleCuringTaskItemClick(task);

				}
			});
			return view;
		}
	}

	// 响应事件:显示熟客营销任务操作选择菜单
	private void handleCuringTaskItemClick(final CuringTask task) {
		// Type 0 goes straight to the task detail. Other types first get a menu whose first entry
		// is always the task detail, followed by maintenance detail for T 1 or follow-up detail
		// for T 2.
		if (task.T != 0) {
			// 1.维护 2.随访
			ArrayList<String> operatorList = new ArrayList<String>();
			operatorList.add(getResources().getString(R.string.operation_curing_task_detail));
			if (task.T == 1) {
				operatorList.add(getResources().getString(R.string.operation_curing_maintenance_detail)); // 维护详情"
			} else if (task.T == 2) {
				operatorList.add(getResources().getString(R.string.operation_curing_follow_detail)); // "随访详情"
			}
			// setItems needs an array, so the list is copied in order.
			final String[] items = new String[operatorList.size()];
			for (int i = 0, length = operatorList.size(); i < length; i++) {
				items[i] = operatorList.get(i);
			}
			DialogUtils.getAlertDialog(getActivity(), true)
					.setTitle(getResources().getString(R.string.title_select_operations))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							/** 当前选择操作项名称 */
							final String currentItem = items[which];
							// The choice is matched by comparing the selected text with the
							// resource strings, so the menu labels and these lookups must use the
							// same string resources.
							if (currentItem.equals(getResources()
									.getString(R.string.operation_curing_maintenance_detail))) {
								// 维护详情
								showMaintenanceDetail(task);
							} else if (currentItem.equals(getResources()
									.getString(R.string.operation_curing_follow_detail))) {
								// 随访详情
								showFollowDetail(task);
							} else if (currentItem.equals(getResources().getString(
									R.string.operation_curing_task_detail))) {
								// 任务详情
								getTaskDetailForApi(task);
							}
						}
					}).create().show();
		} else {
			getTaskDetailForApi(task);
		}
	}

	// 获取任务的详细信息 APi
	private void getTaskDetailForApi(final CuringTask ct) {
		// Parameters for the GetCuringTaskDetail_V2 call: the task and execution IDs from the row,
		// plus the current user, token and enterprise.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", ct.ID);
		param.put("executeID", ct.EXECID);
		param.put("eeID", mEntUserId);
		param.put("token", mTokenWithDb);
		param.put("entID", mEntId);
		param.put("pageSize", 10);
		WebApi getTaskDetailApi = new WebApi(param, "GetCuringTaskDetail_V2");
		getTaskDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				TaskDetailVo tdVo = null;
				if (null != response) {
					tdVo = mGson.fromJson(response.toString(), TaskDetailVo.class);
				}
				// The task name and ID come from the list row and are set on the parsed detail
				// before it is passed to TaskDetailActivity as a Serializable extra.
				tdVo.setTaskName(ct.NAME);
				tdVo.setID(ct.ID);
				Bundle bundle = new Bundle();
				bundle.putSerializable("TaskDetailVo", tdVo);
				Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}, null);
	}

	/**
	 * 显示随访详情
	 */
	private void showFollowDetail(CuringTask task) {// 显示随访详情
		// The follow-up screen gets only the execution ID.
		Intent intent = new Intent(getActivity(), FollowDetailActivity.class);
		intent.putExtra("ExecuteId", task.EXECID);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 显示维护详情
	 */
	private void showMaintenanceDetail(CuringTask task) {
		// The maintenance screen gets the execution ID, plus EXECDATE as the operation time.
		Intent intent = new Intent(getActivity(), MaintenanceDetailActivity.class);
		intent.putExtra("ExecuteId", task.EXECID);
		intent.putExtra("OperationTime", task.EXECDATE);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
