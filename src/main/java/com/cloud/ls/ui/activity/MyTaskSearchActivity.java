/*
 * Collects search filters for a task list and hands them back to the calling activity as a result
 * intent. onCreate hides the title bar, inflates the layout and wires every listener in initView.
 * Each of the four date fields opens a date picker, each clear button empties one field, and the
 * status dialog stores both the chosen label and a numeric code in mExecStatus. Pressing search
 * packs the four date strings, the status code and Action=1 into an intent, sets RESULT_OK and
 * finishes. The back button finishes without setting a result here.
 */
package com.cloud.ls.ui.activity;

import android.app.Activity;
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

public class MyTaskSearchActivity extends BaseFragmentActivity {
	private EditText et_start_time_1;//启动查询_起始日期_开始
	private EditText et_start_time_2;//启动查询_起始日期_结束
	private EditText et_end_time_1;//核销查询_起始日期_开始
	private EditText et_end_time_2;//核销查询_起始日期_结束
	
	private Button btn_status_select;//状态选择
	private Button btn_search;
	private EditText et_status;//状态
	
	/**
	 * Numeric status sent as ExecStatus; it stays 0 until a status is picked, so the caller
	 * receives 0 when none was chosen.
	 */
	private int mExecStatus = 0;//执行状态
	
	private Button btn_clear_1;
	private Button btn_clear_2;
	private Button btn_clear_3;
	private Button btn_clear_4;

	public static final String START_DATEPICKER_TAG_1 = "StartDatePicker1";
	public static final String START_DATEPICKER_TAG_2 = "StartDatePicker2";
	public static final String END_DATEPICKER_TAG_1 = "EndDatePicker1";
	public static final String END_DATEPICKER_TAG_2 = "EndDatePicker2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_my_task_search);
		initView();
		
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	 
	private void initView(){
		et_start_time_1 = (EditText) findViewById(R.id.et_start_time_1);
		et_start_time_2 = (EditText) findViewById(R.id.et_start_time_2);
		et_end_time_1 = (EditText) findViewById(R.id.et_end_time_1);
		et_end_time_2 = (EditText) findViewById(R.id.et_end_time_2);
		
		btn_status_select = (Button) findViewById(R.id.btn_status_select);
		btn_search = (Button) findViewById(R.id.btn_search);
		// btn_back has no declaration in this class, so it is a field inherited from
		// BaseFragmentActivity.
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
				overridePendingTransition(R.anim.back_left_in,	R.anim.back_right_out);
			}
		});
		
		et_start_time_1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The field itself and its current text are both passed, so the picker gets the
				// target view and the value already shown in it.
				DateTimePickerUtils.selectActualTime(MyTaskSearchActivity.this, null, et_start_time_1,et_start_time_1.getText().toString(),DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		
		et_start_time_2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(MyTaskSearchActivity.this, null, et_start_time_2,et_start_time_2.getText().toString(),DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		
		et_end_time_1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(MyTaskSearchActivity.this, null, et_end_time_1,et_end_time_1.getText().toString(),DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		
		et_end_time_2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(MyTaskSearchActivity.this, null, et_end_time_2,et_end_time_2.getText().toString(),DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});
		
		btn_status_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog lists the resource array in order, so the index "which" in the click
				// callback matches a position in this array.
				final String items[] = getResources().getStringArray(R.array.task_status_enum_2);

				DialogUtils.getAlertDialog(MyTaskSearchActivity.this,true)
						.setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is dismissed before the fields change, so it closes
								// whichever branch of the switch runs.
								dialog.dismiss();
								
								et_status.setText(items[which]);
								// Maps the list index to a code: indexes 0 to 6 give 1, 4, 8, 32,
								// 64, 256 and 512, so picking the third entry (which = 2) sends 8.
								// Any other index falls back to 0 while et_status still shows that
								// entry's label.
								switch(which){
								case 0:
									mExecStatus = 1;
									break;
								case 1:
									mExecStatus = 4;
									break;
								case 2:
									mExecStatus = 8;
									break;
								case 3:
									mExecStatus = 32;
									break;
								case 4:
									mExecStatus = 64;
									break;
								case 5:
									mExecStatus = 256;
									break;
								case 6:
									mExecStatus = 512;
									break;
								default:
									mExecStatus = 0;
									break;
								}
							}
						}).show();
			}
		});
		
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
		
		btn_search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showSearchResult();
			}
		});
		
	}
	
	/**
	 * Empty date fields go out as empty strings rather than being left out, so the caller always
	 * finds all four date extras.
	 */
	private void showSearchResult(){
		Intent result = new Intent();
		result.putExtra("Action", 1);
		result.putExtra("StartBeginDate", et_start_time_1.getText().toString());
		result.putExtra("StartEndDate", et_start_time_2.getText().toString());
		result.putExtra("OverBeginDate", et_end_time_1.getText().toString());
		result.putExtra("OverEndDate", et_end_time_2.getText().toString());
		result.putExtra("ExecStatus", mExecStatus);
		// The caller only receives this intent if it started the screen with
		// startActivityForResult, and finish must follow setResult for the result to be delivered.
		setResult(Activity.RESULT_OK,result);
		
		finish();
		// Uses the same slide-back animation as the back button, so both ways out of the screen
		// look alike.
		overridePendingTransition(R.anim.back_left_in,	 R.anim.back_right_out);
	}
	
}
