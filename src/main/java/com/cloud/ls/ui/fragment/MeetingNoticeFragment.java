/*
 * Shows the signed-in user's meeting notices as a paged, pull-to-refresh list, optionally filtered
 * by a search Meeting. Both loaders run the web call in an AsyncTask with retries, then clear or
 * extend the shared mMeetingNoticeList and refresh the single adapter that wraps that same list.
 * Tapping a row offers actions that depend on the notice's status and permission bits. These
 * actions either fetch the meeting's details and open another screen, or cancel the meeting in
 * place. Two local broadcasts keep the list current: one patches a notice's status, the other
 * switches between search and full listing.
 */
package com.cloud.ls.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.MeetingCancel;
import com.cloud.ls.api.MeetingNoticeAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.MeetingNotice;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.MeetingAddActivity;
import com.cloud.ls.ui.activity.MeetingDetailActivity;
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
import java.util.HashMap;

import org.json.JSONObject;

/**
 * XListView calls back into onRefresh and onLoadMore when the user pulls down or up, so both
 * pagination paths start there.
 */
public class MeetingNoticeFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private MeetingNoticeAccess mMeetingNoticeAccess = new MeetingNoticeAccess();
	/**
	 * The adapter keeps this exact list instance, so loaders mutate it in place and call
	 * notifyDataSetChanged rather than replacing it.
	 */
	private ArrayList<MeetingNotice> mMeetingNoticeList = new ArrayList<MeetingNotice>();
	/**
	 * Stays null until the first successful load builds it; init uses that to decide between
	 * fetching and reattaching after the view is recreated.
	 */
	private MeetingNoticeItemAdapter mAdapter;
	private XListView lv_notice;

	private MeetingCancel mMeetingCancel = new MeetingCancel();

	/**
	 * Page number sent to the server, counted from 1; a fresh load resets it to 1 and each
	 * load-more adds one.
	 */
	private int mPageIndex = 0;
	private NoticeRefreshReceiver mNoticeRefreshReceiver;
	private LocalBroadcastManager mLocal;

	/**
	 * Filter from the last search broadcast; onLoadMore reuses it so further pages stay within the
	 * search.
	 */
	private Meeting searchMeeting;

	private boolean isSearch = false;

	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * These request codes go through the host activity's startActivityForResult, so the activity
	 * receives the results, not this fragment.
	 */
	private static final int REQUEST_CODE_SAVE_MINUTES = 18;
	private static final int REQUEST_CODE_EDIT_MEETING = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// 加载主界面布局
		View view = inflater.inflate(R.layout.fragment_meeting_notice,
				container, false);

		// initView must run first because init and the loaders use progress_bar and lv_notice.
		initView(view);
		init();

		return view;
	}

	private void initView(View view) {

		progress_bar = (ProgressBar) view.findViewById(R.id.progress);

		view.findViewById(R.id.view_edit).setVisibility(View.GONE);

		lv_notice = (XListView) view.findViewById(R.id.lv_notice);

		lv_notice.setPullLoadEnable(true);
		lv_notice.setXListViewListener(this);
		// The label starts at the current time; onLoad updates it after every finished request.
		lv_notice.setRefreshTime(mFormat.format(new Date(new Date().getTime())));

		// One dialog is created per view and reused by the detail and cancel requests.
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(getActivity());
	}

	private void init() {
		// 加载适配器
		if (mAdapter == null) {
			// On first creation the progress bar stays visible until the first page arrives and
			// onLoad hides it.
			accessNoticeList(false);
		} else {
			// With an adapter already present, the list kept from before is shown again without a
			// network call.
			progress_bar.setVisibility(View.GONE);
			mAdapter = new MeetingNoticeItemAdapter(getActivity(),
					mMeetingNoticeList);
			lv_notice.setAdapter(mAdapter);
		}

		mLocal = LocalBroadcastManager.getInstance(getActivity());
		mNoticeRefreshReceiver = new NoticeRefreshReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.refresh");
		// Status updates for single notices arrive on this action; see NoticeRefreshReceiver.
		mLocal.registerReceiver(mNoticeRefreshReceiver, intentFilter);
		
		//动态从MeetingAddActivity标题监听广播
		registerMeetingAddRefreshReceiver();
	}
	
	private void registerMeetingAddRefreshReceiver() {
		// 注册一个接收广播，用于从MeetingAddActivity端更新列表
		IntentFilter intentFilter = new IntentFilter(
				"from.meetingaddactivity.refresh");
		mLocal.registerReceiver(fromMeetingonRefreshBroadcast, intentFilter);
	}
	
	// 监听广播事件，从MeetingAddActivity端更新列表
	private BroadcastReceiver fromMeetingonRefreshBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("from.meetingaddactivity.refresh".equals(action)) {
				// Whether search mode is entered depends only on whether this extra is present.
				Meeting mMeeting = (Meeting) intent.getSerializableExtra("Meeting");
				// A Meeting extra switches the list into search mode with that filter. Without
				// one, search mode ends and the full list is reloaded.
				if(mMeeting!=null){
					searchMeeting = mMeeting;
					progress_bar.setVisibility(View.VISIBLE);
					isSearch = true;
					accessNoticeList(false, mMeeting);
				}else{
					isSearch = false;
					accessNoticeList(false);
				}
			}
		}
	};

	/** The hosting activity has gone: a late answer must touch no view or resource then. */
	private boolean hostGone() {
		// This cast assumes the host is a MeetingTabActivity; any other host would throw here.
		return getActivity() == null || ((MeetingTabActivity) getActivity()).hasDestroyed();
	}

	private void accessNoticeList(final boolean loadMore, final Meeting meeting) {
		// Kept so a failed request can undo the page step. Example: page 2 is shown, load-more
		// sets 3, the call returns null, and the index goes back to 2.
		final int oldPageIndex = mPageIndex;
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}

		// The anonymous task reads mPageIndex again at run time, not the value it had when the
		// task was created.
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			protected String doInBackground(Object... params) {
				String result = null;
				// Makes up to TRY_CONNECT_COUNT attempts and stops at the first non-null answer;
				// null after all of them counts as failure.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Filtered pages hold 15 items, while the unfiltered loader asks for 10.
					result = mMeetingNoticeAccess.access(mTokenWithDb, meeting,
							mPageIndex, 15, mEntId, mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// As in the unfiltered loader, the result is dropped once the hosting activity has gone.
				if (hostGone()) {
					return;
				}
				// Ends the pull animation whether or not the request worked.
				onLoad();
				progress_bar.setVisibility(View.GONE);

				if (result != null) {
					GlobalVar.logger.i(result);

					// A fresh load replaces the list, while load-more appends the new page after
					// the rows already shown.
					if (!loadMore) {
						mMeetingNoticeList.clear();
					}

					// The body is parsed as a JSON array of notices; an empty array adds nothing
					// but still refreshes the view.
					MeetingNotice[] notices = mGson.fromJson(result.toString(),
							MeetingNotice[].class);
					int arrSize = notices.length;
					for (int i = 0; i < arrSize; i++) {
						mMeetingNoticeList.add(notices[i]);
					}

					// The first successful load builds the adapter; later loads only notify it,
					// because it already shares the list.
					if (mAdapter == null) {
						mAdapter = new MeetingNoticeItemAdapter(getActivity(),
								mMeetingNoticeList);
						lv_notice.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}

				} else {
					mPageIndex = oldPageIndex;
					Toast.makeText(getActivity(),
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}

			}
		}.execute();
	}

	/**
	 * 获取会议详情，并根据action打开对应页面
	 */
	private void getMeetingDetail(String id, final int action) {
		// The dialog stays up until a response arrives or the retries run out.
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", id);
		map.put("emId", GlobalVar.getEntUserId());
		// Sends the token, the meeting id and the user id to the GetMeetingById web method.
		final WebApi web = new WebApi(map, "GetMeetingById");
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				// Nothing is opened once the hosting activity has gone.
				if (hostGone()) {
					return;
				}
				mCustomProgressDialog.cancel();
				if (response == null) {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Every action receives the same MeetingDetail under the "MeetingDetail" key; only
				// the target screen and its extras differ.
				MeetingDetail md = mGson.fromJson(response.toString(),
						MeetingDetail.class);
				// The action codes are 1 for meeting detail, 2 for saving minutes, 3 for editing
				// and 4 for minutes detail. Any other value opens nothing.
				if (action == 1) {// 会议通知详情
					Intent intent = new Intent(getActivity(),
							MeetingDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MeetingDetail", md);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if (action == 2) {// 保存纪要
					Intent intent = new Intent(getActivity(),
							MeetingMinutesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MeetingDetail", md);
					intent.putExtras(bundle);
					intent.putExtra("Action", 1);
					// Started through the activity so that REQUEST_CODE_SAVE_MINUTES comes back to
					// the activity's onActivityResult.
					getActivity().startActivityForResult(intent,
							REQUEST_CODE_SAVE_MINUTES);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if(action==3){//编辑会议
					Intent intent = new Intent(getActivity(),
							MeetingAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MeetingDetail", md);
					intent.putExtras(bundle);
					// The "Edit" flag puts MeetingAddActivity in edit mode for the passed detail.
					intent.putExtra("Edit", true);
					getActivity().startActivityForResult(intent,
							REQUEST_CODE_EDIT_MEETING);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if(action==4){//纪要详情
					Intent intent = new Intent(getActivity(),
							MinutesDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MeetingDetail", md);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Each error retries the same request until the counter passes TRY_CONNECT_COUNT.
				// Example: with 3, errors 1 to 4 trigger requestAgain and error 5 shows the toast,
				// so there are 4 retries after the first request.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(listener, errorListener);
	}

	/**
	 * Runs the cancel call in the background with the same retry loop. On success it changes the
	 * notice in memory rather than reloading the list.
	 */
	public void cancelMeeting(final MeetingNotice notice) {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mMeetingCancel.cancel(mTokenWithDb, notice.ID);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Nothing is shown once the hosting activity has gone.
				if (hostGone()) {
					return;
				}
				mCustomProgressDialog.dismiss();

				if (result == null) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.operation_cancel_success),
							Toast.LENGTH_SHORT).show();
					// Status 4 is the cancelled state, so the adapter redraws this row with the
					// gray cancelled badge.
					notice.StatusValue = 4;
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * 访问数据列表，联网获取数据
	 * 
	 * @param loadMore
	 *            是否加载更多数据
	 */
	public void accessNoticeList(final boolean loadMore) {
		// Works like the filtered loader, but sends an empty Meeting so all of the user's notices
		// match, with 10 items per page.
		final int oldPageIndex = mPageIndex;
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}

		new AsyncTask<Object, Void, String>() {
			int count = 0;

			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mMeetingNoticeAccess.access(mTokenWithDb,
							new Meeting(),// 搜索本用户所有通知
							mPageIndex, 10, mEntId, mEntUserId);
					if (result != null) {
						break;
					}
				}
				Log.d("wwy", "result=" + result);
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// If the host has gone, the whole result is dropped, including the page rollback
				// on failure.
				if (!hostGone()) {
					onLoad();
					progress_bar.setVisibility(View.GONE);

					if (result != null) {
						GlobalVar.logger.i(result);

						if (!loadMore) {
							mMeetingNoticeList.clear();
						}

						MeetingNotice[] notices = mGson.fromJson(
								result.toString(), MeetingNotice[].class);
						int arrSize = notices.length;
						for (int i = 0; i < arrSize; i++) {
							mMeetingNoticeList.add(notices[i]);
						}

						if (mAdapter == null) {
							mAdapter = new MeetingNoticeItemAdapter(
									getActivity(), mMeetingNoticeList);
							lv_notice.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}

					} else {
						// Restores the page index so the next load-more asks for the same page
						// again.
						mPageIndex = oldPageIndex;
						Toast.makeText(getActivity(),
								getResources().getString(R.string.toast_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	/**
	 * 下拉刷新数据源
	 * */
	@Override
	public void onRefresh() {
		// Pulling down always leaves search mode and reloads page 1 of the full list.
		this.isSearch = false;
		this.searchMeeting = null;

		accessNoticeList(false);
	}

	/**
	 * 上拉加载更多数据源
	 * */
	@Override
	public void onLoadMore() {
		// Picks the loader that matches the current mode so the next page continues the same
		// query.
		if(isSearch){
			accessNoticeList(true, searchMeeting);
		}else{
			accessNoticeList(true);
		}
	}

	/**
	 * lv_notice停止刷新和加载更多
	 */
	private void onLoad() {
		lv_notice.stopRefresh();
		lv_notice.stopLoadMore();
		// Records when the list last finished loading.
		lv_notice.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	@Override
	public void onDestroy() {
		// Unregisters both receivers registered in init, paired with that registration on the same
		// LocalBroadcastManager.
		mLocal.unregisterReceiver(fromMeetingonRefreshBroadcast);
		mLocal.unregisterReceiver(mNoticeRefreshReceiver);
		super.onDestroy();
	}

	/**
	 * 某条通知Item对应的适配器
	 * 
	 */
	public class MeetingNoticeItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<MeetingNotice> mNoticeList;

		public MeetingNoticeItemAdapter(Context context,
				ArrayList<MeetingNotice> noticeList) {
			mInflater = LayoutInflater.from(context);
			mNoticeList = noticeList;
		}

		@Override
		public int getCount() {
			return this.mNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is just its position, since notices are looked up by index in the shared
			// list.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new row is inflated and its views are cached in a ViewHolder
			// tag; a reused row takes its views back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_notice_item,
						parent, false);

				holder = new ViewHolder();

				holder.tv_subject = (TextView) convertView
						.findViewById(R.id.tv_subject);
				// The time text goes into the view with id tv_filename in the item layout.
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_filename);
				holder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.iv_head);

				holder.tv_badge = (TextView) convertView
						.findViewById(R.id.tv_badge);

				holder.tv_sponsor = (TextView) convertView
						.findViewById(R.id.tv_sponsor);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MeetingNotice notice = mNoticeList.get(position);

			holder.tv_subject.setText(notice.Subject);
			holder.tv_time.setText(notice.Time);
			if (notice.Operator != null) {
				holder.tv_sponsor.setText(notice.Operator);
			}

			// The avatar URL is built from the notice's Face value and the database name by
			// FaceHelper.
			holder.iv_head.setImageUrl(FaceHelper.GetUrl(notice.Face, mDbName));

			Log.d("wwy", "notice.Subject=" + notice.Subject);
			Log.d("wwy", "notice.StatusValue=" + notice.StatusValue);
			// 状态 1：已发起，2：评价中，3：已完成，4：已取消，5：审核不通过;
			switch (notice.StatusValue) {
			case 1:
				holder.tv_badge.setBackgroundColor(Color.RED);
				holder.tv_badge.setText(getResources().getString(
						R.string.notice_launching_status));
				break;
			case 2:
				holder.tv_badge.setBackgroundColor(getResources().getColor(
						R.color.meeting_purple));
				holder.tv_badge.setText(getResources().getString(
						R.string.notice_evaluating_status));
				break;
			case 3:
				holder.tv_badge.setBackgroundColor(getResources().getColor(
						R.color.task_status_1));
				holder.tv_badge.setText(getResources().getString(
						R.string.notice_finish_status));
				break;
			case 4:
				holder.tv_badge.setBackgroundColor(getResources().getColor(
						R.color.meeting_gray));
				holder.tv_badge.setText(getResources().getString(
						R.string.notice_cancel_status));
				break;

			case 5:
				holder.tv_badge.setBackgroundColor(getResources().getColor(
						R.color.not_through));
				holder.tv_badge.setText(getResources().getString(R.string.audit_did_not_pass));
				break;

			default:
				break;
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Meeting detail is always the first choice, and the other choices are added
					// only when the checks below allow them.
					ArrayList<String> operationList = new ArrayList<String>();
					operationList.add(getResources().getString(
							R.string.operation_meeting_detail));

					// 判断此用户可对该条通知进行的操作
					if ((notice.F & 2) > 0) {
						if (notice.StatusValue == 1) {// 发起中才显示编辑、取消
							operationList.add(getResources().getString(
									R.string.operation_meeting_edit));
							operationList.add(getResources().getString(
									R.string.operation_meeting_cancel));
						}
					}
					// Only finished meetings (status 3) offer the minutes-detail action.
					if(notice.StatusValue == 3){
						operationList.add(getResources().getString(
								R.string.operation_minutes_detail_));
					}

					final String[] items = new String[operationList.size()];
					for (int i = 0; i < operationList.size(); i++) {
						items[i] = operationList.get(i);
					}

					// When detail is the only choice, it opens directly and no selection dialog is
					// shown.
					if (items.length == 1
							&& getResources().getString(
									R.string.operation_meeting_detail).equals(
									items[0])) {
						getMeetingDetail(notice.ID, 1);
					} else {
						DialogUtils
								.getAlertDialog(getActivity(), true)
								.setTitle(
										getResources()
												.getString(
														R.string.title_select_operations))
								.setItems(items,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The chosen entry is matched by comparing label
												// text against the string resources, so labels must
												// stay unique in the current locale.
												if (items[which]
														.equals(getResources()
																.getString(
																		R.string.operation_meeting_detail))) {// 会议详情
													getMeetingDetail(notice.ID,
															1);
												} else if (items[which]
														.equals(getResources()
																.getString(
																		R.string.operation_meeting_edit))) {//编辑
													getMeetingDetail(notice.ID,
															3);
												}else if (items[which]
														.equals(getResources()
																.getString(
																		R.string.operation_minutes_save))) {// 保存纪要
													getMeetingDetail(notice.ID,
															2);
												} else if (items[which]
														.equals(getResources()
																.getString(
																		R.string.operation_meeting_cancel))) {// 取消
													// Cancel runs right away from the list, with no
													// detail request first.
													cancelMeeting(notice);
												} else if (items[which]
														.equals(getResources()
																.getString(
																		R.string.operation_minutes_detail_))) {// 纪要详情
													getMeetingDetail(notice.ID,
															4);
												}
											}
										}).show();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		/** 主题 */
		TextView tv_subject;
		/** 时间 */
		TextView tv_time;
		TextView tv_status;
		/** 头像 */
		SmartImageView iv_head;
		/** 角标 */
		TextView tv_badge;

		TextView tv_sponsor;
	}

	/**
	 * Applies a status change sent by other screens to the matching notice in memory, without a
	 * network reload.
	 */
	public class NoticeRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String meetingID = intent.getStringExtra("MeetingID");
			// A missing StatusValue becomes 0, which no badge case handles.
			int statusValue = intent.getIntExtra("StatusValue", 0);

			int size = mMeetingNoticeList.size();
			for (int i = 0; i < size; i++) {
				// Only the first notice with a matching ID is updated. If no notice matches,
				// nothing changes and the adapter is not notified.
				if (mMeetingNoticeList.get(i).ID.equals(meetingID)) {
					mMeetingNoticeList.get(i).StatusValue = statusValue;
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

}
