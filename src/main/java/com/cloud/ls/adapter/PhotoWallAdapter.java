package com.cloud.ls.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.cloud.R;
import com.cloud.ls.bean.Thumb;
import com.cloud.ls.config.GlobalVar;

import java.util.ArrayList;

/**
 * Grid of device photos to choose from: a square thumbnail with a check box in its corner. The
 * thumbnail comes from the bitmap cache under Thumb.key (empty_photo until it is loaded). A tap on
 * the check box goes to the checked-change listener with the box as the view and the Thumb as its
 * tag; a tap on the picture goes to the click listener with the Thumb under the
 * R.string.action_settings tag key.
 */
public class PhotoWallAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Thumb> mThumbs;
	private View.OnClickListener mOnCheckedChangeListener;
	private View.OnClickListener mOnClickListener;

	public PhotoWallAdapter(Context context, ArrayList<Thumb> thumbs) {
		this.mContext = context;
		this.mThumbs = thumbs;
	}

	public void setOnCheckedChangeListener(View.OnClickListener listener) {
		this.mOnCheckedChangeListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	@Override
	public int getCount() {
		return mThumbs.size();
	}

	@Override
	public Object getItem(int position) {
		return mThumbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			FrameLayout cell = new FrameLayout(mContext);
			int size = cellSize(parent);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));

			holder = new ViewHolder();
			holder.iv_photo = new ImageView(mContext);
			holder.iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.iv_photo, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			holder.cb_check = new CheckBox(mContext);
			cell.addView(holder.cb_check, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));

			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v);
					}
				}
			});
			holder.cb_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnCheckedChangeListener != null) {
						mOnCheckedChangeListener.onClick(v);
					}
				}
			});
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Thumb thumb = mThumbs.get(position);
		thumb.position = position;
		holder.cb_check.setTag(thumb);
		holder.cb_check.setChecked(thumb.isClick);
		holder.iv_photo.setTag(R.string.action_settings, thumb);

		Bitmap bitmap = GlobalVar.cacheManager.getBitmap(thumb.key);
		if (bitmap != null) {
			holder.iv_photo.setImageBitmap(bitmap);
		} else {
			holder.iv_photo.setImageResource(R.drawable.empty_photo);
		}
		return convertView;
	}

	/**
	 * A cell is as wide as a grid column, and as high.
	 */
	private int cellSize(ViewGroup parent) {
		if (parent instanceof GridView) {
			GridView grid = (GridView) parent;
			if (grid.getColumnWidth() > 0) {
				return grid.getColumnWidth();
			}
			if (grid.getNumColumns() > 0 && grid.getWidth() > 0) {
				return grid.getWidth() / grid.getNumColumns();
			}
		}
		return mContext.getResources().getDisplayMetrics().widthPixels / 3;
	}

	static class ViewHolder {
		ImageView iv_photo;
		CheckBox cb_check;
	}
}
