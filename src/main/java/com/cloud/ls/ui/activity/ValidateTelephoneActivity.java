/*
 * Lets the user confirm a phone number by sending a typed captcha to the server, together with the
 * number and an enterprise id taken from the launching Intent. init fills mTelephone and mEnts and
 * preselects the first enterprise; picking another in selectCompany changes mPopularizeEntId,
 * which both network calls read. Validation and captcha reset each run in an AsyncTask that
 * retries until a non-null response, then parse the JSON with mGson on the UI thread. A successful
 * validation shows the returned name and password in a dialog whose OK button closes the activity.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ReGetCaptcha;
import com.cloud.ls.api.ValidateTelephone;
import com.cloud.ls.bean.InvalidateResult;
import com.cloud.ls.bean.PopularizeEnt;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;

public class ValidateTelephoneActivity extends BaseActivity {
	private EditText et_captcha;
	private EditText et_ent;
	private Button btn_done;
	private TextView tv_forget_password;
	private String mTelephone;
	private ArrayList<PopularizeEnt> mEnts;
	/**
	 * Enterprise id sent with both requests; stays null when the Intent carries no enterprises.
	 */
	private String mPopularizeEntId;
	/**
	 * One API object per activity, reused by every retry and every tap.
	 */
	private ReGetCaptcha mReGetCaptcha = new ReGetCaptcha();
	private ValidateTelephone mValidateTelephone = new ValidateTelephone();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_telephone);
		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Creates the progress dialog only if initView has not already made one.
		if (mCustomProgressDialog == null)
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void initView() {
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		et_ent = (EditText) findViewById(R.id.et_ent);
		btn_done = (Button) findViewById(R.id.btn_done);
		// btn_back has no declaration in this class, so this assigns the field inherited from
		// BaseActivity.
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);

		// Created here so validateTelephone can show it; onResume only recreates it if it is still
		// null.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		btn_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateTelephone();
			}
		});
		et_ent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectCompany();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
		tv_forget_password.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogUtils.getAlertDialog(ValidateTelephoneActivity.this, true)
						.setTitle(
						getResources().getString(R.string.title_alert))
						.setMessage(
								"确定要重置您的验证码吗？重置成功后系统会以短信的形式将新的验证码发送至您的手机。")
						.setPositiveButton(
								getResources().getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Reads mTelephone and mPopularizeEntId at the moment of
										// the tap, so the reset uses whichever enterprise is
										// currently selected.
										getCaptcha(mTelephone, mPopularizeEntId);
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.btn_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}

		});
	}

	private void init() {
		Intent intent = getIntent();
		mTelephone = intent.getStringExtra("Telephone");
		// The cast expects "Ents" to hold a serialized ArrayList of PopularizeEnt.
		mEnts = (ArrayList<PopularizeEnt>) intent.getSerializableExtra("Ents");
		// With a null or empty list the enterprise field stays blank and mPopularizeEntId stays
		// null.
		if (mEnts != null && !mEnts.isEmpty()) {
			et_ent.setText(mEnts.get(0).NAME);
			mPopularizeEntId = mEnts.get(0).ENT_ID;
		}
	}

	private void validateTelephone() {
		// Shown before the task starts and dismissed in onPostExecute on both the failure and the
		// success path.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			// The counter belongs to each new task, so every tap gets the full number of attempts.
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// count++ compares the old value: with TRY_CONNECT_COUNT of 3, calls run at count
				// 0, 1 and 2, so at most 3. Only null triggers another try; any body, even an
				// error reply, stops the loop.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mValidateTelephone.validate(mPopularizeEntId,
							mTelephone, et_captcha.getText().toString());
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				// Null here means every attempt returned null.
				if (result == null) {
					Toast.makeText(
							ValidateTelephoneActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					InvalidateResult invalidateResult = mGson.fromJson(result,
							InvalidateResult.class);
					// A reply with IsError set shows the server's ErrorInfo text and leaves the
					// activity open.
					if (invalidateResult.IsError){
						Toast.makeText(ValidateTelephoneActivity.this, invalidateResult.ErrorInfo, Toast.LENGTH_SHORT)
								.show();
					}else{
						StringBuilder builder = new StringBuilder();
						// The message is built from the Name and Password fields of ReturnObject
						// in the parsed reply.
						builder.append("验证成功!您的落实号为").append(invalidateResult.ReturnObject.Name).append(",登录密码为").append(invalidateResult.ReturnObject.Password);
						DialogUtils
								.getAlertDialog(ValidateTelephoneActivity.this,
										true)
								.setTitle(
								getResources().getString(R.string.title_alert))
								.setMessage(builder.toString())
								.setPositiveButton(
										getResources().getString(R.string.btn_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The activity closes only when OK is pressed, using
												// the same back animation as btn_back.
												finish();
												overridePendingTransition(
														R.anim.back_left_in,
														R.anim.back_right_out);
											}
										}).show();
					}
				}
			}
		}.execute();
	}
	/**
	 * Same retry loop as validateTelephone, but with no progress dialog; the parameters are final
	 * so the anonymous task can capture them.
	 */
	private void getCaptcha(final String loginName,final String entID){
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mReGetCaptcha.getCaptcha(loginName,entID);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply and a reply with IsError set show the same toast.
				if (result == null) {
					Toast.makeText(getApplicationContext(),
							"请求失败", Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri =mGson.fromJson(result,ReturnInfo.class);
					if(ri.IsError){
						Toast.makeText(getApplicationContext(),"请求失败", Toast.LENGTH_SHORT).show();
					}else{
						DialogUtils
								.getAlertDialog(ValidateTelephoneActivity.this,
										true)
								.setTitle(
								getResources().getString(R.string.title_alert))
								.setMessage(ri.ErrorInfo)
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
			}
		}.execute();
	}
	/**
	 * Names are copied in list order, so the index passed to the click handler maps back to the
	 * same PopularizeEnt.
	 */
	private void selectCompany() {
		String[] items = new String[mEnts.size()];
		int size = mEnts.size();
		for (int i = 0; i < size; i++) {
			items[i] = mEnts.get(i).NAME;
		}
		DialogUtils.getAlertDialog(
				ValidateTelephoneActivity.this, true)
				.setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picking an entry changes both the shown name and the id used by later
						// validation and captcha requests.
						dialog.dismiss();
						et_ent.setText(mEnts.get(which).NAME);
						mPopularizeEntId = mEnts.get(which).ENT_ID;
					}
				}).create().show();
	}
}
