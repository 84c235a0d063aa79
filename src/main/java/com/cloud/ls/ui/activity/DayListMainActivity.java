/*
 * Screen where a user fills in and submits the work record for one date, which arrives as a
 * "yyyy-MM-dd" string in the "Date" extra. onCreate binds the views and listeners, then init
 * restores the remembered supervisor and informers from shared preferences and works out whether
 * that date has arrived yet. Every onResume reloads the record from the server ("GetDayListInfo")
 * and rebuilds the task list shown by the inner adapter. The add menu, the employee pickers and
 * the task detail screens start child activities whose results come back through onActivityResult.
 * commitTask checks the inputs and sends the record, the task rows and the informer IDs in one
 * "CommitDayListPatch" call.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FlowChartDetailAccess;
import com.cloud.ls.api.TempTaskFileAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CuringTaskExecute;
import com.cloud.ls.bean.DailyVo;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.DayListContent;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.FlowChartDetail;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.Super;
import com.cloud.ls.bean.TaskExecute;
import com.cloud.ls.bean.UserDefaultValue;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.SharedPreferencesUtils;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 提交日清录入
 */
public class DayListMainActivity extends BaseActivity {
	private Button btn_add, btn_commit;
	private TextView tv_current_time;
	private ImageButton ib_files;
	private EditText et_supervisor, et_open_question, et_tomorrow_work,
			et_found_question, et_self_score,et_informer;
	/**
	 * This same list instance is handed to the adapter in init, so any add or clear here followed
	 * by notifyDataSetChanged redraws the rows.
	 */
	private ArrayList<TaskExecute> mTaskExecuteList = new ArrayList<TaskExecute>();
	// 日清任务列表
	private ListView lv_task_execute;
	private TempTaskFileAccess fileAccess = new TempTaskFileAccess();

	private TaskExecuteItemAdapter mAdapter;
	/**
	 * Stays null until the first load response arrives. The files button and commitTask both do
	 * nothing useful until it is set.
	 */
	private DayList mDayList;
	private String mSupervisorID;// 日清检查人GUID
	private String mSupervisorName;
	/**
	 * Read from the "Date" extra in init. It is parsed with mYmdFormat and sent as execDate on
	 * every load.
	 */
	private String mExecDate;
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	private FlowChartDetailAccess mFlowChartDetailAccess = new FlowChartDetailAccess();
	//日清查看人
	private Employee mSupervisoremployee ;
	//日清通知人
	private ArrayList<Employee> mInformers = new ArrayList<Employee>();
	/**
	 * Holds the sign of today.compareTo(execution date). A negative value means the date is still
	 * in the future, and the commit button then only shows a toast.
	 */
	private int mType;
	private static final int REQUEST_CODE_SELECT_SUPERVISOR = 0x11;
	private static final int REQUEST_CODE_SELECT_TASK = 0x12;
	private static final int REQUEST_CODE_COMPLETE_TASK_REMARK = 0X13;
	private static final int REQUEST_CODE_INFORMER = 0X15;
	private UserDefaultValue mUserDefaultValue;
	/**
	 * Both preference keys get "-" plus mName appended, so each user name keeps its own remembered
	 * supervisor and informers.
	 */
	private static final String SUPERVISOR_CUS_KEY = "SUPERVISOR_CUS";
	private static final String NOTIFY_CUS_KEY = "notify_CUS";

	String iDString = null;
	String nameString = null;
	/**
	 * The supervisor that commitTask actually uses. It is filled from preferences in init, from
	 * the server in the load response, or from the picker.
	 */
	Employee supervisorEmp = null;
	/**
	 * Informers restored from preferences or returned by the picker. They are passed to the picker
	 * as its preselection and used by commitTask when mInformers is empty.
	 */
	ArrayList<Employee> empList = null;
	//记录人员是否有选择
	private  boolean supIsSelect = false;
	private  boolean infIsSelect = false;
	/**
	 * Set after the first non-null record is applied, so later reloads on resume don't overwrite
	 * text the user has typed since.
	 */
	private boolean contentLoaded = false;
	

