package com.cloud.ls.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.project.ProjectTask;
import com.cloud.ls.ui.activity.TaskDetailActivityV2;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Lists ProjectTask items as rows showing begin time, title and progress as a percentage. A tap
 * opens TaskDetailActivityV2 and passes only the task's ID. A null list is replaced by an empty
 * one, so getCount returns 0 instead of throwing.
 */
public class ProjectTaskAdapter extends BaseAdapter {
	private Gson mGson = new Gson();
	private Context context;
	private ArrayList<ProjectTask> arrayTask;

	public ProjectTaskAdapter(Context context, ArrayList<ProjectTask> arrayTask) {
		super();
		this.context = context;
		// A null list becomes an empty list so the size and get calls never meet null.
		if (arrayTask == null) {
			this.arrayTask = new ArrayList<ProjectTask>();
		} else {
			this.arrayTask = arrayTask;
		}
	}

	@Override
	public int getCount() {
		return arrayTask.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayTask.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Item item;
		if (view == null) {
			// Inflating with a null parent means the layout params on the XML root are not applied
			// to the row.
			view = LayoutInflater.from(context).inflate(R.layout.item_project_task, null);
			item = new Item();
			item.tv_time = (TextView) view.findViewById(R.id.tv_time);
			item.tv_title = (TextView) view.findViewById(R.id.tv_title);
			item.tv_progress = (TextView) view.findViewById(R.id.tv_progress);
			view.setTag(item);
		} else {
			item = (Item) view.getTag();
		}
		final ProjectTask task = arrayTask.get(position);
		item.tv_time.setText(task.BEGINTIME);
		// Progress is shown as a percentage, e.g. 75 gives "75%".
		item.tv_progress.setText(task.PROGRESS + "%");
		item.tv_title.setText(task.TITLE);
		// The listener is reset on every bind so a recycled row opens the task it shows now.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accessTempTaskDetail(task.ID);
			}
		});
		return view;
	}

	/**
	 * Only the task ID is put in the Bundle, under "TaskID"; no other task field comes from the
	 * row.
	 */
	private void accessTempTaskDetail(String taskId) {
		Intent intent = new Intent(context, TaskDetailActivityV2.class);
		Bundle bundle = new Bundle();
		bundle.putString("TaskID", taskId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	class Item {
		TextView tv_time;
		TextView tv_title;
		TextView tv_progress;
	}

}
