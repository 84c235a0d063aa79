/*
 * Shows a paged, date-filtered list of supervised day-list entries fetched from a web service,
 * with pull-to-refresh and load-more on an XListView. accessSuperviseDayList runs the request on
 * an AsyncTask, parses the JSON into SuperviseDayList objects, and either replaces or appends to
 * mSuperviseDayList, which the inner adapter reads directly. The start and end EditTexts default
 * to the last seven days and are read at request time, so a search uses whatever dates the pickers
 * last set. A broadcast receiver is registered each time the view is created and unregistered when
 * it is destroyed. It marks an entry as checked when a matching broadcast arrives, and tapping a
 * row opens that entry's detail.
 */
package com.cloud.ls.ui.fragment;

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
import android.widget.EditText;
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
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.CuringTaskManageActivity;
import com.cloud.ls.ui.activity.SuperviseDayListDetailActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DayListSuperviseFragment extends BaseFragment implements
		XListView.IXListViewListener {
	public static final String START_DATEPICKER_TAG = "StartDate";
	public static final String END_DATEPICKER_TAG = "EndDate";
	private XListView lv_day_list;
	/**
	 * Single list instance for the fragment's lifetime; the adapter holds this same reference, so
	 * it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<SuperviseDayList> mSuperviseDayList = new ArrayList<SuperviseDayList>();
	private SuperviseDayListItemAdapter mAdapter;
	private EditText et_start_date, et_end_date;
	private Button btn_search;
	private SuperviseDayListAccess mSuperviseDayListAccess = new SuperviseDayListAccess();
	/**
	 * One-based number of the last page requested; each request fetches ten rows.
	 */
	private int mPageIndex = 1;
	private DayListSupervisedReceiver mDayListSupervisedReceiver;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private DateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.fragment_day_list_supervise, null);
		initView(view);
		// A null adapter means no load has completed for this instance yet. When the view is
		// re-created, the existing list is reattached without refetching, and the receiver is
		// registered again.
		if (mAdapter == null) {
			initDayListSupervisedReceiver();
			Calendar cal = Calendar.getInstance();
			et_end_date.setText(mYmdFormat.format(cal.getTime()));
			// Start date is seven days back through getDateAfter, so near the start of a month it
			// falls in the previous month.
			cal.setTime(getDateAfter(cal.getTime(), -7));
			et_start_date.setText(mYmdFormat.format(cal.getTime()));
			accessSuperviseDayList(false);
		} else {
			initDayListSupervisedReceiver();
			mAdapter = new SuperviseDayListItemAdapter(getActivity(),
					mSuperviseDayList);
			lv_day_list.setAdapter(mAdapter);
			progress_bar.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// The receiver is registered whenever the view is created. Unregistering one that is
			// not registered throws IllegalArgumentException, hence the catch.
			getActivity().unregisterReceiver(mDayListSupervisedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDayListSupervisedReceiver() {
		mDayListSupervisedReceiver = new DayListSupervisedReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.action.daylist.supervise");
		getActivity().registerReceiver(mDayListSupervisedReceiver,
				intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Until a load has succeeded and created the adapter, each resume issues another
		// first-page request; afterwards it only redraws, picking up any changes made to the list
		// meanwhile.
		if (mAdapter == null) {
			accessSuperviseDayList(false);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	private void initView(View view) {
		et_start_date = (EditText) view.findViewById(R.id.et_start_date);
		et_end_date = (EditText) view.findViewById(R.id.et_end_date);
		lv_day_list = (XListView) view
				.findViewById(R.id.lv_supervise_day_list);
		lv_day_list.setPullLoadEnable(true);
		lv_day_list.setXListViewListener(this);
		// Seeds the header's last-refresh label with the current time; onLoad updates it after
		// every response.
		lv_day_list.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
		btn_search = (Button) view.findViewById(R.id.btn_search);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress);
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accessSuperviseDayList(false);
			}
		});
		et_start_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DateTimePickerUtils.selectActualTime(getActivity(), null,
						et_start_date, et_start_date.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		et_end_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DateTimePickerUtils.selectActualTime(getActivity(), null,
						et_end_date, et_end_date.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
	}

	/**
	 * Shifts a date by a number of days through the lenient Calendar, so out-of-range day numbers
	 * roll into neighbouring months: on day 3 of a month, adding -7 sets day -4, which normalises
	 * to four days before the previous month's last day (day 24 after a 28-day month). The time of
	 * day is kept.
	 */
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) + day);
		return now.getTime();
	}
	
	/**
	 * Requests one page for the current date range. A refresh or search resets to page 1 and later
	 * replaces the list, while loadMore asks for the next page and appends. The page number is
	 * changed before the task starts so the background thread reads it, and it is rolled back if
	 * every attempt fails.
	 */
	private void accessSuperviseDayList(final boolean loadMore) {
		final int oldPageIndex = mPageIndex;
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Tries up to GlobalVar.TRY_CONNECT_COUNT times and stops at the first non-null
				// response; null after all attempts is treated as failure.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mSuperviseDayListAccess.access(mTokenWithDb,
							mPageIndex, 10, et_start_date.getText().toString(),
							et_end_date.getText().toString(), mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Results arriving after the host is gone are dropped; the cast requires the host
				// to be a CuringTaskManageActivity.
				if(getActivity()!=null&&!((CuringTaskManageActivity)getActivity()).hasDestroyed()){
					// Ends both pull animations whether the request succeeded or failed.
					onLoad();
					progress_bar.setVisibility(View.GONE);
					if (result != null) {
						// Cleared only once a response has arrived, so a failed refresh keeps the
						// previous rows on screen.
						if (!loadMore) {
							mSuperviseDayList.clear();
						}
						SuperviseDayList[] dayListArray = mGson.fromJson(result,
								SuperviseDayList[].class);
						int length = dayListArray.length;
						for (int i = 0; i < length; i++) {
							mSuperviseDayList.add(dayListArray[i]);
						}
						//排序
						Collections.sort(mSuperviseDayList, new Comparator<SuperviseDayList>() {
							@Override
							public int compare(SuperviseDayList lhs, SuperviseDayList rhs) {
								// Orders by the text of STATUS, so 0 (unchecked) sorts before 1
								// (checked); Collections.sort is stable, so rows with equal status
								// keep the server's order, including across appended pages.
								return String.valueOf(lhs.STATUS).compareTo(String.valueOf(rhs.STATUS));
							}
						});
						
						// The first successful load creates the adapter; onCreateView and onResume
						// use its presence to tell that data is already loaded.
						if (mAdapter == null) {
							mAdapter = new SuperviseDayListItemAdapter(getActivity(), mSuperviseDayList);
							lv_day_list.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// Undoes the increment so the next load-more asks for the same page again.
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
	 * Passes the whole entry as a Serializable plus the executor's name, so SuperviseDayList must
	 * stay Serializable.
	 */
	private void handleDayListSuperviseItemClicked(SuperviseDayList sdl) {
		Intent intent = new Intent(getActivity(),
				SuperviseDayListDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SuperviseDayList", sdl);
		intent.putExtra("CusName", sdl.EXECUTOR_NAME);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	@Override
	public void onRefresh() {
		accessSuperviseDayList(false);
	}

	@Override
	public void onLoadMore() {
		accessSuperviseDayList(true);
	}
	
	private void onLoad() {
		lv_day_list.stopRefresh();
		lv_day_list.stopLoadMore();
		lv_day_list.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}
	/**
	 * Reads the list it was given directly, without copying; the fragment relies on this by
	 * mutating that list and calling notifyDataSetChanged.
	 */
	class SuperviseDayListItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<SuperviseDayList> mSuperviseDayList;

		public SuperviseDayListItemAdapter(Context context,
				ArrayList<SuperviseDayList> sdls) {
			this.mInflater = LayoutInflater.from(context);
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
			ViewHolder holder = null;
			// Rows are recycled; child views and the BadgeView are looked up once and cached in
			// the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.supervise_day_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_badge = (TextView) convertView
						.findViewById(R.id.tv_badge);
				holder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.iv_head);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.badge = new BadgeView(getActivity(), holder.tv_badge);
				holder.badge.setTextSize(11);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SuperviseDayList sdl = mSuperviseDayList.get(position);
			holder.tv_name.setText(new StringBuilder(sdl.EXECUTOR_NAME)
					.append(" "));
			holder.tv_time.setText(" " + sdl.EXEC_DATE);
			// Only statuses 1 and 0 set the badge; any other value leaves whatever text and colour
			// the recycled row showed before.
			if (sdl.STATUS == 1) {
				holder.badge.setText(new StringBuilder(getResources().getString(
						R.string.inspected)).toString());
				holder.badge.setBackgroundColor(getResources().getColor(R.color.green));
			} else if (sdl.STATUS == 0) {
				holder.badge.setText(new StringBuilder(getResources().getString(
						R.string.unchecked)).toString());
				holder.badge.setBackgroundColor(getResources().getColor(R.color.red));
			}
			
			
			// The avatar is set only when the executor is found in the local database. Otherwise the
			// image is cleared.
			Employees emp = DBManager.getInstant(getActivity()).getHead(sdl.EXECUTORID);
			if(emp!=null){
				String fixUrl = emp.Info.Face;
				// System faces are fetched as a named PNG, uploaded faces by file id together with
				// the current database name.
				if (emp.Info.IsSysFace) {
					holder.iv_head.setImageUrl(new StringBuilder(String.valueOf(WSUrl.getInstance().avatar_URL_Prefix()))
							.append("/Images/Faces/System/").append(fixUrl).append(".png").toString());
				} else {
					holder.iv_head.setImageUrl(new StringBuilder(String.valueOf(WSUrl.getInstance().avatar_URL_Prefix()))
							.append("/UserControl/Open/ImageA?fileId=").append(fixUrl).append("&dbName=")
							.append(GlobalVar.getDBName()).toString());
				}
			} else {
				holder.iv_head.setImageUrl(null);
			}
			holder.tv_badge.setVisibility(View.VISIBLE);
			holder.badge.show();
			// Rebound on every bind because a recycled row must open its current entry, not the
			// one it was first created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					handleDayListSuperviseItemClicked(sdl);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_badge;
		SmartImageView iv_head;
		BadgeView badge;
	}

	/**
	 * Expects a DayListID extra; the first entry whose ID equals it is set to status 1 with COUNT
	 * 0 and the list is redrawn. An unknown or missing id leaves the list untouched.
	 */
	public class DayListSupervisedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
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
