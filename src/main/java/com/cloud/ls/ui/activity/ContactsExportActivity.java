package com.cloud.ls.ui.activity;

import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.ContactsDetail;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;

/**
 * 把一个客户联系人（"Detail" 中的 ContactsDetail）导出到手机通讯录：
 * 姓名、电话（多个号码以逗号分隔）、备用电话、电邮，以及客户名称和职务。
 */
public class ContactsExportActivity extends BaseActivity {
	private TextView tv_name, tv_customer_name, tv_dept, tv_duty, tv_tel, tv_tel2, tv_email;
	private Button btn_export;
	private ContactsDetail mDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_export);
		mDetail = (ContactsDetail) getIntent().getSerializableExtra("Detail");
		initView();
		showDetail();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_export = (Button) findViewById(R.id.btn_export);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_duty = (TextView) findViewById(R.id.tv_duty);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel2 = (TextView) findViewById(R.id.tv_tel2);
		tv_email = (TextView) findViewById(R.id.tv_email);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		btn_export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExport();
			}
		});
	}

	private void showDetail() {
		if (mDetail == null) {
			btn_export.setEnabled(false);
			return;
		}
		tv_name.setText(mDetail.NAME);
		tv_customer_name.setText(mDetail.CUSTOMER);
		tv_dept.setText(mDetail.DEPT);
		tv_duty.setText(mDetail.DUTY);
		tv_tel.setText(mDetail.TEL);
		tv_tel2.setText(mDetail.TEL2);
		tv_email.setText(mDetail.EMAIL);
	}

	private void confirmExport() {
		DialogUtils.getAlertDialog(this, true)
				.setMessage(getResources().getString(R.string.contacts_export_confirm))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (export(mDetail)) {
							toastMsg(R.string.contacts_export_success);
							finish();
							overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						} else {
							toastMsg(R.string.contacts_export_fail);
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_cancel), null)
				.create().show();
	}

	/**
	 * 写入一条新的通讯录联系人，成功返回 true
	 */
	private boolean export(ContactsDetail detail) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());
		if (!TextUtils.isEmpty(detail.NAME)) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, detail.NAME)
					.build());
		}
		// TEL 可含多个以逗号分隔的号码
		if (!TextUtils.isEmpty(detail.TEL)) {
			String[] tels = detail.TEL.split(",");
			for (int i = 0; i < tels.length; i++) {
				addPhone(ops, tels[i].trim(), Phone.TYPE_MOBILE);
			}
		}
		if (!TextUtils.isEmpty(detail.TEL2)) {
			addPhone(ops, detail.TEL2.trim(), Phone.TYPE_OTHER);
		}
		if (!TextUtils.isEmpty(detail.EMAIL)) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, detail.EMAIL)
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
		}
		if (!TextUtils.isEmpty(detail.CUSTOMER) || !TextUtils.isEmpty(detail.DUTY)) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, detail.CUSTOMER)
					.withValue(Organization.TITLE, detail.DUTY)
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());
		}
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void addPhone(ArrayList<ContentProviderOperation> ops, String number, int type) {
		if (number.isEmpty()) {
			return;
		}
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number)
				.withValue(Phone.TYPE, type)
				.build());
	}
}
