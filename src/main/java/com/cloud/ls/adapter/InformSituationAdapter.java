/*
 * Renders TaskExector entries as two kinds of rows. Type 0 rows are collapsible group headers with
 * an arrow. Type 1 rows show one person with an avatar, a name, a department and a read-state
 * button, and they look up the employee by ID through DBManager on every bind. A tap on a header
 * arrow flips that entry's isShow flag, updates the arrow and records the earlier state in a view
 * tag. It then calls the listener given to setOnClickListener, which must be set before any header
 * is tapped.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.activity.InformSituationActivity.TaskExector;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;

public class InformSituationAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TaskExector> taskExectors;
	private OnClickListener mClickListener;
	/**
	 * getItemViewType returns TaskExector.type directly, so each entry's type must be 0 or 1 to
	 * fit within this count of two.
	 */
	private final int VIEW_TYPE = 2;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;

	public InformSituationAdapter(Context context, ArrayList<TaskExector> taskExectors) {
		this.mContext = context;
		this.taskExectors = taskExectors;
	}

	@Override
	public int getCount() {
		return taskExectors.size();
	}

	@Override
	public Object getItem(int position) {
		return taskExectors.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return taskExectors.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GlobalVar.logger.d("position=" + position);
		int type = getItemViewType(position);
		ItemOne itemOne;
		ItemTwo itemTwo;
		switch (type) {
		case TYPE_1:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.inform_type_one, null);
				itemOne = new ItemOne();
				itemOne.iv_up_or_down = (ImageView) convertView.findViewById(R.id.iv_up_or_down);
				itemOne.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(itemOne);
			} else {
				itemOne = (ItemOne) convertView.getTag();
			}
			TaskExector taskExector = taskExectors.get(position);
			// positions is written back onto the entry so the header listener, which gets the
			// entry through the arrow's tag, knows which row was tapped.
			taskExector.positions = position;
			itemOne.tv_type.setText(taskExector.text);
			// isShow true shows r_arrow and false shows r_down, and the click handler below keeps
			// the same pairing.
			itemOne.iv_up_or_down.setImageResource(taskExector.isShow ? R.drawable.r_arrow : R.drawable.r_down);
			itemOne.iv_up_or_down.setTag(taskExector);
			// The listener reads the entry from the arrow's tag on each tap, so a recycled view
			// acts on the entry it was last bound to.
			itemOne.iv_up_or_down.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView iv_up_or_down = (ImageView) v;
					TaskExector taskExector = (TaskExector) v.getTag();
					if (taskExector.isShow == true) {
						// The R.string.app_name tag holds isShow as it was before the tap. Tapping
						// an expanded header stores true and collapses it, and tapping a collapsed
						// one stores false and expands it.
						v.setTag(R.string.app_name, true);
						taskExector.isShow = false;
						iv_up_or_down.setImageResource(R.drawable.r_down);

					} else {
						iv_up_or_down.setImageResource(R.drawable.r_arrow);
						v.setTag(R.string.app_name, false);
						taskExector.isShow = true;
					}
					mClickListener.onClick(v);
				}
			});
			break;
		case TYPE_2:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.inform_type_two, null);
				itemTwo = new ItemTwo();

				itemTwo.btn_state = (Button) convertView.findViewById(R.id.btn_state);
				itemTwo.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
				itemTwo.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemTwo.tv_depart = (TextView) convertView.findViewById(R.id.tv_depart);
				convertView.setTag(itemTwo);
			} else {
				itemTwo = (ItemTwo) convertView.getTag();
			}
			TaskExector exector = taskExectors.get(position);
			DBManager db = DBManager.getInstant(mContext);
			Employees emp = db.getHead(exector.ID);
			if (emp != null) {
				// All four views are made visible again because a recycled row may have been
				// hidden by the not-found branch below.
				itemTwo.iv_head.setVisibility(View.VISIBLE);
				itemTwo.btn_state.setVisibility(View.VISIBLE);
				itemTwo.tv_name.setVisibility(View.VISIBLE);
				itemTwo.tv_depart.setVisibility(View.VISIBLE);
				if (exector.IsRead == 0) {
					itemTwo.btn_state.setText("未查看");
					itemTwo.btn_state.setBackgroundResource(R.drawable.btn_blue);
				} else if (exector.IsRead == 1) {
					itemTwo.btn_state.setBackgroundResource(R.drawable.btn_quick_register);
					itemTwo.btn_state.setText("已查看");
				}
				String fixUrl = emp.Info.Face;
				// The default avatar is set first so a recycled view drops the previous person's
				// picture before setImageUrl is called.
				itemTwo.iv_head.setImageResource(R.drawable.avatar_default);
				if (emp.Info.IsSysFace) {
					itemTwo.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/Images/Faces/System/" + fixUrl
							+ ".png");
				} else {
					itemTwo.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/UserControl/Open/ImageA?fileId="
							+ fixUrl + "&dbName=" + GlobalVar.getDBName());
				}

				itemTwo.tv_name.setText(emp.Info.Name);
				itemTwo.tv_depart.setText(emp.Info.Dept.trim());
			} else {
				// tv_name is the only view left showing, and it carries a placeholder text in
				// place of a name.
				itemTwo.iv_head.setVisibility(View.GONE);
				itemTwo.btn_state.setVisibility(View.GONE);
				itemTwo.tv_name.setText("查无此人");
				itemTwo.tv_depart.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
		return convertView;
	}

	public void setOnClickListener(OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	class ItemOne {
		TextView tv_type;
		ImageView iv_up_or_down;
	}

	class ItemTwo {
		SmartImageView iv_head;
		TextView tv_name;
		Button btn_state;
		TextView tv_depart;
	}
}
