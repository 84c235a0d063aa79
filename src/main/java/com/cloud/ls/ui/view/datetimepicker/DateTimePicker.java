/*
 * Builds a date/time picker from number pickers inside one inflated layout and shows it in an
 * alert dialog that can write the choice into a TextView. Each constructor inflates the layout,
 * wires every picker to onValueChange, sets picker ranges and then seeds the pickers and labels
 * from a Calendar or from one year or month value. onValueChange keeps the int fields, the date
 * label and the static date and time strings in step with the pickers. The static getters read
 * those strings, which all instances share, and fall back to the current clock when nothing has
 * been recorded.
 */
package com.cloud.ls.ui.view.datetimepicker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.util.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * @category | 日期、时间选择控件
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateTimePicker implements NumberPicker.OnValueChangeListener {

	/**
	 * Set only by show(int, TextView); once true, onValueChange updates just the year or month
	 * label and never touches the calendar or the static strings.
	 */
	private boolean isShowSingle = false;// 当只显示年、月、日单个选择器时为true
	/**
	 * Null for instances built with the year/month constructor, which is why onValueChange checks
	 * it before recomputing the day range.
	 */
	private Calendar calendar;//日历
	private Context context;
	private View dateTimeView;//日期时间视图
	private TextView tv_date, tv_time;
	private TextView tv_year, tv_month, tv_day, tv_hour, tv_minute;
	private NumberPicker year, month_of_year, day_of_month, hour_of_day, minutes_of_hour;
	private int year_val, month_val, hour_val, day_val, minutes_val;
	/**
	 * Static, so the last date recorded by any instance is what getDate and getDateTime return,
	 * formatted as yyyy-MM-dd.
	 */
	private static String date;// 日期
	private static String time;// 时间
	
	/**
	 * Picked by init(int, int) and show(int, TextView); any other style value falls through both
	 * switches and changes nothing.
	 */
	public static final int SHOW_VIEW_YEAR = 1;
	public static final int SHOW_VIEW_MONTH = 2;

	/**
	 * Used only by the static getters to reach the format helpers; no view is inflated, so the
	 * picker fields stay null.
	 */
	protected DateTimePicker(){}
	
	/**显示年或月*/
	public DateTimePicker(Context context, int showStyle, int dateVal) {
		this.context = context;
		// In a constructor the field is still null, so the layout is always inflated here.
		if (null == dateTimeView)
			dateTimeView = LayoutInflater.from(context).inflate(R.layout.date_time_picker, null);
		initView(dateTimeView);
		initNumPickerValArr(year, 1700, 2300);
		initNumPickerValArr(month_of_year, 1, 12);
		// Only the year and month pickers get ranges in this path; the day, hour and minute
		// pickers are left as the layout defines them.
		init(showStyle,dateVal);
	}
	
	/**显示日期时间选择*/
	public DateTimePicker(Context context, Calendar calendar) {
		this.context = context;
		if (null == dateTimeView)
			dateTimeView = LayoutInflater.from(this.context).inflate(R.layout.date_time_picker, null);
		initView(dateTimeView);
		initNumPickerValArr(year, 1700, 2300);
		initNumPickerValArr(month_of_year, 1, 12);
		initNumPickerValArr(hour_of_day, 0, 23);
		initNumPickerValArr(minutes_of_hour, 0, 59);
		// The day range is set inside init, because it depends on the month of the given calendar.
		init(calendar);
	}

	/**显示日历时间选择*/
	public DateTimePicker(LayoutInflater inflater, Calendar calendar) {
		// Same setup as the Context constructor, but inflated with the supplied inflater; the
		// context field is not assigned here.
		if (null == dateTimeView)
			dateTimeView = inflater.inflate(R.layout.date_time_picker, null);
		initView(dateTimeView);
		initNumPickerValArr(year, 1700, 2300);
		initNumPickerValArr(month_of_year, 1, 12);
		initNumPickerValArr(hour_of_day, 0, 23);
		initNumPickerValArr(minutes_of_hour, 0, 59);
		init(calendar);
	}

	/**初始化控件*/
	private void initView(View v) {
		// Views are looked up on the dateTimeView field, not on the parameter; every constructor
		// passes that same field, so both are the same view.
		tv_date = (TextView) dateTimeView.findViewById(R.id.tv_date);
		tv_time = (TextView) dateTimeView.findViewById(R.id.tv_time);
		tv_year = (TextView) dateTimeView.findViewById(R.id.tv_year);
		tv_month = (TextView) dateTimeView.findViewById(R.id.tv_month);
		tv_day = (TextView) dateTimeView.findViewById(R.id.tv_day);
		tv_hour = (TextView) dateTimeView.findViewById(R.id.tv_hour);
		tv_minute = (TextView) dateTimeView.findViewById(R.id.tv_minute);
		year = (NumberPicker) dateTimeView.findViewById(R.id.year);
		month_of_year = (NumberPicker) dateTimeView.findViewById(R.id.month_of_year);
		day_of_month = (NumberPicker) dateTimeView.findViewById(R.id.day_of_month);
		hour_of_day = (NumberPicker) dateTimeView.findViewById(R.id.hour_of_day);
		minutes_of_hour = (NumberPicker) dateTimeView.findViewById(R.id.minutes_of_hour);
		// All five pickers report to this one listener, and onValueChange tells them apart by view
		// id.
		year.setOnValueChangedListener(this);
		month_of_year.setOnValueChangedListener(this);
		day_of_month.setOnValueChangedListener(this);
		hour_of_day.setOnValueChangedListener(this);
		minutes_of_hour.setOnValueChangedListener(this);
	}

	/**初始化参数*/
	private void init(Calendar calendar) {
		// A null argument falls back to the current time. A passed Calendar is kept, not copied,
		// so year and month changes in onValueChange alter the caller's object.
		if (null == calendar) {
			this.calendar = Calendar.getInstance();
			calendar = this.calendar;
		} else
			this.calendar = calendar;

		// Calendar.MONTH is zero-based, so the +1 turns it into 1 to 12; February gives 1 and is
		// shown as 2.
		year_val = calendar.get(Calendar.YEAR);
		month_val = calendar.get(Calendar.MONTH) + 1;
		day_val = calendar.get(Calendar.DAY_OF_MONTH);
		hour_val = calendar.get(Calendar.HOUR_OF_DAY);
		minutes_val = calendar.get(Calendar.MINUTE);
		// The day range must be set before the day value below, so the value falls inside it; a
		// 30-day month gives 1 to 30.
		initNumPickerValArr(day_of_month, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		initNumPickerVal(year, year_val);
		initNumPickerVal(month_of_year, month_val);
		initNumPickerVal(day_of_month, day_val);
		initNumPickerVal(hour_of_day, hour_val);
		initNumPickerVal(minutes_of_hour, minutes_val);
		// Month and day under 10 get a leading zero, so month 3 and day 5 show as 03月05日.
		tv_date.setText(new StringBuilder(String.valueOf(year_val)).append("年")
				.append(month_val < 10 ? "0" + month_val : month_val).append("月")
				.append(day_val < 10 ? "0" + day_val : day_val).append("日").toString());
		date = changedateFormat(year_val, month_val, day_val);
		tv_time.setText(changetimeFormat(hour_val, minutes_val));
		// Read back from the label so the stored time string matches exactly what is shown.
		time = tv_time.getText().toString();
	}

	/**初始化参数*/
	private void init(int showStyle, int dateVal) {
		// A style other than the two constants leaves the pickers and the date label as inflated.
		switch (showStyle) {
		case SHOW_VIEW_YEAR:
			initNumPickerVal(year, dateVal);
			year_val = dateVal;
			tv_date.setText(new StringBuilder(String.valueOf(dateVal)).append("年").toString());
			break;
		case SHOW_VIEW_MONTH:
			initNumPickerVal(month_of_year, dateVal);
			month_val = dateVal;
			tv_date.setText(new StringBuilder(String.valueOf(dateVal)).append("月").toString());
			break;
		}
	}

	/**初始化选择数字控件*/
	private void initNumPickerValArr(NumberPicker np, int minVal, int maxVal) {
		// Also called from onValueChange to resize the day picker when the year or month changes.
		np.setMinValue(minVal);
		np.setMaxValue(maxVal);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
	}

	/**初始化选择数字控件*/
	private void initNumPickerVal(NumberPicker np, int defVal) {
		np.setValue(defVal);
	}

	/**只显示日期选择器，隐藏时分选择器*/
	private void justShowDatePicker() {
		tv_time.setVisibility(TextView.GONE);
		tv_hour.setVisibility(TextView.GONE);
		tv_minute.setVisibility(TextView.GONE);
		hour_of_day.setVisibility(NumberPicker.GONE);
		minutes_of_hour.setVisibility(NumberPicker.GONE);
	}

	/**只显示时间选择器，隐藏年月日选择器*/
	private void justShowtimePicker() {
		tv_year.setVisibility(TextView.GONE);
		tv_month.setVisibility(TextView.GONE);
		tv_day.setVisibility(TextView.GONE);
		tv_date.setVisibility(TextView.GONE);
		year.setVisibility(NumberPicker.GONE);
		month_of_year.setVisibility(NumberPicker.GONE);
		day_of_month.setVisibility(NumberPicker.GONE);
	}
	
	/**显示年选择器*/
	private void justShowYearPicker() {
		tv_month.setVisibility(TextView.GONE);
		tv_day.setVisibility(TextView.GONE);
		month_of_year.setVisibility(NumberPicker.GONE);
		day_of_month.setVisibility(NumberPicker.GONE);
		tv_time.setVisibility(TextView.GONE);
		tv_hour.setVisibility(TextView.GONE);
		tv_minute.setVisibility(TextView.GONE);
		hour_of_day.setVisibility(NumberPicker.GONE);
		minutes_of_hour.setVisibility(NumberPicker.GONE);
	}
	
	/**显示月选择器*/
	private void justShowMonthPicker() {
		tv_year.setVisibility(TextView.GONE);
		tv_day.setVisibility(TextView.GONE);
		year.setVisibility(NumberPicker.GONE);
		day_of_month.setVisibility(NumberPicker.GONE);
		tv_time.setVisibility(TextView.GONE);
		tv_hour.setVisibility(TextView.GONE);
		tv_minute.setVisibility(TextView.GONE);
		hour_of_day.setVisibility(NumberPicker.GONE);
		minutes_of_hour.setVisibility(NumberPicker.GONE);
	}

	/**显示日期|时间选择器*/
	public void show(boolean showDatePicker, boolean showTimePicker) {
		// With both flags false no dialog is shown at all.
		if (!showDatePicker && !showTimePicker)
			return;
		// Hiding sets visibility to GONE and no method here makes those views visible again, so
		// later show calls on this instance see them hidden.
		if (!showTimePicker)
			justShowDatePicker();
		if (!showDatePicker)
				justShowtimePicker();

		AlertDialog.Builder builder = DialogUtils.getAlertDialog(context, true);
		builder.setView(dateTimeView);
		// The button has no listener; picked values stay readable through the static getters
		// because onValueChange stores them.
		builder.setNegativeButton("关闭", null);
		// Back press and outside touches do not close the dialog, only its button.
		builder.setCancelable(false);
		builder.show();
	}

	/**显示日期|时间选择器*/
	public void show(final boolean showDatePicker, final boolean showTimePicker, final TextView textView) {
		if (!showDatePicker && !showTimePicker)
			return;

		// The early return already rules out both flags being false, so these tests pick exactly
		// one mode each.
		if (!showTimePicker && showDatePicker)
			justShowDatePicker();
		if (!showDatePicker && showTimePicker)
			justShowtimePicker();

		AlertDialog.Builder builder = DialogUtils.getAlertDialog(context, true);
		builder.setView(dateTimeView);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text comes from the static getters, so it reflects the shared static
				// strings, for example 2024-03-05 09:07 when both pickers are shown.
				if (!showTimePicker && showDatePicker) // 只显示日期选择
					textView.setText(getDate());
				else if (!showDatePicker && showTimePicker)
					textView.setText(getTime());
				else
					// 二者都显示
					textView.setText(getDateTime());
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	public void show(final int style,final TextView textView){
		// Switches onValueChange into single-field mode for the rest of this instance's life.
		isShowSingle = true;
		switch (style) {
		case SHOW_VIEW_YEAR:
			justShowYearPicker();
			break;
		case SHOW_VIEW_MONTH:
			justShowMonthPicker();
			break;
		}

		AlertDialog.Builder builder = DialogUtils.getAlertDialog(context, true);
		builder.setView(dateTimeView);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The value is written as a bare number without padding, so March writes 3; an
				// unknown style leaves the TextView unchanged.
				switch (style) {
				case SHOW_VIEW_YEAR:
					textView.setText(year_val + "");
					break;
				case SHOW_VIEW_MONTH:
					textView.setText(month_val + "");
					break;
				}
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**返回字符串格式日期（yyyy-MM-dd)*/
	public static String getDate() {
		String date = "";
		// Empty or null means no instance has recorded a date yet; the current date is then split
		// and parsed, so parts 03 and 05 become 3 and 5 and are padded back by changedateFormat.
		if (TextUtils.isEmpty(DateTimePicker.date)) {
			String[] dateArr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
			date = new DateTimePicker()
					.changedateFormat(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
							Integer.parseInt(dateArr[2]));
		} else {
			date = DateTimePicker.date;
		}
		return date;
	}

	/**返回字符串格式时间（HH:mm)*/
	public static String getTime() {
		String time = "";
		if (TextUtils.isEmpty(DateTimePicker.time)) {
			// Same fallback as getDate: 09:07 parses to 9 and 7 and is padded back to 09:07.
			String[] dateArr = new SimpleDateFormat("HH:mm").format(new Date()).split(":");
			time = new DateTimePicker().changetimeFormat(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]));
		} else {
			time = DateTimePicker.time;
		}
		return time;
	}

	/**返回字符串格式日期时间（yyyy-MM-dd HH:mm)*/
	public static String getDateTime() {
		String dateTime = "";
		// Both strings present means they are joined with one space; otherwise the branch below
		// fills each missing half from the clock.
		if (!TextUtils.isEmpty(DateTimePicker.date) && !TextUtils.isEmpty(DateTimePicker.time)) {
			dateTime = new StringBuilder(String.valueOf(DateTimePicker.date)).append(" ")
					.append(DateTimePicker.time).toString();
		} else {
			String[] dateArr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
			String[] timeArr = new SimpleDateFormat("HH:mm").format(new Date()).split(":");
			DateTimePicker dtp = new DateTimePicker();
			String date = dtp.changedateFormat(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
					Integer.parseInt(dateArr[2]));
			String time = dtp.changetimeFormat(Integer.parseInt(timeArr[0]), Integer.parseInt(timeArr[1]));
			// A date picked earlier is kept and paired with the current time, and the reverse for
			// a picked time.
			date = !TextUtils.isEmpty(DateTimePicker.date) ? DateTimePicker.date : date;
			time = !TextUtils.isEmpty(DateTimePicker.time) ? DateTimePicker.time : time;
			dateTime = new StringBuilder(String.valueOf(date)).append(" ").append(time).toString();
		}
		return dateTime;
	}

	/**转换成指定的格式*/
	protected String changedateFormat(int year_val, int month_val, int day_val) {
		// Month and day under 10 gain a leading zero while the year is written as is, so month 7
		// and day 15 give -07-15 after the year.
		return new StringBuilder(String.valueOf(year_val)).append("-")
				.append(month_val < 10 ? "0" + month_val : month_val).append("-")
				.append(day_val < 10 ? "0" + day_val : day_val).toString();
	}

	/**转换成指定的时间*/
	protected String changetimeFormat(int hour_val, int minutes_val) {
		// Hour 9 and minute 5 give 09:05.
		return new StringBuilder().append(hour_val < 10 ? "0" + hour_val : hour_val).append(":")
				.append(minutes_val < 10 ? "0" + minutes_val : minutes_val).toString();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Single mode shows the value without padding, for example 3月, and leaves the static
		// strings alone.
		if (isShowSingle) {
			switch (picker.getId()) {
			case R.id.year:
				year_val = newVal;
				tv_date.setText(year_val + "年");
				break;
			case R.id.month_of_year:
				month_val = newVal;
				tv_date.setText(month_val + "月");
				break;
			}
		} else {
			switch (picker.getId()) {
			case R.id.year:
				year_val = newVal;
				if (null != calendar) {
					// Moving to day 1 first keeps a lenient Calendar from rolling a day such as
					// the 29th into the next month when the year changes.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.YEAR, year_val);
					int yearMonthMaxNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					initNumPickerValArr(day_of_month, 1, yearMonthMaxNum);
					// Clamps the stored day so the date string never names a day past the new
					// month's end.
					if (day_val > yearMonthMaxNum)
						day_val = yearMonthMaxNum;
				}
				break;
			case R.id.month_of_year:
				month_val = newVal;
				if (null != calendar) {
					// 先置为1号，避免切换到天数较少的月份时日期溢出到下个月
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					// month_val is 1 to 12 while Calendar.MONTH is zero-based; choosing April
					// after the 31st gives a maximum of 30 and day_val becomes 30.
					calendar.set(Calendar.MONTH, month_val - 1);
					int monthMaxNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					initNumPickerValArr(day_of_month, 1, monthMaxNum);
					if (day_val > monthMaxNum)
						day_val = monthMaxNum;
				}
				break;
			case R.id.day_of_month:
				day_val = newVal;
				break;
			case R.id.hour_of_day:
				hour_val = newVal;
				break;
			case R.id.minutes_of_hour:
				minutes_val = newVal;
				break;
			}
			// A second pass refreshes output after the values above are settled: date pickers
			// rebuild the date label and string, time pickers rebuild the time.
			switch (picker.getId()) {
			case R.id.year:
			case R.id.month_of_year:
			case R.id.day_of_month:
				tv_date.setText(new StringBuilder(String.valueOf(year_val)).append("年")
						.append(month_val < 10 ? "0" + month_val : month_val).append("月")
						.append(day_val < 10 ? "0" + day_val : day_val).append("日").toString());
				// Stored in the static field so getDate and getDateTime pick up this change.
				date = changedateFormat(year_val, month_val, day_val);
				break;
			case R.id.hour_of_day:
			case R.id.minutes_of_hour:
				tv_time.setText(changetimeFormat(hour_val, minutes_val));
				// Taken from the label just set, keeping the static time identical to the shown
				// text.
				time = tv_time.getText().toString();
				break;
			}
		}
	}
}
