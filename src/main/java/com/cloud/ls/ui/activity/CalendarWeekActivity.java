/*
 * Shows one week of a calendar as three swipeable grids above a list of the selected day's
 * entries, and routes each entry to server actions or detail screens. The three grids hold the
 * previous, current and next week. Arrow taps and flings shift calStartDate, clear the grid marks
 * and ask the server for the new seven-day range; when the slide animation ends, the three grids
 * are rebuilt around that start date. All grids read one shared CalendarTaskResult, and the list
 * adapter reads mCalendarTaskList, so server replies and returned activity results edit those two
 * objects in place and then notify the adapters. Network actions run in AsyncTasks that retry
 * while the reply is null and then patch the list entry and week marks from the returned
 * ReturnInfo, while a right-side sliding menu and two broadcast receivers connect the screen to
 * other features, unread counts and an app-wide quit signal.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.cloud.R;
import com.cloud.ls.adapter.TaskItemAdapter;
import com.cloud.ls.adapter.WeekGridViewAdapter;
import com.cloud.ls.api.CalendarTempTask;
import com.cloud.ls.api.CheckAppUpdate;
import com.cloud.ls.api.DeleteTempTaskById;
import com.cloud.ls.api.MsgUnread;
import com.cloud.ls.api.TempTaskAccept;
import com.cloud.ls.api.TempTaskDetailAccess;
import com.cloud.ls.api.TempTaskDetailUpdateAccess;
import com.cloud.ls.api.TempTaskRecall;
import com.cloud.ls.api.TipsManage;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.bean.CalendarTaskResult;
import com.cloud.ls.bean.ComplexItem;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.Task;
import com.cloud.ls.bean.TempTaskDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.listener.OnMenuItemClickListener;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.listener.OnTaskItemClickListener;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerTabActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CalendarGridView;
import com.cloud.ls.ui.view.CalendarMenu;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.SlidingMenu;
import com.cloud.ls.util.DensityUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.NumberHelper;
import com.cloud.ls.util.TaskOperation;
import com.cloud.ls.util.Version;
import com.cloud.ls.util.WeekUtils;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as the touch listener of all three week grids, so every touch on whichever grid is showing
 * goes through the single GestureDetector in mGesture.
 */
public class CalendarWeekActivity extends BaseFragmentActivity implements View.OnTouchListener{

	/**
	 * A horizontal fling counts only when the finger travels more than this many pixels along x; a
	 * downward drag past the same distance is consumed without any action.
	 */
	private final int SWIPE_MIN_DISTANCE = 100;
	/**
	 * Minimum absolute horizontal velocity in pixels per second, as GestureDetector reports it; a
	 * 150-pixel move at 150 px/s is ignored, while the same move at 300 px/s changes the week.
	 */
	private final int SWIPE_THRESHOLD_VELOCITY = 200;
	private ImageButton ibtn_trigger,ib_operate;
	private ImageView iv_pre_month, iv_next_month,iv_search,iv_logo;
	private TextView tv_day,tv_summary;
	private ViewFlipper viewFlipper;
	private RelativeLayout rl_calendar;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private GridView mFirstGridView,mCurrentGridView,mNextGridView;
	/**
	 * Adapters for the previous, current and next week grids, all rebuilt by createGridView and
	 * all sharing mCalendarTaskRes; only mCurrentGridAdapter is notified after data changes and
	 * supplies the start and end dates passed to child screens.
	 */
	private WeekGridViewAdapter mFirstGridAdapter,mCurrentGridAdapter,mNextGridAdapter;
	private SlidingMenu slidingMenu;
	private CalendarMenu mCalendarMenu;
	private ListView lv_task;
	private Button btn_contact,btn_back_today,btn_locate;
	private MessageReceiver mMessageReceiver;
	private CustomProgressDialog mCustomProgressDialog;
	private MsgUnread mMsgUnread;
	/**
	 * One Gson instance parses the role codes and every server reply handled in this activity.
	 */
	private static Gson mGson = new Gson();
	private BadgeView bv_menu;
	/**
	 * Role codes parsed in onCreate from a JSON integer array; ib_operate checks them to choose
	 * which operation list to offer.
	 */
	private ArrayList<Integer> mRoles = new ArrayList<Integer>();
	/**
	 * Request codes for startActivityForResult that onActivityResult switches on; editTips picks
	 * between the two tip codes by its operation argument, and the withdraw path of
	 * confirmRecallTempTask reuses REQUEST_CODE_EDIT_TASK.
	 */
	private static final int REQUEST_CODE_COMMIT_TASK = 17,
                             REQUEST_CODE_SENDBACK_TASK = 18,
                             REQUEST_CODE_SUPERVISE_TASK = 19,
                             REQUEST_CODE_TASK_DETAIL = 20,
                             REQUEST_CODE_ADD_TASK = 21,
                             REQUEST_CODE_ADD_TIPS = 22,
                             REQUEST_CODE_UPDATE_TIPS = 23,
                             REQUEST_CODE_EDIT_TASK = 35;

	private TempTaskDetailUpdateAccess mTempTaskUpdateDetailAccess = new TempTaskDetailUpdateAccess();
	private Calendar calSelected = Calendar.getInstance(); // 选择的日期
	private Calendar calStartDate = Calendar.getInstance(); // 当前周显示的起始日期
	/**
	 * Marks for the displayed week, held in one object given to all three grid adapters, so
	 * assigning Res here changes what every grid draws once its adapter is notified.
	 */
	private CalendarTaskResult mCalendarTaskRes;
	private String mTokenWithDb;
	private String mEntId;
	private String mEntUserId;
	/**
	 * Selected day as yyyy-MM-dd text from mYmdFormat; list requests, the summary and several
	 * intents use it, and it is compared as a plain string with dates returned by child screens.
	 */
	private String mSelectedDate;
	private String mAddress;
	private DeleteTempTaskById mDeleteTempTaskById = new DeleteTempTaskById();
	private Calendar calToday = Calendar.getInstance(); //当天
	private GestureDetector mGesture = null;

	/**
	 * Entries shown in lv_task; mTaskItemAdapter holds this same list object, so it is only
	 * changed in place (clear, add, remove, field updates) and never replaced.
	 */
	private ArrayList<CalendarTask> mCalendarTaskList = new ArrayList<CalendarTask>();
	private TaskItemAdapter mTaskItemAdapter;

	private TempTaskAccept mTempTaskAccept = new TempTaskAccept();
	private TempTaskRecall mTempTaskRecall = new TempTaskRecall();
	private TipsManage mTipsManage = new TipsManage();
	private CheckAppUpdate mCheckAppUpdate = new CheckAppUpdate();
	private FinishReceiver mFinishReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * The AUTO_LOGIN key, its off value and the preferences file name below are used only by
	 * setLoginFlag during logout.
	 */
	private final String AUTO_LOGIN = "AUTO_LOGIN";
	private final int AUTO_NO = 0;
	private final String FILE_NAME = "Application";

