package com.cloud.ls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;

/**
 * Lists external people (name and telephone) in the meeting attendee row, with the default avatar,
 * since outside people have no picture on the server.
 */
public class ContactsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ExternalPersonnel> mContacts;

	public ContactsAdapter(Context context, ArrayList<ExternalPersonnel> contacts) {
		this.mContext = context;
		// A null list is treated as empty.
		if (contacts == null) {
			this.mContacts = new ArrayList<ExternalPersonnel>();
		} else {
			this.mContacts = contacts;
		}
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_attendee_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// The attendance button does not apply to outside people, so it is hidden.
			convertView.findViewById(R.id.btn_attence).setVisibility(View.GONE);
			holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
			// In this adapter tv_time shows the telephone number.
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExternalPersonnel contact = mContacts.get(position);
		holder.tv_name.setText(contact.Name);
		holder.tv_time.setText(contact.Tel);
		holder.iv_head.setImageResource(R.drawable.avatar_default);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		SmartImageView iv_head;
	}
}
