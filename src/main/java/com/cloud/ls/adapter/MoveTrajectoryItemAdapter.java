/*
 * Shows Trajectory entries as rows holding an address and a recorded time, and opens
 * TrajectoryDetailActivity for the tapped entry. Rows are recycled through a ViewHolder stored in
 * the view tag. The tapped Trajectory object itself goes into the intent under "TRAJECTORY", so it
 * must be Serializable or Parcelable. The Context must be an Activity, because it is cast to set
 * the transition animation.
 */
package com.cloud.ls.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Trajectory;
import com.cloud.ls.ui.activity.TrajectoryDetailActivity;

import java.util.ArrayList;

public class MoveTrajectoryItemAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Holds the caller's list by reference; the adapter never copies or changes it.
	 */
	private ArrayList<Trajectory> mMoveTrajectoryList;

	public MoveTrajectoryItemAdapter(Context context, ArrayList<Trajectory> customerList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mMoveTrajectoryList = customerList;
	}

	@Override
	public int getCount() {
		return mMoveTrajectoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMoveTrajectoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.move_trajectory_item, parent, false);
			holder = new ViewHolder();
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_rec_time = (TextView) convertView.findViewById(R.id.tv_rec_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Trajectory trajectory = mMoveTrajectoryList.get(position);
		String strAddress = trajectory.getAddress();
		holder.tv_address.setText(strAddress);
		String strTime = trajectory.getTime();
		holder.tv_rec_time.setText(strTime);
		// The listener is set again on every bind, so a recycled row opens the item it shows now,
		// not the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TrajectoryDetailActivity.class);
				intent.putExtra("TRAJECTORY",trajectory);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Non-static, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder{
		TextView tv_address;
		TextView tv_rec_time;	
	}
	
}
