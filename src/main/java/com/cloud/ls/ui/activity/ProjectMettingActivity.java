/*
 * Lists a project's meeting minutes in a pull-to-refresh list and opens the details of a tapped
 * meeting. accessProjectMeeting requests pages of size 10 on a background task, retrying up to
 * GlobalVar.TRY_CONNECT_COUNT times. onRefresh resets the page counter and onLoadMore advances it.
 * Results are parsed with Gson into mMeetingDetailList, which the adapter reads directly, so
 * changes are followed by notifyDataSetChanged. Tapping a row calls accessMeetingDetail, which
 * fetches that meeting and starts MeetingDetailActivity with it.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.cloud.ls.api.ProjectMeetingAccess;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.MeetingMinutes;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProjectMettingActivity extends BaseActivity implements XListView.IXListViewListener {
	private ProjrctMeetingItemAdapter mMeetingItemAdapter;
	private XListView lv_projectMeeting;
	/**
	 * 1-based number of the last page requested. It moves forward on load-more, resets on refresh,
	 * and is rolled back when a request fails.
	 */
	private int mPageIndex = 1;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Shared with the adapter by reference, so the adapter sees every clear and add made here.
	 */
	private ArrayList<MeetingMinutes> mMeetingDetailList = new ArrayList<MeetingMinutes>();
	private CustomProgressDialog mCustomProgressDialog;
	private ProjectMeetingAccess mProjectMeetingAccess = new ProjectMeetingAccess();
	private MeetingDetailAccess mMeetingDetailAccess = new MeetingDetailAccess();
	private String mProjectID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_meeting);
		mProjectID = getIntent().getStringExtra("Project");

		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is created on the first resume, so show() calls rely on onResume having run
		// first.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_projectMeeting = (XListView) findViewById(R.id.lv_projectmeeting);
		progress_bar = (ProgressBar) findViewById(R.id.progress);

		lv_projectMeeting.setPullLoadEnable(true);
		lv_projectMeeting.setXListViewListener(this);
		lv_projectMeeting.setRefreshTime(mFormat.format(new Date(new Date().getTime())));

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	private void init() {
		mMeetingItemAdapter = new ProjrctMeetingItemAdapter(this, mMeetingDetailList);
		lv_projectMeeting.setAdapter(mMeetingItemAdapter);

		accessProjectMeeting(false, false, false);
	}

	/**
	 * must selects load-more (next page, appended) over refresh (page 1, list replaced). firstFlag
	 * toggles the inline progress bar and rotate toggles the dialog around the request.
	 */
	private void accessProjectMeeting(final boolean must, final boolean firstFlag, final boolean rotate) {
		// Kept so a failed request can restore the counter. For example, at page 2 a load-more
		// asks for page 3, and on failure mPageIndex returns to 2.
		final int oldPage = mPageIndex;
		if (must) {
			mPageIndex += 1;
		} else {
			mPageIndex = 1;
		}

		// Captured as a final copy because a later refresh or load-more may change mPageIndex
		// before this task finishes.
		final int page = mPageIndex;
		if (firstFlag) {
			progress_bar.setVisibility(View.VISIBLE);
		}

		if (rotate) {
			mCustomProgressDialog.show();
		}

		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				// Tries the request up to TRY_CONNECT_COUNT times and stops at the first non-null
				// response. A null after all attempts means failure.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mProjectMeetingAccess.access(mTokenWithDb, mEntId, mEntUserId, mProjectID, page, 10);
					if (result != null) {
						break;
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				onLoad();
				if (firstFlag) {
					progress_bar.setVisibility(View.GONE);
				}
				if (rotate) {
					mCustomProgressDialog.dismiss();
				}

				if (result == null) {
					// Rolls back only if no newer request has moved the counter since this one
					// started, so a late failure does not undo a later page change.
					if (mPageIndex == page) {
						mPageIndex = oldPage;
					}
					Toast.makeText(ProjectMettingActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					// A refresh replaces the list; a load-more appends to it.
					if (!must) {
						mMeetingDetailList.clear();
					}
					MeetingMinutes[] projectmeeting = mGson.fromJson(result, MeetingMinutes[].class);
					// Entries are appended in reverse of the order the server returned them, so a
					// page [A, B, C] adds C, B, A.
					for (int i = projectmeeting.length - 1; i >= 0; i--) {
						mMeetingDetailList.add(projectmeeting[i]);
					}
					mMeetingItemAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * Fetches one meeting by minutes.ID with the same retry loop. On success it hands the parsed
	 * MeetingDetail to MeetingDetailActivity as a serializable extra, with Canclick set to false.
	 */
	private void accessMeetingDetail(final MeetingMinutes minutes, final int action) {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mMeetingDetailAccess.access(mTokenWithDb, minutes.ID, mEntUserId);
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
					Toast.makeText(ProjectMettingActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					MeetingDetail md = mGson.fromJson(result, MeetingDetail.class);
					Intent intent = new Intent(ProjectMettingActivity.this, MeetingDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MeetingDetail", md);
					intent.putExtra("Canclick", false);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}

			}
		}.execute();
	}

	@Override
	public void onRefresh() {
		accessProjectMeeting(false, false, false);
	}

	@Override
	public void onLoadMore() {
		accessProjectMeeting(true, false, false);
	}

	/**
	 * Called when each page request completes, success or failure. It stops both list indicators
	 * and sets the displayed refresh time to now.
	 */
	private void onLoad() {
		lv_projectMeeting.stopRefresh();
		lv_projectMeeting.stopLoadMore();
		lv_projectMeeting.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	/**
	 * Adapter over the activity's list. Its mMeetingDetailList field is the same object as the
	 * outer one, not a copy.
	 */
	class ProjrctMeetingItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MeetingMinutes> mMeetingDetailList;

		public ProjrctMeetingItemAdapter(Context context, ArrayList<MeetingMinutes> minutesList) {
			this.mInflater = LayoutInflater.from(context);
			this.mMeetingDetailList = minutesList;
		}

		@Override
		public int getCount() {
			return mMeetingDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMeetingDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder = null;
			// Rows are recycled. A new row is inflated and its ViewHolder2 stored in the tag only
			// when no view is passed in; otherwise the stored holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.project_meeting_item, parent, false);
				holder = new ViewHolder2();

				holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_issue);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

			final MeetingMinutes minutes = mMeetingDetailList.get(position);

			holder.tv_subject.setText(minutes.Subject);

			// The listener is reset on each bind, so a recycled row opens the meeting it currently
			// shows rather than the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessMeetingDetail(minutes, 1);
				}
			});

			return convertView;
		}
	}

	static class ViewHolder2 {
		TextView tv_subject;
	}

}
