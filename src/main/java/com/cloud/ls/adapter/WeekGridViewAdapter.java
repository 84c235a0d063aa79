/*
 * Fills a seven-cell week grid that starts from a given date, marks the selected day in blue and
 * draws a flag for each day from a character string in the CalendarTaskResult. The constructor
 * fixes the seven dates once. setSelectedDate changes only the highlight, which shows on the next
 * bind. getStartDate and getEndDate format the first and last of those dates.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.CalendarTaskResult;
import com.cloud.ls.util.CalendarUtil;
import com.cloud.ls.util.DateFormatHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeekGridViewAdapter extends BaseAdapter {
	private ArrayList<java.util.Date> mTitles;
	private LayoutInflater mInflater;
	private Resources mResources;
	/**
	 * This defaults to the current time at construction, so today is highlighted until
	 * setSelectedDate is called.
	 */
	private Calendar mCalSelected = Calendar.getInstance();
	private CalendarTaskResult mCalRes;
	private DateFormat ymdForamt = (new DateFormatHelper()).getYmdFormat();

	public WeekGridViewAdapter(final Context context, final Calendar curCal,
			final CalendarTaskResult calRes) {
		mResources = context.getResources();
		this.mCalRes = calRes;
		this.mTitles = new ArrayList<Date>();
		// curCal is advanced in place, so after construction the caller's Calendar sits six days
		// past the start date; starting on the 1st gives the 1st through the 7th.
		mTitles.add(curCal.getTime());
		// 从起始日期起连续七天
		for (int i = 0; i < 6; i++) {
			curCal.add(Calendar.DATE, 1);
			mTitles.add(curCal.getTime());
		}

		mInflater = LayoutInflater.from(context);
	}

	public void setSelectedDate(Calendar calendar) {
		this.mCalSelected = calendar;
	}

	public ArrayList<java.util.Date> getDate() {
		return mTitles;
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.week_item, null);
			holder = new ViewHolder();

			holder.ll_calendar_item = (LinearLayout) convertView.findViewById(R.id.ll_calendar_item);
			holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			holder.tv_dayOfWeek = (TextView) convertView.findViewById(R.id.tv_dayOfWeek);
			holder.tv_txtDay = (TextView) convertView.findViewById(R.id.tv_txtDay);
			holder.tv_txtToDay = (TextView) convertView.findViewById(R.id.tv_txtToDay);

			// A keyed tag stores the holder and leaves the row's plain tag free.
			convertView.setTag(R.id.tag_view, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_view);
		}

		// Ids run from 5000 to 5006 for the cells and from 500 to 506 for the day-number views,
		// one per position.
		holder.ll_calendar_item.setId(5000 + position); // 给每个GridView中的每个元素指定一个ID
		holder.ll_calendar_item.setGravity(Gravity.LEFT);
		holder.ll_calendar_item.setOrientation(LinearLayout.VERTICAL);
		holder.ll_calendar_item.setBackgroundColor(mResources.getColor(R.color.white));
		
		java.util.Date myDate = (java.util.Date) getItem(position);
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);
		holder.tv_txtToDay.setGravity(Gravity.CENTER);
		holder.tv_txtToDay.setTextSize(9);
		if (true) {
			CalendarUtil calendarUtil = new CalendarUtil(calCalendar);
			holder.tv_txtToDay.setText(calendarUtil.toString());
		}
		// 日期数字
		holder.tv_txtDay.setGravity(Gravity.CENTER);
		// Both colors are reset to their defaults on each bind; otherwise a recycled cell that was
		// selected would stay blue.
		holder.tv_txtDay.setTextSize(25);
		holder.tv_txtToDay.setTextColor(mResources
				.getColor(R.color.ToDayText));
		holder.tv_txtDay.setTextColor(mResources
				.getColor(R.color.black));

		// Only the year, month and day of month are compared, so a selected Calendar at any time
		// of that day matches.
		if (equalsDate(mCalSelected.getTime(), myDate)) // 选中的日期
		{
			holder.tv_txtDay.setTextColor(mResources
					.getColor(R.color.blue));
		}

		final int day = myDate.getDate();
		holder.tv_txtDay.setText(String.valueOf(day));

		holder.tv_txtDay.setId(500 + position);
		holder.ll_calendar_item.setTag(R.id.tag_date, myDate);

		holder.tv_dayOfWeek.setGravity(Gravity.CENTER);
		holder.tv_dayOfWeek.setTextSize(11);
		// Labels come from the position, not from the date, so they match the dates only when the
		// start date is a Sunday.
		if (position == 0) {
			holder.tv_dayOfWeek.setText("周日");
		} else if (position == 1) {
			holder.tv_dayOfWeek.setText("周一");
		} else if (position == 2) {
			holder.tv_dayOfWeek.setText("周二");
		} else if (position == 3) {
			holder.tv_dayOfWeek.setText("周三");
		} else if (position == 4) {
			holder.tv_dayOfWeek.setText("周四");
		} else if (position == 5) {
			holder.tv_dayOfWeek.setText("周五");
		} else if (position == 6) {
			holder.tv_dayOfWeek.setText("周六");
		}

		// calendar任务信息
		holder.iv_flag.setBackgroundResource(0); // 初始化
		// With no result string, no cell gets a flag.
		if (mCalRes.Res == null) {
			return convertView;
		}

		// Res must have at least seven characters; any character other than '0', '1' or '2' leaves
		// the flag cleared.
		if (mCalRes.Res.charAt(position) == '0') {
			holder.iv_flag.setBackgroundResource(R.drawable.month_flag_2);
		}

		else if (mCalRes.Res.charAt(position) == '1') {
			holder.iv_flag.setBackgroundResource(R.drawable.month_flag_1);
		}

		else if (mCalRes.Res.charAt(position) == '2') {
			holder.iv_flag.setBackgroundResource(R.drawable.month_flag_3);
		}

		return convertView;
	}

	/**
	 * 是否相等年月日
	 * 
	 * @param fristDate
	 * @param secondDate
	 * @return 相等时返回true，否则返回false
	 */
	private Boolean equalsDate(Date fristDate, Date secondDate) {
		// The deprecated Date getters read these fields in the default time zone.
		if (fristDate.getYear() == secondDate.getYear()
				&& fristDate.getMonth() == secondDate.getMonth()
				&& fristDate.getDate() == secondDate.getDate())
			return true;
		return false;
	}

	static class ViewHolder {
		LinearLayout ll_calendar_item;
		TextView tv_dayOfWeek;
		TextView tv_txtDay;
		TextView tv_txtToDay;
		ImageView iv_flag;
		
	}

	public String getStartDate(){
		return ymdForamt.format(mTitles.get(0));
	}

	public String getEndDate(){
		// Index 6 is the seventh date, the last day added by the constructor.
		return ymdForamt.format(mTitles.get(6));
	}

}
