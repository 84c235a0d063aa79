/*
 * Builds a vertical list of text rows from a copy of the given strings plus a trailing "clear
 * history" row, and sends clicks on any row to one listener set through setOnClickListener. Each
 * row's tag holds its text, so the listener can tell rows apart by v.getTag(). A null list gives
 * an empty layout.
 */
package com.cloud.ls.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.R;

import java.util.ArrayList;

public class PopupLinearLayout extends LinearLayout {

	private ArrayList<String> array;
	private Context context;


	private OnClickListener mClickListener;
	
	public PopupLinearLayout(Context context, ArrayList<String> array) {
		super(context);
		this.context = context;
		this.array = array != null ? new ArrayList<String>(array) : null;
		init();
	}

	private void init() {
		LinearLayout.LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setOrientation(LinearLayout.VERTICAL);
		if (array != null) {
			// Appends to this view's own copy, so the caller's list stays as it was.
			array.add(context.getResources().getString(R.string.clear_history));
			for (int i = 0; i < array.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_history_testview, null);

				TextView tv = (TextView) view.findViewById(R.id.item_tv);
				tv.setText(array.get(i));
				view.setTag(array.get(i));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickListener != null) {
							mClickListener.onClick(v);
						}
					}
				});
				
				addView(view);
			}
		}
	}
	
	/**
	 * Overridden so the listener serves the rows instead of the layout; rows read mClickListener
	 * at click time, so it may be set after construction.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}

}
