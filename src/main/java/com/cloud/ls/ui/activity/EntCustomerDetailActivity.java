/*
 * Shows one customer's details, taken from the launching Intent's "Detail" extra as a serialized
 * CustomerVo, in read-only text views and editable status fields. onCreate looks up the views in
 * initView before init fills them, so that order must hold. If the extra is missing, the screen
 * stays blank.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.CustomerVo;
import com.cloud.ls.bean.Project;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class EntCustomerDetailActivity extends BaseActivity {
	
	private TextView tv_customer_name;
	private TextView tv_short_name;
	private TextView tv_tel;
	private TextView tv_address;
	
	private EditText et_sell_status;
	private EditText et_tel_status;
	private EditText et_related_project;//客户关联项目
	
	/**
	 * Starts as an empty list, not null, so the first call to init always takes the customer's own
	 * Projects list.
	 */
	private ArrayList<Project> mSelectedProjects = new ArrayList<Project>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ent_customer_detail);
		initView();
		// Must follow initView, because init writes into the views that initView looks up.
		init();
	}
	
	private void initView() {
		tv_customer_name = (TextView)findViewById(R.id.tv_customer_name);
		tv_short_name = (TextView)findViewById(R.id.tv_short_name);
		tv_tel = (TextView)findViewById(R.id.tv_tel);
		tv_address = (TextView)findViewById(R.id.tv_address);
		et_sell_status = (EditText)findViewById(R.id.et_sell_status);
		et_tel_status = (EditText)findViewById(R.id.et_tel_sell_status);
		btn_back = (Button)findViewById(R.id.btn_back);
		et_related_project = (EditText)findViewById(R.id.et_related_to_the_project);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EntCustomerDetailActivity.this.finish();
				EntCustomerDetailActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
	}
	
	private void init() {
		Intent intent = getIntent();
		CustomerVo detail = (CustomerVo)intent.getSerializableExtra("Detail");
		if(detail != null) {
			
			// Because the field starts empty, this always adopts detail.Projects. That value may
			// be null, and the next check then leaves the project field untouched.
			if(mSelectedProjects == null || mSelectedProjects.isEmpty()) {
				mSelectedProjects = detail.Projects;
			}
			
			if(mSelectedProjects != null) {
				// Puts a comma after every name, trailing one included: projects "A" and "B" give
				// "A,B,".
				StringBuilder sb = new StringBuilder();
				for(Project p: mSelectedProjects) {
					sb.append(p.NAME).append(",");
				}
				et_related_project.setText(sb.toString());
			}
			
			
			tv_customer_name.setText(detail.Customer.NAME);
			tv_short_name.setText(detail.Customer.SHORT_NAME);
			tv_tel.setText(detail.Customer.TEL);
			tv_address.setText(detail.Customer.ADDRESS);
			et_sell_status.setText(detail.Customer.SELLSTAT);
			et_tel_status.setText(detail.Customer.TELSTAT);
		}
		
	}

}
