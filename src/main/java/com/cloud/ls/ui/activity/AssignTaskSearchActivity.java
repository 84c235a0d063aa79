/*
 * Collects filters for an assigned-task search and returns them to the screen that started it,
 * without querying anything itself. The user picks four dates through date pickers and a task
 * status and an execution status from resource arrays. Executors are chosen on a checkbox employee
 * screen whose reply arrives in onActivityResult. The choices live in the view texts and in
 * mTaskStatus, mExecStatus, mExecutorIds and mSelectedEmployees. The search button packs them into
 * the result intent and finishes. When the shared enterprise employee list is empty, a background
 * fetch with a progress dialog runs before the picker opens.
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
import java.util.Calendar;

/**
 * 任务查询
 */
public class AssignTaskSearchActivity extends BaseFragmentActivity {
    /**
     * Public date picker tag names; the pickers opened in this class pass null instead of using
     * them.
     */
    public static final String START_DATEPICKER_TAG_1 = "StartDatePicker1";
    public static final String START_DATEPICKER_TAG_2 = "StartDatePicker2";
    public static final String END_DATEPICKER_TAG_1 = "EndDatePicker1";
    public static final String END_DATEPICKER_TAG_2 = "EndDatePicker2";

    /**
     * Request code that sends the employee picker's reply to the executor branch of
     * onActivityResult.
     */
    private static final int REQUEST_CODE_EXECUTOR = 17;

    private EditText et_start_time_1;
    private EditText et_end_time_1;
    private EditText et_start_time_2;
    private EditText et_end_time_2;
    private EditText et_status;
    private EditText et_exec_status;
    private EditText et_executors;
    private Button btn_status_select;
    private Button btn_exec_status_select;
    private Button btn_clear_1;
    private Button btn_clear_2;
    private Button btn_clear_3;
    private Button btn_clear_4;
    private Button btn_search;

    private EmployeeAccess mEmployeeAccess = new EmployeeAccess();

