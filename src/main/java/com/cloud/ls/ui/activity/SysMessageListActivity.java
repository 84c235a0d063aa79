/*
 * Shows one type of system message as a pull-to-refresh list, backed by a local database cache and
 * a server query. The in-memory unread and read lists are merged, unread first, into mMessageList,
 * which the adapter displays. Server responses are saved to the database, and the lists are then
 * rebuilt or extended from the database. initFlag controls whether the next response rebuilds from
 * the first page, and the isRefreshing and isLoading flags decide whether newer rows are merged or
 * an older page is appended. Keyword search, the advanced search screen and the history popup show
 * results through a separate adapter list that is never cached.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.adapter.SysMessageListAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.SysMessage;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.sysmsg.SysMsgDBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.SearchHistory;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class SysMessageListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, TextWatcher
{
    private XListView lv_message;
    private Button btn_more, btn_search, btn_ignore;
    private EditText et_search_txt;
    private ImageView iv_delete_search_txt;

    private TextView tv_sysmsg_list;
    
    /**
     * Bound to mMessageList. The search paths replace it with adapters over other lists until an
     * empty search or a refresh restores it.
     */
    private SysMessageListAdapter mAdapter;
    /**
     * Always holds mUnreadList followed by mReadedList, and is rebuilt after every change to
     * either list.
     */
    private LinkedList<SysMessage> mMessageList = new LinkedList<SysMessage>();
    private String keyword = "";
    private int busType;
    private SearchHistory mSearchHistory;

    /**
     * Registered in initMessageReceiver and removed in onDestroy. A new-message broadcast clears
     * initFlag, so the next server response rebuilds the list from the first database page.
     */
    private BroadcastReceiver mSysMsgReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String action = intent.getAction();
                if ("SYSMSG_RECEIVE".equals(action))
                {
                	initFlag = false;
                    getMessageFromService();
                }
                // 如果是退出事件，结束活动
                else if ("SYSMSG_ACTIVITY_FINISH".equals(action))
                {
                	finish();
                }
            }
		}
    };
    /**
     * These guard against overlapping refresh or load-more requests. handleSysMsg and the error
     * listener reset them.
     */
    private boolean isRefreshing = false;
    private boolean isLoading = false;
    private DateFormatHelper dateFormatHelper = new DateFormatHelper();
	private SysMsgDBManager mSysMsgDBManager;
	/**
	 * When false, the next successful handleSysMsg clears all three lists and reloads the first
	 * page.
	 */
	private boolean initFlag = false;
	/**
	 * The code treats the first element as the newest and the last as the earliest. Those times
	 * serve as paging cursors for the database and server queries.
	 */
	private LinkedList<SysMessage> mUnreadList = new LinkedList<SysMessage>();
    private LinkedList<SysMessage> mReadedList = new LinkedList<SysMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_message_list);
		busType = getIntent().getIntExtra("BUSTYPE", 0);
		
		// BUSTYPE=5表示定时服务的系统提醒列表
		if (busType == 5)
		{
			busType = GlobalVar.SYSTEM_MESSAGE_TYPE_TIMING;
		}
		
		tv_sysmsg_list = (TextView) findViewById(R.id.tv_sysmsg_list);
		tv_sysmsg_list.setText(getTitleWithType());
		
		// initView must run before init, because init sets the adapter on lv_message.
		initView();

		init();
		CalendarActivity.setCheckSys(true);
	}

	private void init() {
		
		mSearchHistory = new SearchHistory(SysMessageListActivity.this,"SYS_MESSAGE_LIST_BUSTYPE_" + busType);
		mSysMsgDBManager = SysMsgDBManager.getInstance(this);
		// The adapter must exist before getMessageFromService, which can call sortSysMsg and
		// notifyDataSetChanged synchronously.
		mAdapter = new SysMessageListAdapter( SysMessageListActivity.this,mMessageList);
		lv_message.setAdapter(mAdapter);
		getMessageFromService();
		initMessageReceiver();
	}
	
	protected void onDestroy()
	{
		// 设置未看过新系统消息
		SharedPreferences sharedPreferences = getSharedPreferences("Application", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String entUserId = GlobalVar.getEntUserId();
        String key = entUserId + "IS_NEW_SYS_MSG";
        editor.putBoolean(key, false);
        editor.commit();
        
		super.onDestroy();
		// 注销广播
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSysMsgReceiver);
		
		initFlag = false;
	}

	private void initView() {
		lv_message = (XListView) findViewById(R.id.lv_message);
		lv_message.setXListViewListener(this);
		lv_message.setPullLoadEnable(true);
		lv_message.setPullRefreshEnable(true);
		// Labels the pull header with the time the screen opened.
		lv_message.setRefreshTime(new DateFormatHelper().getYmdhmFormat().format(
	    		Calendar.getInstance().getTime()));
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_ignore = (Button) findViewById(R.id.btn_ignore);
		btn_search=(Button)findViewById(R.id.btn_search);
		btn_more=(Button)findViewById(R.id.btn_more);
		iv_delete_search_txt = (ImageView) findViewById(R.id.iv_delete_search_txt);
		et_search_txt = (EditText) findViewById(R.id.et_search_txt);
		
		btn_search.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		et_search_txt.setOnClickListener(this);
		iv_delete_search_txt.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_ignore.setOnClickListener(this);
		
		et_search_txt.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				break;
				
			case R.id.btn_search:
				keyword=et_search_txt.getText().toString();
				// An empty keyword restores an adapter over the cached mMessageList, which undoes
				// a previous search result view.
				if(keyword==null||"".equals(keyword.trim()))
				{
					// 没有输入关键字-刷新
					mAdapter = null;
					lv_message.setAdapter(null);
					mAdapter = new SysMessageListAdapter(SysMessageListActivity.this, mMessageList);
					lv_message.setAdapter(mAdapter);
					return;
				}
				else
				{
					// 按关键字搜索
					accessSysMessage(null, null, true);
					
					// 搜索历史更新,调用针对不同关键字的SharedPrefence的初始化方法
					mSearchHistory.setValue(keyword);
				}
				
				break;
			case R.id.btn_more:
				Intent intent = new Intent(this, SysMessageSearch.class);
				intent.putExtra("busType", busType);
				startActivityForResult(intent, 300);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
				
			case R.id.et_search_txt:
				// Stored history for this busType only, because the SearchHistory key includes
				// busType.
				final ArrayList<String> array = mSearchHistory.getValue();
				int length = array.size();
				if(length > 0)
					{
						final PopupLinearLayout popup = new PopupLinearLayout(this, array);
						final PopupWindow pWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);	
						pWindow.setOutsideTouchable(true);
						pWindow.update();// popuwindow初始化结束
						pWindow.setBackgroundDrawable(new ColorDrawable(
								getResources().getColor(R.color.white)));
						pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
							}
						});
						
						// Drops the popup 20 px right of the field's left edge.
						pWindow.showAsDropDown(et_search_txt, 20, 0);
						popup.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String tag=(String) v.getTag();
								// Choosing the clear-history row wipes history. Any other row only
								// fills the field, and the user must still press search.
								if(tag.equals(mResources.getString(R.string.clear_history)))
								{
									pWindow.dismiss();
									mSearchHistory.clearHistory();
								}
								else
								{
									keyword=tag;
									et_search_txt.setText(keyword);
									pWindow.dismiss();
								}
							}
						});
					}
			break;
		case R.id.iv_delete_search_txt:
			et_search_txt.setText("");
			break;
			
		case R.id.btn_ignore:
			ignoreAll();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 300:
			if(resultCode==RESULT_OK)
			{
				// Request code 300 comes from btn_more. The returned JSON list is shown through
				// its own adapter, and a null parse shows an empty list.
				if(data!=null)
				{
					String result = data.getStringExtra("mMessageList");
					LinkedList<SysMessage> mMessageList = mGson.fromJson(result, new TypeToken<LinkedList<SysMessage>>(){}.getType());
					if(mMessageList==null)
					{
						mMessageList=new LinkedList<SysMessage>();
					}
					mAdapter=new SysMessageListAdapter(SysMessageListActivity.this, mMessageList);
					lv_message.setAdapter(mAdapter);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh()
	{
		// keyword starts as "" and is never set to null here, so this branch runs on every
		// refresh. It puts the cached list back and drops the search term.
		if (keyword != null || !"".equals(keyword.trim()))
		{
			mAdapter = new SysMessageListAdapter(
					SysMessageListActivity.this, mMessageList);
			lv_message.setAdapter(mAdapter);
			keyword = "";
		}
		
		refreshNewest();
		// The header stops at once. The server response arrives later through handleSysMsg.
		lv_message.stopRefresh();
	}

	@Override
	public void onLoadMore()
	{
		// Posted to the list's message queue so the load runs after the current touch handling.
		// The footer stops before any network reply.
		lv_message.post(new Runnable() 
		{
            @Override
            public void run() {
            	loadHistory();
        		lv_message.stopLoadMore();
            }
        });
	}
	
	// 初始化收到新系统消息的广播
	private void initMessageReceiver()
	{
		IntentFilter intentFilter = new IntentFilter("SYSMSG_RECEIVE");
		intentFilter.addAction("SYSMSG_ACTIVITY_FINISH");
		LocalBroadcastManager.getInstance(this).registerReceiver(mSysMsgReceiver, intentFilter);
	}

	/**
	 * Maps busType to a title string, and returns null when no type matches.
	 */
	private String getTitleWithType()
	{
		String strTitle = null;
			
		if (GlobalVar.SYSTEM_MESSAGE_TYPE_TEMPTASK == busType)
		{
			//数据流
			strTitle = getResources().getString(R.string.tv_temptask_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_ROLETASK == busType)
		{
			//角色流
			strTitle = getResources().getString(R.string.tv_roletask_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_PROJECT == busType)
		{
			//项目
			strTitle = getResources().getString(R.string.tv_project_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_MEETING == busType)
		{
			//会议
			strTitle = getResources().getString(R.string.tv_meeting_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_TIMING == busType)
		{
			//定时
			strTitle = getResources().getString(R.string.tv_timing_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_ANNOUNCEMENT == busType)
		{
			//公告
			strTitle = getResources().getString(R.string.tv_annoucement_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_OTHER == busType)
		{
			//其他
			strTitle = getResources().getString(R.string.tv_other_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_PROBLEM == busType)
		{
			//新增问题
			strTitle = getResources().getString(R.string.tv_problem_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_DATE == busType)
		{
			//新增项目日期提醒
			strTitle = getResources().getString(R.string.tv_date_sysmsg);
		}
		else if (GlobalVar.SYSTEM_MESSAGE_TYPE_CLIENT == busType)
		{
			//CRM
			strTitle = getResources().getString(R.string.tv_client_sysmsg);
		}
		
		return strTitle;
	}

	//获取当前系统时间
	private String getCurrentTime()
	{
		SimpleDateFormat completFormat = dateFormatHelper.getCompletFormat();
		Date date = DateFormatHelper.getCurrentDate();
		// Server timestamps use "T" between date and time, so the space from the formatter is
		// swapped. For example, a value "d h" becomes "dTh".
		return completFormat.format(date).replace(" ", "T");
	}
	
	// 刷新最新
	private void refreshNewest()
	{
		if (!isRefreshing)
		{
			isRefreshing = true;

			// With no cached rows, the current time is sent as the minDate bound.
			if (mMessageList.isEmpty())
			{
				//获取当前时间
				String currentDate = getCurrentTime();
				//从服务获取最新消息
				accessSysMessage(null, currentDate, false);
			}
			else
			{
				//获取最新时间
				String minDate = mMessageList.getFirst().getCreateTime().replace("T", " ");
				try
				{
					minDate = dateFormatHelper.getMaxDate(minDate);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				minDate = minDate.replace(" ", "T");
				accessSysMessage(minDate, null, false);
			}
		}
	}
	
	// 加载历史
	private void loadHistory()
	{
		// loadHistoryFromDB appends the next local page as a side effect. The server is asked only
		// when the local cache returned nothing more.
		if (!isLoading && loadHistoryFromDB())
		{
			isLoading = true;
			
			if (mMessageList.isEmpty())
			{
				//获取当前时间
				String currentDate = getCurrentTime();
				//从服务获取历史消息
				accessSysMessage(null, currentDate, false);
				Log.i("Yikuyiliao", "loadHistory currentDate=" + currentDate);
			} 
			else
			{
				String maxDate = null;

				// 获取未读消息最早时间时间
				String strUnreadTime = null;
				// The bound is the earlier of the oldest unread and oldest read times. One of the
				// lists is non-empty here, because mMessageList is their concatenation.
				if (!mUnreadList.isEmpty())
				{
					strUnreadTime = mUnreadList.getLast().getCreateTime();
				}
				
				// 获取已读消息最早时间时间
				String strReadedTime = null;
				if (!mReadedList.isEmpty())
				{
					strReadedTime = mReadedList.getLast().getCreateTime();
				}
				
				// 只有已读时间
				if (strUnreadTime == null && strReadedTime != null)
				{
					maxDate = strReadedTime;
				}

				// 只有未读时间
				if (strReadedTime == null && strUnreadTime != null)
				{
					maxDate = strUnreadTime;
				}

				// 时间大小比较
				if (strUnreadTime != null && strReadedTime != null)
				{
					// 取较小时间
					int i = strUnreadTime.compareTo(strReadedTime);
					if (i < 0)
					{
						maxDate = strUnreadTime;
					}
					else
					{
						maxDate = strReadedTime;
					}
				}
				
				maxDate = maxDate.replace("T", " ");
				try
				{
					//最小时间
					maxDate = dateFormatHelper.getMinDate(maxDate);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				maxDate = maxDate.replace(" ", "T");
				//从服务获取历史消息
				accessSysMessage(null, maxDate, false);
				Log.i("Yikuyiliao", "loadHistory maxDate=" + maxDate);
			}
		}
	}
	
	// 全部忽略
	private void ignoreAll()
	{
		// Posted so the change runs on the UI thread after the current click returns.
		btn_ignore.post(new Runnable() 
		{
            @Override
            public void run() 
            {
            	ignoreUI();
            }
        });
	}
	
	// 全部忽略UI
	private void ignoreUI()
	{
		// 每一条忽略
		if (!mMessageList.isEmpty())
		{
			int size = mMessageList.size();
			int changedCount = 0;
			List<String> list = new ArrayList<>();
			for (int i = 0; i < size; i++)
			{
				SysMessage sysMessage = mMessageList.get(i);
				// getIsSended is the read flag, the same test sortSysMsg uses to split unread from
				// read.
				if (!sysMessage.getIsSended())
				{
					sysMessage.setIsSended(true);
					list.add(sysMessage.getMsgId());
					changedCount++;
				}
			}

			if (changedCount > 0)
			{
				String[] msgIDs = null;
				mAdapter.notifyDataSetChanged();
				msgIDs = new String[changedCount];
				for (int i = 0; i < changedCount; i++)
				{
					msgIDs[i] = list.get(i);
				}
			}
			
			// Runs whenever the list is non-empty, even if nothing changed locally, so database
			// and server rows for this type are still marked read.
			ignoreSysMsgByType();
		}
	}
	
	//根据类型将所有系统消息设置为已读
	private void ignoreSysMsgByType()
	{
		//入库
		mSysMsgDBManager.readMessageOfType(mEntUserId, busType);
		
		//获取关键字参数
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("token", mTokenWithDb);
		map.put("eeId", mEntUserId);
		
		//按照类型进行忽略系统消息
		map.put("busType", busType);
		
		// No listeners are passed, so the result of this request is not observed.
		WebApi ignoreSysMsg = new WebApi(map, "IgnoreMyAllSysMsgByBusType");
		//发送请求
		ignoreSysMsg.request(null, null);
	}
	
	//从服务器获取系统消息
	private void getMessageFromService()
	{
		// Cached rows are shown first through loadOldMsgFirstPage. The server is then asked only
		// for messages relative to the newest cached time.
		List<SysMessage> list = mSysMsgDBManager.loadFirstPage(mEntUserId, busType);

		// An empty cache asks the server with the current time as minDate, and the response builds
		// the first page.
		if (list.isEmpty())
		{
			//获取当前日期
			String currentDate = getCurrentTime();
			//获取最新消息
			accessSysMessage(null, currentDate, false);
		}
		else
		{
			//获取最大时间
			String maxDate = list.get(0).getCreateTime();
			loadOldMsgFirstPage();
			maxDate = maxDate.replace("T", " ");
			try
			{
				//获取最大时间
				maxDate = dateFormatHelper.getMaxDate(maxDate);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			maxDate = maxDate.replace(" ", "T");
			
			accessSysMessage(maxDate, null, false);
		}
	}
	
	//从服务获取所有系统消息
	private void accessSysMessage(String maxDate, String minDate, final boolean isSearch)
	{
		// Only non-null bounds are sent. The keyword is URL-encoded as UTF-8 and sent only when
		// non-blank.
		HashMap<String, Object> map = new HashMap<String, Object>();
		 
		//校验用户的token
		map.put("token", GlobalVar.getTokenWithDb());
		
		//获取用户ID
		 map.put("entEmId", GlobalVar.getEntUserId());
		 
		 //获取最大时间
		 if (maxDate != null)
		 {
			 map.put("maxDate",  maxDate);
			 GlobalVar.logger.d("maxDate=" + maxDate);
		 }
				
		 //获取最小时间
		 if (minDate != null)
		 {
			 map.put("minDate",  minDate);
			 GlobalVar.logger.d("minDate=" + minDate);
		 }
		 
		 //按照类型查询系统消息
		 map.put("busType", busType);
		 
		 // 搜索关键字
		 if (!(keyword == null || "".equals(keyword.trim())))
		 {
			 try
			{
				map.put("keyword", URLEncoder.encode(keyword, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		 }
		 
        WebApi querySysMessage = new WebApi(map, "GetSysMessageByDateAndBusType_V2", true);
       
        Response.Listener<JSONArray> arrayListener = new Response.Listener<JSONArray>(){

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.i(response);
				if(response!=null)
				{
					// A search response is shown in a fresh adapter over a separate list. Any
					// other response goes through handleSysMsg to the database and in-memory
					// lists.
					if (isSearch && keyword!=null && !"".equals(keyword.trim()))
					{
						LinkedList<SysMessage> mMessageList = mGson.fromJson(response.toString(), new TypeToken<LinkedList<SysMessage>>(){}.getType());
						
						mAdapter = null;
						lv_message.setAdapter(null);
						mAdapter = new SysMessageListAdapter(SysMessageListActivity.this, mMessageList);
						lv_message.setAdapter(mAdapter);
					}
					else
					{
						String result = response.toString().trim();
						handleSysMsg(result);
					}
				}
			}
        };
        // A failure only clears the busy flags, so the next pull can retry.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				isRefreshing = false;
			}
        };
        querySysMessage.arrayRequest(arrayListener, errorListener);    
	}
	
	private void handleSysMsg(String result) 
	{
		if ( result != null && !result.isEmpty() )
		{
			// Every response is stored first. The lists below are then read back from the database
			// rather than from the response.
			LinkedList<SysMessage> list = mGson.fromJson(result, new TypeToken<LinkedList<SysMessage>>() {}.getType());
			
			mSysMsgDBManager.saveSysMessageList(list);
			if (!initFlag)
			{
				mUnreadList.clear();
				mReadedList.clear();
				mMessageList.clear();
				// 加载首页
				loadFirstPage();
				initFlag = true;
			}
			
			// Both checks can run after a first-page rebuild.
			if (isLoading)
			{
				loadHistoryFromDB();
			}

			if (isRefreshing)
			{
				loadNewestFromDB();
			}
      	}
		
		// The flags reset even for an empty response, so a pull with no new data does not block
		// later pulls.
		if (isLoading)
		{
			isLoading = false;
		}
		
		if (isRefreshing)
		{
			isRefreshing = false;
		}
	}
	
	
	private void loadFirstPage() 
	{
		loadHistoryMsg();		
	}
	
	/**
	 * Passes a null cursor and false to get the first cached page, then splits it by read state.
	 */
	private void loadOldMsgFirstPage()
	{
		// 获取系统消息列表
		List<SysMessage> list = mSysMsgDBManager.loadHistoryMsg(mEntUserId, null, false, busType);
		// 如果不为空
		if ( !list.isEmpty() )
		{
			// 按读取状态整理消息
			sortSysMsg(list);
		}
	}

	/**
	 * 按读取状态将系统消息分为未读和已读列表，未读在前
	 * @param list
	 */
	private void sortSysMsg(List<SysMessage> list) 
	{
		// 列表不为空，则全部清空
		if ( !mMessageList.isEmpty() )
		{
			mMessageList.clear();
		}
		mUnreadList.clear();
		mReadedList.clear();
		
		boolean isRead;
		int size = list.size();

		for (int i = 0; i < size; i++) 
		{
			SysMessage sysMsg = list.get(i);
			isRead = sysMsg.getIsSended();
			
			// 判断是否已读
			if ( !isRead )
			{
				mUnreadList.add(sysMsg);
			}
		}
		
		// 移除全部的未读消息
		list.removeAll(mUnreadList);
		// 添加到已读列表
		mReadedList.addAll(list);
		
		// Each list keeps the database order.
		mMessageList.addAll(mUnreadList);
		mMessageList.addAll(mReadedList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载历史信息
	 * @return 本地没有更多未读和已读消息时返回true
	 */
	public boolean loadHistoryMsg()
	{
		// 初始化最早未读时间变量
		String strUnreadTime = null;
		// 未读列表不为空
		if (!mUnreadList.isEmpty())
		{
			// 获取最早未读时间
			strUnreadTime = mUnreadList.getLast().getCreateTime();
		}
		
		// 查询未读消息
		List<SysMessage> unReadlist = mSysMsgDBManager.loadUnreadMsg(mEntUserId, strUnreadTime, busType);
		// 初始化成员变量
		boolean isNoUnread = false;
		boolean isNoReaded = false;
		// 如果没有未读消息
		if (unReadlist.isEmpty())
		{
			isNoUnread = true;
		}
		
		int maxItemCount = 20;
		// 计算未读列表剩余条目数
		int size = maxItemCount - unReadlist.size();
		
		// 添加到未读列表
		mUnreadList.addAll(unReadlist);
		
		// 未读列表内容没有20条
		if (size != 0 && maxItemCount >= size)
		{
			// 初始化时间变量
			String strReadedTime = null;
			// 已读列表不为空
			if (!mReadedList.isEmpty())
			{
				// 获取最早时间
				strReadedTime = mReadedList.getLast().getCreateTime();
			}
			
			// 查询已读列表
			List<SysMessage> readedlist = mSysMsgDBManager.loadReadedMsg(mEntUserId, strReadedTime, busType);
			// 如果有已读数据
			if (!readedlist.isEmpty())
			{
				//测试信息
				Log.i("Yikuyiliao", "readedlist=" + readedlist.get(0).getCreateTime());
				// subList keeps size rows. With size = 5 and 8 readed rows found, 5 are kept.
				// The sublist is a view backed by the DB result.
				int tempSize = readedlist.size();
				if (tempSize > size)
				{
					// 获取动态的子列表
					readedlist = readedlist.subList(0, size);
				}
				
				// 添加到已读列表
				mReadedList.addAll(readedlist);
			}
			else 
			{
				isNoReaded = true;
			}
		}

		// 合并未读与已读列表
		mMessageList.clear();
		mMessageList.addAll(mUnreadList);
		mMessageList.addAll(mReadedList);

		mAdapter.notifyDataSetChanged();
		
		boolean isAccess =false;
		// True only when both queries returned nothing, which tells loadHistory to go to the
		// server.
		if (isNoReaded && isNoUnread)
		{
			isAccess =true;
		} 
		else
		{
			isAccess = false;
		}
		
		return isAccess;
	}
	
	/**
	 * 加载历史列表
	 * @return 需要从服务获取历史消息时返回true
	 */
	private boolean loadHistoryFromDB()
	{
		// An empty list needs the server. Otherwise it pages locally and reports whether the cache
		// ran out.
		boolean isAccessFormService;
		if (mMessageList.isEmpty())
		{
			isAccessFormService = true;
		}
		else
		{
			isAccessFormService = loadHistoryMsg();
		}
		
		return isAccessFormService;
	}
	
	/**
	 * 加载至最新
	 */
	private void loadNewestFromDB() 
	{
		// Does nothing when the list is empty, because the first-page rebuild covers that case.
		if (!mMessageList.isEmpty())
		{
			//定义最早收信时间
			String strUnreadTime;
			List<SysMessage> list;
			if (!mUnreadList.isEmpty())
			{
				// Newer rows are fetched after the newest unread time and placed before the
				// existing rows.
				strUnreadTime = mUnreadList.getFirst().getCreateTime();
				//查询收件时间大于strUnreadTime之后的所有未读消息
				list = mSysMsgDBManager.loadNewestUnreadMsg(mEntUserId, strUnreadTime, busType);
				if (list != null && !list.isEmpty())
				{
					list.addAll(mUnreadList);
					//清空原有列表
					mUnreadList.clear();
					//添加刷新后列表
					mUnreadList.addAll(list);
				} 
			}	
			
			if (!mReadedList.isEmpty())
			{
				String strReadedTime = mReadedList.getFirst().getCreateTime();
				//查询收件时间大于strReadedTime之后的消息
				list = mSysMsgDBManager.loadNewestUnreadMsg(mEntUserId, strReadedTime, busType);
				if (list != null && !list.isEmpty()) 
				{
					// 去掉已读列表中的未读列表中包括的数据
					if (mUnreadList != null)
					{
						Iterator<SysMessage> iterator = list.iterator();
						while (iterator.hasNext())
						{
							SysMessage sys = iterator.next();
							for (int i = 0; i < mUnreadList.size(); i++)
							{
								if (sys.getID().equals(mUnreadList.get(i).getID()))
								{
									iterator.remove();
								}
							}
						}
					}
					
					// 添加已读消息
					list.addAll(mReadedList);
					//清空原有列表
					mReadedList.clear();
					//添加刷新后列表
					mReadedList.addAll(list);
				}
			}

			// 设置当前的消息列表
			mMessageList.clear();
			mMessageList.addAll(mUnreadList);
			mMessageList.addAll(mReadedList);
			// 更新列表
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str=s.toString();
		// Shows the clear icon only when the trimmed text is non-empty.
		if(str!=null)
		{
			if(str.trim().length()>0){
				iv_delete_search_txt.setVisibility(View.VISIBLE);
			}
			else{
				iv_delete_search_txt.setVisibility(View.GONE);
			}
		}
		else
		{
			iv_delete_search_txt.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
