package com.cloud.control;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.bean.FileItem;

import java.util.List;

/**
 * Rows of the cloud-disk and local file lists: icon, name, message, a download progress bar
 * (pb_file_progress, hidden until a download runs), a mark for files already on the device
 * (iv_file_exist) and, when showOperate is set, an operation button at the right end. The button
 * carries the row's FileItem as its tag and is a direct child of the row, so its listener can find
 * the item and, through getParent(), the row's progress bar and mark. Rows are built in code.
 */
public class FileItemAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<FileItem> mItems;
	private View.OnClickListener mOperateListener;
	private boolean mShowOperate;

	public FileItemAdapter(Activity activity, List<FileItem> items,
			View.OnClickListener operateListener, boolean showOperate) {
		this.mActivity = activity;
		this.mItems = items;
		this.mOperateListener = operateListener;
		this.mShowOperate = showOperate;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * The id is the position, which the lists use as the index into their item list.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = buildRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileItem item = mItems.get(position);
		if (item.fileIconRes != 0) {
			holder.iv_icon.setImageResource(item.fileIconRes);
		} else {
			holder.iv_icon.setImageDrawable(null);
		}
		holder.tv_name.setText(item.fileName);
		if (item.fileMsg != null && !item.fileMsg.isEmpty()) {
			holder.tv_msg.setVisibility(View.VISIBLE);
			holder.tv_msg.setText(item.fileMsg);
		} else {
			holder.tv_msg.setVisibility(View.GONE);
		}
		// A recycled row must not keep another file's download state.
		holder.pb_progress.setVisibility(View.GONE);
		holder.pb_progress.setProgress(0);
		holder.iv_exist.setVisibility(!item.isDir && item.fileExist ? View.VISIBLE : View.GONE);

		holder.iv_operate.setTag(item);
		holder.iv_operate.setVisibility(mShowOperate ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private View buildRow(ViewHolder holder) {
		LinearLayout row = new LinearLayout(mActivity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dip(8);
		row.setPadding(padding, padding, padding, padding);
		row.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		holder.iv_icon = new ImageView(mActivity);
		row.addView(holder.iv_icon, new LinearLayout.LayoutParams(dip(40), dip(40)));

		LinearLayout texts = new LinearLayout(mActivity);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, padding, 0);
		holder.tv_name = new TextView(mActivity);
		holder.tv_name.setTextColor(Color.BLACK);
		holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		holder.tv_name.setSingleLine();
		texts.addView(holder.tv_name);
		holder.tv_msg = new TextView(mActivity);
		holder.tv_msg.setTextColor(Color.GRAY);
		holder.tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		holder.tv_msg.setSingleLine();
		texts.addView(holder.tv_msg);
		holder.pb_progress = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
		holder.pb_progress.setId(R.id.pb_file_progress);
		holder.pb_progress.setMax(100);
		texts.addView(holder.pb_progress, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		holder.iv_exist = new ImageView(mActivity);
		holder.iv_exist.setId(R.id.iv_file_exist);
		holder.iv_exist.setImageResource(android.R.drawable.checkbox_on_background);
		row.addView(holder.iv_exist, new LinearLayout.LayoutParams(dip(20), dip(20)));

		holder.iv_operate = new ImageView(mActivity);
		holder.iv_operate.setImageResource(android.R.drawable.ic_menu_more);
		holder.iv_operate.setPadding(padding, 0, 0, 0);
		// Not focusable, so the ListView still receives taps on the rest of the row.
		holder.iv_operate.setFocusable(false);
		holder.iv_operate.setOnClickListener(mOperateListener);
		row.addView(holder.iv_operate, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mActivity.getResources().getDisplayMetrics());
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_msg;
		ProgressBar pb_progress;
		ImageView iv_exist;
		ImageView iv_operate;
	}
}
