/*
 * Stand-in for com.roamer.slidelistview.SlideBaseAdapter of the SlideListView library, which no
 * registry serves. An adapter for SlideListView: subclasses name the layouts of a row's front view
 * and of its left and right back views (0 for none), and build each new row with createConvertView.
 */
package com.roamer.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class SlideBaseAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;

	public SlideBaseAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public abstract int getFrontViewId(int position);

	public abstract int getLeftBackViewId(int position);

	public abstract int getRightBackViewId(int position);

	/**
	 * A new row for position: the back views under the front view. findViewById on it finds the
	 * views of all three layouts.
	 */
	protected View createConvertView(int position) {
		SlideListView.SlideItem item = new SlideListView.SlideItem(context);
		int leftId = getLeftBackViewId(position);
		int rightId = getRightBackViewId(position);
		item.setViews(leftId == 0 ? null : inflater.inflate(leftId, item, false),
				rightId == 0 ? null : inflater.inflate(rightId, item, false),
				inflater.inflate(getFrontViewId(position), item, false));
		return item;
	}
}
