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

import com.cloud.ls.bean.QuestionList;

import java.util.LinkedList;

/**
 * Questions raised on a day list: per question its description, its class and status, and the
 * time it was raised. Rows are built in code and held in a QuestionHolder.
 */
public class QuestionListAdapter extends BaseAdapter {

	private Context mContext;
	private LinkedList<QuestionList> mQuestions;

	public QuestionListAdapter(Context context, LinkedList<QuestionList> questions) {
		this.mContext = context;
		// A null list is treated as empty.
		if (questions == null) {
			this.mQuestions = new LinkedList<QuestionList>();
		} else {
			this.mQuestions = questions;
		}
	}

	@Override
	public int getCount() {
		return mQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			int padding = dip(10);
			row.setPadding(padding, padding / 2, padding, padding / 2);
			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			holder = new QuestionHolder();
			holder.tv_title = new TextView(mContext);
			holder.tv_title.setTextColor(Color.BLACK);
			holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.addView(holder.tv_title);

			LinearLayout line = new LinearLayout(mContext);
			line.setOrientation(LinearLayout.HORIZONTAL);
			holder.tv_type = new TextView(mContext);
			holder.tv_type.setTextColor(Color.GRAY);
			holder.tv_type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line.addView(holder.tv_type, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.tv_create_time = new TextView(mContext);
			holder.tv_create_time.setTextColor(Color.GRAY);
			holder.tv_create_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line.addView(holder.tv_create_time);
			row.addView(line);

			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (QuestionHolder) convertView.getTag();
		}

		QuestionList question = mQuestions.get(position);
		holder.tv_title.setText(question.getDESCRTION());
		StringBuilder type = new StringBuilder();
		if (question.getCLASS_NAME() != null) {
			type.append(question.getCLASS_NAME());
		}
		if (question.getSTATUS_SHOW() != null) {
			if (type.length() > 0) {
				type.append("  ");
			}
			type.append(question.getSTATUS_SHOW());
		}
		holder.tv_type.setText(type.toString());
		holder.tv_create_time.setText(question.getCREATE_TIME());
		return convertView;
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}
}
