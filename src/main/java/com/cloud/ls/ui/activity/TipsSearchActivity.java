/*
 * Lets the user pick an optional start and end date and hands them back to the calling activity.
 * Tapping either field opens a date picker through DateTimePickerUtils, and each clear button
 * empties its field. The search button returns both texts as the "StartDate" and "EndDate" extras
 * with RESULT_OK. Back finishes without setting a result, so the caller gets no new dates.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.util.DateTimePickerUtils;

public class TipsSearchActivity extends BaseFragmentActivity {
	public static final String START_DATEPICKER_TAG = "StartDatePicker";
	public static final String END_DATEPICKER_TAG = "EndDatePicker";

	private Button btn_search;
	private Button btn_clear_1;
	private Button btn_clear_2;
	private EditText et_start_time;
	private EditText et_end_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tips_search);

		initView();
	}

	private void initView() {
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		et_end_time = (EditText) findViewById(R.id.et_end_time);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_clear_1 = (Button) findViewById(R.id.btn_clear_1);
		btn_clear_2 = (Button) findViewById(R.id.btn_clear_2);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
		et_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start field goes in the third argument and the end field, in the other
				// listener, in the second, with null in the unused slot; the field's current text
				// is passed as well.
				DateTimePickerUtils.selectActualTime(TipsSearchActivity.this,
						null, et_start_time,
						et_start_time.getText().toString(),
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		et_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(TipsSearchActivity.this,
						et_end_time, null, et_end_time.getText().toString(),
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		btn_clear_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cleared field is sent back as an empty string, which the caller treats as no
				// bound on that side.
				et_start_time.setText("");
			}
		});
		btn_clear_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_end_time.setText("");
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchResult();
			}
		});
	}

	private void showSearchResult() {
		Intent intent = new Intent();
		// Both values are sent even when empty; if both are empty the caller does not rerun its
		// search.
		intent.putExtra("StartDate", et_start_time.getText().toString());
		intent.putExtra("EndDate", et_end_time.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
}
