/*
 * Lets the user pick employees and give a reason, then reassigns the task from the intent to them
 * on the server. Tapping the employee field loads the dispatch info on first use through
 * accessDispatchInfo, then opens EmployeeListActivity with request code 17. onActivityResult
 * stores the chosen employees and shows their names. dispatchTask checks the reason and selection,
 * then sends the employee IDs with TaskId and ExecuteId from the loaded dispatch info, retrying on
 * a background thread.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TaskDispatchInfoAccess;
import com.cloud.ls.api.TempTaskDispatch;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.Task;
import com.cloud.ls.bean.TaskDispatchInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;

import java.util.ArrayList;

/**
 * 转派临时任务
 */
public class TempTaskDispatchActivity extends BaseActivity {

	private EditText et_employee;
	private EditText et_reason;
	private Button btn_dispatch;

	/**
	 * Set only in onActivityResult; stays null until the picker returns a list.
	 */
	private ArrayList<Employee> mEmployees;

	private TaskDispatchInfoAccess mTaskDispatchInfoAccess = new TaskDispatchInfoAccess();
	/**
	 * Loaded by accessDispatchInfo and reused on later taps, so the server is asked only while it
	 * is null.
	 */
	private TaskDispatchInfo mTaskDispatchInfo;
	private TempTaskDispatch mTempTaskDispatch = new TempTaskDispatch();

	private Task mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_dispatch);

		initView();
		mTask = (Task) getIntent().getSerializableExtra("Task");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				// 选择转派员工
				case 17:
					// A null list leaves the field text and the earlier selection unchanged.
					ArrayList<Employee> empList = (ArrayList<Employee>) data.getSerializableExtra("Employee");
					if (empList != null) {
						StringBuilder sb = new StringBuilder();
						for (Employee e : empList) {
							// Names are joined with a trailing space, so two picks show "Name1
							// Name2 ".
							sb.append(e.Name).append(" ");
						}
						et_employee.setText(sb.toString());
						mEmployees = empList;
					}
					break;
			}
		}
	}

	private void initView() {
		et_employee = (EditText) findViewById(R.id.et_employee);
		et_reason = (EditText) findViewById(R.id.et_reason);
		btn_dispatch = (Button) findViewById(R.id.btn_dispatch);
		btn_back = (Button) findViewById(R.id.btn_back);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		et_employee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTaskDispatchInfo != null) {
					selectEmployeesDispatch();
				} else {
					accessDispatchInfo();
				}
			}
		});

		btn_dispatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchTask();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	// 转派任务
	private void dispatchTask() {
		// Only an exactly empty reason is rejected; text of only spaces passes because it is not
		// trimmed.
		if (et_reason.getText().toString().equals("")) {
			Toast.makeText(TempTaskDispatchActivity.this, getResources().getString(R.string.toast_fill_dispatch_reason), Toast.LENGTH_SHORT).show();
		} else {
			// The picker is opened only once mTaskDispatchInfo has been assigned, so a non-null
			// selection means its TaskId and ExecuteId are available here.
			if (mEmployees != null) {
				final ArrayList<String> emIds = new ArrayList<>();
				for (Employee em : mEmployees) {
					emIds.add(em.ID);
				}
				mCustomProgressDialog.show();
				new AsyncTask<Object, Void, String>(){

					int count = 0; // 尝试次数

					@Override
					protected String doInBackground(Object... params) {
						String result = null;
						// Up to TRY_CONNECT_COUNT attempts, stopping at the first non-null result.
						while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
							result = mTempTaskDispatch.dispatch(mTokenWithDb, mTaskDispatchInfo.TaskId, mTaskDispatchInfo.ExecuteId, mEntUserId,
									emIds, et_reason.getText().toString());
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
							Toast.makeText(TempTaskDispatchActivity.this,
									getResources().getString(R.string.toast_temp_task_dispatch_fail), Toast.LENGTH_SHORT).show();
						} else {
							ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
							// A server error shows the same generic failure toast as a null
							// result; the server's ErrorInfo is not displayed.
							if (ri.IsError) {
								Toast.makeText(TempTaskDispatchActivity.this,
										getResources().getString(R.string.toast_temp_task_dispatch_fail), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(TempTaskDispatchActivity.this,
										getResources().getString(R.string.toast_temp_task_dispatch_success), Toast.LENGTH_SHORT).show();
								finish();
								overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
							}
						}
					}

				}.execute();
			} else {
				Toast.makeText(TempTaskDispatchActivity.this, getResources().getString(R.string.toast_specify_dispatch_emps), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 访问转派信息
	private void accessDispatchInfo() {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>(){

			int count = 0; // 尝试次数

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Same retry pattern: with TRY_CONNECT_COUNT at 3, access runs at most three
				// times.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTaskDispatchInfoAccess.access(mTokenWithDb, mTask.id, mEntId, mEntUserId);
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
					Toast.makeText(TempTaskDispatchActivity.this,
							getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					// Keeping the parsed info means later taps on the employee field skip this
					// request and open the picker directly.
					mTaskDispatchInfo = mGson.fromJson(result, TaskDispatchInfo.class);
					selectEmployeesDispatch();
				}
			}

		}.execute();
	}

	// 选择转派人员
	private void selectEmployeesDispatch() {
		Intent intent = new Intent(this, EmployeeListActivity.class);
		Bundle bundle = new Bundle();
		// The department list goes under Employee and the current selection under Selected, which
		// is null before the first pick; the result comes back to onActivityResult under request
		// code 17.
		bundle.putSerializable("Employee", mTaskDispatchInfo.DeptList);
		bundle.putSerializable("Selected", mEmployees);
		intent.putExtras(bundle);
		intent.putExtra("Action", 5);
		startActivityForResult(intent, 17);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
