/*
 * Shows the user's tasks as a scrolling day-by-day list and hosts a right-side sliding menu that
 * opens the app's other screens. onCreate reads the stored user id and token and builds the views.
 * It registers two receivers and sets up a seven-day span in mCalendarList.
 * requestTaskForTimeSpanWithWebApi then sends one web request for each of the first getCount days,
 * and parseJsonResponse stores each answer in taskMap and rebuilds the shared complexItems rows
 * once a batch is complete. Pull-to-refresh and load-more add five days before or after and
 * request again, as does every resume.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cloud.R;
import com.cloud.ls.adapter.ComplexItemAdapter;
import com.cloud.ls.api.CheckAppUpdate;
import com.cloud.ls.api.MsgUnread;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.bean.CalendarTaskResult;
import com.cloud.ls.bean.ComplexItem;
import com.cloud.ls.bean.ComplexItemIntegrate;
import com.cloud.ls.bean.Task;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.listener.OnMenuItemClickListener;
import com.cloud.ls.ui.listener.OnTaskItemClickListener;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerTabActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CalendarMenu;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.SlidingMenu;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DensityUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.Version;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class CalendarListActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener
{
	/**
	 * Request codes that onActivityResult uses to tell apart results from the tips editor and the
	 * task screens; only 20 and 21 are started from this class.
	 */
	private static final int REQUEST_CODE_COMMIT_TASK = 17;
	private static final int REQUEST_CODE_SENDBACK_TASK = 18;
	private static final int REQUEST_CODE_SUPERVISE_TASK = 19;
	private static final int REQUEST_CODE_TASK_DETAIL = 20;
	private static final int REQUEST_CODE_UPDATE_TIPS = 21;

	private CheckAppUpdate mCheckAppUpdate = new CheckAppUpdate();
	/**
	 * Badge drawn over the menu button; MsgUnread receives it in onCreate to show the unread
	 * count.
	 */
	private BadgeView bv_menu;
	private ImageButton ibtn_trigger;
	private TextView tv_date;
	private CalendarMenu mCalendarMenu;
	private SlidingMenu slidingMenu;
	/*
	 * 在onDestroy中进行广播的销毁
	 */
	private MessageReceiver mMessageReceiver;
	private FinishReceiver mFinishReceiver;
	private MsgUnread mMsgUnread;

	/**
	 * mTokenWithDb is built in onCreate as the database name, a comma, then the token, and is sent
	 * as the "token" parameter of every task request.
	 */
	private String mEntUserId, mToken, mDbName, mTokenWithDb;

	/**
	 * Calendar of the first visible row, set by the scroll listener so the header can show its
	 * year and month.
	 */
	private Calendar tempCalendar;

	@SuppressLint("SimpleDateFormat")
	private DateFormat ymFormat = new SimpleDateFormat("yyyy-MM");
	@SuppressLint("SimpleDateFormat")
	private DateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	private DateFormat hmsFormat = new SimpleDateFormat("HH:mm:ss");

	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * Days currently covered by the list, in ascending order; initTimeSpan fills it with seven
	 * days and refresh or load-more add five at a time at either end.
	 */
	private ArrayList<Calendar> mCalendarList = new ArrayList<Calendar>();
	/**
	 * Calendar-keyed map with null task lists, used only by initTaskList to lay out empty day rows
	 * before any response arrives.
	 */
	private HashMap<Calendar, ArrayList<Task>> mTaskMap = new HashMap<Calendar, ArrayList<Task>>();
	/**
	 * Responses keyed by "yyyy-MM-dd" date string; a failed or empty response stores null for its
	 * date so the batch still counts as answered.
	 */
	private HashMap<String, CalendarTaskResult> taskMap = new HashMap<String, CalendarTaskResult>();
	private XListView lv_tasks;
	private int lastRowCount = 0;
	private boolean loadMore;
	private ComplexItemAdapter mAdapter;
	/**
	 * Row list shared with mAdapter; it is cleared and refilled in place, so notifyDataSetChanged
	 * is enough to show new rows.
	 */
	private ArrayList<ComplexItem> complexItems = new ArrayList<ComplexItem>();

	private ImageView iv_logo;
	/**
	 * Number of requests sent per batch, and also the divisor parseJsonResponse uses to decide
	 * that a batch is complete.
	 */
	private int getCount = 5;
	private Gson mGson = new Gson();
	/**
	 * Set to false before opening a task detail so a second tap cannot start another one;
	 * getTaskDetail sets it back to true before it launches the screen.
	 */
	private boolean onClick = true;
	private OnTaskItemClickListener mTaskItemClickListener = new OnTaskItemClickListener()
	{
		@Override
		public void onClick(Object source, ComplexItem item)
		{
			// A row whose task id equals this fixed constant opens the supervise list for its end
			// time instead of a task screen.
			if (item.task.id.equals("00000000-0000-0000-0000-000000000000"))
			{
				showSuperviseDayList(item.task.endTime);
			} else
			{
				// Types 4 and 5 open the tips editor in view mode "2"; any other type opens the
				// task detail screen.
				if (item.task.type == 4
						|| item.task.type == 5)// 点击的是提示事项
				{
					editTips(item.task.id, "2");
				} else
				{
					if (onClick)
					{
						onClick = false;
						getTaskDetail(item.task);
					}
				}
			}
		}

		@Override
		public void onClick(Object source, CalendarTask task)
		{

		}

		@Override
		public void onLongClick(Object source, CalendarTask task)
		{

		}
	};

	private OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener()
	{
		@Override
		public void onClick(int index)
		{
			// The menu closes before every choice, so an index with no branch below just closes
			// the menu.
			slidingMenu.toggle();
			if (index == 0)
			{
				// Choices 0 and 1 switch to the month or week calendar and finish this list, so
				// only one calendar view stays on the back stack.
				Intent intent = new Intent(CalendarListActivity.this,
						CalendarActivity.class);
				intent.putExtra("isUpdate", false);
				startActivity(intent);
				CalendarListActivity.this.finish();
			} else if (index == 1)
			{
				Intent intent = new Intent(CalendarListActivity.this,
						CalendarWeekActivity.class);
				startActivity(intent);
				CalendarListActivity.this.finish();
			} else if (index == 3)
			{
				accessMessageBox();
			} else if (index == 6)
			{
				showMeetingManage();
			} else if (index == 7)
			{
				showCustomerManage();
			} else if (index == 19)
			{
				showSalesStatistic();
			} else if (index == 8)
			{
				showProjectList();
			} else if (index == 20)
			{
				showCuringTask();
			} else if (index == 9)
			{
				showMoveTrajectory();
			} else if (index == 10)
			{
				shareCalendar();
			} else if (index == 11)
			{
				sharePostTask();
			} else if (index == 5)
			{
				showKeyTargets();
			} else if (index == 18)
			{
				showMyQuestion();
			} else if (index == 15)
			{
				logout();
			} else if (index == 17)
			{
				invateFriends();
			} else if (index == 16)
			{
				quitApp();
			} else if (index == 14)
			{
				showAbout();
			} else if (index == 13)
			{
				showLanguageSettings();
			} else if (index == 12)
			{
				checkAppUpdate();
			} else if (index == 21)
			{
				showSysMessage();
			} else if (index == 22)
			{
				showUserinfo();
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		// Back first closes an open menu; otherwise the whole task moves to the background, so
		// this activity is kept alive rather than finished.
		if (slidingMenu != null && slidingMenu.isMenuShowing())
		{
			slidingMenu.showContent();
		} else
		{
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, @SuppressWarnings("NullableProblems") KeyEvent event)
	{

		boolean islistenerd;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				// The hardware menu key opens or closes the sliding menu and consumes the event;
				// other keys go to the default handling.
				slidingMenu.toggle();
				islistenerd = true;

				break;
			default:
				islistenerd = super.onKeyDown(keyCode, event);

				break;
		}

		return islistenerd;
	}

	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar_list);
		// Reads the session saved under FILE_NAME; missing keys become empty strings, which are
		// then sent as they are in the requests.
		SharedPreferences sharedPreferences = getSharedPreferences(
				FILE_NAME, Activity.MODE_PRIVATE);
		mEntUserId = sharedPreferences.getString("EntUserId", "");
		mEntId = sharedPreferences.getString("EntId", "");
		mToken = sharedPreferences.getString("Token", "");
		mDbName = sharedPreferences.getString("DbName", "");
		mTokenWithDb = new StringBuilder(mDbName).append(",").append(
				mToken).toString();
		// initView must run before the receivers and MsgUnread because they use bv_menu,
		// mCalendarMenu and lv_tasks.
		initView();
		init();
		// The local broadcast manager has to exist before initFinishReceiver registers with it.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		initFinishReceiver();
		// The span is built first because initTaskList and the request read mCalendarList.
		// Together with the request in onResume, this means a first launch sends two batches.
		initTimeSpan(Calendar.getInstance());
		initTaskList();
		requestTaskForTimeSpanWithWebApi();
		// Created here because onResume, which always follows onCreate, calls queryUnread on it.
		mMsgUnread = new MsgUnread(bv_menu, mCalendarMenu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each receiver is unregistered through the same mechanism that registered it: the global
		// one on the activity and the finish receiver on the local manager.
		unregisterReceiver(mMessageReceiver);
		mLocalBroadcastManager.unregisterReceiver(mFinishReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			@SuppressWarnings("NullableProblems") Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			// The screen that returns may or may not put a "Task" extra into the result.
			Task task = (Task) data.getSerializableExtra("Task");
			switch (requestCode)
			{
				case REQUEST_CODE_UPDATE_TIPS:
					// Finds the first row whose task recId equals the returned task's recId,
					// copies the new title into it and redraws the list without a network call.
					int size = complexItems.size();
					for (int i = 0; i < size; i++)
					{
						if (complexItems.get(i).task != null && complexItems.get(i).task.recId != null)
						{
							if (complexItems.get(i).task.recId.equals(task.recId))
							{
								complexItems.get(i).task.title = task.title;
								break;
							}
						}
					}
					mAdapter.notifyDataSetChanged();

					break;
				case REQUEST_CODE_COMMIT_TASK: // 上报日志
				case REQUEST_CODE_SENDBACK_TASK: // 驳回日志
				case REQUEST_CODE_SUPERVISE_TASK: // 督办日志
				case REQUEST_CODE_TASK_DETAIL: // 详情
					complexItems.size();
					// When a task screen returns OK without a task, onResume is called directly to
					// reload the span and the unread count.
					if (task == null)
					{
						onResume();
					}
					break;
				default:
					break;
			}
		}
	}

	private final String AUTO_LOGIN = "AUTO_LOGIN";
	private final int AUTO_NO = 0;
	private final String FILE_NAME = "Application";

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume re-requests the current span; the progress dialog is made only once.
		requestTaskForTimeSpanWithWebApi();
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
		mMsgUnread.queryUnread();
	}

	private void initView()
	{
		lv_tasks = (XListView) findViewById(R.id.xListView);
		// Turns on the footer for load-more; pull-to-refresh and load-more then call back into
		// this activity through the listener set next.
		lv_tasks.setPullLoadEnable(true);
		lv_tasks.setXListViewListener(this);
		ibtn_trigger = (ImageButton) findViewById(R.id.ibtn_right_menu);
		tv_date = (TextView) findViewById(R.id.tv_day);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		slidingMenu = new SlidingMenu(this);
		// Touch mode NONE means the menu cannot be opened by swiping; only the menu button, the
		// menu key and menu choices toggle it.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowDrawable(R.drawable.shadow_right);
		slidingMenu.setShadowWidth(30);
		slidingMenu.setBehindOffset(200);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// Tapping the logo opens the month calendar and finishes this list, the same as menu
		// choice 0.
		iv_logo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CalendarListActivity.this,
						CalendarActivity.class);
				intent.putExtra("isUpdate", false);
				startActivity(intent);
				CalendarListActivity.this.finish();
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		mCalendarMenu = new CalendarMenu();
		mCalendarMenu.setOnClickListener(menuItemClickListener);
		// The menu fragment goes into the menu_frame container, and its item taps come back to
		// menuItemClickListener.
		fm.beginTransaction().replace(R.id.menu_frame, mCalendarMenu)
				.commit();

		bv_menu = new BadgeView(this, ibtn_trigger);
		bv_menu.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		new DensityUtil();
		// Badge is a 12 dp square; its placeholder text "8" is drawn in a transparent color, so it
		// shows as a plain dot.
		int dip2px = DensityUtil.dip2px(this, 12);
		bv_menu.setWidth(dip2px);
		bv_menu.setHeight(dip2px);
		bv_menu.setText("8");
		bv_menu.setTextColor(getResources()
				.getColor(R.color.transparency));
		ibtn_trigger.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingMenu.toggle();
			}
		});
	}

	private void init()
	{
		initMessageReceiver();
	}

	/**
	 * 当前日期前两天至其后四天
	 * 
	 * @param curCal
	 */
	private void initTimeSpan(Calendar curCal)
	{
		// Clears the list first, so calling this again replaces the span rather than adding to it.
		this.mCalendarList.clear();
		Calendar c = null;
		c = Calendar.getInstance();
		c.setTime(curCal.getTime());
		// Each day is a separate Calendar copy; for a current date of the 10th the list becomes 8,
		// 9, 10, 11, 12, 13, 14.
		c.add(Calendar.DATE, -2);
		this.mCalendarList.add(c);
		c = Calendar.getInstance();
		c.setTime(curCal.getTime());
		c.add(Calendar.DATE, -1);
		this.mCalendarList.add(c);
		for (int i = 0; i < 5; i++)
		{
			c = Calendar.getInstance();
			c.setTime(curCal.getTime());
			c.add(Calendar.DATE, +i);
			this.mCalendarList.add(c);
		}
	}

	private void initTaskList()
	{
		int size = mCalendarList.size();
		int position;
		for (int i = 0; i < size; i++)
		{
			// Every day gets a null task list, so the integration produces day rows with no tasks.
			mTaskMap.put(mCalendarList.get(i), null);
		}
		if (mAdapter == null)
		{

			lastRowCount = 0;
		} else
		{
			// Row count before the rebuild is kept in lastRowCount.
			lastRowCount = mAdapter.getCount();
		}
		// ComplexItemIntegrate turns the map and the day list into rows, and items whose calendar
		// is set carry their day.
		ArrayList<ComplexItem> tempList = ComplexItemIntegrate.integrate(mTaskMap, mCalendarList);
		complexItems.clear();
		Calendar ca = Calendar.getInstance();
		int day = ca.get(Calendar.DATE);
		position = 0;
		for (int i = 0; i < tempList.size(); i++)
		{
			ComplexItem ci = tempList.get(i);
			complexItems.add(ci);
			if (ci.calendar != null)
			{
				// Only the day of the month is compared and there is no early stop, so the last
				// row matching today's day number is selected.
				int date = ci.calendar.get(Calendar.DATE);
				if (day == date)
				{
					position = i;
				}
			}
		}
		if (mAdapter == null)
		{
			// On the first call the adapter is created with the item click listener, which is how
			// taps reach mTaskItemClickListener.
			mAdapter = new ComplexItemAdapter(this, complexItems, mTaskItemClickListener);
			lv_tasks.setAdapter(mAdapter);
			// Set once the adapter exists: setting it calls onScroll at once, which reads mAdapter.
			lv_tasks.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount)
				{
					// Updates the header to the "yyyy-MM" of the first visible row as the user
					// scrolls.
					tempCalendar = ((ComplexItem) mAdapter.getItem(firstVisibleItem)).calendar;
					tv_date.setText(ymFormat.format(tempCalendar.getTime()));
				}
			});
		} else
		{
			mAdapter.notifyDataSetChanged();
		}
		// Scrolls to the row found above, or to the top when no row matches.
		lv_tasks.setSelection(position);
	}

	@Override
	public void onRefresh()
	{
		loadMore = false;
		Calendar c = null;
		// Adds the five days before the current first day at index 0, each insert going in front
		// of the last. If the first day is the 8th, the list then starts 3, 4, 5, 6, 7, 8.
		Calendar startCalendar = mCalendarList.get(0);
		for (int i = 0; i < 5; i++)
		{
			c = Calendar.getInstance();
			c.setTime(startCalendar.getTime());
			c.add(Calendar.DATE, 0 - i - 1);
			mCalendarList.add(0, c);
		}
		requestTaskForTimeSpanWithWebApi();
	}

	@Override
	public void onLoadMore()
	{
		loadMore = true;
		Calendar c = null;
		// Adds the five days after the current last day at the end. If the last day is the 14th,
		// the days 15 to 19 are added.
		Calendar startCalendar = mCalendarList.get(mCalendarList.size() - 1);
		for (int i = 0; i < 5; i++)
		{
			c = Calendar.getInstance();
			c.setTime(startCalendar.getTime());
			c.add(Calendar.DATE, +1 + i);
			mCalendarList.add(c);
		}
		requestTaskForTimeSpanWithWebApi();
	}

	private void onLoad()
	{
		lv_tasks.stopRefresh();
		lv_tasks.stopLoadMore();
		// Stops both list spinners and shows the current time as "HH:mm:ss" for the last refresh.
		lv_tasks.setRefreshTime(hmsFormat.format(new Date(new Date().getTime())));
	}

	private void requestTaskForTimeSpanWithWebApi()
	{
		// Every request carries the whole span as startDate and endDate; only selDate differs.
		Calendar startCalendar = mCalendarList.get(0);
		Calendar endCalendar = mCalendarList.get(mCalendarList.size() - 1);
		String currentDay;
		// Loops over list positions 0 to getCount minus 1, so it needs at least five days in
		// mCalendarList; initTimeSpan always gives seven.
		for (int i = 0; i < getCount; i++)
		{
			currentDay = ymdFormat.format(mCalendarList.get(i).getTime());
			HashMap<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("token", mTokenWithDb);
			paraMap.put("emID", mEntUserId);
			paraMap.put("startDate", ymdFormat.format(startCalendar.getTime()));
			paraMap.put("endDate", ymdFormat.format(endCalendar.getTime()));
			paraMap.put("selDate", currentDay);
			// Copied into a final variable so each callback files its answer under the date it
			// asked for.
			final String selDate = currentDay;
			final WebApi api = new WebApi(paraMap, "GetAllTempTask");
			api.request(new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					if (response != null)
					{
						Log.d(getClass().getSimpleName(), response.toString());
						parseJsonResponse(response.toString(), selDate);
					}
				}
			}, new Response.ErrorListener()
			{
				// Retry counter kept for each request. With TRY_CONNECT_COUNT = T, the request is
				// sent again T + 1 times, and the error after that gives up.
				int count = 0;

				@Override
				public void onErrorResponse(VolleyError error)
				{
					if (count++ > GlobalVar.TRY_CONNECT_COUNT)
					{
						Toast.makeText(CalendarListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						mCustomProgressDialog.dismiss();
						// Giving up stores null for this date, so the batch can still reach
						// getCount answers and the list is still rebuilt.
						parseJsonResponse(null, selDate);
					} else
					{
						api.requestAgain();
					}
				}
			});
		}
	}

	private void parseJsonResponse(String result, String selDate)
	{
		CalendarTaskResult calRes;
		// A null or empty result stores null under the date. Otherwise Gson maps the JSON to
		// CalendarTaskResult, which is tagged with the date it was asked for.
		if (result == null || "".equals(result))
		{
			taskMap.put(selDate, null);
		} else
		{
			calRes = mGson.fromJson(result,
					CalendarTaskResult.class);
			calRes.SelDate = selDate;
			taskMap.put(selDate, calRes);
		}
		// The rows are rebuilt only when the number of distinct dates stored is a multiple of
		// getCount. The first batch rebuilds when its fifth date arrives, making size 5. Answers
		// for dates already stored overwrite them without changing the size, so each later answer
		// for the same days rebuilds again.
		if (taskMap.size() % getCount == 0)
		{
			onLoad();
			ArrayList<ComplexItem> tempList;
			if (mAdapter == null)
			{
				lastRowCount = 0;
				// When no adapter exists yet, the scroll listener is attached before the adapter.
				lv_tasks.setOnScrollListener(new AbsListView.OnScrollListener()
				{
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount)
					{
						tempCalendar = ((ComplexItem) mAdapter.getItem(firstVisibleItem)).calendar;
						tv_date.setText(ymFormat.format(tempCalendar.getTime()));
					}
				});
			} else
			{
				lastRowCount = mAdapter.getCount();
			}
			// Rows come from the collected responses against the current span.
			tempList = ComplexItemIntegrate.integrate(taskMap, mCalendarList);
			complexItems.clear();
			Calendar ca = Calendar.getInstance();
			int day = ca.get(Calendar.DATE);
			int position = 0;
			boolean searching = true;
			for (int i = 0; i < tempList.size(); i++)
			{
				ComplexItem ci = tempList.get(i);
				complexItems.add(ci);
				// Only the day of month is compared, so the first row whose day number equals
				// today's is selected, whatever its month. The searching flag stops later matches
				// from moving the selection.
				if (searching)
				{
					if (ci.calendar != null)
					{
						int date = ci.calendar.get(Calendar.DATE);
						if (day == date)
						{
							position = i;
							searching = false;
						}
					}
				}
			}
			if (mAdapter == null)
			{
				// An adapter created here has no item click listener, unlike the one made in
				// initTaskList.
				mAdapter = new ComplexItemAdapter(this, complexItems);
				lv_tasks.setAdapter(mAdapter);
			} else
			{
				mAdapter.notifyDataSetChanged();
			}
			lv_tasks.setSelection(position);
		}
	}

	private void accessMessageBox()
	{
		Intent intent = new Intent(this, MessageBoxActivity.class);
		startActivity(intent);
	}

	private void editTips(String taskid, String oper)
	{
		Intent intent = new Intent(this, TipsDetailActivity.class);
		// The tips screen opens editable with empty date extras. Its OK result comes back as
		// REQUEST_CODE_UPDATE_TIPS, and onActivityResult uses it to update the row title.
		intent.putExtra("CanUpdate", true);
		intent.putExtra("StartDate", "");
		intent.putExtra("EndDate", "");
		intent.putExtra("SelDate", "");
		intent.putExtra("ID", taskid);
		intent.putExtra("Operation", oper);
		startActivityForResult(intent, REQUEST_CODE_UPDATE_TIPS);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showSuperviseDayList(String execDate)
	{
		Intent intent = new Intent(this, SuperviseDayListActivity.class);
		intent.putExtra("ExecDate", execDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void getTaskDetail(Task task)
	{
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		Bundle mBundle = new Bundle();
		// Only the task id is passed, and the detail screen is started for a result so its return
		// can reload the list.
		mBundle.putString("TaskID", task.id);
		intent.putExtras(mBundle);
		onClick = true;
		startActivityForResult(intent, REQUEST_CODE_TASK_DETAIL);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void initMessageReceiver()
	{
		mMessageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.message.receive");
		// Registered on the activity rather than the local manager, so it receives the app-wide
		// "ltools.message.receive" broadcast.
		registerReceiver(mMessageReceiver, intentFilter);
	}

	public class MessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each matching message broadcast triggers a new query of the unread count, which
			// updates the badge and the menu.
			if (intent != null)
			{
				String strAction = intent.getAction();
				if ("ltools.message.receive".equals(strAction))
				{
					// 去请求未读数量
					mMsgUnread.queryUnread();
				}
			}
		}
	}

	/**
	 * 推出程序接收器 广播接收者
	 */
	private void initFinishReceiver()
	{
		// Listens on the local manager for "ltools.app.quit", so only broadcasts sent inside this
		// app reach it.
		mFinishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.app.quit");
		mLocalBroadcastManager.registerReceiver(mFinishReceiver,
				intentFilter);
	}

	class FinishReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any broadcast delivered here finishes the activity; the filter admits only the quit
			// action.
			finish();
		}
	}

	private void showUserinfo()
	{
		Intent intent = new Intent(CalendarListActivity.this, UserInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showMeetingManage()
	{
		Intent intent = new Intent(this, MeetingTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showCustomerManage()
	{
		Intent intent = new Intent(this, NewCustomerTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void invateFriends()
	{
		Intent intent = new Intent(this, PopularizeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showSalesStatistic()
	{
		Intent intent = new Intent(this, CustomerStatisticTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showProjectList()
	{
		Intent intent = new Intent(this, ProjectListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showCuringTask()
	{
		Intent intent = new Intent(this, CuringTaskManageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showMoveTrajectory()
	{
		Intent intent = new Intent(this, MoveTrajectoryActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void shareCalendar()
	{
		Intent intent = new Intent(this, ShareActitvity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void sharePostTask()
	{
		Intent intent = new Intent(this, EmployeeListShareCheckboxActivity.class);
		intent.putExtra("Action", 8);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showKeyTargets()
	{
		Intent intent = new Intent(this, KeyTargetListActivity.class);
		intent.putExtra("EeID", mEntUserId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showMyQuestion()
	{
		Intent intent = new Intent(this, MyQuestionActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 注销当前用户
	 */
	private void logout()
	{
		DialogUtils
				.getAlertDialog(CalendarListActivity.this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(
						getResources().getString(
								R.string.toast_logout_confirm))
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// 设备数据处理
								JPushInterface.stopPush(CalendarListActivity.this);
								if (GlobalVar.ENT_EMPLOYEE_LIST != null)
									GlobalVar.ENT_EMPLOYEE_LIST.clear();
								setLoginFlag(AUTO_NO);
								// Reuses this activity's launch intent with its target changed to
								// the login screen, so any extras it carries are passed along.
								Intent intent = getIntent();
								intent.setClass(CalendarListActivity.this, LoginActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								finish();
								// The login flag is cleared and the service asked to stop after
								// finish, which only ends the activity once this handler returns.
								GlobalVar.setLogin(false);
								sendQuitAppRequest();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						}).show();
	}

	private void setLoginFlag(int loginKey)
	{
		// Writes the auto-login flag into the same preferences file that onCreate reads; commit
		// writes it synchronously before the login screen starts.
		SharedPreferences sPreferences = getSharedPreferences(
				FILE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putInt(AUTO_LOGIN, loginKey);
		editor.commit();
	}

	/**
	 * 退出ltools
	 */
	private void quitApp()
	{
		DialogUtils
				.getAlertDialog(CalendarListActivity.this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(
						getResources().getString(R.string.toast_quit_confirm))
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Confirming only sends the stop request to LtoolsService; how the
								// app then closes depends on the service.
								sendQuitAppRequest();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
	}

	private void showSysMessage()
	{
		// Like logout, this changes the target of this activity's own intent, so its extras reach
		// the system message screen.
		Intent intent = getIntent();
		intent.setClass(this, SysMessageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showLanguageSettings()
	{
		Intent intent = new Intent(this, SystemSettingAvtivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showAbout()
	{
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void checkAppUpdate()
	{
		new AsyncTask<Object, Void, String>()
		{
			int count = 0;

			@Override
			protected String doInBackground(Object... params)
			{
				String result = null;
				// Calls check at most TRY_CONNECT_COUNT times on a background thread, stopping at
				// the first non-null answer.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT)
				{
					result = mCheckAppUpdate.check();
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
				if (result == null)
				{
					Toast.makeText(CalendarListActivity.this,
							getResources().getString(R.string.toast_check_update_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				// The answer is split at the first "|": the text before it is the server version,
				// and the text after it is the update notes shown in the dialog.
				int index = result.indexOf("|", 0);
				String verNo = result.substring(0, index);
				String update = result.substring(index + 1);
				String localVerNo = Version.getLocalVersion(CalendarListActivity.this);
				// When Version.compare returns 1 for the server version against the installed one,
				// the user is offered the update screen. Any other result shows the up-to-date
				// message.
				if (Version.compare(verNo, localVerNo) == 1)
				{
					DialogUtils
							.getAlertDialog(CalendarListActivity.this, true)
							.setTitle(
									getResources().getString(
											R.string.title_alert))
							.setMessage("检测到新版本" + verNo + "\r\n主要更新如下：\r\n"
									+ update)
							.setCancelable(false)
							.setPositiveButton(
									getResources().getString(
											R.string.btn_ok),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent intent = new Intent(CalendarListActivity.this,
													UpdateActivity.class);
											startActivity(intent);
											overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.btn_cancel), null).show();

				} else
				{
					DialogUtils
							.getAlertDialog(CalendarListActivity.this, true)
							.setTitle(
									getResources().getString(
											R.string.title_alert))
							.setMessage(
									getResources().getString(
											R.string.toast_latest_version))
							.setPositiveButton(
									getResources().getString(
											R.string.btn_ok),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{

										}
									}).show();
				}
			}
		}.execute();
	}

	private void sendQuitAppRequest()
	{
		Intent quitIntent = new Intent(CalendarListActivity.this,
				LtoolsService.class);
		// The ACTION extra tells LtoolsService which request this is; both logout and quit send
		// it.
		quitIntent.putExtra("ACTION", GlobalVar.ACTION_STOP_CALENDAR_ACTIVITY);
		startService(quitIntent);
	}
}
