/*
 * Lets the user pick one of three start modes with checkboxes and stores the choice as the
 * StartMode integer in the Application preferences. init restores the saved value when the screen
 * opens, defaulting to 1. Each click leaves only the clicked box checked. Save maps the month,
 * week and list boxes to 1, 2 and 3, commits the value and closes the screen.
 */
package com.cloud.ls.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.ui.BaseActivity;

public class SettingsActivity extends BaseActivity {

	private CheckBox cb_select_month;
	private CheckBox cb_select_week;
	private CheckBox cb_select_list;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initView();
		init();
	}

	private void initView() {
		cb_select_month = (CheckBox) findViewById(R.id.cb_select_month);
		cb_select_week = (CheckBox) findViewById(R.id.cb_select_week);
		cb_select_list = (CheckBox) findViewById(R.id.cb_select_list);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.btn_save);

		// Each handler forces its own box on and the other two off, so tapping a checked box does
		// not clear it. The three handlers together act as a single choice.
		cb_select_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_select_month.setChecked(true);
				cb_select_week.setChecked(false);
				cb_select_list.setChecked(false);
			}
		});

		cb_select_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_select_month.setChecked(false);
				cb_select_week.setChecked(true);
				cb_select_list.setChecked(false);
			}
		});

		cb_select_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_select_month.setChecked(false);
				cb_select_week.setChecked(false);
				cb_select_list.setChecked(true);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts at 1, so month is saved when no box is checked. That can happen when the
				// stored value was outside 1 to 3 and no box has been tapped.
				int startMode = 1;

				if (cb_select_month.isChecked()) {
					startMode = 1;
				} else if (cb_select_week.isChecked()) {
					startMode = 2;
				} else if (cb_select_list.isChecked()) {
					startMode = 3;
				}

				SharedPreferences sharedPreferences = getSharedPreferences("Application",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("StartMode", startMode);
				// commit writes synchronously, so the value is stored before the toast and finish.
				editor.commit();

				Toast.makeText(SettingsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

	}

	private void init() {
		SharedPreferences sharedPreferences = getSharedPreferences("Application",
				MODE_PRIVATE);
		int startMode = sharedPreferences.getInt("StartMode", 1);

		// A stored value other than 1, 2 or 3 matches no case and leaves all three boxes
		// unchecked.
		switch (startMode) {
		case 1:
			cb_select_month.setChecked(true);
			break;
		case 2:
			cb_select_week.setChecked(true);
			break;
		case 3:
			cb_select_list.setChecked(true);
			break;
		}
	}
}
