/*
 * Builds the list of operation labels offered for a task detail by testing bits of mTaskDetail.F.
 * It adds string resources in a fixed order, starting with the detail entry, which is always
 * present.
 */
package com.cloud.ls.util;

import android.content.Context;

import com.cloud.R;
import com.cloud.ls.bean.TempTaskDetail;

import java.util.ArrayList;

/**
 * @ClassName: TaskDetailOperation 任务详情操作类
 */
public class TaskDetailOperation
{


    public static ArrayList<String> get(Context context, TempTaskDetail mTaskDetail)
    {
        ArrayList<String> operationList = new ArrayList<String>();

        operationList.add(context.getResources().getString(R.string.operation_task_detail));

        if ((mTaskDetail.F & (1 << 8)) > 0 || (mTaskDetail.F & (1 << 9)) > 0 || (mTaskDetail.F & (1 << 7)) > 0)
        {
            // Bit 9 together with bit 0 or bit 1 gives the supervise entry, and any other case
            // reaching here gives execution. For example, F = 513 (bits 9 and 0) yields only
            // detail and supervise.
            if ((mTaskDetail.F & (1 << 9)) > 0 && ((mTaskDetail.F & (1 << 0)) > 0 || (mTaskDetail.F & (1 << 1)) > 0))
            {
                operationList.add(context.getResources().getString(R.string.operation_task_supervise));
            }
            else
            {
                operationList.add(context.getResources().getString(R.string.operation_task_execution));
            }
        }

        // Delete needs bits 0 and 7 set together.
        if ((mTaskDetail.F & (1 << 0)) > 0 && (mTaskDetail.F & (1 << 7)) > 0)
            operationList.add(context.getResources().getString(R.string.operation_task_delete));
        // Bit 0 or bit 1 gates recall, edit and the bit-10 choices. Within bit 10, bit 11 takes
        // priority over bit 12 and bit 12 over bit 14, so only one branch adds entries. F with
        // bits 1, 10 and 11 yields detail, accept and send back.
        if ((mTaskDetail.F & (1 << 0)) > 0 || (mTaskDetail.F & (1 << 1)) > 0)
        {
            if ((mTaskDetail.F & (1 << 7)) > 0)
            {
                operationList.add(context.getResources().getString(R.string.operation_task_recall));
                
                operationList.add(context.getResources().getString(R.string.operation_task_edit));

            }

            if ((mTaskDetail.F & (1 << 10)) > 0)
            {
                if ((mTaskDetail.F & (1 << 11)) > 0)
                {
                    operationList.add(context.getResources().getString(R.string.operation_task_accept));
                    operationList.add(context.getResources().getString(R.string.operation_task_sendback));
                }
                else if ((mTaskDetail.F & (1 << 12)) > 0)
                {
                    operationList.add(context.getResources().getString(R.string.operation_task_commit));
                }
                else if ((mTaskDetail.F & (1 << 14)) > 0)
                {
                    operationList.add(context.getResources().getString(R.string.operation_task_commit));
                }
            }
        }

        // The work-record entry needs bits 19, 10 and 12 all set, regardless of bits 0 and 1.
        if ((mTaskDetail.F & (1 << 19)) > 0)
        {
            if ((mTaskDetail.F & (1 << 10)) > 0 && (mTaskDetail.F & (1 << 12)) > 0)
                operationList.add(context.getResources().getString(R.string.operation_task_work_rec));
        }
        return operationList;
    }
}
