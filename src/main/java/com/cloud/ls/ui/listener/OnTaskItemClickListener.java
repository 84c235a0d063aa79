/*
 * Task item callbacks: click and long-click for a CalendarTask, plus a click overload for a
 * ComplexItem.
 */
package com.cloud.ls.ui.listener;

import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.bean.ComplexItem;

public interface OnTaskItemClickListener {
    void onClick(Object view, CalendarTask task);

    void onLongClick(Object view, CalendarTask task);

    void onClick(Object view, ComplexItem task);
}
