/*
 * Shows a paged, searchable list of meeting notices loaded through the "GetMeetingInform" web
 * call, and lets the user open a notice's meeting detail or, for finished meetings, its minutes.
 * accessNoticeList builds the request from the page index and a search key serialized to JSON. On
 * success a fresh load replaces the shared notice list and a load-more appends to it, and the
 * adapter renders that same list object. The page index and the last search key are kept on the
 * fragment, so later pages stay within the current search. Tapping a row calls
 * accessMeetingDetail, which fetches on a background thread and then starts the matching detail
 * activity with the parsed result.
 */
package com.cloud.ls.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.cloud.ls.api.MeetingInformAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.MeetingNotice;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.MeetingDetailActivity;
import com.cloud.ls.ui.activity.MeetingTabActivity;
import com.cloud.ls.ui.activity.MinutesDetailActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DialogUtils;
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

import org.json.JSONArray;

public class MeetingInformFragment extends BaseFragment implements XListView.IXListViewListener
{
	private XListView lv_notice;
	private Button btn_search;
	private EditText et_search_txt;
	private MeetingInformAccess mMeetingInformAccess = new MeetingInformAccess();
	private ArrayList<MeetingNotice> mMeetingNoticeList = new ArrayList<MeetingNotice>();
	private MeetingNoticeItemAdapter mAdapter;
	private MeetingDetailAccess mMeetingDetailAccess = new MeetingDetailAccess();
	/**
	 * Page number of the last request. A fresh load sets it to 1, load-more increments it, and a
	 * failed request restores the value it had before the call.
	 */
	private int mPageIndex = 0;
	/**
	 * Search key of the most recent fresh load, reused by onLoadMore; null means no subject
	 * filter.
	 */
	private Meeting mLastKey;
	private SearchHistory mSearchHistory;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * 刷新列表数据
	 */
	public void refreshList()
	{
		// Reloads page 1 with no filter, which also drops any search key remembered in mLastKey.
		accessNoticeList(false , null);
	}
	
