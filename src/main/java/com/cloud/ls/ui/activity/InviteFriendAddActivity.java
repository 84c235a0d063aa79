/*
 * Takes a name and mobile number and returns them in one of two ways, chosen by the "type" extra.
 * With type 1 it wraps them in an ExternalPersonnel with a generated ID and broadcasts the list
 * inside this app; any other type returns number and name to the caller through setResult. Input
 * is checked number first, then a non-blank name, and only a passing entry leaves the screen.
 * getEmployeeByTel sends a phone lookup for the company and can fill the name field from the
 * reply.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.GetEmployeeByTel;
import com.cloud.ls.bean.Contact;
import com.cloud.ls.bean.EmployeeState;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnJSONObjectListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.MobileNumber;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class InviteFriendAddActivity extends BaseActivity {
	private Button btn_back;
	private Button btn_done;
	private EditText et_name;
	private EditText et_number;
	private TextView tv_title;
	/**
	 * Each accepted entry is appended; the whole list goes out as the "Employee" extra with its
	 * length as "Size".
	 */
	private ArrayList<ExternalPersonnel> contactList = new ArrayList<ExternalPersonnel>();
	private int mActivityType; // type=1:手工添加

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends_add);
		initView();
		// Read after initView because tv_title must already be found; a missing extra gives 0,
		// which shows the invite title.
		mActivityType = getIntent().getIntExtra("type", 0);
		if (mActivityType == 1) {
			tv_title.setText("手工添加");
		} else {
			tv_title.setText("邀请好友");
		}
	}

	private void initView() {
		et_number = (EditText) findViewById(R.id.et_tel);
		btn_done = (Button) findViewById(R.id.btn_done);
		et_name = (EditText) findViewById(R.id.et_name);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
		});
		btn_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addInviteFriend();
			}
		});
	}

	private void addInviteFriend() {
		// The number is tested first, so if both fields are bad only the number toast appears; the
		// name test trims, so a name of only spaces is rejected.
		if (!MobileNumber.isMobileNO(et_number.getText().toString())) {
			Toast.makeText(InviteFriendAddActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (et_name.getText().toString().trim().equals("")) {
			Toast.makeText(InviteFriendAddActivity.this, "请输入名字",
					Toast.LENGTH_SHORT).show();
		} else {
			ExternalPersonnel contact = new ExternalPersonnel();
			contact.Tel = et_number.getText().toString();
			// The broadcast path keeps the name as typed, while the result path below trims it.
			contact.Name = et_name.getText().toString();
			contact.ID = GUIDCreator.generate();
			contactList.add(contact);
			if (mActivityType == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.personnel");
				// setPackage limits delivery to receivers in this app.
				intent.setPackage(getPackageName());
				Bundle bundle = new Bundle();
				bundle.putSerializable("Employee",
						contactList);
				intent.putExtras(bundle);
				intent.putExtra("Size", contactList.size());
				// finish only schedules the close, so the broadcast below still goes out.
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
				sendBroadcast(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("Number", et_number.getText().toString());
				intent.putExtra("Name", et_name.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}

		}
	}

	/**
	 * Shows a progress dialog and posts the contact's mobile number with mEntId; the reply cancels
	 * the dialog before anything else. A null reply toasts a failure, Code 1 shows the server
	 * message in a dialog whose OK button only closes it, Code 2 fills the name field, and any
	 * other code changes nothing.
	 */
	private void getEmployeeByTel(Contact contact) {
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.createDialog(this);
		progressDialog.show();
		GetEmployeeByTel getEmployeeByTel = new GetEmployeeByTel(
				new OnJSONObjectListener() {
					@Override
					public void onResponse(JSONObject response) {
						progressDialog.cancel();
						if (response == null) {
							toastMsg(R.string.alert_invite_fail);
						} else {
							String result = response.toString();
							EmployeeState employeeState = mGson.fromJson(result,
									EmployeeState.class);
							switch (employeeState.Code) {
							case 1:
								DialogUtils.getAlertDialog(InviteFriendAddActivity.this, true)
										.setTitle(getResources().getString(R.string.title_alert))
										.setMessage(employeeState.Message)
										.setPositiveButton(getResources().getString(R.string.btn_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
													}
												}).show();
								break;
							case 2:
								// 查找到员工，填入姓名
								et_name.setText(employeeState.Name);
								break;
							default:
								break;
							}
						}
					}
				});

		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("tel", contact.mobilePhone);
		maps.put("entID", mEntId);
		getEmployeeByTel.request(maps);
	}

}
