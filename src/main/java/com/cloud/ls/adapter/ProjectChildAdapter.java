/*
 * Lists ProjectChild items as rows showing creation time, name and progress as a percentage. A tap
 * builds a minimal Project from the child's ID, NAME and CREATETIME and opens
 * ProjectDetailActivityV2 with it. A null list is replaced by an empty one, so getCount returns 0
 * instead of throwing.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.project.ProjectChild;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.ui.activity.ProjectDetailActivityV2;

import java.util.ArrayList;

public class ProjectChildAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ProjectChild> arrayChilds;

	public ProjectChildAdapter(Context context, ArrayList<ProjectChild> arrayChilds) {
		super();
		this.context = context;
		// A null list becomes an empty list so the size and get calls below never meet null.
		if (arrayChilds == null) {
			this.arrayChilds = new ArrayList<ProjectChild>();
		} else {
			this.arrayChilds = arrayChilds;
		}
	}

	@Override
	public int getCount() {
		return arrayChilds.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayChilds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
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
		final ProjectChild child = arrayChilds.get(position);

		item.tv_time.setText(child.CREATETIME);
		// Progress is shown as a percentage, e.g. 40 gives "40%".
		item.tv_progress.setText(child.PROGRESS+"%");
		item.tv_title.setText(child.NAME);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProjectDetailActivityV2.class);
				// Only ID, Name and BeginDate are filled in; CREATETIME serves as the begin date.
				Project prject = new Project();
				prject.ID = child.ID;
				prject.Name = child.NAME;
				prject.BeginDate = child.CREATETIME;
				intent.putExtra("Project", prject);
				// A second string extra named "child" is sent with the project, its value equal to
				// its key.
				intent.putExtra("child", "child");
				context.startActivity(intent);
			}
		});

		return view;
	}

	class Item {
		TextView tv_time;
		TextView tv_title;
		TextView tv_progress;
	}

}
