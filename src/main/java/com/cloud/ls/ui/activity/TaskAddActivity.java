/*
 * Builds and submits a task form, either creating a new temporary task or editing an existing one.
 * Server calls go through WebApi requests whose error listeners retry, plus one plain HTTP call
 * that fetches a fresh id. onCreate binds the views, then init reads the launching Intent and
 * takes one of several start paths: copy from a passed tempMap, edit by tempID, reuse a
 * QUES_TaskID, or ask the server for a new id. That id reaches mHandler, and only then is the
 * voice recording view attached. The shared mTempTask, the executor, informer and supervisor
 * choices, the files list and personnelIds are filled by init, the network callbacks and
 * onActivityResult, and are read when the done button calls addTempTask or updateTask; the title
 * text decides which of the two runs.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.TaskAddExternalPersonnelAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.TempTask;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.bean.task.TaskUpdate;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayUploadView;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ScreenUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAddActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private TextView tv_title;
	private EditText et_taskname;
	private TextView et_executor;
	private TextView et_supervisord;
	private TextView et_informer;
	private EditText et_instructions;
	private EditText et_project;
	private EditText et_weight;
	private TextView tv_actual_start_date;
	private TextView tv_end_date;
	private RelativeLayout rl_executor;
	private RelativeLayout rl;
	private RelativeLayout rl_supervisord;
	private RelativeLayout rl_informer;
	/**
	 * rl_content is handed to each recording view as it is built, while rl holds the recording
	 * view itself.
	 */
	private RelativeLayout rl_content;
	private RelativeLayout rl_project;
	private RelativeLayout rl_weight;
	private CheckBox cb_is_supervision;
	private RelativeLayout rl_project_peripheral_personnel;
	private ListView lv_project_peripheral_personnel;
	
	private ImageView ib_files;

	private Button btn_clear_name;
	private Button btn_back;
	private Button btn_done;

	/**
	 * Request codes for the employee picker, matched in onActivityResult; code 100 is used
	 * separately for the attachments screen.
	 */
	private final static int REQUEST_CODE_EXECUTOR = 17;
	private final static int REQUEST_CODE_SUPERVIDORD = 18;
	private final static int REQUEST_CODE_INFORMER = 19;

	/**
	 * Picker results. Only the ID of each Employee is sent to the server, and the names are shown
	 * joined in the text fields. Both lists stay null until chosen or loaded, and a null list is
	 * sent as an empty JSON array.
	 */
	private ArrayList<Employee> mInformers;
	private ArrayList<Employee> mExecutors;
	/**
	 * Defaults to the current user in init. Its ID becomes supervisorId on submit, and the
	 * supervisor picker result replaces it.
	 */
	private Employee mSupervisor;

	private Project mProject;
	/**
	 * Single model object filled step by step. Its id comes from init, mHandler or getTask, the
	 * form fields are copied in only on submit, and the whole object is then serialized as JSON.
	 */
	private TempTask mTempTask;
	/**
	 * Set only on the tempMap path of init and sent as taskExecutorId by addTempTask; otherwise it
	 * stays null.
	 */
	String ExecuteId;
	ArrayList<ExternalPersonnel> externalPersonnels;
	/**
	 * Ids of the ticked peripheral personnel. The list is created on the first non-empty load and
	 * is sent as the peripheral JSON only when it holds at least one id.
	 */
	private ArrayList<String> personnelIds;

	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	/**
	 * Attachments shown by TaskFilesActivity. The fetch callbacks append to it, and the result
	 * from that screen replaces it whole.
	 */
	private ArrayList<Files> files;

	/**
	 * Shared "yyyy-MM-dd HH:mm" format. Its fixed-width, zero-padded fields let the submit methods
	 * compare two times as plain strings.
	 */
	private SimpleDateFormat mYmdFormat;
	/**
	 * Used only by getData, which moves it forward on every call.
	 */
	private Calendar calendar;
	/**
	 * When non-null, this marks a question-driven task: isQuestionCall becomes 1 and the id is
	 * sent as questionId.
	 */
	private String mQuestionId;

	/**
	 * Set when editing, or taken from mTempTask.id when attachments are first opened, and passed
	 * to the files screen as RecID.
	 */
	private String taskId;

	private String mMeetingId;

	/**
	 * Its presence, not its value, marks a task started from a meeting: isFromMeeting becomes 1,
	 * Status 8 is set, and the help broadcast is skipped.
	 */
	private String fromActivity;

	/**
	 * Comes from the Intent when a meeting id is present, or from the loaded task in getTask;
	 * mProject.ID overrides it when a project was passed.
	 */
	private String ProjectID;
	/**
	 * Optional extras. updateTask sends them only when all three are present, and otherwise sends
	 * the form times.
	 */
	private String StartDate;
	private String EndDate;
	private String SelDate;

	/**
	 * Created in mHandler, in init or in GetVoiceRec; onDestroy releases whichever instance is
	 * current.
	 */
	private MyMediaPlayUploadView mediaPlayView;

	private final String DATEPICKER_TAG = "DATEPICKER_TAG";
	private final String DATEEND_TAG = "DATEEND_TAG";
	private final String TIMEPICKER_TAG = "TIMEPICKER_TAG";
	private final String TIMEEND_TAG = "TIMEEND_TAG";

	// 为获取的taskID添加临时语音
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only message 1 is handled. Both getNewId and the QUES_TaskID path in init post it
			// with the id as obj, so the view work below runs on the thread that owns this
			// handler.
			if (1 == msg.what)
			{
				TaskAddActivity.this.mCustomProgressDialog.dismiss();

				String id = (String) msg.obj;
				GlobalVar.logger.i("id=" + id);
				// A null id means getNewId failed, so a GUID is generated locally and the task can
				// still go ahead.
				if (id == null)
				{
					mTempTask.id = GUIDCreator.generate();
				} else
				{
					// getNewId appends a line separator to every line it reads, so a quoted reply
					// ends with the closing quote plus that separator, and cutting two characters
					// from the end removes both. For example, a quote, abc, a quote and a newline
					// (six characters) become abc through substring(1, 4).
					if (id.contains("\""))
					{
						id = id.substring(1, id.length() - 2);
					}
					mTempTask.id = id;
				}
				
				// The current user is recorded as both sponsor and operator of the new task.
				mTempTask.sponsorId=GlobalVar.getEntUserId();
				mTempTask.operatorID=GlobalVar.getEntUserId();
				mTempTask.operator=GlobalVar.getName();

				// The recording view is created only now because it is bound to mTempTask.id, and
				// recordings made in it belong to that id.
				mediaPlayView = new MyMediaPlayUploadView(TaskAddActivity.this, null, true, rl_content, mTempTask.id);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				rl.addView(mediaPlayView, lp);

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_add);
		initView();

		init();
	}

	/**
	 * Reads the launching Intent and sets up the form. It first fills defaults, then takes one of
	 * the id paths below, and handles project data last, whichever path ran.
	 */
	private void init()
	{

		calendar = Calendar.getInstance();
		// Defaults: the current user is the supervisor, and the title is the user name, the
		// current time in brackets and a fixed suffix.
		mYmdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		et_supervisord.setText(GlobalVar.getName());
		mSupervisor = new Employee();
		mSupervisor.ID = GlobalVar.getEntUserId();

		StringBuffer sb = new StringBuffer();
		sb.append(GlobalVar.getName()).append("【" + mYmdFormat.format(new Date()) + "】").append("指派任务");
		et_taskname.setText(sb.toString());

		Intent intent = getIntent();
		String date = intent.getStringExtra("Date");
		mQuestionId = intent.getStringExtra("QuestionID");
		if (date == null)
		{
			tv_actual_start_date.setText(mYmdFormat.format(new Date(System.currentTimeMillis())));
		} else
		{
			tv_actual_start_date.setText(mYmdFormat.format(new Date(System.currentTimeMillis())));
		}

		// The end field is computed by DateTimePickerUtils.getAfterDate from the Date extra with
		// an offset of 1; that extra may be null here.
		tv_end_date.setText(DateTimePickerUtils.getAfterDate(date, "yyyy-MM-dd HH:mm", 1, true));

		StartDate = intent.getStringExtra("StartDate");
		EndDate = intent.getStringExtra("EndDate");
		SelDate = intent.getStringExtra("SelDate");

		// The dialog must exist before the paths below, since getTempFilesByRecID and getNewId
		// show it at once.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		String id = intent.getStringExtra("tempID");
		String ques_taskid = intent.getStringExtra("QUES_TaskID");
		mTempTask = new TempTask();

		files = new ArrayList<Files>();
		// Copy path: a serialized tempMap prefills the form from an earlier temporary task.
		// InformerIds must be present whenever tempMap is non-null, and IsDivide must be in the
		// map, because both are used without a null check.
		if (intent.hasExtra("tempMap"))
		{
			HashMap<String, Object> tempMap = (HashMap<String, Object>) intent.getSerializableExtra("tempMap");
			
			if (tempMap != null)
			{
				int FilesCount = intent.getIntExtra("FilesCount", 0);
				String InformerName = intent.getStringExtra("InformerName");
				ArrayList<String> InformerIds = intent.getStringArrayListExtra("InformerIds");
				et_taskname.setText((String) tempMap.get("Title"));
				et_supervisord.setText(GlobalVar.getName());
				mSupervisor = new Employee();
				mSupervisor.ID = GlobalVar.getEntUserId();
				
				et_informer.setText(InformerName);
				mInformers = new ArrayList<Employee>();
				
				for (int i = 0; i < InformerIds.size(); i++)
				{
					Employee emp = new Employee();
					emp.ID = InformerIds.get(i);
					mInformers.add(emp);
				}
				
				int IsDivide = (Integer) tempMap.get("IsDivide");
				mTempTask.IsDivide=IsDivide;

				String BeginTime = (String) tempMap.get("BeginTime");
				ExecuteId = (String) tempMap.get("ExecuteId");
				tv_actual_start_date.setText(BeginTime);
				String EndTime = (String) tempMap.get("EndTime");
				tv_end_date.setText(EndTime);
				String Demands = (String) tempMap.get("Demands");
				// A Demands text ending in "null", such as the literal "null", is shown as empty.
				if (Demands == null || Demands.endsWith("null"))
				{
					Demands = "";
				}
				et_instructions.setText(Demands);
				
				// The task reuses the temp task's ID, so its stored attachments and recordings are
				// fetched under that id.
				id = (String) tempMap.get("ID");
				getTempFilesByRecID(id);
				mTempTask.id = id;
				// When attachments are counted, GetVoiceRec builds the recording view from the
				// server reply; when there are none, an empty view is attached right away.
				if (FilesCount > 0)
				{
					GetVoiceRec(id);
				}else{
					mediaPlayView = new MyMediaPlayUploadView(mContext, null, true, rl_content, mTempTask.id);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					rl.removeAllViews();
					rl.addView(mediaPlayView, lp);
				}
				
			} else
			{
				// A tempMap extra that decodes to null falls back to requesting a fresh id.
				getNewId();
			}

		} else
		{
			// Without tempMap, a tempID means edit mode. Otherwise a QUES_TaskID is reused as the
			// task id, and when that is absent too a new id is requested.
			if (id == null)
			{
				if (ques_taskid != null)
				{
					if (ques_taskid.contains("\""))
					{
						// Only one character is cut from each end here, because this extra has no
						// trailing separator. An unquoted id skips this block and is used as it
						// is.
						ques_taskid = ques_taskid.substring(1, ques_taskid.length() - 1);
					}
					getTempFilesByRecID(ques_taskid);
					// Posting to mHandler reuses the same setup as a server-issued id, including
					// the recording view.
					mHandler.sendMessage(mHandler.obtainMessage(1, ques_taskid));
				} else
				{
					getNewId();
				}
				
			} else
			{
				// Edit mode: onClick later checks the title text set here to choose updateTask.
				// The task, its recordings and its attachments are loaded by three separate
				// requests.
				taskId = id;
				tv_title.setText("编辑任务");
				getTask(id);
				GetVoiceRec(id);
				getFileById(id);
			}
			// An Executor extra preselects one executor and resets the supervisor to the current
			// user.
			Employee mEmployee = (Employee) intent.getSerializableExtra("Executor");
			if (mEmployee != null)
			{
				et_supervisord.setText(GlobalVar.getName());
				et_executor.setText(mEmployee.Name);
				mSupervisor = new Employee();
				mSupervisor.ID = GlobalVar.getEntUserId();
				mExecutors = new ArrayList<Employee>();
				mExecutors.add(mEmployee);
				
			}

			if (mQuestionId != null)
			{
				String description = intent.getStringExtra("Description");
				if (description == null || description.endsWith("null"))
				{
					description = "";
				}
				et_instructions.setText(description);
				// The title becomes the Class extra followed by at most the first 20 characters of
				// the description, in quotes with an ellipsis, so a 25-character description keeps
				// only its first 20. Class must be present, because the StringBuilder is built
				// from it directly.
				if (description.length() >= 20)
				{
					description = description.substring(0, 20);
				}
				String className = intent.getStringExtra("Class");
				et_taskname.setText(new StringBuilder(className).append("\"").append(description).append("...\"").toString());
			}
			
			mMeetingId = intent.getStringExtra("MeetingId");
			if (mMeetingId != null)
			{
				ProjectID = intent.getStringExtra("ProjectID");
			}
			
			fromActivity = intent.getStringExtra("fromActivity");
		}

		// Without a Project extra, the project, weight and peripheral rows are hidden and the
		// submit methods skip their checks; with one, the peripheral list is loaded.
		mProject = (Project) intent.getSerializableExtra("Project");
		if (mProject == null)
		{
			rl_project.setVisibility(View.GONE);
			rl_weight.setVisibility(View.GONE);
			rl_project_peripheral_personnel.setVisibility(View.GONE);
			lv_project_peripheral_personnel.setVisibility(View.GONE);
		} else
		{
			et_project.setText(mProject.Name);
			getExternalPersonnels(mProject.ID);
		}
	}

	/**
	 * Asks the server for a new task id on a background thread, and shows the progress dialog
	 * until mHandler receives the result.
	 */
	private void getNewId()
	{
		mCustomProgressDialog.show();
		// The request runs off the main thread, and its result reaches the UI only through
		// mHandler. On any exception a null id is sent, so the handler dismisses the dialog and
		// generates an id locally.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				BufferedReader in = null;
				try
				{
					HttpClient client = new DefaultHttpClient();
					// The current time is added as parameter n, so each request URL differs.
					HttpGet request = new HttpGet(com.cloud.ls.config.WSUrl.getInstance().WEBAPI_URL + "TempTask/getnewid?n=" + System.currentTimeMillis());

					HttpResponse response = client.execute(request);
					in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// Every line, the last included, is followed by the platform separator, which
					// the handler cuts off for quoted ids.
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null)
					{
						sb.append(line + NL);
					}
					in.close();
					String id = sb.toString();

					mHandler.sendMessage(mHandler.obtainMessage(1, id));

				} catch (Exception e)
				{
					mHandler.sendMessage(mHandler.obtainMessage(1, null));
				} finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						} catch (IOException e)
						{
						}
					}
				}

			}
		}).start();

	}

	/**
	 * Binds all views, lets EditTextUtil adapt the line count of the instructions field, and
	 * registers this activity as the click listener.
	 */
	private void initView()
	{
		et_taskname = (EditText) findViewById(R.id.et_taskname);
		et_executor = (TextView) this.findViewById(R.id.et_executor);
		et_supervisord = (TextView) this.findViewById(R.id.et_supervisord);
		et_informer = (TextView) this.findViewById(R.id.et_informer);
		et_project = (EditText) this.findViewById(R.id.et_project);
		et_weight = (EditText) this.findViewById(R.id.et_weight);
		et_instructions = (EditText) this.findViewById(R.id.et_instructions);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		lv_project_peripheral_personnel = (ListView) this.findViewById(R.id.lv_project_peripheral_personnel);

		tv_actual_start_date = (TextView) this.findViewById(R.id.tv_actual_start_date);
		tv_end_date = (TextView) this.findViewById(R.id.tv_end_date);
		ib_files = (ImageView) this.findViewById(R.id.ib_files);

		cb_is_supervision = (CheckBox) this.findViewById(R.id.cb_is_supervision);

		rl_executor = (RelativeLayout) this.findViewById(R.id.rl_executor);
		rl_supervisord = (RelativeLayout) this.findViewById(R.id.rl_supervisord);
		rl_informer = (RelativeLayout) this.findViewById(R.id.rl_informer);
		rl_project = (RelativeLayout) this.findViewById(R.id.rl_project);
		rl_weight = (RelativeLayout) this.findViewById(R.id.rl_weight);
		rl_project_peripheral_personnel = (RelativeLayout) this.findViewById(R.id.rl_project_peripheral_personnel);
		rl = (RelativeLayout) this.findViewById(R.id.rl);
		rl_content = (RelativeLayout) this.findViewById(R.id.rl_content);

		btn_clear_name = (Button) this.findViewById(R.id.btn_clear_name);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_done = (Button) this.findViewById(R.id.btn_done);

		EditTextUtil.selfAdaptionLines(et_instructions);
		initOnClickListener();
	}

	private void initOnClickListener()
	{
		tv_actual_start_date.setOnClickListener(this);
		tv_end_date.setOnClickListener(this);
		btn_clear_name.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		rl_executor.setOnClickListener(this);
		rl_informer.setOnClickListener(this);
		rl_supervisord.setOnClickListener(this);
		btn_done.setOnClickListener(this);
		ib_files.setOnClickListener(this);
	}

	/**
	 * Handles every registered click. The done button picks updateTask or addTempTask by the title
	 * text, which init changes only in edit mode.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent;

		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				break;
			case R.id.btn_done:
				if ("编辑任务".equals((tv_title.getText().toString())))
				{
					updateTask();
				} else
				{
					addTempTask();
				}
				break;

			case R.id.tv_end_date:
				DateTimePickerUtils.selectActualTime(this, tv_end_date, null, tv_end_date.getText().toString());
				break;

			case R.id.ib_files:
				intent = new Intent(this, TaskFilesActivity.class);
				// Attachments need a record id: a new task uses the temp id, and with neither id
				// nothing opens.
				if (taskId == null && mTempTask != null)
				{
					taskId = mTempTask.id;
				} else if (taskId == null && mTempTask == null)
				{
					return;
				}
				intent.putExtra("RecID", taskId);
				// Request code 100 brings the edited files list back through onActivityResult.
				intent.putExtra("BusinessType", 1);
				intent.putExtra("Files", files);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			case R.id.rl_informer:
				intent = new Intent(this, EmployeeHomeAvtivity.class);
				if (mInformers != null)
				{
					intent.putExtra("EmployeeList", mInformers);
				}
				intent.putExtra("isChoose", 2);
				startActivityForResult(intent, REQUEST_CODE_INFORMER);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			case R.id.btn_clear_name:
				et_taskname.setText("");
				break;

			case R.id.rl_executor:
				intent = new Intent(this, EmployeeHomeAvtivity.class);
				// isChoose is 2 for executors and informers and 1 for the supervisor; the current
				// list goes along with the executor and informer requests.
				intent.putExtra("isChoose", 2);
				if (mExecutors != null)
				{
					intent.putExtra("EmployeeList", mExecutors);
				}
				startActivityForResult(intent, REQUEST_CODE_EXECUTOR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				break;

			case R.id.rl_supervisord:

				intent = new Intent(this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				startActivityForResult(intent, REQUEST_CODE_SUPERVIDORD);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				break;

			case R.id.tv_actual_start_date:
				DateTimePickerUtils.selectActualTime(this, tv_actual_start_date, null, tv_actual_start_date.getText().toString());
				break;
		}

	}

	/**
	 * Validates the form in order, stopping at the first failure with a toast, then sends AddTask
	 * and finishes on success. mTempTask is filled as each check passes, so a failed check leaves
	 * the fields before it already updated.
	 */
	private void addTempTask()
	{

		String name = et_taskname.getText().toString();
		if (name == null || "".equals(name.trim()))
		{
			toastMsg("请输入任务名");
			return;
		}
		mTempTask.name = name;

		String executor = et_executor.getText().toString();
		ArrayList<String> executors = new ArrayList<String>();
		// The check is on the displayed text. The id list is built from mExecutors and stays empty
		// if that list is null.
		if (executor == null || "".equals(executor.trim()))
		{
			toastMsg("请选择责任人");
			return;
		} else
		{
			if (mExecutors != null)
			{
				for (Employee emp : mExecutors)
				{
					executors.add(emp.ID);
				}
			}
		}

		String supervisord = et_supervisord.getText().toString();
		if (supervisord == null || "".equals(supervisord.trim()))
		{
			toastMsg("请选择督导人");
			return;
		} else
		{
			mTempTask.supervisorId = mSupervisor.ID;
		}

		ArrayList<String> informers = new ArrayList<String>();
		if (mInformers != null)
		{
			for (Employee emp : mInformers)
			{
				informers.add(emp.ID);
			}
		}

		String start_date = tv_actual_start_date.getText().toString();
		if (start_date == null || "".equals(start_date.trim()))
		{
			toastMsg("请选择开始日期");
			return;
		}
		mTempTask.startTime = start_date;

		String end_date = tv_end_date.getText().toString();

		if (end_date == null || "".equals(end_date.trim()))
		{
			toastMsg("请选择结束日期");
			return;
		}
		mTempTask.endTime = end_date;
		// Both times use the zero-padded "yyyy-MM-dd HH:mm" form, so string order matches time
		// order. A 09:00 start and a 10:00 end on the same day first differ at the digits 0 and 1,
		// so the start sorts first and the check passes.
		if (mTempTask.startTime.compareToIgnoreCase(mTempTask.endTime) > 0)
		{
			toastMsg("结束时间不能早于开始时间");
			return;
		}

		String instructions = et_instructions.getText().toString();
		if (instructions == null)
			instructions = "";

		// ProjectID from a meeting is the default, and mProject.ID overrides it below when a
		// project was passed.
		mTempTask.projectID = ProjectID;
		mTempTask.demands = instructions;

		if (mProject != null)
		{
			String project = et_project.getText().toString();
			if (project == null || "".equals(project.trim()))
			{
				toastMsg("请填写项目名字");
				return;
			} else
			{
				mTempTask.projectID = mProject.ID;
			}

			// Weight must be at most three characters, the first 1 to 9 and the rest 0 to 9, so it
			// lies between 1 and 999. "105" passes and parses to 105, "05" fails on its first
			// character and "1a" fails on its second.
			String weight = et_weight.getText().toString();
			if (weight == null || "".equals(weight.trim()))
			{
				toastMsg("请填写权重");
				return;
			} else if (weight.length() > 3)
			{
				toastMsg(mResources.getString(R.string.task_weight));
				return;
			} else
			{
				for (int i = 0; i < weight.length(); i++)
				{
					String s = weight.subSequence(i, i + 1).toString();

					if (i == 0)
					{
						if (!s.matches("^[1-9]*$"))
						{// 首位非0
							toastMsg("请输入正确的权重");
							return;
						}
					}

					if (!s.matches("^[0-9]*$"))
					{

						toastMsg("请输入正确的权重");
						return;
					}
				}
			}
			mTempTask.Weight = Integer.parseInt(weight);
		}

		int isQuestionCall;
		if (mQuestionId == null)
		{
			isQuestionCall = 0;
		} else
		{
			isQuestionCall = 1;
		}

		if (cb_is_supervision.isChecked())
		{
			mTempTask.isSupervision = 1;
		} else
		{
			mTempTask.isSupervision = 0;
		}
		
		mTempTask.sponsorId=GlobalVar.getEntUserId();
		if (mProject != null)
		{
			mTempTask.projectID = mProject.ID;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());

		// Meeting origin is marked both in the request and by Status 8 on the task itself, which
		// is set before the task is serialized just below.
		if (fromActivity != null)
		{
			map.put("isFromMeeting", 1);
			mTempTask.Status = 8;
		} else
		{
			map.put("isFromMeeting", 0);
		}
		// The task and the id lists are sent as JSON strings inside the parameter map, not as
		// nested objects.
		map.put("tempTask", mGson.toJson(mTempTask).toString());
		map.put("executors", mGson.toJson(executors).toString());
		map.put("informers", mGson.toJson(informers).toString());
		map.put("entID", GlobalVar.getEntId());
		map.put("emId", GlobalVar.getEntUserId());

		// For a new task the start time is also sent as the selected date.
		map.put("startDate", mTempTask.startTime);
		map.put("taskExecutorId", ExecuteId);
		map.put("endDate", mTempTask.endTime);
		map.put("selDate", mTempTask.startTime);

		if (personnelIds != null && personnelIds.size() > 0)
		{
			map.put("peripheral", mGson.toJson(personnelIds).toString());
		}

		if (mMeetingId != null)
		{
			map.put("meetingId", mMeetingId);
		}
		if (mQuestionId != null)
		{
			map.put("questionId", mQuestionId);
		}
		map.put("isQuestionCall", isQuestionCall);
		final WebApi web = new WebApi(map, "AddTask");

		mCustomProgressDialog.show();
		
		if(personnelIds!=null){
			personnelIds.size();
		}
		
		
		// Success needs both an ErrorInfo key and IsError false. A reply without ErrorInfo only
		// closes the dialog and leaves the form open.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				TaskAddActivity.this.mCustomProgressDialog.cancel();
				GlobalVar.logger.d(response);

				if (response != null)
				{
					if (response.has("ErrorInfo"))
					{
						try
						{
							boolean IsError = response.getBoolean("IsError");
							if (!IsError)
							{
								
								TaskAddActivity.this.toastMsg("添加成功");
								
								// The help broadcast with Type 3 is sent only for tasks not
								// started from a meeting.
								if (fromActivity == null)
								{
									Intent intent = new Intent();
									intent.putExtra("Type", 3);
									intent.setAction("ltools.action.chat.help");
									TaskAddActivity.this.sendBroadcast(intent);
								}
								
								// A meeting caller gets the new task's id, title and start time
								// back as the result.
								if (mMeetingId != null)
								{
									Intent intent = new Intent(TaskAddActivity.this, MeetingMinutesActivity.class);
									intent.putExtra("ID", mTempTask.id);
									intent.putExtra("Title", mTempTask.name);
									intent.putExtra("Time", mTempTask.startTime);
									TaskAddActivity.this.setResult(RESULT_OK, intent);
								}
								TaskAddActivity.this.finish();
							} else
							{
								TaskAddActivity.this.toastMsg(response.getString("ErrorInfo"));
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		};

		// count belongs to this listener instance, so each submit starts from zero. An error
		// retries while count, read before the increment, is at most TRY_CONNECT_COUNT: with a
		// value of 2, errors at counts 0, 1 and 2 retry, and the fourth error shows the failure
		// toast, four requests in all.
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error)
			{
				GlobalVar.logger.d(error.getMessage());
				if (count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(TaskAddActivity.this, "保存失败", Toast.LENGTH_SHORT).show();

					TaskAddActivity.this.mCustomProgressDialog.cancel();
				} else
				{
					web.requestAgain();
				}

			}
		};

		web.request(listener, errorListener);
	}

	/**
	 * Only RESULT_OK results are used, so a cancelled screen leaves the previous selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_CODE_EXECUTOR:

					// Chosen names are joined with commas, so A and B show as "A,B". A null extra
					// leaves the old text but sets the list to null.
					mExecutors = (ArrayList<Employee>) data.getSerializableExtra("Employee");
					if (mExecutors != null)
					{
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < mExecutors.size(); i++)
						{
							if (i > 0)
							{
								sb.append(",");
							}
							sb.append(mExecutors.get(i).Name);
						}

						et_executor.setText(sb.toString());
					}

					break;
				case REQUEST_CODE_SUPERVIDORD:
					mSupervisor = (Employee) data.getSerializableExtra("Employee");
					if (mSupervisor != null)
					{
						et_supervisord.setText(mSupervisor.Name);
					}
					break;
				case REQUEST_CODE_INFORMER:
					mInformers = (ArrayList<Employee>) data.getSerializableExtra("Employee");
					if (mInformers != null)
					{
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < mInformers.size(); i++)
						{
							if (i > 0)
							{
								sb.append(",");
							}
							sb.append(mInformers.get(i).Name);
						}

						et_informer.setText(sb.toString());
					}
					break;

				case 100:
					// The files screen returns the whole list, which replaces the current one.
					files = (ArrayList<Files>) data.getSerializableExtra("Files");
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Loads the attachments stored for a temporary task record and appends them to files, using
	 * the array form of WebApi because the reply is a JSON array.
	 */
	private void getTempFilesByRecID(String id)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("recId", id);
		mCustomProgressDialog.show();
		final WebApi web = new WebApi(map, "GetTempFilesByRecID", true);

		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				GlobalVar.logger.d(response);
				TaskAddActivity.this.mCustomProgressDialog.cancel();
				if (response != null)
				{
					Files[] file = mGson.fromJson(response.toString(), Files[].class);

					// This appends rather than replaces, so this method and getFileById can both
					// add to the same list.
					for (Files fi : file)
					{
						files.add(fi);
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error)
			{
				GlobalVar.logger.d(error.getMessage());
				if (count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(TaskAddActivity.this, "获取附件信息失败", Toast.LENGTH_SHORT).show();

					TaskAddActivity.this.mCustomProgressDialog.cancel();
				} else
				{
					web.requestAgain();
				}

			}
		};
		web.arrayRequest(listener, errorListener);

	}

	/**
	 * Returns the shared calendar's date moved by d days as year-month-day, with month and day
	 * padded to two digits: day 5 with d of 3 gives a day part of "08". The calendar is changed in
	 * place, so each call counts from the previous call's result.
	 */
	private String getData(int d)
	{
		int day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, day + d);
		int newDay = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		// A smaller day after the shift is taken as a month rollover, and a month past 12 as a
		// year rollover.
		if (newDay < day)
		{
			month += 1;
		}
		String newDayStr = new StringBuilder().append(newDay).toString();
		if (newDay < 10)
		{
			newDayStr = "0" + newDayStr;
		}
		String monthStr = new StringBuilder().append(month).toString();
		if (month < 10)
		{
			monthStr = "0" + monthStr;
		}
		if (month > 12)
		{
			year++;
		}
		return new StringBuilder().append(year).append("-").append(monthStr).append("-").append(newDayStr).toString();
	}

	/**
	 * Loads the attachments of an existing task for edit mode, sending the enterprise id along
	 * with the record id.
	 */
	private void getFileById(String id)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("recId", id);
		map.put("entId", GlobalVar.getEntId());
		mCustomProgressDialog.show();
		final WebApi web = new WebApi(map, "GetFilesByRecID", true);

		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				GlobalVar.logger.d(response);
				TaskAddActivity.this.mCustomProgressDialog.cancel();
				if (response != null)
				{
					Files[] file = mGson.fromJson(response.toString(), Files[].class);

					for (Files fi : file)
					{
						files.add(fi);
					}

				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error)
			{
				GlobalVar.logger.d(error.getMessage());
				if (count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(TaskAddActivity.this, "获取附件信息失败", Toast.LENGTH_SHORT).show();

					TaskAddActivity.this.mCustomProgressDialog.cancel();
				} else
				{
					web.requestAgain();
				}

			}
		};
		web.arrayRequest(listener, errorListener);

	}

	/**
	 * Loads an existing task for editing and copies it into the form, the selection lists and
	 * mTempTask. This is the only path that sets CreateTime and the sponsor from server data
	 * instead of the current user.
	 */
	private void getTask(String id)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", id);
		map.put("emId", GlobalVar.getEntUserId());

		final WebApi web = new WebApi(map, "GetTempTaskDetailForUpdate");

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				GlobalVar.logger.d(response);
				if (response != null)
				{
					// A reply without Title is ignored, and the form keeps what init put there.
					if (response.has("Title"))
					{
						TaskUpdate mTaskUpdate = mGson.fromJson(response.toString(), TaskUpdate.class);
						et_taskname.setText(mTaskUpdate.Title);
						et_executor.setText(mTaskUpdate.Executors);
						et_supervisord.setText(mTaskUpdate.Supervision);
						et_informer.setText(mTaskUpdate.Informers);
						// Date and time arrive as separate fields and are joined with a space to
						// form the date text.
						tv_actual_start_date.setText(mTaskUpdate.StartDate + " " + mTaskUpdate.StartTime);
						tv_end_date.setText(mTaskUpdate.EndDate + " " + mTaskUpdate.EndTime);

						// The test differs from the one in init. The field is blanked when
						// Demands is null or is exactly "null".
						if (mTaskUpdate.Demands == null || "null".equals(mTaskUpdate.Demands))
						{
							mTaskUpdate.Demands = "";
						}
						et_instructions.setText(mTaskUpdate.Demands);
						// The supervision box is always checked for an edited task.
						cb_is_supervision.setChecked(true);

						// Only ids are known here, so the fields keep the server's joined text as
						// the names.
						mExecutors = new ArrayList<Employee>();
						if (mTaskUpdate.ExecutorIds != null)
						{
							for (int i = 0; i < mTaskUpdate.ExecutorIds.size(); i++)
							{
								String id = mTaskUpdate.ExecutorIds.get(i);
								Employee emp = new Employee();
								emp.ID = id;
								mExecutors.add(emp);
							}
						}

						mInformers = new ArrayList<Employee>();
						if (mTaskUpdate.InformerIds != null)
						{

							for (int i = 0; i < mTaskUpdate.InformerIds.size(); i++)
							{
								Employee emp = new Employee();
								emp.ID = mTaskUpdate.InformerIds.get(i);
								mInformers.add(emp);
							}
						}
						mTempTask.id = mTaskUpdate.ID;
						mSupervisor = new Employee();
						ProjectID = mTaskUpdate.ProjectId;
						mTempTask.CreateTime = mTaskUpdate.CreateTime;
						mTempTask.sponsorId=mTaskUpdate.SponsorId;
						mTempTask.operatorID=mTaskUpdate.SponsorId;
						mTempTask.operator=mTaskUpdate.Sponsor;
						
						mSupervisor.ID = mTaskUpdate.SupervisionId;

					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error)
			{
				GlobalVar.logger.d(error.getMessage());
				// After the retries run out, the done button is hidden, which leaves no way to
				// submit the partly loaded form.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(TaskAddActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
					btn_done.setVisibility(View.GONE);

					TaskAddActivity.this.mCustomProgressDialog.cancel();
				} else
				{
					web.requestAgain();
				}

			}
		};

		web.request(listener, errorListener);

	}

	/**
	 * Runs the same checks and field copying as addTempTask, then sends UpdateTask. It differs in
	 * keeping ProjectID only when non-null, not setting sponsorId, not sending taskExecutorId, and
	 * preferring the StartDate, EndDate and SelDate extras for the date parameters.
	 */
	private void updateTask()
	{
		String name = et_taskname.getText().toString();
		if (name == null || "".equals(name.trim()))
		{
			toastMsg("请输入任务名");
			return;
		}
		mTempTask.name = name;

		String executor = et_executor.getText().toString();
		ArrayList<String> executors = new ArrayList<String>();
		if (executor == null || "".equals(executor.trim()))
		{
			toastMsg("请选择责任人");
			return;
		} else
		{
			if (mExecutors != null)
			{
				for (Employee emp : mExecutors)
				{
					executors.add(emp.ID);
				}
			}
		}

		String supervisord = et_supervisord.getText().toString();
		if (supervisord == null || "".equals(supervisord.trim()))
		{
			toastMsg("请选择督导人");
			return;
		} else
		{
			mTempTask.supervisorId = mSupervisor.ID;
		}

		ArrayList<String> informers = new ArrayList<String>();
		if (mInformers != null)
		{
			for (Employee emp : mInformers)
			{
				informers.add(emp.ID);
			}
		}

		String start_date = tv_actual_start_date.getText().toString();
		if (start_date == null || "".equals(start_date.trim()))
		{
			toastMsg("请选择开始日期");
			return;
		}
		mTempTask.startTime = start_date;

		String end_date = tv_end_date.getText().toString();

		if (end_date == null || "".equals(end_date.trim()))
		{
			toastMsg("请选择结束日期");
			return;
		}
		mTempTask.endTime = end_date;
		if (mTempTask.startTime.compareToIgnoreCase(mTempTask.endTime) > 0)
		{
			toastMsg("结束时间不能早于开始时间");
			return;
		}

		String instructions = et_instructions.getText().toString();
		if (instructions == null)
			instructions = "";
		mTempTask.demands = instructions;

		if (ProjectID != null)
		{
			mTempTask.projectID = ProjectID;
		}

		if (mProject != null)
		{
			String project = et_project.getText().toString();
			if (project == null || "".equals(project.trim()))
			{
				toastMsg("请填写项目名字");
				return;
			} else
			{
				mTempTask.projectID = mProject.ID;
			}

			String weight = et_weight.getText().toString();
			if (weight == null || "".equals(weight.trim()))
			{
				toastMsg("请填写权重");
				return;
			} else if (weight.length() > 3)
			{
				toastMsg(mResources.getString(R.string.task_weight));
				return;
			} else
			{
				for (int i = 0; i < weight.length(); i++)
				{
					String s = weight.subSequence(i, i + 1).toString();

					if (i == 0)
					{
						if (!s.matches("^[1-9]*$"))
						{// 首位非0
							toastMsg("请输入正确的权重");
							return;
						}
					}

					if (!s.matches("^[0-9]*$"))
					{

						toastMsg("请输入正确的权重");
						return;
					}
				}
			}
			mTempTask.Weight = Integer.parseInt(weight);
		}

		int isQuestionCall;
		if (mQuestionId == null)
		{
			isQuestionCall = 0;
		} else
		{
			isQuestionCall = 1;
		}

		if (cb_is_supervision.isChecked())
		{
			mTempTask.isSupervision = 1;
		} else
		{
			mTempTask.isSupervision = 0;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());

		if (fromActivity != null)
		{
			map.put("isFromMeeting", 1);
			mTempTask.Status = 8;
		} else
		{
			map.put("isFromMeeting", 0);
		}

		map.put("tempTask", mGson.toJson(mTempTask).toString());
		map.put("executors", mGson.toJson(executors).toString());
		map.put("informers", mGson.toJson(informers).toString());
		map.put("entID", GlobalVar.getEntId());
		map.put("emId", GlobalVar.getEntUserId());

		// The extras are used only when all three are present. Otherwise the form's start and end
		// are sent, with the start also sent as selDate.
		if (StartDate != null && EndDate != null && SelDate != null)
		{
			map.put("startDate", StartDate);
			map.put("endDate", EndDate);
			map.put("selDate", SelDate);
		} else
		{
			map.put("startDate", mTempTask.startTime);
			map.put("endDate", mTempTask.endTime);
			map.put("selDate", mTempTask.startTime);
		}

		map.put("isQuestionCall", isQuestionCall);
		if (mQuestionId != null)
		{
			map.put("questionId", mQuestionId);
		}
		if (mMeetingId != null)
		{
			map.put("meetingId", mMeetingId);
		}

		if (personnelIds != null && personnelIds.size() > 0)
		{
			map.put("peripheral", mGson.toJson(personnelIds).toString());
		}

		final WebApi web = new WebApi(map, "UpdateTask");

		mCustomProgressDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				TaskAddActivity.this.mCustomProgressDialog.cancel();
				GlobalVar.logger.d(response);

				if (response != null)
				{
					if (response.has("ErrorInfo"))
					{
						try
						{
							boolean IsError = response.getBoolean("IsError");
							// On success the caller gets RESULT_OK, and the broadcast still goes
							// out for tasks not started from a meeting.
							if (!IsError)
							{
								TaskAddActivity.this.toastMsg("保存成功");
								Intent intent = new Intent();
								TaskAddActivity.this.setResult(RESULT_OK, intent);
								TaskAddActivity.this.finish();
								if (fromActivity == null)
								{
									Intent intent1 = new Intent();
									intent1.putExtra("Type", 3);
									intent1.setAction("ltools.action.chat.help");
									TaskAddActivity.this.sendBroadcast(intent1);
								}
							} else
							{
								TaskAddActivity.this.toastMsg(response.getString("ErrorInfo"));
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error)
			{
				GlobalVar.logger.d(error.getMessage());
				if (count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(TaskAddActivity.this, "保存失败", Toast.LENGTH_SHORT).show();

					TaskAddActivity.this.mCustomProgressDialog.cancel();
				} else
				{
					web.requestAgain();
				}

			}
		};

		web.request(listener, errorListener);
	}

	/**
	 * Loads the project's peripheral personnel into a checkbox list. An empty reply hides the
	 * list, and each tick adds or removes an id in personnelIds.
	 */
	private void getExternalPersonnels(String id)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", id);
		final WebApi web = new WebApi(map, "GetProjectPeripheral", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				GlobalVar.logger.d(response);
				if (response != null)
				{
					ExternalPersonnel[] personnels = mGson.fromJson(response.toString(), ExternalPersonnel[].class);
					if (personnels.length == 0)
					{
						rl_project_peripheral_personnel.setVisibility(View.GONE);
						lv_project_peripheral_personnel.setVisibility(View.GONE);
					} else
					{
						externalPersonnels = new ArrayList<ExternalPersonnel>();
						for (ExternalPersonnel externalPersonnel : personnels)
						{
							externalPersonnels.add(externalPersonnel);
						}

						// An existing personnelIds list is kept, so ids chosen before a reload
						// stay selected.
						if (personnelIds == null)
						{
							personnelIds = new ArrayList<String>();
						}

						TaskAddExternalPersonnelAdapter tAdapter = new TaskAddExternalPersonnelAdapter(mContext, externalPersonnels);
						lv_project_peripheral_personnel.setAdapter(tAdapter);
						// The list gets a fixed height from its item count through
						// setListViewHeightBasedOnChildren.
						setListViewHeightBasedOnChildren(lv_project_peripheral_personnel);
						tAdapter.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// The row tag carries the row's position and checkbox. The
								// checkbox state after the click decides between add and remove,
								// and contains guards the removal.
								TaskAddExternalPersonnelAdapter.Item item = (TaskAddExternalPersonnelAdapter.Item) view.getTag();
								String pid = externalPersonnels.get(item.position).ID;
								if (item.checkbox.isChecked())
								{
									personnelIds.add(pid);
								} else
								{
									if (personnelIds.contains(pid))
									{
										personnelIds.remove(pid);
									}
								}

								GlobalVar.logger.d(personnelIds.size());
							}
						});
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// This listener retries with arrayRequestAgain and only shows a toast at the end,
				// without touching the progress dialog.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(TaskAddActivity.this, "获取外围人员失败", Toast.LENGTH_SHORT).show();
				} else
				{
					web.arrayRequestAgain();
				}

			}
		};
		web.arrayRequest(responseListener, errorListener);
	}

	/**
	 * @param listView
	 *            校正ListView高度
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		// Each row counts as 50 dp, converted to pixels after ScreenUtils.initScreen, plus one
		// divider between each pair of rows, so 3 rows give 3 row heights and 2 dividers. The
		// total is truncated to int after each addition.
		int totalHeight = 0;
		ScreenUtils.initScreen(this);
		for (int i = 0; i < listAdapter.getCount(); i++)
		{ // listAdapter.getCount()返回数据项的数目
			float itemHeight = ScreenUtils.dp2px(50);
			totalHeight += itemHeight; // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Stops playback and releases the recording view's resources when the screen closes; if the
	 * view was never created, nothing is done.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mediaPlayView != null)
		{
			mediaPlayView.stop();
			mediaPlayView.onRecover();// 回收资源
		}

	}

	/**
	 * Fetches the recordings for the given id and replaces the content of rl with a new recording
	 * view holding them. removeAllViews leaves only one such view, even when an empty one was
	 * attached earlier.
	 */
	private void GetVoiceRec(final String mTaskID)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("recId", mTaskID);
		final WebApi web = new WebApi(map, "GetVoiceRec", true);

		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>()
		{

			@Override
			public void onResponse(JSONArray response)
			{
				GlobalVar.logger.d(response);
				if (response != null)
				{
					VoiceRec[] voice = mGson.fromJson(response.toString(), VoiceRec[].class);
					ArrayList<VoiceRec> vr = new ArrayList<VoiceRec>();
					for (VoiceRec voiceRec : voice)
					{
						vr.add(voiceRec);
					}

					mediaPlayView = new MyMediaPlayUploadView(mContext, vr, true, rl_content, mTaskID);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					rl.removeAllViews();
					rl.addView(mediaPlayView, lp);

				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error)
			{
				GlobalVar.logger.d(error.getMessage());
				if (count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(TaskAddActivity.this, "语音获取失败", Toast.LENGTH_SHORT).show();
				} else
				{
					web.arrayRequestAgain();
				}
			}
		};

		web.arrayRequest(listener, errorListener);

	}

}
