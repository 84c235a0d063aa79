/*
 * Lets the user pick a start and end date, with yesterday and today filled in, and returns them to
 * the caller as "StartBeginDate" and "OverBeginDate" extras with RESULT_OK. Each date field opens
 * a picker from DateTimePickerUtils that writes back into that field, and getDateAfter moves the
 * default start one day back.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.util.DateTimePickerUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: MoveTrajectoryDateActivity
 * @Description: 移动轨迹选择日期
 */
public class MoveTrajectoryDateActivity extends BaseFragmentActivity {
	/** 起始日期 **/
	public static final String START_DATEPICKER_TAG = "StartDatePicker";
	/** 结束日期 **/
	public static final String END_DATEPICKER_TAG = "EndDatePicker";
	private EditText et_start_date;
	private EditText et_end_date;
	private Button btn_done;
	/**
	 * Both date fields show dates as yyyy-MM-dd.
	 */
	private SimpleDateFormat mYmdFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Must come before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_move_trajectory_date);
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		et_start_date = (EditText) findViewById(R.id.et_start_date);
		et_end_date = (EditText) findViewById(R.id.et_end_date);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_back = (Button) findViewById(R.id.btn_back);
		String date = getIntent().getStringExtra("Date");
		if (date == null) {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			dateformat.format(new java.util.Date());
		}
		// End defaults to today and start to today minus one day; on the 1st of a month the start
		// becomes the last day of the previous month.
		Calendar cal = Calendar.getInstance();
		et_end_date.setText(mYmdFormat.format(cal.getTime()));
		cal.setTime(getDateAfter(cal.getTime(), -1));
		et_start_date.setText(mYmdFormat.format(cal.getTime()));

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveTrajectoryDateActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		et_start_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks a date for this field, starting from its current text.
				DateTimePickerUtils.selectActualTime(MoveTrajectoryDateActivity.this, null, et_start_date, et_start_date.getText().toString(),
						272);
			}
		});
		et_end_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(MoveTrajectoryDateActivity.this, null, et_end_date,
						et_end_date.getText().toString(), 272);
			}
		});

		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The texts are returned exactly as they appear in the fields.
				intent.putExtra("StartBeginDate", et_start_date.getText().toString());
				intent.putExtra("OverBeginDate", et_end_date.getText().toString());
				setResult(RESULT_OK, intent);
				MoveTrajectoryDateActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	/**
	 * 返回指定日期加上 day 天后的日期
	 * 
	 * @param d
	 * @param day
	 * @return
	 */
	public static Date getDateAfter(Date d, int day) {
		// Works through a Calendar set to d, so the time of day is kept.
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Calendar is lenient by default, so out-of-range days roll over: day 1 with day = -1
		// gives day 0, which becomes the last day of the previous month; a negative day moves the
		// date back.
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}
}
