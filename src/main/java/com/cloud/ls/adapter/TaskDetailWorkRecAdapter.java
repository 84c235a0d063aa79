/*
 * Shows work records in a sliding list row with the recorder name, percentage and time, plus a
 * delete button that appears only for qualifying records. The task flags passed to the constructor
 * and the current user's id decide whether that button shows. Its clicks go to the listener set by
 * setOnClickListenerForButton, with the WorkRec as the button's tag.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.WorkRec;
import com.cloud.ls.config.GlobalVar;
import com.roamer.slidelistview.SlideBaseAdapter;

import java.util.ArrayList;

public class TaskDetailWorkRecAdapter extends SlideBaseAdapter{
	
	private Context context;
	private ArrayList<WorkRec> workRecs;
	private View.OnClickListener buttonClickListener;
	private int flags;
	
	public TaskDetailWorkRecAdapter(Context context,ArrayList<WorkRec> workRecs,int flags) {
		super(context);
		this.context=context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if(workRecs==null)
			this.workRecs=new ArrayList<WorkRec>();
		else
			this.workRecs=workRecs;
		
		this.flags=flags;
	}

	@Override
	public int getCount() {
		return workRecs.size();
	}

	@Override
	public Object getItem(int position) {
		return workRecs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if(convertView==null) {
			convertView=createConvertView(position);
			item=new Item();
			item.tv_name=(TextView) convertView.findViewById(R.id.tv_man);
			item.tv_pro=(TextView) convertView.findViewById(R.id.tv_pro);
			item.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			item.btn_delete=(Button)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(item);
		} else {
			item=(Item)convertView.getTag();
		}
		
		WorkRec rec=workRecs.get(position);
		// the delete button is only shown to the recorder when the task flags allow it
		if(((flags&0x400)>0)&&rec.RecorderID.equals(GlobalVar.getEntUserId())&&((flags&2)>0)&&((flags&0x2000)<=0)) {
			item.btn_delete.setVisibility(View.VISIBLE);
			item.btn_delete.setTag(rec);
		} else {
			item.btn_delete.setVisibility(View.GONE);
		}
		item.tv_name.setText(rec.RECORDER);
		// A Percentage of 40 shows as "40%".
		item.tv_pro.setText(rec.Percentage+"%");
		item.tv_time.setText(rec.WorkRecTime);
		
		item.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setOnClickListenerForButton must have been called before a visible delete button
				// is clicked.
				buttonClickListener.onClick(v);
			}
		});
		
		return convertView;
	}

	@Override
	public int getFrontViewId(int position) {
		return R.layout.item_work;
	}

	@Override
	public int getLeftBackViewId(int position) {
		// Returning 0, which is never a valid resource id, gives the row no left back layout.
		return 0;
	}

	@Override
	public int getRightBackViewId(int position) {
		//NOTE: if you want to use another right view,put here another R.layout 
		return R.layout.row_right_back_view;
	}
	
	public void setOnClickListenerForButton(View.OnClickListener listener) {
		this.buttonClickListener=listener;
	}

}
