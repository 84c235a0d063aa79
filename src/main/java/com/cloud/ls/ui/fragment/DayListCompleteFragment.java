/*
 * Shows the current user's completed day lists for a date range in a pull-to-refresh list, fetched
 * ten rows per page through the GetCompleteDayListInfoWithPage web call. On first creation
 * onCreateView sets the range to the last seven days and runs the first fetch. The search button,
 * pull-down and load-more all go through accessCompleteDayList, which resets or advances
 * mPageIndex and merges the JSON reply into mCompleteDaylist. The adapter holds that same list
 * object, so each merge appears after notifyDataSetChanged. A broadcast receiver is registered
 * with each view and removed in onDestroyView; tapping a row opens either the day-list screen or
 * the supervision detail screen.
 */
package com.cloud.ls.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.CompleteDaylist;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.CuringTaskManageActivity;
import com.cloud.ls.ui.activity.DayListMainActivity;
import com.cloud.ls.ui.activity.SuperviseDayListDetailActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DateTimePickerUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class DayListCompleteFragment extends BaseFragment implements
		XListView.IXListViewListener {
	public static final String START_DATEPICKER_TAG = "StartDate";
	public static final String END_DATEPICKER_TAG = "EndDate";
	
	private EditText et_start_date, et_end_date;
	
	private XListView lv_day_list;
	private Button btn_search;
	
	/**
	 * Holds every loaded page in display order and is shared by reference with the adapter. Only a
	 * search or refresh reply clears it, so it outlives view recreation.
	 */
	private ArrayList<CompleteDaylist> mCompleteDaylist = new ArrayList<CompleteDaylist>();
	private CompleteDaylistItemAdapter mAdapter;
	/**
	 * One-based number of the last page requested. accessCompleteDayList moves it before sending
	 * and puts it back when the reply is null.
	 */
	private int mPageIndex = 1;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@SuppressLint("SimpleDateFormat")
	private DateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	private DayListSupervisedReceiver mDayListSupervisedReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.fragment_day_list_complete, null);
		initView(rootView);
		// A null adapter means no reply has been shown yet by this fragment instance, so the date
		// range is filled in and data is fetched. Otherwise only the view was rebuilt, and the
		// cached list is bound to the new list view without a network call.
		if (mAdapter == null) {
			initDayListSupervisedReceiver();
			Calendar cal = Calendar.getInstance();
			et_end_date.setText(mYmdFormat.format(cal.getTime()));
			// Steps back seven calendar days, so the default range covers today and the seven days
			// before it.
			cal.setTime(getDateAfter(cal.getTime(), -7));
			et_start_date.setText(mYmdFormat.format(cal.getTime()));
			accessCompleteDayList(false);
		} else {
			// The receiver is registered again here because onDestroyView unregistered it together
			// with the previous view.
			initDayListSupervisedReceiver();
			mAdapter = new CompleteDaylistItemAdapter(getActivity(), mCompleteDaylist);
			lv_day_list.setAdapter(mAdapter);
			progress_bar.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The receiver is registered in both branches of onCreateView.
		try {
			getActivity().unregisterReceiver(mDayListSupervisedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registered on the host activity rather than the fragment, so the unregister in onDestroyView
	 * must also go through getActivity().
	 */
	private void initDayListSupervisedReceiver() {
		mDayListSupervisedReceiver = new DayListSupervisedReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.action.daylist.supervise");
		getActivity().registerReceiver(mDayListSupervisedReceiver, intentFilter);
	}

	private void initView(final View view) {
		et_start_date = (EditText) view
				.findViewById(R.id.et_start_date);
		et_end_date = (EditText) view
				.findViewById(R.id.et_end_date);
		lv_day_list = (XListView) view
				.findViewById(R.id.lv_supervise_day_list);
		// Shows the load-more footer and routes pull-down and load-more gestures to onRefresh and
		// onLoadMore.
		lv_day_list.setPullLoadEnable(true);
		lv_day_list.setXListViewListener(this);
		lv_day_list.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
		btn_search = (Button) view.findViewById(R.id.btn_search);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress);
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accessCompleteDayList(false);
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
	 * Shifts d by day calendar days in the default time zone. A DATE outside the month relies on
	 * the lenient Calendar to roll over: with a 31-day previous month, day 3 minus 7 gives DATE
	 * -4, which normalizes to day 27 of that month.
	 */
	public static Date getDateAfter(Date d, int day) {  
		Calendar now = Calendar.getInstance();  
		now.setTime(d);  
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);  
		return now.getTime();  
	}
	
	private void accessCompleteDayList(final boolean loadMore) {
		// Kept so that a null reply can undo the page change made below.
		final int oldPageIndex = mPageIndex;
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("pageIndex", mPageIndex);
		params.put("pageSize", 10);
		params.put("eeID", mEntUserId);
		// Both dates are sent as plain text, exactly as the fields show them.
		params.put("startExecDate", et_start_date.getText().toString());
		params.put("endExecDate", et_end_date.getText().toString());
		
		WebApi getListApi = new WebApi(params,
				"GetCompleteDayListInfoWithPage", true);
		getListApi.arrayRequest(new Response.Listener<JSONArray>() {
			
			@Override
			public void onResponse(JSONArray response) {
				// The reply can arrive after the user has left the screen, so it is dropped when
				// the fragment is detached or the host reports itself destroyed. The cast requires
				// the host to be a CuringTaskManageActivity.
				if (getActivity() == null || 
						((CuringTaskManageActivity)getActivity()).hasDestroyed()) {
					return;
				}
				// Called before the null check, so the pull and load-more indicators stop on
				// success and on failure alike.
				onLoad();
				progress_bar.setVisibility(View.GONE);
				if (response != null) {
					// A search or refresh replaces the list; load-more appends the new page after
					// the rows already loaded.
					if (!loadMore) {
						mCompleteDaylist.clear();
					}
					CompleteDaylist[] dayListArray = mGson.fromJson(
							response.toString(), CompleteDaylist[].class);
					int length = dayListArray.length;
					for (int i = 0; i < length; i ++) {
						mCompleteDaylist.add(dayListArray[i]);
					}
					// Re-sorts the whole list ascending by SUPERVISE_STATUS_VALUE, so rows from a
					// new page can move among earlier ones. Values 2, 0, 1 end up as 0, 1, 2, and
					// Collections.sort is stable, so rows with equal values keep their load order.
					Collections.sort(mCompleteDaylist, new Comparator<CompleteDaylist>() {

						@Override
						public int compare(CompleteDaylist lhs,
								CompleteDaylist rhs) {
							return lhs.SUPERVISE_STATUS_VALUE < rhs.SUPERVISE_STATUS_VALUE ? -1
									: (lhs.SUPERVISE_STATUS_VALUE > rhs.SUPERVISE_STATUS_VALUE ? 1 : 0);
						}
					});
					// The adapter is created on the first successful reply; later replies only
					// notify it, because it already holds this list.
					if (mAdapter == null) {
						mAdapter = new CompleteDaylistItemAdapter(getActivity(), mCompleteDaylist);
						lv_day_list.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Restores the page number so that the next load-more asks for the same page
					// again.
					mPageIndex = oldPageIndex;
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}

	/**
	 * Chooses the target screen from COMMIT_STATUS: the literal status value opens
	 * DayListMainActivity for that row's date, and any other value opens the supervision detail
	 * screen with the whole row.
	 */
	private void handleDayListSuperviseItemClicked(CompleteDaylist cdl) {
		Intent intent = new Intent(getActivity(),
				SuperviseDayListDetailActivity.class);
		// The detail-screen intent made above is replaced here, so only the matching branch's
		// extras are sent.
		if ("否".equals(cdl.COMMIT_STATUS)) {
			intent = new Intent(getActivity(),
					DayListMainActivity.class);
			intent.putExtra("Date", cdl.EXEC_DATE);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("CompleteDayList", cdl);
			intent.putExtra("CusName", cdl.SUPERVISION_NAME);
			intent.putExtras(bundle);
		}
		// Added after both branches, so both target screens receive this flag.
		intent.putExtra("FromMyDaily", true);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	@Override
	public void onRefresh() {
		accessCompleteDayList(false);
	}

	@Override
	public void onLoadMore() {
		accessCompleteDayList(true);
	}

	/**
	 * Ends both the pull-to-refresh and the load-more animations and stamps the header with the
	 * current time.
	 */
	private void onLoad() {
		lv_day_list.stopRefresh();
		lv_day_list.stopLoadMore();
		lv_day_list.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	/**
	 * Caches a row's child views and its badge, so recycled rows skip findViewById and badge
	 * creation.
	 */
	static class ViewHolder {
		TextView tv_date;
		TextView tv_result_score;
		TextView tv_finish_evaluation;
		TextView tv_badge;
		BadgeView badge;
	}
	
	@SuppressLint("ResourceAsColor")
	class CompleteDaylistItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<CompleteDaylist> mCompleteDaylist;

		public CompleteDaylistItemAdapter(Context context,
				ArrayList<CompleteDaylist> sdls) {
			this.mInflater = LayoutInflater.from(context);
			// Keeps a reference to the caller's list, not a copy, so additions made by the
			// fragment show after notifyDataSetChanged.
			this.mCompleteDaylist = sdls;
		}

		public int getCount() {
			return mCompleteDaylist.size();
		}

		public Object getItem(int position) {
			return mCompleteDaylist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.complete_day_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_result_score = (TextView) convertView
						.findViewById(R.id.tv_result_score);
				holder.tv_finish_evaluation = (TextView) convertView
						.findViewById(R.id.tv_finish_evaluation);
				holder.tv_badge = (TextView) convertView
						.findViewById(R.id.tv_badge);
				// One badge is built per inflated row and reused whenever that row is recycled.
				holder.badge = new BadgeView(getActivity(), holder.tv_badge);
				holder.badge.setTextSize(11);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CompleteDaylist cdl = mCompleteDaylist.get(position);
			holder.tv_date.setText(cdl.EXEC_DATE);
			holder.tv_result_score.setText(cdl.RESULT_SCORE);
			holder.tv_finish_evaluation.setText(cdl.FINISH_EVALUATION);
			// A null, empty or "0" score is replaced by the no-score text, so a zero score is
			// never shown as a number.
			if (cdl.RESULT_SCORE == null || "".equals(cdl.RESULT_SCORE) || "0".equals(cdl.RESULT_SCORE)) {
				holder.tv_result_score.setText(getResources().getString(R.string.tv_no_grade_score));
			}
			if (cdl.FINISH_EVALUATION == null || "".equals(cdl.FINISH_EVALUATION)) {
				holder.tv_finish_evaluation.setText(getResources().getString(R.string.tv_no_grade));
			}
			// Uncommitted rows get a fixed purple label. Committed rows show their supervision
			// status, in green only when it equals the inspected string and in red otherwise.
			if ("否".equals(cdl.COMMIT_STATUS)) {
				holder.badge.setText("未提交");
				holder.badge.setBackgroundColor(getResources()
						.getColor(R.color.meeting_purple));
			} else {
				String inspectedLabel = getResources().getString(R.string.inspected);
				if (inspectedLabel.equals(cdl.SUPERVISE_STATUS)) {
					holder.badge.setBackgroundColor(getResources()
							.getColor(R.color.green));
				} else {
					holder.badge.setBackgroundColor(getResources()
							.getColor(R.color.red));
				}
				holder.badge.setText(cdl.SUPERVISE_STATUS);
			}
			holder.badge.show();
			// The listener is set again on every bind, so a recycled row opens the item it shows
			// now and not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					handleDayListSuperviseItemClicked(cdl);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Listens for the supervise action registered in initDayListSupervisedReceiver.
	 */
	public class DayListSupervisedReceiver extends BroadcastReceiver{

		@Override
	    public void onReceive(Context context, Intent intent) {
			// Redraws the list only when the broadcast's DayListID matches a loaded row. It does
			// not fetch or change any data itself. Since the list is only filled in the reply
			// handler, which creates the adapter, a match means the adapter exists.
			String id = intent.getStringExtra("DayListID");
			int size = mCompleteDaylist.size();
			for (int i = 0; i < size; i ++) {
				if (mCompleteDaylist.get(i).ID.equals(id)) {
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
