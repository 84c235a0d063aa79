package com.cloud.ls.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialogs all start here.
 */
public class DialogUtils {

	/**
	 * A new builder on context; cancelable says whether Back (and a touch outside) closes the
	 * dialog.
	 */
	public static AlertDialog.Builder getAlertDialog(Context context, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(cancelable);
		return builder;
	}
}
