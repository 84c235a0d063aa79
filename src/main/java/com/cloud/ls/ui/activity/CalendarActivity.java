package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cloud.R;
import com.cloud.ls.adapter.CalendarAdapter;
import com.cloud.ls.adapter.TaskItemAdapter;
import com.cloud.ls.api.AddMoveTrajectory;
import com.cloud.ls.api.CheckAppUpdate;
import com.cloud.ls.api.Login;
import com.cloud.ls.api.MeetingPluginAccess;
import com.cloud.ls.api.MsgUnread;
import com.cloud.ls.api.TipsManage;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.api.v2.WebServiceRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.bean.CalendarTaskResult;
import com.cloud.ls.bean.ChatMessage;
import com.cloud.ls.bean.ChatMessageList;
import com.cloud.ls.bean.ComplexItem;
import com.cloud.ls.bean.Move;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.SysMessage;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.LtoolsApplication;
import com.cloud.ls.ui.listener.OnLoginResultListener;
import com.cloud.ls.ui.listener.OnMenuItemClickListener;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.listener.OnTaskItemClickListener;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerTabActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CalendarGridView;
import com.cloud.ls.ui.view.CalendarMenu;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.CheckActivityIsTop;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.DensityUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.FileDownload;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.NumberHelper;
import com.cloud.ls.util.Version;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.hubs.HubConnection;
import com.bralabex.signala.hubs.HubInvokeCallback;
import com.bralabex.signala.hubs.HubOnDataCallback;
import com.bralabex.signala.hubs.IHubProxy;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class CalendarActivity extends BaseFragmentActivity
{
	// Codes carried in Message.arg1 (not what) by sendMessage; MessageHandler switches on arg1 to
	// choose the chat or system handler.
	private static final int MESSAGE_CHAT_MESSAGE_RECEIVED = 1;
	private static final int MESSAGE_SYS_MESSAGE_RECEIVED  = 2;

	// Created once in init(true) on the main thread, so everything posted to it from hub callbacks
	// is handled on the main thread.
	private MessageHandler mHandler;

	// Sent as "platform" in report() and as the terminal argument of the SendChatMsg_v2 and
	// SendSysMsg_v2 hub calls.
	private String mTerminal = "1";
	// Fallback id used by notifyService when getNotifyID yields 0 for a message.
	public static final int NOTIFICATION_ID = 789;
	public static int i = 0;
	
	private ImageView nextMonth;
	private ImageView prevMonth;
	private ImageView iv_search;
	private TextView tv_summary;
	private ViewFlipper flipper;
	private TextView currentMonth;
	private ImageButton ib_operate;
	private Button btn_contact;
	private Button btn_today;
	private ListView lv_task;
	private ImageButton ibtn_trigger;
	private ImageView iv_summary;
	private BadgeView bv_menu;

	private String currentDate;
	private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0; // 滑动跨越一年，则增加或减去一年,默认为0(即当前年)

	private GestureDetector mGestureDetector = null;

	private GridView gridView = null;
	private CalendarAdapter mCalAdapter = null;
	private DrawerLayout drawerLayout;
	private CalendarMenu mCalendarMenu;

	// Today's year, month and day, parsed in init; every CalendarAdapter is built from these plus
	// the jumpMonth offset.
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	// Only read, so it stays 0 and enterNextMonth/enterPrevMonth insert each new grid at flipper
	// index 1.
	private int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记
	private int chFlag = 0; // 界面语言标记，1为中文

	// Null means no connection; releaseSignalR and forcedOffline reset it to null, and the handler
	// loop rebuilds it with initChatHub on its next tick while the network is up.
	private HubConnection con = null;
	protected IHubProxy hub = null;
	
	private ProgressBar progressBar;
	
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	
	// Backing list shared with mTaskItemAdapter; accessCalendarTask replaces its contents, and
	// deleteTips and onActivityResult remove single items, each followed by notifyDataSetChanged.
	private ArrayList<CalendarTask> mCalendarTaskList = new ArrayList<>();

	// Period in milliseconds of the UPDATE_SIGNALR loop; combined with the every-third-tick rule
	// below, liveness is checked about once a minute.
	private long checkPeriod = 20000;
	// Message codes for the handler below; 17 and 18 are also the flag values notifyService tests
	// for chat and system notifications.
	private final int  REPORT                             = 18;
	private final int  MSG_UNREAD                         = 17;
	private       int  UPDATE_SIGNALR                     = 19;
	// Static id of the last notification posted; notifyService cancels it before posting the next
	// one, so only the newest message notification stays visible.
	public  static   int  notifyID = 0;
	// True while a one-shot location upload is pending; set by the locate button, read by the
	// location listener and cleared in the AddMoveTrajectory result callback.
	private        boolean isLocation;
	private        boolean isOnResume                     = false;

	// Values stored under the MSG_TYPE extra by MessageSendRequestReceiver; handleRequest routes 1
	// to the chat send path and 2 to the chat-help path.
	private final int    TYPE_CHAT_MSG = 1;
	private final int    TYPE_SYS_MSG  = 2;
	private final String MSG_TYPE      = "MSG_TYPE";
	private String mJPushTag;
	
	// yyyy-MM-dd format used for SelDate and for the summary text, whose month and day are taken
	// by splitting on "-".
	private DateFormat mYmdFormat;
	private TaskItemAdapter mTaskItemAdapter;
	// Set by init(true) when the launching intent's isUpdate extra is true (its default), and
	// consumed by the next onResume, which runs one silent update check.
	private boolean isCheckAppUpdate;
	// Main-thread handler for the periodic work. Each message first drops the connection if the
	// network is down; otherwise it rebuilds a missing connection and then does the work for its
	// code. count rises on every message handled while connected, and UPDATE_SIGNALR calls
	// updateUserActiveTime only when count is a multiple of 3: with only loop ticks arriving,
	// counts 0, 3, 6 trigger it, i.e. every third 20-second tick.
	private Handler handler = new Handler()
	{	
		int count=0 ;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if(UPDATE_SIGNALR==what)
			{
				// Rescheduled before anything else, so the loop keeps running even on ticks where
				// the network is down and no other work is done.
				handler.sendEmptyMessageDelayed(UPDATE_SIGNALR, checkPeriod);
			}
			if(LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED)
			{
				releaseSignalR();
			}
			else
			{
				if(con==null)
				{
					initChatHub(null, true);
				}
				if(MSG_UNREAD == what)
				{
					mMsgUnread.queryUnread();
				}
				else if(REPORT == what)
				{
					report();
				}else if(UPDATE_SIGNALR == what) {
					if (count % 3 == 0) {
						updateUserActiveTime();
					}
				}
				// Compares before incrementing; when count was Integer.MAX_VALUE the increment
				// wraps it negative and it is set back to 0, so the modulo-3 test never sees a
				// negative value.
				if(Integer.MAX_VALUE == count++ ) {
					count = 0;
				}
			}

		}
	};

	private MsgUnread mMsgUnread;
	public static boolean isCheckBox;
	public static boolean isCheckSys;
	// Routes a tapped list item: the fixed ID literal opens the supervise day list for the
	// selected date, items with bit 0x200000 of F open the tip editor (the same bit counts them as
	// tips in updateTaskSummary), and any other item opens the task detail screen, but only when
	// the network is available.
	private OnTaskItemClickListener mTaskItemClickListener = new OnTaskItemClickListener()
	{
		public void onClick(Object source, CalendarTask task)
		{
			if (task.ID.equals("00000000-0000-0000-0000-000000000000"))
			{
				showSuperviseDayList(mCalendarTaskRes.SelDate);
			} 
			else
			{
				if ((task.F & 0x200000) > 0)
				{
					// Operation "2" opens an existing tip by ID; the tip editor is started for a
					// result so a deletion there removes the item in onActivityResult.
					editTips(task.ID,"2");
				} 
				else
				{
					if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED)
					{
						toastMsg("无法连接网络,请检查网络状况!");
						return;
					} 
					else
					{
						accessTempTaskDetail(task, mCalAdapter.getStartDate(), mCalAdapter.getEndDate(), mCalendarTaskRes.SelDate);
					}
				}
			}
		}

		public void onClick(Object source, ComplexItem item)
		{
		}


		@Override
		public void onLongClick(Object source, CalendarTask task) {

		}
	};
	
	private String mChatUrl;
	private       LayoutInflater    layoutInflater;

	// Horizontal flings over 120 px change month: with e1.x 400 and e2.x 250 the difference is
	// 150, so the next month opens; a difference of -150 opens the previous month. An upward fling
	// of more than 100 px is consumed without action, and shorter gestures return false.
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Local value 0, the same index the gvFlag field holds, so the new grid goes to
			// flipper index 1.
			int gvFlag = 0;
			if (e1.getX() - e2.getX() > 120)
			{
				enterNextMonth(gvFlag);
				return true;
			}
			else if (e1.getX() - e2.getX() < -120)
			{
				enterPrevMonth(gvFlag);
				return true;
			}
			else if (e1.getY() - e2.getY() > 100)
			{

				return true;
			}
			return false;
		}
	}

	private MessageSendRequestReceiver mMessageSendRequestReceiver;
	// A signature permission of the app: broadcasts from apps not signed like it do not reach the receivers below.
	private static final String BROADCAST_PERMISSION = "com.cloud.permission.INTERNAL_BROADCAST";
	// Transport reused by every connection built in initChatHub; reInitChatHub creates a fresh
	// transport for its own connection instead.
	private LongPollingTransport  mLongPollingTransport                 = new LongPollingTransport();

	// Maps drawer item indices from CalendarMenu to actions. Screens started through getIntent()
	// reuse this activity's own launch intent, retargeted with setClass, so its extras travel
	// along; items that only show a dialog (3 excepted) leave the drawer open.
	private OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener(){

		@Override
		public void onClick(int index)
		{
			if(index==1)
			{
				// getIntent() returns the intent this activity was started with, so setClass
				// changes that stored object too; later reads of its extras, such as isUpdate in
				// init, still see the same values.
				Intent intent=getIntent();
				intent.setClass(CalendarActivity.this, CalendarWeekActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			else if(index==2)
			{
				Intent intent=getIntent();
				intent.setClass(CalendarActivity.this, CalendarListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			else if(index==3)
			{
				showMessageBox();
			}
			else if(index==6)
			{
				getIsFailure();
			}
			else if(index==7)
			{
				showCustomerManage();
			}
			else if(index==19)
			{
				showSalesStatistic();
			}
			else if(index==8)
			{
				showProjectList();
			}
			else if(index==20)
			{
				showCuringTask();
			}
			else if(index==9)
			{
				showMoveTrajectory();
			}
			else if(index==10)
			{
				shareCalendar();
			}
			else if(index==18)
			{
				showMyQuestion();
			}
			else if(index==5)
			{
				showKeyTargets();
			}
			else if(index==17)
			{
				invateFriends();
			}
			else if(index==15)
			{
				logout();
			}
			else if(index==16)
			{
				quitApp();
			}
			else if(index==12)
			{
				checkAppUpdate(true,true);
			}
			else if(index==14)
			{
				showAbout();
			}
			else if(index==13)
			{
				showLanguageSettings();

			}else if(index==21)
			{
				showSysMessage();
			}
			else if(index==22)
			{
				showUserinfo();
			}
		}

	};
	
	// Views and state for the update progress dialog; searchProcess creates them and
	// onStartCommand's download listener writes to them, so searchProcess must run first.
	private FinishReceiver mFinishReceiver;
	private TextView                tv_title;
	private Button                  btn_negative;
	private LinearLayout            myLayout;
	private AlertDialog.Builder     dialogBuilder;
	private AlertDialog             dialog;
	private FileDownload            down;
	private Button                  btn_locate;
	private VocieSystemReceiver     mVocieSystemReceiver;
	// Boxed flag read by notifyService to decide whether to set a sound; both message handlers
	// reload it from preferences just before calling notifyService, and VocieSystemReceiver
	// overwrites it when a voice broadcast arrives.
	private Boolean                 misVocie;
	private ChatHelpReceiver        mChatHelpReceiver;
	DateFormatHelper dateFormatHelper = new DateFormatHelper();
	// Shared with every CalendarAdapter built here: SelDate is the selected day, and Res and Task
	// hold the month result that accessCalendarTask and deleteTips write.
	private CalendarTaskResult mCalendarTaskRes = new CalendarTaskResult();
	// Request code for TipsDetailActivity; onActivityResult matches on it to drop a deleted tip
	// from the list.
	private static final int RQUEST_CODE_EDIT_TIPS = 17;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawerlayout);
		
		SharedPreferences sharedPreferences = getSharedPreferences("Application", MODE_PRIVATE);
		
		// Reads the Language preference; chFlag chooses the month title format in
		// addTextToTopTextView.
		chFlag = getChFlag(sharedPreferences);

		mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
		mChatUrl=WSUrl.getInstance().SIGNALR_RUrl;
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		// initView must come first: init uses flipper, lv_task and tv_summary, and the MsgUnread
		// below needs bv_menu and mCalendarMenu from it.
		initView();
		init(true);
		initJPush();
		initMessageSendRequestReceiver();
		initFinishReceiver();
		initChatHelpReceiver();

		// Asks LtoolsService to sync contacts; the work happens in the service, not here.
		Intent updateAddbook = new Intent(this, LtoolsService.class);
		updateAddbook.putExtra("ACTION", GlobalVar.SYNC_CONTACTS);
		startService(updateAddbook);

		mVocieSystemReceiver=new VocieSystemReceiver();
		IntentFilter intentFilter=new IntentFilter("android.intent.action.voice");
		this.registerReceiver(mVocieSystemReceiver, intentFilter, BROADCAST_PERMISSION, null);

		// Needs the badge and menu created in initView; the handler's MSG_UNREAD messages call its
		// queryUnread.
		mMsgUnread = new MsgUnread(bv_menu, mCalendarMenu);

		// REPORT is never rescheduled, so the login report runs once, 30 seconds after creation;
		// the first UPDATE_SIGNALR tick fires after checkPeriod and then keeps itself going.
		handler.sendEmptyMessageDelayed(REPORT, 30*1000);
		handler.sendEmptyMessageDelayed(UPDATE_SIGNALR, checkPeriod);

		try {
			// Looks up the app's requested permissions and only logs them; a missing package is
			// caught and printed.
			PackageInfo pack = getPackageManager().getPackageInfo("com.cloud", PackageManager.GET_PERMISSIONS);
			String[] permissionStrings = pack.requestedPermissions;
			GlobalVar.logger.d("权限清单--->"+permissionStrings.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode,		int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK)
		{
			switch (requestCode)
			{
				case RQUEST_CODE_EDIT_TIPS:
					String id = data.getStringExtra("TipsId");
					int length = mCalendarTaskList.size();
					for (int i = 0; i < length; i++)
					{
						if (mCalendarTaskList.get(i).ID.equals(id))
						{
							mCalendarTaskList.remove(i);
							mTaskItemAdapter.notifyDataSetChanged();
							break;
						}
					}
					break;
				default:
					break;
			}
		}
	}

	// Posts one LoginLog record with the user identity, device model, brand, OS release, app
	// version, the formatted current time and mTerminal as platform; request(null, null) passes no
	// listeners, so the reply is not handled.
	private void report() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("loginName", GlobalVar.getName());
		map.put("token", GlobalVar.getLoginToken());
		map.put("eeID", GlobalVar.getEntUserId());
		map.put("phoneMobile", Build.MODEL);
		map.put("brand", Build.BRAND);

		map.put("version", Build.VERSION.RELEASE);
		map.put("appVersion", Version.getLocalVersion(CalendarActivity.this));

		Date date = DateFormatHelper.getCurrentDate();
		SimpleDateFormat dateFormat = dateFormatHelper.getCompletFormat();
		String strLoginTime = dateFormat.format(date);
		map.put("loginTime", strLoginTime);
		map.put("platform", mTerminal);
		WebApi infoReport = new WebApi(map, "LoginLog");
		infoReport.request(null, null);
	}

	// Recovery used when the session user id is null: tells LtoolsService ACTION_DEAD_NULL, then
	// auto-logs-in; after login it restarts the service with ACTION 0 and reloads data through
	// initData, and refreshes unread counts and tasks only when isOnResume is set.
	private void deadRelogin() {
		if (mEntUserId == null) {
			Intent stopServerIntent = new Intent(this, LtoolsService.class);
			stopServerIntent.putExtra("ACTION", GlobalVar.ACTION_DEAD_NULL);
			startService(stopServerIntent);

			Login login = new Login(this);
			login.setOnLoginResultListener(new OnLoginResultListener() {
				@Override
				public void onLogin() {

					Intent startServerIntent = new Intent(CalendarActivity.this, LtoolsService.class);
					startServerIntent.putExtra("ACTION", 0);
					startService(startServerIntent);
					initData();
					if (isOnResume) {
						isOnResume = false;
						handler.sendEmptyMessage(MSG_UNREAD);
						String start = mCalAdapter.getStartDate();
						String end = mCalAdapter.getEndDate();
						accessCalendarTask(start, end, mCalendarTaskRes.SelDate);

					}
				}
			});
			login.autoLogin();
		}
	}

	// Liveness check run from the loop. With no session user id it quits the app when in the
	// background or re-logs-in in the foreground. Otherwise it posts UpdateUserActiveTime with the
	// user id and push tag; in the background a lost server session only marks the service for
	// re-login, while in the foreground a lost SignalR session is reconnected through the service
	// and a lost session triggers autoLogin immediately.
	private void updateUserActiveTime() {
		if (mEntUserId == null) {
			if (isBackground()) {
				sendQuitAppRequest();
			} else {
				deadRelogin();
			}
		} else {
			HashMap<String, Object> map = new HashMap<>();
			map.put("eeId", mEntUserId);
			mJPushTag = LtoolsApplication.getJPushTag(this);
			map.put("tag", mJPushTag);
			WebApi updateUserActiveTime = new WebApi(map, "UpdateUserActiveTime");
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// A null reply is ignored; optBoolean yields false for a missing key, so a
					// reply without IsBackgroundOnline counts as offline.
					if (response != null) {
						boolean IsBackgroundOnline = response.optBoolean("IsBackgroundOnline");						GlobalVar.logger.i("IsBackgroundOnline=" + IsBackgroundOnline);
						if (isBackground()) {
							if (!IsBackgroundOnline) {
								GlobalVar.setLogin(false);
								LtoolsService.setReLogin(true);
							}
						} else {
							boolean isSignalROnline = response.optBoolean("SignalROnline");							GlobalVar.logger.i("SignalROnline=" + isSignalROnline);
							if (!isSignalROnline) {
								reconnectSignalR();
							}
							if (!IsBackgroundOnline) {
								GlobalVar.setLogin(false);
								Login login = new Login(CalendarActivity.this);
								login.autoLogin();
							}
						}
					}
				}
			};
			updateUserActiveTime.request(responseListener, null);
		}
	}
	// Stops and forgets the connection; the next connected handler tick or an explicit initChatHub
	// builds a new one.
	private void releaseSignalR() {
		if (con!=null) {
			con.Stop();
			con=null;
		}
	}

	// Delegates reconnection to LtoolsService with ACTION_INIT_CHATHUB; con in this activity is
	// not touched.
	private void reconnectSignalR()
	{
		Intent reconnectIntent = new Intent(this, LtoolsService.class);
		reconnectIntent.putExtra("ACTION", GlobalVar.ACTION_INIT_CHATHUB);
		startService(reconnectIntent);	}

	public static void setCheckBox(boolean isCheckBox)
	{
		CalendarActivity.isCheckBox = isCheckBox;
	}
	public static void setCheckSys(boolean isCheckSys)
	{
		CalendarActivity.isCheckSys = isCheckSys;
	}
	// Each resume queries unread counts, resumes JPush and reloads tasks for the adapter's current
	// range with the current SelDate; mCalAdapter exists because init already ran in onCreate.
	@Override
	public void onResume()
	{
		super.onResume();
		handler.sendEmptyMessage(MSG_UNREAD);
		
		JPushInterface.onResume(this);
		String start = mCalAdapter.getStartDate();
		String end = mCalAdapter.getEndDate();
		accessCalendarTask(start, end,mCalendarTaskRes.SelDate);
		
		// The update check runs once per creation, silently: alert false hides the up-to-date
		// dialog and showError false hides the failure toast; any exception is swallowed.
		if(isCheckAppUpdate)
		{
			try
			{
			checkAppUpdate(false,false);
			}
			catch(Exception e){}
			isCheckAppUpdate=false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
			{
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			else
			{
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
			{
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			else {
				moveTaskToBack(true);
			}
			ret = false;
		} 
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// Unregisters receivers and clears both handlers' queues, which ends the 20-second loop; the
	// chat-help and voice receivers are registered unconditionally in onCreate, so they are
	// unregistered without checks, and the location client is stopped if it was created.
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mMessageSendRequestReceiver != null)
		{
			unregisterReceiver(mMessageSendRequestReceiver);
		}
		if (mFinishReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
		}
		if(mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		if (con != null)
		{
			con.Stop();
			con= null;
		}
		unregisterReceiver(mChatHelpReceiver);
		unregisterReceiver(mVocieSystemReceiver);
		if(mLocClient!=null)
		{
			mLocClient.stop();
		}
	}

	private void initView()
	{
		currentMonth = (TextView) findViewById(R.id.currentMonth);	
		tv_summary = (TextView) findViewById(R.id.tv_summary);	    
		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_today = (Button) findViewById(R.id.btn_today);
		prevMonth = (ImageView) findViewById(R.id.prevMonth);
		nextMonth = (ImageView) findViewById(R.id.nextMonth);
		ib_operate=(ImageButton) findViewById(R.id.ib_operate);		
		iv_search=(ImageView) findViewById(R.id.iv_search);		
		lv_task=(ListView) findViewById(R.id.lv_task);
		ibtn_trigger = (ImageButton) findViewById(R.id.ibtn_right_menu);
		flipper=(ViewFlipper) findViewById(R.id.flipper);
		btn_locate=(Button) findViewById(R.id.btn_locate);
		iv_summary=(ImageView) findViewById(R.id.iv_summary);
		drawerLayout=(DrawerLayout) findViewById(R.id.drawerlayout);
		// Badge on the menu button, 12 dp square; its text uses the transparency colour so it
		// shows as a plain marker, made visible by bv_menu.show() when a message arrives.
		bv_menu = new BadgeView(this, ibtn_trigger);
		bv_menu.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		int px = DensityUtil.dip2px(this, 12.0F);
		bv_menu.setWidth(px);
		bv_menu.setHeight(px);
		bv_menu.setText("8");
		bv_menu.setTextColor(getResources().getColor(R.color.transparency));
		
		// The drawer menu fragment is committed allowing state loss, and any exception is
		// swallowed, leaving mCalendarMenu created but possibly not attached.
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			mCalendarMenu = new CalendarMenu();
			mCalendarMenu.setOnClickListener(menuItemClickListener);
			fm.beginTransaction().replace(R.id.menu_frame, mCalendarMenu).commitAllowingStateLoss();
		}catch(Exception e){}

		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		
		// Creates the location client on first use; isLocation stops a second start while a fix is
		// still pending, and the listener stops the client after one upload.
		btn_locate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initLocationClient();
				if(!isLocation)
				{
					isLocation=true;
					mLocClient.start();
				}
			}
		});
		
		iv_summary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		ibtn_trigger.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		});

		prevMonth.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				enterPrevMonth(gvFlag);
			}
		});
		nextMonth.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				enterNextMonth(gvFlag);
			}
		});
		// The address book opens only when DBManager reports no write in progress; otherwise a
		// toast with the is_write string is shown.
		btn_contact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(!DBManager.getInstant(CalendarActivity.this).isWrite())
				{
					showEnterpriseAddressBook();
				}
				else
				{
					toastMsg(mResources.getString(R.string.is_write));
				}

			}
		});
		// Jumps back to today: clearing Res drops the old month marks, init(false) rebuilds the
		// grid at offset 0 and resets SelDate to today (keeping the list adapter and
		// MessageHandler), then the month is reloaded; init also restarts the hub connection.
		btn_today.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mCalendarTaskRes.Res = null;
				init(false);
				String start = mCalAdapter.getStartDate();
				String end = mCalAdapter.getEndDate();
				accessCalendarTask(start, end,mCalendarTaskRes.SelDate);
			}
		});
		iv_search.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0)
			{
				showTaskSearch();
			}
		});

		// Builds the operation list from the user's roles: roles containing 1048576 or 4 get
		// operations_complete, others get operations_without_daylist. Choice 0 opens a new tip
		// with an empty ID and operation "0", 1 adds a temporary task, and 2 opens the day list
		// when the chosen array has a third item.
		ib_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> roles = GlobalVar.getRoles();
				String[] operations;
				if (roles.contains(1048576) || roles.contains(4)) {
					operations =
							getResources().getStringArray(R.array.operations_complete);
				} else {
					operations =
							getResources().getStringArray(R.array.operations_without_daylist);
				}

				AlertDialog dialog = DialogUtils.getAlertDialog(CalendarActivity.this,true)
						.setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(operations,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (which == 0) {
											editTips("","0");
										} else if (which == 1) {
											addTempTask();
										} else if (which == 2) {
											checkDayList();
										}
									}
								}).create();
				dialog.show();
			}
		});
	}
	
	// Builds the month view for today. firstRun also creates the list adapter and MessageHandler,
	// which must exist only once per activity; every call restarts the hub connection through
	// initChatHub.
	private void init(boolean firstRun) {
		jumpMonth = 0;      //每次滑到初始化界面，都把jumpMonth 和jumpYear 初始化为0，这样就可以保证显示的都是当前月。
		jumpYear  = 0;
		
		Date today=DateFormatHelper.getCurrentDate();
		// The unpadded yyyy-M-d pattern is split on "-" so year, month and day parse directly as
		// integers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(today);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		
		// SelDate becomes today in yyyy-MM-dd form; the summary is rebuilt from whatever the list
		// holds until the next load replaces it.
		mCalendarTaskRes.SelDate = mYmdFormat.format(today);		
		updateTaskSummary(today);
		
		mCalAdapter = new CalendarAdapter(this, mResources, jumpMonth, jumpYear, year_c, month_c, day_c,mCalendarTaskRes);
		// The flipper is emptied before the new grid goes in at index 0, so it holds exactly one
		// grid after init.
		flipper.removeAllViews();
		addGridView();
		gridView.setAdapter(mCalAdapter);
		flipper.addView(gridView, 0);
		addTextToTopTextView(currentMonth);
		
		if(firstRun)
		{
			mTaskItemAdapter = new TaskItemAdapter(this, mCalendarTaskList, mTaskItemClickListener);
			lv_task.setAdapter(mTaskItemAdapter);

			mHandler = new MessageHandler(this);
		}
		// initChatHub releases any existing connection first, so each init starts a fresh one when
		// logged in.
		initChatHub(null, false);

		boolean isUpdate=getIntent().getBooleanExtra("isUpdate", true);
		if(isUpdate && firstRun)
		{
			isCheckAppUpdate = true;
		}
	}
	
	// When push is running, initialises JPush, keeps at most one notification, registers the
	// user's tag and limits delivery to days 1 through 7 between hours 10 and 23; when push was
	// stopped it only resumes it. The tag callback ignores its result.
	private void initJPush()
	{
		if(!JPushInterface.isPushStopped(this))
		{
			JPushInterface.init(this);     		// 初始化 JPush
			
			Context appContext = getApplicationContext();
			JPushInterface.setLatestNotificationNumber(appContext,1);	            
			mJPushTag = LtoolsApplication.getJPushTag(appContext);
            
			Set<String> tags = new HashSet<>();
            tags.add(mJPushTag);
            
            JPushInterface.setTags(appContext, tags, new TagAliasCallback()
            {				
				public void gotResult(int arg0, String arg1, Set<String> arg2)
				{

				}
			});

            Set<Integer> days = new HashSet<>();
            for(int i=1;i<8;i++)
            {
            	days.add(i);
            }
            JPushInterface.setPushTime(appContext, days, 10, 23);
		}
		else
		{
			JPushInterface.resumePush(this);
		}
	}
	
	// Only ltools.message.send.request is in this filter, and the broadcast permission restricts
	// senders to apps signed like this one.
	private void initMessageSendRequestReceiver()
	{
		mMessageSendRequestReceiver = new MessageSendRequestReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.message.send.request");
		registerReceiver(mMessageSendRequestReceiver,intentFilter, BROADCAST_PERMISSION, null);
	}
		
	@SuppressLint("NewApi")
	private void enterNextMonth(int gvFlag)
	{
		addGridView();
		jumpMonth++;
		mCalAdapter = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,mCalendarTaskRes);
		gridView.setAdapter(mCalAdapter);
		addTextToTopTextView(currentMonth);
		flipper.addView(gridView, gvFlag + 1);
		flipper
				.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in_beta));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out_beta));
		flipper.showNext();
		flipper.removeViewAt(0);
		mCalendarTaskRes.SelDate = mCalAdapter.getFirstDayOfMonth();
		mCalendarTaskRes.Res = null;

		// The fetch runs 1000 ms later and reads mCalAdapter when it runs, so after several quick
		// flips each pending fetch asks for the newest month's range.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() {
				accessCalendarTask(mCalAdapter.getStartDate() ,mCalAdapter.getEndDate() ,mCalAdapter.getFirstDayOfMonth());
			}
		}, 1000);			
	}

	@SuppressLint("NewApi")
	private void enterPrevMonth(int gvFlag)
	{
		addGridView();
		jumpMonth--;
		mCalAdapter = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,mCalendarTaskRes);
		gridView.setAdapter(mCalAdapter);
		addTextToTopTextView(currentMonth);
		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in_beta));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out_beta));
		flipper.showPrevious();
		flipper.removeViewAt(0);
		mCalendarTaskRes.SelDate = mCalAdapter.getFirstDayOfMonth();
		mCalendarTaskRes.Res = null;
		
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() {
				accessCalendarTask(mCalAdapter.getStartDate() ,mCalAdapter.getEndDate() ,mCalAdapter.getFirstDayOfMonth());
			}
		}, 1000);			
	}

	// Chinese mode shows year, then month, each followed by its character; otherwise the month
	// name comes from the months array at month - 1, so month "3" picks months[2], followed by the
	// year.
	public void addTextToTopTextView(TextView view)
	{
		StringBuffer textDate = new StringBuffer();
		if (1 == chFlag)
		{
			textDate.append(mCalAdapter.getShowYear()).append("年")
					.append(mCalAdapter.getShowMonth()).append("月")
					.append("\t");
		} 
		else
		{
			String[] months = getResources().getStringArray(R.array.months);
			textDate.append(months[Integer.parseInt(mCalAdapter.getShowMonth()) - 1]).append("  ")
					.append(mCalAdapter.getShowYear()).append("\t");
		}
		view.setText(textDate);
	}

	// The default "ch" and a stored "ch" give 1; "en" and any other stored value give 0.
	private int getChFlag(SharedPreferences sharedPreferences)
	{
		int chFlag = 0;
		String str = sharedPreferences.getString("Language", "ch");

		if (str.equals("ch"))
		{
			chFlag = 1;
		} 
		else if (str.equals("en"))
		{
			chFlag = 0;
		}
		return chFlag;
	}

	// Each new grid sends touches to the shared gesture detector for month flings, and its item
	// clicks select a day.
	private void addGridView()
	{
		gridView = new CalendarGridView(this);
		gridView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return mGestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				int startPosition = mCalAdapter.getStartPositon();
				int endPosition = mCalAdapter.getEndPosition();
				// Accepts a click only inside the adapter's reported range shifted by 7: with
				// getStartPositon() 10 and getEndPosition() 40, positions 3 through 33 pass.
				if (startPosition <= position + 7 && position <= endPosition - 7)
				{
					// Builds yyyy-MM-dd with two-digit padding; the cell text from
					// getDateByClickItem is cut at the first "." and its first part parsed as the
					// day, so "5.x" becomes "05".
					String date = new StringBuilder(mCalAdapter.getShowYear()).append("-")
							.append(NumberHelper.LeftPad_Tow_Zero(Integer.parseInt(mCalAdapter
									.getShowMonth())))
							.append("-")
							.append(NumberHelper.LeftPad_Tow_Zero(Integer.parseInt(mCalAdapter
									.getDateByClickItem(position).split("\\.")[0]))).toString();
					mCalendarTaskRes.SelDate = date;
					mCalAdapter.notifyDataSetChanged();

					// A one-day range: start equals end, so accessCalendarTask skips the month
					// update and only replaces the list and summary.
					accessCalendarTask(mCalendarTaskRes.SelDate, mCalendarTaskRes.SelDate, mCalendarTaskRes.SelDate);
				}
			}
		});
	}
	
	// Summary text shows month/day of the given date plus task and tip counts from the current
	// list; items with bit 0x200000 in F count as tips. Example: three items, one with the bit,
	// give tasks 2 and tips 1.
	private void updateTaskSummary(Date date)
	{
		updateTaskSummary(mYmdFormat.format(date));	   	
	}
	
	private void updateTaskSummary(String date)
	{
		int taskNum = 0;
		int tipNum = 0;
		int size = mCalendarTaskList.size();
		for (int i = 0; i < size; i++) {
			if ((mCalendarTaskList.get(i).F & 0x200000) > 0) {
				tipNum++;
			} else {
				taskNum++;
			}
		}
		// Expects yyyy-MM-dd input; the second and third parts after splitting on "-" give month
		// and day.
		String month = date.split("-")[1];
		String day = date.split("-")[2];
		String taskLabel = getResources().getString(R.string.label_task_num);
		String tipsLabel = getResources().getString(R.string.label_tips_num);

		tv_summary.setText(month + "/" + day + "   " + taskLabel + taskNum + "  " + tipsLabel + tipNum);
	}
	
	private void showEnterpriseAddressBook()
	{
		Intent intent = new Intent(this, EmployeeHomeAvtivity.class);
		intent.putExtra("ShowGroup", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showTaskSearch()
	{
		Intent intent = getIntent();
		intent.setClass(this, TaskSearchMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	// Opens the tip editor with the adapter's range and SelDate; operation "0" with an empty ID
	// creates a tip and "2" opens an existing one. The result returns to onActivityResult under
	// RQUEST_CODE_EDIT_TIPS.
	private void editTips(String taskid,String oper)
	{
		Intent intent = new Intent(this, TipsDetailActivity.class);
		intent.putExtra("CanUpdate", true);
		intent.putExtra("StartDate", mCalAdapter.getStartDate());
		intent.putExtra("EndDate", mCalAdapter.getEndDate());
		intent.putExtra("SelDate", mCalendarTaskRes.SelDate);
		intent.putExtra("ID", taskid);
		intent.putExtra("Operation", oper);
		startActivityForResult(intent, RQUEST_CODE_EDIT_TIPS);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void addTempTask()
	{
		Intent intent = new Intent(this, TaskAddActivity.class);
		intent.putExtra("Date", mCalendarTaskRes.SelDate);
		intent.putExtra("StartDate", mCalAdapter.getStartDate());
		intent.putExtra("EndDate", mCalAdapter.getEndDate());
		intent.putExtra("SelDate", mCalendarTaskRes.SelDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void checkDayList()
	{
		Intent intent = new Intent(this, DayListMainActivity.class);
		intent.putExtra("Date", mCalendarTaskRes.SelDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showSuperviseDayList(String execDate)
	{
		Intent intent = new Intent(this, SuperviseDayListActivity.class);
		intent.putExtra("ExecDate", execDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	// The bundle takes its dates from mCalAdapter and SelDate at call time; F carries the task's
	// flag bits and taskType its type to the detail screen.
	private void accessTempTaskDetail(CalendarTask task,String startDate,String endDate,String selDate)
	{
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		Bundle bundle = new Bundle();
		bundle.putString("TaskID", task.ID);
		bundle.putString("StartDate", mCalAdapter.getStartDate());
		bundle.putString("EndDate", mCalAdapter.getEndDate());
		bundle.putString("SelDate", mCalendarTaskRes.SelDate);
		bundle.putInt("F",task.F);
		intent.putExtra("CAN_OPERATE", true);
		intent.putExtra("taskType",task.TaskType);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	// Deletes a tip in the background, retrying while the call returns null. On a reply without
	// IsError it removes the first matching item from the list and stores the reply's ErrorInfo in
	// mCalendarTaskRes.Res, the field the month load also fills, before refreshing the grid; a
	// null reply or IsError shows the save-failure toast.
	private void deleteTips(final CalendarTask task, final String startDate, final String endDate, final String selDate)
	{
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		new AsyncTask<Object, Void, String>()
		{
			int count = 0;
			@Override
			protected String doInBackground(Object... params)
			{
				String result = null;
				TipsManage tipsManage = new TipsManage();
				// Post-increment test: with TRY_CONNECT_COUNT of 3 the loop makes at most three
				// attempts, stopping at the first non-null result.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT)
				{
					result = tipsManage.delete(mTokenWithDb, task.ID, mEntId, mEntUserId, startDate, endDate, selDate);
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
				progressDialog.dismiss();
				if (result == null)
				{
					String save = getResources().getString(R.string.toast_save_fail);
					Toast.makeText(CalendarActivity.this, save, Toast.LENGTH_SHORT).show();
				} 
				else
				{
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError)
					{
						String delete = getResources().getString(R.string.toast_delete_success);
						Toast.makeText(CalendarActivity.this, delete, Toast.LENGTH_SHORT).show();
						
						int length = mCalendarTaskList.size();
						for (int i = 0; i < length; i++)
						{
							if (mCalendarTaskList.get(i).ID.equals(task.ID))
							{
								mCalendarTaskList.remove(i);
								mTaskItemAdapter.notifyDataSetChanged();
								break;
							}
						}		
						
						mCalendarTaskRes.Res = ri.ErrorInfo;
						mCalAdapter.notifyDataSetChanged();
					}
					else
					{
						String save = getResources().getString(R.string.toast_save_fail);
						Toast.makeText(CalendarActivity.this, save, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
	
	// Asks the meeting plugin endpoint for the enterprise, retrying while null; a reply of exactly
	// "true" passes IsFailure 1 to the meeting screen, any other reply passes 0, and a null result
	// only closes the progress dialog.
	private void getIsFailure() {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		new AsyncTask<Object, Void, String>()
		{
			int count = 0;

			@Override
			protected String doInBackground(Object... params)
			{
				String result = null;
				MeetingPluginAccess pluginAccess = new MeetingPluginAccess();
				while (count++ < GlobalVar.TRY_CONNECT_COUNT)
				{
					result = pluginAccess.access(mEntId);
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
				progressDialog.dismiss();
				if (result != null)
				{
					int isFailure = 0;
					if(result.equals("true"))
					{
						isFailure = 1;
					}
					showMeetingManage(isFailure);
				}
			}
		}.execute();
	}
	
	// Replays a queued request once the hub is ready; intents without MSG_TYPE, or with an unknown
	// type, are ignored.
	private void handleRequest(Intent intent)
	{
		if (intent != null && intent.hasExtra(MSG_TYPE))
		{
			int msgType = intent.getIntExtra(MSG_TYPE, 0);
			if (TYPE_CHAT_MSG == msgType)
			{
				handleMessageSendRequest(intent);
			} 
			else if (TYPE_SYS_MSG == msgType)
			{
				handleChatHelpMessage(intent);
			}
		}
	}
	
	// Registers this user on the hub with user id, name, enterprise id and push tag; a successful
	// reply replays the intent that caused the connection, and a null intent is ignored by
	// handleRequest.
	private void userConnect(final Intent intent)
	{	
		HubInvokeCallback callback = new HubInvokeCallback()
		{
			public void OnError(Exception ex)
			{

			}
			
			public void OnResult(boolean succeeded, String response)
			{
				if (succeeded)
				{
					handleRequest(intent);
				}
			}
		};
		
		List<Object> args = new ArrayList<>(4);
		args.add(mEntUserId);
		args.add(mName);
		args.add(mEntId);		
		mJPushTag = LtoolsApplication.getJPushTag(this);
		args.add(mJPushTag);
		
		if (hub != null)
		{
			hub.Invoke("userConnect", args, callback);
		}
	}
	// Releases any current connection first, so con is always null at the next check and each call
	// builds a new connection. Nothing happens unless logged in. The three server callbacks are
	// registered before Start; if creating the proxy fails the connection is never started.
	private void initChatHub(final Intent intent,final boolean reconnect)
	{
		releaseSignalR();
		if(GlobalVar.isLogin())
		{
			if (con == null) {
				con = new HubConnection(mChatUrl, this, mLongPollingTransport) {

					// Reaching Connected triggers userConnect, which is what lets a pending intent
					// be replayed.
					public void OnStateChanged(StateBase oldState, StateBase newState) {
						switch (newState.getState()) {
							case Connected:
								userConnect(intent);
								break;
							default:
								break;
						}
					}

					@Override
					public void OnError(Exception exception) {
						GlobalVar.logger.i("exception" + exception.getMessage());
					}
				};
			}
			try {
				hub = con.CreateHubProxy("chatHub");
				hub.On("addMessage", new HubOnDataCallback() {
					@Override
					public void OnReceived(JSONArray args) {
						// Server messages carry the type at index 1 and the JSON payload at index
						// 3; both must be present, CHAT and SYS are routed and other types are
						// dropped.
						if (args != null && args.opt(1) != null && args.opt(3) != null) {
							String msgType = args.opt(1).toString();
							String msg = args.opt(3).toString();
							if (msgType.equals("CHAT")) {
								receiveChatMessage(msg);
							} else if (msgType.equals("SYS")) {
								receiveSysMessage(msg);
							}
						}
					}
				});

				hub.On("GetAccessToken", new HubOnDataCallback() {
					@Override
					public void OnReceived(JSONArray args) {
						if (args != null) {
							// Every non-null element is stored in turn, so with several elements
							// the last one stays as the office token.
							for (int i = 0; i < args.length(); i++) {
								String strToken = args.opt(i).toString();
								if (strToken != null) {
									GlobalVar.setOfficeToken(strToken);
								}
							}
						}
					}
				});
				hub.On("onOffline", new HubOnDataCallback() {
					@Override
					public void OnReceived(JSONArray args) {
						if (args != null) {
							forcedOffline();
						}
					}
				});
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return;
			}
			con.Start();
		}
	}
	// Server-forced logout: marks the session logged out and drops the connection. In the
	// background the service is flagged to show the dialog later; in the foreground the dialog is
	// shown now.
	private void forcedOffline() {
		Log.i("Yikuyiliao","forcedOffline");
		GlobalVar.setLogin(false);
			if(con!=null) {
				con.Stop();
				con=null;
			}
			if(isBackground()){
				LtoolsService.setShownDialogActivity(true);
			}else {
				showDialogActivity();
			}
	}
	public boolean isBackground()
	{
		return !CheckActivityIsTop.isForceground(this);
	}
	// Parses the payload, turns each <br/> into CRLF for plain-text display and posts it to
	// MessageHandler.
	private void receiveSysMessage(String msg)
	{
		SysMessage message = mGson.fromJson(msg, SysMessage.class);
		message.setMsg(message.getMsg().replaceAll("<br/>", "\r\n"));
		sendMessage(MESSAGE_SYS_MESSAGE_RECEIVED, message);
	}
	
	private void receiveChatMessage(String msg)
	{
        GlobalVar.logger.i("receiveChatMessage="+msg);
		sendMessage(MESSAGE_CHAT_MESSAGE_RECEIVED, msg);
	}
	
	// Types 0 to 3 all send the stored message whose id is in the "id" extra; other types and
	// intents without "type" do nothing.
	private void handleMessageSendRequest(Intent intent)
	{
		if(intent != null &&  intent.hasExtra("type"))
		{
			int	type = intent.getIntExtra("type", 0);
            GlobalVar.logger.i("type="+type);
            switch (type)
            {
				case 0:
				case 1:
                case 2:
                case 3:
                    String msgId = intent.getStringExtra("id");
			        SignalRSendMessage(msgId);
                    break;
                default:
                    break;
            }
		}
	}
	// Invokes SendChatMsg_v2 with message id, user id, name, enterprise id, terminal and push tag,
	// in that order; the tag is fetched once if still null. Nothing is sent while hub is null, and
	// the reply is only logged.
	public void SignalRSendMessage(final String msgId)
	{
		HubInvokeCallback callback = new HubInvokeCallback()
		{
			public void OnError(Exception ex)
			{

			}

			public void OnResult(boolean succeeded, String response)
			{
				Log.i("Yikuyiliao", "SignalRSendMessage " + msgId + " response=" + response);
			}
		};

		List<Object> args = new ArrayList<>(6);
		args.add(msgId);
		args.add(GlobalVar.getEntUserId());
		args.add(GlobalVar.getName());
		args.add(GlobalVar.getEntId());
		args.add(mTerminal);
		if (mJPushTag == null)
		{
			mJPushTag = LtoolsApplication.getJPushTag(this);
		}
			args.add(mJPushTag);

			if (hub != null) {
				hub.Invoke("SendChatMsg_v2", args, callback);
			}
	}
	// Marks a new mailbox message for this user under the user id followed by IS_NEW_BOX_MSG, then
	// rebroadcasts the raw payload locally whatever its content. Only a payload with msgList goes
	// on; a message from another sender posts a notification, shows the menu badge and the chat
	// count.
	private void handleChatMessageReceived(Message msg)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("Application", MODE_PRIVATE);
		misVocie=sharedPreferences.getBoolean("isVocie", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		String entUserId = GlobalVar.getEntUserId();
		String key = new StringBuilder(entUserId).append("IS_NEW_BOX_MSG").toString();
		editor.putBoolean(key, true);
		editor.commit();

		String chatMsg = (String)msg.obj;
		ChatMessage newMessage = null;
		ChatMessageList cml = mGson.fromJson(chatMsg, ChatMessageList.class);
		if (cml != null)
		{
			if (cml.msgList != null)
			{
				newMessage = cml.msgList;
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra("MESSAGE", chatMsg);
		intent.setAction("ltools.message.receive");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		if (newMessage == null)
		{
			return;
		}
		String strSenderID = newMessage.getSENDERID();
		if (!mEntUserId.equals(strSenderID))
		{
			notifyService(MSG_UNREAD, newMessage);
			bv_menu.show();
			mCalendarMenu.showChatMessageNumber(true);
		}
			
	}
	// Turns a message id into a notification id from its digits. "a1b2c3" keeps "123" and gives
	// 123; more than 10 digits keep only the first 8. No digits, or a 10-digit value above
	// 2147483647, fail to parse and give 0, which notifyService replaces with NOTIFICATION_ID.
	public static int getNotifyID(String id)
	{
		int notifyID=0;
		String regEx = "[^0-9]";
		Pattern pattern = Pattern.compile(regEx);
		String digits = pattern.matcher(id).replaceAll("").trim();
		String head;
		if(digits.length()>10){
			 head = digits.substring(0, 8);

		}else {
			head = digits;
		}
		try
		{
			notifyID =Integer.parseInt(head);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}

		return notifyID;
	}
	// Posts one notification for a chat (flag 17) or system message (flag 18) after cancelling the
	// previous one. The random request code keeps each PendingIntent distinct, so
	// FLAG_UPDATE_CURRENT never overwrites an earlier notification's extras. Tapping goes through
	// LtoolsService: chat carries the JSON message, system messages carry their business type.
	private void notifyService(int flagActivity,Object obj)
	{	
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyID);
		String text = null;
		boolean isShowIcon = true;
		Uri myUri = null;
        PendingIntent pendingIntent = null;
        final int requestCode = UUID.randomUUID().hashCode();
		if(MSG_UNREAD==flagActivity)
		{
			myUri =Uri.parse( "android.resource://com.cloud/2131034112");
			ChatMessage chat=(ChatMessage)obj;
			String message = getShowContent(chat);
			text = chat.getNAME() + ":" + message;
			String id = chat.getRECID();
			notifyID = getNotifyID(id);
			Intent intent = new Intent(this, LtoolsService.class);
			intent.putExtra("ACTION", GlobalVar.ACTION_NOTIFY_CHAT_ACTIVITY);
			intent.putExtra("NOTIFY_SERVICE",mGson.toJson(obj));
			 pendingIntent = PendingIntent.getService(this, requestCode, intent,PendingIntent. FLAG_UPDATE_CURRENT );
		}
		else if(18==flagActivity)
		{
			myUri =Uri.parse( "android.resource://com.cloud/2131034115");

			// While SysMessageActivity is on top, the system notification is built without icon,
			// title or text.
			if(CheckActivityIsTop.check(getApplication(),"com.cloud.ls.ui.activity.SysMessageActivity"))
				isShowIcon = false;
			
			SysMessage sysMsg = (SysMessage)obj;
			String message = sysMsg.getMsg();
			
			if (message != null)
			{
				text = message;
			}
			String id = sysMsg.getMsgId();
			notifyID = getNotifyID(id);

			Intent serviceIntent = jumpToSysMessageListActivity(sysMsg.getBusinessType());
			pendingIntent = PendingIntent.getService(this, requestCode, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		NotificationCompat.Builder     builder = new NotificationCompat.Builder(this);
		// Sound is set only while the voice flag is on; it is reloaded from preferences before
		// each call.
		if(misVocie){
			builder.setSound(myUri);
		}
		Notification notification;
		if(isShowIcon)
		{
			String title = getResources().getString(R.string.ls_platform);
			int iconResId = R.drawable.appv2;
			notification = builder.setSmallIcon(iconResId)
					.setContentTitle(title)
					.setContentText(text)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.build();
		}
		else
		{
			notification = builder.build();
		}

		// Keeps a zero id from getNotifyID off the shared id 0 by using NOTIFICATION_ID.
		if(notifyID == 0){
			notifyID = NOTIFICATION_ID;
		}
		GlobalVar.logger.i("notifyService notifyID="+notifyID);
		nm.notify(notifyID, notification);
	}
	// Preview text by message kind: 0 is the text itself, or the file label when empty; 1 speech,
	// 2 attachment, 3 graphic message; any other kind returns null and the notification shows
	// "name:null".
	private String getShowContent(ChatMessage chatmessage)
	{
		String content = null;
		int msgKind = chatmessage.getMSG_KIND();
		if (msgKind == 0)
		{
			String strContent = chatmessage.getCONTENT();
			if (strContent == null || strContent.isEmpty())
			{
				String file = mResources.getString(R.string.file);
				 content = file;
			}
			else
			{
				content = strContent;
			}
		}
		else if(1==msgKind){
			content = mResources.getString(R.string.speech_sound);
		}
		else if(2==msgKind){
			content = mResources.getString(R.string.attachment);
		}
		else if(3==msgKind){
			content = mResources.getString(R.string.graphic_message);
		}
		return content;
	}
	// Builds the service intent the system notification runs when tapped, carrying
	// SYSMESSGE_LISTACTIVITY and the business type.
	private Intent jumpToSysMessageListActivity(int bussType)
	{
		Intent intent =new Intent(this,LtoolsService.class);
		intent.putExtra("ACTION", GlobalVar.SYSMESSGE_LISTACTIVITY);
		intent.putExtra("BUSTYPE",bussType);
		return intent;
	}
	// Marks a new system message for the user under the user id followed by IS_NEW_SYS_MSG,
	// notifies with flag 18, shows the badge and system count, and broadcasts SYSMSG_RECEIVE
	// locally.
	private void handleSysMessageReceived(Message msg)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("Application", MODE_PRIVATE);
		misVocie=sharedPreferences.getBoolean("isVocie", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		String key = new StringBuilder(mEntUserId).append("IS_NEW_SYS_MSG").toString();
		editor.putBoolean(key, true);
		editor.commit();

		SysMessage message = (SysMessage)msg.obj;
		notifyService(18, message);
		bv_menu.show();
		mCalendarMenu.showSysMessageNumber(true);
		
		Intent intent = new Intent();
		intent.setAction("SYSMSG_RECEIVE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// Uses arg1, not what, as the code, because MessageHandler switches on arg1.
	private void sendMessage(int arg,Object obj)
	{
		Message message = Message.obtain();
		message.arg1 = arg;
		message.obj = obj;
		mHandler.sendMessage(message);
	}
	
	private void showUserinfo()
	{
		Intent intent = getIntent();
		intent.setClass(this, UserInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	private void showMessageBox()
	{
		Intent intent = getIntent();
		intent.setClass(this, MessageBoxActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	// IsFailure from getIsFailure goes to the meeting screen as 1 or 0.
	private void showMeetingManage(int isFailure) {
		Intent intent = new Intent(this, MeetingTabActivity.class);
		intent.putExtra("IsFailure", isFailure);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showCustomerManage()
	{
		Intent intent = getIntent();
		intent.setClass(this, NewCustomerTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showSalesStatistic()
	{
		Intent intent = getIntent();
		intent.setClass(this, CustomerStatisticTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showProjectList()
	{
		Intent intent = getIntent();
		intent.setClass(this, ProjectListActivity.class);
		startActivity(intent);		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showCuringTask()
	{
		Intent intent = getIntent();
		intent.setClass(this, CuringTaskManageActivity.class);
		startActivity(intent);		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showMoveTrajectory()
	{
		Intent intent = getIntent();
		intent.setClass(this, MoveTrajectoryActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void shareCalendar()
	{
		Intent intent = new Intent(this, ShareActitvity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showMyQuestion()
	{
		Intent intent = getIntent();
		intent.setClass(this, MyQuestionActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showKeyTargets()
	{
		Intent intent = new Intent(this, KeyTargetListActivity.class);
		intent.putExtra("EeID", mEntUserId);
        startActivity(intent);		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	private void invateFriends()
	{
		Intent intent = getIntent();
		intent.setClass(this, PopularizeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showAbout()
	{
		Intent intent = getIntent();
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	private void showLanguageSettings()
	{
		Intent intent = getIntent();
		intent.setClass(this, SystemSettingAvtivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	   	drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	private void showSysMessage() {
		Intent intent = getIntent();
		intent.setClass(this, SysMessageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	// Clears the session fields, then asks the hub to close chat, clears the server-side push tag
	// in the background and tells LtoolsService to log out. jPushSetNull reads ids from GlobalVar,
	// not from the fields cleared here.
	private void handlerLogout() {
		mEntUserId = "";
		mDbName = "";
		mTokenWithDb = "";
		mToken = "";
		mEntId = "";
		mName = "";
		mAvatar = "";
		mRoles = null;

		SignalRCloseChat();
		jPushSetNull();
		loginOut();
	}

	private void logout()
	{
		AlertDialog dialog = DialogUtils.getAlertDialog(this,true)
			.setTitle(getResources().getString(R.string.title_alert))
			.setMessage(getResources().getString(R.string.toast_logout_confirm))
			.setPositiveButton(getResources().getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handlerLogout();
						}
					})
			.setNegativeButton(getResources().getString(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
	}

	// Clears the user's push tag on the server, retrying while the call returns null; the result
	// is only logged.
	private void jPushSetNull()
	{
		new AsyncTask<Object, Void, String>()
		{
			int count = 0;

			@Override
			protected String doInBackground(Object... params)
			{
				String result = null;
				WebServiceRequest logout = new WebServiceRequest(WSUrl.getInstance()
						.wsInformationURL(), "SetNullOfJpushTag");

				HashMap<String, Object> param = new HashMap<>();
				param.put("token", GlobalVar.getTokenWithDb());
				param.put("eeID", GlobalVar.getEntUserId());
				while (count++ < GlobalVar.TRY_CONNECT_COUNT)
				{
					result = logout.request(param);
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
				Log.i("Yikuyiliao","result="+result);
			}
		}.execute();

	}

	private void loginOut()
	{
		Intent loginOutIntent = new Intent(this, LtoolsService.class);
		loginOutIntent.putExtra("ACTION", GlobalVar.ACTION_LOGOUT);
		startService(loginOutIntent);
	}

	// Invokes CloseChat with no arguments; nothing is sent while hub is null.
	public void SignalRCloseChat()
	{
		HubInvokeCallback callback = new HubInvokeCallback()
		{
			public void OnError(Exception ex)
			{
				Log.i("Yikuyiliao", "OnError=" + ex.getMessage());
			}

			public void OnResult(boolean succeeded, String response)
			{
				Log.i("Yikuyiliao", "response=" + response);
			}
		};
		List<Object> args = new ArrayList<>();
		if (hub != null)
		{
			hub.Invoke("CloseChat", args, callback);
		}

	}

	// After confirmation, LtoolsService receives ACTION_STOP_CALENDAR_ACTIVITY and handles the
	// shutdown.
	private void quitApp()
	{
		AlertDialog dialog = DialogUtils.getAlertDialog(this,true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.toast_quit_confirm))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendQuitAppRequest();
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	// Downloads the update package: the old package and its .tmp file are deleted first, then the
	// download starts into the tools directory. The listener writes to the dialog from
	// searchProcess, which must already exist. A successful download whose signature does not
	// match the installed app is deleted and reported as failed; a matching one closes the dialog
	// and opens the installer.
	public void onStartCommand() {
		final String url = WSUrl.getInstance().avatar_URL_Prefix() + "/usercontrol/open/DownloadApkFile?token=";
		String apkUrl = url;
		String strPath = GlobalVar.LTOOLS_DIR;
		File file = new File(strPath + "Ltools.apk");
		file.delete();
		File tmpFile = new File(strPath + "Ltools.apk.tmp");
		tmpFile.delete();
		String fileName = GlobalVar.LTOOLS_DIR + "Ltools.apk";
		down = new FileDownload( fileName, apkUrl);
		down.downLoad();
		
		down.setOnFileDownloadListener(new FileDownload.OnFileDownloadListener() {
			@Override
			public void onDownloadResponse(String path, boolean isSucceed) {
				GlobalVar.logger.d(path);
				if (isSucceed && path != null && !isSignedAsInstalledApp(path)) {
					new File(path).delete();
					toastMsg("下载失败");
				} else if (isSucceed) {
					if (path != null) {
						dialog.dismiss();// 取消提示更新的对话框
						// 提示安装Apk

						Intent i = new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.fromFile(new File(path)),
								"application/vnd.android.package-archive");
						startActivity(i);
					}
				}else {
					toastMsg("下载失败");
				}
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the notification with id app_name after every outcome.
				nm.cancel(R.string.app_name);
			}

			@Override
			public void onProgress(long fileLength,long downloadLength) {
				// Percent done in whole numbers: 512000 of 2048000 bytes gives 25, shown in the
				// title and the progress bar.
				long l = downloadLength * 100 / fileLength;
				int num = (int)l;
				GlobalVar.logger.d(num + "%");
				tv_title.setText("更新中,请稍后! " +num + "%");
				progressBar.setProgress(num);
			}
		});

	}
	
	// Accepts a downloaded package only if it has signatures, has this app's package name, and its
	// signature array equals the installed app's array element by element in order; any lookup
	// failure yields false.
	private boolean isSignedAsInstalledApp(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			return getPackageName().equals(archive.packageName)
					&& own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Builds the non-cancelable progress dialog used by onStartCommand; its cancel button closes
	// the dialog and stops the download. The dialog is shown before the layout is set into its
	// window.
	private void searchProcess() {
		myLayout = new LinearLayout(this);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLayout = (LinearLayout) layoutInflater.inflate(R.layout.progress_dialog, null);
		tv_title = (TextView) myLayout.findViewById(R.id.id_tv_title);
		btn_negative = (Button) myLayout.findViewById(R.id.ib_negative);
		progressBar = (ProgressBar) myLayout.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		dialogBuilder = new AlertDialog.Builder(this);
		dialog = dialogBuilder.show();

		btn_negative.setText("取消");
		btn_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				dialog.dismiss();
				down.closeDownLoad();
			}
		});
		tv_title.setText("更新中,请稍后!");
		dialog.setCancelable(false);
		dialog.getWindow().setContentView(myLayout);
	}
	
	// Checks for a newer version in the background, retrying while null. A reply such as
	// "2.1.0|notes" splits at the first "|" into version "2.1.0" and notes "notes".
	// Version.compare returning 1 means the server version is newer and the update dialog appears;
	// otherwise the up-to-date dialog appears only when alert is true. A null result toasts only
	// when showError is true.
	private void checkAppUpdate(final boolean alert,final boolean showError)
	{
		new AsyncTask<Object, Void, String>()
		{
			int count = 0;

			@Override
			protected String doInBackground(Object... params)
			{
				String result = null;
				CheckAppUpdate mCheckAppUpdate = new CheckAppUpdate();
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
				
				if(result == null)
				{
					if(showError)
					{
						Toast.makeText(CalendarActivity.this, getResources().getString(R.string.toast_check_update_fail), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					int index = result.indexOf("|", 0);
					String verNo = result.substring(0, index);
					String update =result.substring(index+1);

					String localVerNo = Version.getLocalVersion(CalendarActivity.this);
					if (Version.compare(verNo , localVerNo) == 1)
					{
						DialogUtils.getAlertDialog(CalendarActivity.this,true)
							.setTitle(getResources().getString(R.string.title_alert))
								.setMessage("检测到新版本"+verNo+"\r\n主要更新如下：\r\n"+update)
								.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// searchProcess must run before onStartCommand, since
											// the download listener updates the dialog it creates.
											searchProcess();
											onStartCommand();
										}
									})
							.setNegativeButton(getResources().getString(R.string.btn_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create().show();
					}
					else
					{
						if(alert)
						{
							DialogUtils.getAlertDialog(CalendarActivity.this,true)
									.setTitle(getResources().getString(R.string.title_alert))
									.setMessage(getResources().getString(R.string.toast_latest_version))
									.setPositiveButton(getResources().getString(R.string.btn_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
						}
					}
				}
			}
		}.execute();
	}
	
	// Hands the stop request to LtoolsService with ACTION_STOP_CALENDAR_ACTIVITY.
	private void sendQuitAppRequest()
	{
		Intent quitIntent = new Intent(this, LtoolsService.class);
		quitIntent.putExtra("ACTION", GlobalVar.ACTION_STOP_CALENDAR_ACTIVITY);
		startService(quitIntent);
	}

	// Registered with LocalBroadcastManager, so only RECONNECT_SIGNALR broadcasts sent inside this
	// app reach it.
	private void initFinishReceiver()
	{
		mFinishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter("RECONNECT_SIGNALR");
		LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, intentFilter);
	}
	
	// Loads tasks for a date range. With no network it toasts and returns. A month range (start
	// differs from end) updates Res and Task and refreshes the grid, but only if the range still
	// matches mCalAdapter; a reply for an older month is dropped. Every accepted reply replaces
	// the list with its tasks and rebuilds the summary for selDate.
	private void accessCalendarTask(final String startDate,final String endDate,final String selDate)
	{
		if(LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED)
		{
			toastMsg("无法连接网络,请检查网络状况!");
			return;
		}
		HashMap<String,Object> map = new HashMap<>();
		map.put("token", mTokenWithDb);
		map.put("emID", mEntUserId);
		map.put("startDate", startDate);
		map.put("endDate", endDate);
		map.put("selDate", selDate);

		final WebApi web = new WebApi(map,"GetAllTempTaskList");

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				if(response!=null)
				{
					CalendarTaskResult calRes=mGson.fromJson(response.toString(), CalendarTaskResult.class);
					if(!startDate.equals(endDate))
					{
						// Drops stale replies: after flipping months, a reply for the earlier
						// range no longer equals the adapter's start and end.
						if(!startDate.equals(mCalAdapter.getStartDate()) || !endDate.equals(mCalAdapter.getEndDate()))
						{
							return;
						}
						mCalendarTaskRes.Res=calRes.Res;
						mCalendarTaskRes.Task=calRes.Task;
						mCalAdapter.notifyDataSetChanged();
					}
					mCalendarTaskList.clear();
					int length = calRes.Task.size();
					for(int i=0;i<length;i++)
					{
						mCalendarTaskList.add(calRes.Task.get(i));
					}
					mTaskItemAdapter.notifyDataSetChanged();
					updateTaskSummary(selDate);
				}else
				{
					String strFail = getResources().getString(R.string.toast_fail);
					Toast.makeText(CalendarActivity.this,strFail, Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count=0;
			@Override
			public void onErrorResponse(VolleyError error) {
				// Retries through requestAgain while the counter is at most TRY_CONNECT_COUNT:
				// with 3, errors at counts 0 to 3 retry and the fifth error shows the failure
				// toast.
				if(count++>GlobalVar.TRY_CONNECT_COUNT)
				{
					String strFail =mResources.getString(R.string.toast_fail);
					Toast.makeText(CalendarActivity.this,strFail, Toast.LENGTH_SHORT).show();
				}else
				{
					web.requestAgain();
				}
			}
		};
		web.request(listener, errorListener);
	}
	// Handles only RECONNECT_SIGNALR and rebuilds the hub connection with no pending intent.
	class FinishReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String acton = intent.getAction();					
				if (acton != null && !acton.isEmpty() && "RECONNECT_SIGNALR".equals(acton))
				{
					initChatHub(null, true);
					Log.i("Yikuyiliao","RECONNECT_SIGNALR");
				}
			}
		}
	}
	// Holds the activity weakly, so queued messages neither keep a destroyed activity alive nor
	// run once it is collected.
	static class MessageHandler extends Handler
	{
		private WeakReference<CalendarActivity> mWeekReference;
		
		public MessageHandler(CalendarActivity activity)
		{
			mWeekReference = new WeakReference<>(activity);
		}
		
		@Override
        public void handleMessage(Message msg)
		{
			CalendarActivity activity = mWeekReference.get();	
			if(activity != null)
			{
				switch(msg.arg1)
				{
				     case MESSAGE_CHAT_MESSAGE_RECEIVED:
						 	activity.handleChatMessageReceived(msg);
	                        break;
	                    case MESSAGE_SYS_MESSAGE_RECEIVED:
							activity.handleSysMessageReceived(msg);
	                        break;
	                    default:
	                        break;
				}
			}
		}
	}

	// Ignored until a connection object exists. The intent is tagged with its type; when connected
	// it is handled now, otherwise initChatHub builds a new connection and userConnect replays the
	// intent after a successful registration.
	public class MessageSendRequestReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (con != null && intent != null)
			{
				String action = intent.getAction();
				int type = 0;
				if ("ltools.message.send.request".equals(action))
				{
					type = TYPE_CHAT_MSG;
				}
				else if ("ltools.action.chat.help".equals(action))
				{
					type = TYPE_SYS_MSG;
				}
				if (type > 0)
				{
					intent.putExtra(MSG_TYPE, type);
					if (con.getCurrentState().getState() == ConnectionState.Connected)
					{
						handleRequest(intent);
					}
					else
					{
						// 连接未就绪时重连，连上后再处理请求
						initChatHub(intent, true);
					}
				}
			}
		}
	}
	
	private void initChatHelpReceiver()
	{
		mChatHelpReceiver = new ChatHelpReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.action.chat.help");
		registerReceiver(mChatHelpReceiver,intentFilter, BROADCAST_PERMISSION, null);
	}
	
	// Like MessageSendRequestReceiver but for chat-help: handled now when connected, otherwise
	// replayed through reInitChatHub; nothing happens while con is null.
	public class ChatHelpReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (con != null)
			{
				if(con.getCurrentState().getState() == ConnectionState.Connected)
				{	
					handleChatHelpMessage(intent);
				}
				else
				{					
					reInitChatHub(intent);
				}
			}
		
		}
		
	}
	// Builds a replacement connection with a fresh transport, without the login check initChatHub
	// makes. On Connected it registers the user with a fifth argument true and, on success,
	// replays the chat-help intent. A connection error stops it. Only addMessage is registered on
	// this connection.
	private void reInitChatHub(final Intent intent)
	{
		releaseSignalR();
		con = new HubConnection(mChatUrl, this,  new LongPollingTransport())
		{
			public void OnStateChanged(StateBase oldState, StateBase newState)
			{
				switch (newState.getState())
				{
					case Connected:
						HubInvokeCallback callback = new HubInvokeCallback()
						{
							@Override
							public void OnError(Exception ex)
							{
								
							}

							@Override
							public void OnResult(boolean succeeded, String response)
							{
								if (succeeded)
								{
									if (intent != null)
									{
										handleChatHelpMessage(intent);
									}
								}
							}
						};

						List<Object> args = new ArrayList<>(5);

						args.add(mEntUserId);
						args.add(mName);
						args.add(mEntId);
						
						mJPushTag = LtoolsApplication.getJPushTag(CalendarActivity.this);
						args.add(mJPushTag);
						
						args.add(true);
						
						if (hub != null)
						{
							hub.Invoke("userConnect", args, callback);
						}
						break;

					default:
						break;
				}
			}

			@Override
			public void OnError(Exception exception)
			{
				con.Stop();
			}
		};
		
		 
		try
		{
			hub = con.CreateHubProxy("chatHub");
		} catch (OperationApplicationException e)
		{
			e.printStackTrace();
			return;
		}
		
		hub.On("addMessage", new HubOnDataCallback()
		{
			@Override
			public void OnReceived(JSONArray args)
			{
				// Reads indices 1 and 3 directly, so it expects the server's four-part message
				// shape.
				if (args.opt(1).toString().equals("CHAT"))
				{
					receiveChatMessage(args.opt(3).toString());
				} 
				else if (args.opt(1).toString().equals("SYS"))
				{
					receiveSysMessage(args.opt(3).toString());
				}
			}
		});

		
		con.Start();
	}
	// Reads the "Type" extra: 1 marks a chat window open, 2 marks messages read, 3 asks the hub to
	// send system messages; other values do nothing.
	private void handleChatHelpMessage(Intent intent)
	{
		int	type = intent.getIntExtra("Type", 0);		
		if (type == 1)
		{
			//SetOpenWin
			SetChatWindowOpen(intent);
		}
		else if (type == 2)
		{
			//MarkReadedMsg		
			markMessageReaded(intent);
		}
		else if (type == 3)
		{
			sendSysMessage();
		}
	}
	
	// Invokes SetOpenWin with the key businessType_recId (BusinessType "5" and RecId "abc" give
	// "5_abc"), true and "0"; replies are ignored.
	private void SetChatWindowOpen(Intent intent)
	{
		final String businessType = intent.getStringExtra("BusinessType");
		final String recId = intent.getStringExtra("RecId");
		HubInvokeCallback callback = new HubInvokeCallback()
		{
			public void OnError(Exception ex)
			{

			}
			
			public void OnResult(boolean succeeded, String response)
			{
			}
		};
		
		List<Object> args = new ArrayList<>(3);
		args.add(new StringBuilder(businessType).append("_").append(recId).toString());
		args.add(true);
		args.add("0");
		
		if (hub != null)
		{
			hub.Invoke("SetOpenWin", args, callback);
		}
	}
	
	// Invokes MarkReadedMsg with record id, business type and message type, in that order.
	private void markMessageReaded(Intent intent)
	{
		final String businessType = intent.getStringExtra("BusinessType");
		final String recId = intent.getStringExtra("RecId");
		final String msgType = intent.getStringExtra("MessageType");
		HubInvokeCallback callback = new HubInvokeCallback()
		{
			public void OnError(Exception ex)
			{

			}
			
			public void OnResult(boolean succeeded, String response)
			{
			
			}
		};
		
		List<Object> args = new ArrayList<>(3);
		args.add(recId);
		args.add(businessType);
		args.add(msgType);
		
		if (hub != null)
		{
			hub.Invoke("MarkReadedMsg", args, callback);
		}
	}
	
	// Invokes SendSysMsg_v2 with user id, name, enterprise id, terminal and push tag; the reply
	// only produces an empty log line.
	private void sendSysMessage()
	{
		HubInvokeCallback callback = new HubInvokeCallback()
		{
			public void OnError(Exception ex)
			{

			}
			
			public void OnResult(boolean succeeded, String response)
			{
				GlobalVar.logger.i("");
			}
		};
		
		List<Object> args = new ArrayList<>(4);
		args.add(mEntUserId);
		args.add(mName);
		args.add(mEntId);
		args.add(mTerminal);
		
		mJPushTag = LtoolsApplication.getJPushTag(this);
		args.add(mJPushTag);
		if (hub != null)
		{
			hub.Invoke("SendSysMsg_v2", args, callback);
		}
	}
	// Last reported address and coordinates, written by the location listener and read by
	// AddMoveTrajectory.
	private String mAddress;
	private double mLastLatitude;
	private double mLastLongitude;
	// Uploads one trajectory record: a new GUID, this user, the last address and coordinates
	// narrowed to float, the current time and IsShare 1, sent as a one-element JSON array. The
	// result callback clears isLocation so the locate button can trigger again, then toasts the
	// error or the address.
	private void AddMoveTrajectory()
	{
		HashMap<String,Object> map = new HashMap<>();
		map.put("token", mTokenWithDb);
		ArrayList<Move> tempList = new ArrayList<>();
		Move mMove = new Move();
		mMove.EeID = mEntUserId;
		mMove.Id = GUIDCreator.generate();
		mMove.BusinessType = GlobalVar.BUSINESSTYPE_TRAJECTORY;
		mMove.Address = mAddress;
		mMove.Latitude = (float)mLastLatitude;
		mMove.Longitude = (float)mLastLongitude;
		mMove.RecTime = DateFormatHelper.getCurrentDate();
		mMove.IsShare = 1;
		tempList.add(mMove);
		map.put("moveTrajectory", mGson.toJson(tempList));
		AddMoveTrajectory addMoveTrajectory = new AddMoveTrajectory(new OnResultListener()
		{
			@Override
			public void OnResult(String result)
			{
				isLocation = false;
				if(result==null)
				{
					toastMsg(R.string.toast_upload_fail);
				}
				else
				{
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if(ri.IsError)
					{
						toastMsg(ri.ErrorInfo);
					}
					else
					{
						toastMsg(getResources().getString(R.string.toast_uoload_data_success)+"："+mAddress+"!");
					}
				}

			}
		});
		addMoveTrajectory.request(map);	
		
	}
	// Creates and configures the client once: GPS on, full address, bd09ll coordinates and a 60000
	// ms scan interval; later calls reuse it.
	private void initLocationClient() {
		if(mLocClient ==null)
		{
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setAddrType("all");
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(60000);
			mLocClient.setLocOption(option);
		}
	}
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Acts only while an upload is pending. A latitude or longitude of exactly 0 keeps the
			// previous value, so a fix at 0 leaves the last known coordinate in place. One upload
			// is made and the client is stopped, giving one fix per button press.
			if(isLocation){
			if (location == null)
				return;
			mLastLatitude = location.getLatitude()==0 ? mLastLatitude:location.getLatitude();				mLastLongitude = location.getLongitude() == 0 ? mLastLongitude:location.getLongitude();	
			mAddress = location.getAddrStr();
			
			AddMoveTrajectory();
			mLocClient.stop();
		}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	// Sets the voice flag from the isVocie extra, defaulting to true; the message handlers reload
	// the flag from preferences before each notification.
	public class VocieSystemReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			misVocie=intent.getBooleanExtra("isVocie", true);

		}
		
	}
}
