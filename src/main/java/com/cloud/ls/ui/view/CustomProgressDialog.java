package com.cloud.ls.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.R;

/**
 * The waiting dialog shown while a request runs: the progress_dialog layout with its title set to
 * a loading message, the progress bar spinning without an end and the cancel button hidden.
 * Construction does not show it; callers call show() and dismiss().
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(false);

		TextView title = (TextView) dialog.findViewById(R.id.id_tv_title);
		if (title != null) {
			title.setText("正在加载...");
		}
		ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		if (progressBar != null) {
			progressBar.setIndeterminate(true);
		}
		View negative = dialog.findViewById(R.id.ib_negative);
		if (negative != null) {
			negative.setVisibility(View.GONE);
		}
		return dialog;
	}
}