	/**
	 * Creates the shared result object before onCreate runs, so it already exists when
	 * createGridView hands it to the three adapters.
	 */
	public CalendarWeekActivity() {
		mCalendarTaskRes = new CalendarTaskResult();
	}

	/**
	 * Steps the shown week back by one and clears the marks, so no grid keeps drawing the old
	 * week's marks while the request is pending. It then makes the new week's first day the
	 * selected date and fetches that week. It is called right after showPrevious, so the grids are
	 * rebuilt from the moved calStartDate only when the slide animation ends.
	 */
	private void setPrevViewItem() {
		calStartDate.add(Calendar.WEEK_OF_MONTH, -1);
        mCalendarTaskRes.Res = null;
        mSelectedDate = mYmdFormat.format(calStartDate.getTime());
        tv_day.setText(mSelectedDate);
        accessCurrentWeekTask();
	}

	/**
	 * Mirrors setPrevViewItem one week forward; the next arrow and a left fling both call it right
	 * after showNext.
	 */
	private void setNextViewItem() {
		calStartDate.add(Calendar.WEEK_OF_MONTH, 1);
        mCalendarTaskRes.Res = null;
        mSelectedDate = mYmdFormat.format(calStartDate.getTime());
        tv_day.setText(mSelectedDate);
        accessCurrentWeekTask();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar_week);
		mEntUserId = GlobalVar.getEntUserId();
		mEntId = GlobalVar.getEntId();
		mTokenWithDb = GlobalVar.getTokenWithDb();
		// Role codes arrive as a JSON integer array string; when that string is null or empty,
		// mRoles stays empty and ib_operate then offers the list without the day-list entry.
		String roles = GlobalVar.getRolesCode();
		if (roles != null && !roles.isEmpty()) {
			Integer[] intArray = mGson.fromJson(roles, Integer[].class);
			for (int i = 0; i < intArray.length; i++) {
				mRoles.add(intArray[i]);
			}
		}

