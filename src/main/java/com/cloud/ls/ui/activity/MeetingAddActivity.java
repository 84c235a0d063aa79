/*
 * Screen for creating a meeting or editing an existing one. It collects subject, start and end
 * time, place, kind, project, moderator, recorder, attendees, informers, topic text, voice
 * recordings and linked tasks, then submits them all in one server call. Each picker screen is
 * opened with startActivityForResult, and onActivityResult writes the choice both into its text
 * field and into the matching member field that addMeeting later reads. In edit mode init fills
 * the form from a MeetingDetail extra and loads voice records and informers from the server; a new
 * meeting gets a generated ID first, so files and recordings can be attached before it is saved.
 * Network work runs on background threads, and results come back to the UI thread through
 * AsyncTask callbacks, Volley listeners or MessageHandler.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DicMeetingPlaceAccess;
import com.cloud.ls.api.FilesAccess;
import com.cloud.ls.api.MeetingAdd;
import com.cloud.ls.api.TempTaskGetVoiceRecAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.DicMeetingKind;
import com.cloud.ls.bean.DicMeetingPlace;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.EntProject;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.Informers;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.MeetingNotice;
import com.cloud.ls.bean.MeetingTask;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.bean.v2.Dept;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.listener.OnFilesAccessListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayUploadView;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ListViewUtility;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * The activity relies on fields it does not declare here (mCustomProgressDialog, mGson,
 * mTokenWithDb, mEntId, mEntUserId, mName, btn_back) and on the toastMsg helper; all of these come
 * from the base activity.
 */
public class MeetingAddActivity extends BaseFragmentActivity {
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * Its Add call is made only from the background thread in addMeeting and returns the raw JSON
	 * reply, or null when an attempt fails.
	 */
	private MeetingAdd mMeetingAdd = new MeetingAdd();
	
	private ImageView btn_place_select;
	private EditText et_moderator,et_recorder;
	
	private EditText et_topic,et_place, et_attend, et_date, et_informer, et_subject, et_kind,et_preparations  ;
	private RelativeLayout ll_project;
	
	private RelativeLayout rl_type;
	/**
	 * Record ID shared by temp files, the voice upload views, the informer query and the task
	 * import; in add mode it is a GUID made in init, in edit mode it is the ID of the detail being
	 * edited.
	 */
	private String mMeetingId;
	/**
	 * Copied as-is into the Meeting in addMeeting as MediaLen and DemandsFileID.
	 */
	private int mMediumLen;
	private String mFileId;
	private MeetingDetail mMeetingDetail;
	/** 是否编辑会议纪要 */
	private boolean mIsEdit;
	private ImageView ib_add_file, iv_informer, iv_moderator, iv_recordor, iv_attend;
	private Button btn_add,  btn_import_task;
	
	
	private ListView lv_task;
	
	 private RelativeLayout frg_calendar_month_layout ;

	/**
	 * Backing list of the task ListView; mAdapter holds this same list object, so an add or remove
	 * here must be followed by notifyDataSetChanged and a height update.
	 */
	private ArrayList<MeetingTask> mSelectedTopicTasks;
	private MinutesTaskItemAdapter mAdapter;
	/**
	 * Supplies only the date part of the default end time built in init.
	 */
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Set only by picker results or by the edit-mode prefill; addMeeting refuses to submit while
	 * either person is null.
	 */
	private Employee mModerator;
	private Employee mRecorder;
	/**
	 * Replaced as a whole by a new attendee pick, but appended to by the edit-mode prefill;
	 * addMeeting requires at least one entry.
	 */
	private ArrayList<Employee> mAttendees = new ArrayList<Employee>();
	/**
	 * Filled by accessMeetingInformer in edit mode, and replaced as a whole by a new informer
	 * pick.
	 */
	private ArrayList<Employee> mInformers = new ArrayList<Employee>();
	
	/**
	 * The selected place, kind, dept and project, kept as objects so that their IDs, not only
	 * their display text, can be sent when saving.
	 */
	private DicMeetingPlace mSelectedPlace ;
	private DicMeetingKind mSelectedKind ;
	private Dept mSelectedDept ;
	private EntProject mSelectedProject ;
	/**
	 * Set when the chosen kind is a project kind, or in edit mode when the detail already has a
	 * ProjectID; while it is true, addMeeting requires mSelectedProject.
	 */
	private boolean mIsProjectMeeting;
	private EditText et_project;
	private ArrayList<Files> mFiles;

	public static boolean Interrupt = true;
	private MyMediaPlayUploadView mUploadView;
	/**
	 * Voice records loaded in edit mode and handed to the upload view that tempTaskGetVoiceRec
	 * builds.
	 */
	private ArrayList<VoiceRec> mVoiceRec = new ArrayList<VoiceRec>();
	private TempTaskGetVoiceRecAccess mTempTaskGetVoiceRecAccess = new TempTaskGetVoiceRecAccess();
	private DicMeetingPlaceAccess mDicMeetingPlaceAccess = new DicMeetingPlaceAccess();
	private RelativeLayout rl;
	private FilesAccess mFilesAccess;
	private OnFilesAccessListener mFilesAccessListener;
	/**
	 * Created in onCreate on the main thread, so the messages it receives are handled on the UI
	 * thread.
	 */
	private MessageHandler mHandler;
	private MyMediaPlayUploadView mUploadView1;
	private TextView tv_title;
	private EditText et_end_date;
	private Calendar calendar;
	
