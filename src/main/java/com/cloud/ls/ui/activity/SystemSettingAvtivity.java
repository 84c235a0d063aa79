/*
 * Settings screen that toggles a voice preference, shows and clears the app cache, checks for
 * updates, and opens the about, help and language screens. The voice flag is stored in the
 * "Application" shared preferences and also broadcast. Cache clearing runs on a background thread
 * through MThreadManager, then posts message 1 to mHandler. mHandler polls the cache size on the
 * main thread until it reports KB, then resets the database and starts a contact sync. Update
 * checks run in an AsyncTask whose result is dropped once onDestroy has set mDestroyed.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CheckAppUpdate;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.LtoolsApplication;
import com.cloud.ls.ui.view.CheckSwitchButton;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DataCleanManager;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.Version;
import com.torsavio.util.MThreadManager;

public class SystemSettingAvtivity extends BaseActivity {
	private RelativeLayout rl_about, rl_help, rl_check_update, rl_clear,rl_language_settings;

	private CheckSwitchButton mCheckSwithcButton;

	/**
	 * Copy of the "isVocie" preference taken at load time; true when the key was never written.
	 */
	private boolean misVocie;

	CustomProgressDialog progressDialog;
	// 当前缓存的大小
	private TextView tv_clear;
	/**
	 * Private SharedPreferences file used by both the voice switch and the post-clean reset in
	 * mHandler.
	 */
	private final static String FILE_NAME = "Application";

	private CheckAppUpdate mCheckAppUpdate = new CheckAppUpdate();
	/**
	 * Set in onDestroy so the update task's onPostExecute builds no dialogs or toasts for a
	 * finished activity.
	 */
	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		initView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;

	}

	private void initView() {
		
		progressDialog = CustomProgressDialog.createDialog(this);

		tv_clear = (TextView) findViewById(R.id.tv_clear);
		rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
		btn_back = (Button) findViewById(R.id.btn_back);
		rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_language_settings = (RelativeLayout) findViewById(R.id.rl_language_settings);

		mCheckSwithcButton = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton);
		SharedPreferences sharedPreferencesInfo = getSharedPreferences(
				FILE_NAME, MODE_PRIVATE);
		misVocie = sharedPreferencesInfo.getBoolean("isVocie", true);
		tv_clear.setText("获取中");
		// length() is computed right here on the main thread, so the placeholder above is
		// overwritten before it is ever drawn.
		tv_clear.setText(DataCleanManager.length(SystemSettingAvtivity.this));
		if (misVocie) {
			mCheckSwithcButton.setChecked(true);
		} else {
			mCheckSwithcButton.setChecked(false);
		}

		// The switch state is set above, before this listener is attached, so loading the screen
		// broadcasts nothing. Each later toggle saves "isVocie" and broadcasts the
		// "android.intent.action.voice" action with the same boolean, so running components learn
		// of it without rereading preferences.
		mCheckSwithcButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						Intent intent = new Intent();
						SharedPreferences sharedPreferencesStyle = getSharedPreferences(
								FILE_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferencesStyle
								.edit();
						if (isChecked) {
							editor.putBoolean("isVocie", true);
							intent.setAction("android.intent.action.voice");
							intent.putExtra("isVocie", true);
							sendBroadcast(intent);
						} else {
							editor.putBoolean("isVocie", false);
							intent.setAction("android.intent.action.voice");
							intent.putExtra("isVocie", false);
							sendBroadcast(intent);
						}
						// commit() writes synchronously, but the broadcast has already gone out
						// before the value is saved.
						editor.commit();
					}
				});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		rl_check_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a manual check, alert=true shows a "latest version" dialog when there is no
				// update, and showError=true shows a toast when every attempt returns null.
				checkAppUpdate(true, true);
			}
		});

		rl_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingAvtivity.this,
						AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		rl_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingAvtivity.this,
						SystemHelpAvtivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		
		rl_language_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingAvtivity.this,
						LanguageSettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

		rl_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DialogUtils.getAlertDialog(SystemSettingAvtivity.this, true)
				.setTitle(
						getResources().getString(R.string.title_alert))
				.setMessage("请确认是否清除")
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog stays up until mHandler sees a cache size in KB.
								progressDialog.show();
								MThreadManager.getInstant().run(new Runnable() {

									@Override
									public void run() {
										// Runs off the main thread. mHandler was created with the
										// activity on the main thread, so the message brings the
										// follow-up work back to the UI thread.
										DataCleanManager.cleanApplicationData(
												SystemSettingAvtivity.this,
												GlobalVar.LTOOLS_DIR);
										mHandler.sendEmptyMessage(1);
									}
								});
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						null).show();
			}
		});

	}

	private void init() {

	}

	private void checkAppUpdate(boolean alert, boolean showError) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Calls check() up to TRY_CONNECT_COUNT times and stops at the first non-null
				// result. With a limit of 3, count takes the values 0, 1 and 2, so there are at
				// most three attempts.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mCheckAppUpdate.check();
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (mDestroyed) {
					return;
				}
				if (result == null) {
					if (showError) {
						Toast.makeText(
								SystemSettingAvtivity.this,
								getResources().getString(
										R.string.toast_check_update_fail),
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// Expects the version, then "|", then the update notes; "2.1.0|fix" splits into
				// verNo "2.1.0" and update "fix".
				int index = result.indexOf("|", 0);
				String verNo = result.substring(0, index);
				String update = result.substring(index + 1);
				String localVerNo = Version
						.getLocalVersion(SystemSettingAvtivity.this);
				// Only a result of exactly 1 offers the update; any other result shows the
				// latest-version dialog, but only when alert is true.
				if (Version.compare(verNo, localVerNo) == 1) {
					DialogUtils
							.getAlertDialog(SystemSettingAvtivity.this,true)
							.setTitle(
									getResources().getString(
											R.string.title_alert))
							.setMessage(
									"检测到新版本" + verNo + "\r\n主要更新如下：\r\n" + update)
							.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(SystemSettingAvtivity.this, UpdateActivity.class);
											startActivity(intent);
											overridePendingTransition(R.anim.push_right_in,
													R.anim.push_left_out);
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.btn_cancel),
									null).show();
				} else if (alert) {
					DialogUtils
							.getAlertDialog(SystemSettingAvtivity.this,true)
							.setTitle(
									getResources().getString(
											R.string.title_alert))
							.setMessage(
									getResources().getString(
											R.string.toast_latest_version))
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			}
		}.execute();
	}
	/**
	 * The message content is ignored; every message that arrives triggers a fresh cache-size
	 * check.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			final String length = DataCleanManager.length(SystemSettingAvtivity.this);
			Log.d("wwy", length);
			// Size text containing "KB" is taken to mean cleaning has finished. Any other text,
			// such as a size in MB, re-posts message 1 after 300 ms, so the check repeats every
			// 300 ms until the size drops into KB.
			if (length.contains("KB")) {
				progressDialog.dismiss();
				tv_clear.setText(length);
				Toast.makeText(SystemSettingAvtivity.this, "缓存清理完成,保留必要的空文件夹", Toast.LENGTH_SHORT).show();
				LtoolsApplication app=(LtoolsApplication)getApplication();
				// After cleaning, the database is recreated. The preference keyed by the current
				// enterprise user id is set to an empty string, and LtoolsService is started with
				// the SYNC_CONTACTS action.
				LtoolsApplication.createDb();
				SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(GlobalVar.getEntUserId(), "");
				editor.commit();
				Intent intent = new Intent(SystemSettingAvtivity.this, LtoolsService.class);
				intent.putExtra("ACTION", GlobalVar.SYNC_CONTACTS);
				startService(intent);
			} else {
				// 清理尚未完成，稍后再检查
				mHandler.sendEmptyMessageDelayed(1, 300);
			}

		};
	};

}
