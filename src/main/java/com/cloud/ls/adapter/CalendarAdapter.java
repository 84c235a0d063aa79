package com.cloud.ls.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.CalendarTaskResult;
import com.cloud.ls.util.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month grid of the calendar screens: 42 cells, six weeks from Sunday to Saturday, starting with
 * the week that holds the 1st of the shown month. The shown month is today's month moved by
 * jumpMonth months and jumpYear years. Each cell shows its day number, the text CalendarUtil gives
 * for the date and the task mark that CalendarTaskResult.Res holds for it; Res has one character
 * per cell, from getStartDate() to getEndDate(). Days of the neighbouring months are greyed, today
 * is blue and the day in CalendarTaskResult.SelDate is highlighted.
 *
 * Positions reported by getStartPositon() and getEndPosition() are those of the 1st and of the
 * last day of the month, each plus 7 (the row of week-day names above the grid): a clicked
 * position p is a day of the shown month when getStartPositon() <= p + 7 and
 * p <= getEndPosition() - 7.
 */
public class CalendarAdapter extends BaseAdapter {

	public static final int CELL_COUNT = 42;
	private static final int WEEK_HEADER_CELLS = 7;

	private Context mContext;
	private Resources mResources;
	private CalendarTaskResult mCalRes;

	private int mShowYear;
	private int mShowMonth;
	/** Cell index of the 1st of the month, 0 for a Sunday. */
	private int mDayOfWeek;
	private int mDaysOfMonth;
	private String mToday;

	/** "day.text" per cell, e.g. "15.初五". */
	private String[] mDayNumber = new String[CELL_COUNT];
	/** yyyy-MM-dd per cell. */
	private String[] mCellDate = new String[CELL_COUNT];
	private boolean[] mInMonth = new boolean[CELL_COUNT];

	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c, CalendarTaskResult calRes) {
		this.mContext = context;
		this.mResources = rs;
		this.mCalRes = calRes;

		Calendar today = Calendar.getInstance();
		today.clear();
		today.set(year_c, month_c - 1, day_c);
		mToday = mYmdFormat.format(today.getTime());

		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year_c + jumpYear, month_c - 1, 1);
		first.add(Calendar.MONTH, jumpMonth);
		mShowYear = first.get(Calendar.YEAR);
		mShowMonth = first.get(Calendar.MONTH) + 1;
		mDayOfWeek = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		mDaysOfMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);

		Calendar cell = (Calendar) first.clone();
		cell.add(Calendar.DATE, -mDayOfWeek);
		for (int i = 0; i < CELL_COUNT; i++) {
			Date date = cell.getTime();
			mCellDate[i] = mYmdFormat.format(date);
			mInMonth[i] = i >= mDayOfWeek && i < mDayOfWeek + mDaysOfMonth;
			Calendar forText = (Calendar) cell.clone();
			mDayNumber[i] = cell.get(Calendar.DAY_OF_MONTH) + "."
					+ new CalendarUtil(forText).toString();
			cell.add(Calendar.DATE, 1);
		}
	}

	@Override
	public int getCount() {
		return CELL_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return mDayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, dip(52)));

			holder.tv_day = new TextView(mContext);
			holder.tv_day.setGravity(Gravity.CENTER);
			holder.tv_day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			cell.addView(holder.tv_day);

			holder.tv_text = new TextView(mContext);
			holder.tv_text.setGravity(Gravity.CENTER);
			holder.tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			holder.tv_text.setSingleLine();
			cell.addView(holder.tv_text);

			holder.iv_flag = new ImageView(mContext);
			cell.addView(holder.iv_flag, new LinearLayout.LayoutParams(dip(6), dip(6)));

			holder.cell = cell;
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String dayNumber = mDayNumber[position];
		int dot = dayNumber.indexOf('.');
		holder.tv_day.setText(dayNumber.substring(0, dot));
		holder.tv_text.setText(dayNumber.substring(dot + 1));

		String date = mCellDate[position];
		if (!mInMonth[position]) {
			holder.tv_day.setTextColor(mResources.getColor(R.color.grey));
			holder.tv_text.setTextColor(mResources.getColor(R.color.grey));
		} else if (date.equals(mToday)) {
			holder.tv_day.setTextColor(mResources.getColor(R.color.blue));
			holder.tv_text.setTextColor(mResources.getColor(R.color.blue));
		} else {
			holder.tv_day.setTextColor(mResources.getColor(R.color.black));
			holder.tv_text.setTextColor(mResources.getColor(R.color.ToDayText));
		}

		if (mInMonth[position] && mCalRes != null && date.equals(mCalRes.SelDate)) {
			holder.cell.setBackgroundColor(Color.parseColor("#D6E9FF"));
		} else {
			holder.cell.setBackgroundColor(mResources.getColor(R.color.white));
		}

		// Res: one character per cell; '0', '1' and '2' choose a mark, anything else none.
		holder.iv_flag.setBackgroundResource(0);
		String res = mCalRes == null ? null : mCalRes.Res;
		if (res != null && position < res.length()) {
			char mark = res.charAt(position);
			if (mark == '0') {
				holder.iv_flag.setBackgroundResource(R.drawable.month_flag_2);
			} else if (mark == '1') {
				holder.iv_flag.setBackgroundResource(R.drawable.month_flag_1);
			} else if (mark == '2') {
				holder.iv_flag.setBackgroundResource(R.drawable.month_flag_3);
			}
		}
		return convertView;
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mResources.getDisplayMetrics());
	}

	static class ViewHolder {
		LinearLayout cell;
		TextView tv_day;
		TextView tv_text;
		ImageView iv_flag;
	}

	/**
	 * The cell's text, "day.text"; the part before the first '.' is the day of the month.
	 */
	public String getDateByClickItem(int position) {
		return mDayNumber[position];
	}

	/**
	 * Position of the 1st of the month plus 7.
	 */
	public int getStartPositon() {
		return mDayOfWeek + WEEK_HEADER_CELLS;
	}

	/**
	 * Position of the last day of the month plus 7.
	 */
	public int getEndPosition() {
		return mDayOfWeek + mDaysOfMonth + WEEK_HEADER_CELLS - 1;
	}

	public String getShowYear() {
		return String.valueOf(mShowYear);
	}

	public String getShowMonth() {
		return String.valueOf(mShowMonth);
	}

	/**
	 * The 1st of the shown month as yyyy-MM-dd.
	 */
	public String getFirstDayOfMonth() {
		return mCellDate[mDayOfWeek];
	}

	/**
	 * Date of the first cell as yyyy-MM-dd; the start of the span the month's marks cover.
	 */
	public String getStartDate() {
		return mCellDate[0];
	}

	/**
	 * Date of the last cell as yyyy-MM-dd.
	 */
	public String getEndDate() {
		return mCellDate[CELL_COUNT - 1];
	}
}
