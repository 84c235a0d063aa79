/*
 * Shows a paged list of meeting minutes that match search criteria passed in the launching Intent
 * under "Meeting", and opens a minutes detail screen when a row is tapped. onCreate builds the
 * views, then init reads the criteria and loads page 1. Pull-to-refresh reloads page 1 and
 * load-more fetches the next page, both through accessMinutesList, which retries the request on a
 * background thread and replaces or extends the shared mMinutesList that the adapter renders.
 * Tapping a row reuses a detail cached in mDetailMap by minutes ID, or calls accessMeetingDetail,
 * which fetches it, caches it and then starts the detail activity.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.FaceHelper;
import com.cloud.ls.util.image.SmartImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MinutesSearchResultsActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView lv_minutes;
	/**
	 * Created lazily on the first successful load; it holds the same list object as mMinutesList,
	 * so notifyDataSetChanged is enough to show later changes.
	 */
	private MeetingMinutesItemAdapter mAdapter;
	// 请求回来的内容列表
	private ArrayList<MeetingMinutes> mMinutesList;
	// 传入的检索条件
	private Meeting mMeeting;
	// 请求获取纪要的接口
	private MeetingMinutesAccess mMeetingMinutesAccess = new MeetingMinutesAccess();
	// 用来保存纪要详情，key为纪要ID
	private HashMap<String, MeetingDetail> mDetailMap;
	// 请求获取纪要详情
	private MeetingDetailAccess mMeetingDetailAccess = new MeetingDetailAccess();

	/**
	 * One-based index of the last requested page, 0 before the first load; it is rolled back when
	 * a request fails.
	 */
	private int mPageIndex = 0;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * The list is created once here and afterwards only cleared or appended to, never replaced,
	 * because the adapter keeps a reference to this same object.
	 */
	public MinutesSearchResultsActivity() {
		mMinutesList = new ArrayList<MeetingMinutes>();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minutes_search_results);
		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes sure a dialog exists before accessMeetingDetail calls show on it.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog
					.createDialog(MinutesSearchResultsActivity.this);
		}
	}

	private void initView() {
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_minutes = (XListView) this.findViewById(R.id.lv_minutes);
		lv_minutes.setXListViewListener(this);
		lv_minutes.setPullLoadEnable(true);
		lv_minutes.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(MinutesSearchResultsActivity.this);

		// 返回按钮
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
		mDetailMap = new HashMap<String, MeetingDetail>();
		// The criteria object goes unchanged into every page request; if the extra is absent it is
		// null and is passed on as null.
		mMeeting = (Meeting) this.getIntent().getSerializableExtra("Meeting");

		accessMinutesList(false);
	}

	private void accessMeetingDetail(final MeetingMinutes minutes) {
		// The dialog is dismissed in onPostExecute on both success and failure.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The post-increment makes at most TRY_CONNECT_COUNT attempts, e.g. 3 gives tries
				// with count 0, 1 and 2; the loop ends early on the first non-null reply, and null
				// is returned if every try fails.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mMeetingDetailAccess.access(mTokenWithDb,
							minutes.ID, mEntUserId);
					if (result != null) {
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
					Toast.makeText(
							MinutesSearchResultsActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					MeetingDetail md = mGson.fromJson(result,
							MeetingDetail.class);
					// The cache key comes from the response's ID, while the row click looks up by
					// the list item's ID, so a later click is served from the cache only when the
					// two match.
					mDetailMap.put(md.ID, md);
					Intent intent = new Intent(MinutesSearchResultsActivity.this, MinutesDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MeetingDetail", md);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}.execute();
	}

	private void accessMinutesList(final boolean loadMore) {
		// Kept so a failed request can restore the previous page number.
		final int oldPageIndex = mPageIndex;
		if (loadMore == false) {
			mPageIndex = 1;
		} else {
			mPageIndex++;
		}
		// A final copy is used by the background request, so it asks for the page chosen by this
		// call even if another call changes mPageIndex in the meantime.
		final int pageIndex = mPageIndex;
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// 从服务器获取会议纪要消息列表
					result = mMeetingMinutesAccess.access(mTokenWithDb,
							mMeeting, pageIndex, 10, mEntId,
							mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Stops both the refresh and load-more indicators, whatever the outcome.
				onLoad();
				progress_bar.setVisibility(View.GONE);

				if (result != null) {
					// A refresh replaces the list and load-more appends to it; e.g. after pages 1
					// and 2 (20 rows), a refresh clears them and shows at most the 10 rows of page
					// 1.
					if (loadMore == false) {
						mMinutesList.clear();
					}
					MeetingMinutes[] minutes = mGson.fromJson(
							result.toString(), MeetingMinutes[].class);
					int arrSize = minutes.length;
					for (int i = 0; i < arrSize; i++) {
						mMinutesList.add(minutes[i]);
					}
					if (mAdapter == null) {
						mAdapter = new MeetingMinutesItemAdapter(
								MinutesSearchResultsActivity.this, mMinutesList);
						lv_minutes.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Rolls back only if no later call has moved the index; e.g. load-more from
					// page 2 to 3 fails, the index returns to 2, and the next load-more asks for
					// page 3 again.
					if (mPageIndex == pageIndex) {
						mPageIndex = oldPageIndex;
					}
					Toast.makeText(
							MinutesSearchResultsActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	public class MeetingMinutesItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MeetingMinutes> mMinutesList;

		public MeetingMinutesItemAdapter(Context context,
				ArrayList<MeetingMinutes> minutesList) {
			mInflater = LayoutInflater.from(context);
			// Stores the caller's list without copying, so changes made by the activity appear
			// after notification.
			mMinutesList = minutesList;
		}

		@Override
		public int getCount() {
			return mMinutesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMinutesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its child views are looked up once, then kept in a
			// ViewHolder tag; recycled rows take the holder from the tag instead.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_minutes_item,
						parent, false);
				holder = new ViewHolder();
				holder.tv_subject = (TextView) convertView
						.findViewById(R.id.tv_subject);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_follow_way);
				holder.tv_badge = (TextView) convertView
						.findViewById(R.id.tv_badge);
				holder.badge = new BadgeView(MinutesSearchResultsActivity.this,
						holder.tv_badge);
				holder.badge.setTextSize(11);
				holder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MeetingMinutes minutes = mMinutesList.get(position);
			holder.tv_subject.setText(minutes.Subject);
			// The time column shows the actual start and end joined by a hyphen.
			holder.tv_time.setText(new StringBuilder(minutes.ActualStartTime)
					.append("-").append(minutes.EndTime));
			holder.iv_head.setImageUrl(FaceHelper.GetUrl(minutes.RecFace,
					mDbName));
			// 会议纪要状态（1：未阅读，2：已阅读待反馈，3：已反馈）
			switch (minutes.StatusValue) {
			case 1:
				holder.badge.setBackgroundColor(Color.RED);
				holder.badge.setText(getResources().getString(
						R.string.minutes_unread_status));
				break;
			case 2:
				holder.badge.setBackgroundColor(getResources().getColor(
						R.color.task_status_1));
				holder.badge.setText(getResources().getString(
						R.string.notice_evaluating_status));
				break;
			case 3:
				holder.badge.setBackgroundColor(getResources().getColor(
						R.color.task_status_2));
				holder.badge.setText(getResources().getString(
						R.string.notice_finish_status));
				break;
			}
			// For a StatusValue other than 1 to 3, the badge keeps the color and text from its
			// last use, because recycled rows reuse the same BadgeView.
			holder.badge.show();

			// The listener is set again on every bind so it captures this position's minutes
			// rather than those of a recycled row's earlier item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A cached detail opens at once without a network request or the progress
					// dialog.
					if (mDetailMap.containsKey(minutes.ID)) {
						MeetingDetail meetingDetail = mDetailMap
								.get(minutes.ID);
						Intent intent = new Intent(
								MinutesSearchResultsActivity.this,
								MinutesDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MeetingDetail", meetingDetail);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					} else {
						accessMeetingDetail(minutes);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views and badge so that getView does not look them up again on reuse.
	 */
	static class ViewHolder {
		SmartImageView iv_head;
		TextView tv_subject;
		TextView tv_time;
		TextView tv_badge;
		BadgeView badge;
	}

	@Override
	public void onRefresh() {
		// A pull refresh always restarts from page 1.
		accessMinutesList(false);

	}

	@Override
	public void onLoadMore() {
		// Requests the page after the current one and appends its rows.
		accessMinutesList(true);
	}

	/**
	 * 停止加载
	 */
	private void onLoad() {
		lv_minutes.stopRefresh();
		lv_minutes.stopLoadMore();
		// Stamps the current time as the list's last refresh time.
		lv_minutes.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}
}
