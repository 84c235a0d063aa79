package com.cloud.ls.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.FileItem;
import com.cloud.ls.ui.listener.OnFileItemClickListener;
import com.cloud.ls.ui.view.ProcessImageView;

import java.util.ArrayList;

/**
 * Attachment rows (file_item_new): the item's icon, name and message. A tap on a row goes to
 * OnFileItemClickListener.onClick and a long press to onLongClick. Items with status 3 (being
 * downloaded) show an empty progress veil over the icon until their status changes.
 */
public class FileItemAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<FileItem> mFiles;
	private OnFileItemClickListener mListener;

	public FileItemAdapter(Activity activity, ArrayList<FileItem> files,
			OnFileItemClickListener listener) {
		this.mActivity = activity;
		this.mFiles = files;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.file_item_new, parent, false);
			holder = new ViewHolder();
			holder.iv_fileIcon = (ProcessImageView) convertView.findViewById(R.id.iv_file_icon);
			holder.tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tv_fileMsg = (TextView) convertView.findViewById(R.id.tv_file_msg);
			holder.tv_fileLocation = (TextView) convertView.findViewById(R.id.tv_file_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FileItem item = mFiles.get(position);
		holder.iv_fileIcon.setImageResource(item.iconRes);
		holder.iv_fileIcon.setProgress(item.status == 3 ? 0 : 100);
		holder.tv_fileName.setText(item.fileName);

		// Hidden first because the row may be recycled from an item that had a message.
		if (item.fileMsg != null && !item.fileMsg.isEmpty()) {
			holder.tv_fileMsg.setVisibility(View.VISIBLE);
			holder.tv_fileMsg.setText(item.fileMsg);
		} else {
			holder.tv_fileMsg.setVisibility(View.GONE);
		}
		if (holder.tv_fileLocation != null) {
			holder.tv_fileLocation.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(item);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) {
					mListener.onLongClick(item);
				}
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ProcessImageView iv_fileIcon;
		TextView tv_fileName;
		TextView tv_fileMsg;
		TextView tv_fileLocation;
	}
}
