/*
 * Shows the definition of one task. init reads the "ID", "ExecDate" and "NodeID" extras, and
 * accessTaskDetail fetches the detail on a background thread, retrying up to
 * GlobalVar.TRY_CONNECT_COUNT times. When no NodeID was passed it looks the task up by ID,
 * otherwise by node ID and user. On the UI thread the JSON is parsed into a TaskDetail, and its
 * text fields and TipsHs schedule values are copied into the views. The progress dialog built in
 * initView is shown before the request and dismissed when it returns, so initView must run before
 * init.
 */
package com.cloud.ls.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TaskDetailAccess;
import com.cloud.ls.bean.TaskDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;

public class DayListTaskDetailActivity extends BaseActivity {

	private TextView tv_period_type;
	private TextView tv_interval;
	private TextView tv_abort_time;
	private TextView tv_tips_days;
	private TextView tv_exec_time;
	private EditText et_define_content;
	private EditText et_define_std;
	private EditText et_remark;
	private TaskDetailAccess mTaskDetailAccess = new TaskDetailAccess();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_list_task_detail);
		initView();
		init();
	}

	private void initView() {
		tv_period_type = (TextView) findViewById(R.id.tv_period_type);
		tv_interval = (TextView) findViewById(R.id.tv_interval);
		tv_abort_time = (TextView) findViewById(R.id.tv_abort_time);
		tv_tips_days = (TextView) findViewById(R.id.tv_tips_days);
		tv_exec_time = (TextView) findViewById(R.id.tv_exec_time);
		et_define_content = (EditText) findViewById(R.id.et_define_content);
		et_define_std = (EditText) findViewById(R.id.et_define_std);
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_back = (Button) findViewById(R.id.btn_back);

		// Created here because accessTaskDetail shows it as soon as init runs.
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(DayListTaskDetailActivity.this);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
	}

	private void init() {
		// Missing extras come back as null; a null NodeID is what selects the lookup by task ID.
		String taskID = getIntent().getStringExtra("ID");
		String execDate = getIntent().getStringExtra("ExecDate");
		String nodeID = getIntent().getStringExtra("NodeID");
		accessTaskDetail(taskID, execDate, nodeID);
	}

	/**
	 * 访问任务定义接口
	 * 
	 * @param execDate
	 */
	private void accessTaskDetail(final String id, final String execDate,
			final String nodeId) {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// mEntUserId is sent only with the node lookup; the task-ID lookup uses the
					// token, ID and date.
					if (nodeId == null) {
						result = mTaskDetailAccess.accessByTaskId(
								mTokenWithDb, id, execDate);
					} else {
						result = mTaskDetailAccess.accessByNodeId(mTokenWithDb,
								nodeId, execDate, mEntUserId);
					}
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							DayListTaskDetailActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					TaskDetail detail = mGson.fromJson(result,
							TaskDetail.class);
					// WorkContent is copied even when empty, while TaskDefines and Remark are
					// skipped when empty, leaving whatever text those fields had before.
					if (detail.WorkContent != null) {
						et_define_content.setText(detail.WorkContent);
					}
					if (detail.TaskDefines != null
							&& !detail.TaskDefines.equals("")) {
						et_define_std.setText(detail.TaskDefines);
					}
					if (detail.Remark != null && !detail.Remark.equals("")) {
						et_remark.setText(detail.Remark);
					}
					if (detail.TipsHs != null) {
						// Maps PeriodType to a label: 1 once, 2 daily, 3 weekly, 4 monthly, 5
						// custom; any other value leaves the field unchanged.
						if (detail.TipsHs.PeriodType == 1) {
							tv_period_type.setText("执行1次");
						} else if (detail.TipsHs.PeriodType == 2) {
							tv_period_type.setText("按日执行");
						} else if (detail.TipsHs.PeriodType == 3) {
							tv_period_type.setText("按周执行");
						} else if (detail.TipsHs.PeriodType == 4) {
							tv_period_type.setText("按月执行");
						} else if (detail.TipsHs.PeriodType == 5) {
							tv_period_type.setText("自定义");
						}
						tv_interval.setText(detail.TipsHs.Interval);
						// A null abort time shows "无" instead of a blank field.
						if (detail.TipsHs.AbortTime == null) {
							tv_abort_time.setText("无");
						} else {
							tv_abort_time.setText(detail.TipsHs.AbortTime);
						}
						// Zero reminder days shows "无"; any other value gets "天" appended, so 3
						// becomes "3天".
						if (detail.TipsHs.TipsDays != 0) {
							tv_tips_days.setText(new StringBuilder().append(
									detail.TipsHs.TipsDays).append("天")
									.toString());
						} else {
							tv_tips_days.setText("无");
						}
						tv_exec_time.setText(detail.TipsHs.PeriodValue);
					}
				}
			}
		}.execute();
	}
}
