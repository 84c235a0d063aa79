/*
 * Shows day lists that other users submitted to the current user, for a date range, in a
 * pull-to-refresh list fetched ten rows per page. Requests run on an AsyncTask through
 * InformerDayListAccess, with retries. Unlike the completed-list screen, the first load starts in
 * onResume, and every later resume rebinds the cached list with a new adapter. Each reply is
 * parsed with the base class's Gson into mInformerayList, sorted by status, and shown with a name,
 * an avatar and a colored status badge. Tapping a row opens the supervision detail screen for that
 * entry.
 */
package com.cloud.ls.ui.fragment;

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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.InformerDayListAccess;
import com.cloud.ls.bean.InformerDayList;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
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

public class DayListInformerFragment extends BaseFragment implements XListView.IXListViewListener {
	
	public static final String START_DATEPICKER_TAG = "StartDate";
	public static final String END_DATEPICKER_TAG = "EndDate";
	
	private EditText et_start_date, et_end_date;
	
	private XListView lv_day_list;
	private Button btn_search;
	
	/**
	 * Accumulates every loaded page and is shared by reference with the adapter. Only a search or
	 * refresh reply clears it.
	 */
	private ArrayList<InformerDayList> mInformerayList = new ArrayList<InformerDayList>();
	private InformerDayListItemAdapter mAdapter;
	private int mPageIndex = 1;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@SuppressLint("SimpleDateFormat")
	private DateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * One access object is reused for every request this fragment makes.
	 */
	private InformerDayListAccess mInformerDayListAccess = new InformerDayListAccess();

	@SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	View rootView = inflater.inflate(R.layout.fragment_day_list_informer, null);
    	initView(rootView);
    	return rootView;
    }
    
    private void initView(final View view) {
		et_start_date = (EditText) view.findViewById(R.id.et_start_date);
		et_end_date = (EditText) view.findViewById(R.id.et_end_date);
		lv_day_list = (XListView) view.findViewById(R.id.lv_supervise_day_list);
		lv_day_list.setPullLoadEnable(true);
		lv_day_list.setXListViewListener(this);
		lv_day_list.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
		btn_search = (Button) view.findViewById(R.id.btn_search);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress);
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accessInformerDayList(false);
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
    
    public static Date getDateAfter(Date d, int day) {  
		Calendar now = Calendar.getInstance();  
		now.setTime(d);  
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);  
		return now.getTime();  
	}
    
    private void accessInformerDayList(final boolean loadMore) {
		// Saved so that a null result can undo the page change below.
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
				// Tries up to GlobalVar.TRY_CONNECT_COUNT calls and stops at the first non-null
				// result; with a count of 3 the calls run at count 0, 1 and 2. If every try
				// returns null, null is passed on.
				while (count ++ < GlobalVar.TRY_CONNECT_COUNT) {
					// The page number and both date fields are read on the background thread when
					// each try runs, not when the task was created.
					result = mInformerDayListAccess.access(mTokenWithDb, mEntUserId, 
							mPageIndex, 10, et_start_date.getText().toString(), et_end_date.getText().toString());
					if (result != null) {
						break;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Drops the result when the fragment has been detached or the host is destroyed.
				// The cast requires the host to be a CuringTaskManageActivity.
				if (getActivity() == null || 
						((CuringTaskManageActivity)getActivity()).hasDestroyed()) {
					return;
				}
				onLoad();
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					// Search and refresh replace the list; load-more appends the new page.
					if (!loadMore) {
						mInformerayList.clear();
					}
					InformerDayList[] dayListArray = mGson.fromJson(result, InformerDayList[].class);
					int length = dayListArray.length;
					for (int i = 0; i < length; i ++) {
						mInformerayList.add(dayListArray[i]);
					}
					// Sorts the whole list by St in descending string order; for example St values
					// "a", "c", "b" end up as "c", "b", "a". Rows with equal St keep their load
					// order because the sort is stable.
					Collections.sort(mInformerayList, new Comparator<InformerDayList>() {

						@Override
						public int compare(InformerDayList lhs,
								InformerDayList rhs) {
							return rhs.St.compareTo(lhs.St);
						}
					});
					if (mAdapter == null) {
						mAdapter = new InformerDayListItemAdapter(getActivity(), mInformerayList);
						lv_day_list.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Puts the page number back so that the next load-more asks for the same page
					// again.
					mPageIndex = oldPageIndex;
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			};
		}.execute();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// A null adapter means no result has been shown yet, so each such resume resets the range
    	// to the last seven days and fetches again. Otherwise the cached list is bound without a
    	// network call.
    	if (mAdapter == null) {
    		Calendar cal = Calendar.getInstance();
    		et_end_date.setText(mYmdFormat.format(cal.getTime()));
    		cal.setTime(getDateAfter(cal.getTime(), -7));
    		et_start_date.setText(mYmdFormat.format(cal.getTime()));
    		accessInformerDayList(false);
    	} else {
    		// A new adapter is made on each resume, but it wraps the same list, so no rows are
    		// lost.
    		mAdapter = new InformerDayListItemAdapter(getActivity(), mInformerayList);
    		lv_day_list.setAdapter(mAdapter);
    		progress_bar.setVisibility(View.GONE);
    	}
    }

	@Override
	public void onRefresh() {
		accessInformerDayList(false);
	}

	@Override
	public void onLoadMore() {
		accessInformerDayList(true);
	}

	private void onLoad() {
		lv_day_list.stopRefresh();
		lv_day_list.stopLoadMore();
		lv_day_list.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	/**
	 * Caches a row's views, including its avatar image view and status badge, for recycled rows.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_date;
		TextView tv_badge;
		BadgeView badge;
		SmartImageView iv_head;
	}
	
	class InformerDayListItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<InformerDayList> mInformerDayList;

		public InformerDayListItemAdapter(Context context,
				ArrayList<InformerDayList> sdls) {
			this.mInflater = LayoutInflater.from(context);
			this.mInformerDayList = sdls;
		}

		public int getCount() {
			return mInformerDayList.size();
		}

		public Object getItem(int position) {
			return mInformerDayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.informer_day_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_badge = (TextView) convertView
						.findViewById(R.id.tv_badge);
				holder.badge = new BadgeView(getActivity(), holder.tv_badge);
				holder.badge.setTextSize(11);
				holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final InformerDayList sdl = mInformerDayList.get(position);
			holder.tv_name.setText(sdl.Name);
			holder.tv_date.setText(sdl.ExecDate);
			holder.badge.setText(sdl.St);
			// Backslashes in the stored avatar path are turned into forward slashes before the
			// configured prefix is added.
			String fixUrl = sdl.AVATAR.replace('\\', '/');
			fixUrl = WSUrl.getInstance().avatar_URL_Prefix() + fixUrl;
			holder.iv_head.setImageUrl(fixUrl);
			String inspectedLabel = getResources().getString(R.string.inspected);
			// Green marks a status equal to the inspected string; any other status is red.
			if (inspectedLabel.equals(sdl.St)){
				holder.badge.setBackgroundColor(getResources()
						.getColor(R.color.green));
			} else {
				holder.badge.setBackgroundColor(getResources()
						.getColor(R.color.red));
			}
			holder.badge.show();
			// Set again on every bind, so a recycled row opens the entry it shows now. The entry
			// is passed whole as a Serializable extra, and its Name is passed as CusName.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
						SuperviseDayListDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("InformerDayList", sdl);
					intent.putExtra("CusName", sdl.Name);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}
}
