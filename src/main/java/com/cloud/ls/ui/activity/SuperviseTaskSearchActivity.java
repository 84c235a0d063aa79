/*
 * Collects task search criteria (two start-date bounds, two end-date bounds, a task status, an
 * execution status and a set of executors) and hands them back to the activity that started it as
 * an OK result. Clicking a field opens a date picker, a choice dialog or a checkbox employee
 * picker, and each choice is kept in a member field. showSearchResult reads those fields when
 * Search is pressed. Picking executors needs the shared enterprise employee list, which is fetched
 * in the background first when it is empty. The picker's reply comes back through
 * onActivityResult, which updates both the shown names and the stored IDs.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.EmployeeAccess;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;

/** 发起搜索
 */
public class SuperviseTaskSearchActivity extends BaseFragmentActivity
{
	/**
	 * Request code for the employee picker; onActivityResult only acts on replies that carry this
	 * code.
	 */
	private static final int	REQUEST_CODE_EXECUTOR		= 0x11;

	/**
	 * Code sent as TaskStatus; it stays empty until the status dialog sets it to "1", "2", "4" or
	 * "7".
	 */
	private String				mTaskStatus					= "";										// 任务状态
	/**
	 * Code sent as ExecStatus; it stays 0 until the execution-status dialog sets it to one of 4,
	 * 8, 32, 64 or 108.
	 */
	private int					mExecStatus					= 0;										// 执行状态
	private EmployeeAccess		mEmployeeAccess				= new EmployeeAccess();
	/**
	 * Employees last returned by the picker; they are passed back to it as "Selected" so earlier
	 * picks show as checked.
	 */
	private ArrayList<Employee>	mSelectedEmployees			= new ArrayList<Employee>();
	/**
	 * IDs of the picked employees, in the same order; the list is created in init, so it is null
	 * until init has run, and onActivityResult depends on it existing.
	 */
	private ArrayList<String>	mExecutorIds;
	
