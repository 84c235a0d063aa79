/*
 * Collects meeting search criteria and sends them as a Meeting in a local broadcast. Moderator,
 * operator and recorder come from an employee picker started for a result; the request code
 * decides which field and ID receive the pick. The IDs and the status go into mMeeting when
 * chosen, while subject and times are read from their text fields only when search is tapped. The
 * delete buttons therefore clear the stored ID as well as the text, whereas clearing the time
 * fields needs only the text reset.
 */
package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cloud.R;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.fragment.MeetingNoticeFragment;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;

public class MeetingSearchActivity extends BaseFragmentActivity {
	private EditText et_subject, et_status, et_moderator, et_start_time, et_end_time;
	private EditText et_operator,et_recorder;
	private Button btn_clear_subject, btn_clear_1, btn_clear_2, btn_status_select;
	private Button btn_moderator_delete, btn_operator_delete, btn_recorder_delete;
	private Button btn_search;
	private ImageView iv_delete_search_status;
	
	/**
	 * Accumulates criteria for the life of the screen; each pick overwrites its field, and the
	 * same object is broadcast on search.
	 */
	private Meeting mMeeting = new Meeting();
	public static final String START_DATEPICKER_TAG = "StartDatePicker";// 开始时间标签 
	public static final String END_DATEPICKER_TAG = "EndDatePicker";// 结束时间标签 
	/**
	 * The search button broadcasts only while this is 1, and nothing in this class changes it.
	 */
	private int mSearchType = 1;

	/**
	 * Distinct codes let onActivityResult route a picked Employee to the right field.
	 */
	private static final int REQUEST_CODE_MODERATOR = 17, REQUEST_CODE_OPERATOR = 23, REQUEST_CODE_RECORDER = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meeting_search);
		
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds a progress dialog here only when initView has not already made one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as backing out of the picker, leaves every field
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Employee emp;
			switch (requestCode) {
			case REQUEST_CODE_MODERATOR:
				// The picker is expected to return the Employee under the "Employee" key; a
				// missing extra yields null and the field is left alone.
				emp = (Employee) data.getSerializableExtra("Employee");
				if (emp != null) {
					et_moderator.setText(emp.Name);
					mMeeting.ModeratorID = emp.ID;
					// Only the moderator field also keeps the picked Employee as its view tag.
					et_moderator.setTag(emp);
				}
				break;
				
			case REQUEST_CODE_OPERATOR:
				emp = (Employee) data.getSerializableExtra("Employee");
				if (emp != null) {
					et_operator.setText(emp.Name);
					mMeeting.OperatorID = emp.ID;
				}
				break;
				
			case REQUEST_CODE_RECORDER:
				emp = (Employee) data.getSerializableExtra("Employee");
				if (emp != null) {
					et_recorder.setText(emp.Name);
					mMeeting.RecID = emp.ID;
				}
				break;
			}
		}
	}
	
	private void initView() {
		et_subject = (EditText) findViewById(R.id.et_subject);
		et_status = (EditText) findViewById(R.id.et_status);
		et_moderator = (EditText) findViewById(R.id.et_moderator);
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		et_end_time = (EditText) findViewById(R.id.et_end_time);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_status_select = (Button) findViewById(R.id.btn_status_select);
		btn_operator_delete = (Button) findViewById(R.id.btn_operator_delete);
		btn_moderator_delete = (Button) findViewById(R.id.btn_moderator_delete);
		btn_recorder_delete = (Button) findViewById(R.id.btn_recorder_delete);
		btn_clear_subject = (Button) findViewById(R.id.btn_clear_subject);
		btn_clear_subject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_subject.setText("");
			}
		});
		btn_clear_1 = (Button) findViewById(R.id.btn_clear_1);
		btn_clear_2 = (Button) findViewById(R.id.btn_clear_2);
		btn_status_select = (Button) findViewById(R.id.btn_status_select);
		btn_search = (Button) findViewById(R.id.btn_search);
		iv_delete_search_status = (ImageView) findViewById(R.id.iv_delete_search_status);
		et_operator = (EditText) findViewById(R.id.et_operator);
		et_recorder = (EditText) findViewById(R.id.et_recorder);
		// Created here during onCreate, so the null check in onResume normally finds it already
		// set.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		et_start_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field and its current text go to the shared picker helper; at search time
				// the field's text is read back as the start time.
				DateTimePickerUtils.selectActualTime(MeetingSearchActivity.this, null, et_start_time, et_start_time.getText().toString());
			}
		});
		
		et_end_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(MeetingSearchActivity.this, null, et_end_time, et_end_time.getText().toString());
			}
		});

		et_moderator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the employee list, and the result comes back through onActivityResult with
				// REQUEST_CODE_MODERATOR.
				Intent intent = new Intent(MeetingSearchActivity.this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				startActivityForResult(intent, REQUEST_CODE_MODERATOR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
		et_operator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingSearchActivity.this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				startActivityForResult(intent, REQUEST_CODE_OPERATOR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
		et_recorder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingSearchActivity.this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				startActivityForResult(intent, REQUEST_CODE_RECORDER);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
		btn_operator_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_operator.setText("");	
				// The ID is nulled along with the text because it was stored at pick time and
				// search would otherwise still carry it.
				mMeeting.OperatorID = null;
			}
		});
		
		btn_recorder_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_recorder.setText("");
				mMeeting.RecID = null;
			}
		});

		btn_moderator_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_moderator.setText("");
				mMeeting.ModeratorID = null;
			}
		});
		
		btn_clear_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text is enough, because times are copied into mMeeting only when
				// search is tapped.
				et_start_time.setText("");
			}
		});
		
		btn_clear_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_end_time.setText("");
			}
		});
		
		btn_status_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = getResources().getStringArray(R.array.meeting_status_enum);
				DialogUtils.getAlertDialog(MeetingSearchActivity.this, true).setTitle(getResources().getString(R.string.title_options)).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Status is the tapped index plus one: the first item gives 1 and the
						// third gives 3, leaving 0 for the no-status state set by the delete icon.
						mMeeting.Status = which + 1;
						et_status.setText(items[which]);	
						// The delete icon is shown only while a status is chosen and is hidden
						// again when it is cleared.
						iv_delete_search_status.setVisibility(View.VISIBLE);
					}
				}).show();
			}
		});
		
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text fields are copied here, so an empty field sends an empty string, not null.
				mMeeting.Subject = et_subject.getText().toString();
				mMeeting.ActualStartTime = et_start_time.getText().toString();
				mMeeting.EndTime = et_end_time.getText().toString();
				
				if (mSearchType == 1) {
					Intent intent = new Intent(MeetingSearchActivity.this, MeetingNoticeFragment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Meeting", mMeeting);
					intent.putExtras(bundle);
					// Delivered through LocalBroadcastManager, so only receivers in this app
					// registered for this action get the Meeting.
					intent.setAction("from.meetingaddactivity.refresh");
					LocalBroadcastManager.getInstance(MeetingSearchActivity.this).sendBroadcast(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					// finish follows the broadcast, so the search screen closes once the criteria
					// are sent.
					finish();
				}
			}
		});

		iv_delete_search_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_status.setText("全部状态");
				// Resets the status to 0 and the text to a fixed label, undoing a selection made
				// through the status dialog.
				mMeeting.Status = 0;
				iv_delete_search_status.setVisibility(View.GONE);
			}
		});
	}
}