	/**
	 * Carried in Message.arg1, not in what, and matched in MessageHandler.handleMessage.
	 */
	private static final int MESSAGE_FILES_ACCESS_SUCCESS = 5;
	/*
	 * 选择本次会议的主持人
	 */
	private static final int REQUEST_CODE_MODERATOR = 17;
	private static final int REQUEST_CODE_RECORDOR = 18;
	private static final int REQUEST_CODE_ATTEND = 19;
	private static final int REQUEST_CODE_PLACE = 20;
	private static final int REQUEST_CODE_DEPT = 21;
	private static final int REQUEST_CODE_KIND = 22;
	private static final int REQUEST_CODE_PROJECT = 23;
	private static final int REQUEST_CODE_TASK	 = 24;
	private static final int REQUEST_CODE_INFORMER	 = 25;

	/**
	 * Holds the activity only weakly, so a message still queued after the activity is gone does
	 * not keep it alive; such a message is simply dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<MeetingAddActivity> mWeekReference;

		public MessageHandler(MeetingAddActivity activity) {
			mWeekReference = new WeakReference<MeetingAddActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MeetingAddActivity activity = mWeekReference.get();
			if (activity != null) {
				switch (msg.arg1) {
					case MESSAGE_FILES_ACCESS_SUCCESS:
						activity.handleMessageFilesAccessSuccess();
						break;
				}
			}
		}
	}
	
	/**
	 * Safe to call from a worker thread: the message is queued to mHandler and handled later on
	 * the main thread.
	 */
	private void sendMessage(int arg) {
		Message message = Message.obtain();
		message.arg1 = arg;
		mHandler.sendMessage(message);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meeting_add);
		mHandler = new MessageHandler(this);
		initView();
		init();
	}

	@Override
	public void onResume(){
		super.onResume();
			// The progress dialog is created here only when initView has not already made one.
			if (mCustomProgressDialog == null) {
				mCustomProgressDialog = CustomProgressDialog.createDialog(this);
			}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 只处理成功返回的结果
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_MODERATOR:
					// A null extra leaves the earlier moderator untouched; the tag keeps the pick
					// so the next picker launch can receive it back as an extra.
					Employee emp = (Employee)data.getSerializableExtra("Employee");
					if (emp != null) {
						et_moderator.setText(emp.Name);
						et_moderator.setTag(emp);
						mModerator = emp;
					}
					break;
				case REQUEST_CODE_RECORDOR:
					Employee employee = (Employee)data.getSerializableExtra("Employee");
					if (employee != null) {
						et_recorder.setText(employee.Name);
						et_recorder.setTag(employee);
						mRecorder = employee;
					}
					break;
				// Names are joined with commas, so a pick of A, B and C shows "A,B,C"; the list
				// replaces mAttendees and is stored as the view tag so the picker can preselect it
				// next time.
				case REQUEST_CODE_ATTEND:
					@SuppressWarnings("unchecked")
					ArrayList<Employee> empList = (ArrayList<Employee>)data.getSerializableExtra("Employee");
					if (empList != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < empList.size(); i++) {
							Employee e = empList.get(i);
							if (i == 0) {
								sb.append(e.Name);
							}else {
								sb.append("," + e.Name);
							}
						}
						et_attend.setText(sb.toString());
						et_attend.setTag(empList);
						mAttendees = empList;
					}
					break;
					
				case REQUEST_CODE_PLACE:
					// addMeeting sends PlaceID when this selection has an ID, and otherwise sends
					// the place text that was typed.
					mSelectedPlace = (DicMeetingPlace) data.getSerializableExtra("Place");
					et_place.setText(mSelectedPlace.Place);
					break;
					
				case REQUEST_CODE_KIND:
					// A kind whose name contains the marker text shows the project row and makes a
					// project mandatory; any other kind hides the row and lifts that rule.
					mSelectedKind = (DicMeetingKind) data.getSerializableExtra("Kind");
					et_kind.setText(mSelectedKind.KindName);
					if (mSelectedKind.KindName.contains("项目")) {
						ll_project.setVisibility(View.VISIBLE);
						mIsProjectMeeting=true;
					}else {
						ll_project.setVisibility(View.GONE);
						mIsProjectMeeting=false;
					}
					
					break;
	
				case REQUEST_CODE_DEPT:
					// Only remembered here; no view shows it, and addMeeting sends its ID as
					// DeptID.
					mSelectedDept = (Dept) data.getSerializableExtra("Dept");
					break;
				case REQUEST_CODE_PROJECT:
					mSelectedProject = (EntProject) data.getSerializableExtra("Project");
					et_project.setText(mSelectedProject.Name);
					break;
					
		// Returned tasks are appended to the current list, not swapped in for it; the adapter is
		// created the first time only and just notified after that, and the list height is
		// recomputed after each change.
		case REQUEST_CODE_TASK:
					
					@SuppressWarnings("unchecked")
					ArrayList<MeetingTask> selectedTasks = (ArrayList<MeetingTask>)data.getSerializableExtra("Task");
					if (selectedTasks != null) {
						int selectedTasksSize = selectedTasks.size();
						for (int i = 0; i < selectedTasksSize; i++) {
							mSelectedTopicTasks.add(selectedTasks.get(i));
						}
						if (mAdapter == null) {
							mAdapter = new MinutesTaskItemAdapter(this, mSelectedTopicTasks);
							lv_task.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						ListViewUtility listViewUtility = new ListViewUtility();
						listViewUtility.setListViewHeightBasedOnChildren(lv_task);
					}
					break;
		// Handled the same way as attendees: names are comma-joined, the list is stored as the
		// tag, and mInformers is replaced by the new pick.
		case REQUEST_CODE_INFORMER:
			@SuppressWarnings("unchecked")
			ArrayList<Employee> list = (ArrayList<Employee>)data.getSerializableExtra("Employee");
			if (list != null) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					Employee e = list.get(i);
					if (i == 0) {
						sb.append(e.Name);
					}else {
						sb.append("," + e.Name);
					}
				}
				et_informer.setText(sb.toString());
				et_informer.setTag(list);
				mInformers = list;
			}
			break;
	
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Both upload views are stopped and released before the activity is torn down;
		// mUploadView1 exists only after edit-mode voice records have loaded.
		if (mUploadView != null) {
			mUploadView.stop();
			mUploadView.onRecover();
		}
		if (mUploadView1 != null) {
			mUploadView1.stop();
			mUploadView1.onRecover();
		}
		super.onDestroy();
	
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		tv_title = (TextView)findViewById(R.id.tv_title);
		btn_add = (Button)findViewById(R.id.btn_add);
		et_end_date = (EditText)findViewById(R.id.et_end_date);//添加结束时间时间
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_place_select = (ImageView) findViewById(R.id.btn_place_select);
		et_moderator = (EditText)findViewById(R.id.et_moderator);
		et_recorder = (EditText)findViewById(R.id.et_recordor);
		
		et_attend = (EditText)findViewById(R.id.et_attend);
		et_place = (EditText)findViewById(R.id.et_place);
		et_kind = (EditText)findViewById(R.id.et_type);
		et_project = (EditText)findViewById(R.id.et_project);
		
		et_subject = (EditText)findViewById(R.id.et_subject);
		// With TYPE_NULL the field takes focus without showing a text keyboard; the first tap
		// switches it to normal text input.
		et_subject.setInputType(InputType.TYPE_NULL);
		et_subject.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				et_subject.setInputType(InputType.TYPE_CLASS_TEXT);
			}
				
		});
		
		et_date = (EditText)findViewById(R.id.et_date);
		
		et_informer = (EditText)findViewById(R.id.et_informer);
		ib_add_file = (ImageView)findViewById(R.id.ib_files);
		et_topic = (EditText)findViewById(R.id.et_topic);
		ll_project = (RelativeLayout) findViewById(R.id.ll_project);
		btn_import_task = (Button)findViewById(R.id.btn_import);
		lv_task = (ListView)findViewById(R.id.lv_task);
		rl = (RelativeLayout) findViewById(R.id.rl);
		frg_calendar_month_layout = (RelativeLayout)findViewById(R.id.frg_calendar_month_layout);
		et_preparations = (EditText)findViewById(R.id.et_preparations);
		
		// Creating the dialog here, at the start of the lifecycle, lets the null check in onResume
		// skip a second creation.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		iv_moderator = (ImageView) findViewById(R.id.iv_moderator);
		iv_recordor = (ImageView) findViewById(R.id.iv_recordor);
		iv_attend = (ImageView) findViewById(R.id.iv_attend);
		iv_informer = (ImageView) findViewById(R.id.iv_informer);

		EditTextUtil.selfAdaptionLines(et_topic);
		EditTextUtil.selfAdaptionLines(et_preparations);
		//添加结束时间
		et_end_date.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The picker writes the chosen time straight into et_end_date; addMeeting later
				// reads this text back as the end time.
				DateTimePickerUtils.selectActualTime(MeetingAddActivity.this,null,et_end_date,et_end_date.getText().toString());
				Log.v("this"," MeetingAddActivity    et_end_date       "+et_end_date.getText().toString());
			}
		});
		et_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					DateTimePickerUtils.selectActualTime(MeetingAddActivity.this, null, et_date, et_date.getText().toString());
				
			}
		});

		// Runs on a plain thread because the file listing goes over the network; the result
		// returns through mFilesAccessListener and MessageHandler. mFilesAccess is set by
		// initFilesAccess at the end of init, so it exists before any click.
		ib_add_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						mFilesAccess.accessTempFiles(mTokenWithDb, mMeetingId);
					}
				}.start();
				
			}
		});

		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
						addMeeting();
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slide-back animation is applied right after finish, as on every exit from
				// this screen.
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		//主持人
		iv_moderator.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				Employee emp = (Employee) et_moderator.getTag();
				if (emp != null) {
					intent.putExtra("Employee", emp);
				}
				startActivityForResult(intent, REQUEST_CODE_MODERATOR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		et_moderator.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				Employee emp = (Employee) et_moderator.getTag();
				if (emp != null) {
					intent.putExtra("Employee", emp);
				}
				startActivityForResult(intent, REQUEST_CODE_MODERATOR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		//记录人
		iv_recordor.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				Employee emp = (Employee) et_recorder.getTag();
				if (emp != null) {
					intent.putExtra("Employee", emp);
				}
				startActivityForResult(intent, REQUEST_CODE_RECORDOR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		et_recorder.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				Employee emp = (Employee) et_recorder.getTag();
				if (emp != null) {
					intent.putExtra("Employee", emp);
				}
				startActivityForResult(intent, REQUEST_CODE_RECORDOR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		btn_place_select.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, MeetingPlaceActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PLACE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			
		});
		
	
		
		rl_type.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, MeetingKindActivity.class);
				startActivityForResult(intent, REQUEST_CODE_KIND);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			
		});
		
		ll_project.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, MeetingProjectActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PROJECT);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			
		});
		
		//添加参会人员
		iv_attend.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, EmployeeHomeAvtivity.class);
				
				@SuppressWarnings("unchecked")
				ArrayList<Employee> emps = (ArrayList<Employee>) et_attend.getTag();
				intent.putExtra("isChoose", 2);
				if (emps != null) {
					intent.putExtra("EmployeeList", emps);
				}
				@SuppressWarnings("unchecked")
				ArrayList<Attendee> attendeeList = (ArrayList<Attendee>) et_attend.getTag(R.id.et_attend_tag);
				if (attendeeList != null) {
					intent.putExtra("attendeeList", attendeeList);
					Log.d("sample_dev", attendeeList.toString());
				}
				startActivityForResult(intent, REQUEST_CODE_ATTEND);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		et_attend.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddActivity.this, EmployeeHomeAvtivity.class);
				
				@SuppressWarnings("unchecked")
				ArrayList<Employee> emps = (ArrayList<Employee>) et_attend.getTag();
				intent.putExtra("isChoose", 2);
				if (emps != null) {
					intent.putExtra("EmployeeList", emps);
				}
				@SuppressWarnings("unchecked")
				ArrayList<Attendee> attendeeList = (ArrayList<Attendee>) et_attend.getTag(R.id.et_attend_tag);
				if (attendeeList != null) {
					intent.putExtra("attendeeList", attendeeList);
					Log.d("sample_dev", attendeeList.toString());
				}
				startActivityForResult(intent, REQUEST_CODE_ATTEND);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
		//抄送人
			iv_informer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MeetingAddActivity.this, EmployeeHomeAvtivity.class);
					
					intent.putExtra("isChoose", 2);
					ArrayList<Employee> emps = (ArrayList<Employee>) et_informer.getTag();
					if (emps != null) {
						intent.putExtra("EmployeeList", emps);
					}
					ArrayList<String> arrayList = (ArrayList<String>) et_informer.getTag(R.id.et_informer);
					if (arrayList != null) {
						intent.putExtra("arrayList", arrayList);
						Log.d("sample_dev", arrayList.toString());
					}
					
					startActivityForResult(intent, REQUEST_CODE_INFORMER);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});
			et_informer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MeetingAddActivity.this, EmployeeHomeAvtivity.class);
					
					intent.putExtra("isChoose", 2);
					ArrayList<Employee> emps = (ArrayList<Employee>) et_informer.getTag();
					if (emps != null) {
						intent.putExtra("EmployeeList", emps);
					}
					ArrayList<String> arrayList = (ArrayList<String>) et_informer.getTag(R.id.et_informer);
					if (arrayList != null) {
						intent.putExtra("arrayList", arrayList);
						Log.d("sample_dev", arrayList.toString());
					}
					
					startActivityForResult(intent, REQUEST_CODE_INFORMER);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});
		
		// Task import needs the attendees chosen first; importUndoneTask checks this.
		btn_import_task.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				importUndoneTask();
			}
		});

		
	}


	/**
	 * Errors are ignored, so a failed listing opens nothing. On success the files are stored and a
	 * message is posted, because this callback runs on the worker thread started by the file
	 * button, and the next screen must be opened on the UI thread.
	 */
	private void initFilesAccess() {
		mFilesAccess = new FilesAccess();
		mFilesAccessListener = new OnFilesAccessListener() {
			@Override
			public void onAccess(ArrayList<Files> files, String errorInfo) {
				if (errorInfo == null) {
					mFiles = files;
					sendMessage(MESSAGE_FILES_ACCESS_SUCCESS);
				}
			}
		};
		mFilesAccess.setAccessListener(mFilesAccessListener);
	}
	

	private void init() {
			//角色权限
			SharedPreferences sharedPre = getSharedPreferences("Application", MODE_PRIVATE);
			String rc = sharedPre.getString("RolesCode", "");
			ArrayList<Integer> rolesCodes=new ArrayList<Integer>();	
			if(!rc.equals("")){
					Integer[] rc_array = mGson.fromJson(rc.toString(), Integer[].class);
				for (int i = 0; i < rc_array.length; ++i) {
					rolesCodes.add(rc_array[i]);
				}
			}
			if(rolesCodes.contains(8192)){
				btn_place_select.setVisibility(View.GONE);
				et_place.setHint("请填写会议地点");
			}
			
		
		// Start time defaults to now; the task list is created here, before any import can append
		// to it.
		et_date.setText(DateTimePickerUtils.getCurrentDate("yyyy-MM-dd HH:mm"));
		mSelectedTopicTasks = new ArrayList<MeetingTask>();
		mIsEdit = getIntent().getBooleanExtra("Edit", false);
		//设置默认结束时间
		calendar = Calendar.getInstance();
		int hour= calendar.get(calendar.HOUR_OF_DAY);
		int minute= calendar.get(calendar.MINUTE);
		calendar.set(Calendar.HOUR_OF_DAY, hour + 1);
		String timeH = DateTimePickerUtils.changeTimeFormat(hour+1,minute);
		et_end_date.setText(mYmdFormat.format(new Date())+" " + timeH);

		// Edit mode fills every field from the detail passed in, then rebuilds the selection
		// objects so an unchanged form saves the same IDs.
		if (mIsEdit) {
			tv_title.setText(getResources().getString(R.string.title_edit_meeting));
			mMeetingDetail = (MeetingDetail) getIntent().getSerializableExtra("MeetingDetail");
			
			if (mMeetingDetail != null) {
				et_subject.setText(mMeetingDetail.Subject);
				et_date.setText(mMeetingDetail.Time);
				et_place.setText(mMeetingDetail.Place);
				et_kind.setText(mMeetingDetail.Kind);
				
				et_moderator.setText(mMeetingDetail.Moderator);
				et_recorder.setText(mMeetingDetail.Recordor);
				
					et_topic.setText(mMeetingDetail.Topic);
				
				et_preparations.setText(mMeetingDetail.MeetingNote);
				
				
				// A stored end time replaces the one-hour default only when the detail has one.
				if (mMeetingDetail.EndTime != null) {
					et_end_date.setText(mMeetingDetail.EndTime);
				}
				
				if (mMeetingDetail.Kind==null) {
					ll_project.setVisibility(View.GONE);
				}else {
					et_project.setText(mMeetingDetail.Project);
				}
				mMeetingId = mMeetingDetail.ID;

				//获取所有话题录音临时文件
				tempTaskGetVoiceRec(mTokenWithDb, mMeetingId);
				// Each attendee becomes an Employee appended to mAttendees; names are
				// space-separated here but comma-separated after a new pick.
				ArrayList<Attendee> attendeeList = mMeetingDetail.Attendees;

				StringBuilder sb1 = new StringBuilder();
				int size = attendeeList.size();
				for (int i = 0; i < size; i++) {
					sb1.append(attendeeList.get(i).Name);
					sb1.append(" ");
					Employee emp = new Employee();
					emp.ID = attendeeList.get(i).EeID;
					emp.Name = attendeeList.get(i).Name;
					mAttendees.add(emp);
				}
				et_attend.setText(sb1.toString());
				//将选中的参会人员添加到tag
				if (attendeeList != null && attendeeList.size() > 0) {
					et_attend.setTag(R.id.et_attend_tag,attendeeList);
				}
				
				// Informers are not in the detail, so they are fetched separately and fill the
				// field when the reply arrives.
				accessMeetingInformer();
				
				
				mSelectedPlace = new DicMeetingPlace();
				mSelectedPlace.ID = mMeetingDetail.PlaceID;
				mSelectedPlace.Place = mMeetingDetail.Place;
				
				mSelectedDept= new Dept();
				mSelectedDept.ID = mMeetingDetail.DeptID;
				mSelectedDept.Name = mMeetingDetail.Dept;
				
				mSelectedKind = new DicMeetingKind();
				mSelectedKind.ID = mMeetingDetail.KindID;
				mSelectedKind.KindName = mMeetingDetail.Kind;
				
				// Only a detail that has a ProjectID turns on the project requirement in edit
				// mode.
				if (mMeetingDetail.ProjectID != null) {
					mSelectedProject = new EntProject();
					mSelectedProject.ID = mMeetingDetail.ProjectID;
					mSelectedProject.Name = mMeetingDetail.Project;
					mIsProjectMeeting = true;
				}

				mModerator = new Employee();
				mModerator.ID = mMeetingDetail.ModeratorID;
				mModerator.Name = mMeetingDetail.Moderator;
				
				mRecorder = new Employee();
				mRecorder.ID = mMeetingDetail.RecordorID;
				mRecorder.Name = mMeetingDetail.Recordor;
				
				// The task list is swapped for the detail's list, and the adapter is bound to that
				// same object, so later imports and deletions change it.
				if (mSelectedTopicTasks != null) {
					mSelectedTopicTasks = mMeetingDetail.TopicTasks;
					mAdapter = new MinutesTaskItemAdapter(this, mMeetingDetail.TopicTasks);
					lv_task.setAdapter(mAdapter);
					ListViewUtility listViewUtility = new ListViewUtility();
					listViewUtility.setListViewHeightBasedOnChildren(lv_task);
				}
				
					
				
			}
			
			// Edit mode lists the saved files of the existing meeting, using its ID and mEntId, in
			// place of the temp-file listing wired in initView.
			ib_add_file.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() {
						public void run() {
							mFilesAccess.accessFiles(mTokenWithDb, mMeetingDetail.ID, mEntId);
						}
					}.start();
				}
			});
			
		} else {
			tv_title.setText(getResources().getString(R.string.title_add_meeting));
			// A fresh GUID lets recordings and temp files be attached under this ID before the
			// meeting is saved.
			mMeetingId = GUIDCreator.generate();
		}
		
		// Built with mMeetingId and added to rl; in edit mode tempTaskGetVoiceRec later clears rl
		// and adds mUploadView1 in its place.
		mUploadView =new MyMediaPlayUploadView(this, mVoiceRec,true, frg_calendar_month_layout,mMeetingId, 8) ;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rl.addView(mUploadView, lp);
		// Must run before the user can press the file button, since both file listeners call
		// mFilesAccess.
		initFilesAccess();
		accessMeetingPlace();
	}
		
		
		/**
		 * Fetches the place dictionary with up to TRY_CONNECT_COUNT attempts; count starts at 0
		 * and the check is count++ < N, so N = 3 gives attempts at counts 0, 1 and 2, and null
		 * means every attempt failed.
		 */
		private void accessMeetingPlace() {
			new AsyncTask<Object, Void, String>() {
				int count = 0;
				@Override
				protected String doInBackground(Object... params) {
					String result = null;
					while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
						result = mDicMeetingPlaceAccess.access(mTokenWithDb, mEntId);
						if (result != null) {
							break;
						}
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result == null) {
						Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
						return;
					}
					DicMeetingPlace[] places = mGson.fromJson(result.toString(), DicMeetingPlace[].class);
					ArrayList<DicMeetingPlace> placeList = new ArrayList<DicMeetingPlace>();
					int arrSize = places.length;
					for (int i = 0; i < arrSize; i++) {
						placeList.add(places[i]);
						
						// Only a single-place reply fills the field; mSelectedPlace is left unset,
						// so addMeeting sends this text as a free-text Place.
						if(arrSize==1){//如果只有一条数据
							et_place.setText(placeList.get(i).Place);//指定地点的地址
						}
					}

				}
			}.execute();
		}
		

