/*
 * Lets the logged-in user change their password, then logs them out. The done button checks the
 * three fields in a fixed order and shows a toast for the first rule that fails. Only input that
 * passes every rule reaches changePassword, which calls the server on a background thread with
 * mEntUserId. A successful reply clears the cached employee list, opens the login screen, clears
 * the login flag and asks LtoolsService to stop the calendar activity.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ChangePassword;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.BaseActivity;

public class ChangePasswordActivity extends BaseActivity{
	
	private Button btn_done;
	private EditText et_original_password;
	private EditText et_new_password;
	private EditText et_confirm_password;
	
	private ChangePassword mChangePassword = new ChangePassword();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chenge_password);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		//返回按钮
		btn_back = (Button) findViewById(R.id.btn_back);
		
		//确定按钮
		btn_done = (Button) findViewById(R.id.btn_determinepassword);
		
		//原密码，新密码输入框和再次输入密码确认
		et_original_password = (EditText) findViewById(R.id.et_originalPassword);
		et_new_password = (EditText) findViewById(R.id.et_newlPassword);
		et_confirm_password = (EditText) findViewById(R.id.et_yesnewlPassword);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
		});
		
		btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String orignalPassword = et_original_password.getText().toString();
				String newPassword = et_new_password.getText().toString();
				String comfirmPassword = et_confirm_password.getText().toString();
				
				// Only the first failing rule is reported: for example, a new password "abc" with
				// a different confirmation gets the too-short toast, not the mismatch toast.
				if(orignalPassword.equals("")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_the_old_password), Toast.LENGTH_SHORT).show();
				}else if (newPassword.length() < 6) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_the_new_password), Toast.LENGTH_SHORT).show();
				}else if(!newPassword.equals(comfirmPassword)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_two_password), Toast.LENGTH_SHORT).show();
				}else if(newPassword.equals("123456")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_simple), Toast.LENGTH_SHORT).show();
				}else if(newPassword.equals(orignalPassword)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.old_and_new_password), Toast.LENGTH_SHORT).show();
				}else if(newPassword.equals(comfirmPassword)){
					changePassword(mEntUserId, orignalPassword, newPassword);
				}
			}
		});
		
	}
	
	/**
	 * 改密码
	 */
	private void changePassword(final String eeID,final String originalPassword,final String newPassword){
		// The parameters are final so the anonymous task can read them on its background thread.
		new AsyncTask<Object, Void, String>() {
			
			int count=0;
			
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Makes up to ten attempts (count 0 through 9 pass the test) and stops at the
				// first non-null reply; if all ten are null, onPostExecute shows nothing.
				while(count++<10){
					result = mChangePassword.changePassword(eeID, originalPassword, newPassword);
					if(result!=null){
						break;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result != null){
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					// A reply with IsError set is reported as a wrong old password; any other
					// parsed reply counts as success and leads to logout.
					if(ri.IsError){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.old_password_wrong), Toast.LENGTH_SHORT);
						toast.show();
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_password_successfully), Toast.LENGTH_SHORT).show();
						logout();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 注销
	 */
	private void logout(){
		// The cached employee list is cleared only when it exists, so logout also works if it was
		// never filled.
		if(GlobalVar.ENT_EMPLOYEE_LIST != null){
			GlobalVar.ENT_EMPLOYEE_LIST.clear();
		}
		// The login screen is started before finish, so the user lands on it rather than on the
		// screen that opened this one.
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		GlobalVar.setLogin(false);
		sendQuitAppRequest();
		finish();
	}
	
	/**
	 * 发送退出登录动作
	 */
	private void sendQuitAppRequest(){
		Intent quitIntent = new Intent(this,LtoolsService.class);
		// The service learns which action to perform from the ACTION extra; here it is told to
		// stop the calendar activity.
		quitIntent.putExtra("ACTION", GlobalVar.ACTION_STOP_CALENDAR_ACTIVITY);
		this.startService(quitIntent);
	}
	
}
