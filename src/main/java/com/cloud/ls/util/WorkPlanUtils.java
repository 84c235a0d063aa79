/*
 * Keeps the work-plan status and target-type labels with their numeric codes, loaded once from
 * array resources into static arrays and value-to-label maps. It also turns those codes, plan
 * periods and date ranges into display text, and fills an EditText from a pick-list dialog.
 * initStatusMap must run before the accessors, statusIsEnd and handleTargetType return anything
 * useful. handleStatus, setWPStatus and the two select methods call it themselves when nothing is
 * loaded yet. The date helpers use Calendar with 1-based months and the current year.
 */
package com.cloud.ls.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WorkPlanUtils {

	/**
	 * Parallel arrays: status[i] is the label for the code statusVal[i]. The same pairing holds
	 * for type and typeVal.
	 */
	private static String[] status;
	private static int[] statusVal;
	private static Map<Integer, String> statusMap;

	private static String[] type;
	private static int[] typeVal;
	private static Map<Integer, String> typeMap;

	private static String[] statusWithSearch; //状态 带查询
	/**
	 * The dialog builder last built by either select method. It is replaced on every call.
	 */
	private static AlertDialog.Builder builder;

	/**
	 * 拿到工作计划状态
	 * 
	 * @return
	 */
	public static String[] getStatus() {
		return status;
	}

	/**
	 * 拿到工作计划值
	 * 
	 * @return
	 */
	public static int[] getStatusVal() {
		return statusVal;
	}

	/**
	 * 拿到工作计划MAP
	 * 
	 * @return
	 */
	public static Map<Integer, String> getStatusMap() {
		return statusMap;
	}

	/**
	 * 初始化
	 * 
	 * @param ctx
	 */
	@SuppressLint("UseSparseArrays")
	public static void initStatusMap(Context ctx) {
		if (status == null || statusVal == null || type == null
				|| typeVal == null) {
			status = ctx.getResources().getStringArray(R.array.work_plan_status);

			statusVal = ctx.getResources().getIntArray(R.array.work_plan_status_val);

			type = ctx.getResources().getStringArray(R.array.work_plan_type);

			typeVal = ctx.getResources().getIntArray(R.array.work_plan_type_val);

			statusMap = new HashMap<Integer, String>();
			int i;

			for (i = 0; i < status.length; i++) {
				statusMap.put(statusVal[i], status[i]);
			}
			typeMap = new HashMap<Integer, String>();
			for (i = 0; i < type.length; i++) {
				typeMap.put(typeVal[i], type[i]);
			}
		}
	}

	/**
	 * 任务结束判断
	 * 
	 * @param status
	 * @return
	 */
	public static boolean statusIsEnd(int status) {

		boolean isEnd = true; // 工作计划结束

		if (statusVal == null) {
			isEnd = false;
		} else {
			if (!(status == statusVal[1] || status == statusVal[2])) {
				isEnd = false;
			}
		}
		return isEnd;
	}

	/**
	 * 工作目标类型判断
	 * 
	 * @param type
	 * @return
	 */
	public static String handleTargetType(int type) {
		return typeMap.get(type);
	}

	/**
	 * Keeps only the part before 'T' in each timestamp, so "2020-05-01T08:00" becomes
	 * "2020-05-01". The "起止日期：" prefix is dropped when isDetail is true.
	 */
	public static String handleSETime(String startDate, String endDate,
			boolean isDetail) {

		StringBuilder sb = new StringBuilder("起止日期：");

		if (isDetail) {
			sb = new StringBuilder();
		}

		if (!TextUtils.isEmpty(startDate) && startDate.contains("T")) {
			startDate = startDate.substring(0, startDate.indexOf("T"));
		}

		if (!TextUtils.isEmpty(endDate) && endDate.contains("T")) {
			endDate = endDate.substring(0, endDate.indexOf("T"));
		}

		sb.append(startDate).append(" ").append("至").append(" ");
		sb.append(endDate);

		return sb.toString();
	}

	/**
	 * 工作目标时间判断
	 * 
	 * @param type
	 * @return
	 */
	public static String handleTime(int type, String planItem, int planYear) {
		StringBuilder sb = new StringBuilder(planYear + "").append(" ");

		switch (type) {
		case 2:// 半年
			// Only "1" means the first half. Every other value is shown as the second half.
			sb.append((planItem.equals("1")) ? "上半年" : "下半年");
			break;
		case 4:// 季度
			sb.append("第").append(planItem).append("季度");
			break;
		case 8:// 月
			sb.append(planItem).append("月");
			break;
		case 16:// 周
			sb.append(planItem.substring(0, planItem.indexOf(".")));
			sb.append("月").append(" ");
			sb.append("第").append(planItem.substring(planItem.indexOf(".") + 1));
			sb.append("周");
			break;
		}
		return sb.toString();
	}

	/**
	 * 处理状态
	 * 
	 * @param ctx
	 * @param status
	 * @return
	 */
	public static String handleStatus(Context ctx, int status) {
		if (statusMap == null) {
			initStatusMap(ctx);
		}
		return statusMap.get(status);
	}

	/***
	 * 设置状态背景色
	 * 
	 * @param ctx
	 * @param status
	 */
	public static void setWPStatus(Context ctx, int status, String id,
			TextView tv) {
		if (WorkPlanUtils.status == null) {
			initStatusMap(ctx);
		}
		tv.setTag(id);
		tv.setText(getStatusMap().get(status));
		if (status == getStatusVal()[0]) {
			tv.setBackgroundResource(R.color.red);
		} else if (status == getStatusVal()[1]) {
			tv.setBackgroundResource(R.color.green);
		} else if (status == getStatusVal()[2]) {
			tv.setBackgroundResource(R.color.blue);
		} else if (status == getStatusVal()[3]) {
			tv.setBackgroundResource(R.color.green);
		} else if (status == getStatusVal()[4]) {
			tv.setBackgroundResource(R.color.red);
		} else if (status == getStatusVal()[5]) {
			tv.setBackgroundResource(R.color.meeting_purple);
		} else if (status == getStatusVal()[6]) {
			tv.setBackgroundResource(R.color.yellow_tint_10);
		}
	}

	/***
	 * 根据状态查询
	 * 
	 * @param ctx
	 * @param et
	 */
	public static void selectStatus(Context ctx, final EditText et) {
		if (statusMap == null) {
			initStatusMap(ctx);
		}
		// Index 0 is the "all" entry, so every real label moves up by one. That is why the click
		// handler reads statusVal[which - 1].
		statusWithSearch = new String[status.length + 1];
		statusWithSearch[0] = "全部状态";
		for (int i = 1; i <= status.length; i++) {
			statusWithSearch[i] = status[i - 1];
		}

		// The builder is kept in a static field and is built again on each call to either select
		// method.
		{
			builder = DialogUtils.getAlertDialog(ctx, true);
			builder.setTitle(R.string.tv_select);
			builder.setItems(statusWithSearch,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// -1代表全部
								et.setTag(-1);
							} else {
								// The EditText tag carries the chosen code: -1 for all, otherwise
								// the status value.
								et.setTag(statusVal[which - 1]);
							}
							et.setText(statusWithSearch[which]);
						}
					}).create();
		}
		builder.show();
	}

	/***
	 * 根据目标类型查询
	 * 
	 * @param ctx
	 * @param et
	 */
	public static void selectTargetType(Context ctx, final EditText et) {
		if (statusMap == null) {
			initStatusMap(ctx);
		}

		// The same shifted list, built from the target types. The first entry keeps the same "all"
		// label, and a click stores typeVal[which - 1] or -1.
		statusWithSearch = new String[type.length + 1];
		statusWithSearch[0] = "全部状态";
		for (int i = 1; i <= type.length; i++) {
			statusWithSearch[i] = type[i - 1];
		}

		{
			builder = DialogUtils.getAlertDialog(ctx, true);
			builder.setTitle(R.string.tv_select);
			builder.setItems(statusWithSearch,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// -1代表全部
								et.setTag(-1);
							} else {
								et.setTag(typeVal[which - 1]);
							}
							et.setText(statusWithSearch[which]);
						}
					}).create();
		}
		builder.show();
	}

	/**
	 * 拿到从周一起算从这个月的那号起
	 */
	public static int getDayOfMondayForMonth(int month) {

		Calendar calendar = Calendar.getInstance();
		// Month is 1-based and the current year is used. The loop stops within seven days at the
		// first Monday.
		calendar.set(Calendar.MONTH, month - 1);
		int k = 1;
		calendar.set(Calendar.DAY_OF_MONTH, k);
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		while (day_of_week != Calendar.MONDAY) {
			k++;
			calendar.set(Calendar.DAY_OF_MONTH, k);
			day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		}

		// For example, if the 1st falls on a Wednesday, k goes up to 6 and 6 is returned.
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 拿到结束时间
	 * 
	 * @param lastDayForMonth
	 * @param month
	 * @return
	 */
	public static String getEndDate(int lastDayForMonth, int month) {

		Calendar cal = Calendar.getInstance();
		// Day 1 is set so the month change cannot spill into the next month when today's day
		// number is larger than the target month's length.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month - 1);
		int day = cal.getActualMaximum(Calendar.DATE);
		int year = cal.get(Calendar.YEAR);
		String endDate;
		if (lastDayForMonth > day) {
			// For example, month 2 with 28 days and lastDayForMonth 31 gives laterDay 3 in month
			// 3. Month 12 with 33 gives day 2 of month 1 in the next year.
			int laterDay = lastDayForMonth - day;
			int nextMonth = (cal.get(Calendar.MONTH) + 1) + 1 > 12 ? 1 : (cal
					.get(Calendar.MONTH) + 1) + 1;
			if (nextMonth == 1) {
				year = year + 1;
			}
			endDate = DateTimePickerUtils
					.changeDateFormat(year, nextMonth, laterDay);
		} else {
			endDate = DateTimePickerUtils.changeDateFormat(year, month,
					lastDayForMonth);
		}

		return endDate;
	}

	/***
	 * 获取季度日期
	 * 
	 * @param selectedItem
	 * @param selectedYear
	 * @return
	 */
	public static String getQuarterDate(int selectedItem, String selectedYear) {
		StringBuilder date = new StringBuilder();
		switch (selectedItem) {
		case 1:// 第一季度
			date.append(selectedYear + "-01-01").append(" 至 ");
			date.append(selectedYear + "-03-31");
			break;

		case 2:// 第二季度
			date.append(selectedYear + "-04-01").append(" 至 ");
			date.append(selectedYear + "-06-30");
			break;

		case 3:// 第三季度
			date.append(selectedYear + "-07-01").append(" 至 ");
			date.append(selectedYear + "-09-30");
			break;

		case 4:// 第四季度
			date.append(selectedYear + "-10-01").append(" 至 ");
			date.append(selectedYear + "-12-31");
			break;
		}

		return date.toString();
	}

	/***
	 * 获取上下半年日期
	 * 
	 * @param selectedItem
	 * @param selectedYear
	 * @return
	 */
	public static String getHalfYearDate(int selectedItem, String selectedYear) {
		StringBuilder date = new StringBuilder();
		switch (selectedItem) {
		case 1:// 上半年
			date.append(selectedYear + "-01-01").append(" 至 ");
			date.append(selectedYear + "-06-30");
			break;

		case 2:// 下半年
			date.append(selectedYear + "-07-01").append(" 至 ");
			date.append(selectedYear + "-12-31");
			break;
		}

		return date.toString();
	}
}
