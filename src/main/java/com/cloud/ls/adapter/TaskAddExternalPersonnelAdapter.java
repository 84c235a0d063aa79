/*
 * Binds a list of ExternalPersonnel to rows that hold a name and a checkbox, and reuses recycled
 * rows through a cached Item holder. Checkbox clicks go to the single listener given to
 * setOnClickListener. The clicked checkbox carries its row's Item as its tag, so the receiver can
 * read the row position.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.ExternalPersonnel;

import java.util.ArrayList;

public class TaskAddExternalPersonnelAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ExternalPersonnel> personnels;
	private View.OnClickListener itemClickListener;

	public TaskAddExternalPersonnelAdapter(Context context,
			ArrayList<ExternalPersonnel> personnels) {
		this.mContext = context;
		this.personnels = personnels;
	}

	@Override
	public int getCount() {
		return personnels.size();
	}

	@Override
	public Object getItem(int position) {
		return personnels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Item item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_task_personnel, null);
			item = new Item();
			item.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// The holder is attached so that later binds of a recycled view skip the findViewById
			// lookups.
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}

		ExternalPersonnel epers = personnels.get(position);
		// Position is rewritten on every bind because a recycled row may have shown another
		// person.
		item.position = position;
		item.tv_name.setText(epers.Name);
		item.checkbox.setTag(item);

		item.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setOnClickListener must have been called before any checkbox is clicked, since
				// the click goes straight to the stored listener.
				itemClickListener.onClick(v);
			}
		});

		return convertView;
	}

	public class Item {
		public CheckBox checkbox;
		public TextView tv_name;
		public int position;
	}

	public void setOnClickListener(View.OnClickListener cilckListener) {
		this.itemClickListener = cilckListener;
	}

}
