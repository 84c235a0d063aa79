/*
 * Lets a user set a new password. The two fields are checked on the device first, then the
 * password is sent with the employee ID from the launching Intent, retrying up to
 * GlobalVar.TRY_CONNECT_COUNT times in an AsyncTask. If the server accepts it, the name from the
 * Intent and the new password are written to the "Application" preferences and the screen closes.
 * If no reply comes back or the reply has IsError set, a toast is shown and the screen stays open.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.PasswordUpdate;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;

/**
 * 功能：密码设置Activity
 */
public class ResetPasswordActivity extends BaseActivity {
	// 定义控件
	private EditText et_password_1, et_password_2;
	private Button btn_done;// 确认按钮
	// 第一次请求工号
	private String mEmployeeID;
	// 姓名
	private String mName;
	// 定义api
	private PasswordUpdate mPasswordUpdate = new PasswordUpdate();
	// 文件名
	private static final String FILE_NAME = "Application";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// 加载控件
		initView();
		// 加载内容
		init();
	}

	/**
	 * 功能：加载控件
	 */
	private void initView() {
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_password_1 = (EditText) findViewById(R.id.et_password_1);
		et_password_2 = (EditText) findViewById(R.id.et_password_2);

		// 加载进度符
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// 设置响应事件
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePassword();
			}
		});
		// 返回事件
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish comes first, then overridePendingTransition, so the back animations
				// replace the default exit transition for this close.
				ResetPasswordActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
	}

	/**
	 * 功能：加载内容
	 */
	private void init() {
		// 获取第一次请求工号
		mEmployeeID = getIntent().getStringExtra("EmployeeID");
		// 获取姓名
		mName = getIntent().getStringExtra("Name");
	}

	/**
	 * 功能：存储账号、密码到SharedPreferences
	 */
	private void saveLoginInfo(String name, String password) {
		// Other screens read this same "Application" file. For example,
		// SalesStatusCustomerActivity reads EntId, Token and DbName from it.
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, // 文件名
				Context.MODE_PRIVATE); // 设置文件只能被本应用访问
		SharedPreferences.Editor editor = sharedPreferences.edit(); // 创建Editor对象

		editor.putString("name", name); // 存储登录账号
		editor.putString("pwd", password); // 存储登录密码
		// commit writes to disk before it returns, so the stored name and password are in place
		// before finish is called in onPostExecute.
		editor.commit();
	}

	/**
	 * 功能：更新密码
	 */
	private void updatePassword() {
		// The checks run in order: empty, mismatch, length, initial value. The first one that
		// fails shows its toast and returns. For example, "abc" in both fields passes the first
		// two checks and is stopped at length 3 < 6.
		if (et_password_1.getText().toString().equals("")
				|| et_password_2.getText().toString().equals("")) {
			// 提示
			Toast.makeText(this,
					getResources().getString(R.string.toast_fill_password),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String password_1 = et_password_1.getText().toString();
		String password_2 = et_password_2.getText().toString();
		// 判断新密码是否一致
		if (!password_1.equals(password_2)) {
			// 提示
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_password_not_identical),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 密码长度不能少于6位
		if (password_1.length() < 6) {
			// 提示
			Toast.makeText(this,
					getResources()
							.getString(R.string.toast_password_too_short),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		//密码不能为初始密码
		if (password_1.equals("123456")) {
			// 提示
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_password_cannot_be_original),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 打开进度符
		mCustomProgressDialog.show();
		// doInBackground runs off the UI thread and onPostExecute runs on it. The progress dialog
		// opened just above is dismissed on every path through onPostExecute.
		new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String bean = null;
				// Post-increment means the body runs for count 0, 1, ... N-1, so a
				// TRY_CONNECT_COUNT of 3 gives at most 3 calls. A null reply means no response and
				// is retried. Any non-null string ends the loop, even one that reports an error.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					bean = mPasswordUpdate.update(mEmployeeID,
							et_password_1.getText().toString());
					// 如果有返回结果，则结束循环
					if (bean != null)
						break;
				}
				return bean;
			}

			protected void onPostExecute(String bean) {
				super.onPostExecute(bean);
				// 关闭进度符
				mCustomProgressDialog.dismiss();
				// 返回为null，则提示连接失败
				if (bean == null) {
					// 提示
					Toast.makeText(
							ResetPasswordActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// 解析
					ReturnInfo ri = mGson.fromJson(bean, ReturnInfo.class);

					// A reply that parses with IsError set gets the same toast as no reply at all.
					if (ri.IsError) {
						// 提示
						Toast.makeText(
								ResetPasswordActivity.this,
								getResources().getString(
										R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						//存储账户信息
						saveLoginInfo(mName, password_1);
						// 提示
						Toast.makeText(
								ResetPasswordActivity.this,
								getResources()
										.getString(R.string.toast_save_ok),
								Toast.LENGTH_SHORT).show();
						//关闭页面
						ResetPasswordActivity.this.finish();
					}
				}
			}

		}.execute();
	}
}