		// The local broadcast manager must exist before initFinishReceiver registers with it.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		initFinishReceiver();
		// initView must run before init, because init fills views that initView looked up;
		// MsgUnread is built last because it needs the menu fragment from initView and the badge
		// created in init.
		initView();
		init();
	    mMsgUnread = new MsgUnread(bv_menu, mCalendarMenu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered during creation, so each is unregistered here: the message
		// receiver from the global registry and the finish receiver from the local manager.
		unregisterReceiver(mMessageReceiver);
		mLocalBroadcastManager.unregisterReceiver(mFinishReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies touch state; a cancelled child screen leaves the list and the
		// marks as they were.
		if(resultCode == RESULT_OK){
			// -1 is the default when the extra is missing, and the commit, send-back, supervise
			// and edit branch treats it as "no status to apply".
			int taskStatus = data.getIntExtra("TaskStatus", -1);
			String calPoint = data.getStringExtra("CalPoint");
			String id = data.getStringExtra("ID");
			String startDate = data.getStringExtra("StartDate");
			String endDate = data.getStringExtra("EndDate");
			String title = data.getStringExtra("Title");
			String date = data.getStringExtra("Date");
			switch (requestCode) {
			// For a new task, each day from StartDate to EndDate inclusive is compared with the
			// selected day, and one entry is added on the first match. For example, a task
			// spanning the day before through the day after the selection matches on the second
			// pass, and the loop stops there.
			case REQUEST_CODE_ADD_TASK:
				Calendar cal = Calendar.getInstance();
				Date sDate,eDate;
				try {
					sDate = mYmdFormat.parse(startDate);
					eDate = mYmdFormat.parse(endDate);
				} catch (ParseException e) {
					e.printStackTrace();
					break;
				}
				// A do-while makes sure a one-day task, whose start equals its end, is still
				// compared once.
				do {
					String cDate = mYmdFormat.format(sDate);
					if (cDate.equals(mSelectedDate)) {
						CalendarTask ct = new CalendarTask();
						ct.T = title;
						ct.F = taskStatus;
						ct.ID = id;
						mCalendarTaskList.add(ct);
						mTaskItemAdapter.notifyDataSetChanged();
						break;
					}
					// Advancing through Calendar rolls correctly over month and year boundaries.
					cal.setTime(sDate);
					cal.add(Calendar.DATE, 1);
					sDate = cal.getTime();
				} while (!sDate.after(eDate));
				// The returned marks replace the week's marks whether or not the new task falls on
				// the selected day.
				mCalendarTaskRes.Res = calPoint;
				mCurrentGridAdapter.notifyDataSetChanged();				
				break;
			case REQUEST_CODE_COMMIT_TASK:
			case REQUEST_CODE_SENDBACK_TASK:
            case REQUEST_CODE_SUPERVISE_TASK:
            case REQUEST_CODE_EDIT_TASK:
            	// Both returned marks and a status are needed; without either, the reply changes
            	// nothing.
            	if (calPoint != null && taskStatus != -1) {
	            	mCalendarTaskRes.Res = calPoint;
	            	mCurrentGridAdapter.notifyDataSetChanged();	
	            	
	            	// Only the first entry whose ID matches gets the new value of F; with no
	            	// match, the list is refreshed unchanged.
	            	int listSize = mCalendarTaskList.size();
	            	for (int i = 0; i < listSize; i++) {
	            		if (mCalendarTaskList.get(i).ID.equals(id)) {
	            			mCalendarTaskList.get(i).F = taskStatus;
	            			break;
	            		}
	    			}
	            	mTaskItemAdapter.notifyDataSetChanged();
	            	// The summary is recounted because the new value of F may move the entry
	            	// between the task and tip counts.
	            	updateTaskSummary(mSelectedDate);
            	}
            	break;
            // After the detail screen returns OK, the entry with the returned ID is removed; the
            // marks and the summary are left as they were.
            case REQUEST_CODE_TASK_DETAIL:
            	Iterator<CalendarTask> mIterator = mCalendarTaskList.iterator();
        		while (mIterator.hasNext()) {
        			CalendarTask calendarTask = mIterator.next();
        			if (calendarTask.ID.equals(id)) {
            			mIterator.remove();
            			break;
            		}
        		}
        		mTaskItemAdapter.notifyDataSetChanged();
            	break;
            case REQUEST_CODE_ADD_TIPS:
            	date = data.getStringExtra("Date");
            	// A new tip joins the list only when its Date equals the selected day, but the
            	// summary is recounted in every case.
            	if (date.equals(mSelectedDate)) {
					CalendarTask ct = new CalendarTask();
					ct.T = title;
					ct.F = taskStatus;
					ct.ID = id;
					mCalendarTaskList.add(ct);
					mTaskItemAdapter.notifyDataSetChanged();
				}
            	updateTaskSummary(mSelectedDate);
            	break;
            case REQUEST_CODE_UPDATE_TIPS:
            	date = data.getStringExtra("Date");
            	int listSize = mCalendarTaskList.size();
            	// An edited tip keeps its row and gets its new T text while it is still dated on
            	// the selected day; otherwise its row is dropped from this day's list.
            	if (mSelectedDate.equals(date)) {
                	for (int i = 0; i < listSize; i++) {
                		if (mCalendarTaskList.get(i).ID.equals(id)) {
                			mCalendarTaskList.get(i).T = title;
                			mTaskItemAdapter.notifyDataSetChanged();
                			break;
                		}
        			}
                }
                else {
                	for (int i = 0; i < listSize; i++) {
                		if (mCalendarTaskList.get(i).ID.equals(id)) {
                			mCalendarTaskList.remove(i);
                			mTaskItemAdapter.notifyDataSetChanged();
                			break;
                		}
        			}
                }
            	// A tip deleted in the detail screen returns only TipsId and no marks.
            	if (calPoint != null) {
            		mCalendarTaskRes.Res = calPoint;
            		mCurrentGridAdapter.notifyDataSetChanged();
            	}
            	break;
        	default:
        		break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A progress dialog is made on resume only if none exists yet.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
		// Refreshes the unread badge each time the screen comes back to the foreground.
		mMsgUnread.queryUnread();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open side menu; otherwise the task moves to the background and this
		// activity keeps running instead of finishing.
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean handled = false;
		// The hardware menu key opens or closes the side menu, and every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void initView() {		
		rl_calendar = (RelativeLayout) findViewById(R.id.rl_calendar);
		lv_task = (ListView) findViewById(R.id.lv_task);
		tv_day = (TextView) this.findViewById(R.id.tv_day);
		tv_summary = (TextView) this.findViewById(R.id.tv_summary);
		ibtn_trigger = (ImageButton) this.findViewById(R.id.ibtn_right_menu);
		ib_operate = (ImageButton) this.findViewById(R.id.ib_operate);
		btn_contact = (Button) this.findViewById(R.id.btn_contact);
		btn_back_today = (Button) this.findViewById(R.id.btn_back_today);
		iv_pre_month = (ImageView) this.findViewById(R.id.iv_pre_month);
		iv_next_month = (ImageView) this.findViewById(R.id.iv_next_month);
		iv_search = (ImageView) this.findViewById(R.id.iv_search);
		iv_logo = (ImageView) this.findViewById(R.id.iv_logo);
		btn_locate = (Button) this.findViewById(R.id.btn_locate);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// The header starts on today, and the summary below shows zero counts until the first week
		// request returns.
		tv_day.setText(mYmdFormat.format(calToday.getTime()));
		
		// TOUCHMODE_NONE stops a swipe over the content from opening this right-side menu; only
		// ibtn_trigger, the menu key and the menu's own item handler toggle it.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowDrawable(R.drawable.shadow_right);
		slidingMenu.setShadowWidth(30);
		slidingMenu.setBehindOffset(200);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		FragmentManager fm = this.getSupportFragmentManager();
		mCalendarMenu = new CalendarMenu();
		mCalendarMenu.setOnClickListener(menuItemClickListener);
		// The menu fragment reports the chosen item's index to menuItemClickListener.
		fm.beginTransaction().replace(R.id.menu_frame, mCalendarMenu).commit();
		// Month comes from calToday and day from calSelected; both still hold the moment of
		// creation at this point.
		int month = calToday.get(Calendar.MONTH) + 1;
		int day = calSelected.get(Calendar.DAY_OF_MONTH);
		tv_summary.setText(month + "月" + day + "日   任务:0  日程:0");

		iv_pre_month.setOnClickListener(onPreMonthClickListener);
		iv_next_month.setOnClickListener(onNextMonthClickListener);

        ibtn_trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });

		// Tapping the logo switches to CalendarActivity and finishes this screen, the same as menu
		// index 0.
		iv_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarWeekActivity.this, CalendarActivity.class);
				intent.putExtra("isUpdate", false);
				CalendarWeekActivity.this.startActivity(intent);
				CalendarWeekActivity.this.finish();
			}
		});
		
		ib_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] operations;
				// Either of two role codes unlocks the complete operation list; every other user
				// gets the list without the day list.
				if (mRoles.contains(1048576) || mRoles.contains(4)) {
					operations = getResources().getStringArray(R.array.operations_complete);
				}
				else {
					operations = getResources().getStringArray(R.array.operations_without_daylist);
				}
				DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
				.setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(operations, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Choice 0 opens a new tip, 1 a new task and 2 the day list; index 2 can
						// only be picked when the shown array has a third entry.
						if (which == 0) {
							editTips("", "0");
						} else if (which == 1) {
							addTempTask();
						} else if (which == 2) {
							checkDayList();
						}
					}
				})
				.show();
				
			}			
		});	

		btn_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEnterpriseAddressBook();
			}
		});

        btn_back_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToday();
            }
        });

		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarWeekActivity.this, TaskSearchMainActivity.class);
				CalendarWeekActivity.this.startActivity(intent);
				CalendarWeekActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
	}

	private void init() {
		// calStartDate must hold the week's start before generateContetView runs, because
		// createGridView reads it to date the three grids.
		initWeekGridView(calToday);
		generateContetView(rl_calendar);
		
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// Each of the four slide animations calls createGridView when it ends, so the grids are
		// rebuilt around the already moved calStartDate.
		slideLeftIn.setAnimationListener(animationListener);
		slideLeftOut.setAnimationListener(animationListener);
		slideRightIn.setAnimationListener(animationListener);
		slideRightOut.setAnimationListener(animationListener);

		bv_menu = new BadgeView(this, ibtn_trigger);
		bv_menu = new BadgeView(this, ibtn_trigger);
		bv_menu.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		new DensityUtil();
		// The badge is a 12 dp square, converted to pixels for this screen's density.
		int px = DensityUtil.dip2px(this, 12f);
		bv_menu.setWidth(px);
		bv_menu.setHeight(px);
		bv_menu.setText("8");
		bv_menu.setTextColor(this.getResources().getColor(R.color.transparency));
		// All three grids pass their touches through onTouch into this detector.
		mGesture = new GestureDetector(this, new GestureListener());
		// The adapter is built over mCalendarTaskList itself, which is why every later change
		// edits that list in place.
		mTaskItemAdapter = new TaskItemAdapter(this, mCalendarTaskList, mTaskItemClickListener);
		lv_task.setAdapter(mTaskItemAdapter);
		// The selected day starts as today, and the first week request uses it for the list and
		// the summary.
		mSelectedDate = mYmdFormat.format(calToday.getTime());
		accessCurrentWeekTask();
        initMessageReceiver();//注册消息接收器
	}

	/**
	 * Creates a new ViewFlipper holding freshly built week grids and adds it to the layout;
	 * backToday removes the old flipper first, so only one stays attached.
	 */
	private void generateContetView(RelativeLayout layout) {
		viewFlipper = new ViewFlipper(this);
		createGridView();
		RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(viewFlipper, params_cal);
	}

	/**
	 * Builds grids dated one week before, at and one week after calStartDate. Each uses its own
	 * Calendar copy, so the offsets never move calStartDate itself.
	 */
	private void createGridView() {
		Calendar prevCalendar = Calendar.getInstance();
		Calendar currentCalendar = Calendar.getInstance();
		Calendar lastCalendar = Calendar.getInstance();
		prevCalendar.setTime(calStartDate.getTime());
		currentCalendar.setTime(calStartDate.getTime());
		lastCalendar.setTime(calStartDate.getTime());

		mFirstGridView = new CalendarGridView(this);
		prevCalendar.add(Calendar.WEEK_OF_MONTH, -1);
		mFirstGridAdapter = new WeekGridViewAdapter(this, prevCalendar,
				mCalendarTaskRes);
		mFirstGridView.setAdapter(mFirstGridAdapter);

		mCurrentGridView = new CalendarGridView(this);
		mCurrentGridAdapter = new WeekGridViewAdapter(this, currentCalendar,
				mCalendarTaskRes);
		mCurrentGridView.setAdapter(mCurrentGridAdapter);

		mNextGridView = new CalendarGridView(this);
		lastCalendar.add(Calendar.WEEK_OF_MONTH, 1);
		mNextGridAdapter = new WeekGridViewAdapter(this, lastCalendar,
				mCalendarTaskRes);
		mNextGridView.setAdapter(mNextGridAdapter);

        // Each grid passes touches to this activity's onTouch, so flings and taps work on
        // whichever grid is showing.
        mCurrentGridView.setOnTouchListener(this);
        mFirstGridView.setOnTouchListener(this);
        mNextGridView.setOnTouchListener(this);
		// 刷新视图
		if (viewFlipper.getChildCount() != 0) {
			viewFlipper.removeAllViews();
		}
		// Children are added as current, next, previous. With the current week at index 0,
		// showNext moves to index 1 and showPrevious wraps round to index 2, which is how the
		// arrows and flings reach the right neighbour.
		viewFlipper.addView(mCurrentGridView);
		viewFlipper.addView(mNextGridView);
		viewFlipper.addView(mFirstGridView);

		StringBuilder textDate = new StringBuilder();
		textDate.append(calStartDate.get(Calendar.YEAR)).append("-")
				.append(NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1));
	}	

	/**
	 * Sets calStartDate to the first day of the given calendar's week, as WeekUtils computes it.
	 */
	private void initWeekGridView(Calendar c) {
		calStartDate = WeekUtils.getStartDate(c);	
	}
	
	/**
	 * Counts list entries whose F has bit 0x200000 set as tips and all others as tasks, then
	 * writes month/day with both counts. For F values 0x200000, 0 and 0x200001, the result is two
	 * tips and one task. The date must be yyyy-MM-dd, because month and day are the second and
	 * third parts after splitting on '-'.
	 */
	private void updateTaskSummary(String date) {
		int taskNum = 0, tipNum = 0;
		int size = mCalendarTaskList.size();
		for (int i = 0; i < size; i++) {
			if ((mCalendarTaskList.get(i).F & 0x200000) > 0) {
				tipNum++;
			}
			else {
				taskNum++;
			}
		}
		String month = date.split("-")[1];
		String day = date.split("-")[2];
		String labelTaskNum = getResources().getString(R.string.label_task_num);
		String labelTipsNum = getResources().getString(R.string.label_tips_num);
		tv_summary.setText(month + "/" + day + "   " + labelTaskNum + taskNum + "  " + labelTipsNum + tipNum);
	}
	
	// 按本周显示
	private void accessCurrentWeekTask() {
		// Requests the seven days from calStartDate through six days later, while keeping the
		// selected day for the list; a range whose ends differ is what accessCalendarTask treats
		// as a week request.
		Date fromDate = calStartDate.getTime();
		Calendar toCal = Calendar.getInstance();
		toCal.setTime(fromDate);
		toCal.add(Calendar.DATE, 6);
		accessCalendarTask(mYmdFormat.format(fromDate.getTime()), mYmdFormat.format(toCal.getTime()), mSelectedDate);
	}
	
	private void showEnterpriseAddressBook() {
		Intent intent = new Intent(this, EmployeeHomeAvtivity.class);
	    startActivity(intent);
	    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Rebuilds the flipper around the real current week, not calToday, which was fixed when the
	 * activity was created. It then selects today and fetches that week.
	 */
	private void backToday() {
    	mCustomProgressDialog.show();
    	// 初始化日历控件
    	calStartDate = WeekUtils.getStartDate(Calendar.getInstance());
		rl_calendar.removeView(viewFlipper);
		generateContetView(rl_calendar);
		calSelected = Calendar.getInstance();
        mSelectedDate = mYmdFormat.format(calSelected.getTime());
        accessCurrentWeekTask();
        mCustomProgressDialog.dismiss();
    }

	/**
	 * The new-task screen gets the selected day and the current grid's date range, and its reply
	 * comes back under REQUEST_CODE_ADD_TASK.
	 */
	private void addTempTask() {		
		Intent intent = new Intent(this, TaskAddActivity.class);
		intent.putExtra("Date", mSelectedDate);
		intent.putExtra("StartDate", mCurrentGridAdapter.getStartDate());
		intent.putExtra("EndDate", mCurrentGridAdapter.getEndDate());
		intent.putExtra("SelDate", mSelectedDate);
		startActivityForResult(intent, REQUEST_CODE_ADD_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * Formats calSelected, which only grid taps and backToday change; week swipes move
	 * mSelectedDate but not calSelected.
	 */
	private void checkDayList() {		
		Intent intent = new Intent(this, DayListMainActivity.class);
		intent.putExtra("Date", mYmdFormat.format(calSelected.getTime()));
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * Reopens TaskAddActivity with tempID, and its reply is handled as REQUEST_CODE_EDIT_TASK.
	 */
	private void editTempTask(CalendarTask task){
		Intent intent = new Intent(this, TaskAddActivity.class);
		intent.putExtra("tempID", task.ID);
		startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showSuperviseDayList(String execDate) {
		Intent intent = new Intent(this, SuperviseDayListActivity.class);
		intent.putExtra("ExecDate", execDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}		
	
	//随手记任务菜单点击事件
	private DialogInterface.OnClickListener onClickOfTipsMenu(final CalendarTask task) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					editTips(task.ID, "2"); 
					break;
				case 1:
					editTips(task.ID, "1"); 
					break;	
				case 2:
					deleteTips(task, mCurrentGridAdapter.getStartDate(), mCurrentGridAdapter.getEndDate(), mSelectedDate);
					break;	
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Operation "0" opens the screen as an add, and its reply comes back as REQUEST_CODE_ADD_TIPS;
	 * every other operation comes back as REQUEST_CODE_UPDATE_TIPS.
	 */
	private void editTips(String taskid, String oper){
		Intent intent = new Intent(this, TipsDetailActivity.class);
		intent.putExtra("CanUpdate", true);
    	intent.putExtra("StartDate", mCurrentGridAdapter.getStartDate());
    	intent.putExtra("EndDate", mCurrentGridAdapter.getEndDate());
    	intent.putExtra("SelDate", mSelectedDate);
    	intent.putExtra("ID", taskid);
    	intent.putExtra("Operation", oper);
    	startActivityForResult(intent, "0".equals(oper) ? REQUEST_CODE_ADD_TIPS : REQUEST_CODE_UPDATE_TIPS);
    	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * The Project extra is 1 when bit 0x80000 of F is set and 0 otherwise; the commit screen
	 * replies under REQUEST_CODE_COMMIT_TASK.
	 */
	private void commitTempTask(CalendarTask task) {
		Task taskItem = new Task();
		taskItem.id = task.ID;
		boolean isProject = (task.F & 0x80000) > 0;  
		Intent intent = new Intent(this, TempTaskCommitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Task", taskItem);
		intent.putExtras(bundle);
		intent.putExtra("TaskID", task.ID);
		intent.putExtra("StartDate", mCurrentGridAdapter.getStartDate());
		intent.putExtra("EndDate", mCurrentGridAdapter.getEndDate());
		intent.putExtra("SelDate", mSelectedDate);
		intent.putExtra("Project", isProject?1:0);
		startActivityForResult(intent, REQUEST_CODE_COMMIT_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Loads the task detail in the background and opens the executors detail screen with it. It
	 * uses a progress dialog created for this one call rather than mCustomProgressDialog.
	 */
	private void superviseTempTask(final CalendarTask task) {
		final CustomProgressDialog hud = CustomProgressDialog.createDialog(this);
		hud.show();
		AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				TempTaskDetailAccess tempTaskDetailAccess = new TempTaskDetailAccess();
				// count++ < TRY_CONNECT_COUNT allows at most TRY_CONNECT_COUNT calls. With a limit
				// of 3, null replies are retried up to the third call, and the first non-null
				// reply ends the loop early.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = tempTaskDetailAccess.access(mTokenWithDb, task.ID,
							mEntUserId, mCurrentGridAdapter.getStartDate(),
							mCurrentGridAdapter.getEndDate(), mCalendarTaskRes.SelDate, true);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				hud.dismiss();
				// Null means every attempt failed, and the literal reply SoapFault is shown as a
				// server error; any other reply is parsed as TempTaskDetail.
				if (result == null) {
					Toast.makeText(
							CalendarWeekActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Log.i("Yikuyiliao", "accessTempTaskDetail result=" + result);
					if (result.equals("SoapFault")) {
						Toast.makeText(
								CalendarWeekActivity.this,
								getResources().getString(R.string.toast_fail_error),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						TempTaskDetail ttd = mGson.fromJson(result,
								TempTaskDetail.class);
						Intent intent = new Intent(CalendarWeekActivity.this, TempTaskExecutorsDetailActivity.class);
						intent.putExtra("TaskDetail", ttd);
						intent.putExtra("TaskId", task.ID);
						intent.putExtra("isDisplay", false);
			        	intent.putExtra("StartDate", mCurrentGridAdapter.getStartDate());
			        	intent.putExtra("EndDate", mCurrentGridAdapter.getEndDate());
			        	intent.putExtra("SelDate", mCalendarTaskRes.SelDate);
			        	startActivity(intent);
			        	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			}
		};
		asyncTask.execute(new Object());
	}

	/**
	 * Uses the same extras as commitTempTask, and the reply returns under
	 * REQUEST_CODE_SENDBACK_TASK.
	 */
	private void sendBackTempTask(CalendarTask task) {		
		Task taskItem = new Task();
		taskItem.id = task.ID;
		Intent intent = new Intent(this, TempTaskSendbackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Task", taskItem);
		intent.putExtras(bundle);
		intent.putExtra("TaskID", task.ID);
		intent.putExtra("StartDate", mCurrentGridAdapter.getStartDate());
		intent.putExtra("EndDate", mCurrentGridAdapter.getEndDate());
		intent.putExtra("SelDate", mSelectedDate);
		startActivityForResult(intent, REQUEST_CODE_SENDBACK_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showTempTaskWorkRec(CalendarTask task) {
		Intent intent = new Intent(this, TempTaskWorkRecActivity.class);
		intent.putExtra("ID", task.ID);
		// Add is true only when F has both bit 0x1000 and bit 0x400 set: F of 0x1400 gives true,
		// while 0x1000 alone gives false.
		intent.putExtra("Add", (task.F & 0x1000) > 0 && (task.F & 0x400) > 0);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void dispatchTempTask(CalendarTask task) {
		Task taskItem = new Task();
		taskItem.id = task.ID;
		Intent intent = new Intent(this, TempTaskDispatchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Task", taskItem);
		intent.putExtra("TaskID", task.ID);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * Opens the V2 detail screen with only the task ID; an OK reply later removes the entry in
	 * onActivityResult.
	 */
	private void accessTempTaskDetail(CalendarTask task, String startDate, String endDate, String selDate) {
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		intent.putExtra("TaskID", task.ID);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_TASK_DETAIL);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	//接收任务
	private void acceptTempTask(final CalendarTask task, final String startDate, final String endDate, final String selDate) {
		// Accepts the task on the server with the same retry loop as superviseTempTask, then
		// applies the returned marks and status on success.
		mCustomProgressDialog.show();
		AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskAccept.accept(mTokenWithDb, task.ID, mEntUserId, startDate, endDate, selDate);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							CalendarWeekActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else if(result.equals("SoapFault")){
					toastMsg("任务已不存在!");
					return;
				} else {
					// On success, ErrorInfo carries the week's marks and StatusCode carries the
					// entry's new value of F; when IsError is set, the list stays as it was and a
					// save failure is shown.
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError) {
						mCalendarTaskRes.Res = ri.ErrorInfo;
						mCurrentGridAdapter.notifyDataSetChanged();
						
						int size = mCalendarTaskList.size();
						for (int i = 0; i < size; i++) {
							if (mCalendarTaskList.get(i).ID.equals(task.ID)) {
								mCalendarTaskList.get(i).F = ri.StatusCode;
								break;
							}
						}
				    	mTaskItemAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(
								CalendarWeekActivity.this,
								getResources().getString(R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		asyncTask.execute(new Object());
	}
	
	//撤回任务时确认对话框
	private void confirmRecallTempTask(final CalendarTask task) {
		// After confirmation, a task with bit 2 of F set goes to the send-back screen in withdraw
		// mode. That screen replies under REQUEST_CODE_EDIT_TASK, so status and marks update as
		// after an edit; any other task is recalled directly.
		DialogUtils.getAlertDialog(this, true)
		.setTitle(getResources().getString(R.string.title_alert))
		.setMessage(getResources().getString(R.string.toast_recall_temp_task_confirm))
		.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ((task.F & 2) > 0) {
					Intent intent = new Intent(CalendarWeekActivity.this, TempTaskSendbackActivity.class);					
					intent.putExtra("TaskID", task.ID);
					intent.putExtra("StartDate", mCurrentGridAdapter.getStartDate());
					intent.putExtra("EndDate", mCurrentGridAdapter.getEndDate());
					intent.putExtra("SelDate", mCalendarTaskRes.SelDate);
					Boolean mIsWithdraw = true;
					intent.putExtra("IsWithdraw", mIsWithdraw);
					startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				else {
					recallTempTask(task, mCurrentGridAdapter.getStartDate(), mCurrentGridAdapter.getEndDate(), mSelectedDate);
				}
				
			}
		})
		.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		})
		.show();
	}
	
	//撤回任务标记
	private void recallTempTask(final CalendarTask task, final String startDate, final String endDate, final String selDate) {
		// Recall uses the same retry loop and the same mark and status updates as acceptTempTask.
		mCustomProgressDialog.show();
		AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskRecall.recall(mTokenWithDb, task.ID, mEntUserId, startDate, endDate, selDate);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							CalendarWeekActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError) {
						mCalendarTaskRes.Res = ri.ErrorInfo;
						mCurrentGridAdapter.notifyDataSetChanged();

						int size = mCalendarTaskList.size();
						for (int i = 0; i < size; i++) {
							if (mCalendarTaskList.get(i).ID.equals(task.ID)) {
								mCalendarTaskList.get(i).F = ri.StatusCode;
								break;
							}
						}
				    	mTaskItemAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(
								CalendarWeekActivity.this,
								getResources().getString(R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		asyncTask.execute(new Object());
	}
	
	private void deleteTips(final CalendarTask task, final String startDate, final String endDate, final String selDate) {
		// Deletes a tip with the same retry loop; on success, the first matching entry leaves the
		// list and ErrorInfo replaces the week's marks.
		mCustomProgressDialog.show();
		AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTipsManage.delete(mTokenWithDb, task.ID, mEntId, mEntUserId, startDate, endDate, selDate);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							CalendarWeekActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError) {
						Toast.makeText(
								CalendarWeekActivity.this,
								getResources().getString(R.string.toast_delete_success),
								Toast.LENGTH_SHORT).show();

						int size = mCalendarTaskList.size();
						for (int i = 0; i < size; i++) {
							if (mCalendarTaskList.get(i).ID.equals(task.ID)) {
								// The loop breaks right after the removal, so the size read before
								// it is never used on the shorter list.
								mCalendarTaskList.remove(i);
								mTaskItemAdapter.notifyDataSetChanged();
								break;
							}
						}
						mCalendarTaskRes.Res = ri.ErrorInfo;
						mCurrentGridAdapter.notifyDataSetChanged();						
					} else {
						Toast.makeText(
								CalendarWeekActivity.this,
								getResources().getString(R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		asyncTask.execute(new Object());
	}
	
	/**
	 * One listener serves all four slide animations; rebuilding on end lets the outgoing grid keep
	 * its content while it slides out.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			createGridView();
		}
	};
	
	private View.OnClickListener onPreMonthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The previous arrow slides right, shows the previous-week grid and then moves
			// calStartDate back one week.
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
			setPrevViewItem();
		}
	};
	
	private View.OnClickListener onNextMonthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
			setNextViewItem();
		}
	};
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result lets a handled fling consume the touch event.
		return mGesture.onTouchEvent(event);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A downward drag longer than SWIPE_MIN_DISTANCE is consumed and ignored. It is
				// checked first, so a diagonal drag that goes down far enough never changes the
				// week.
				if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
					//向下滑动
					return true;
				}
				else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Fling left
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					// A finger moving from x=400 to x=250 travels 150 px, past the 100 px minimum,
					// so with enough speed the next week is shown.
					viewFlipper.showNext();
					setNextViewItem();
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Fling right
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					setPrevViewItem();
					return true;
				}
			} catch (Exception e) {
			}
			// Any exception in the checks above also ends here, reporting the fling as not
			// handled.
			return false;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Maps the tap to a cell of the current grid; the cell's tag_date Date, when present,
			// becomes the selected day.
			int pos = mCurrentGridView
					.pointToPosition((int) e.getX(), (int) e.getY());
			// day cells are registered with ids offset by 5000
			LinearLayout txtDay = (LinearLayout) mCurrentGridView
					.findViewById(pos + 5000);
			if (txtDay != null) {
				Object o = txtDay.getTag(R.id.tag_date);
				if (o != null) {
					Date date = (Date) txtDay.getTag(R.id.tag_date);
					calSelected.setTime(date);
					mSelectedDate = mYmdFormat.format(date);
					tv_day.setText(mSelectedDate);
					mCurrentGridAdapter.setSelectedDate(calSelected);
					mCurrentGridAdapter.notifyDataSetChanged();
					// Start equals end here, so accessCalendarTask refreshes only the list and the
					// summary and keeps the week's marks.
					accessCalendarTask(mSelectedDate, mSelectedDate, mSelectedDate);
				}
			}
			// Returning false leaves the tap unconsumed.
			return false;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private DateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	private OnTaskItemClickListener mTaskItemClickListener = new OnTaskItemClickListener() {
		@Override
		public void onClick(Object sender, final CalendarTask task) {
			if ( task.ID.equals("00000000-0000-0000-0000-000000000000")) {
				showSuperviseDayList(mSelectedDate);
			}
			else {
				// Entries with bit 0x200000 set in F get the tip menu; every other entry gets the
				// operations TaskOperation lists for it.
				if ((task.F & 0x200000) > 0) {
					DialogInterface.OnClickListener listener = onClickOfTipsMenu(task);
					String[] menuItems = getResources().getStringArray(R.array.operation_tips_menu);
					AlertDialog.Builder dialog = DialogUtils.getAlertDialog(CalendarWeekActivity.this, true);
					dialog.setTitle(getResources().getString(R.string.title_select_operations));
					dialog.setItems(menuItems, listener);
					dialog.show();
				}
				else {
					ArrayList<String> operateList = TaskOperation.get(CalendarWeekActivity.this, task, false);
					// The labels are copied into an array so the choice handler can map the chosen
					// index back to its label.
					final String[] items = new String[operateList.size()];
					int index = 0;
					for (String item : operateList) {
						items[index++] = item;
					}
					DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
							.setTitle(getResources().getString(R.string.title_select_operations))
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									String item = items[which];
									// The week range is recomputed from calStartDate at the moment
									// of choice: its start day and the day six days later.
									Date sDate = calStartDate.getTime();

									Calendar toCal = Calendar.getInstance();
									toCal.setTime(sDate);
									toCal.add(Calendar.DATE, 6);
									final String startDate = mYmdFormat.format(sDate);
									final String endDate = mYmdFormat.format(toCal.getTime());
									// Choices are matched by their displayed text against string
									// resources, so the labels TaskOperation returns must equal
									// these resources exactly; supervise and execution both open
									// superviseTempTask.
									if (item.equals(getResources().getString(R.string.operation_task_detail))) {
										accessTempTaskDetail(task, startDate, endDate, mSelectedDate);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_accept))) {
										DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
												.setTitle(getResources().getString(R.string.title_alert))
												.setMessage("确认接收该任务吗？")
												.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														acceptTempTask(task, startDate, endDate, mSelectedDate);
													}
												})
												.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {

													}
												})
												.show();
									}
									else if (item.equals(getResources().getString(R.string.operation_task_commit))) {
										commitTempTask(task);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_recall))) {
										confirmRecallTempTask(task);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_sendback))) {
										sendBackTempTask(task);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_supervise))) {
										superviseTempTask(task);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_dispatch))) {
										dispatchTempTask(task);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_work_rec))) {
										showTempTaskWorkRec(task);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_execution))) {
										superviseTempTask(task);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_edit))) {
										editTempTask(task);
									}
									else if (item.equals(getResources().getString(R.string.operation_task_delete))) {
										DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
												.setTitle(getResources().getString(R.string.title_alert))
												.setMessage(getResources().getString(R.string.please_confirm_whether_to_continue_operation))
												.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														deleteTempTask(task, startDate, endDate, mSelectedDate);
													}
												})
												.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												})
												.show();
									}
								}
							}).create().show();
				}
			}
		}

		@Override
		public void onClick(Object sender, ComplexItem complexItem) {

		}

		@Override
		public void onLongClick(Object sender, CalendarTask task) {
			// A long press only acts on tip entries, those with bit 0x200000 in F, and offers a
			// single delete choice for the current week range.
			if ((task.F & 0x200000) > 0) {
				final CalendarTask ct = task;
				DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
						.setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(new String[]{getResources().getString(R.string.operation_delete_tips)},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Date sDate = calStartDate.getTime();
										Calendar toCal = Calendar.getInstance();
										toCal.setTime(sDate);
										toCal.add(Calendar.DATE, 6);
										String startDate = mYmdFormat.format(sDate);
										String endDate = mYmdFormat.format(toCal.getTime());
										deleteTips(ct, startDate, endDate, mSelectedDate);
									}
								}).show();
			}
		}
	};
	
	/**
	 * Requests entries from startDate to endDate through CalendarTempTask and applies the reply in
	 * its listener. A range whose ends differ is a week request: its reply replaces the marks and
	 * task data in mCalendarTaskRes, but only if startDate still equals the current week start. A
	 * single-day request skips that check and leaves the marks alone. Both kinds then replace the
	 * list with the reply's Task entries and recount the summary for selDate.
	 */
	private void accessCalendarTask(final String startDate, final String endDate, final String selDate) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		map.put("emID", mEntUserId);
		map.put("startDate", startDate);
		map.put("endDate", endDate);
		map.put("selDate", selDate);
		CalendarTempTask calendarTempTask = new CalendarTempTask();
		calendarTempTask.setResultListener(new OnResultListener() {		
			@Override
			public void OnResult(String result) {
				if (result != null) {
					CalendarTaskResult calRes = mGson.fromJson(result.toString(), CalendarTaskResult.class);
			        if (!startDate.equals(endDate)) {
			        	// After two quick forward swipes, the first week's reply carries that
			        	// week's start, which no longer matches calStartDate, so it is dropped
			        	// here without touching the list.
			        	if (!startDate.equals(mYmdFormat.format(calStartDate.getTime()))) {
			        		return;
			        	}
			        	// Only Res and Task are copied, and the shared object itself stays in
			        	// place because the three grid adapters hold it.
			        	mCalendarTaskRes.Res = calRes.Res;
			        	mCalendarTaskRes.Task = calRes.Task;
			        	mCurrentGridAdapter.notifyDataSetChanged();	
			        }	 
			        // The list is cleared and refilled rather than replaced, since
			        // mTaskItemAdapter holds this same list.
			        mCalendarTaskList.clear();
			        int taskSize = calRes.Task.size();
			        for (int i = 0; i < taskSize; i++) {
			        	mCalendarTaskList.add(calRes.Task.get(i));
					}
			        mTaskItemAdapter.notifyDataSetChanged();
			        updateTaskSummary(selDate);
				} else {
					// A null reply only shows a failure toast; the list and the marks keep their
					// previous content.
					Toast.makeText(
							CalendarWeekActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		calendarTempTask.getAllTempTask(map);
	}
	
	private void accessMessageBox() {
		Intent intent = new Intent(this, MessageBoxActivity.class);
		startActivity(intent);
	}
	
	//for receive new message broadcasts
    private void initMessageReceiver() {		
    	// Registers in the global registry for new-message broadcasts, each of which refreshes the
    	// unread count.
    	mMessageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.message.receive");
		registerReceiver(mMessageReceiver, intentFilter);
    }
    
	private void initFinishReceiver() {
		// Listens on LocalBroadcastManager for the app-wide quit action; receiving it finishes
		// this activity.
		mFinishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.app.quit");
		mLocalBroadcastManager.registerReceiver(mFinishReceiver, intentFilter);
	}
	
	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			CalendarWeekActivity.this.finish();
		}
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String strAction = intent.getAction();
				// The action is checked again, so only the new-message action triggers an unread
				// refresh.
				if ("ltools.message.receive".equals(strAction)) {
					mMsgUnread.queryUnread();
				}
			}
		}
	}
	
	private void showUserinfo() {
		Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void invateFriends() {
		Intent intent = new Intent(this, PopularizeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showMeetingManage() {
		Intent intent = new Intent(this, MeetingTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showCustomerManage() {
		Intent intent = new Intent(this, NewCustomerTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showSalesStatistic() {
		Intent intent = new Intent(this, CustomerStatisticTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showProjectList() {
		Intent intent = new Intent(this, ProjectListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showCuringTask() {
		Intent intent = new Intent(this, CuringTaskManageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showMoveTrajectory() {
		Intent intent = new Intent(this, MoveTrajectoryActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void showAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);		
	}
	
	private void shareCalendar() {
		Intent intent = new Intent(this, ShareActitvity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);		
	}
		
	private void sharePostTask() {
		   Intent intent = new Intent(this, EmployeeListShareCheckboxActivity.class);
		   intent.putExtra("Action", 8);
		   startActivity(intent);
		   overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);		   		
	}
	
	private void showMyQuestion() {		
		Intent intent = new Intent(this, MyQuestionActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);		
	}
	
	private void showKeyTargets() {		
		Intent intent = new Intent(this, KeyTargetListActivity.class);
		intent.putExtra("EeID", mEntUserId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);		
	}
	
	private void showSysMessage(){
		// Reuses this activity's own launch intent, retargeted, so its extras go along to
		// SysMessageActivity.
		Intent intent = getIntent();
        intent.setClass(this, SysMessageActivity.class);//跳转到另一个窗口的UI
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);		
	}
	
	private void showLanguageSettings() {
		Intent intent = new Intent(this, SystemSettingAvtivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);		
	}

	private void logout() {
		// On confirmation, logout stops push, empties the cached employee list and turns
		// auto-login off. It then opens the login screen with this activity's retargeted intent,
		// finishes, clears the login flag and asks LtoolsService to stop the calendar activity.
		DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
		.setTitle(getResources().getString(R.string.title_alert))
		.setMessage(getResources().getString(R.string.toast_logout_confirm))
		.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				JPushInterface.stopPush(CalendarWeekActivity.this);	
				if (GlobalVar.ENT_EMPLOYEE_LIST != null) {
					GlobalVar.ENT_EMPLOYEE_LIST.clear();
				}		
				setLoginFlag(AUTO_NO);
				Intent intent = CalendarWeekActivity.this.getIntent();
		        intent.setClass(CalendarWeekActivity.this, LoginActivity.class);//跳转到另一个窗口的UI
		        CalendarWeekActivity.this.startActivity(intent);
		        CalendarWeekActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		        CalendarWeekActivity.this.finish(); 
		        GlobalVar.setLogin(false);
				sendQuitAppRequest();
			}
		})
		.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() { //取消
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		}).show();
	}

	private void setLoginFlag(int loginKey) {
		SharedPreferences sPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putInt(AUTO_LOGIN, loginKey);
		// commit writes the preference synchronously, so the off value is stored before the login
		// screen is started.
		editor.commit();
	}

	//消息对话框退出应用
	private void quitApp() {
		// Unlike logout, quitting keeps the auto-login setting and the login state and only
		// empties the employee list and sends the stop request.
		DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.toast_quit_confirm))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (GlobalVar.ENT_EMPLOYEE_LIST != null) {
							GlobalVar.ENT_EMPLOYEE_LIST.clear();
						}
						sendQuitAppRequest();
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() { //取消
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}
	
	private void deleteTempTask(final CalendarTask task, final String startDate, final String endDate, final String selDate) {
		// Deletes a task after the confirmation in the item menu, using the same retry loop and
		// success handling as deleteTips.
		mCustomProgressDialog.show();
		AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mDeleteTempTaskById.deleteTempTask(mTokenWithDb, task.ID, mEntUserId, startDate, endDate, selDate);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							CalendarWeekActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError) {
						Toast.makeText(
								CalendarWeekActivity.this,
								getResources().getString(R.string.toast_delete_of_success),
								Toast.LENGTH_SHORT).show();

						int size = mCalendarTaskList.size();
						for (int i = 0; i < size; i++) {
							if (mCalendarTaskList.get(i).ID.equals(task.ID)) {
								mCalendarTaskList.remove(i);
								mTaskItemAdapter.notifyDataSetChanged();
								break;
							}
						}
						mCalendarTaskRes.Res = ri.ErrorInfo;
						mCurrentGridAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(
								CalendarWeekActivity.this,
								getResources().getString(R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		asyncTask.execute(new Object());
	}
	
	private void checkAppUpdate() {
		// Fetches the newest version text in the background; the reply is read as a version, a '|'
		// and the update notes, and no progress dialog is shown.
		AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mCheckAppUpdate.check();
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);			
				if (result == null) {
					Toast.makeText(
							CalendarWeekActivity.this,
							getResources().getString(R.string.toast_check_update_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The reply is split at its first '|': a reply of 2.1|notes gives verNo 2.1 and
				// update "notes".
				int index = result.indexOf("|", 0);
				final String verNo = result.substring(0, index);
				final String update = result.substring(index + 1);

				String localVerNo = Version.getLocalVersion(CalendarWeekActivity.this);
				// Only a result of 1 from Version.compare counts as newer and offers the update
				// screen in a dialog that cannot be cancelled; any other result reports the
				// installed version as the latest.
				int r = Version.compare(verNo, localVerNo);

				if (r == 1) {
					DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
							.setTitle(getResources().getString(R.string.title_alert))
							.setMessage("检测到新版本" + verNo + "\r\n主要更新如下：\r\n" + update)
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(CalendarWeekActivity.this, UpdateActivity.class);
									CalendarWeekActivity.this.startActivity(intent);
									CalendarWeekActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								}
							})
							.setNegativeButton(getResources().getString(R.string.btn_cancel), null)
							.show();
				} else {
					DialogUtils.getAlertDialog(CalendarWeekActivity.this, true)
							.setTitle(getResources().getString(R.string.title_alert))
							.setMessage(getResources().getString(R.string.toast_latest_version))
							.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,int arg1) {

								}
							})
							.show();
				}
			}
		};
		asyncTask.execute(new Object());
	}
	
	private void sendQuitAppRequest() {
        // Asks LtoolsService, through the ACTION extra, to stop the calendar activity; both logout
        // and quitApp end with this request.
        Intent quitIntent = new Intent(this, LtoolsService.class);
        quitIntent.putExtra("ACTION", GlobalVar.ACTION_STOP_CALENDAR_ACTIVITY);
        startService(quitIntent);
	}

	/**
	 * Closes the menu first, then maps the item index to a screen or an action. Indexes 0 and 2
	 * replace this screen by finishing it, and indexes with no branch, 1 and 4, only close the
	 * menu.
	 */
	private OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener() {
		@Override
		public void onClick(int index) {
			slidingMenu.toggle();
			if (index == 0) {
				Intent intent = new Intent(CalendarWeekActivity.this, CalendarActivity.class);
				intent.putExtra("isUpdate", false);
				startActivity(intent);
				CalendarWeekActivity.this.finish();
			} else if (index == 2) {
				Intent intent = new Intent(CalendarWeekActivity.this, CalendarListActivity.class);
				startActivity(intent);
				CalendarWeekActivity.this.finish();
			} else if (index == 3) {
				accessMessageBox();
			} else if (index == 6) {
				showMeetingManage();
			} else if (index == 7) {
				showCustomerManage();
			} else if (index == 19) {
				showSalesStatistic();
			} else if (index == 8) {
				showProjectList();
			} else if (index == 20) {
				showCuringTask();
			} else if (index == 9) {
				showMoveTrajectory();
			} else if (index == 10) {
				shareCalendar();
			} else if (index == 11) {
				sharePostTask();
			} else if (index == 18) {
				showMyQuestion();
			} else if (index == 5) {
				showKeyTargets();
			} else if (index == 15) {
				logout();
			} else if (index == 16) {
				quitApp();
			} else if (index == 14) {
				showAbout();
			} else if (index == 17) {
				invateFriends();
			} else if (index == 13) {
				showLanguageSettings();
			} else if (index == 12) {
				checkAppUpdate();
			} else if (index == 21) {
				showSysMessage();
			} else if (index == 22) {
				showUserinfo();
			}
		}
	};
}
