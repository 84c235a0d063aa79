/*
 * Collects a mobile number, contact name and short name, checks them, and submits them as an
 * enterprise registration on a background task, then answers the server's result code with a
 * dialog. Tapping done runs enterpriseRegister, which validates the fields and hands an Enterprise
 * to register; register retries the network call and parses the JSON reply, and its result code
 * picks one of three dialog handlers. Two fields carry state between these steps: mEmloyeeId,
 * filled from a code-1 reply and sent with the next submission, and mDestroyed, which stops
 * dialogs once the activity is gone. The underlined company number places a phone call when
 * tapped.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.EnterpriseRegister;
import com.cloud.ls.bean.EnterpriseRegisterResult;
import com.cloud.ls.bean.v2.Enterprise;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.MobileNumber;

/**
 * description 企业注册界面
 */
public class EnterpriseRegisterActivity extends BaseActivity {

	private EditText et_register_way;
	private EditText et_short_name;
	private EditText et_contact;
	private TextView tv_telephone;
	private Button btn_done;

	// 记录企业已存在时返回的雇员ID，供再次注册时使用。
	private String mEmloyeeId;

	/**
	 * Set in onDestroy and checked by every dialog handler, so that a reply arriving after the
	 * activity is destroyed does not try to show a dialog on it.
	 */
	private boolean mDestroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_register);
		initView();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}
	

	private void initView() {
		et_register_way = (EditText) findViewById(R.id.et_register_way);
		et_short_name = (EditText) findViewById(R.id.et_short_name);
		et_contact = (EditText) findViewById(R.id.et_contact);
		tv_telephone = (TextView) findViewById(R.id.tv_company_telephone);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_back = (Button) findViewById(R.id.btn_back);

		// The same trimmed string is both shown underlined and used in the tel: URI, so the number
		// displayed is the number dialed.
		final String companyNO = getString(R.string.telephone_number).trim();
		tv_telephone.setText(Html.fromHtml("<u>" + companyNO + "</u>"));
		tv_telephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CALL action places the call directly instead of opening the dialer for
				// confirmation.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + companyNO));
				startActivity(phoneIntent);
			}
		});
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterpriseRegister();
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
	}

	private void init() {
	}

	private void enterpriseRegister() {
		String mobileNO = et_register_way.getText().toString().trim();
		String contact = et_contact.getText().toString().trim();
		String shortName = et_short_name.getText().toString().trim();
		// Blank fields are tested first, so an empty number gets the missing-information toast
		// rather than the number-format one.
		if (mobileNO.equals("") || contact.equals("") 
				|| shortName.equals("")) {
			Toast.makeText(EnterpriseRegisterActivity.this, getResources().getString(R.string.toast_account_information),
					Toast.LENGTH_SHORT).show();
		} else if(!MobileNumber.isMobileNO(mobileNO)){
			Toast.makeText(EnterpriseRegisterActivity.this, getResources().getString(R.string.toast_check_number),
					Toast.LENGTH_SHORT).show();
		}else{
			// Null on a first submission; after a code-1 reply it holds the EmployeeID that reply
			// returned, which is then sent with this request.
			String employeeId = mEmloyeeId;
			// The request is always sent with an empty token.
			String accessToken = "";

			Enterprise ent = new Enterprise();
			ent.Contacts = contact;
			ent.Tel = mobileNO;
			ent.ShortName = shortName;

			// Option 2 is passed as a fixed value, and the mobile number goes out twice: in
			// ent.Tel and as the registration way.
			register(accessToken, ent, employeeId, 2, mobileNO);
		}
	}

	/**
	 * 注册
	 * @param token 身份标识
	 * @param enterprise 企业信息
	 * @param employeeID 雇员标识
	 * @param registerSelect 注册方式选项
	 * @param registerWay 注册用的手机号
	 */
	private void register(final String token, final Enterprise enterprise, 
			final String employeeID, final int registerSelect, final String registerWay) {
		new AsyncTask<Object, Void, String>() {
			// The post-increment compares before adding, so with TRY_CONNECT_COUNT of 3 the loop
			// makes at most three calls (count 0, 1, 2), stopping at the first non-null reply;
			// null after the loop means every attempt returned nothing.
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				EnterpriseRegister entRegister = new EnterpriseRegister();
				String result = null;
				while (count ++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = entRegister.register(token, enterprise, employeeID, 
							registerSelect, registerWay);
					if (result != null) {
						break;
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					Toast.makeText(EnterpriseRegisterActivity.this, 
							getResources().getString(R.string.toast_request_failed), Toast.LENGTH_SHORT).show();
					return;
				}
				// Runs on the UI thread, so the toast and dialogs below can touch views directly.
				EnterpriseRegisterResult rr = mGson.fromJson(result,
						EnterpriseRegisterResult.class);
				// Codes other than 1, 2 and 3 fall to default and give the user no feedback.
				switch(rr.Code){
				case 1:
					// Stored before the dialog appears so that choosing yes resubmits with this
					// ID.
					mEmloyeeId = rr.EmployeeID;
					handleMessageRegisterExist();
					break;
				case 2:
					handleMessageRegisterFail();
					break;
				case 3:
					handleMessageRegisterSuccess();
					break;
				default:
					break;
				}
			}
			
		}.execute();
	}

	/**
	 * 注册成功
	 */
	private void handleMessageRegisterSuccess() {
		// The OK button closes the screen with the same animation as the back button.
		if (!mDestroyed) {
			DialogUtils
					.getAlertDialog(EnterpriseRegisterActivity.this, true)
					.setTitle(getResources().getString(R.string.title_alert))
					.setMessage(
							getResources().getString(
									R.string.toast_successful_registration))
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
									overridePendingTransition(
											R.anim.back_left_in,
											R.anim.back_right_out);
								}
							}).show();
		}
	}

	/**
	 * 注册失败
	 */
	private void handleMessageRegisterFail() {
		// The OK button only dismisses the dialog, leaving the entered fields in place for another
		// try.
		if (!mDestroyed) {
			DialogUtils
					.getAlertDialog(EnterpriseRegisterActivity.this, true)
					.setTitle(getResources().getString(R.string.title_alert))
					.setMessage(
							getResources().getString(
									R.string.toast_registration_Failed))
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}

	/**
	 * 企业已存在
	 */
	private void handleMessageRegisterExist() {
		// Yes re-runs enterpriseRegister, which rereads and revalidates the current fields and
		// sends the stored employee ID; no just dismisses.
		if (!mDestroyed) {
			DialogUtils
					.getAlertDialog(EnterpriseRegisterActivity.this, true)
					.setTitle(getResources().getString(R.string.title_alert))
					.setMessage(
							getResources().getString(
									R.string.toast_already_exists))
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									enterpriseRegister();
								}
							})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}
}
