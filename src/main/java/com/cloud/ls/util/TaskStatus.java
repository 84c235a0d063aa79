/*
 * Converts a task status bit mask into display text by appending one label per set bit, from 1 up
 * to 0x200, with no separator between them. Most labels come from the application context's string
 * resources. A null context yields null, and a status of 0 yields an empty string.
 */
package com.cloud.ls.util;

import android.content.Context;

import com.cloud.R;
import com.cloud.ls.ui.LtoolsApplication;

public class TaskStatus
{

	/**
	 * Shared by every call; parse clears it before appending, so each result holds only that
	 * call's labels.
	 */
	private static StringBuilder sb = new StringBuilder();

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
			sb.delete(0, sb.length());
		}

		// 待接收
		if ((status & 1) != 0)
		{
			sb.append(context.getResources().getString(R.string.did_not_receive)); // 待接收
		}
		// 已接收
		if ((status & 2) != 0)
		{
			sb.append("已接收");
		}
		// 执行中
		if ((status & 4) != 0)
		{
			sb.append(context.getResources().getString(R.string.in_the_implementation_of)); // 执行中
		}
		// 待督办
		if ((status & 8) != 0)
		{
			sb.append(context.getResources().getString(R.string.to_supervise_the)); // 待督办
		}
		// 已检查
		if ((status & 0x10) != 0)
		{
			sb.append(context.getResources().getString(R.string.checked)); // 已检查
		}
		// 未通过
		if ((status & 0x20) != 0)
		{
			sb.append(context.getResources().getString(R.string.not_through)); // 未通过
		}
		// 已完结
		if ((status & 0x40) != 0)
		{
			sb.append(context.getResources().getString(R.string.minutes_finish_status)); // 已完结
		}

		// 已终止
		if ((status & 0x80) != 0)
		{
			sb.append("已终止");
		}
		// 已退回
		if ((status & 0x100) != 0)
		{
			sb.append(context.getResources().getString(R.string.has_returned)); // 已退回
		}
		// 已撤回
		if ((status & 0x200) != 0)
		{
			sb.append(context.getResources().getString(R.string.has_withdrawn)); // 已撤回
		}

		statusInfo = sb.toString();

		return statusInfo;
	}

}
