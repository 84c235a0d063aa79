/*
 * Collects filters for a task search (two start-date bounds, two end-date bounds and a status) and
 * hands them back to the calling activity as a result instead of running the search here. initView
 * wires each date field to a date-only picker seeded with that field's current text, each clear
 * button to one field, and the status button to a list dialog that stores a status code in
 * mTaskStatus. Pressing search packs all field texts and that code into result extras and finishes
 * the screen.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;

public class InformTaskSearchActivity extends BaseFragmentActivity {

	public static final String START_DATEPICKER_TAG_1 = "StartDatePicker1";
	public static final String START_DATEPICKER_TAG_2 = "StartDatePicker2";
	public static final String END_DATEPICKER_TAG_1 = "EndDatePicker1";
	public static final String END_DATEPICKER_TAG_2 = "EndDatePicker2";

	private Button btn_clear_1;
	private Button btn_clear_2;
	private Button btn_clear_3;
	private Button btn_clear_4;
	private Button btn_status_select;
	private Button btn_search;
	private EditText et_end_time_1;
	private EditText et_end_time_2;
	private EditText et_start_time_1;
	private EditText et_start_time_2;
	private EditText et_status;
	/**
	 * Status code sent as "TaskStatus"; it stays the empty string until a row in the status dialog
	 * is tapped, so a search without a status pick returns "".
	 */
	private String mTaskStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above has to come before setContentView, because Android only
		// accepts window features before the content is set.
		setContentView(R.layout.activity_inform_task_search);
		initView();
	}

	private void initView() {
		et_start_time_1 = (EditText) findViewById(R.id.et_start_time_1);
		et_start_time_2 = (EditText) findViewById(R.id.et_start_time_2);
		et_end_time_1 = (EditText) findViewById(R.id.et_end_time_1);
		et_end_time_2 = (EditText) findViewById(R.id.et_end_time_2);
		btn_status_select = (Button) findViewById(R.id.btn_status_select);
		btn_search = (Button) findViewById(R.id.btn_search);
		// btn_back is not declared in this class; the lookup assigns the inherited field.
		btn_back = (Button) findViewById(R.id.btn_back);

		et_status = (EditText) findViewById(R.id.et_status);
		btn_clear_1 = (Button) findViewById(R.id.btn_clear_1);
		btn_clear_2 = (Button) findViewById(R.id.btn_clear_2);
		btn_clear_3 = (Button) findViewById(R.id.btn_clear_3);
		btn_clear_4 = (Button) findViewById(R.id.btn_clear_4);

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The slide-back animation is set right after finish so leaving by back looks the
				// same as leaving by search.
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		et_start_time_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit text goes in the second view slot with null in the first; its current
				// text is the picker's starting value, and the mode flag limits the picker to
				// dates.
				DateTimePickerUtils.selectActualTime(
						InformTaskSearchActivity.this, null, et_start_time_1,
						et_start_time_1.getText().toString(),
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		et_start_time_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(
						InformTaskSearchActivity.this, null, et_start_time_2,
						et_start_time_2.getText().toString(),
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		et_end_time_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(
						InformTaskSearchActivity.this, null, et_end_time_1,
						et_end_time_1.getText().toString(),
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});

		et_end_time_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(
						InformTaskSearchActivity.this, null, et_end_time_2,
						et_end_time_2.getText().toString(),
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});

		btn_status_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped row's index both puts that row's label into et_status and chooses the
				// code below, so the order of task_status_enum must match these cases.
				final String[] items = getResources().getStringArray(
						R.array.task_status_enum);
				DialogUtils
						.getAlertDialog(InformTaskSearchActivity.this, true)
						.setTitle(
								getResources().getString(
										R.string.title_select_operations))
						.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										et_status.setText(items[which]);

										// Row index maps to a code string, e.g. tapping the third
										// row (which = 2) stores "4"; index 4 and any higher index
										// both store "7".
										switch (which) {
										case 0:
											mTaskStatus = "1";
											break;
										case 1:
											mTaskStatus = "2";
											break;
										case 2:
											mTaskStatus = "4";
											break;
										case 3:
											mTaskStatus = "8";
											break;
										case 4:
											mTaskStatus = "7";
											break;
										default:
											mTaskStatus = "7";
											break;
										}
									}
								}).show();
			}
		});

		// Clear buttons are not paired in field order: 1 clears start_time_1, 2 clears end_time_1,
		// 3 clears start_time_2, 4 clears end_time_2.
		btn_clear_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_start_time_1.setText("");
			}
		});

		btn_clear_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_end_time_1.setText("");
			}
		});

		btn_clear_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_start_time_2.setText("");
			}
		});

		btn_clear_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_end_time_2.setText("");
			}
		});

		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchResult();
			}
		});
	}

	// 搜索结果显示
	private void showSearchResult() {
		// Action 4 and Type 2 are fixed, the dates go as raw field text (empty after a clear) and
		// TaskStatus as the stored code; the caller reads them when it gets RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("Action", 4);
		intent.putExtra("Type", 2);
		intent.putExtra("StartBeginDate", et_start_time_1.getText().toString());
		intent.putExtra("StartEndDate", et_start_time_2.getText().toString());
		intent.putExtra("OverBeginDate", et_end_time_1.getText().toString());
		intent.putExtra("OverEndDate", et_end_time_2.getText().toString());
		intent.putExtra("TaskStatus", mTaskStatus);

		// The result must be set before finish, or the caller receives no data.
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
}
