/*
 * Shows a list of Informers as rows with a name, an avatar and a department, resolving each
 * entry's EEID to an employee through DBManager on every bind. A null list from the caller is
 * replaced by an empty one, so getCount returns 0 instead of failing. Rows reuse the meeting
 * attendee layout with its attendance button hidden.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.Informers;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;

public class InformerAdapter extends BaseAdapter {
	private ArrayList<Informers> mInformers;
	private Context context;

	public InformerAdapter(ArrayList<Informers> mInformers, Context context) {
		this.context = context;
		if (mInformers == null) {
			this.mInformers = new ArrayList<Informers>();
		} else {
			this.mInformers = mInformers;
		}
	}

	@Override
	public int getCount() {
		return mInformers.size();
	}

	@Override
	public Object getItem(int position) {
		return mInformers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent with attach set to false gives the row layout
			// parameters from the parent without adding it to the parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.meeting_attendee_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// The button is hidden only when the row is first inflated, and recycled rows keep it
			// hidden because nothing here shows it again.
			convertView.findViewById(R.id.btn_attence).setVisibility(View.GONE);
			holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Informers mInformer = mInformers.get(position);

		DBManager db = DBManager.getInstant(context);
		Employees emp = db.getHead(mInformer.EEID);
		// With no matching employee, the row's name, avatar and department are cleared.
		if (emp != null) {
			holder.tv_name.setText(emp.Info.Name);
			if (emp != null) {
				String fixUrl = emp.Info.Face;
				if (emp.Info.IsSysFace) {
					holder.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/Images/Faces/System/"
							+ fixUrl + ".png");
				} else {
					// Non-system faces go through the ImageA endpoint with Face as fileId and a
					// fixed database name in the query.
					holder.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
							+ "/UserControl/Open/ImageA?fileId=" + fixUrl + "&dbName=" + "LtoolsRunDB");
				}
			}
			// The department text is placed in the tv_time view.
			holder.tv_time.setText(emp.Info.Dept);
		} else {
			holder.tv_name.setText("");
			holder.iv_head.setImageUrl(null);
			holder.tv_time.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;

		TextView tv_time;
		SmartImageView iv_head;

	}
}
