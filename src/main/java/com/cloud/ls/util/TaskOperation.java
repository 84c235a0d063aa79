/*
 * Builds the list of localized operation labels offered for a calendar task from the bit flags in
 * task.F. Task detail is always first, and each later label is added only when its mask bits are
 * set. The order of the checks fixes the order of the returned list. isDispatch only decides
 * whether dispatch is offered before commit.
 */
package com.cloud.ls.util;

import android.content.Context;

import com.cloud.R;
import com.cloud.ls.bean.CalendarTask;

import java.util.ArrayList;

public class TaskOperation
{

	public static ArrayList<String> get(Context context, CalendarTask task, boolean isDispatch)
	{

		ArrayList<String> operationList = new ArrayList<String>();

		operationList.add(context.getResources().getString(R.string.operation_task_detail));

		if (((task.F & 0x100) > 0 || (task.F & 0x200) > 0 || (task.F & 0x80) > 0))
		{

			// Only supervise is decided in this block, and only when bits 0x200 and 2 are both
			// set, e.g. F = 0x202.
			if ((task.F & 0x200) > 0 && (task.F & 2) > 0)
			{
				operationList.add(context.getResources().getString(R.string.operation_task_supervise));
			}
		}

		if ((task.F & 1) > 0 && (task.F & 0x80) > 0)
		{
			operationList.add(context.getResources().getString(R.string.operation_task_delete));

		}

		if ((task.F & 1) > 0 || (task.F & 2) > 0)
		{
			if ((task.F & 0x80) > 0)
			{
				operationList.add(context.getResources().getString(R.string.operation_task_recall));
				operationList.add(context.getResources().getString(R.string.operation_task_edit));
			}

			if ((task.F & 0x400) > 0)
			{
				// Under bit 0x400, the 0x800, 0x1000 and 0x4000 cases are tried in that order and
				// at most one adds labels; for F = 0x1C01 only accept and send back appear.
				if ((task.F & 0x800) > 0)
				{
					operationList.add(context.getResources().getString(R.string.operation_task_accept));
					operationList.add(context.getResources().getString(R.string.operation_task_sendback));

				}
				else if ((task.F & 0x1000) > 0)
				{

					if (isDispatch)
					{

						operationList.add(context.getResources().getString(R.string.operation_task_dispatch));
					}

					operationList.add(context.getResources().getString(R.string.operation_task_commit));
				}
				else if ((task.F & 0x4000) > 0)
				{
					operationList.add(context.getResources().getString(R.string.operation_task_commit));

				}
			}

		}

		if ((task.F & 0x80000) > 0 && (task.F & 0x400) > 0
				&& (task.F & 0x1000) > 0)
		{
			operationList.add(context.getResources().getString(R.string.operation_task_work_rec));

		}

		return operationList;
	}

}
