package com.cloud.ls.util;

import android.content.Context;

import com.cloud.R;
import com.cloud.ls.ui.LtoolsApplication;

public class TaskStatus
{

	private static StringBuilder sb = new StringBuilder();

	/**
	 * Turns a status bit mask into text, one label per set bit from low to high, joined with no
	 * separator. 0 gives "", and a missing application context gives null.
	 */
	public static String parse(int status)
	{
		String statusInfo = null;
		Context context = LtoolsApplication.getContext();
		if (context == null)
		{
			return statusInfo;
		}
		else
		{
			// The builder is a static field reused on every call, so it is emptied before
			// appending.
			sb.delete(0, sb.length());
		}

		// 待接收
		if ((status & 1) != 0)
		{
			String strNotReceived = context.getResources().getString(R.string.did_not_receive); // 待接收
			sb.append(strNotReceived);
		}
		// 已接收
		if ((status & 2) != 0)
		{
			String strReceived = "已接收";
			sb.append(strReceived);
		}
		// 执行中
		if ((status & 4) != 0)
		{
			String strExecution = context.getResources().getString(R.string.in_the_implementation_of); // 执行中
			sb.append(strExecution);
		}
		// 待督办
		if ((status & 8) != 0)
		{
			String strWithoutSupervision = context.getResources().getString(R.string.to_supervise_the); // 待督办
			sb.append(strWithoutSupervision);
		}
		// 已检查
		if ((status & 0x10) != 0)
		{
			String strChecked = context.getResources().getString(R.string.checked); // 已检查
			sb.append(strChecked);
		}
		// 未通过
		if ((status & 0x20) != 0)
		{
			String strNotPass = context.getResources().getString(R.string.not_through); // 未通过
			sb.append(strNotPass);
		}
		// 已完结
		if ((status & 0x40) != 0)
		{
			String strDone = context.getResources().getString(R.string.minutes_finish_status); // 已完结
			sb.append(strDone);
		}

		// 已终止
		if ((status & 0x80) != 0)
		{
			String strDelivered = "已终止";
			sb.append(strDelivered);
		}
		// 已退回
		if ((status & 0x100) != 0)
		{
			String strReturned = context.getResources().getString(R.string.has_returned); // 已退回
			sb.append(strReturned);
		}
		// 已撤回
		if ((status & 0x200) != 0)
		{
			String strWithDrawn = context.getResources().getString(R.string.has_withdrawn); // 已撤回
			sb.append(strWithDrawn);
		}

		// toString copies the text, so clearing the builder later does not change the returned
		// string.
		statusInfo = sb.toString();

		return statusInfo;
	}

}
