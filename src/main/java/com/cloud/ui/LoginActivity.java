/*
 * Signs the user in through YMServer and keeps the server address, the last account name and that
 * account's password in the ymcloud_login_config preferences. onCreate restores these values and
 * logs in right away when a password is stored. enter starts LoginThread, which calls the server
 * off the main thread and posts the result string to mMainHandler. The handler closes the progress
 * dialog, then either saves the credentials and opens MainActivity or shows a message.
 */
package com.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.bean.CloudUser;
import com.cloud.bean.FileItem;
import com.cloud.cloudservice.YMServer;

public class LoginActivity extends Activity {
	private EditText mEditTextAccount;
	private EditText mEditTextPassword;
	private Handler mMainHandler;
	private boolean mShowPassword;
	private Button mButtonShowPassword;
	private ProgressDialog mDialog;
	/**
	 * Holds the address field while the settings dialog is open, so the OK listener can read it.
	 */
	EditText etInput;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The thread policy only logs disk and network use on the main thread, but the VM policy
		// ends the process on a leaked SQLite or closable object.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());

		mEditTextAccount = (EditText) findViewById(R.id.edt_account);
		mEditTextPassword = (EditText) findViewById(R.id.edt_password);
		mButtonShowPassword = (Button) findViewById(R.id.btn_showpassword);

		SharedPreferences config = getSharedPreferences("ymcloud_login_config", MODE_PRIVATE);
		String strLastUserName = config.getString("loginname", "");

		// The host URL is set before any login, including the automatic one below;
		// YMServer.HOST_URL is the fallback when none was saved.
		YMServer.setHostURL(config.getString("hosturl", YMServer.HOST_URL));

		mEditTextAccount.setText(strLastUserName);
		String strPassword = "";
		if (!strLastUserName.equals("")) {
			// Passwords are kept per account under the key name + _password.
			strPassword = config.getString(strLastUserName + "_password", "");
			mEditTextPassword.setText(strPassword);

			mEditTextPassword.setFocusable(true);
			mEditTextPassword.setFocusableInTouchMode(true);
			mEditTextPassword.requestFocus();
			mEditTextPassword.requestFocusFromTouch();
		}

		mShowPassword = false;
		mEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

		mMainHandler = new Handler() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void handleMessage(Message msg) {
				try {
					// The result is handled only while a dialog is showing, and mDialog is nulled
					// at once, so a message that arrives with no dialog is dropped.
					if (mDialog != null) {
						mDialog.cancel();

						mDialog = null;
						String strResult = msg.getData().getString("result");
						if (strResult.equals("success")) {
							CloudUser.LOGIN_NAME = mEditTextAccount.getText().toString();
							CloudUser.LOGIN_PASSWORD = mEditTextPassword.getText().toString();

							FileItem.diskItems = null;

							String strLoginName = LoginActivity.this.mEditTextAccount.getText().toString();
							SharedPreferences config = getSharedPreferences("ymcloud_login_config", MODE_PRIVATE);
							SharedPreferences.Editor configEditor = config.edit();
							configEditor.putString("loginname", strLoginName);
							configEditor.putString(strLoginName + "_password", LoginActivity.this.mEditTextPassword.getText().toString());
							configEditor.commit();

							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							LoginActivity.this.startActivity(intent);
						} else if (strResult.equals("failure")) {
							Toast.makeText(LoginActivity.this, R.string.msg_loginfailure, Toast.LENGTH_LONG).show();
						} else {
							// Any result other than success or failure is shown as is.
							Toast.makeText(LoginActivity.this, strResult, Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {

				}
			}
		};
		// Auto-login runs only when a password is stored for the remembered name, and it comes
		// after the handler is built because LoginThread posts to mMainHandler.
		if (!strPassword.equals("")) {
			enter(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void enter(View view) {
		new LoginThread().start();
		// This progress dialog cannot be cancelled and stays up until the handler cancels it.
		mDialog = ProgressDialog.show(LoginActivity.this, "", "正在登录请稍后...");
	}

	public void onServerSettingClick(View view) {
		AlertDialog.Builder dlgServerSetting = new AlertDialog.Builder(this);
		dlgServerSetting.setTitle("请输入服务器地址");
		dlgServerSetting.setIcon(android.R.drawable.ic_dialog_info);
		etInput = new EditText(this);
		etInput.setText(YMServer.HOST_URL);
		dlgServerSetting.setView(etInput);
		DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
			@SuppressLint("CommitPrefEdits")
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences config = getSharedPreferences("ymcloud_login_config", MODE_PRIVATE);
				SharedPreferences.Editor configEditor = config.edit();
				YMServer.setHostURL(etInput.getText().toString());
				// setHostURL runs first, so the value saved is whatever it leaves in
				// YMServer.HOST_URL rather than the raw text.
				configEditor.putString("hosturl", YMServer.HOST_URL);
				configEditor.commit();
			}
		};
		dlgServerSetting.setPositiveButton("确定", onOkClick);
		dlgServerSetting.setNegativeButton("取消", null);
		dlgServerSetting.show();
	}

	public void showPassword(View view) {
		mShowPassword = !mShowPassword;
		if (!mShowPassword) {
			mEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mButtonShowPassword.setText(R.string.btn_showpassword);
		} else {
			// HideReturnsTransformationMethod shows the password as plain text.
			mEditTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mButtonShowPassword.setText(R.string.btn_hidepassword);
		}
	}

	class LoginThread extends Thread {
		@Override
		public void run() {
			// Reads both fields on this worker thread and blocks on the server call; only the
			// result string goes back to the main thread.
			String strAccount = mEditTextAccount.getText().toString();
			String strPassword = mEditTextPassword.getText().toString();
			String strResult = YMServer.getInstence().login(strAccount, strPassword);

			Message msg = new Message();
			msg.getData().putString("result", strResult);
			mMainHandler.sendMessage(msg);
		}
	}

}
