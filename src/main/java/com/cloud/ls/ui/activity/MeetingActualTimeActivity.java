/*
 * Lets the user pick an actual meeting date and time and sends it back to the caller. The field
 * starts at the current time in "yyyy-MM-dd HH:mm", and tapping it opens the DateTimePickerUtils
 * picker seeded with the field's text. Done returns the field text as "Time" and the "ID" extra
 * received at launch, with RESULT_OK. Back finishes without setting a result.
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

public class MeetingActualTimeActivity extends BaseFragmentActivity {
    public static final String MEETING_ACTUAL_DATE = "MeetingActualDate";
    public static final String MEETING_ACTUAL_TIME = "MeetingActualTime";
    private EditText et_actual_date;
    private Button btn_done,btn_back;
    private String eeid ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be called before setContentView, because Android rejects window features requested
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvivity_meeting_actual_time);
		initView();
		init();
	}

	private void initView() {
		et_actual_date = (EditText) findViewById(R.id.et_actual_date);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_back = (Button) findViewById(R.id.btn_back);
        btn_back. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.back_left_in,
                        R.anim.back_right_out);
            }
        });
		et_actual_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(MeetingActualTimeActivity.this, null, et_actual_date, et_actual_date.getText().toString());
			}
		});
		//完成
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Sent exactly as the field holds it, with no check of its format.
				String time =et_actual_date.getText().toString();
				i.putExtra("Time",time);
				i.putExtra("ID",eeid);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
	}

	private void init() {
		et_actual_date.setText(DateTimePickerUtils.getCurrentDate("yyyy-MM-dd HH:mm"));
         // Only stored and echoed back in the result; it is null if the caller passed no "ID".
         eeid = getIntent().getStringExtra("ID");
	}

}
