/*
 * Wraps a platform AlertDialog that is shown as soon as it is constructed and then has its window
 * content replaced by a custom layout. Every setter afterwards finds one view in that layout by id
 * and fills it in, so callers configure the dialog while it is already visible. A setter does
 * nothing when its view id is absent from the layout. The title, icon and each button are made
 * visible only when their setter is called.
 */
package com.cloud.ls.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;

public class CustomAlertDialog {
	private AlertDialog dlg;
	private AlertDialog.Builder builder;

	public CustomAlertDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		dlg = builder.create();
		// show() comes before setContentView so that the custom layout replaces the content the
		// AlertDialog installs when it is first shown.
		dlg.show();
		dlg.getWindow().setContentView(R.layout.custom_alert_dialog);
	}

	public void cancel() {
		dlg.cancel();
	}

	public void setCancelable(boolean cancelable) {
		dlg.setCancelable(cancelable);
	}

	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) dlg.getWindow().findViewById(R.id.id_tv_msg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	/**
	 * The listener also runs when cancel() above is called.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dlg.setOnCancelListener(listener);
	}
	
	/**
	 * 按钮显示正面的文本,它的点击处理
	 * 
	 * @param text
	 * @param listener
	 */
	public void setPositiveButton(String text, final View.OnClickListener listener) {
		// The listener is attached directly to the button, so a click does not close the dialog
		// unless the listener calls cancel().
		Button btnPositive = (Button) dlg.getWindow().findViewById(R.id.ib_positive);
		if (btnPositive != null) {
			btnPositive.setVisibility(View.VISIBLE);
			btnPositive.setText(text);
			btnPositive.setOnClickListener(listener);
		}
	}
	
	public void setNeutralButton(String text, final View.OnClickListener listener) {
		Button btnneutral = (Button) dlg.getWindow().findViewById(R.id.ib_neutral);
		if (btnneutral != null) {
			btnneutral.setVisibility(View.VISIBLE);
			btnneutral.setText(text);
			btnneutral.setOnClickListener(listener);
		}
	}

	public void setNegativeButton(String text, final View.OnClickListener listener) {
		Button btnNegative = (Button) dlg.getWindow().findViewById(R.id.ib_negative);
		if (btnNegative != null) {
			btnNegative.setVisibility(View.VISIBLE);
			btnNegative.setText(text);
			btnNegative.setOnClickListener(listener);
		}
	}

	public void setIcon(int resId) {
		ImageView ivIcon = (ImageView) dlg.getWindow().findViewById(R.id.iv_title_icon);
		if (ivIcon != null) {
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(resId);
		}
	}

	public void setTitle(String strMessage) {
		TextView tvMsg = (TextView) dlg.getWindow().findViewById(R.id.id_tv_title);
		if (tvMsg != null) {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(strMessage);
		}
	}
}
