/*
 * Shows a paged list of meeting minutes awaiting evaluation, loaded 15 per page from the server
 * operation "GetMeetingMinutesAuditor". onCreateView wires the pull-to-refresh list and the search
 * box, then init either loads page 1 or rebinds rows already held. Searching restarts at page 1
 * with a URL-encoded subject filter, and load-more pages reuse that filter. The list is shared by
 * the adapter, the response listener and a local broadcast receiver, which drops a record by
 * meeting ID. Tapping a row fetches the meeting detail in the background, with retries, and opens
 * MeetingMinutesActivity with it.
 */
package com.cloud.ls.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * SUMMARY  : 评估会议记录的fragment，只需显示会议标题、时间、图标、发起人
 * 
 * 外调 API ：WebApi
 *
 */
public class MinutesAuditorFragment extends BaseFragment implements XListView.IXListViewListener{
	/**
	 * The only backing list: the adapter holds this same reference, so the receiver and the
	 * response listener change it in place and then call notifyDataSetChanged.
	 */
	private ArrayList<MeetingMinutes> mMeetingMinutesList = new ArrayList<MeetingMinutes>();
	private XListView lv_minutes;
	private MeetingMinutesItemAdapter mAdapter;
	private MeetingDetailAccess mMeetingDetailAccess = new MeetingDetailAccess();
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Starts at 0 before any load; accessMinutesList sets it to 1 for a fresh load, adds 1 for
	 * load-more, and puts back the earlier value when a request fails.
	 */
	private int mPageIndex = 0; 		/*需要加载的页码*/
	/**
	 * Null means no filter; load-more reuses this so each later page comes from the same query.
	 */
	private Meeting mMeeting;			/*当前列表的查询条件*/
	private Button btn_search;
	private EditText et_search_txt;
	private SearchHistory mSearchHistory;
	
	/**
	 * 接收更新广播，移除ID与广播中MeetingID相同的会议记录
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			// Only the first record with a matching ID is removed, and the adapter is notified
			// only when a record is actually removed.
			String id = intent.getStringExtra("MeetingID");
			if (id != null) {
				for (Iterator<MeetingMinutes> iterator = mMeetingMinutesList.iterator(); iterator.hasNext();) {
					MeetingMinutes single = iterator.next();
					if (id.equals(single.ID)) {
						iterator.remove();
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_meeting_minutes, container, false);
		initView(view);
		init();
		return view;
	}
	
	private void initView(View view){
		progress_bar = (ProgressBar)view.findViewById(R.id.progress);
		lv_minutes = (XListView)view.findViewById(R.id.lv_minute);
		lv_minutes.setPullLoadEnable(true);
		lv_minutes.setXListViewListener(this);
		lv_minutes.setRefreshTime(mFormat.format(new Date(new Date().getTime())));	/*设置刷新时间*/
		
