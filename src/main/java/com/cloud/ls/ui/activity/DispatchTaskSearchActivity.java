/*
 * Collects search criteria for dispatch tasks and returns them to the calling screen as an
 * activity result. The status dialog sets mType and shows or hides the executor row. The executor
 * button opens EmployeeListShareCheckboxActivity, first loading employees on a background task
 * when GlobalVar.ENT_EMPLOYEE_LIST is empty. onActivityResult turns the chosen employees into
 * names in et_dispatch and IDs in mDispatchIdList, and the search button returns Action 5, Type
 * and ExecIds, then finishes.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.EmployeeAccess;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;

/**
 * 调度--搜索条件
 */
public class DispatchTaskSearchActivity extends BaseActivity {
	private EditText et_status;
	private EditText et_dispatch;
	private Button btn_search;
	private Button btn_status_select;
	private Button btn_dispatch_select;
	
	private LinearLayout ll_dispatch;
	
	/**
	 * Current executor selection; it is sent to the picker as "Selected" and replaced wholesale by
	 * the picker's result.
	 */
	private ArrayList<Employee> mSelectedEmployees = new ArrayList<Employee>();
	private EmployeeAccess mEmployeeAccess = new EmployeeAccess();
	/**
	 * IDs of the selected executors, returned as "ExecIds"; created in init, which runs in
	 * onCreate before any click or result can use it.
	 */
	private ArrayList<String> mDispatchIdList;
	/**
	 * Status code returned as "Type": 0 until a status is picked, then 1, 2 or 0 depending on the
	 * choice.
	 */
	private int mType = 0;
	/**
	 * Ties the picker's result back to this screen in onActivityResult.
	 */
	private static final int REQUEST_CODE_EXECUTOR = 0x11;  //区分是请求执行员工列表的数据请求
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch_temp_task_search);
		
		initView();
		init();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Replaces the dialog created in initView with a new one on resume unless it is showing.
		if (mCustomProgressDialog == null || !mCustomProgressDialog.isShowing())
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// 响应确定按钮的点击事件，应用点击按钮传递过来数据，并且更新主界面数据显示。
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_EXECUTOR:
				ArrayList<Employee> empList = (ArrayList<Employee>) data.getSerializableExtra("Employee");
				
				if (empList != null) {
					// Names are joined with a trailing space each, e.g. employees A and B show as
					// "A B ".
					StringBuilder sb = new StringBuilder();
					for (Employee e : empList)
						sb.append(e.Name).append(" ");				
					et_dispatch.setText(sb.toString());
					
					mSelectedEmployees = empList;
					
					//给任务分配Id集赋值
					mDispatchIdList.clear();
					int size = mSelectedEmployees.size();
					for(int i=0;i<size;i++){
						mDispatchIdList.add(mSelectedEmployees.get(i).ID);
					}
				}
				break;
			default:
				break;
			}
		}
		
	}

	private void initView() {
		et_status = (EditText) findViewById(R.id.et_status);
		et_dispatch = (EditText) findViewById(R.id.et_dispatch);
		btn_dispatch_select = (Button) findViewById(R.id.btn_dispatch_select);
		btn_status_select = (Button) findViewById(R.id.btn_status_select);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_back = (Button) findViewById(R.id.btn_back);
		ll_dispatch = (LinearLayout)findViewById(R.id.ll_dispatch);
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(this);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		btn_status_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = getResources().getStringArray(R.array.dispatch_status_enum);
				DialogUtils
						.getAlertDialog(DispatchTaskSearchActivity.this, true)
						.setTitle(
								getResources().getString(
										R.string.title_select_operations))
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								et_status.setText(items[which]);
								// Item 0 maps to type 1 and shows the executor row; item 1 maps to
								// 2 and item 2 to 0, both hiding it.
								switch(which){
								case 0:
									mType = 1;
									ll_dispatch.setVisibility(View.VISIBLE);
									break;
								case 1:
									mType = 2;
									ll_dispatch.setVisibility(View.GONE);
									break;
								case 2:
									mType = 0;
									ll_dispatch.setVisibility(View.GONE);
									break;
								default:
									// Any other index sets type 0 but leaves the executor row's
									// visibility as it was.
									mType = 0;
								}
							}
						}).show();
			}
		});

		btn_dispatch_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a cached employee list the picker opens at once; otherwise the list is
				// fetched first.
				if(GlobalVar.ENT_EMPLOYEE_LIST != null &&
						GlobalVar.ENT_EMPLOYEE_LIST.size() > 0){
					Intent intent = new Intent(DispatchTaskSearchActivity.this,EmployeeListShareCheckboxActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Employees", GlobalVar.ENT_EMPLOYEE_LIST);
					bundle.putSerializable("Selected", mSelectedEmployees);
					intent.putExtras(bundle);
					startActivityForResult(intent,REQUEST_CODE_EXECUTOR);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else{
					//请求网络数据获取企业员工列表
					accessEntEmployee();
				}
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchResult();
			}
		});
	}

	/*
	 * 初始化数据
	 */
	private void init() {
		mDispatchIdList = new ArrayList<String>();
	}
	
	private void accessEntEmployee(){
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, ArrayList<Employee>>() {
			int count = 0;
			@Override
			protected ArrayList<Employee> doInBackground(Object... params) {
				ArrayList<Employee> empList = null;
				// Up to TRY_CONNECT_COUNT attempts, stopping at the first non-null list; returns
				// null when every attempt fails.
				while(count++<GlobalVar.TRY_CONNECT_COUNT)
				{
					empList = mEmployeeAccess.accessDeptList(mTokenWithDb,mEntId,mEntUserId);
					if(empList!=null)
						break;
				}
				return empList;
			}

			@Override
			protected void onPostExecute(ArrayList<Employee> empList) {
				super.onPostExecute(empList);
				// The dialog is closed before either outcome is handled.
				mCustomProgressDialog.dismiss();
				// 判断网络请求是否成功
				if (empList == null) {
					Toast.makeText(
							DispatchTaskSearchActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(DispatchTaskSearchActivity.this,EmployeeListShareCheckboxActivity.class);
					Bundle bundle = new Bundle();
					// 传递企业员工信息
					bundle.putSerializable("Employees",
							GlobalVar.ENT_EMPLOYEE_LIST);

					// 传递默认选择或者已经选择的参与者信息
					bundle.putSerializable("Selected", mSelectedEmployees);				
					intent.putExtras(bundle);

					startActivityForResult(intent,REQUEST_CODE_EXECUTOR);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}.execute();
	}
	
	private void showSearchResult() {
		// The result intent carries Action 5, the status type and the executor IDs back to the
		// caller.
		Intent intent = new Intent();
		intent.putExtra("Action", 5);
		intent.putExtra("Type", mType);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ExecIds", mDispatchIdList);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
}
