/*
 * Shows a non-cancelable forced-offline dialog that lets the user sign in again with the name and
 * password stored in the "Application" preferences, or give up and switch account. Confirming
 * starts a background login, by phone when the stored name passes MobileNumber.isMobileNO and by
 * name otherwise, both sending forced=1. On success it stores the session in GlobalVar, starts the
 * long connection through LtoolsService and finishes; on failure it toasts the reason and shows
 * the dialog again. Switching account, by button or Back key, clears the auto-login flag, calls
 * backToLoginActivity, stops LtoolsService and finishes.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.api.v2.WebServiceRequest;
import com.cloud.ls.bean.LoginResult;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.MobileNumber;

import java.util.HashMap;

public class DialogActivity extends BaseActivity {

	private EditText et_password;
	private String name;
	private String password;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is added to the window; this activity sets no content view
		// of its own, only the dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		offlineDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("InflateParams")
	private void offlineDialog() {
		// Loads name and password first, because the prefilled box and both login paths read these
		// fields.
		getPassword();
		String title = getResources().getString(R.string.tv_forced_offline);
		String message = getResources()
				.getString(R.string.tv_offline_password) + "    " + password;
		String confirm = getResources().getString(R.string.btn_offline_login);
		String cancel = getResources().getString(
				R.string.btn_offline_switch_account);
		// AUTO_LOGIN is written as 0 every time the dialog is shown, including each reshow after a
		// failed attempt through loginFailure.
		setLoginFlag(0);
		view = getLayoutInflater().inflate(R.layout.forced_offline, null);
		et_password = (EditText) view.findViewById(R.id.et_password);
		et_password.setText(password);
		AlertDialog dialog = DialogUtils.getAlertDialog(this, true).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the box rather than the stored field, so an edited password is
						// what gets sent; the saved preference is not updated here.
						String password = et_password.getText().toString();
						if (MobileNumber.isMobileNO(name)) {
							userSignByTel(name, password, 1);
						} else {
							login(name, password, 1);
						}
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switchAccount();
					}
				}).create();
		// Returns true for every key, so no key event reaches the dialog's own handling; only Back
		// acts, switching account and dismissing.
		DialogInterface.OnKeyListener onKeyDown = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听按键
					switchAccount();
					dialog.dismiss();
				}
				return true;
			}
		};
		
		dialog.setOnKeyListener(onKeyDown);
		dialog.setTitle(title);
		dialog.setView(view);
		// Back and outside touches cannot cancel it, which leaves the two buttons and the key
		// listener as the only ways out.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Missing keys read as empty strings, and those are shown and sent unchanged.
	 */
	private void getPassword() {
		SharedPreferences preferences = getSharedPreferences("Application",
				MODE_PRIVATE);
		password = preferences.getString("pwd", "");
		name = preferences.getString("name", "");
	}

	private void setLoginFlag(int loginKey){
		SharedPreferences sPreferences = getSharedPreferences("Application", MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putInt("AUTO_LOGIN", loginKey);
		// commit() writes synchronously, so the flag is stored before the dialog or navigation
		// continues.
		editor.commit();
	}
	
	private void login(final String name, final String password, final int forced) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
	    progressDialog.show();
		AsyncTask<Object, Void, String> system_login_async = new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				WebServiceRequest system_login_request = new WebServiceRequest(
						WSUrl.getInstance().systemLoginURL(),
						WSUrl.getInstance().Login);
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("name", name);
				param.put("password", password);
				param.put("forced", forced);
				// Tries at most TRY_CONNECT_COUNT times and stops at the first non-null reply:
				// with a count of 3, count is 0, 1 and 2 before the test fails. A count of zero or
				// less sends nothing and ends in the failure path.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = system_login_request.request(param);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// the response carries the session token, so only its presence is logged
				Log.i("Yikuyiliao", "login result=" + (result == null ? "null" : "received"));
				if (result == null) {
					loginFailure(getResources().getString(R.string.toast_login_fail));
				} else {
					LoginResult loginResult = mGson.fromJson(result,LoginResult.class);
					int code = loginResult.Code;
					// Name login treats only Code 4 as success; any other code shows the server's
					// Description and reopens the dialog.
					if (4 == code)
						loginSucced(loginResult);
					else {
						loginFailure(loginResult.Description);
					}
				}
			}
		};
		system_login_async.execute();
	}

	/** 输入手机号和密码登录 */
	private void userSignByTel(final String tel, final String password, final int forced) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		AsyncTask<Object, Void, String> userSignByTel_async = new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				WebServiceRequest loginByTel_request = new WebServiceRequest(WSUrl
								.getInstance().systemLoginURL(),WSUrl.getInstance().LoginByTel);
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("tel", tel);
				// Unlike name login, phone login also sends the enterprise id currently held in
				// GlobalVar.
				param.put("entId", GlobalVar.getEntId());
				param.put("password", password);
				param.put("forced", forced);
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = loginByTel_request.request(param);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// the response carries the session token, so only its presence is logged
				Log.i("Yikuyiliao", "userSignByTel result=" + (result == null ? "null" : "received"));
				if (result == null) {
					loginFailure(getResources().getString(R.string.toast_login_fail));
				} else {
					LoginResult loginResult = mGson.fromJson(result,LoginResult.class);
					int code = loginResult.Code;
					// Phone login succeeds on Code 1, not the 4 used by login, because the two
					// endpoints report success differently.
					if (1 == code)
						loginSucced(loginResult);
					else {
						loginFailure(loginResult.Description);
					}
				}
			}
		};
		userSignByTel_async.execute();
	}
	
	/**
	 * Copies the session fields into GlobalVar, with RolesCode kept as a JSON string. A null
	 * result leaves GlobalVar unchanged.
	 */
	private void saveParameter(LoginResult loginResult) {
		if (loginResult != null) {

			GlobalVar.setEntUserId(loginResult.EntUserId);
			GlobalVar.setEntId(loginResult.EntId);
			GlobalVar.setAvatar(loginResult.Avatar);
			GlobalVar.setName(loginResult.Name);
			GlobalVar.setToken(loginResult.Token);
			GlobalVar.setDBName(loginResult.DBName);
			GlobalVar.setRolesCode(mGson.toJson(loginResult.RolesCode));
		} 

	}

	private void logout() {
		// Reuses this activity's own launch intent, retargeted to LtoolsService, so any extras it
		// arrived with are sent along with ACTION.
		Intent loginIntent = getIntent();
		loginIntent.setClass(this, LtoolsService.class);
		loginIntent.putExtra("ACTION", GlobalVar.ACTION_STOP_LTOOLS_SERVICE);
		startService(loginIntent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void loginSucced(LoginResult loginResult) {
		GlobalVar.setLogin(true);
		reinitChatHub();
		saveParameter(loginResult);
		finish();
	}
	
	/** 开启长连接服务 */
	private void reinitChatHub() {
		Intent loginIntent = getIntent();
		loginIntent.setClass(this, LtoolsService.class);
		loginIntent.putExtra("ACTION", GlobalVar.ACTION_INIT_CHATHUB);
		startService(loginIntent);
	}
	
	
	/**
	 * The flag is cleared and backToLoginActivity runs before logout stops the service and
	 * finishes this activity.
	 */
	private void switchAccount(){
		setLoginFlag(0);
		backToLoginActivity();
		logout();
	}
	
	/**
	 * Each failure builds and shows a fresh dialog; the previous one was already dismissed when
	 * its button was clicked.
	 */
	private void loginFailure(String msg){
		toastMsg(msg);
		offlineDialog();
	}

}
