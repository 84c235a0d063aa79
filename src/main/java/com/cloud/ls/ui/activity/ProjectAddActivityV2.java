/*
 * Lets a user create a project, edit an existing one, or add a child project under a parent, and
 * sends the result to the server through WebApi calls. onCreate builds the views, then init reads
 * the launching intent: a Project or ProjectDetail extra means edit mode and starts fetches of
 * attachments and details; neither means a new project with a generated ID; and a PID extra adds
 * the parent and weight rows on top. Picker screens for people, peripheral contacts and
 * attachments report back through onActivityResult, which fills the shared fields mResponsible,
 * mSupervision, mInformers, mContactList and files that saveProject later serialises. Each network
 * call here builds a parameter map and a success listener, plus an error listener that retries a
 * bounded number of times before showing a toast.
 */
package com.cloud.ls.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.ProjectDetail;
import com.cloud.ls.bean.ProjectInformer;
import com.cloud.ls.bean.ProjectModel;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for touches on the two multi-line edit texts so they can scroll inside their
 * parent.
 */
public class ProjectAddActivityV2 extends BaseFragmentActivity implements
		View.OnClickListener, View.OnTouchListener {

	public static final String END_DATEPICKER_TAG = "EndDatePicker";
	public static final String START_DATEPICKER_TAG = "StartDatePicker";

	/**
	 * Distinct request codes let onActivityResult tell which picker returned; the attachment
	 * screen uses the literal 100 instead.
	 */
	final private static int REQUEST_CODE_RESPONSIBLE_SELECT = 17;
	final private static int REQUEST_CODE_SUPERVISION_SELECT = 18;
	final private static int REQUEST_CODE_INFORMER_SELECT = 19;
	final private static int REQUEST_CODE_ADD_PERIPHERAL_PERSONNEL = 20;

	/**
	 * 周边人员
	 */
	private ArrayList<ExternalPersonnel> mContactList;

	private TextView tv_endtime, tv_start_date;
	/**
	 * Informers to send on save; entries loaded from the server carry only an ID, and saveProject
	 * reads only ID when building ProjectInformer records.
	 */
	private ArrayList<Employee> mInformers = new ArrayList<Employee>();

	private SimpleDateFormat mYmdFormat;
	/**
	 * Attachment list: appended to by getFiles, replaced by the attachment screen's result, and
	 * handed back to the caller when the back button is pressed.
	 */
	private ArrayList<Files> files;
	private ImageView iv_target;
	private Button btn_back, btn_add, btn_complete, btn_termination;
	private RelativeLayout rl_weight, rl_project, rl_start_date, rl_end_date,
			rl_head_people, rl_supervise_people, rl_inform_person,
			rl_peripheral_personnel;
	private TextView tv_title;
	private TextView tv_head_people;
	private TextView tv_supervise_people;
	private TextView tv_inform_person;
	private TextView tv_peripheral_personnel;
	private EditText et_weight, et_project;
	private EditText et_projectname;
	private EditText et_demands;
	private EditText et_describe;
	private Project mParentProject;
	private ProjectDetail mProjectDetail;
	/**
	 * Generated only for a new project; the same value names both the temporary attachment record
	 * and the project that saveProject sends.
	 */
	private String ID;
	/**
	 * setView fills this with a stub holding only ID, which is the only field saveProject reads.
	 */
	private Employee mResponsible;
	private Employee mSupervision;
	/**
	 * Parent project id; when non-null, saveProject treats the record as a child and validates and
	 * sends a weight.
	 */
	private String PID;
	private CheckBox cb_isallow;
	/**
	 * Sent as AllowViewMainProject: "1" while the checkbox is ticked, "0" otherwise, and "0" until
	 * the box is first changed.
	 */
	private String mAallowViewMainProject = "0";
	/**
	 * getData reads and moves this calendar forward in place, so later reads see the shifted date.
	 */
	public Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_project);
		// initView must run first because init changes the text and visibility of the views it
		// looks up.
		initView();
		init();
	}

	/**
	 * Picks the screen mode from the intent extras and pre-fills fields; network loads started
	 * here finish later on their own callbacks.
	 */
	private void init() {
		mGson = new Gson();
		// Parent, weight, complete and terminate rows start hidden; the branches below show them
		// only when their conditions hold.
		rl_weight.setVisibility(View.GONE);
		rl_project.setVisibility(View.GONE);
		btn_complete.setVisibility(View.GONE);
		btn_termination.setVisibility(View.GONE);
		// saveProject compares date strings as text, which matches date order only for this
		// fixed-width, zero-padded form.
		mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
		mContactList = new ArrayList<ExternalPersonnel>();
		Intent intent = getIntent();
		files = new ArrayList<Files>();
		if (intent.hasExtra("Project")) {
			mParentProject = (Project) intent
					.getSerializableExtra("Project");
			tv_title.setText("编辑项目");
			if (mParentProject != null) {
				boolean completeFlag = false;
				// Both bits must be set to show the two buttons: F = 33 has bit 32 and bit 1, so
				// they appear; F = 32 lacks bit 1, so they stay hidden.
				if ((mParentProject.F & 32) > 0) {
					completeFlag = true;
				}

				boolean terminateFlag = false;
				if ((mParentProject.F & 1) > 0) {
					terminateFlag = true;
				}
				if (completeFlag && terminateFlag) {
					btn_complete.setVisibility(View.VISIBLE);
					btn_termination.setVisibility(View.VISIBLE);
				}
			}

			// Only the summary Project is known here, so setView waits for accessProjectDetail's
			// reply, which calls it because mParentProject is set.
			getFiles(mParentProject.ID);
			accessProjectDetail(mParentProject.ID);
		} else if (intent.hasExtra("ProjectDetail")) {
			mProjectDetail = (ProjectDetail) intent
					.getSerializableExtra("ProjectDetail");
			if (mProjectDetail != null) {
				tv_title.setText("编辑项目");
				// In this branch the flags come as a separate int extra; when it is absent the
				// default 0 leaves both buttons hidden.
				int flags = intent.getIntExtra("F", 0);
				boolean completeFlag = false;
				if ((flags & 32) > 0) {
					completeFlag = true;
				}

				boolean terminateFlag = false;
				if ((flags & 1) > 0) {
					terminateFlag = true;
				}
				if (completeFlag && terminateFlag) {
					btn_complete.setVisibility(View.VISIBLE);
					btn_termination.setVisibility(View.VISIBLE);
				}
				// Fills the form at once from the passed detail; the later detail reply replaces
				// mProjectDetail but does not call setView again, since mParentProject stays null.
				setView();
				getFiles(mProjectDetail.ID);
				accessProjectDetail(mProjectDetail.ID);
			}
		} else {
			tv_title.setText("新建项目");
			// A new project gets its ID up front so attachments can be uploaded against it before
			// the project itself is saved.
			ID = GUIDCreator.generate();
			tv_start_date.setText(mYmdFormat.format(new Date()));
			// Default end date is seven days after today, in the same yyyy-MM-dd form as the start
			// date.
			tv_endtime.setText(getData(7));
		}

		// Runs after the mode branches, so a PID extra overrides their title and shows the parent
		// and weight rows, with the weight preset to "1".
		if (intent.hasExtra("PID")) {
			tv_title.setText("添加子项目");
			rl_project.setVisibility(View.VISIBLE);
			String Pname = intent.getStringExtra("PName");
			PID = intent.getStringExtra("PID");// 父项目id
			GlobalVar.logger.d("PID" + PID);
			et_project.setText(Pname);

			rl_weight.setVisibility(View.VISIBLE);
			et_weight.setText("1");
		}
	}

	/**
	 * Looks up every view and wires listeners; the progress dialog is also created here, before
	 * any request in init can show it.
	 */
	private void initView() {
		cb_isallow = (CheckBox) findViewById(R.id.cb_isallow);
		cb_isallow
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mAallowViewMainProject = "1";
						} else {
							mAallowViewMainProject = "0";
						}
					}
				});

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		iv_target = (ImageView) findViewById(R.id.iv_target);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_termination = (Button) findViewById(R.id.btn_termination);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		tv_head_people = (TextView) findViewById(R.id.tv_head_people);
		tv_supervise_people = (TextView) findViewById(R.id.tv_supervise_people);
		tv_inform_person = (TextView) findViewById(R.id.tv_inform_person);
		tv_peripheral_personnel = (TextView) findViewById(R.id.tv_peripheral_personnel);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		et_weight = (EditText) findViewById(R.id.et_weight);
		et_project = (EditText) findViewById(R.id.et_project);
		et_projectname = (EditText) findViewById(R.id.et_projectname);
		et_demands = (EditText) findViewById(R.id.et_demands);
		et_describe = (EditText) findViewById(R.id.et_describe);
		rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
		rl_project = (RelativeLayout) findViewById(R.id.rl_project);
		rl_start_date = (RelativeLayout) findViewById(R.id.rl_start_date);
		rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
		rl_head_people = (RelativeLayout) findViewById(R.id.rl_head_people);
		rl_supervise_people = (RelativeLayout) findViewById(R.id.rl_supervise_people);
		rl_inform_person = (RelativeLayout) findViewById(R.id.rl_inform_person);
		rl_peripheral_personnel = (RelativeLayout) findViewById(R.id.rl_peripheral_personnel);
		// Lets the requirement and description fields grow their line count with their content.
		EditTextUtil.selfAdaptionLines(et_demands);
		EditTextUtil.selfAdaptionLines(et_describe);
		initOnClickListener();
	}

	private void initOnClickListener() {
		rl_start_date.setOnClickListener(this);
		rl_end_date.setOnClickListener(this);
		iv_target.setOnClickListener(this);
		rl_peripheral_personnel.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		btn_termination.setOnClickListener(this);
		iv_target.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		rl_head_people.setOnClickListener(this);
		rl_supervise_people.setOnClickListener(this);
		rl_inform_person.setOnClickListener(this);
		et_demands.setOnTouchListener(this);
		et_describe.setOnTouchListener(this);
	}

	/**
	 * Routes every wired view to its action: navigation, pickers, attachments, save, and the
	 * complete or terminate dialogs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			// Returns the current attachment list to the caller even on back, so attachment
			// changes are not lost when the user leaves without saving.
			Intent intent = new Intent();
			intent.putExtra("files", files);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.btn_add:
			saveProject();
			break;
		case R.id.rl_start_date:
			// The TextView and its current text go to the picker; dates come back through that
			// call, not through onActivityResult.
			DateTimePickerUtils.selectActualTime(this, tv_start_date, null,
					tv_start_date.getText().toString(), 272);
			break;
		case R.id.rl_end_date:
			DateTimePickerUtils.selectActualTime(this, tv_endtime, null,
					tv_endtime.getText().toString(), 272);
			break;
		case R.id.rl_head_people:
			Intent intent2 = new Intent(this, EmployeeHomeAvtivity.class);
			// The tag holds the last chosen Employee, so the picker can open with the current
			// choice preselected.
			Employee emp = (Employee) tv_head_people.getTag();
			intent2.putExtra("isChoose", 1);
			if (emp != null) {
				intent2.putExtra("Employee", emp);
			}
			startActivityForResult(intent2, REQUEST_CODE_RESPONSIBLE_SELECT);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.rl_supervise_people:
			Intent intent3 = new Intent(this, EmployeeHomeAvtivity.class);
			Employee emp2 = (Employee) tv_supervise_people.getTag();
			intent3.putExtra("isChoose", 1);
			if (emp2 != null) {
				intent3.putExtra("Employee", emp2);
			}
			startActivityForResult(intent3, REQUEST_CODE_SUPERVISION_SELECT);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.rl_inform_person:
			Intent intent4 = new Intent(this, EmployeeHomeAvtivity.class);
			// Informer selection passes the whole current list and isChoose 2, and its result is
			// read back as a list rather than a single Employee.
			if (mInformers != null) {
				intent4.putExtra("EmployeeList", mInformers);
			}
			intent4.putExtra("isChoose", 2);
			startActivityForResult(intent4, REQUEST_CODE_INFORMER_SELECT);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.rl_peripheral_personnel:
			Intent intent5 = new Intent(this,
					ProjectPeripheralPersonnelListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Employee", mContactList);
			intent5.putExtras(bundle);
			startActivityForResult(intent5,
					REQUEST_CODE_ADD_PERIPHERAL_PERSONNEL);
			break;
		case R.id.iv_target:
			Intent intent6 = new Intent(this, TaskFilesActivity.class);
			// Without a loaded detail the files belong to the generated ID and are marked
			// temporary with IsTemp = 1; an existing project uses its own ID and no temporary
			// flag.
			if (mProjectDetail == null) {
				intent6.putExtra("RecID", ID);
				intent6.putExtra("IsTemp", 1);
				intent6.putExtra("Files", files);
				intent6.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_PROJECT);// 20为项目
			} else {
				intent6.putExtra("RecID", mProjectDetail.ID);
				intent6.putExtra("Files", files);
				intent6.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_PROJECT);
			}
			startActivityForResult(intent6, 100);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.btn_complete: {
			// Both dialog actions need mProjectDetail for its ID, so nothing happens until details
			// are loaded; the typed reason, possibly empty, goes to the server as entered.
			if (mProjectDetail != null) {
				final EditText inputServer = new EditText(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请输入理由:")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(inputServer)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String reason = inputServer.getText()
										.toString();
								completeProject(reason);
							}
						});
				builder.show();
			}
			break;
		}
		case R.id.btn_termination: {
			// Same dialog as completion, but the confirmed reason goes to abortProject.
			if (mProjectDetail != null) {
				final EditText inputServer = new EditText(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请输入理由:")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(inputServer)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String reason = inputServer.getText()
										.toString();
								abortProject(reason);
							}
						});
				builder.show();
			}
			break;
		}

		}
	}

	/**
	 * While a finger is down on a multi-line edit text the parent may not intercept, so the text
	 * can scroll; on release the parent gets events again.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.getParent().requestDisallowInterceptTouchEvent(true);

		// Masking strips the pointer index bits so multi-touch events still compare equal to
		// ACTION_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_UP:

			// 当手指离开的时候，就让父视图重新拿到事件，进行处理

			v.getParent().requestDisallowInterceptTouchEvent(false);

			break;
		}
		// Returning false leaves the event to the EditText, so cursor placement and its own
		// scrolling still work.
		return false;
	}

	/**
	 * Only RESULT_OK results are applied; cancelled pickers leave the current choices untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 负责人
			case REQUEST_CODE_RESPONSIBLE_SELECT:
				// Both the displayed name and the tag are updated so the next picker launch
				// preselects this person.
				Employee emp = (Employee) data.getSerializableExtra("Employee");
				if (emp != null) {
					tv_head_people.setText(emp.Name);
					mResponsible = emp;
					tv_head_people.setTag(emp);
				}
				break;
			// 督导人
			case REQUEST_CODE_SUPERVISION_SELECT:
				Employee emp2 = (Employee) data.getSerializableExtra("Employee");
				if (emp2 != null) {
					tv_supervise_people.setText(emp2.Name);
					tv_supervise_people.setTag(emp2);
					mSupervision = emp2;
				}
				break;
			// Names are joined with commas and no spaces: three picks named A, B and C show as
			// "A,B,C"; an empty list clears the text.
			case REQUEST_CODE_INFORMER_SELECT:
				ArrayList<Employee> empList = (ArrayList<Employee>) data
						.getSerializableExtra("Employee");
				if (empList != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < empList.size(); i++) {
						if (i > 0) {
							sb.append(",");
						}
						sb.append(empList.get(i).Name);
					}
					tv_inform_person.setText(sb.toString());
					mInformers = empList;
				}
				break;
			case REQUEST_CODE_ADD_PERIPHERAL_PERSONNEL:
				// The returned list replaces the previous one, including any entries loaded from
				// the server.
				mContactList = (ArrayList<ExternalPersonnel>) data
						.getSerializableExtra("Employee");
				if (mContactList != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mContactList.size(); i++) {
						if (i > 0) {
							sb.append(",");
						}
						sb.append(mContactList.get(i).Name);
					}
					tv_peripheral_personnel.setText(sb.toString());
				}
				break;
			case 100:
				// The attachment screen's list replaces the local one whole.
				files = (ArrayList<Files>) data.getSerializableExtra("Files");
				break;
			}
		}
	}

	/**
	 * Loads the full project detail; the progress dialog stays up until a reply arrives or retries
	 * run out.
	 */
	private void accessProjectDetail(String id) {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", id);
		map.put("entId", GlobalVar.getEntId());
		map.put("emId", GlobalVar.getEntUserId());
		map.put("update", true);
		final WebApi web = new WebApi(map, "GetProjectDetail_v2");
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();

				// A reply is accepted only when it has a Responsible key; any other reply closes
				// the dialog and changes nothing.
				if (response != null && response.has("Responsible")) {
					{
						mProjectDetail = mGson.fromJson(response.toString(),
								ProjectDetail.class);
						if (mParentProject != null) {
							setView();
						}
					}
				}
			}
		};
		// count lives in the listener, so it covers only this request: with TRY_CONNECT_COUNT at
		// 2, errors one to three retry and the fourth shows the toast.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectAddActivityV2.this, "获取数据失败", Toast.LENGTH_SHORT)
							.show();
					mCustomProgressDialog.cancel();
				} else
					web.requestAgain();
			}
		};
		web.request(responseListener, errorListener);
	}

	/**
	 * Copies mProjectDetail into the form, then starts loading the informer IDs and peripheral
	 * contacts that the detail holds only as display text.
	 */
	private void setView() {
		if (mProjectDetail != null) {
			tv_endtime.setText(mProjectDetail.EndDate);
			tv_start_date.setText(mProjectDetail.BeginDate);
			tv_head_people.setText(mProjectDetail.Responsible);
			tv_supervise_people.setText(mProjectDetail.Supervision);

			et_projectname.setText(mProjectDetail.Name);
			// Stubs with only an ID are enough here, because saveProject sends just the IDs of the
			// responsible and supervising people.
			mResponsible = new Employee();
			mResponsible.ID = mProjectDetail.ResponsibleID;
			mSupervision = new Employee();
			mSupervision.ID = mProjectDetail.SupervisionID;

			// A parent ID marks a child project, so the weight row is shown and PID is kept for
			// saveProject's weight check.
			if (mProjectDetail.PID != null) {
				PID = mProjectDetail.PID;
				rl_weight.setVisibility(View.VISIBLE);
				et_weight.setText(mProjectDetail.Weight + "");
				et_project.setText(mProjectDetail.PName);
			}
			if (mProjectDetail.Target != null) {
				et_demands.setText(mProjectDetail.Target);
			}
			if (mProjectDetail.Informers != null) {
				tv_inform_person.setText(mProjectDetail.Informers);
			}

			if (mProjectDetail.Description != null) {
				et_describe.setText(mProjectDetail.Description);
			}
			// The informer text above is for display only; this call fills mInformers with the IDs
			// that saveProject actually sends.
			getProjectInformerList();

			getExternalPersonnels(mProjectDetail.ID);
		}
	}

	/**
	 * Fetches peripheral contacts, appends each one to mContactList, and shows their names joined
	 * by commas.
	 */
	private void getExternalPersonnels(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", id);
		final WebApi web = new WebApi(map, "GetProjectPeripheral", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				if (response != null) {
					ExternalPersonnel[] personnels = mGson.fromJson(
							response.toString(), ExternalPersonnel[].class);
					if (personnels != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < personnels.length; i++) {
							// Entries are appended, not substituted, so anything already in
							// mContactList stays in front of them.
							mContactList.add(personnels[i]);
							if (i > 0) {
								sb.append(",");
							}
							sb.append(personnels[i].Name);
						}
						tv_peripheral_personnel.setText(sb.toString());
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectAddActivityV2.this, "获取外围人员失败", Toast.LENGTH_SHORT)
							.show();
				} else
					web.arrayRequestAgain();
			}
		};
		web.arrayRequest(responseListener, errorListener);
	}

	/**
	 * Fetches the project's attachment list and appends each entry to files.
	 */
	private void getFiles(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", id);
		final WebApi web = new WebApi(map, "GetProjectFileList", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				if (response != null) {
					for (int i = 0; i < response.length(); i++) {
						// An entry missing any of the four keys throws here, so only that entry is
						// skipped and the rest are still added.
						try {
							JSONObject json = response.getJSONObject(i);
							Files file = new Files();
							file.ID = json.getString("ID");
							file.Extname = json.getString("ExtName");
							file.Filename = json.getString("Filename");
							file.UploaderID = json.getString("UploaderID");
							files.add(file);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectAddActivityV2.this, "获取附件失败", Toast.LENGTH_SHORT)
							.show();
				} else
					web.arrayRequestAgain();
			}
		};
		web.arrayRequest(responseListener, errorListener);
	}

	/**
	 * Validates the form in order (name, start, end, date order, responsible, supervisor, weight),
	 * toasting and returning at the first failure, then builds the ProjectModel and sends it with
	 * the informers and peripheral contacts.
	 */
	private void saveProject() {
		final String proName = et_projectname.getText().toString();
		if (proName == null || "".equals(proName.trim())) {
			toastMsg("请填写项目名");
			return;
		}

		final String startDate = tv_start_date.getText().toString();
		if (startDate == null || "".equals(startDate.trim())) {
			toastMsg("请填写项目开始时间");
			return;
		}

		final String endDate = tv_endtime.getText().toString();
		if (endDate == null || "".equals(endDate.trim())) {
			toastMsg("请填写项目结束时间");
			return;
		}
		GlobalVar.logger.d(startDate.compareToIgnoreCase(endDate));
		GlobalVar.logger.d(startDate);
		GlobalVar.logger.d(endDate);

		// Text comparison gives date order for yyyy-MM-dd strings; equal start and end dates are
		// allowed.
		if (startDate.compareToIgnoreCase(endDate) > 0) {
			toastMsg("结束时间不能早于开始时间");
			return;
		}

		final String headPeople = tv_head_people.getText().toString();
		if (headPeople == null || "".equals(headPeople.trim())) {
			toastMsg("请选择负责人");
			return;
		}
		final String supervisePeople = tv_supervise_people.getText().toString();
		if (supervisePeople == null || "".equals(supervisePeople.trim())) {
			toastMsg("请选择督导人");
			return;
		}

		final ArrayList<ProjectInformer> informers = new ArrayList<ProjectInformer>();

		// Each informer becomes a ProjectInformer carrying only the ID.
		int size = mInformers.size();
		Log.v("this",
				"   int size = mInformers.size();//项目知会人           "
						+ mInformers.size());
		for (int i = 0; i < size; i++) {
			ProjectInformer pi = new ProjectInformer();
			pi.InformerID = mInformers.get(i).ID;
			informers.add(pi);
			Log.v("this", "   pi//项目知会人           " + pi.toString());
		}

		final HashMap<String, Object> map = new HashMap<String, Object>();
		final ProjectModel project = new ProjectModel();
		project.BeginDate = startDate;
		if (PID != null) {
			final String weightStr = et_weight.getText().toString();
			project.PID = PID;
			// Accepted weights are one to three digits with no leading zero: "120" gives 120,
			// while "05" fails on its first character and "1000" on length.
			if (weightStr.length() > 3) {
				toastMsg(mResources.getString(R.string.task_weight));
				return;
			}
			for (int i = 0; i < weightStr.length(); i++) {
				String s = weightStr.subSequence(i, i + 1).toString();
				if (i == 0 && !s.matches("^[1-9]*$")) {
					toastMsg("请输入正确的权重");
					return;
				}
				if (!s.matches("^[0-9]*$")) {
					toastMsg("请输入正确的权重");
					return;
				}
			}
			// A blank weight passes the digit loop with no iterations and falls back to 1.
			if (weightStr != null && !"".equals(weightStr.trim())) {
				project.Weight = Integer.parseInt(weightStr);
			} else {

				project.Weight = 1;
			}
		}
		project.EntID = GlobalVar.getEntId();
		project.EndDate = endDate;
		if (mResponsible != null)
			project.ResponsibleID = mResponsible.ID;
		if (mSupervision != null)
			project.SupervisionID = mSupervision.ID;
		project.Name = proName;
		project.Operator = GlobalVar.getName();
		project.OperatorID = GlobalVar.getEntUserId();
		// New projects use the generated ID and status 1; edits keep the loaded ID and status.
		project.ID = mProjectDetail == null ? ID : mProjectDetail.ID;
		project.AllowViewMainProject = mAallowViewMainProject;
		project.Status = mProjectDetail == null ? 1
				: mProjectDetail.StatusValue;
		String Description = et_describe.getText().toString();
		// Blank description or target text is left unset rather than sent as an empty string.
		if (Description != null && !"".equals(Description.trim())) {
			project.Description = Description;
		}
		String Target = et_demands.getText().toString();
		if (Target != null && !"".equals(Target.trim())) {
			project.Target = Target;
		}
		GlobalVar.logger.i("devlog123" + project.AllowViewMainProject);
		GlobalVar.logger.d("project.PID" + project.PID);
		map.put("token", GlobalVar.getTokenWithDb());
		// Each part goes to the server as its own JSON string inside the parameter map.
		map.put("project", mGson.toJson(project).toString());
		map.put("informers", mGson.toJson(informers).toString());
		map.put("peripheral", mGson.toJson(mContactList).toString());
		final WebApi web = new WebApi(map, "SaveProject");
		mCustomProgressDialog.show();
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d("devlog " + response);
				mCustomProgressDialog.cancel();
				// ErrorInfo is shown whether or not the save worked; the screen closes only when
				// IsError is false, returning type "edit" and the project ID to the caller.
				if (response != null && response.has("ErrorInfo")) {
					try {
						boolean IsError = response.getBoolean("IsError");
						toastMsg(response.getString("ErrorInfo"));
						if (!IsError) {
							Intent intent = new Intent();
							intent.putExtra("type", "edit");
							intent.putExtra("id", project.ID);
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.back_left_in,
									R.anim.back_right_out);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectAddActivityV2.this, "保存失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else

					web.requestAgain();
			}
		};
		web.request(responseListener, errorListener);
	}

	/**
	 * Sends a termination request with the typed reason; mProjectDetail is non-null here because
	 * the dialog is only built when it is.
	 */
	private void abortProject(String reason) {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", mProjectDetail.ID);
		map.put("eeId", GlobalVar.getEntUserId());
		map.put("reason", reason);
		final WebApi web = new WebApi(map, "AbortProject");
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response != null && response.has("ErrorInfo")) {
					{
						try {
							toastMsg(response.getString("ErrorInfo"));
							boolean IsError = response.getBoolean("IsError");
							// On success the screen closes without setting a result, unlike a
							// successful save.
							if (!IsError) {
								finish();
								overridePendingTransition(R.anim.back_left_in,
										R.anim.back_right_out);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectAddActivityV2.this, "终止失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else
					web.requestAgain();
			}
		};
		web.request(responseListener, errorListener);
	}

	/**
	 * Same request and reply handling as abortProject, sent to CompleteProject instead.
	 */
	private void completeProject(String reason) {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", mProjectDetail.ID);
		map.put("eeId", GlobalVar.getEntUserId());
		map.put("reason", reason);
		final WebApi web = new WebApi(map, "CompleteProject");
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response != null && response.has("ErrorInfo")) {
					{
						try {
							toastMsg(response.getString("ErrorInfo"));
							boolean IsError = response.getBoolean("IsError");
							if (!IsError) {
								finish();
								overridePendingTransition(R.anim.back_left_in,
										R.anim.back_right_out);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectAddActivityV2.this, "完成失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else
					web.requestAgain();
			}
		};
		web.request(responseListener, errorListener);
	}

	/**
	 * Returns the date i days after the calendar's current date as yyyy-MM-dd.
	 */
	private String getData(int i) {

		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// 设置为i天之后的时间；Calendar 会自动进位到下个月或下一年
		calendar.set(Calendar.DAY_OF_MONTH, currentDay + i);

		// After the roll-over, day 28 plus 7 in a 30-day month reads back as day 5 of the next
		// month.
		int newDay = calendar.get(Calendar.DATE);

		// Calendar months count from zero, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;

		int year = calendar.get(Calendar.YEAR);

		String dateA = newDay + "";

		String datemonth;
		// Day and month are zero-padded to two digits, so day 5 becomes "05", keeping the text
		// comparable with the picker's dates.
		if (newDay < 10) {
			dateA = "0" + dateA;
		}

		datemonth = month + "";

		if (month < 10) {

			datemonth = "0" + datemonth;
		}

		return year + "-" + datemonth + "-" + dateA;
	}

	/**
	 * Loads the informer IDs for the current project and appends each as an ID-only Employee to
	 * mInformers.
	 */
	private void getProjectInformerList() {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", mProjectDetail.ID);
		final WebApi web = new WebApi(map, "GetProjectInformerList", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				Log.v("this", "   response         " + response);
				mCustomProgressDialog.cancel();
				if (response != null) {
					for (int i = 0; i < response.length(); i++) {
						try {
							Log.v("this",
									" response.length()      "
											+ response.length());
							// The reply is an array of plain ID strings, not objects, so each item
							// is read with getString.
							String id = response.getString(i);
							Employee emp = new Employee();
							emp.ID = id;
							mInformers.add(emp);
							Log.v("this",
									"   emp.ID         " + response.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectAddActivityV2.this, "获取知会人失败", Toast.LENGTH_SHORT)
							.show();
					mCustomProgressDialog.cancel();
				} else
					web.arrayRequestAgain();
			}
		};
		web.arrayRequest(responseListener, errorListener);

	}

}