	/**
	 * 会议搜索序列化对象
	 */
	private class Meeting
	{
		/**
		 * Serialized with mGson into the "meeting" request parameter; it holds the URL-encoded
		 * subject text, not the raw input.
		 */
		public String Subject;
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_meeting_notice, container, false);
		// initView must run before init, because init uses progress_bar and lv_notice when it
		// restores a cached list.
		initView(view);
		init();
		return view;
	}
	
	/**
	 * 初始化组件
	 * @param view
	 */
	private void initView(View view)
	{
		progress_bar = (ProgressBar)view.findViewById(R.id.progress);
		lv_notice = (XListView)view.findViewById(R.id.lv_notice);
		// Turns on pull-up loading so that onLoadMore can request the next page.
		lv_notice.setPullLoadEnable(true);
		btn_search = (Button)view.findViewById(R.id.btn_search);
		et_search_txt = (EditText)view.findViewById(R.id.et_search_txt);
		
		lv_notice.setXListViewListener(this);//设置上拉加载和下拉刷新监听事件
		lv_notice.setRefreshTime(mFormat.format(new Date(new Date().getTime())));

		// Created once here; accessMeetingDetail shows it before a detail fetch and dismisses it
		// when the result arrives.
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		initOnClickListener();
	}


	/**
	 * 初始组件监听事件
	 */
	private void initOnClickListener()
	{
		et_search_txt.setHint("请输入会议主题");
		et_search_txt.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// mSearchHistory is set in init, which runs before any click can arrive; the popup
				// appears only when at least one history entry exists.
				final ArrayList<String> array = mSearchHistory.getValue();
				if (array.size() > 0)
				{
					final PopupLinearLayout popup = new PopupLinearLayout(mContext, array);
					final PopupWindow pWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
					// The outside-touch flag, together with the background drawable set below,
					// lets a touch outside the popup dismiss it.
					pWindow.setOutsideTouchable(true);
					pWindow.update();
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.cloud.R.color.white)));
					pWindow.showAsDropDown(et_search_txt, 20, 0);
					popup.setOnClickListener(new View.OnClickListener() 
					{							
						@Override
						public void onClick(View v)
						{
							// Each popup entry carries its text as its tag; the clear-history
							// entry is recognised by matching the clear_history string.
							String mKeyName = (String)v.getTag();
							if (mKeyName.equals(getResources().getString(R.string.clear_history)))
							{
								pWindow.dismiss();
								mSearchHistory.clearHistory();
							}
							else 
							{
								et_search_txt.setText(mKeyName);
								pWindow.dismiss();	
								mPageIndex = 0;
								try
								{
									// Encodes the subject as UTF-8 URL text before placing it in
									// the key; a fresh load (loadMore false) resets the page to 1
									// anyway.
									String strName = URLEncoder.encode(mKeyName, "UTF-8");
									Meeting meeting = new Meeting();						
									meeting.Subject = strName;
									accessNoticeList(false, meeting);
								} 
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}									
						}
					});
				}
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					String text = et_search_txt.getText().toString();
					// History stores the raw text, while the request gets the encoded form. An
					// empty field still searches, sending an empty Subject.
					mSearchHistory.setValue(text);
					String strName = URLEncoder.encode(et_search_txt.getText().toString(), "UTF-8");
					Meeting meeting = new Meeting();
					meeting.Subject = strName;
					accessNoticeList(false, meeting);
				} 
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 初始化搜索历史和列表数据
	 */
	private void init()
	{
		mSearchHistory = new SearchHistory(mContext, "MEETING_INFORM_FRAGMENT_PAGER");
		// mAdapter is null on first creation. If the view is rebuilt while the fragment keeps its
		// adapter and list, the cached rows are shown again without a network call.
		if (mAdapter == null)
		{
			accessNoticeList(false , null);
		}	
		else 
		{
			progress_bar.setVisibility(View.GONE);
			// A new adapter over the same cached list is attached to the new list view.
			mAdapter = new MeetingNoticeItemAdapter(mContext, mMeetingNoticeList);
			lv_notice.setAdapter(mAdapter);
		}
	}
	
	/**
	 * 获取会议详情
	 * @param notice 会议通知
	 * @param action 1 打开会议详情，4 打开会议纪要详情
	 */
	private void accessMeetingDetail(final MeetingNotice notice , final int action)
	{
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>()
		{
			int count = 0;

			@Override
			protected String doInBackground(Object... params)
			{
				String result = null;
				// Tries up to TRY_CONNECT_COUNT times and stops at the first non-null result. For
				// example, with a count of 3 the checks run with count 0, 1 and 2, giving three
				// calls at most.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT)
				{
					result = mMeetingDetailAccess.access( mTokenWithDb, notice.ID , mEntUserId);
					if (result != null)
					{
						break;
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// If the fragment is detached or the host activity reports it has been destroyed,
				// the result is dropped without touching the UI, and the dialog is not dismissed.
				// The cast assumes the host is MeetingTabActivity.
				if (getActivity() == null || ((MeetingTabActivity) getActivity()).hasDestroyed())
				{
					return;
				}
				mCustomProgressDialog.dismiss();
				if (result == null)
				{
					Toast.makeText(mContext, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
				else
				{
					MeetingDetail md = mGson.fromJson(result, MeetingDetail.class);
					// The action picks the target screen: 1 opens meeting detail and 4 opens
					// minutes detail. Any other value parses the result but opens nothing.
					if(action == 1){
						Intent intent = new Intent(mContext, MeetingDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MeetingDetail", md);
						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}else if(action == 4){
						Intent intent = new Intent(mContext, MinutesDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MeetingDetail", md);
						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}					
				}
			}
		}.execute();
	}
		
	/**
	 * 获取会议通知列表
	 * @param loadMore 是否加载更多
	 * @param key 搜索条件
	 */
	private void accessNoticeList(final boolean loadMore , Meeting key)
	{	
		// Captured before the index changes, so both failure paths can roll back a page increment.
		final int oldPageIndex = mPageIndex;
		if (loadMore)
		{
			mPageIndex++;
		}
		else 
		{
			mPageIndex = 1;
			// A fresh load remembers the key before the null check below, so an unfiltered load
			// leaves mLastKey null.
			mLastKey = key;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("emID", GlobalVar.getEntUserId());
		if (key == null)
		{
			key = new Meeting();
		}
		// A null key is replaced by an empty Meeting, so a "meeting" parameter is always sent.
		map.put("meeting", mGson.toJson(key));
		map.put("pageIndex", mPageIndex);
		map.put("pageSize", 15);
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("entID", GlobalVar.getEntId());
		final WebApi web = new WebApi(map, "GetMeetingInform", true);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				GlobalVar.logger.d(response);
				progress_bar.setVisibility(View.GONE);
				// Stops both the refresh and the load-more indicators, whichever one started this
				// request.
				onLoad();
				if (response != null)
				{
					if (!loadMore)
					{
						// The old rows are cleared only once a response arrives, so they stay
						// visible while a fresh load is pending.
						mMeetingNoticeList.clear();
					}
					// An empty array adds nothing but still counts as success, so the page index
					// stays advanced. For example, a load-more from page 2 that returns [] leaves
					// mPageIndex at 3, and the next load-more asks for page 4.
					MeetingNotice[] notices = mGson.fromJson(response.toString(), MeetingNotice[].class);
					int arrSize = notices.length;
					for (int i = 0; i < arrSize; i++)
					{
						mMeetingNoticeList.add(notices[i]);
					}
					// The adapter is created on the first successful load. Later loads only notify
					// it, because it holds this same list object.
					if (mAdapter == null)
					{
						mAdapter = new MeetingNoticeItemAdapter(mContext, mMeetingNoticeList);
						lv_notice.setAdapter(mAdapter);
					}
					else 
					{
						mAdapter.notifyDataSetChanged();
					}
				}
				else 
				{
					// A null response is treated as a failure: the page index rolls back and the
					// user sees the fail toast.
					mPageIndex = oldPageIndex;
					Toast.makeText(mContext, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			// This listener object handles every retry of this request, so count accumulates
			// across them.
			int count = 0;
			
			@Override
			public void onErrorResponse(VolleyError error)
			{
				GlobalVar.logger.d(error.getMessage());
				// Gives up only once count exceeds TRY_CONNECT_COUNT. With a count of 3, errors
				// seen at 0, 1, 2 and 3 each trigger a retry, and the fifth error ends the
				// request, so five requests are sent in all.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					mPageIndex = oldPageIndex;
					Toast.makeText(mContext, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					progress_bar.setVisibility(View.GONE);
					onLoad();
				}
				else
				{
					web.arrayRequestAgain();
				}
			}
		};
		web.arrayRequest(listener, errorListener);
	}

	@Override
	public void onRefresh()
	{
		accessNoticeList(false , null);
	}

	@Override
	public void onLoadMore()
	{
		// Passes the remembered key so that the next page continues the current search, or the
		// unfiltered list when the key is null.
		accessNoticeList(true , mLastKey);
	}
	
	/**
	 * 刷新停止或加载更多停止后的操作
	 */
	private void onLoad() 
	{
		lv_notice.stopRefresh();
		lv_notice.stopLoadMore();
		// Updates the list header's refresh time to the current minute.
		lv_notice.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}
	
	//保存LisView列表中的ViewHolder
	static class ViewHolder
	{
		SmartImageView iv_head;
		TextView tv_subject;
		TextView tv_time;
		TextView tv_badge;
		TextView name;
	}
	
	/**
	 * 会议通知
	 */
	@SuppressLint("ResourceAsColor")
	public class MeetingNoticeItemAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<MeetingNotice> mNoticeList;

		public MeetingNoticeItemAdapter(Context context, ArrayList<MeetingNotice> NoticeList)
		{
			mInflater = LayoutInflater.from(context);
			// Keeps a reference to the caller's list, not a copy, so changes the fragment makes
			// appear after notifyDataSetChanged.
			mNoticeList = NoticeList;
		}

		@Override
		public int getCount()
		{
			return mNoticeList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mNoticeList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.meeting_notice_item, parent, false);
				holder = new ViewHolder();
				holder.tv_subject = (TextView)convertView.findViewById(R.id.tv_subject);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_filename);
				holder.iv_head =(SmartImageView)convertView.findViewById(R.id.iv_head);
				holder.tv_badge = (TextView)convertView.findViewById(R.id.tv_badge);
				holder.name = (TextView)convertView.findViewById(R.id.tv_sponsor);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			final MeetingNotice notice = mNoticeList.get(position);
			holder.tv_subject.setText(notice.Subject);
			holder.tv_time.setText(notice.Time);
			// The face image URL is built from the notice's Face value and mDbName.
			holder.iv_head.setImageUrl(FaceHelper.GetUrl(notice.Face,mDbName));
			holder.name.setText(notice.Operator);
			// Status values 1 to 5 each set a badge colour and label. Any other value leaves the
			// badge as it was, which on a recycled row is the previous notice's badge.
			switch (notice.StatusValue)
			{
			case 1:
				holder.tv_badge.setBackgroundColor(0xFFFF0000);
				holder.tv_badge.setText(getResources().getString(R.string.notice_launching_status));
				break;
			case 2:
				holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.meeting_purple));
				holder.tv_badge.setText(getResources().getString(R.string.notice_evaluating_status));
				break;
			case 3:
				holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.task_status_1));
				holder.tv_badge.setText(getResources().getString(R.string.notice_finish_status));
				break;
			case 4:
				holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.meeting_gray));
				holder.tv_badge.setText(getResources().getString(R.string.notice_cancel_status));
				break;
			case 5:
				holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.not_through));
				holder.tv_badge.setText(getResources().getString(R.string.audit_did_not_pass));
				break;
			}
			// A new listener is set on every bind so that it captures the notice at this position,
			// not one from an earlier use of the recycled view.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					final ArrayList<String> operationList = new ArrayList<String>();
					operationList.add(getResources().getString(R.string.operation_meeting_detail));
					// Only status 3 offers the minutes option in addition to the meeting detail.
					if(notice.StatusValue == 3){
						operationList.add(getResources().getString(R.string.operation_minutes_detail_));
					}	
					final String[] items = new String[operationList.size()];
					for (int i = 0; i < operationList.size(); i++)
					{
						items[i] = operationList.get(i);
					}
					// With only the detail option, the detail opens directly and the selection
					// dialog is skipped.
					if (items.length == 1 && getResources().getString(R.string.operation_meeting_detail).equals(items[0]))
					{
						accessMeetingDetail(notice, 1);
					}
					else
					{
						DialogUtils.getAlertDialog(mContext, true)
						 .setTitle(getResources().getString(R.string.title_select_operations))
						 .setItems(items, new DialogInterface.OnClickListener()
						 {
							@Override
							public void onClick(final DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// The chosen item is matched by its label text rather than by its
								// index, so the order of options does not matter.
								if (items[which].equals(getResources().getString(R.string.operation_meeting_detail)))
								{
									accessMeetingDetail(notice, 1);
								}
								else if (items[which].equals(getResources().getString(R.string.operation_minutes_detail_))) 
								{
									accessMeetingDetail(notice, 4);
								}
							}
						}).show();
					}					
				}
			});
			return convertView;
		}
	}
	
}
