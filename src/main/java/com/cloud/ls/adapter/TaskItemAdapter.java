/*
 * Renders calendar tasks as rows with a name, a status icon chosen from the task's F bits and a
 * category badge chosen from its TaskType bits. Every visual property is reset before it is set,
 * since a recycled row still carries the previous task's icon, color and badge. Each row's click
 * and long press are bound to that row's task and forwarded to the listener given at construction.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.ui.listener.OnTaskItemClickListener;

import java.util.ArrayList;

/**
 * Clicks and long presses go to the optional OnTaskItemClickListener. When that listener is null,
 * row clicks do nothing.
 */
public class TaskItemAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CalendarTask> mTasks;
	private LayoutInflater mInflater;
	private OnTaskItemClickListener mListener;
	private Context mContext;

	public TaskItemAdapter(Context context, ArrayList<CalendarTask> tasks,OnTaskItemClickListener listener) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mTasks = tasks;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			// Inflating against the parent with attachToRoot false applies the parent's layout
			// params without adding the view to it.
			convertView = mInflater.inflate(R.layout.task_item, parent, false);
			holder = new ViewHolder();
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.iv_meeting = (ImageView) convertView.findViewById(R.id.iv_meeting);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CalendarTask task = mTasks.get(position);

		// T是任务名称
		holder.tv_name.setText(task.T);
		// Black is the default; only the 0x40 case turns the text grey.
		holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
		
		// 根据任务状态标志选择图标
		holder.iv_type.setImageDrawable(null);
		// Bits are checked in the order 0x10, 0x20, 0x40, and only the first one set picks the
		// icon; with none of them set the icon stays empty.
		if ((task.F & 0x10) > 0) {
			holder.iv_type.setImageResource(R.drawable.task_type_2);
		}else if ((task.F & 0x20) > 0) {
			holder.iv_type.setImageResource(R.drawable.task_type_1);
		}else if ((task.F & 0x40) > 0) {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.task_light_grey));
			holder.iv_type.setImageResource(R.drawable.task_type_5);
		}
		// This bit is checked separately, so 0x200000 overrides any earlier choice: F = 0x40 |
		// 0x200000 ends with task_type_3 and black text, not grey.
		if ((task.F & 0x200000) > 0) {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.iv_type.setImageResource(R.drawable.task_type_3);
		}
		
		holder.iv_meeting.setVisibility(View.GONE);
		// TaskType是任务类别
		int TaskType = task.TaskType;
		if ((TaskType & 1) > 0) {// 项目类任务
			holder.iv_meeting.setVisibility(View.VISIBLE);
			Drawable taskimg=mContext.getResources().getDrawable(R.drawable.ic_project_flag);
			holder.iv_meeting.setImageDrawable(taskimg);
			
		} else if ((TaskType & 2) > 0) {// 会议类任务
			holder.iv_meeting.setVisibility(View.VISIBLE);
			Drawable taskimg=mContext.getResources().getDrawable(R.drawable.ic_meeting_flag);
			holder.iv_meeting.setImageDrawable(taskimg);
			
		} else if ((TaskType & 4) > 0) {// 问题类任务
			holder.iv_meeting.setVisibility(View.VISIBLE);
			Drawable taskimg=mContext.getResources().getDrawable(R.drawable.ic_questiton_flag);
			holder.iv_meeting.setImageDrawable(taskimg);
			
		} else if ((TaskType & 8) > 0) {
			holder.iv_meeting.setVisibility(View.VISIBLE);
			Drawable taskimg=mContext.getResources().getDrawable(R.drawable.ic_ft_flag);
			holder.iv_meeting.setImageDrawable(taskimg);
		} else if ((TaskType & 0x10) > 0) {// 日报类任务
			holder.iv_meeting.setVisibility(View.VISIBLE);
			Drawable taskimg=mContext.getResources().getDrawable(R.drawable.ic_daylist_flag);
			holder.iv_meeting.setImageDrawable(taskimg);
		}
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first argument is the anonymous click listener, not the adapter or the row
				// view.
				if(mListener!=null)mListener.onClick(this, task);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(mListener!=null)mListener.onLongClick(this, task);
				// Returning false when no listener is set leaves the long press unconsumed.
				return mListener!=null;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_type;
		ImageView iv_meeting;
		TextView tv_name;
	}

}