		btn_search = (Button)view.findViewById(R.id.btn_search);
		et_search_txt = (EditText)view.findViewById(R.id.et_search_txt);
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		
		initOnClickListener();
	}
	
	/**
	 * 搜索框显示搜索历史，搜索按钮按主题查询
	 */
	private void initOnClickListener(){
		et_search_txt.setHint("请输入会议主题");
		et_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens only when there is stored history, so a tap on an empty history
				// does nothing.
				ArrayList<String> array = mSearchHistory.getValue();
				if (array.size() > 0) {
					final PopupLinearLayout popup = new PopupLinearLayout(getActivity(), array);
				
					final PopupWindow pWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
					pWindow.setOutsideTouchable(true); 
					pWindow.update();
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
					pWindow.showAsDropDown(et_search_txt, 20, 0);
					
					popup.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String mKeyName = (String) v.getTag();
							// A tag equal to the clear-history string empties the stored history;
							// any other tag is taken as a past subject, copied into the box, and
							// searched from page 1.
							if (mKeyName.equals(getResources().getString(R.string.clear_history))) {
								pWindow.dismiss();
								mSearchHistory.clearHistory();
							} else {
								et_search_txt.setText(mKeyName);
								pWindow.dismiss();
								mPageIndex = 0;
								try {
									// The subject is URL-encoded before it goes into the JSON
									// filter, so a space becomes "+".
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
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String text = et_search_txt.getText().toString();
					// The raw text goes into history before encoding, so the popup later shows
					// readable text.
					mSearchHistory.setValue(text);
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
	
	/**
	 * 当adapter不为空时直接使用已有数据，不再请求网络；同时注册接收更新广播
	 */
	private void init(){
		// The key keeps this list's search history apart from that of other lists.
		mSearchHistory = new SearchHistory(getActivity(), "MINUTES_AUDITOR_FRAGMENT_PAGER");
		// mAdapter lives on with the fragment instance after its view is destroyed, so a recreated
		// view gets a new adapter over the rows already held and no request is made.
		if (mAdapter == null) {
			accessMinutesList(false, null);
		}else {
			progress_bar.setVisibility(View.GONE);
			mAdapter = new MeetingMinutesItemAdapter(mContext, mMeetingMinutesList);
			lv_minutes.setAdapter(mAdapter);
		}
		
		/*注册接收更新广播*/
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_minutes_auditor_fragment");
		// Registered each time the view is created and unregistered in onDestroyView, so each view
		// lifetime has exactly one registration.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}
	
	/**
	 * 获取会议详情，action为2时跳转到会议记录页面
	 * 
	 * @param minutes	:当前点击的会议记录
	 * @param action	：用于判断点击后的操作
	 *  
	 */
	private void accessMeetingDetail(final MeetingMinutes minutes, final int action){
		mCustomProgressDialog.show();
		// The detail call is tried up to TRY_CONNECT_COUNT times and stops at the first non-null
		// result; with a count of 3, count++ < 3 holds for 0, 1 and 2, so there are at most three
		// calls.
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mMeetingDetailAccess.access(mTokenWithDb,minutes.ID, mEntUserId);
					if (result != null) {
						break;
					}				
				}						
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Returns if the host activity is gone or destroyed, before touching the dialog or
				// resources; the cast assumes the host is MeetingTabActivity.
				if (getActivity() == null || ((MeetingTabActivity) getActivity()).hasDestroyed()) {
					return;
				}
				mCustomProgressDialog.dismiss();
				if(result == null)
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				else{
					GlobalVar.logger.d(result);
					MeetingDetail md = mGson.fromJson(result, MeetingDetail.class);
					// For any action other than 2 the detail is parsed and the dialog closed, but
					// nothing else happens.
					if (action == 2) {											/*跳转到会议记录页面*/
						Intent intent = new Intent(getActivity(),MeetingMinutesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MeetingDetail", md);
						intent.putExtras(bundle);
						intent.putExtra("Action",2);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);/*切换时的动画*/
					}
				}
			}				
		}.execute();
	}
	
	/**
	 * 访问服务器获得会议列表的JSONArray
	 * 1.将列表加到List中,设置Adapter
	 * 2.进度条隐藏
	 */
	private void accessMinutesList(final boolean loadMore, Meeting meeting){
		// Saved so that a failed request can restore the page counter, and a failed load-more can
		// be retried for the same page.
		final int oldPageIndex = mPageIndex;
		// Load-more ignores the meeting argument and reuses mMeeting; a fresh load stores its
		// argument as the new filter. After a fresh load, two load-more calls ask for pages 2 and
		// 3.
		if (loadMore) {
			mPageIndex++; 																/*记录当前的访问的页码*/
			meeting = mMeeting;
		}else {
			mPageIndex = 1;
			mMeeting = meeting;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("emID", GlobalVar.getEntUserId());
		if (meeting == null) {
			meeting = new Meeting();
		}
		// A null filter is sent as an empty Meeting, so a refresh from the list drops
		// any subject typed into the search box.
		map.put("meeting", mGson.toJson(meeting));
		map.put("pageIndex", mPageIndex);
		map.put("pageSize", 15);
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("entID", GlobalVar.getEntId());
		final WebApi web = new WebApi(map, "GetMeetingMinutesAuditor", true);
					
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				progress_bar.setVisibility(View.GONE);										/*进度条隐藏*/
				onLoad();																	/*ListView停止刷新*/
				if (response != null) {
					// The old rows are cleared only after a successful fresh response, so a
					// failure leaves the current list visible.
					if (!loadMore)
						mMeetingMinutesList.clear();
					MeetingMinutes[] minutes = mGson.fromJson(response.toString(), MeetingMinutes[].class);
					int arrSize = minutes.length;
					for (int i = 0; i < arrSize; i++) {										/*将会议列表加到数组*/
						mMeetingMinutesList.add(minutes[i]);
					}
					// The adapter is created lazily on the first successful response; later
					// responses only notify it.
					if (mAdapter == null) {
						mAdapter = new MeetingMinutesItemAdapter(mContext, mMeetingMinutesList);
						lv_minutes.setAdapter(mAdapter);
					}else {
						mAdapter.notifyDataSetChanged();
					}					
				}else {
					// A null array is a failure, and the page index is restored.
					mPageIndex = oldPageIndex;
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The counter belongs to this one listener, so it counts errors across every retry of
			// this request. With TRY_CONNECT_COUNT 3, errors seen at counts 0 to 3 each resend,
			// and the fifth error restores the page and shows the failure toast.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					mPageIndex = oldPageIndex;
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					progress_bar.setVisibility(View.GONE);
					onLoad();
				}else {
					web.arrayRequestAgain();
				}				
			}
		};
		
		web.arrayRequest(listener,errorListener);
	}
	
	/**
	 * 列表刷新加载数据，不需要增添数据
	 */
	@Override
	public void onRefresh() {
		// Passing null here clears the stored filter, so the refreshed page 1 has no subject
		// filter.
		accessMinutesList(false, null);
	}
	
	/**
	 * 列表底部加载数据，要增添数据
	 */
	@Override
	public void onLoadMore() {
		// Passing null is harmless, since load-more takes the filter from mMeeting.
		accessMinutesList(true, null);		
	}
	
	/**
	 * 列表停止刷新加载数据
	 */
	private void onLoad() {
		// Both indicators are stopped whichever one started, so one helper serves refresh,
		// load-more and failure.
		lv_minutes.stopRefresh();															/*onLoad()顾名思义就是停止加载*/
		lv_minutes.stopLoadMore();
		lv_minutes.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}
	/**
	 * 会议记录列表的适配器
	 */
	@SuppressLint("ResourceAsColor")
	public class MeetingMinutesItemAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<MeetingMinutes> mMinutesList;
		
		/**
		 * Stores the caller's list reference, so changes to mMeetingMinutesList appear after
		 * notifyDataSetChanged.
		 */
		public MeetingMinutesItemAdapter(Context context, ArrayList<MeetingMinutes> minutesList) {
			mInflater = LayoutInflater.from(context);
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
			// The position doubles as the ID, so IDs are not stable when the broadcast receiver
			// removes rows.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; recycled views carry their
			// ViewHolder in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_minutes_item, parent, false);
				
				holder  = new ViewHolder();			
				holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_follow_way);
				holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_badge = (TextView)convertView.findViewById(R.id.tv_badge);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);					
				convertView.setTag(holder);					
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MeetingMinutes minutes = mMinutesList.get(position);						/*从list得到对用的POJO*/
			holder.tv_subject.setText(minutes.Subject);										/*设置会议主题*/
			holder.tv_time.setText(minutes.ActualStartTime);								/*设置会议时间*/
			// The avatar URL is built from the record's Face value and the fragment's mDbName.
			holder.iv_head.setImageUrl(FaceHelper.GetUrl(minutes.Face, mDbName));			/*设置头像*/
			holder.tv_name.setText(minutes.Initiator);										/*设置发起人*/
			// Every row gets the same badge colour and "evaluating" status text, whatever its
			// record holds.
			holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.meeting_purple));/*设置标签背景*/
			holder.tv_badge.setText(getResources().getString(R.string.notice_evaluating_status));/*设置评估状态*/
			
			// The listener is set again on every bind, so a recycled row opens the record now
			// shown, not the one it first held.
			convertView.setOnClickListener(new View.OnClickListener() {							/*设置item点击监听*/				
				@Override
				public void onClick(View v) {
					accessMeetingDetail(minutes, 2);
				}
			});		
			return convertView;
		}
	}
	/**
	 * Caches one row's child views so getView can skip findViewById on recycled rows.
	 */
	static class ViewHolder{
		TextView tv_subject;
		TextView tv_time;
		TextView tv_badge;
		TextView tv_name;
		SmartImageView iv_head;
	}
}
