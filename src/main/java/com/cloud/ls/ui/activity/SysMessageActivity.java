package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.R;
import com.cloud.ls.adapter.SysMessageAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.SysMsgNewest;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;

/** 显示系统消息列表
 * 
 */
public class SysMessageActivity extends BaseActivity
{
	private ListView				lv_message;
	private Button					btn_back;
	private SysMessageAdapter		mSysMessageListAdapter;
	/**
	 * Each slot starts as a placeholder tagged with its bus type, so every category has a row
	 * before the server answers.
	 */
	private SysMsgNewest			newestTempTask		= new SysMsgNewest();	// 临时任务:1
	private SysMsgNewest			newestRoleTask		= new SysMsgNewest();	// 角色任务:2
	private SysMsgNewest			newestMeeting		= new SysMsgNewest();	// 会议:8
	private SysMsgNewest			newestProject		= new SysMsgNewest();	// 项目:20
	private SysMsgNewest			newestAnnouncement	= new SysMsgNewest();	// 公告:26
	private SysMsgNewest			newestTiming		= new SysMsgNewest();	// 定时关怀:100
	private SysMsgNewest			newestClient		= new SysMsgNewest();	// 客户:7
	private SysMsgNewest			newestProblem		= new SysMsgNewest();	// 问题:23
	private SysMsgNewest			newestDate			= new SysMsgNewest();	// 日程:24
	private SysMsgNewest			newestOther			= new SysMsgNewest();	// 其他:-99
	private BroadcastReceiver	mSysMsgReceiver		= new BroadcastReceiver()
													{
														@Override
														public void onReceive(Context context, Intent intent)
														{
															if (intent != null)
															{
																String action = intent.getAction();
																if ("SYSMSG_RECEIVE".equals(action))
																{
																	Log.i("Yikuyiliao", "GlobalVar.SYSMSG_RECEIVE=SYSMSG_RECEIVE");
																	getNewestMsg();
																}
																else if ("SYSMSG_ACTIVITY_FINISH".equals(action))
																{
																	SysMessageActivity.this.finish();
																}
															}
														}
													};
	/**
	 * The adapter keeps this same list, so it is always cleared and refilled, never reassigned.
	 */
	private LinkedList<SysMsgNewest>	mNewests;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created before init(), which fills it.
		mNewests = new LinkedList<SysMsgNewest>();
		setContentView(R.layout.activity_sysmsg_list);
		initView();
		// initView runs first because init() sets the adapter on lv_message.
		init();
		initMessageReceiver();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSysMsgReceiver);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshed on every resume as well as on each SYSMSG_RECEIVE broadcast.
		getNewestMsg();
	}

	private void init()
	{
		newestTempTask.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_TEMPTASK);
		newestRoleTask.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_ROLETASK);
		newestMeeting.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_MEETING);
		newestProject.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_PROJECT);
		newestAnnouncement.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_ANNOUNCEMENT);
		newestTiming.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_TIMING);
		newestOther.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_OTHER);
		newestClient.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_CLIENT);
		newestProblem.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_PROBLEM);
		newestDate.setBusType(GlobalVar.SYSTEM_MESSAGE_TYPE_DATE);
		
		// Row order is fixed here and differs from field order: project comes before meeting, and
		// other is always last.
		mNewests.add(newestTempTask);
		mNewests.add(newestRoleTask);
		mNewests.add(newestProject);
		mNewests.add(newestMeeting);
		mNewests.add(newestTiming);
		mNewests.add(newestAnnouncement);
		mNewests.add(newestClient);
		mNewests.add(newestProblem);
		mNewests.add(newestDate);
		
		mNewests.add(newestOther);

		mSysMessageListAdapter = new SysMessageAdapter(mNewests, this);
		lv_message.setAdapter(mSysMessageListAdapter);
	}

	private void initView()
	{
		lv_message = (ListView) findViewById(R.id.lv_message);
		btn_back = (Button) findViewById(R.id.btn_back);

		// //////////////////////////事件处理///////////////////////////////
		btn_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SysMessageActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		// //////////////////////////事件处理:结束///////////////////////////////
	}

	private void initMessageReceiver()
	{
		IntentFilter intentFilter = new IntentFilter("SYSMSG_RECEIVE");
		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
		// activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mSysMsgReceiver, intentFilter);
	}

	/************************************* 获取最新信息:ACCESS ******************************************/
	private void getNewestMsg()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String token = GlobalVar.getTokenWithDb();
		map.put("token", token);
		String eeId = GlobalVar.getEntUserId();
		map.put("eeId", eeId);
		WebApi newestMsg = new WebApi(map, "GetNewCategoryNoReadCountAndLastOneMsg_V2", true);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>()
		{

			@Override
			public void onResponse(JSONArray response)
			{
				GlobalVar.logger.i("getNewestMsg response=" + response);
				if (response != null)
				{
					String jsonResult = response.toString().trim();
					Type type = new TypeToken<LinkedList<SysMsgNewest>>()
					{
					}.getType();
					LinkedList<SysMsgNewest> newests = mGson.fromJson(jsonResult, type);

					SysMsgNewest newest = null;
					int len = newests.size();
					int busType;
					for (int i = 0; i < len; i++)
					{
						newest = newests.get(i);
						busType = newest.getBusType();
						// A server item replaces the slot with the same bus type. Unknown types
						// are ignored, and types missing from the response keep their previous
						// object, so an empty array changes nothing.
						if (GlobalVar.SYSTEM_MESSAGE_TYPE_TEMPTASK == busType)
						{
							newestTempTask = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_ROLETASK == busType)
						{
							newestRoleTask = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_PROJECT == busType)
						{
							newestProject = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_MEETING == busType)
						{
							newestMeeting = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_TIMING == busType)
						{
							newestTiming = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_ANNOUNCEMENT == busType)
						{
							newestAnnouncement = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_OTHER == busType)
						{
							newestOther = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_DATE == busType)
						{
							newestDate = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_PROBLEM == busType)
						{
							newestProblem = newest;
						}
						else if (GlobalVar.SYSTEM_MESSAGE_TYPE_CLIENT == busType)
						{
							newestClient = newest;
						}
					}
					// Rebuilt in the same order as init() so each category keeps its row position
					// after the refresh.
					mNewests.clear();
					mNewests.add(newestTempTask);
					mNewests.add(newestRoleTask);															// 角色任务
					mNewests.add(newestProject);
					mNewests.add(newestMeeting);
					mNewests.add(newestTiming);
					mNewests.add(newestAnnouncement);
					mNewests.add(newestClient);
					mNewests.add(newestProblem);
					mNewests.add(newestDate);
					mNewests.add(newestOther);
					mSysMessageListAdapter.notifyDataSetChanged();
				}
			}
		};
		newestMsg.arrayRequest(listener, null);
	}

	/************************************* 获取最新信息:ACCESS>>END ******************************************/
}
