/*
 * Shows the annotation on one day-list task. init copies the remark text and actual finish time
 * from the "Remark" extra, builds a status badge from its ST value, and shows the files button
 * when the "Task" extra's F is 0. Pressing that button fetches the files for mTask.EXECID on a
 * background thread, retrying up to GlobalVar.TRY_CONNECT_COUNT times. It then parses them into
 * Files and opens TaskFilesActivity with upload and delete turned off. mTask is set in init and
 * read later by the click handler.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ExecTaskFilesAccess;
import com.cloud.ls.bean.DayListTask;
import com.cloud.ls.bean.DayListTaskRemark;
import com.cloud.ls.bean.Files;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.BadgeView;

import java.util.ArrayList;

/**
 * 当日任务批注信息
 */
public class DayListTaskRemarkActivity extends BaseActivity {
	private EditText et_remark;
	private BadgeView bv_status;
	private TextView tv_status_badge;
	private EditText et_actual_finish_time;
	private Button btn_files;
	private DayListTask mTask;
	private ExecTaskFilesAccess mExecTaskFilesAccess = new ExecTaskFilesAccess();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_list_task_remark);
		initView();
		init();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_status_badge = (TextView) findViewById(R.id.tv_status_badge);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_actual_finish_time = (EditText) findViewById(R.id.et_actual_finish_time);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_files = (Button) findViewById(R.id.btn_files);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		btn_files.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Relies on mTask having been set by init; init shows this button when mTask.F is
				// 0.
				accessCuringTaskFiles(mTask.EXECID);// 访问批注文件
			}
		});
	}

	private void init() {
		DayListTaskRemark remark = (DayListTaskRemark) getIntent()
				.getSerializableExtra("Remark");
		mTask = (DayListTask) getIntent().getSerializableExtra("Task");
		if (remark != null) {
			et_remark.setText(remark.REMARK);
			et_actual_finish_time.setText(remark.FTIME);

			// 任务监督状态
			bv_status = new BadgeView(DayListTaskRemarkActivity.this,
					tv_status_badge);
			bv_status.setBadgePosition(BadgeView.POSITION_CENTER);
			// ST 0 shows the unsupervised text on red, ST 1 the checked text on task_status_1; any
			// other value leaves the badge text empty and its background unchanged.
			String status = "";
			if (remark.ST == 0) {
				status = mResources.getString(R.string.without_supervision);
				bv_status.setBackgroundColor(Color.RED);
			} else if (remark.ST == 1) {
				status = mResources.getString(R.string.checked);
				bv_status.setBackgroundColor(getResources().getColor(
						R.color.task_status_1));
			}
			bv_status.setText(status);
			bv_status.setTextSize(12);
			bv_status.toggle();
		}
		if (mTask != null) {
			if (mTask.F == 0) {// 文件按钮可见
				btn_files.setVisibility(View.VISIBLE);
			} else {
				// When mTask is null, neither branch runs and the button keeps the visibility set
				// in the layout.
				btn_files.setVisibility(View.GONE);
			}
		}
	}

	private void accessCuringTaskFiles(final String execId) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The check runs before the increment, so TRY_CONNECT_COUNT is the largest number
				// of requests; the loop stops at the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mExecTaskFilesAccess.access(mTokenWithDb, execId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					Files[] files = mGson.fromJson(result, Files[].class);
					// The array is copied into an ArrayList, which is Serializable, so it can
					// travel in the bundle under "Files".
					ArrayList<Files> fileList = new ArrayList<Files>();
					for (int i = 0, length = files.length; i < length; ++i) {
						fileList.add(files[i]);
					}
					Intent intent = new Intent(DayListTaskRemarkActivity.this,
							TaskFilesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Files", fileList);
					intent.putExtras(bundle);
					// Both flags are false, so the file screen opens for viewing only.
					intent.putExtra("Upload", false);
					intent.putExtra("Delete", false);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				} else {
					// Reached only when every attempt returned null; the toast uses the save-fail
					// text.
					Toast.makeText(
							DayListTaskRemarkActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
