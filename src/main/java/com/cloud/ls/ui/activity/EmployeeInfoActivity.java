/*
 * Shows one employee's contact details and offers actions on them: view the avatar, chat, add a
 * task, send an SMS or place a call. onCreate binds the views and click listeners in initView
 * first. It then takes the employee from the intent's "Employee" extra, or from saved state on
 * recreation. Last, init fills the text, chooses button visibility from intent flags and loads the
 * avatar from a local database record. The employee in mEmployee is the shared state: every click
 * handler reads it at click time, and it is saved under the same "Employee" key.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.ActivityInstance;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.image.SmartImageView;

public class EmployeeInfoActivity extends BaseActivity {
	/**
	 * Set in onCreate after the listeners exist; handlers read it only when clicked, so they see
	 * the value assigned later.
	 */
	private Employee mEmployee;
	private SmartImageView iv_head;

	private TextView tv_name;
	private TextView tv_department;
	private RelativeLayout rl_dept;
	private TextView tv_phone;
	private TextView tv_email;
	private TextView tv_qq;
	private Button btn_chat;
	private Button btn_add_task;
	private ImageView iv_message;
	private ImageView iv_telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_info);
		initView();
		// Both branches use the key "Employee", matching what onSaveInstanceState writes. init
		// must run after this assignment because it reads mEmployee.
		if (savedInstanceState == null) {
			mEmployee = (Employee) getIntent().getSerializableExtra("Employee");
		}
		else{
		mEmployee = (Employee) savedInstanceState.getSerializable("Employee");
		}
		init();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("Employee", mEmployee);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has already read the same bundle, so it reassigns the same
		// employee; the views are not refilled here.
		mEmployee = (Employee) savedInstanceState.getSerializable("Employee");
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_department = (TextView) findViewById(R.id.tv_dept);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		btn_chat = (Button) findViewById(R.id.btn_chat);
		btn_add_task = (Button) findViewById(R.id.btn_add_task);

		// btn_back and mCustomProgressDialog are inherited fields, not declared in this class.
		btn_back = (Button) findViewById(R.id.btn_back);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_telephone = (ImageView) findViewById(R.id.iv_telephone);
		iv_head = (SmartImageView) findViewById(R.id.iv_head);
		rl_dept = (RelativeLayout) findViewById(R.id.rl_dept);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmployeeInfoActivity.this,
						UserHDAvatarActivity.class);
				// Only the ID is passed, under the key "mEmployee.ID", not the whole employee.
				intent.putExtra("mEmployee.ID",
						mEmployee.ID);
				startActivity(intent);
			}
		});
		

		btn_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToChatActivity(mEmployee);
			}
		});

		btn_add_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmployeeInfoActivity.this,
						TaskAddActivity.class);
				Bundle mBundle = new Bundle();
				// The shown employee is passed as "Executor" to the task screen.
				mBundle.putSerializable("Executor", mEmployee);
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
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
		iv_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the messaging app addressed to the mobile number, with an empty
				// "sms_body".
				Uri smsToUri = Uri.parse("smsto:"
						+ mEmployee.MobilePhone);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}
		});
		iv_telephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The CALL action dials at once instead of opening the dialer; without call
					// permission startActivity throws SecurityException, which is caught and
					// reported with a toast.
					Intent phoneIntent = new Intent("android.intent.action.CALL",
						   Uri.parse("tel:" + mEmployee.MobilePhone));
					   startActivity(phoneIntent);
				} catch (SecurityException e) {
				e.printStackTrace();
				toastMsg("\u8bf7\u6388\u4e88\u901a\u8bdd\u6743\u9650!");
				}
			}
		});
	}

	private void init() {
		// All three flags default to true. With no extras, the else branch runs and the chat
		// button is shown unless the employee is the current user.
		boolean canChat = getIntent().getBooleanExtra("CanChat", true);
		boolean isChat = getIntent().getBooleanExtra("isChatActivity", true);
		boolean isDisplay = getIntent().getBooleanExtra("IsDisplay", true);
		// When isChatActivity is false, the screen is read-only: chat and task buttons are hidden
		// whatever CanChat or IsDisplay say.
		if (isChat == false) {
			if (mEmployee != null) {
				tv_name.setText(mEmployee.Name);
				if(mEmployee.DeptName.equals(""))
				{
					rl_dept.setVisibility(View.GONE);
				}
				else
				{
					rl_dept.setVisibility(View.VISIBLE);
					tv_department.setText(mEmployee.DeptName);
				}
				
				tv_phone.setText(mEmployee.MobilePhone);
				tv_email.setText(mEmployee.Email);
				tv_qq.setText(mEmployee.Qq);

			}
			btn_chat.setVisibility(View.GONE);
			btn_add_task.setVisibility(View.GONE);
		} else {
			// This visibility is provisional; the IsDisplay check below sets btn_chat again.
			if (canChat == true) {
				btn_chat.setVisibility(View.VISIBLE);
			} else {
				btn_chat.setVisibility(View.GONE);
			}
			if (mEmployee != null) {
				tv_name.setText(mEmployee.Name);
				if(mEmployee.DeptName.equals(""))
				{
					rl_dept.setVisibility(View.GONE);
				}
				else
				{
					rl_dept.setVisibility(View.VISIBLE);
					tv_department.setText(mEmployee.DeptName);
				}
				tv_department.setText(mEmployee.DeptName);
				tv_phone.setText(mEmployee.MobilePhone);
				tv_email.setText(mEmployee.Email);
				tv_qq.setText(mEmployee.Qq);
			}
			// The chat button shows only when both CanChat and IsDisplay allow it.
			if (isDisplay == false || canChat == false) {
				btn_chat.setVisibility(View.GONE);
			} else {
				btn_chat.setVisibility(View.VISIBLE);
			}

			// No chat or task assignment with oneself
			if (mEmployee != null && mEntUserId.equals(mEmployee.ID)) {
				btn_add_task.setVisibility(View.GONE);
				btn_chat.setVisibility(View.GONE);
			}
		}

		// The avatar comes from the locally stored record for this employee's ID; with no employee
		// or no record, iv_head keeps its layout image.
		DBManager dbManager = DBManager.getInstant(this);
		Employees employees = mEmployee == null ? null : dbManager.getHead(mEmployee.ID);
		if(employees != null)
		{
			String fixUrl = employees.Info.Face;
			// A system face uses the Face value as a file name under the system faces path.
			// Otherwise Face is sent as fileId together with the current database name.
			if(employees.Info.IsSysFace == true)
			{
				iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()+"/Images/Faces/System/"+fixUrl+".png");
				
			}
			else
			{
				iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()+"/UserControl/Open/ImageA?fileId="+fixUrl+"&dbName="+GlobalVar.getDBName());
			}
		}

	}
	
	private void jumpToChatActivity(Employee employee) {
		// Reuses this activity's own intent, so its extras, such as CanChat, carry over to
		// ChatActivity along with the new "Employee" bundle.
		Intent intent = getIntent();
		intent.setClass(EmployeeInfoActivity.this, ChatActivity.class);
		// Finish an already open chat before starting a new one
		ChatActivity mChatActivity = ActivityInstance.getInstant()
				.getmChatActivity();
		if (mChatActivity != null) {
			mChatActivity.finish();
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("Employee", employee);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