	public static final String	START_DATEPICKER_TAG_1	= "StartDatePicker1";
	public static final String	END_DATEPICKER_TAG_1	= "EndDatePicker1";
	public static final String	START_DATEPICKER_TAG_2	= "StartDatePicker2";
	public static final String	END_DATEPICKER_TAG_2	= "EndDatePicker2";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_supervise_task_search);
		initView();
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Creates a fresh progress dialog when none exists or the current one is not showing, and
		// leaves a visible one in place.
		if (mCustomProgressDialog == null || !mCustomProgressDialog.isShowing())
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled replies are ignored, so earlier executor choices stay as they were.
		if(resultCode == RESULT_OK){
			switch (requestCode)			
			{
			case REQUEST_CODE_EXECUTOR:
				// The picker's list is read under the key "Employee"; if it is absent, the text
				// field, the selection and the ID list are all left untouched.
				ArrayList<Employee> empList=(ArrayList<Employee>)data.getSerializableExtra("Employee");
				if(empList!=null){
					// Each name is followed by a space, so picking A and B shows "A B " with a
					// trailing space.
					StringBuilder sb=new StringBuilder();
					for(Employee e:empList){
						sb.append(e.Name).append(" ");
					}
					et_executors.setText(sb.toString());
					mSelectedEmployees = empList;
					// Cleared before refilling so IDs from an earlier pick do not linger beside
					// the new ones.
					mExecutorIds.clear();
					int size=empList.size();
					for(int i=0;i<size;i++){
						mExecutorIds.add(empList.get(i).ID);
					}
				}
				break;
			}
		}
	}

	private EditText	et_start_time_1;
	private EditText	et_start_time_2;
	private EditText	et_end_time_1;
	private EditText	et_end_time_2;
	private EditText	et_exec_status;
	private Button		btn_status_select;
	private Button		btn_exec_status_select;
	private Button		btn_search;
	private EditText et_status;
	private EditText et_executors;
	private Button btn_clear_1;
	private Button btn_clear_2;
	private Button btn_clear_3;
	private Button btn_clear_4;

	private void initView()
	{
		et_start_time_1 = (EditText) findViewById(R.id.et_start_time_1);

		et_start_time_2 = (EditText) findViewById(R.id.et_start_time_2);

		et_end_time_1 = (EditText) findViewById(R.id.et_end_time_1);

		et_end_time_2 = (EditText) findViewById(R.id.et_end_time_2);

		et_exec_status = (EditText) findViewById(R.id.et_exec_status);

		btn_status_select = (Button) findViewById(R.id.btn_status_select);

		btn_exec_status_select = (Button) findViewById(R.id.btn_exec_status_select);

		btn_search = (Button) findViewById(R.id.btn_search);

		btn_back = (Button) findViewById(R.id.btn_back);
		et_status = (EditText) findViewById(R.id.et_status);
		et_executors = (EditText) findViewById(R.id.et_executors);
		
		btn_clear_1 = (Button) findViewById(R.id.btn_clear_1);
		btn_clear_2 = (Button) findViewById(R.id.btn_clear_2);
		btn_clear_3 = (Button) findViewById(R.id.btn_clear_3);
		btn_clear_4 = (Button) findViewById(R.id.btn_clear_4);
		
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		btn_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SuperviseTaskSearchActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}

		});

		// Each time field opens the picker with its current text as the starting value, and the
		// chosen time is written back into that same field.
		et_start_time_1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DateTimePickerUtils.selectActualTime(SuperviseTaskSearchActivity.this, null, et_start_time_1,
						et_start_time_1.getText().toString(), 272);
			}

		});

		et_start_time_2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DateTimePickerUtils.selectActualTime(SuperviseTaskSearchActivity.this, null, et_start_time_2,
						et_start_time_2.getText().toString(), 272);
			}

		});

		et_end_time_1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DateTimePickerUtils.selectActualTime(SuperviseTaskSearchActivity.this, null, et_end_time_1,
						et_end_time_1.getText().toString(), 272);
			}

		});

		et_end_time_2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DateTimePickerUtils.selectActualTime(SuperviseTaskSearchActivity.this, null, et_end_time_2,
						et_end_time_2.getText().toString(), 272);
			}

		});

		btn_status_select.setOnClickListener(new OnClickListener()
		{
			// Labels read in progress, completed, withdrawn and all statuses; the chosen index
			// decides the code stored in mTaskStatus.
			String[]	items	= { "执行中", "已完成", "已撤回", "全部状态" };

			@Override
			public void onClick(View v)
			{
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						et_status.setText(items[which]);
						// Index 0 gives "1", 1 gives "2" and 2 gives "4"; the last entry or any
						// other index gives "7". The shown label and the kept code are set
						// together, so they always match.
						switch (which)
						{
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
							case 4:
								mTaskStatus = "7";
								break;
							default:
								mTaskStatus = "7";
								break;
						}
					}
				};
				DialogUtils.getAlertDialog(SuperviseTaskSearchActivity.this, true)
						.setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, clickListener)
						.show();
			}

		});

		et_executors.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// /////////////////////////////////获取企业员工//////////////////////////////////
				if (GlobalVar.ENT_EMPLOYEE_LIST != null && GlobalVar.ENT_EMPLOYEE_LIST.size() > 0)
				{
					// Opens the picker straight away only when the shared employee list is
					// non-empty; otherwise accessEntEmployee fetches the list first and opens the
					// picker itself on success.
					Intent intent = new Intent(SuperviseTaskSearchActivity.this, EmployeeListShareCheckboxActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Employees", GlobalVar.ENT_EMPLOYEE_LIST);
					bundle.putSerializable("Selected", mSelectedEmployees);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_EXECUTOR);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				else
				{
					// 需先获取员工信息
					accessEntEmployee();
				}
			}

		});

		btn_exec_status_select.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Labels come from the task_status_enum_3 array, and the index picked there maps
				// to the codes below, so reordering that array changes which code each label
				// sends.
				final String[] items = getResources().getStringArray(R.array.task_status_enum_3);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						et_exec_status.setText(items[which]);
						// Indexes 0 to 3 give 4, 8, 32 and 64; index 4 or any other index gives
						// 108.
						switch (which)
						{
							case 0:
								mExecStatus = 4;
								break;
							case 1:
								mExecStatus = 8;
								break;
							case 2:
								mExecStatus = 32;
								break;
							case 3:
								mExecStatus = 64;
								break;
							case 4:
								mExecStatus = 108;
								break;
							default:
								mExecStatus = 108;
								break;
						}
					}
				};
				DialogUtils.getAlertDialog(SuperviseTaskSearchActivity.this, true)
						.setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, clickListener)
						.show();
			}
		});

		// The clear buttons pair crosswise with the fields: button 1 clears the first start time,
		// 2 the first end time, 3 the second start time and 4 the second end time.
		btn_clear_1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				et_start_time_1.setText("");
			}
		});

		btn_clear_2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				et_end_time_1.setText("");
			}
		});

		btn_clear_3.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				et_start_time_2.setText("");
			}
		});

		btn_clear_4.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				et_end_time_2.setText("");
			}
		});

		btn_search.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SuperviseTaskSearchActivity.this.showSearchResult();
			}

		});

	}

	private void init()
	{
		// Must run before any picker reply arrives, because onActivityResult calls clear on this
		// list.
		mExecutorIds = new ArrayList<String>();
	}

	/**
	 * 跳转到列表显示页面
	 */
	private void showSearchResult()
	{
		// Builds the reply for the caller: empty text for unset dates, "" and 0 for unset
		// statuses, and the ID list, possibly empty, under "ExecIds".
		Intent intent = new Intent();

		intent.putExtra("Action", 3);
		intent.putExtra("Type", 4);
		// The two start fields bound the start-date range and the two end fields bound the
		// end-date range, matching the extra names.
		intent.putExtra("StartBeginDate", et_start_time_1.getText().toString());
		intent.putExtra("StartEndDate", et_start_time_2.getText().toString());
		intent.putExtra("OverBeginDate", et_end_time_1.getText().toString());
		intent.putExtra("OverEndDate", et_end_time_2.getText().toString());
		intent.putExtra("TaskStatus", mTaskStatus);
		intent.putExtra("ExecStatus", mExecStatus);

		Bundle bundle = new Bundle();
		bundle.putSerializable("ExecIds", mExecutorIds);
		intent.putExtras(bundle);

		// The result is set before finish so that the calling activity receives it.
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/************************************* 搜索企业员工 ******************************************/
	private void accessEntEmployee()
	{
		// The dialog is shown before the task starts, and onPostExecute dismisses it on both
		// success and failure.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, ArrayList<Employee>>()
		{
			int	count	= 0;

			@Override
			protected ArrayList<Employee> doInBackground(Object... params)
			{
				ArrayList<Employee> empList = null;
				// Calls accessDeptList up to TRY_CONNECT_COUNT times and stops at the first
				// non-null list; with a count of 3 and two null replies, the third reply is
				// returned.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT)
				{
					empList = mEmployeeAccess.accessDeptList(mTokenWithDb, mEntId, mEntUserId);
					if (empList != null)
					{
						break;
					}
				}
				return empList;
			}

			@Override
			protected void onPostExecute(ArrayList<Employee> result)
			{
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				// A null result means every try failed, so only a failure toast is shown and no
				// picker opens.
				if (result == null)
				{
					Toast.makeText(SuperviseTaskSearchActivity.this,
							SuperviseTaskSearchActivity.this.getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					// The picker receives GlobalVar.ENT_EMPLOYEE_LIST rather than result; result
					// only decides between this branch and the toast.
					Intent intent = new Intent(SuperviseTaskSearchActivity.this, EmployeeListShareCheckboxActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Employees", GlobalVar.ENT_EMPLOYEE_LIST);
					bundle.putSerializable("Selected", mSelectedEmployees);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_EXECUTOR);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}

		}.execute();
	}

	/************************************* 获取企业员工:结束 ******************************************/

}
