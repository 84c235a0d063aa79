package com.cloud.ls.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cloud.ls.bean.IconifiedText;
import com.cloud.ls.ui.view.IconifiedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * File browser rows: one IconifiedTextView (icon left of the name) per entry.
 */
public class IconifiedTextListAdapter extends BaseAdapter {

	private Context mContext;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself.
	 */
	public void setListItems(ArrayList<IconifiedText> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedText item = mItems.get(position);
		IconifiedTextView view;
		if (convertView == null) {
			view = new IconifiedTextView(mContext, item);
		} else {
			view = (IconifiedTextView) convertView;
			view.setText(item.getText());
			view.setIcon(item.getIcon());
		}
		return view;
	}
}
