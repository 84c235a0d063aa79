/*
 * Shows a paged, pull-to-refresh list of supervised daily entries for one employee and one
 * execution date, fetched as JSON from a remote service and drawn by an inner adapter. onCreate
 * wires the list view, reads the intent extras and requests the first page. Refresh goes back to
 * page 1 and load-more asks for the next page; each request runs on a background task and updates
 * the shared list on the UI thread. A broadcast receiver, registered in init and unregistered in
 * onDestroy, marks a matching entry as checked, and tapping a row opens its detail screen.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.SuperviseDayListAccess;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.SuperviseDayList;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.image.SmartImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SuperviseDayListActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener {
	private XListView lv_day_list;
	private String strEmployeeID;
	private String mExecDate;
	private boolean isFromShare;

	/**
	 * The adapter keeps a reference to this same list instance, so the list is only cleared or
	 * appended to and never reassigned.
	 */
	private ArrayList<SuperviseDayList> mSuperviseDayList = new ArrayList<SuperviseDayList>();
	private SuperviseDayListAccess mSuperviseDayListAccess = new SuperviseDayListAccess();
	private SuperviseDayListItemAdapter mAdapter;
	/**
	 * Page numbers start at 1, and each request asks for a fixed page size of 10.
	 */
	private int mPageIndex = 1;
	private DayListSupervisedReceiver mDayListSupervisedReceiver;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supervise_day_list);
		initView();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in initDayListSupervisedReceiver during onCreate.
		unregisterReceiver(mDayListSupervisedReceiver);
	}

	private void initView() {
		lv_day_list = (XListView) findViewById(R.id.lv_supervise_day_list);
		lv_day_list.setPullLoadEnable(true);
		lv_day_list.setXListViewListener(this);
		// The label shows the current time as "yyyy-MM-dd HH:mm", and onLoad updates it after
		// every response.
		lv_day_list.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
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
		Intent intent = getIntent();
		strEmployeeID = intent.getStringExtra("EMPLOYEEID");
		isFromShare = intent.getBooleanExtra("FROMSHARE", false);
		// Without an employee id in the intent, the list is loaded for mEntUserId, which is
		// inherited from the base activity.
		if (strEmployeeID == null || strEmployeeID.isEmpty()) {
			strEmployeeID = mEntUserId;
		}
		// The same date is later sent as both the start and the end of the query range, so only
		// that one day is requested.
		mExecDate = intent.getStringExtra("ExecDate");
		// 每日明细
		mAdapter = new SuperviseDayListItemAdapter(this, mSuperviseDayList);
		lv_day_list.setAdapter(mAdapter);
		initDayListSupervisedReceiver();
		// 首次访问
		accessSuperviseDayList(mExecDate, false);
	}

	private void initDayListSupervisedReceiver() {
		mDayListSupervisedReceiver = new DayListSupervisedReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("ltools.action.daylist.supervise");
		registerReceiver(mDayListSupervisedReceiver, mIntentFilter);
	}

	private void accessSuperviseDayList(final String execDate,
			final boolean isLoadMore) {
		// The previous index is saved so a failed request can restore it; for example, page 2
		// becomes 3 on load-more, and if that fails it goes back to 2.
		final int oldPageIndex = mPageIndex;
		if (isLoadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Retry until a response arrives or the attempt limit is reached
				while ((result == null) && (count++ < GlobalVar.TRY_CONNECT_COUNT)) {
					result = mSuperviseDayListAccess.access(mTokenWithDb,
							mPageIndex, 10, execDate, execDate, strEmployeeID);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Both the refresh and the load-more indicators are stopped whether the request
				// succeeded or not.
				onLoad();
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					// A refresh replaces the list, while load-more appends the new page after the
					// rows already shown.
					if (!isLoadMore) {
						mSuperviseDayList.clear();
					}
					// Gson maps the JSON array directly onto SuperviseDayList fields; an empty
					// array adds nothing, and after a refresh it leaves the list empty.
					SuperviseDayList[] superviseDayListArray = mGson.fromJson(
							result, SuperviseDayList[].class);
					int length = superviseDayListArray.length;
					for (int i = 0; i < length; i++) {
						mSuperviseDayList.add(superviseDayListArray[i]);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mPageIndex = oldPageIndex;
					Toast.makeText(SuperviseDayListActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void handleDayListSuperviseItemClicked(SuperviseDayList sdl) {
		Intent intent = new Intent(this, SuperviseDayListDetailActivity.class);
		Bundle bundle = new Bundle();
		// putSerializable requires SuperviseDayList to be Serializable so the detail screen can
		// receive it.
		bundle.putSerializable("SuperviseDayList", sdl);
		bundle.putBoolean("FROMSHARE", isFromShare);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onRefresh() {
		accessSuperviseDayList(mExecDate, false);
	}

	@Override
	public void onLoadMore() {
		accessSuperviseDayList(mExecDate, true);
	}

	private void onLoad() {
		lv_day_list.stopRefresh();
		lv_day_list.stopLoadMore();
		lv_day_list.setRefreshTime(mFormat
				.format(new Date(new Date().getTime())));
	}

	class SuperviseDayListItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<SuperviseDayList> mSuperviseDayList;

		public SuperviseDayListItemAdapter(Context context,
				ArrayList<SuperviseDayList> sdls) {
			mInflater = LayoutInflater.from(context);
			mSuperviseDayList = sdls;
		}

		@Override
		public int getCount() {
			return mSuperviseDayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSuperviseDayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Inflation and view lookups happen only for new rows; recycled rows reuse the views
			// cached in the tag's ViewHolder.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.supervise_day_list_item, parent,
								false);
				mViewHolder = new ViewHolder();
				mViewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				mViewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				mViewHolder.tv_detail = (TextView) convertView
						.findViewById(R.id.tv_not_check_task);
				mViewHolder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.iv_head);
				mViewHolder.tv_badge=(TextView) convertView
						.findViewById(R.id.tv_badge);
				// One badge is attached per inflated row and is then reused with every rebind.
				mViewHolder.badge=new BadgeView(getApplicationContext(), mViewHolder.tv_badge);
				mViewHolder.badge.setTextSize(11);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final SuperviseDayList sdl = mSuperviseDayList.get(position);
			mViewHolder.tv_name.setText(sdl.EXECUTOR_NAME);
			mViewHolder.tv_time.setText(sdl.EXEC_DATE);
			// STATUS 0 shows a red "unchecked" badge, and any other value shows a green "checked"
			// badge.
			if (sdl.STATUS == 0) {
				mViewHolder.badge.setText(getResources().getString(R.string.unchecked));
				mViewHolder.badge.setBackgroundResource(R.color.red);
			} else {
				mViewHolder.badge.setText(getResources().getString(R.string.checked));
				mViewHolder.badge.setBackgroundResource(R.color.green);
			}
			mViewHolder.badge.show();
			// The avatar data comes from the local database by executor id, not from the server
			// response.
			Employees emp = DBManager.getInstant(SuperviseDayListActivity.this)
					.getHead(sdl.EXECUTORID);
			if (emp != null) {
				String fixUrl = emp.Info.Face;
				// System faces are built from a fixed image path plus ".png", while uploaded faces
				// are requested by file id.
				if (emp.Info.IsSysFace) {
					mViewHolder.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
							+ "/Images/Faces/System/" + fixUrl + ".png");
				} else {
					mViewHolder.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
							+ "/UserControl/Open/ImageA?fileId=" + fixUrl
							+ "&dbName=LtoolsRunDB");
				}
			} else {
				// Clearing the image keeps a recycled row from still showing the previous person's
				// avatar.
				mViewHolder.iv_head.setImageUrl(null);
			}
			// The listener is replaced on every bind so a recycled row opens the item it currently
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleDayListSuperviseItemClicked(sdl);
				}
			});
			return convertView;
		}

	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_badge;
		TextView tv_time;
		TextView tv_detail;
		SmartImageView iv_head;
		BadgeView badge;
	}
	
	public class DayListSupervisedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first entry whose ID matches the broadcast's DayListID becomes checked with
			// COUNT 0, and the list is redrawn. If nothing matches, nothing changes.
			String id = intent.getStringExtra("DayListID");
			int size = mSuperviseDayList.size();
			for (int i = 0; i < size; i++) {
				if (mSuperviseDayList.get(i).ID.equals(id)) {
					mSuperviseDayList.get(i).STATUS = 1;
					mSuperviseDayList.get(i).COUNT = 0;
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
