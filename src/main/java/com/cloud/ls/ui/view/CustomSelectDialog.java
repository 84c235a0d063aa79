/*
 * A Dialog with a custom style that shows a title, an icon and a selectable list, centred on
 * screen. Unlike the alert wrapper, it is not shown when constructed, so the caller calls show().
 */
package com.cloud.ls.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;

public class CustomSelectDialog extends Dialog {
	
	public CustomSelectDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custom_select_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	public void setIcon(int resId) {
		ImageView ivIcon = (ImageView) findViewById(R.id.iv_title_icon);
		if (ivIcon != null) {
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(resId);
		}
	}
	
	public void setTitle(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_title);
		if (tvMsg != null) {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(strMessage);
		}
	}
	
	public void setAdapter(BaseAdapter adapter) {
		// No null check is made here, so the layout must contain select_list or this call throws a
		// NullPointerException.
		ListView select_list = (ListView) findViewById(R.id.select_list);
		select_list.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		ListView select_list = (ListView) findViewById(R.id.select_list);
		// A chosen item does not dismiss the dialog on its own; the listener has to close it.
		select_list.setOnItemClickListener(listener);
	}
}
