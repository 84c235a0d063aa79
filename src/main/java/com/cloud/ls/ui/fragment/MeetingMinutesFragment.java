/*
 * Shows a paged list of meeting minutes fetched as JSON, lets the user open a minute's detail or
 * evaluate it, and updates rows after an evaluation. Pull-to-refresh and load-more both call
 * accessMinutesList, which retries the request in a background task and merges the parsed rows
 * into mMeetingMinutesList, the same list the adapter reads. Tapping a row opens an operation
 * dialog, and the choice calls accessMeetingDetail, which fetches the detail and starts either the
 * detail screen or the evaluation screen. evaluateMeetingMinutes and addMeetingMinutes change the
 * shared list and then call the adapter, so they rely on a first successful load having created
 * it.
 */
package com.cloud.ls.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.MeetingDetailAccess;
import com.cloud.ls.api.MeetingMinutesAccess;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.MeetingMinutes;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.MeetingMinutesActivity;
import com.cloud.ls.ui.activity.MeetingTabActivity;
import com.cloud.ls.ui.activity.MinutesDetailActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.FaceHelper;
import com.cloud.ls.util.image.SmartImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// 会议纪要界面
public class MeetingMinutesFragment extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * The evaluation screen is started through getActivity().startActivityForResult, so the result
	 * for this code arrives at the hosting activity, not this fragment.
	 */
	private static final int REQUEST_CODE_EVALUATE_MINUTES = 19;
	private XListView lv_minutes;
	private MeetingMinutesItemAdapter mAdapter;
	private MeetingMinutesAccess mMeetingMinutesAccess = new MeetingMinutesAccess();
	/**
	 * The adapter keeps this same instance, so changing this list and calling notifyDataSetChanged
	 * is enough to update the rows.
	 */
	private ArrayList<MeetingMinutes> mMeetingMinutesList = new ArrayList<MeetingMinutes>();
	private MeetingDetailAccess mMeetingDetailAccess = new MeetingDetailAccess();
	/**
	 * Minute precision, used only for the list's last-refresh label.
	 */
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// 页码，用于下拉刷新和上拉加载更多
	private int mPageIndex = 0;

	/**
	 * 点评会议纪要后调用
	 * @param id
	 *            点评的纪要ID
	 */
	public void evaluateMeetingMinutes(String id) {
		// Linear search by ID that stops at the first match. Status 3 renders as finished and
		// hides the evaluate option, which needs status 2. An unknown ID leaves the list
		// unchanged.
		int size = mMeetingMinutesList.size();
		for (int i = 0; i < size; i++) {
			if (mMeetingMinutesList.get(i).ID.equals(id)) {
				mMeetingMinutesList.get(i).StatusValue = 3;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public void addMeetingMinutes(MeetingMinutes minutes) {
		mMeetingMinutesList.add(minutes);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_meeting_minutes, container, false);
		initView(view);
		init();
		return view;
	}

	private void initView(View view) {
		progress_bar = (ProgressBar) view.findViewById(R.id.progress);
		lv_minutes = (XListView) view.findViewById(R.id.lv_minute);
		lv_minutes.setPullLoadEnable(true);
		lv_minutes.setXListViewListener(this);
		lv_minutes.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
		// accessMeetingDetail shows this dialog, so initView must run before any row can be
		// tapped.
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
	}

	private void init() {
		accessMinutesList(false);
	}

	/**
	 * Action 1 opens the detail screen and action 2 opens the evaluation screen. Any other value
	 * only dismisses the progress dialog.
	 */
	private void accessMeetingDetail(final MeetingMinutes minutes, final int action) {

		mCustomProgressDialog.show();

		new AsyncTask<Object, Void, String>() {

			int count = 0;

			protected String doInBackground(Object... params) {
				String result = null;
				// The post-increment allows TRY_CONNECT_COUNT attempts. For a count of 3, tries
				// run at count 0, 1 and 2, and the loop stops at the first non-null response. A
				// null result means every attempt failed.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mMeetingDetailAccess.access(mTokenWithDb, minutes.ID, mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			};

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// UI work is skipped once the fragment is detached or the host is destroyed. The
				// cast assumes the host is a MeetingTabActivity.
				if (getActivity() == null || ((MeetingTabActivity) getActivity()).hasDestroyed()) {
					return;
				}
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT)
							.show();
				} else {
					MeetingDetail md = mGson.fromJson(result, MeetingDetail.class);
					if (action == 1) {
						// 查看会议纪要详情
						Intent intent = new Intent(getActivity(), MinutesDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MeetingDetail", md);
						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					} else if (action == 2) {
						// 点评会议纪要
						Intent intent = new Intent(getActivity(), MeetingMinutesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MeetingDetail", md);
						intent.putExtras(bundle);
						intent.putExtra("Action", 2);
						getActivity().startActivityForResult(intent, REQUEST_CODE_EVALUATE_MINUTES);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			}

		}.execute();
	}

	// 获取会议纪要列表
	private void accessMinutesList(final boolean loadMore) {

		// The previous page is kept so a failed request can roll back. At page 2, load-more moves
		// to 3, and a failure returns it to 2. A refresh always restarts at page 1.
		final int oldPageIndex = mPageIndex;

		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		// This final copy lets the background task request this call's page even if a later call
		// changes mPageIndex.
		final int pageIndex = mPageIndex;

		new AsyncTask<Object, Void, String>() {

			int count = 0;

			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Requests pages of 10 rows, with an empty Meeting as the filter.
					result = mMeetingMinutesAccess.access(mTokenWithDb, new Meeting(), pageIndex, 10, mEntId,
							mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			};

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (getActivity() != null
						&& !((MeetingTabActivity) getActivity()).hasDestroyed()) {
					// Stops both the refresh and load-more indicators whatever the outcome.
					onLoad();
					progress_bar.setVisibility(View.GONE);
					if (result != null) {
						// A refresh replaces the list, while load-more appends the new page after
						// the existing rows.
						if (!loadMore) {
							mMeetingMinutesList.clear();
						}
						MeetingMinutes[] minutes = mGson.fromJson(result.toString(), MeetingMinutes[].class);
						int arrSize = minutes.length;
						for (int i = 0; i < arrSize; i++) {
							mMeetingMinutesList.add(minutes[i]);
						}
						// The adapter is created on the first successful load. Before that it is
						// null.
						if (mAdapter == null) {
							mAdapter = new MeetingMinutesItemAdapter(getActivity(), mMeetingMinutesList);
							lv_minutes.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// Rolls back only if no newer request has moved the index since this one
						// started.
						if (mPageIndex == pageIndex) {
							mPageIndex = oldPageIndex;
						}
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			};

		}.execute();
	}

	// 选择会议纪要详情后对会议纪要进行操作
	public class MeetingMinutesItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<MeetingMinutes> mMinutesList;

		public MeetingMinutesItemAdapter(Context context, ArrayList<MeetingMinutes> minutesList) {
			mInflater = LayoutInflater.from(context);
			mMinutesList = minutesList;
		}

		public int getCount() {
			return mMinutesList.size();
		}

		public Object getItem(int position) {
			return mMinutesList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the child views once per row view, and recycled rows reuse the
			// cached holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_minutes_item, parent, false);
				holder = new ViewHolder();
				holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_follow_way);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MeetingMinutes minutes = mMinutesList.get(position);
			holder.tv_subject.setText(minutes.Subject);
			// Shows the time as the start time, a dash, then the end time.
			holder.tv_time.setText(new StringBuilder(minutes.ActualStartTime).append("—").append(minutes.EndTime));
			holder.iv_head.setImageUrl(FaceHelper.GetUrl(minutes.Face, mDbName));
			// Resets the color because a recycled row may still be red from an earlier item.
			// Status 3 keeps the black color.
			holder.tv_status.setTextColor(Color.BLACK);
			switch (minutes.StatusValue) {
				case 1:
					holder.tv_status.setTextColor(Color.RED);
					holder.tv_status.setText(getResources().getString(R.string.minutes_unread_status));
					break;
				case 2:
					holder.tv_status.setTextColor(Color.RED);
					holder.tv_status.setText(getResources().getString(R.string.minutes_unevaluate_status));
					break;
				case 3:
					holder.tv_status.setText(getResources().getString(R.string.minutes_finish_status));
					break;
			}
			// The listener is set again on every bind so it captures the minutes of the row
			// currently shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ArrayList<String> operationList = new ArrayList<String>();
					operationList.add(getResources().getString(R.string.operation_minutes_detail));
					// Only an auditor gets the evaluate option, and only while the minutes are in
					// status 2 (not yet evaluated).
					if (minutes.IsAuditor == 1 && minutes.StatusValue == 2) {
						operationList.add(getResources().getString(R.string.operation_minutes_evaluate));
					}
					final String[] items = new String[operationList.size()];
					for (int i = 0; i < operationList.size(); i++) {
						items[i] = operationList.get(i);
					}
					DialogUtils.getAlertDialog(getActivity(), true)
							.setTitle(getResources().getString(R.string.title_select_operations))
							.setItems(items, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Matches the chosen entry by its text rather than its index,
									// because the list has one or two entries depending on the
									// row.
									if (items[which]
											.equals(getResources().getString(R.string.operation_minutes_detail))) {
										accessMeetingDetail(minutes, 1);
									} else if (items[which].equals(getResources().getString(
											R.string.operation_minutes_evaluate))) {
										accessMeetingDetail(minutes, 2);
									}
								}
							}).show();
				}
			});
			return convertView;
		}

	}

	static class ViewHolder {
		TextView tv_subject;
		TextView tv_time;
		TextView tv_status;
		SmartImageView iv_head;
	}

	/**
	 * XListView pull-down callback: reloads from page 1 and replaces the rows.
	 */
	@Override
	public void onRefresh() {
		accessMinutesList(false);
	}

	/**
	 * XListView pull-up callback: fetches the next page and appends it.
	 */
	@Override
	public void onLoadMore() {
		accessMinutesList(true);
	}

	private void onLoad() {
		lv_minutes.stopRefresh();
		lv_minutes.stopLoadMore();
		// Updates the last-refresh label to the current time after each load, whether it succeeded
		// or failed.
		lv_minutes.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}
}
