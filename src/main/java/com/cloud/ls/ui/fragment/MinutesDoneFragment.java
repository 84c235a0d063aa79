/*
 * Shows a paged, pull-to-refresh list of meeting minutes loaded from the web API
 * "GetMeetingOfMeRec", with subject search and a search history popup. accessMinutesList requests
 * one page of 15 and either replaces or appends to mMeetingMinutesList, which the adapter reads
 * directly. mPageIndex and mSearchMeeting carry paging and search state between fresh loads and
 * load-more calls. A local broadcast removes an entry by meeting ID. Tapping a row fetches that
 * meeting's detail in the background and opens MeetingMinutesActivity with it.
 */
package com.cloud.ls.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.MeetingDetailAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.MeetingMinutes;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.MeetingMinutesActivity;
import com.cloud.ls.ui.activity.MeetingTabActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.FaceHelper;
import com.cloud.ls.util.SearchHistory;
import com.cloud.ls.util.image.SmartImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class MinutesDoneFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView lv_minutes;
	/**
	 * Backing list handed by reference to the adapter, so every change here must be followed by
	 * notifyDataSetChanged or a new adapter.
	 */
	private ArrayList<MeetingMinutes> mMeetingMinutesList = new ArrayList<MeetingMinutes>();
	private MeetingDetailAccess mMeetingDetailAccess = new MeetingDetailAccess();
	private LocalBroadcastManager manager;
	private BroadcastReceiver broadcastReceiver;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private MeetingMinutesItemAdapter mAdapter;
	private Button btn_search;
	private EditText et_search_txt;
	private SearchHistory mSearchHistory;
	/**
	 * Page number of the last request, starting at 1 on a fresh load; restored to its previous
	 * value when a request fails.
	 */
	private int mPageIndex = 0;
	/**
	 * Filter of the last fresh load, reused by onLoadMore so further pages follow the same search;
	 * null means no filter.
	 */
	private Meeting mSearchMeeting;
	
	public MinutesDoneFragment() {
		super();
		// Removes the first entry whose ID equals the "MeetingID" extra and stops there; an intent
		// without that extra is ignored. Removal goes through the iterator so the loop does not
		// break on a changed list.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String id = intent.getStringExtra("MeetingID");
				if(id != null){
					for (Iterator<MeetingMinutes> iterator = mMeetingMinutesList.iterator(); iterator.hasNext();) {
						MeetingMinutes minutes = iterator.next();
						if(id.equals(minutes.ID)){
							iterator.remove();
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.fragment_meeting_minutes, container, false);
		initView(view);
		init();
		return view;
	}

	private void initView(View view) {
		progress_bar = (ProgressBar) view.findViewById(R.id.progress);
		lv_minutes = (XListView) view.findViewById(R.id.lv_minute);
		lv_minutes.setPullLoadEnable(true);
		lv_minutes.setXListViewListener(this);
		// Stamps the list header with the current time in "yyyy-MM-dd HH:mm" form, which onLoad
		// refreshes after each request.
		lv_minutes.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
		
		btn_search = (Button) view.findViewById(R.id.btn_search);
		et_search_txt = (EditText) view.findViewById(R.id.et_search_txt);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		initOnClickListener();
	}
	
	private void initOnClickListener(){
		et_search_txt.setHint("请输入会议主题");
		//历史纪录
		et_search_txt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The popup opens only when stored history exists; with no entries a tap does
				// nothing.
				final ArrayList<String> array = mSearchHistory.getValue();
				if(array.size() > 0){
					final PopupLinearLayout popup = new PopupLinearLayout(mContext, array);
					final PopupWindow pWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
					pWindow.setOutsideTouchable(true);
					pWindow.update();
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
					pWindow.showAsDropDown(et_search_txt, 20, 0);
					popup.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
							// Each popup entry carries its text in the tag; the entry matching the
							// clear_history string wipes the history instead of searching.
							String mKeyName = (String)v.getTag();
							if(mKeyName.equals(getResources().getString(R.string.clear_history))){
								pWindow.dismiss();
								mSearchHistory.clearHistory();
							}else{
								et_search_txt.setText(mKeyName);
								pWindow.dismiss();
								mPageIndex = 0;
								try {
									// The subject is URL-encoded as UTF-8 before going into the
									// Meeting, so it reaches the server encoded inside the JSON,
									// e.g. a space becomes "+".
									String strName = URLEncoder.encode(mKeyName, "UTF-8");
									Meeting meeting = new Meeting();
									meeting.Subject = strName;
									accessMinutesList(false, meeting);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
						
					});
				}
			}
			
		});
			
		//搜索
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_search_txt.getText().toString();
				// The typed text is saved to history before the search runs, so it appears in the
				// popup next time.
				mSearchHistory.setValue(text);
				try {
					String strName = URLEncoder.encode(text, "UTF-8");
					Meeting meeting = new Meeting();
					meeting.Subject = strName;
					accessMinutesList(false, meeting);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}	
		});
	}

	private void init() {
		manager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_minutes_done_fragment");
		manager.registerReceiver(broadcastReceiver, filter);
		mSearchHistory = new SearchHistory(mContext, "MINUTESDONE_FRAGMENT_PAGER");
		
		// With no adapter yet, the first page is fetched. Otherwise the view was recreated, and
		// the list already loaded is bound to the new ListView through a new adapter without a
		// request.
		if (mAdapter == null) {
			accessMinutesList(false, null);
		} else {
			progress_bar.setVisibility(View.GONE);
			mAdapter = new MeetingMinutesItemAdapter(mContext, mMeetingMinutesList);
			lv_minutes.setAdapter(mAdapter);
		}
	}

	/**
	 * Shows the progress dialog, fetches the meeting's detail off the UI thread, then opens the
	 * minutes screen or shows a failure toast.
	 */
	private void accessMeetingDetail(final MeetingMinutes minutes) {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The post-increment allows exactly TRY_CONNECT_COUNT attempts, e.g. 3 attempts
				// with count 0, 1 and 2, and stops at the first non-null result.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mMeetingDetailAccess.access(mTokenWithDb, minutes.ID, mEntUserId);
					if(result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// If the host activity is gone or reports itself destroyed, the result is dropped
				// before any UI call; the cast needs the host to be a MeetingTabActivity.
				if (getActivity() == null || ((MeetingTabActivity) getActivity()).hasDestroyed()) {
					return;
				}
				mCustomProgressDialog.dismiss();
				if(result == null){
					Toast.makeText(mContext, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					GlobalVar.logger.d(result);
					// The JSON is parsed into a MeetingDetail and passed to the next screen as a
					// Serializable under the key "MeetingDetail".
					MeetingDetail md = mGson.fromJson(result, MeetingDetail.class);
					Intent intent = new Intent(mContext, MeetingMinutesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MeetingDetail", md);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}.execute();

	}

	private void accessMinutesList(final boolean loadMore, Meeting meeting) {
		// Saved so a failed request can put the page counter back and the same page is asked for
		// again.
		final int oldPageIndex = mPageIndex;
		if (loadMore)
			mPageIndex++;
		else {
			// A fresh load restarts at page 1 and records its filter for later load-more calls.
			mPageIndex = 1;
			mSearchMeeting = meeting;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("eeID", GlobalVar.getEntUserId());
		map.put("meeting", mGson.toJson(meeting));
		map.put("pageIndex", mPageIndex);
		// With 15 per page, one fresh load followed by two load-more calls leaves mPageIndex at 3.
		map.put("pageSize", 15);
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("entID", GlobalVar.getEntId());
		final WebApi web = new WebApi(map, "GetMeetingOfMeRec", true);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				progress_bar.setVisibility(View.GONE);
				// Both list indicators stop before the response is checked, so they end on success
				// and on failure alike.
				onLoad();

				if (response != null) {
					// A fresh load drops the old rows before adding; a load-more appends after
					// them.
					if (!loadMore)
						mMeetingMinutesList.clear();
					MeetingMinutes[] minutes = mGson.fromJson(response.toString(), MeetingMinutes[].class);
					int arrSize = minutes.length;
					for (int i = 0; i < arrSize; i++) {
						mMeetingMinutesList.add(minutes[i]);
					}
					// The first successful response creates and binds the adapter; later ones only
					// notify it.
					if (mAdapter == null){
						mAdapter = new MeetingMinutesItemAdapter(mContext, mMeetingMinutesList);
						lv_minutes.setAdapter(mAdapter);
					}
					else
						mAdapter.notifyDataSetChanged();
				} else {
					mPageIndex = oldPageIndex;
					Toast.makeText(mContext, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// Counts errors for this one request. The post-increment test retries while count is 0
			// to TRY_CONNECT_COUNT, so with 3 the request is resent four times and the fifth error
			// gives up.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					mPageIndex = oldPageIndex;
					Toast.makeText(mContext, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					progress_bar.setVisibility(View.GONE);
					onLoad();
				}else
					web.arrayRequestAgain();
			}
		};

		// Sends the request asynchronously; all list and indicator updates happen in the two
		// listeners above.
		web.arrayRequest(listener, errorListener);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh passes null, which drops any active search filter and reloads page 1
		// unfiltered.
		accessMinutesList(false, null);
	}

	@Override
	public void onLoadMore() {
		// Continues with the filter of the last fresh load so appended pages match the rows
		// already shown.
		accessMinutesList(true, mSearchMeeting);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in init, which runs on every onCreateView, so each view's
		// receiver is removed when that view goes away.
		manager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Ends the refresh and load-more animations and updates the header time.
	 */
	private void onLoad() {
		lv_minutes.stopRefresh();
		lv_minutes.stopLoadMore();
		lv_minutes.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	@SuppressLint("ResourceAsColor")
	public class MeetingMinutesItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<MeetingMinutes> mMinutesList;

		public MeetingMinutesItemAdapter(Context context, ArrayList<MeetingMinutes> minutesList) {
			this.mInflater = LayoutInflater.from(context);
			this.mMinutesList = minutesList;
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
			// Item IDs are positions, so they change when rows are removed or reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its views once and caches them in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_minutes_item, parent, false);
				holder = new ViewHolder();
				holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_follow_way);
				holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MeetingMinutes minutes = mMinutesList.get(position);
			holder.tv_name.setText(minutes.Initiator);
			holder.tv_subject.setText(minutes.Subject);
			holder.tv_time.setText(minutes.Time);
			// Status 1 and status 5 show a badge; any other status clears the one a recycled row
			// showed.
			switch (minutes.StatusValue) {
			case 1:
				holder.tv_badge.setBackgroundColor(Color.RED);
				holder.tv_badge.setText(getResources().getString(R.string.notice_launching_status));
				break;
			case 5:
				holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.not_through));
				holder.tv_badge.setText(getResources().getString(R.string.audit_did_not_pass));
				break;
			default:
				holder.tv_badge.setBackgroundColor(Color.TRANSPARENT);
				holder.tv_badge.setText("");
				break;
			}

			// The avatar URL is built by FaceHelper from the entry's Face value and mDbName.
			holder.iv_head.setImageUrl(FaceHelper.GetUrl(minutes.Face,mDbName));

			// The click listener is set again on each bind so a recycled row opens the minutes it
			// now shows, not the ones it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessMeetingDetail(minutes);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById lookups.
	 */
	static class ViewHolder {
		BadgeView badge;
		SmartImageView iv_head;
		TextView tv_name;
		TextView tv_subject;
		TextView tv_time;
		TextView tv_badge;
	}
}
