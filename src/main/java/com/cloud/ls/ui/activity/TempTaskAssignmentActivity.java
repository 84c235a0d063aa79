/*
 * Shows the text passed in the intent extra "Dispatch" in an edit field, with a back button that
 * closes the screen using the back animation.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.ui.BaseActivity;

public class TempTaskAssignmentActivity extends BaseActivity {
	private EditText et_assignment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignment);
		initview();
		init();
	}

	private void initview() {
		// btn_back is an inherited field that this screen assigns here.
		btn_back = (Button) findViewById(R.id.btn_back);
		et_assignment = (EditText) findViewById(R.id.et_assignment);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	/**
	 * Runs after initview, because it writes into et_assignment.
	 */
	private void init() {
		et_assignment.setText(getIntent().getStringExtra("Dispatch"));
	}
}
