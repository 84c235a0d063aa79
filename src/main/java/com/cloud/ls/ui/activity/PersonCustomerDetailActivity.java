/*
 * Shows one person-customer record passed in through the launching Intent, with its phone, QQ,
 * email, address, sales status and related projects. onCreate inflates the layout, initView binds
 * the widgets and the back button, and init fills them from the "Detail" and "SelectedProject"
 * extras. initView must run first because init writes into the fields it binds.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.PersonCustomer;
import com.cloud.ls.bean.Project;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class PersonCustomerDetailActivity extends BaseActivity {
	private TextView tv_name, tv_gender, tv_tel, tv_address, tv_qq, tv_email;
	private EditText et_sell_status, et_tel_status, et_related_project;
	/**
	 * Replaced in init by the "SelectedProject" extra, so it is null when that extra is absent.
	 */
	private ArrayList<Project> mSelectedProjects = new ArrayList<Project>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_customer_detail);
		initView();
		init();
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_email = (TextView) findViewById(R.id.tv_email);
		et_sell_status = (EditText) findViewById(R.id.et_sell_status);
		et_tel_status = (EditText) findViewById(R.id.et_tel_sell_status);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_related_project = (EditText) findViewById(R.id.et_related_to_the_project);

		// The back button closes the screen; overridePendingTransition is called right after
		// finish so the slide-back animation applies to this exit.
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonCustomerDetailActivity.this.finish();
				PersonCustomerDetailActivity.this.overridePendingTransition(
						R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	private void init() {
		PersonCustomer detail = (PersonCustomer) getIntent()
				.getSerializableExtra("Detail");
		// Unchecked cast of the serialized list; when the extra is missing the related-project
		// field stays unset.
		mSelectedProjects = (ArrayList<Project>) getIntent()
				.getSerializableExtra("SelectedProject");
		if (mSelectedProjects != null) {
			StringBuilder sb = new StringBuilder();
			for (Project e : mSelectedProjects) {
				// Every name is followed by a comma, so projects A and B give "A,B,".
				sb.append(e.NAME).append(",");
			}
			et_related_project.setText(sb.toString());
		}

		if (detail != null) {
			tv_name.setText(detail.NAME);
			tv_tel.setText(detail.TEL);
			tv_qq.setText(detail.QQ);
			tv_email.setText(detail.EMAIL);
			tv_address.setText(detail.ADDRESS);
			et_sell_status.setText(detail.SELLSTAT);
			et_tel_status.setText(detail.TELSTAT);

			// GENDER 1 shows the male string, 0 the female string, and any other value the
			// unknown-sex string.
			switch (detail.GENDER) {
			case 1:
				tv_gender.setText(this.getResources().getString(R.string.male));
				break;
			case 0:
				tv_gender
						.setText(this.getResources().getString(R.string.female));
				break;
			default:
				tv_gender.setText(this.getResources().getString(
						R.string.unkonw_sex));
				break;
			}
		}
	}

}