	/**
	 * Receives the three question fields through their TextWatchers on every edit.
	 */
	private DailyVo dailyVo = new DailyVo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_list_main);
		initView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_SUPERVISOR:
				 supervisorEmp = (Employee) data.getSerializableExtra("Employee");// 获取日清检查人
				if (supervisorEmp != null) {
					mSupervisoremployee = supervisorEmp;
					// 获取日清检查人名字
					et_supervisor.setText(supervisorEmp.Name);
					et_supervisor.setTag(supervisorEmp);
					try {
						// Stored under the per-user key so that init can restore this supervisor
						// the next time the screen opens.
						SharedPreferencesUtils.save(this, SUPERVISOR_CUS_KEY + "-" + mName,supervisorEmp.empToString());
					} catch (Exception e){
						e.printStackTrace();
					}
					
				}
				break;
			case REQUEST_CODE_SELECT_TASK:
				@SuppressWarnings("unchecked")
				ArrayList<TaskExecute> temp = (ArrayList<TaskExecute>) data
						.getSerializableExtra("TaskExecute"); // 获取选中的日清任务
				// Picked tasks are appended to what is already listed. The reload on the following
				// onResume then replaces the list with the server's version.
				int size = temp.size();
				for (int i = 0; i < size; i++) {
					mTaskExecuteList.add(temp.get(i));
				}
				mAdapter.notifyDataSetChanged();
				new ListViewUtility().setListViewHeightBasedOnChildren(lv_task_execute);
				break;
			case REQUEST_CODE_COMPLETE_TASK_REMARK:
				TaskExecute te = (TaskExecute) data.getSerializableExtra("TaskExecute");
				if (te != null) {
					// Rows are matched by ExecuteId and only the first match is updated. The
					// finish time is copied only for rows with bit 0x02 set in F.
					size = mTaskExecuteList.size();
					for (int i = 0; i < size; i++) {
						if (mTaskExecuteList.get(i).ExecuteId
								.equals(te.ExecuteId)) {
							mTaskExecuteList.get(i).Remark = te.Remark;
							if ((mTaskExecuteList.get(i).F & 0x02) > 0) {
								mTaskExecuteList.get(i).ActualFinishTime = te.ActualFinishTime;
							}
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			case REQUEST_CODE_INFORMER:
				try {
					if (data.hasExtra("Employees")) {
						empList = (ArrayList<Employee>) data
								.getSerializableExtra("Employees");
						if (empList != null) {
							StringBuilder sb = new StringBuilder();
							// The stored string takes the form "[e1,e2,]" with a trailing comma.
							// init removes the last two characters and appends "]" to make a
							// parseable array.
							StringBuilder empSBStr = new StringBuilder("[");
							for (Employee e : empList) {
								sb.append(e.Name).append(",");
								empSBStr.append(e.empToString()).append(",");
							}
							if (empSBStr.length() > 2) {
								empSBStr.substring(0, empSBStr.toString().length() - 2);
							}
							empSBStr.append("]");
							// Drops the trailing comma. An empty selection clears the field.
							et_informer.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
							et_informer.setTag(empList);
							mInformers = empList;
							try {
								SharedPreferencesUtils.save(this, NOTIFY_CUS_KEY + "-" + mName,empSBStr.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Binds the views and wires every click and text listener. It runs before init, which relies
	 * on the fields and adapter target set here.
	 */
	private void initView() {
		lv_task_execute = (ListView) findViewById(R.id.lv_selected_task);
		et_open_question = (EditText) findViewById(R.id.et_open_question);
		et_tomorrow_work = (EditText) findViewById(R.id.et_tomorrow_work);
		et_found_question = (EditText) findViewById(R.id.et_found_question);
		et_self_score = (EditText) findViewById(R.id.et_self_score);
		et_supervisor = (EditText) findViewById(R.id.et_supervisor);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_add = (Button) findViewById(R.id.btn_done);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_informer = (EditText) findViewById(R.id.et_informer);
		
		tv_current_time = (TextView) findViewById(R.id.tv_current_time);
		ib_files = (ImageButton) findViewById(R.id.iv_files);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		et_open_question.addTextChangedListener(openQuestionWatcher);
		et_tomorrow_work.addTextChangedListener(tomorrowWorkWatcher);
		et_found_question.addTextChangedListener(foundQuestionWatcher);
		btn_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mType comes from init. If the execution date is tomorrow, the comparison is
				// negative and nothing is submitted.
				if (mType < 0) {
					Toast.makeText(
							DayListMainActivity.this,
							DayListMainActivity.this.getResources().getString(
									R.string.toast_day_list_time),
							Toast.LENGTH_SHORT).show();
				} else {
					commitTask();
				}
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
		et_supervisor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDayListSupervisor();
			}

		});
		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showOperationList();
			}

		});
		ib_files.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The load response always gives mDayList an ID, generating one when the server
				// returns none, so files can be attached to a record that is not yet saved.
				if (mDayList != null) {
					getFiles(mDayList.ID);
				}
			}

		});
		et_informer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the informer choice as the user's own, so the server's informer list can
				// no longer replace it.
				infIsSelect = true;
				Intent intent = new Intent(DayListMainActivity.this,
						EmployeeHomeAvtivity.class);
				// isChoose的目的是为了知道要选的是提交的查看人，还是通知人员
				intent.putExtra("isChoose", 2); // 1:提交的查看人 2：通知人
				// The current selection goes to the picker so it can show what is already chosen.
				intent.putExtra("EmployeeList", empList);
				startActivityForResult(intent, REQUEST_CODE_INFORMER);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

	}

	/**
	 * The three watchers each copy the latest text of one question field into dailyVo after every
	 * change.
	 */
	TextWatcher openQuestionWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			dailyVo.setOpen_question(s.toString());
			
		}
	};
	TextWatcher tomorrowWorkWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			dailyVo.setTomorrow_work(s.toString());
			
		}
	};
	TextWatcher foundQuestionWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			dailyVo.setFound_question(s.toString());
			
		}
	};

	/**
	 * Runs once from onCreate after initView. It restores the saved selections, reads the
	 * execution date and creates the adapter over mTaskExecuteList.
	 */
	private void init() {
		EditTextUtil.selfAdaptionLines(et_open_question);
		EditTextUtil.selfAdaptionLines(et_tomorrow_work);
		EditTextUtil.selfAdaptionLines(et_found_question);
		et_open_question.setText(dailyVo.getOpen_question());
		et_tomorrow_work.setText(dailyVo.getTomorrow_work());
		et_found_question.setText(dailyVo.getFound_question());
		//从本地读取保存的数据
		String supervisorStr = SharedPreferencesUtils.getPreferences(this,SUPERVISOR_CUS_KEY + "-" + mName);
		String notifyStr = SharedPreferencesUtils.getPreferences(this,NOTIFY_CUS_KEY + "-" + mName);
		// For example, a stored "[a,b,]" becomes "[a,b" after the two last characters are removed,
		// and then "[a,b]".
		if (notifyStr.length() > 0) {
			notifyStr = notifyStr.substring(0, notifyStr.trim().length() - 2) + "]";
		}
		if (!TextUtils.isEmpty(supervisorStr)) {
			// Setting mSupervisorID here lets a remembered supervisor pass the commit check
			// without the picker being opened.
			supervisorEmp = mGson.fromJson(supervisorStr, Employee.class);
			if (supervisorEmp != null) {
				mSupervisorID = supervisorEmp.ID;
				mSupervisorName = supervisorEmp.Name;
				et_supervisor.setText(mSupervisorName);
			}
		}
		if (!"".equals(notifyStr)) {
			try {
				GlobalVar.logger.d(notifyStr);
				empList =  mGson.fromJson(notifyStr,new TypeToken<List<Employee>>(){}.getType());
				StringBuilder sb = new StringBuilder();
				for (Employee e : empList) {
					if (e != null) {
						sb.append(e.Name).append(",");
					}
				}
				// If no names were collected, the substring call throws, and the catch below
				// leaves the field unchanged.
				et_informer.setText(sb.substring(0, sb.length() - 1).toString());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mExecDate = getIntent().getStringExtra("Date");
		tv_current_time.setText(mExecDate);
		// today keeps the current time of day, while the parsed date is midnight. For the date 2
		// June: on 2 June the result is positive, on 1 June it is negative, and commit is allowed
		// from that day onward.
		Calendar cal = Calendar.getInstance();
		cal.setTime(getDateAfter(cal.getTime(), 0));
		Date today = cal.getTime();// 当前时间
		Date execdate = null;
		try {
			execdate = mYmdFormat.parse(mExecDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mType = today.compareTo(execdate);// 若今天早于 execdate，则返回值小于0
		mAdapter = new TaskExecuteItemAdapter(this, mTaskExecuteList);
		lv_task_execute.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after each child screen returns, so the record and the
		// task list are refreshed from the server each time.
		accessDayListContent();
	}

	/**
	 * Adds day days to the date field and relies on Calendar rolling over. For example, 31 Jan
	 * plus 1 gives 1 Feb. Passing 0 returns the same instant.
	 */
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	private void selectDayListSupervisor() {
		// Marks the supervisor choice as the user's own, so the load response stops overwriting
		// it.
		supIsSelect = true;
		Intent intent = new Intent(this, EmployeeHomeAvtivity.class);
		// isChoose的目的是为了知道要选的是提交的查看人，还是通知人员
		intent.putExtra("isChoose", 1); // 1:提交的查看人 2：通知人
		intent.putExtra("Employee", mSupervisoremployee);
		startActivityForResult(intent, REQUEST_CODE_SELECT_SUPERVISOR);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Asks the server for this user's record on mExecDate. In the response, mDayList, the text
	 * fields, the supervisor, the informers and the task list are each reconciled with local
	 * state.
	 */
	private void accessDayListContent() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("eeID", this.mEntUserId);
		params.put("execDate", mExecDate);
		WebApi api = new WebApi(params, "GetDayListInfo");

		api.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					DayListContent dlc = mGson.fromJson(response.toString(),
							DayListContent.class);
					mDayList = dlc.DayList;
					if (mDayList == null) {
						// A date with no record gets an empty one, so the ID and ExecDate below
						// can still be set.
						mDayList = new DayList();
					} else {
						// Each text field is filled only on the first load, and only when the
						// server value is not blank.
						if (!contentLoaded && mDayList.OpenQuestion != null
								&& !"".equals(mDayList.OpenQuestion.trim())) {
							et_open_question.setText(mDayList.OpenQuestion);
						}
						if (!contentLoaded && mDayList.TomorrowWork != null
								&& !"".equals(mDayList.TomorrowWork.trim())) {
							et_tomorrow_work.setText(mDayList.TomorrowWork);
						}
						if (!contentLoaded && mDayList.FoundQuestion != null
								&& !"".equals(mDayList.FoundQuestion.trim())) {
							et_found_question.setText(mDayList.FoundQuestion);
						}
						// A score of 0 is treated as not yet set and leaves the field empty.
						if (!contentLoaded && dlc.DayList.SelfScore != 0) {
							et_self_score.setText(String
									.valueOf(dlc.DayList.SelfScore));
						}
						contentLoaded = true;
						Super sup = dlc.Super;
						// A server supervisor replaces the remembered one only when its ID differs
						// and the user has not opened the picker. The fields are written onto
						// supervisorEmp, which commitTask copies into mSupervisorID.
						if (sup != null && sup.SUPERVISION_NAME != null) {
							if (supervisorEmp != null) {
								if (!sup.SUPERVISION_ID
										.equals(supervisorEmp.ID) && !supIsSelect) {
									supervisorEmp.ID = sup.SUPERVISION_ID;
									supervisorEmp.Name = sup.SUPERVISION_NAME;
								}
							}else {
								supervisorEmp = new Employee();
								supervisorEmp.ID = sup.SUPERVISION_ID;
								supervisorEmp.Name = sup.SUPERVISION_NAME;
							}
							et_supervisor.setText(supervisorEmp.Name);
						}else{
							if (!supIsSelect) {
								et_supervisor.setText("");
							}
						}
						// InformerNames is read by the same index as InformerIDs, so the two lists
						// must be the same length. When the count equals the local list's, the
						// local list is kept as is.
						if (dlc.InformerIDs != null) {
							int size = dlc.InformerIDs.size();
							if (mInformers != null) {
								if (size == mInformers.size() ) {
									
								}else {
									if (!infIsSelect) {
										mInformers = new ArrayList<Employee>();
										for (int i = 0; i < size; i++) {
											Employee emp = new Employee();
											emp.ID = dlc.InformerIDs.get(i);
											emp.Name = dlc.InformerNames.get(i);
											mInformers.add(emp);
										}
									}
								}
							}else{
								mInformers = new ArrayList<Employee>();
								for (int i = 0; i < size; i++) {
									Employee emp = new Employee();
									emp.ID = dlc.InformerIDs.get(i);
									emp.Name = dlc.InformerNames.get(i);
									mInformers.add(emp);
								}
							}
						}else{
							if (!infIsSelect) {
								et_informer.setText("");
							}
						}
					}
				
					// Makes sure the record carries an ID before files are attached or it is
					// committed.
					if (mDayList.ID == null) {
						mDayList.ID = GUIDCreator.generate();
					}
					mDayList.ExecDate = mExecDate;
					// The list is replaced rather than merged, so it always mirrors the server's
					// TaskExecute array.
					if (mTaskExecuteList != null) {
						mTaskExecuteList.clear();
					}
					for (TaskExecute te : dlc.TaskExecute) {
						mTaskExecuteList.add(te);
					}
					mAdapter.notifyDataSetChanged();
					new ListViewUtility().setListViewHeightBasedOnChildren(lv_task_execute);
					// The add button is made visible here, after mDayList exists, because every
					// add screen receives mDayList.
					btn_add.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(
							DayListMainActivity.this,
							DayListMainActivity.this.getResources().getString(
									R.string.toast_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}, null);
	}

	/**
	 * Fetches the file list for the given record ID in the background, then opens the file screen
	 * with upload and delete turned on.
	 */
	private void getFiles(final String recId) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				// count starts at 0 and the test is count++ < limit, so there are exactly
				// TRY_CONNECT_COUNT attempts. For a limit of 3 the access is tried at most three
				// times, stopping at the first non-null result.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = fileAccess.access(mTokenWithDb, recId, mEntId);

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
					ArrayList<Files> fileList = new ArrayList<Files>();
					int length = files.length;
					for (int i = 0; i < length; i++) {
						fileList.add(files[i]);
					}
					Intent intent = new Intent(DayListMainActivity.this,
							TaskFilesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Files", fileList);
					intent.putExtra("RecID", recId);
					intent.putExtras(bundle);
					intent.putExtra("Upload", true);
					intent.putExtra("Delete", true);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(
							DayListMainActivity.this,
							DayListMainActivity.this.getResources().getString(
									R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Checks the inputs in a fixed order: self score present, supervisor known, score valid, at
	 * least one task or an open question, record loaded. Only the first failing check shows a
	 * toast.
	 */
	private void commitTask() {
		if (supervisorEmp != null) {
			// Takes the current supervisorEmp ID, which may have been replaced by the load
			// response after init set mSupervisorID.
			mSupervisorID = supervisorEmp.ID;
		}
		String self = et_self_score.getText().toString();
		if (self == null || self.equals("")) {
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.toast_enter_self_score),
					Toast.LENGTH_SHORT).show();
		} else if (mSupervisorID == null) {
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.toast_select_day_list_supervisor),
					Toast.LENGTH_SHORT).show();
		} else if (self.length() != 1 || !self.matches("^[1-3]*$")) {

			// Reached when the score is not exactly one of the characters 1, 2 or 3. For example,
			// "4", "12" and "a" all land here.
			Toast.makeText(this,
					this.getResources().getString(R.string.toast_self_score_valid),
					Toast.LENGTH_SHORT).show();
		} else if (mTaskExecuteList.size() == 0
				&& et_open_question.getText().toString().equals("")) {
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.toast_select_one_task_or_complete_problem_remain),
					Toast.LENGTH_SHORT).show();
		} else if (mDayList == null) {
			Toast.makeText(this,
					this.getResources().getString(R.string.toast_fail),
					Toast.LENGTH_SHORT).show();
		} else {
				// Picker or server informers in mInformers take priority. empList from preferences
				// is used only when mInformers is null or empty. Null entries are skipped.
				ArrayList<String> informers = new ArrayList<String>();
				if(mInformers!=null && mInformers.size() > 0){
					for (Employee emp : mInformers) {
						if (emp != null) {
							informers.add(emp.ID);
						}
					}
				}else if(empList!=null){
					for (Employee emp : empList) {
						if (emp != null) {
							informers.add(emp.ID);
						}
					}
				}
				
				mDayList.ExecDate = mExecDate;
				mDayList.ExecutorID = mEntUserId;
				mDayList.TomorrowWork = et_tomorrow_work.getText().toString();
				mDayList.OpenQuestion = et_open_question.getText().toString();
				// The score check above leaves a single digit from 1 to 3 here.
				mDayList.SelfScore = Integer.parseInt(et_self_score.getText()
						.toString());
				mDayList.SupervisionID = mSupervisorID;
				mDayList.FoundQuestion = et_found_question.getText().toString();
				mCustomProgressDialog.show();
				// Each listed task is reduced to its ID, date, remark and finish time for the
				// "ctes" parameter.
				ArrayList<CuringTaskExecute> ctes = new ArrayList<CuringTaskExecute>();
				for (TaskExecute te : mTaskExecuteList) {
					CuringTaskExecute cte = new CuringTaskExecute();
					cte.ID = te.ExecuteId;
					cte.ExecDate = te.ExecDate;
					cte.Remark = te.Remark;
					cte.ActualFinishTime = te.ActualFinishTime;
					ctes.add(cte);
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", mTokenWithDb);
				// The record, the task rows and the informer ID list are each sent as a JSON
				// string inside the form parameters.
				params.put("pdl", mGson.toJson(mDayList));
				params.put("ctes", mGson.toJson(ctes));
				params.put("operatorID", mEntUserId);
				params.put("operatorName", mName);
				params.put("entID", mEntId);
				params.put("informers", mGson.toJson(informers));
				WebApi commitApi = new WebApi(params, "CommitDayListPatch");
				commitApi.request(new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mCustomProgressDialog.dismiss();
						if (response == null) {
							Toast.makeText(
									DayListMainActivity.this,
									DayListMainActivity.this.getResources()
											.getString(R.string.toast_save_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							ReturnInfo ri = mGson.fromJson(response.toString(),
									ReturnInfo.class);
							// A response counts as saved only when IsError is false. A null
							// response and an error flag both show the save-fail toast.
							if (!ri.IsError) {
								Toast.makeText(
										DayListMainActivity.this,
										DayListMainActivity.this.getResources()
												.getString(R.string.toast_save_ok),
										Toast.LENGTH_SHORT).show();
								// storePosition runs once per non-null informer.
								int size  = mInformers.size();
								for (int i = 0; i < size; i++) {
									if (mInformers.get(i) != null) {
										storePosition(mInformers.get(i).ID,mInformers.get(i).Name);
									}
								}
								soundTips();
								// A result is returned to the caller only when the submitter is
								// their own supervisor. Otherwise the screen closes without a
								// result.
								if(mDayList.ExecutorID.equals(mDayList.SupervisionID)){
									Intent intent = new Intent();
									intent.putExtra("TaskStatus", 0x20);
									intent.putExtra("Title", "检查日清工作");
									intent.putExtra("ID",
											"00000000-0000-0000-0000-000000000000");
									DayListMainActivity.this.setResult(RESULT_OK, intent);
								}
								finish();
								overridePendingTransition(R.anim.back_left_in,
										R.anim.back_right_out);
							} else {
								Toast.makeText(
										DayListMainActivity.this,
										DayListMainActivity.this.getResources()
												.getString(R.string.toast_save_fail),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					int count = 0;

					@Override
					public void onErrorResponse(VolleyError error) {
						// With count starting at 0, the request is retried on errors while count
						// is at most TRY_CONNECT_COUNT. For a limit of 3, errors 1 to 4 each call
						// requestAgain and the fifth logs, closes the dialog and shows the
						// save-fail toast.
						if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
							GlobalVar.logger.i("request error="
									+ error.getMessage());
							mCustomProgressDialog.dismiss();
							Toast.makeText(
									DayListMainActivity.this,
									DayListMainActivity.this.getResources()
											.getString(R.string.toast_save_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							commitApi.requestAgain();
						}
					}
				});
				
			}
	}

	/**
	 * The item order fixes the index mapping: 0 post task, 1 curing task, 2 first node, 3 pending
	 * task.
	 */
	private void showOperationList() {
		String[] items = {
				getResources().getString(R.string.tv_day_list_post_task),
				getResources().getString(R.string.tv_curing_task),
				getResources().getString(R.string.launch_relation_task),
				getResources().getString(R.string.backlog_relation_task) };
		DialogUtils.getAlertDialog(this, true)
				.setTitle(
						getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							showDayListPostTask();
						} else if (which == 1) {
							showDayListCuringTask();
						} else if (which == 2) {
							showFirstNode();
						} else if (which == 3) {
							showPendingTask();
						}
					}
				}).create().show();
	}

	/**
	 * This screen and the curing screen share REQUEST_CODE_SELECT_TASK, so both return their
	 * picked tasks through the same append branch.
	 */
	private void showDayListPostTask() {
		Intent intent = new Intent(this, DayListPostActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DayList", mDayList);
		intent.putExtras(bundle);
		intent.putExtra("Date", mExecDate);
		startActivityForResult(intent, REQUEST_CODE_SELECT_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showDayListCuringTask() {
		Intent intent = new Intent(this, DayListCuringActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DayList", mDayList);
		intent.putExtras(bundle);
		intent.putExtra("Date", mExecDate);
		startActivityForResult(intent, REQUEST_CODE_SELECT_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * The first node and pending screens are started without a result. Any changes they make show
	 * up here only through the reload on resume.
	 */
	private void showFirstNode() {
		Intent intent = new Intent(this, DayListFirstNodeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DayList", mDayList);
		intent.putExtras(bundle);
		intent.putExtra("Date", mExecDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showPendingTask() {
		Intent intent = new Intent(this, DayListPendingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DayList", mDayList);
		intent.putExtras(bundle);
		intent.putExtra("Date", mExecDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Bits 0x01 and 0x02 open a task detail screen chosen by STDNAME. Exact values 0x04, 0x08 and
	 * 0x10 open the flow chart. Any other F does nothing on tap.
	 */
	private void showTaskExecute(TaskExecute taskExecute) {
		if ((taskExecute.F & 0x01) > 0 || (taskExecute.F & 0x02) > 0) {
			if("客户信息维护".equals(taskExecute.STDNAME)){
				showMaintenanceDetail(taskExecute);
			}else if("客户跟进".equals(taskExecute.STDNAME)){
				showFollowDetail(taskExecute);										//客户跟进
			}else{
				getTaskDetailForApi(taskExecute);
			}
		} else if (taskExecute.F == 0x04 || taskExecute.F == 0x08
				|| taskExecute.F == 0x10) {
			accessFlowChartDetail(taskExecute);
		}
	}

	private void showMaintenanceDetail(TaskExecute task) {
		Intent intent = new Intent(this, MaintenanceDetailActivity.class);
		intent.putExtra("ExecuteId", task.ExecuteId);
		intent.putExtra("OperationTime", task.ExecDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showFollowDetail(TaskExecute task) {
		Intent intent = new Intent(this, FollowDetailActivity.class);
		intent.putExtra("ExecuteId", task.ExecuteId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Loads the detail, then overrides its name and ID with the row's TN and TaskID before opening
	 * the detail screen. A null or unparsable-to-null response opens nothing.
	 */
	private void getTaskDetailForApi(TaskExecute ct) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", ct.TaskID);
		param.put("eeid", mEntUserId);
		param.put("token", mTokenWithDb);
		param.put("entID", mEntId);
		param.put("pageSize", 10);
		WebApi getTaskDetailApi = new WebApi(param, "GetCuringTaskDetail_V2");
		getTaskDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				TaskDetailVo tdVo = null;
				if (response != null) {
					 tdVo = mGson.fromJson(response.toString(), TaskDetailVo.class);
				}
				if (tdVo == null) {
					return;
				}
				tdVo.setTaskName(ct.TN);
				tdVo.setID(ct.TaskID);
				Bundle bundle = new Bundle();
				bundle.putSerializable("TaskDetailVo", tdVo);
				Intent intent = new Intent(DayListMainActivity.this,
						TaskDetailActivity.class);
				intent.putExtra("F", ct.F);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}, null);
	}
	

	private void accessFlowChartDetail(final TaskExecute task) {
		// The dialog is shown before the background work and dismissed in onPostExecute on both
		// outcomes.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Gives exactly TRY_CONNECT_COUNT attempts, stopping at the first non-null result,
				// as in getFiles.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mFlowChartDetailAccess.access(mTokenWithDb,
							task.FLOWNAME_ID, task.MASTERID, mEntId,
							mEntUserId);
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
							DayListMainActivity.this,
							DayListMainActivity.this.getResources().getString(
									R.string.toast_fail), Toast.LENGTH_SHORT)
							.show();
				} else {
					FlowChartDetail detail = mGson.fromJson(result,
							FlowChartDetail.class);
					Intent intent = new Intent(DayListMainActivity.this,
							FlowChartDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Detail", detail);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}

			}

		}.execute();
	}
	/**
	 * Draws mTaskExecuteList rows, recycling row views through ViewHolder, and routes each row tap
	 * to showTaskExecute.
	 */
	class TaskExecuteItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<TaskExecute> mTasks;

		public TaskExecuteItemAdapter(Context context,
				ArrayList<TaskExecute> tasks) {
			mInflater = LayoutInflater.from(context);
			mTasks = tasks;
		}

		@Override
		public int getCount() {
			return mTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return mTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.selected_task_item,
						parent, false);
				holder = new ViewHolder();
				holder.iv_type = (ImageView) convertView
						.findViewById(R.id.iv_type);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_flowchart_title = (TextView) convertView
						.findViewById(R.id.tv_flowchart_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TaskExecute task = mTasks.get(position);
			// Rows with any of bits 0x04, 0x08 or 0x10 show "FN(TN)". For example, FN "Order" and
			// TN "Review" display as "Order(Review)". Other rows show TN alone.
			if ((task.F & 0x04) > 0 || (task.F & 0x08) > 0
					|| (task.F & 0x10) > 0) {
				holder.tv_title.setText(task.FN + "(" + task.TN + ")");
			} else {
				holder.tv_title.setText(task.TN);
			}
			// Icons are chosen in this order: bit 0x01, then bit 0x02, then exact values 0x04 and
			// 0x10. A row with F 0x08 therefore has no icon.
			if ((task.F & 0x01) > 0) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_day_list_post_task));
			} else if ((task.F & 0x02) > 0) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_day_list_curing_task));
			} else if (task.F == 0x04) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_day_list_pending_task));
			} else if (task.F == 0x10) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_day_list_first_node));
			} else {
				holder.iv_type.setImageDrawable(null);
			}
			// The flow chart title text is set, but the view stays hidden.
			holder.tv_flowchart_title.setVisibility(View.GONE);
			if (task.Title != null) {
				holder.tv_flowchart_title.setText(task.Title);
			}
			convertView.setOnClickListener(new OnClickListener() {// 任务跳转详细界面

						@Override
						public void onClick(View v) {
							 showTaskExecute(task);
						}
					});
			return convertView;
		}
	}

	/**
	 * Holds one row's views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView iv_type;
		TextView tv_title;
		TextView tv_flowchart_title;
	}

	/**
	 * Appends a TaskExecute from the broadcast's extra to the shared list and refreshes the rows.
	 * A broadcast without that extra is ignored.
	 */
	public class TaskExecuteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			TaskExecute taskExecute = (TaskExecute) intent
					.getSerializableExtra("TaskExecute");
			if (taskExecute != null) {
				mTaskExecuteList.add(taskExecute);
				mAdapter.notifyDataSetChanged();
				new ListViewUtility()
						.setListViewHeightBasedOnChildren(lv_task_execute);
			}
		}
	}

	/**
	 * Sends a broadcast with Type 3 after a successful save.
	 */
	private void soundTips() {
		Intent intent = new Intent();
		intent.putExtra("Type", 3);// 类型提示
		intent.setAction("ltools.action.chat.help");
		sendBroadcast(intent);
	}
	/**
	 * Builds a new UserDefaultValue each time and keeps it in the field. After the loop in the
	 * save handler, it holds the last informer with the current supervisor ID and name.
	 */
	private void storePosition(String DayList_InfoemerID,String DayList_InfoemerName) {
		mUserDefaultValue = new UserDefaultValue();
		mUserDefaultValue.setDayList_CheckerID(mSupervisorID);
		mUserDefaultValue.setDayList_CheckerName(mSupervisorName);
		mUserDefaultValue.setDayList_InfoemerID(DayList_InfoemerID);
		mUserDefaultValue.setDayList_InfoemerName(DayList_InfoemerName);
		mUserDefaultValue.setEeId(mEntUserId);
	}
}
