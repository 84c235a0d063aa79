package com.cloud.ls.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.ls.bean.SuperHistory;

import java.util.ArrayList;

/**
 * Supervision history of a task: per entry the submit time, finish time, reason and remark, one
 * labelled line each. Rows are built in code.
 */
public class SuperHistoryAdapter extends BaseAdapter {

	private ArrayList<SuperHistory> mHistories;
	private Context mContext;

	public SuperHistoryAdapter(ArrayList<SuperHistory> histories, Context context) {
		this.mContext = context;
		// A null list is treated as empty.
		if (histories == null) {
			this.mHistories = new ArrayList<SuperHistory>();
		} else {
			this.mHistories = histories;
		}
	}

	@Override
	public int getCount() {
		return mHistories.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			int padding = dip(10);
			row.setPadding(padding, padding / 2, padding, padding / 2);
			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.tv_submit_time = addLine(row);
			holder.tv_finish_time = addLine(row);
			holder.tv_reason = addLine(row);
			holder.tv_remark = addLine(row);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SuperHistory history = mHistories.get(position);
		holder.tv_submit_time.setText("督办时间：" + nullToEmpty(history.SUBMITTIME));
		holder.tv_finish_time.setText("要求完成：" + nullToEmpty(history.FINISHTIME));
		holder.tv_reason.setText("督办原因：" + nullToEmpty(history.REASON));
		holder.tv_remark.setText("备注：" + nullToEmpty(history.REMARK));
		return convertView;
	}

	private TextView addLine(LinearLayout row) {
		TextView tv = new TextView(mContext);
		tv.setTextColor(Color.DKGRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		row.addView(tv);
		return tv;
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	static class ViewHolder {
		TextView tv_submit_time;
		TextView tv_finish_time;
		TextView tv_reason;
		TextView tv_remark;
	}
}
