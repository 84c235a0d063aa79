/*
 * Displays a month calendar of another employee's tasks and tips, with a task list and a summary
 * line for the selected day. The Employee passed in the intent supplies the header name, the
 * avatar and the ID used in every server query. Each month is a fresh CalendarGridView with its
 * own CalendarAdapter, swapped into a ViewFlipper. Arrow clicks and horizontal flings both call
 * enterNextMonth or enterPrevMonth, which schedule a range query one second later. Results fill
 * the shared mCalendarTaskRes that the adapter reads for the grid and mCalendarTaskList that backs
 * the list; tapping a day queries only that day.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cloud.R;
import com.cloud.ls.adapter.CalendarAdapter;
import com.cloud.ls.adapter.TaskItemAdapter;
import com.cloud.ls.api.CalendarTempTask;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.bean.CalendarTaskResult;
import com.cloud.ls.bean.ComplexItem;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.listener.OnTaskItemClickListener;
import com.cloud.ls.ui.view.CalendarGridView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.NumberHelper;
import com.cloud.ls.util.image.SmartImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CalendarShareActivity extends BaseFragmentActivity
{
	/**
	 * Static, so the offset would outlive this activity instance; init sets both back to zero on
	 * every create.
	 */
	private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

	private GestureDetector mGestureDetector = null;
	private String currentDate;
	private CalendarAdapter mCalAdapter = null;
	private ViewFlipper flipper = null;

	private ImageView prevMonth; // 上一个月
	private ImageView nextMonth; // 下一个月
	private TextView currentMonth; // 显示当前年月
	private TextView tv_summary;
	private TextView tv_title;
	private SmartImageView iv_head;

	private GridView gridView = null;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;

	/**
	 * Never reassigned in this class, so each new grid is added at index 1 of the flipper.
	 */
	private int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记

	private ListView lv_task;
	private TaskItemAdapter mTaskItemAdapter;

	private Employee mEmployee;

	private ArrayList<CalendarTask> mCalendarTaskList = new ArrayList<CalendarTask>();
	/**
	 * Produces zero-padded yyyy-MM-dd strings, the form that updateTaskSummary splits and that is
	 * sent as selDate.
	 */
	private DateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	private CalendarTaskResult mCalendarTaskRes;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_share_beta);
		// Created before init because each CalendarAdapter is handed this object and reads its
		// SelDate and results from it.
		mCalendarTaskRes = new CalendarTaskResult();
		// Order matters: init uses the views found in initView, and initEmployeeShow sets
		// mEmployee synchronously here, before the delayed query that reads mEmployee.ID runs.
		initView();
		init();
		initEmployeeShow();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void initView()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		currentMonth = (TextView) findViewById(R.id.currentMonth);

		tv_summary = (TextView) findViewById(R.id.tv_summary);
		tv_title = (TextView) findViewById(R.id.tv_name);
		prevMonth = (ImageView) findViewById(R.id.prevMonth);
		nextMonth = (ImageView) findViewById(R.id.nextMonth);
		lv_task = (ListView) findViewById(R.id.lv_task);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		iv_head = (SmartImageView) findViewById(R.id.iv_head);

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		prevMonth.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				enterPrevMonth(gvFlag);
			}
		});

		nextMonth.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				enterNextMonth(gvFlag);
			}
		});

	}

	private void init()
	{
		jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
		jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(today); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);

		mCalendarTaskRes.SelDate = this.mYmdFormat.format(today);

		mTaskItemAdapter = new TaskItemAdapter(this, mCalendarTaskList,
				mTaskItemClickListener);
		this.lv_task.setAdapter(mTaskItemAdapter);
		// The list is still empty at this point, so the summary starts with zero tasks and zero
		// tips for today.
		this.updateTaskSummary(today);

		mCalAdapter = new CalendarAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c, mCalendarTaskRes);

		// The flipper is cleared so it holds only this grid at index 0; the month-switch methods
		// rely on the old grid sitting at index 0 when they remove it.
		this.flipper.removeAllViews();
		addGridView();
		this.gridView.setAdapter(mCalAdapter);
		this.flipper.addView(gridView, 0);
		addTextToTopTextView(currentMonth);

		// The runnable reads mCalAdapter only when it runs, so if the month changes within the
		// second, the query uses the newer adapter's range.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				accessCalendarTask(mCalAdapter.getStartDate(),
						mCalAdapter.getEndDate(), mCalendarTaskRes.SelDate);

			}
		}, 1000);

	}

	private void initEmployeeShow()
	{
		this.mEmployee = (Employee) this.getIntent().getSerializableExtra(
				"Employee");
		// Requires a serializable Employee extra; without it the later reads of mEmployee fail.
		this.tv_title.setText(this.mEmployee.Name);
		String fixUrl = mEmployee.Avatar;
		// System faces are loaded as a PNG named by Avatar under a fixed path; other faces are
		// loaded by file ID together with the current database name.
		if (mEmployee.IsSysFace)
		{
			iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
					+ "/Images/Faces/System/" + fixUrl + ".png");
		}
		else
		{
			iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
					+ "/UserControl/Open/ImageA?fileId=" + fixUrl + "&dbName="
					+ GlobalVar.getDBName());
		}
	}

	/**
	 * 
	 * 跳到下一个月
	 */
	private void enterNextMonth(int gvFlag)
	{

		addGridView(); // 添加一个gridView
		jumpMonth++; // 下一个月

		mCalAdapter = new CalendarAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c, mCalendarTaskRes);
		gridView.setAdapter(mCalAdapter);// 设置menuAdapter
		addTextToTopTextView(currentMonth); // 移动到下一月后，将当前月显示在头标题中

		// The new grid goes in at index 1; showNext animates to it and removeViewAt(0) drops the
		// old grid, so the flipper is left with exactly one child again.
		flipper.addView(gridView, gvFlag + 1);

		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in_beta));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out_beta));
		flipper.showNext();
		flipper.removeViewAt(0);

		// The new month's first day becomes the selection and the old results are dropped, so the
		// grid shows no marks from the previous month while the query is pending.
		this.mCalendarTaskRes.SelDate = mCalAdapter.getFirstDayOfMonth();
		this.mCalendarTaskRes.Res = null;
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				accessCalendarTask(mCalAdapter.getStartDate(),
						mCalAdapter.getEndDate(), mCalendarTaskRes.SelDate);

			}
		}, 1000);
	}

	/**
	 * 
	 * 跳到上一个月
	 */
	private void enterPrevMonth(int gvFlag)
	{

		addGridView(); // 添加一个gridView
		jumpMonth--; // 上一个月

		mCalAdapter = new CalendarAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c, mCalendarTaskRes);
		gridView.setAdapter(mCalAdapter);// 设置menuAdapter
		addTextToTopTextView(currentMonth); // 移动到上一月后，将当前月显示在头标题中

		flipper.addView(gridView, gvFlag + 1);

		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in_beta));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out_beta));
		// With two children and index 0 showing, showPrevious wraps around to index 1, the new
		// grid; removing index 0 again leaves one child.
		flipper.showPrevious();
		flipper.removeViewAt(0);

		this.mCalendarTaskRes.SelDate = mCalAdapter.getFirstDayOfMonth();
		this.mCalendarTaskRes.Res = null;

		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				accessCalendarTask(mCalAdapter.getStartDate(),
						mCalAdapter.getEndDate(), mCalendarTaskRes.SelDate);
			}
		}, 1000);

	}

	/**
	 * 
	 * 手势滑动，实现跳到下个月和上个月
	 * 
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{
			boolean isFling = false;
			// Only horizontal travel decides: a drag from x 300 to x 150 covers 150 px, more than
			// 120, and goes to the next month; a drag within 120 px either way returns false.
			if (e1.getX() - e2.getX() > 120)
			{ // 向左滑动
				enterNextMonth(gvFlag);
				isFling = true;
			}
			else if (e1.getX() - e2.getX() < -120)
			{ // 向右滑动
				enterPrevMonth(gvFlag);
				isFling = true;
			}
			return isFling;
		}
	}

	/**
	 * 
	 * 设置当前月
	 * 
	 */
	public void addTextToTopTextView(TextView view)
	{

		// Builds the header from the adapter's shown year and month, followed by the 年 and 月
		// characters and a tab.
		StringBuffer textDate = new StringBuffer();
		textDate.append(mCalAdapter.getShowYear()).append("年")
				.append(mCalAdapter.getShowMonth()).append("月").append("\t");
		view.setText(textDate);

	}

	/**
	 * 
	 * 添加gridview
	 * 
	 */
	private void addGridView()
	{

		gridView = new CalendarGridView(this);

		// Passes the grid's touches to the gesture detector so a fling on the calendar switches
		// months; the detector's return value decides whether the grid consumes the touch.
		gridView.setOnTouchListener(new View.OnTouchListener()
		{

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 将该监听的触摸事件提交给GestureDetector处理
				return mGestureDetector.onTouchEvent(event);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, // The AdapterView
					// where the click happened
					View arg1, // The view within the AdapterView that was
								// clicked
					int position, // The position of the view in the adapter
					long arg3 // The row id of the item that was clicked
			)
			{
				int startPosition = mCalAdapter.getStartPositon();
				int endPosition = mCalAdapter.getEndPosition();
				// Accepts positions from startPosition - 7 through endPosition - 7; for example,
				// with start 10 and end 40, positions 3 to 33 respond and all others are ignored.
				if (startPosition <= position + 7
						&& position <= endPosition - 7)
				{
					// Builds yyyy-MM-dd: the day is the text before the first dot of the cell's
					// date string, and NumberHelper pads both the month and the day to two digits,
					// so 5 becomes 05.
					String date = mCalAdapter.getShowYear()
							+ "-"
							+ NumberHelper.LeftPad_Tow_Zero(Integer
									.parseInt(mCalAdapter.getShowMonth()))
							+ "-"
							+ NumberHelper.LeftPad_Tow_Zero(Integer
									.parseInt(mCalAdapter
											.getDateByClickItem(position)
											.split("\\.")[0]));

					mCalendarTaskRes.SelDate = date;
					mCalAdapter.notifyDataSetChanged();

					// Passing the same date for all three arguments makes this a single-day query,
					// so OnResult refreshes the list but leaves the grid's data alone.
					accessCalendarTask(date, date, date);

				}

			}
		});
	}

	private void updateTaskSummary(Date date)
	{
		this.updateTaskSummary(this.mYmdFormat.format(date));
	}

	private void updateTaskSummary(String date)
	{
		// Tasks with bit 0x200000 set in F are counted as tips and all others as tasks.
		int taskNum = 0, tipNum = 0;
		int size = this.mCalendarTaskList.size();
		for (int i = 0; i < size; i++)
		{
			// 带提醒标记的算作提醒，其余算作任务
			if ((this.mCalendarTaskList.get(i).F
					& 0x200000) > 0)
			{
				tipNum++;
			}
			else
			{
				taskNum++;
			}
		}

		// Expects a yyyy-MM-dd string; for a date ending in -03-05 the line begins "03/05",
		// followed by the labelled task and tip counts.
		String month = date.split("-")[1];
		String day = date.split("-")[2];

		String taskLabel = this.getResources().getString(R.string.label_task_num);
		String tipsLabel = this.getResources().getString(R.string.label_tips_num);

		this.tv_summary.setText(month + "/" + day + "   " + taskLabel + taskNum + "  "
				+ tipsLabel + tipNum);
	}

	private OnTaskItemClickListener mTaskItemClickListener = new OnTaskItemClickListener()
	{

		@Override
		public void onClick(Object source, CalendarTask task)
		{
			// The checks run in order, so the ID match wins over the flag; flagged entries open
			// the tip editor with operation "2", and the rest open task detail in share mode.
			if (task.ID.equals("00000000-0000-0000-0000-000000000000"))
			{
				showSuperviseDayList(mCalendarTaskRes.SelDate);
			}
			else if ((task.F & 0x200000) > 0)
			{
				editTips(task.ID, "2");
			}
			else
			{
				accessTempTaskDetail(task);
			}
		}

		@Override
		public void onLongClick(Object source, CalendarTask task)
		{
		}

		@Override
		public void onClick(Object source, ComplexItem item)
		{
		}
	};

	/**
	 * Share mode is passed along with the date and the shown employee's ID, so the list opened is
	 * for that employee, not the logged-in user.
	 */
	private void showSuperviseDayList(String execDate)
	{
		Intent _intent = new Intent(this, SuperviseDayListActivity.class);
		_intent.putExtra("ExecDate", execDate);
		_intent.putExtra("EMPLOYEEID", this.mEmployee.ID);
		_intent.putExtra("FROMSHARE", true);
		this.startActivity(_intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void editTips(String taskid, String oper)
	{
		Intent _intent = new Intent(this, TipsDetailActivity.class);
		_intent.putExtra("CanUpdate", true);
		_intent.putExtra("StartDate", mCalAdapter.getStartDate());
		_intent.putExtra("EndDate", mCalAdapter.getEndDate());
		_intent.putExtra("SelDate", mCalendarTaskRes.SelDate);
		_intent.putExtra("IsFromShare", true);
		_intent.putExtra("ID", taskid);
		_intent.putExtra("Operation", oper);
		this.startActivity(_intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void accessTempTaskDetail(CalendarTask task)
	{
		Intent _intent = new Intent(this, TaskDetailActivityV2.class);
		_intent.putExtra("SHARE", true);
		_intent.putExtra("TaskID", task.ID);
		this.startActivity(_intent);
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	private void accessCalendarTask(final String startDate,
			final String endDate, final String selDate)
	{

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The token and employee ID come from fields, so every query is for the employee shown in
		// the header.
		map.put("token", this.mTokenWithDb);
		map.put("emID", this.mEmployee.ID);
		map.put("startDate", startDate);
		map.put("endDate", endDate);
		map.put("selDate", selDate);

		CalendarTempTask calendarTempTask = new CalendarTempTask();
		calendarTempTask.setResultListener(new OnResultListener()
		{
			@Override
			public void OnResult(String result)
			{
				if (result != null)
				{
					CalendarTaskResult calRes = mGson.fromJson(result,
							CalendarTaskResult.class);

					// A range query's reply is discarded if the adapter's range has changed since
					// the request was sent, for example after a month flip, so a late reply cannot
					// mark the wrong month.
					if (!startDate.equals(endDate))
					{
						if (!startDate.equals(mCalAdapter.getStartDate())
								|| !endDate.equals(mCalAdapter.getEndDate()))
						{
							return;
						}
						mCalendarTaskRes.Res = calRes.Res;
						mCalendarTaskRes.Task = calRes.Task;
						mCalAdapter.notifyDataSetChanged();
					}

					// The list is replaced, not appended to, with the reply's tasks, for both
					// range and single-day queries.
					mCalendarTaskList.clear();
					int length = calRes.Task.size();
					for (int i = 0; i < length; i++)
					{
						mCalendarTaskList.add(calRes.Task.get(i));
					}

					mTaskItemAdapter.notifyDataSetChanged();
					updateTaskSummary(selDate);
				}
				else
				{
					// A null reply leaves the grid and the list as they were and only shows a
					// failure toast.
					Toast.makeText(
							CalendarShareActivity.this,
							CalendarShareActivity.this.getResources().getString(
									R.string.toast_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The listener is set before this call, so the reply is delivered to OnResult above.
		calendarTempTask.getAllTempTask(map);
	}
}