    /**
     * Empty until a status is picked and returned as it is, so a search without a choice carries
     * an empty TaskStatus.
     */
    private String mTaskStatus = "";
    /**
     * Zero until an execution status is picked; a pick sets it to 4, 8, 32, 64 or 108.
     */
    private int mExecStatus = 0;
    /**
     * Created in init, which onCreate runs after initView; onActivityResult clears and refills it,
     * so it must exist before any picker reply arrives.
     */
    private ArrayList<String> mExecutorIds;
    /**
     * Current executor choice, sent to the picker as the starting selection and replaced as a
     * whole by each returned list.
     */
    private ArrayList<Employee> mSelectedEmployees = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_assign_task_search);
        initView();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog is created only when the current one is not showing, so a dialog left up
        // during an employee fetch stays the one that fetch later dismisses.
        if (mCustomProgressDialog == null || !mCustomProgressDialog.isShowing())
            mCustomProgressDialog = CustomProgressDialog.createDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the executor text, selection and ids as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 选择执行人
                case REQUEST_CODE_EXECUTOR:
                    ArrayList<Employee> empList = (ArrayList<Employee>) data.getSerializableExtra("Employee");
                    // Builds a space-separated name list; two employees named A and B give "A B "
                    // with a trailing space.
                    if (empList != null) {
                        StringBuilder sb = new StringBuilder();
                        for (Employee e : empList) {
                            sb.append(e.Name).append(" ");
                        }
                        et_executors.setText(sb.toString());
                        mSelectedEmployees = empList;

                        // Ids are rebuilt from the new selection in the same order, so after a
                        // reply mExecutorIds lists the ids of mSelectedEmployees one for one.
                        mExecutorIds.clear();
                        int size = mSelectedEmployees.size();
                        for (int i = 0; i < size; i++) {
                            mExecutorIds.add(mSelectedEmployees.get(i).ID);
                        }
                    }

                    break;
            }
        }
    }

    private void initView() {
        et_start_time_1 = (EditText) findViewById(R.id.et_start_time_1);
        et_start_time_2 = (EditText) findViewById(R.id.et_start_time_2);
        et_end_time_1 = (EditText) findViewById(R.id.et_end_time_1);
        et_end_time_2 = (EditText) findViewById(R.id.et_end_time_2);
        btn_status_select = (Button) findViewById(R.id.btn_status_select);
        btn_exec_status_select = (Button) findViewById(R.id.btn_exec_status_select);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_back = (Button) findViewById(R.id.btn_back);
        et_status = (EditText) findViewById(R.id.et_status);
        et_exec_status = (EditText) findViewById(R.id.et_exec_status);
        et_executors = (EditText) findViewById(R.id.et_executors);
        btn_clear_1 = (Button) findViewById(R.id.btn_clear_1);
        btn_clear_2 = (Button) findViewById(R.id.btn_clear_2);
        btn_clear_3 = (Button) findViewById(R.id.btn_clear_3);
        btn_clear_4 = (Button) findViewById(R.id.btn_clear_4);

        // Created here so a dialog exists from the start; onResume then replaces it while it is
        // not showing.
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);

        Calendar.getInstance();

        btn_back.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                AssignTaskSearchActivity.this.finish();
                AssignTaskSearchActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });

        et_start_time_1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Each date field opens a date-only picker through DateTimePickerUtils, given the
                // field itself and its current text as the starting value.
                DateTimePickerUtils.selectActualTime(AssignTaskSearchActivity.this, null, et_start_time_1, et_start_time_1.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
            }
        });

        et_start_time_2.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                DateTimePickerUtils.selectActualTime(AssignTaskSearchActivity.this, null, et_start_time_2, et_start_time_2.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
            }
        });

        et_end_time_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTimePickerUtils.selectActualTime(AssignTaskSearchActivity.this, null, et_end_time_1, et_end_time_1.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
            }
        });

        et_end_time_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTimePickerUtils.selectActualTime(AssignTaskSearchActivity.this, null, et_end_time_2, et_end_time_2.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
            }
        });

        btn_status_select.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The dialog position sets the code returned as TaskStatus: 0 gives "1", 1 gives
                // "2", 2 gives "4", and 3 or any later position gives "7", the sum of the first
                // three.
                final String[] items = getResources().getStringArray(R.array.task_status_enum);
                DialogUtils.getAlertDialog(AssignTaskSearchActivity.this, true)
                        .setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The label is taken from the same array as the choices, so the
                                // text and the stored code match only while the array order
                                // matches the switch below.
                                et_status.setText(items[which]);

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
                                        mTaskStatus = "7";
                                        break;
                                    default:
                                        mTaskStatus = "7";
                                        // all
                                        break;
                                }
                            }
                        }).show();
            }
        });

        btn_exec_status_select.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Same pattern for execution status: positions 0 to 3 give 4, 8, 32 and 64, and
                // position 4 or beyond gives 108, which equals 4 + 8 + 32 + 64.
                final String items[] = getResources().getStringArray(R.array.assign_task_exec_status_enum);
                DialogUtils.getAlertDialog(AssignTaskSearchActivity.this, true)
                        .setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                et_exec_status.setText(items[which]);

                                switch (which) {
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
                        }).show();
            }
        });

        et_executors.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // With the shared employee list already loaded the picker opens at once; otherwise
                // accessEntEmployee fetches first and opens it only on success.
                if (GlobalVar.ENT_EMPLOYEE_LIST != null && GlobalVar.ENT_EMPLOYEE_LIST.size() > 0) {
                    Intent intent = new Intent(AssignTaskSearchActivity.this, EmployeeListShareCheckboxActivity.class);
                    Bundle bundle = new Bundle();
                    // The picker gets the full list plus the current selection; its reply comes
                    // back under REQUEST_CODE_EXECUTOR as an "Employee" list.
                    bundle.putSerializable("Employees", GlobalVar.ENT_EMPLOYEE_LIST);
                    bundle.putSerializable("Selected", mSelectedEmployees);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_EXECUTOR);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    accessEntEmployee();
                }
            }
        });

        // Each clear button empties one date field, which is then returned as an empty string;
        // buttons 1 to 4 pair with start 1, end 1, start 2 and end 2.
        btn_clear_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_start_time_1.setText("");
            }
        });

        btn_clear_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_end_time_1.setText("");
            }
        });

        btn_clear_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_start_time_2.setText("");
            }
        });

        btn_clear_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_end_time_2.setText("");
            }
        });

        btn_search.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                showSearchResult();
            }
        });
    }

    private void init() {
        mExecutorIds = new ArrayList<>();
    }

    private void showSearchResult() {
        Intent intent = new Intent();
        intent.putExtra("Action", 2);
        intent.putExtra("Type", 1);

        // StartBeginDate and StartEndDate come from the two start fields, OverBeginDate and
        // OverEndDate from the two end fields, each as the raw field text.
        intent.putExtra("StartBeginDate", et_start_time_1.getText().toString());
        intent.putExtra("StartEndDate", et_start_time_2.getText().toString());
        intent.putExtra("OverBeginDate", et_end_time_1.getText().toString());
        intent.putExtra("OverEndDate", et_end_time_2.getText().toString());

        intent.putExtra("TaskStatus", mTaskStatus);
        intent.putExtra("ExecStatus", mExecStatus);
        Bundle bundle = new Bundle();
        // The executor ids go in a bundle as a Serializable list, empty when no executors were
        // chosen.
        bundle.putSerializable("ExecIds", mExecutorIds);
        intent.putExtras(bundle);
        // Hands the filters back with RESULT_OK and closes; the caller runs the actual search.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    private void accessEntEmployee() {
        mCustomProgressDialog.show();

        // Fetches the employee list off the main thread and opens the picker on the main thread
        // once the fetch ends.
        new AsyncTask<Object, Void, ArrayList<Employee>>() {
            int count = 0;
            @Override
            protected ArrayList<Employee> doInBackground(Object... params) {
                ArrayList<Employee> empList = null;
                // Makes at most TRY_CONNECT_COUNT calls and stops at the first non-null list; with
                // a count of 3, three failures end the loop with null.
                while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
                    empList = mEmployeeAccess.accessDeptList(mTokenWithDb, mEntId, mEntUserId);
                    if (empList != null)
                        break;
                }

                return empList;
            }

            @Override
            protected void onPostExecute(ArrayList<Employee> empList) {
                super.onPostExecute(empList);
                // The dialog is dismissed on both outcomes, before the toast or the picker.
                mCustomProgressDialog.dismiss();

                if (empList == null) {
                    Toast.makeText(AssignTaskSearchActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(AssignTaskSearchActivity.this, EmployeeListShareCheckboxActivity.class);
                    Bundle bundle = new Bundle();
                    // On success the picker gets GlobalVar.ENT_EMPLOYEE_LIST, as in the click
                    // handler, so empList here only decides between the failure toast and opening
                    // the picker.
                    bundle.putSerializable("Employees", GlobalVar.ENT_EMPLOYEE_LIST);
                    bundle.putSerializable("Selected", mSelectedEmployees);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_EXECUTOR);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }

            }

        }.execute();
    }
}