/**
 * Volley request for the meeting's informers. The error listener retries while count++ <=
 * TRY_CONNECT_COUNT, so N = 3 allows four retries, at counts 0 through 3.
 */
private void accessMeetingInformer() {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("meetingId", mMeetingId);
		final WebApi web=new WebApi(map, "GetMeetingInformer", true);
		
		Response.Listener<JSONArray> vListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.i("sample_app", "response=" + response);
				if (response != null) {
					// Names are comma-joined for display, IDs go into the tag list, and each
					// informer is appended to mInformers.
					Informers[] im= mGson.fromJson(response.toString(), Informers[].class);
					int arrSize = im.length;
					StringBuilder sb1 = new StringBuilder();
					ArrayList<String> array = new ArrayList<String>();
					for (int i = 0; i < arrSize; i++) {
						Informers informer = im[i];
						
						
						if (i>0) {
							sb1.append(",");
						}
						
						sb1.append(im[i].NAME);
						et_informer.setText(informer.NAME);
						
						Employee emp = new Employee();
						emp.ID = im[i].EEID;
						array.add(emp.ID);
						emp.Name = im[i].NAME;
						mInformers.add(emp);
					}
					et_informer.setText(sb1.toString());
					et_informer.setTag(R.id.et_informer,array);
				}else {
					Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count=0;
			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++<=GlobalVar.TRY_CONNECT_COUNT) {
					web.arrayRequestAgain();
				}
			}
		} ;

		web.arrayRequest(vListener, errorListener);
	}
	/**
	 * 导入未完成的会议任务
	 * */
	private void importUndoneTask() {
		// The meeting object carries only an ID, the detail's in edit mode or the generated one
		// otherwise.
		Meeting m = new Meeting();
		if (mAttendees.size() == 0) {
			Toast.makeText(MeetingAddActivity.this, "请选择至少一位参会人", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (mIsEdit) {
			m.ID = mMeetingDetail.ID;
		} else {
			m.ID = mMeetingId;
		}

								
	    // IDs of the tasks already listed go to the picker along with the attendee IDs; the chosen
	    // tasks come back under REQUEST_CODE_TASK and are appended.
	    int size = mSelectedTopicTasks.size();
	    ArrayList<String> existIds = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			existIds.add(mSelectedTopicTasks.get(i).TaskID);
		}
				
		size = mAttendees.size();
		ArrayList<String> attendeeIds = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			attendeeIds.add(mAttendees.get(i).ID);
		}
		
		Intent intent = new Intent(this, MeetingMinutesTaskActivity.class);
		intent.putExtra("Meeting", m);
		intent.putExtra("ExistIds", existIds);
		intent.putExtra("AttendeeIds", attendeeIds);
		startActivityForResult(intent, REQUEST_CODE_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}


	/**
	 * Checks subject, place text, moderator, recorder, attendees and project in that order; the
	 * first failing check shows its toast and stops the save.
	 */
	private void addMeeting() {
		if (et_subject.getText().toString().equals("")) {
			Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_fill_meeting_subject), Toast.LENGTH_LONG).show();
			return;
		} else if (et_place.getText().toString().equals("")) {
			Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_select_meeting_place), Toast.LENGTH_LONG).show();
			return;
		} else if (mModerator == null) {
			Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_select_meeting_moderator), Toast.LENGTH_LONG).show();
			return;
		} else if (mRecorder == null) {
			Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_select_meeting_recorder), Toast.LENGTH_LONG).show();
			return;
		} else if (mAttendees == null || mAttendees.size() == 0) {
			Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_select_meeting_attendee), Toast.LENGTH_LONG).show();
			return;
		} else if (mIsProjectMeeting && mSelectedProject == null) {
			Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_select_meeting_project), Toast.LENGTH_LONG).show();
			return;
		}
		
		// At least one of topic text or a voice recording is needed; the count is read from
		// mUploadView.
		if ("".equals(et_topic.getText().toString().trim())
				&& mUploadView.getVCCount() < 1
				) {
			toastMsg(R.string.tv_topic_voice_2to1);
			return;
		}
		
		
		final Meeting meeting = new Meeting();
		if (mIsEdit) {
			meeting.ID = mMeetingDetail.ID;
		} else {
			meeting.ID = mMeetingId;
		}

		// In edit mode the detail's task list is sent; onActivityResult and deleteMinutesTask
		// change this same list.
		if (mMeetingDetail != null && mMeetingDetail.TopicTasks != null) {
			mSelectedTopicTasks = mMeetingDetail.TopicTasks;
		}
		meeting.Subject = et_subject.getText().toString(); // 会议主题
		
		meeting.EntID = mEntId;
		
		// An empty end time ends the save with a prompt in the outer else, before any other field
		// is copied.
		String endData = et_end_date.getText().toString();
		if (endData != null && !"".equals(endData.trim())) {
			meeting.EndTime = endData;
			meeting.DeptID = mSelectedDept == null ? null : mSelectedDept.ID;
			meeting.Kind = mSelectedKind == null ? null : mSelectedKind.ID;
			
			if (mSelectedPlace != null && mSelectedPlace.ID != null) {
				meeting.PlaceID = mSelectedPlace.ID;
				
			}else {
				meeting.Place = et_place.getText().toString();
			}
			meeting.MeetingTime = et_date.getText().toString();
			// Plain string comparison of the two field texts; for same-format values such as "...
			// 09:30" and "... 10:00" on one day, text order follows time order, and equal times
			// are allowed.
			if (meeting.MeetingTime.compareToIgnoreCase(meeting.EndTime)<=0) {
				
				meeting.ModeratorID = mModerator.ID; // 主持人ID
				meeting.RecID = mRecorder.ID; // 记录人ID
				meeting.OperatorID = mEntUserId; // 提交人 ID
				meeting.Operator = mName; // 提交人
				meeting.Topic = et_topic.getText().toString(); // 议题
				meeting.MeetingNote = et_preparations.getText().toString();//会议准备；
				meeting.DemandsFileID = mFileId;
				meeting.MediaLen = mMediumLen;
				// mSelectedProject is read only when mIsProjectMeeting is set, and the earlier
				// check made sure it is non-null then.
				meeting.ProjectID = (!mIsProjectMeeting) ? null : mSelectedProject.ID;
				
				// Only the IDs are copied from the picked people into the attendee and informer
				// objects that are sent.
				final ArrayList<Attendee> attendees = new ArrayList<Attendee>();
				for (int i = 0, size = mAttendees.size(); i < size; i++) {
					Attendee attendee = new Attendee();
					attendee.TipType= 64;
					attendee.EeID = mAttendees.get(i).ID;
					attendees.add(attendee);
				}
				final ArrayList<Informers> informers = new ArrayList<Informers>();
				for (int i = 0, size = mInformers.size(); i < size; i++) {
					Informers informer = new Informers();
					informer.InformerID = mInformers.get(i).ID;
					informers.add(informer);
				}
				// Shown before the task starts and dismissed first thing in onPostExecute,
				// whatever the result.
				mCustomProgressDialog.show();
				
				new AsyncTask<Object, Void, String>() {
					int count = 0;

					@Override
					protected String doInBackground(Object... params) {
						String result = null;
						// Same retry rule as accessMeetingPlace: up to TRY_CONNECT_COUNT calls,
						// stopping at the first non-null reply.
						while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
							result = mMeetingAdd.Add(mTokenWithDb, meeting, mSelectedTopicTasks, attendees,
									mEntUserId, mName,et_place.getText().toString(),mIsEdit,informers);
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
						GlobalVar.logger.d(result);
						if (result == null) {
							Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
							return;
						}
						// The reply is parsed as ReturnInfo, and IsError decides between success
						// and the save-failed toast.
						ReturnInfo ri = mGson.fromJson(result.toString(), ReturnInfo.class);
						if (!ri.IsError) {
							Intent intent = new Intent();
							
							if (mIsEdit) {
								Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_meeting_edit_success), Toast.LENGTH_SHORT).show();
								
								// In edit mode a MeetingNotice is returned to the caller: bit 1 of
								// F is set when the current user is the recorder, bit 2 is always
								// set, and StatusValue is 1.
								MeetingNotice meetingNotice = new MeetingNotice();
								meetingNotice.ID = ri.Id;
								meetingNotice.Subject = et_subject.getText().toString();
								
								if (mEntUserId.equals(mRecorder.ID)) {// 如果自己是记录人
									meetingNotice.F |= 1;
								}
								meetingNotice.StatusValue = 1;
								meetingNotice.F |= 2;
								meetingNotice.Time = et_date.getText().toString();
								meetingNotice.Face = mModerator.Avatar;
								Bundle bundle = new Bundle();
								bundle.putSerializable("Meeting", meetingNotice);
								intent.putExtras(bundle);
							} else {
								Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_meeting_add_success), Toast.LENGTH_SHORT).show();

								// A new meeting returns only the Refresh flag.
								intent.putExtra("Refresh", true);
							}
							setResult(RESULT_OK, intent);
							
							finish();
							overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
							
							// After finishing, a global broadcast with Type 3 and a local refresh
							// broadcast are both sent, so other screens can update.
							Intent i = new Intent();
							i.putExtra("Type", 3);
							i.setAction("ltools.action.chat.help");
							sendBroadcast(i);
							
							LocalBroadcastManager lbm=LocalBroadcastManager.getInstance(MeetingAddActivity.this); 
							Intent intentMeeting = new Intent();
							intentMeeting.setAction("from.meetingaddactivity.refresh");
							lbm.sendBroadcast(intentMeeting);
							
						} else {
							Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();

						}

					}
				}.execute();
				
			}else {
				toastMsg("结束时间不能早于开始时间");
			}
				
		}else {
			toastMsg("请选择结束日期");
		}

	}
	
	/**
	 * Asks for confirmation first; OK removes that task object from the shared list, notifies the
	 * adapter and resizes the list, and Cancel does nothing.
	 */
	private void deleteMinutesTask(final MeetingTask task) {
		DialogUtils.getAlertDialog(MeetingAddActivity.this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.alert_delete_minutes_task))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectedTopicTasks.remove(task);
						mAdapter.notifyDataSetChanged();
						ListViewUtility listViewUtility = new ListViewUtility();
						listViewUtility.setListViewHeightBasedOnChildren(lv_task);
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	/**
	 * Reads the list it is given in place, without copying it, so changes to mSelectedTopicTasks
	 * show after notifyDataSetChanged.
	 */
	class MinutesTaskItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<MeetingTask> mTasks;

		public MinutesTaskItemAdapter(Context context, ArrayList<MeetingTask> tasks) {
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
			// Rows are inflated once and then reused; the holder saves repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.selected_meeting_minutes_task, parent, false);
			holder = new ViewHolder();
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MeetingTask task = mTasks.get(position);

			// The begin date is shown with its "T" separator turned into a space, so "dateT09:30"
			// reads "date 09:30".
			holder.tv_delete.setText(task.BegingDate.replace("T", " "));
			// The status groups map to three icon drawables.
			if ("已发出".equals(task.Status) || "未指派".equals(task.Status)) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type_2));
			} else if ("执行中".equals(task.Status)) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type_1));
			} else if ("已完成".equals(task.Status) || "已撤回".equals(task.Status)) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type_5));
			}

			holder.tv_name.setText(task.TaskTitle);
			

			// The listener is set again on every bind so that it captures the task now in this
			// reused row.
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					deleteMinutesTask(task);
					return true;
				}
			});
			return convertView;
		}
	}
	static class ViewHolder {
		public ImageView iv_type;
		public TextView tv_delete;
		public TextView tv_name;
	}
	/**
	 * Opens the file screen with the loaded files under business type 8; edit mode uses the
	 * detail's ID, while a new meeting uses the generated ID and adds IsTemp 1.
	 */
	private void handleMessageFilesAccessSuccess() {
		Intent intent;
		Bundle bundle;
		
		if (mIsEdit) {
			intent = new Intent(this, TaskFilesActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("Files", mFiles);
			intent.putExtras(bundle);
			intent.putExtra("RecID",mMeetingDetail.ID);
			intent.putExtra("BusinessType",8);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else {
			intent = new Intent(this, TaskFilesActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("Files", mFiles);
			intent.putExtras(bundle);
			intent.putExtra("RecID",mMeetingId);
			intent.putExtra("BusinessType",8);
			intent.putExtra("IsTemp",1);
			startActivity(intent); 
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
	/**
	 * Loads the saved voice records for an edited meeting with the usual retry loop, appends them
	 * to mVoiceRec, then swaps the upload view in rl for a new one built from that list.
	 */
	private void tempTaskGetVoiceRec(final String token, final String recId) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskGetVoiceRecAccess.access(token, recId);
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
					Toast.makeText(MeetingAddActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				VoiceRec[] vr = mGson.fromJson(result.toString(), VoiceRec[].class);
				int length = vr.length;
				for (int i = 0; i < length; i++) {
					mVoiceRec.add(vr[i]);
				}
				if (rl.getChildCount()>0) {
					rl.removeAllViews();
				}
				mUploadView1 =new MyMediaPlayUploadView(MeetingAddActivity.this, mVoiceRec, true, frg_calendar_month_layout,mMeetingId, 8) ;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				rl.addView(mUploadView1, lp);
			}
		}.execute();
	}

}
