/*
 * Displays one meeting's minutes record and lets the user either edit and save it or audit it,
 * depending on the "Action" extra (1 edits, 2 audits). The meeting detail comes either from a
 * serialized extra or from a GetMeetingById request whose callback calls init, which fills the
 * views, builds the minutes task list and starts the voice-recording and attachment-count loads.
 * Child screens for attendees, auditor, minutes text, attachments, task add and task import return
 * through onActivityResult, which updates mMeetingDetail, mMinutesTaskList or the attachment badge
 * text. saveMinutes and evaluateMinutes both send the assembled Meeting, task relations and
 * attendees to the "SaveMeetingMinute" web call and, on success, broadcast refresh intents and
 * close the screen.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FilesAccess;
import com.cloud.ls.api.GetMeetingById;
import com.cloud.ls.api.TempTaskGetVoiceRecAccess;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.api.v2.WebServiceRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.MeetingTask;
import com.cloud.ls.bean.MinutesTask;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.listener.OnFilesAccessListener;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayUploadView;
import com.cloud.ls.ui.view.MyMediaPlayView;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ScreenUtils;
import com.cloud.ls.util.image.SmartImageView;
import com.torsavio.util.MThreadManager;
import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议纪要界面
 * 
 */
public class MeetingMinutesActivity extends BaseFragmentActivity {
	private SlideListView lv_task;// 纪要任务

	private Button btn_import;// 导入
	private Button btn_add;// 新建
	
	private RelativeLayout meetingrenwu;//会议任务

	private TextView tv_title;// 标题
	private TextView tv_informer;// 信息提醒人
	private TextView tv_moderator;// 主持人
	private TextView tv_subject;// 主题
	private TextView tv_date;// 日期
	private TextView et_actual_start_date;// 实际开始时间
	private TextView et_end_date;// 结束日期
	private TextView tv_attendee;// 参与人
	private TextView tv_place;// 地点
	private TextView tv_kind;// 类型
	private TextView tv_project;// 项目
	private TextView tv_sponsor;// 发起人
	private TextView tv_recorder;// 记录人
	private RelativeLayout rl_informer;
	private RelativeLayout rl_project;
	private TextView tv_auditor;// 审核人
	private RelativeLayout rl_auditor;
	private TextView btn_attachment;// 附件
	private BadgeView bv_attachment;
	private Button btn_save;
	private Button btn_evaluate;// 提交审核
	private RelativeLayout rl_why;
	private EditText et_why;

	private CheckBox checkBox;

	private RelativeLayout rl_checkbox;

	private String content;
	
	private ImageView iv_visibility;//可见范围

	private RelativeLayout rl_visibility;//可见范围

	private LinearLayout ll_visibility;//可见范围
	/**
	 * Tracks whether the visibility section is expanded; starts true and is flipped by each tap on
	 * rl_visibility.
	 */
	private boolean isShow=true;
	private RelativeLayout rl_attendee;
	
	private RelativeLayout rl_main;

	private RelativeLayout rl;
	
	private RelativeLayout rl_o;

	private TextView tv_hint;

	private MyMediaPlayView mediaPlayView;

	/**
	 * Passed in Message.arg1 to MessageHandler, which switches on these two values after the
	 * attachment listing finishes.
	 */
	private static final int MESSAGE_FILES_ACCESS_SUCCESS = 1;
	private static final int MESSAGE_FILES_ACCESS_FAIL = 2;

	/**
	 * Request codes for startActivityForResult; onActivityResult also handles the literal codes
	 * 100 (attachments) and 300 (minutes text), which have no constant here.
	 */
	private static final int REQUEST_CODE_AUDITOR = 17;
	private static final int REQUEST_CODE_ADD_TASK = 18;
	private static final int REQUEST_CODE_ATTENDANCE = 21;
	private static final int REQUEST_CODE_IMPORT_TASK = 24;

	private MinutesTaskItemAdapter mTaskItemAdapter;

	private FilesAccess mFilesAccess;
	private OnFilesAccessListener mFilesAccessListener;
	/**
	 * Filled by the files-access listener just before MESSAGE_FILES_ACCESS_SUCCESS is posted, so
	 * handleMessageFilesAccessSuccess reads the list from that same access.
	 */
	private ArrayList<Files> mFiles;

	private LocalBroadcastManager manager;// 用于发送广播类

	/**
	 * Either deserialized from the launching intent or replaced by the GetMeetingById result; init
	 * assumes it is set by the time it runs.
	 */
	private MeetingDetail mMeetingDetail;
	/**
	 * Backs MinutesTaskItemAdapter; add, import and delete change it in place, and saveMinutes and
	 * evaluateMinutes turn each entry's TaskID into a MinutesTask relation.
	 */
	private ArrayList<MeetingTask> mMinutesTaskList;

	private MessageHandler mHandler;

	private String meetingId;
	/**
	 * Stays null until the auditor picker returns an Employee; both submit methods then fall back
	 * to the meeting's ModeratorID.
	 */
	private String mAuditorId;// 审核人ID
	String eeid;// 默认会议主持人ID
	String time;// 默认会议开始时间
	private int mAction;// 1 表示编辑会议纪要，2 表示会议纪要审核
	
	/**
	 * Must match the text the date-time pickers put into the start and end fields; compareTime
	 * parses both with this pattern.
	 */
	private SimpleDateFormat mCompleteFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm");;

	private Meeting meetend = new Meeting();
	
	private MyMediaPlayUploadView mPlayView;
	/**
	 * 当前已存在的纪要 id
	 */
	private ArrayList<String> mCurrExistMinutesIds;

	/**
	 * Handles the GetMeetingById reply: a null result only shows a failure toast and leaves the
	 * screen unfilled, while any other result replaces mMeetingDetail and runs init.
	 */
	private OnResultListener mOnResultListener = new OnResultListener() {
		
		@Override
		public void OnResult(String result) {
			if (result == null) {
				toastMsg(R.string.toast_fail);
			} else {
				mMeetingDetail = mGson.fromJson(result, MeetingDetail.class);
					init();
			}
		}
	};
	
	/**
	 * Receives the attachment count posted by getAccessoryCount; it reads msg.obj and ignores
	 * msg.what, so the 10 used as the what value has no effect here.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// A count of 0 leaves the label empty, so only a non-zero count is shown, e.g. 3 files
			// shows "3".
			int count=(Integer) msg.obj;
			String str=String.valueOf(count);
			btn_attachment.setText(str.equals("0")?"":str);
		};
	};
	/**
	 * Views are looked up before the extras are read because init, reached on either path below,
	 * writes straight into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meeting_minutes_);

		Log.v("this", "jiyao   bianji 审核");

		initView();
		Intent intent = getIntent();
		meetingId = intent.getStringExtra("MEETING_ID");
		mMeetingDetail = (MeetingDetail) intent.getSerializableExtra("MeetingDetail");
		// Defaults to 1, the edit mode, when the caller does not pass "Action".
		mAction = intent.getIntExtra("Action", 1);
		// A non-empty MEETING_ID takes priority over any serialized MeetingDetail; init then runs
		// only after the network reply arrives.
		if (meetingId != null && !meetingId.isEmpty()) {
			getMeetingInfo(meetingId);
		} else {
			init();
		}
	}

	/**
	 * The dialog is created in initView as well; this check only rebuilds it if the field has been
	 * cleared.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// 数据对话框，接口加载时使用
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	
	/**
	 * Every branch runs only for RESULT_OK, so a cancelled child screen leaves the current data
	 * untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_AUDITOR:
					// The employee picker started from rl_auditor returns the chosen Employee; its
					// ID is kept for the next save or audit.
					Employee emp = (Employee) data.getSerializableExtra("Employee");
	
					if (emp != null) {
						tv_auditor.setText(emp.Name);
	
						mAuditorId = emp.ID;
					}
					break;
	
				case REQUEST_CODE_ADD_TASK:
					String id = data.getStringExtra("ID");
					String title = data.getStringExtra("Title");
					String Time = data.getStringExtra("Time");
	
					// The new task gets a locally generated GUID as its own ID while TaskID holds
					// the id returned by the add screen.
					MeetingTask newTask = new MeetingTask();
					newTask.ID = GUIDCreator.generate();
					newTask.TaskID = id;
					newTask.TaskTitle = title;
					// Keeps only the text before the first space, so a value in "yyyy-MM-dd HH:mm"
					// form becomes its yyyy-MM-dd part.
					newTask.BegingDate = Time.split(" ")[0];
	
					mMinutesTaskList.add(newTask);
	
					// The adapter may not exist yet if init saw a null task list, so it is created
					// on first use instead of just refreshed.
					if (mTaskItemAdapter == null) {
						mTaskItemAdapter = new MinutesTaskItemAdapter(this);
						lv_task.setAdapter(mTaskItemAdapter);
					} else {
						mTaskItemAdapter.notifyDataSetChanged();
					}
					// The list sits inside a scrolling layout and gets a fixed height, so the
					// height must be recomputed after every size change.
					setListViewHeightBasedOnChildren(lv_task);
					break;
	
				case REQUEST_CODE_ATTENDANCE:
					// The attendee screen's returned list replaces the meeting's list, and both
					// submit methods send that list as "attendee".
					mMeetingDetail.Attendees = (ArrayList<Attendee>) data.getSerializableExtra("Attendees");
	
					break;
	
				case REQUEST_CODE_IMPORT_TASK:
					// Imported tasks are merged by TaskID: with current {A, B} and imported {B,
					// C}, only C is appended, and order is kept.
					ArrayList<MeetingTask> tasks = (ArrayList<MeetingTask>) data.getSerializableExtra("Task");
	
					if (tasks != null) {
						if (mMinutesTaskList != null) {
							for (int i = 0; i < tasks.size(); i++) {
								boolean exist = false;
	
								for (int j = 0; j < mMinutesTaskList.size(); j++) {
									if (tasks.get(i).TaskID.equals(mMinutesTaskList.get(j).TaskID)) {
										exist = true;
	
										break;
									}
								}
	
								if (!exist) {
									mMinutesTaskList.add(tasks.get(i));
								}
							}
						} else {
							// When no list exists yet, every imported task is taken without a
							// duplicate check.
							mMinutesTaskList = new ArrayList<MeetingTask>();
							mMinutesTaskList.addAll(tasks);
						}
	
						if (mTaskItemAdapter == null) {
							mTaskItemAdapter = new MinutesTaskItemAdapter(this);
							lv_task.setAdapter(mTaskItemAdapter);
						} else {
							mTaskItemAdapter.notifyDataSetChanged();
						}
						setListViewHeightBasedOnChildren(lv_task);
					}
					break;
	
				// Result of TaskFilesActivity (started with code 100); only the badge text is
				// updated, not mFiles.
				case 100:
					ArrayList<Files> files = (ArrayList<Files>) data.getSerializableExtra("Files");
					if (files!=null) {
						String str=String.valueOf(files.size());
						btn_attachment.setText(str.equals("0")?"":str);
					}
	
					break;
	
				// Result of the minutes editor (code 300); the new text updates both the detail,
				// which the submit methods send, and content, which is passed back to the editor
				// on its next opening.
				case 300:
					if (data.hasExtra("newContent")) {
						mMeetingDetail.Minutes = data.getStringExtra("newContent");
						content = mMeetingDetail.Minutes;
					}
					break;
			}
		}
	}
	
	/**
	 * Binds every view and installs all click handlers; handlers that read mMeetingDetail only
	 * work after init has filled it.
	 */
	private void initView() {

		rl_checkbox = (RelativeLayout) findViewById(R.id.rl_checkbox);
		ll_visibility=(LinearLayout) findViewById(R.id.ll_visibility);
		rl_attendee=(RelativeLayout) findViewById(R.id.rl_attendee);
		rl_visibility=(RelativeLayout) findViewById(R.id.rl_visibility);
		rl_main=(RelativeLayout) findViewById(R.id.rl_main);
		rl=(RelativeLayout) findViewById(R.id.rl);
		rl_o=(RelativeLayout) findViewById(R.id.rl_o);
		meetingrenwu=(RelativeLayout) findViewById(R.id.relativelayout_meetingrenwu);
		tv_hint=(TextView) findViewById(R.id.tv_hint);
		rl_minutes=(RelativeLayout) findViewById(R.id.rl_minutes);
		
		// Toggles ll_visibility and swaps the arrow image between right and down to match the new
		// state.
		rl_visibility.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShow){
					ll_visibility.setVisibility(View.GONE);
					iv_visibility.setImageDrawable(mResources.getDrawable(R.drawable.r_arrow));
					isShow=false;
				}else{
					isShow=true;
					ll_visibility.setVisibility(View.VISIBLE);
					iv_visibility.setImageDrawable(mResources.getDrawable(R.drawable.r_down));
				}
			}
		});
		btn_import = (Button) findViewById(R.id.btn_import);
		btn_add = (Button) findViewById(R.id.btn_add);
		rl_informer = (RelativeLayout) findViewById(R.id.rl_informer);
		tv_informer = (TextView) findViewById(R.id.tv_informer);
		tv_recorder = (TextView) findViewById(R.id.tv_recorder);
		tv_sponsor = (TextView) findViewById(R.id.tv_sponsor);
		rl_project = (RelativeLayout) findViewById(R.id.rl_project);
		tv_project = (TextView) findViewById(R.id.tv_project);
		tv_kind = (TextView) findViewById(R.id.tv_kind);
		tv_place = (TextView) findViewById(R.id.tv_place);

		rl_auditor = (RelativeLayout) findViewById(R.id.rl_auditor);
		tv_auditor = (TextView) findViewById(R.id.tv_auditor);
		tv_title = (TextView) findViewById(R.id.tv_title);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_attendee = (TextView) findViewById(R.id.tv_attendee);

		tv_date = (TextView) findViewById(R.id.tv_date);

		et_actual_start_date = (TextView) findViewById(R.id.et_actual_start_date);
		et_end_date = (TextView) findViewById(R.id.et_end_date);
		tv_moderator = (TextView) findViewById(R.id.tv_moderator);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_evaluate = (Button) findViewById(R.id.btn_evaluate);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_attachment = (TextView) findViewById(R.id.btn_attachment);
		rl_why = (RelativeLayout) findViewById(R.id.rl_why);
		et_why = (EditText) findViewById(R.id.et_why);
		lv_task = (SlideListView) findViewById(R.id.lv_task);

		// 数据对话框，接口加载时使用
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// The badge is attached to the attachment label and hidden again when the attachment list
		// is opened.
		bv_attachment = new BadgeView(this, btn_attachment);
		bv_attachment.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bv_attachment.setTextSize(10f);
		
		iv_visibility=(ImageView) findViewById(R.id.iv_visibility);
		
		// Hands the current attendee list to the attendee screen; in audit mode IsAudit is also
		// set, and the edited list comes back under REQUEST_CODE_ATTENDANCE.
		rl_attendee.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingMinutesActivity.this, AttendeeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Attendees", mMeetingDetail.Attendees);
				intent.putExtra("type", "1");
				if (mAction==2) {
					intent.putExtra("IsAudit",true);
				} 
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_ATTENDANCE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		// isChoose=1 opens the employee list as a picker; the choice returns under
		// REQUEST_CODE_AUDITOR.
		rl_auditor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingMinutesActivity.this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				startActivityForResult(intent, REQUEST_CODE_AUDITOR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
		// A null content is sent as "" so the editor always gets a string; mAction tells the
		// editor which mode this screen is in.
		rl_minutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingMinutesActivity.this, MeetingHtmlActivity.class);
				
				if (content == null) {
					content = "";
				}
				
				intent.putExtra("content", content);
				intent.putExtra("mAction", mAction);
				
				startActivityForResult(intent, 300);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		// Checked means the audit passes, so the failure reason row is hidden; unchecked shows it,
		// and evaluateMinutes then requires a reason.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					rl_why.setVisibility(View.GONE);
					et_why.setVisibility(View.GONE);
				} else {
					rl_why.setVisibility(View.VISIBLE);
					et_why.setVisibility(View.VISIBLE);
				}

			}
		});
		// The file listing runs off the UI thread; its result returns through the listener from
		// initFilesAccess and MessageHandler, so it needs init to have run.
		btn_attachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						mFilesAccess.accessFiles(mTokenWithDb, mMeetingDetail.ID, mEntId);
					};
				}.start();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveMinutes();// 点击保存事件
			}
		});
		btn_evaluate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				evaluateMinutes();// 点击审核事件
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutesTask();
			}
		});
		// 导入任务事件监听
		btn_import.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importMinutesTask();
			}
		});
		// Opens a date-time picker seeded with the field's current text and writes the chosen
		// value back into the same field.
		et_actual_start_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(MeetingMinutesActivity.this,et_actual_start_date, null, et_actual_start_date.getText().toString());
			}
		});
		// typeNum 8 marks the meeting-minutes type for the read-status screen, which gets the
		// meeting id.
		rl_informer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingMinutesActivity.this, AttendeeReadActivity.class);
				 intent.putExtra("typeNum", 8);// 会议纪要
				 intent.putExtra("id", meetingId);
				startActivity(intent);
			}
		});
		//实际结束时间
		et_end_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(MeetingMinutesActivity.this, et_end_date, null, et_end_date.getText().toString());
			}
		});
	}
	
	/**
	 * Null or empty ids return without a request, so no callback and no init follow.
	 */
	private void getMeetingInfo(String id) {
		if (id == null || id.isEmpty()) {
			return;
		}
		GetMeetingById getMeetingById = new GetMeetingById(mOnResultListener);
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("token", mTokenWithDb);
		maps.put("id", id);
		maps.put("emId", mEntUserId);
		getMeetingById.request(maps);
	}

	/**
	 * Fills the screen from mMeetingDetail and sets the task list for the current mode; it must
	 * run after mMeetingDetail is set and before any handler that uses mHandler, mFilesAccess or
	 * manager.
	 */
	private void init() {
		// The handler is bound to the looper of the thread running init; file-access results are
		// posted through it.
		mHandler = new MessageHandler(this);
		manager = LocalBroadcastManager.getInstance(this);
		// Starts with an empty list; the mode branches below may replace it with the meeting's own
		// list.
		mMinutesTaskList = new ArrayList<MeetingTask>();
		tempTaskGetVoiceRec(GlobalVar.getTokenWithDb(), mMeetingDetail.ID);
		if (mMeetingDetail != null) {
			meetingId = mMeetingDetail.ID;
			Log.v("this", "     init  111111      " + mMeetingDetail.ID);
			// StatusValue 5 shows the stored failure reason read-only: removing the key listener
			// and focus blocks typing while the text stays visible.
			if (mMeetingDetail.StatusValue == 5) {
				Log.v("this", "       init2222222        " + mMeetingDetail.StatusValue);
				// 表明是 纪要审核不通过的情况下
				rl_why.setVisibility(View.VISIBLE);
				et_why.setVisibility(View.VISIBLE);
				et_why.setText(mMeetingDetail.FailureReason);
				// 只读：不可获得焦点，键盘输入不起作用
				et_why.setFocusable(false);
				et_why.setKeyListener(null);
			}
			// content seeds the minutes editor opened from rl_minutes.
			content = mMeetingDetail.Minutes;
			getAccessoryCount(mMeetingDetail.ID);

			tv_subject.setText(mMeetingDetail.Subject);
			tv_date.setText(mMeetingDetail.Time);
			tv_moderator.setText(mMeetingDetail.Moderator);
			// The auditor field starts with the moderator, matching the fallback used when no
			// auditor is picked.
			tv_auditor.setText(mMeetingDetail.Moderator);
			tv_auditor.setTag(mMeetingDetail.ModeratorID);
			tv_place.setText(mMeetingDetail.Place);
			tv_kind.setText(mMeetingDetail.Kind);
			if (mMeetingDetail.Project != null) {
				tv_project.setText(mMeetingDetail.Project);
			} else {
				rl_project.setVisibility(View.GONE);
			}
			tv_sponsor.setText(mMeetingDetail.Operator);
			tv_recorder.setText(mMeetingDetail.Recordor);
			
			// Joins attendee names with commas, e.g. three attendees give "A,B,C" with no trailing
			// comma.
			StringBuilder sb = new StringBuilder();
			ArrayList<Attendee> attendees=mMeetingDetail.Attendees;
			for (int i = 0; i < attendees.size(); i++) {
				if (i==0) {
					sb.append(attendees.get(i).Name);
				}else{
					sb.append(","+attendees.get(i).Name);
				}
			}
			
			tv_attendee.setText(sb.toString());
		}
		
		// Opens the project detail with only the ProjectID set on a fresh Project.
		rl_project.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				accessProjectDetail(mMeetingDetail.ProjectID);
				
			}
		});
		
		// Edit mode shows save and the auditor row, and hides the approval checkbox and audit
		// button.
		if (mAction == 1) {
			
			tv_hint.setHint("点击编辑详细");
			tv_title.setText("编辑纪要");
			tv_informer.setText(mMeetingDetail.InformerName);
			et_end_date.setText(mMeetingDetail.EndTime);
			rl_auditor.setVisibility(View.VISIBLE);
			btn_save.setVisibility(View.VISIBLE);
			btn_evaluate.setVisibility(View.GONE);
			rl_checkbox.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
			// The failure reason row stays visible only for a rejected record (status 5) and is
			// hidden otherwise.
			if (mMeetingDetail.StatusValue == 5) {
				rl_why.setVisibility(View.VISIBLE);
				et_why.setVisibility(View.VISIBLE);
			} else {
				rl_why.setVisibility(View.GONE);
				et_why.setVisibility(View.GONE);
			}
			if (mMeetingDetail != null) {
				et_actual_start_date.setText(mMeetingDetail.Time);
				                       
				// 从纪要任务中获取 纪要
				if (mMeetingDetail.MinutesTasks != null) {
					// This assignment shares the meeting's own list object, so later additions
					// also appear in mMeetingDetail.MinutesTasks.
					mMinutesTaskList = mMeetingDetail.MinutesTasks;
				}
				// 保存已经存在的纪要id
				ArrayList<String> taskIds = new ArrayList<String>();
				int size = mMinutesTaskList.size();
				for (int i = 0; i < size; i++) {
					taskIds.add(mMinutesTaskList.get(i).TaskID);
				}

				// Topic tasks are merged only when the record is not rejected; with minutes tasks
				// {A} and topic tasks {A, B}, only B is added.
				if (mMeetingDetail.StatusValue != 5 && mMeetingDetail.TopicTasks != null
						&& mMeetingDetail.TopicTasks.size() > 0) {
					int length = mMeetingDetail.TopicTasks.size();
					for (int i = 0; i < length; i++) {
						if (!taskIds.contains(mMeetingDetail.TopicTasks.get(i).TaskID)) {
							// 只添加此前未添加的任务，以防重复添加
							mMinutesTaskList.add(mMeetingDetail.TopicTasks.get(i));
						}
					}
				}
			}
		} else if (mAction == 2) {// 纪要审核
			btn_add.setVisibility(View.GONE);
			tv_title.setText("纪要审核");
			tv_informer.setText(mMeetingDetail.InformerName);
			// Audit mode hides task adding, the auditor row and save, and shows the approval
			// checkbox with the audit button.
			rl_auditor.setVisibility(View.GONE);
			rl_checkbox.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			btn_save.setVisibility(View.GONE);
			btn_evaluate.setVisibility(View.VISIBLE);
			content = mMeetingDetail.Minutes;
			// 设置编辑开始结束时间不可编辑
			et_actual_start_date.setEnabled(false);
			et_end_date.setEnabled(false);
			// 开始结束时间为不可编辑，直接填充传递过来的会议的时间
			if (mMeetingDetail != null && mMeetingDetail.ActualStartTime != null
					&& mMeetingDetail.ActualStartTime != null) {
				et_actual_start_date.setText(mMeetingDetail.ActualStartTime);
				et_end_date.setText(mMeetingDetail.EndTime);
			}

			// 获得纪要任务
			if (mMeetingDetail != null) {
				// Here the list is taken as is, so a null MinutesTasks leaves mMinutesTaskList
				// null and the adapter is not created below.
				mMinutesTaskList = mMeetingDetail.MinutesTasks;
			}
		}
		// The task section is hidden in audit mode and shown again just below whenever a task list
		// exists.
		if (mAction==2) {
			meetingrenwu.setVisibility(View.GONE);
		}
		// A non-null list always gets a fresh adapter and a recomputed list height, even when the
		// list is empty.
		if (mMinutesTaskList!=null) {
			meetingrenwu.setVisibility(View.VISIBLE);
			mTaskItemAdapter = new MinutesTaskItemAdapter(this);
			lv_task.setAdapter(mTaskItemAdapter);
			setListViewHeightBasedOnChildren(lv_task);
		}
		

		// A null list gives size 0, so the id snapshot is just empty.
		int size = mMinutesTaskList != null ? mMinutesTaskList.size() : 0;
		// This snapshot of TaskIDs is taken once, here.
		mCurrExistMinutesIds = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			mCurrExistMinutesIds.add(mMinutesTaskList.get(i).TaskID);
		}

		initFilesAccess();

	}

	/**
	 * 获得会议附件数量
	 * @param recId
	 */
	private void getAccessoryCount(final String recId) {
		// Runs on a worker from MThreadManager; the count of JSON array entries returned by
		// "GetFilesByRecID" is posted to handler for the label.
		MThreadManager.getInstant().run(new Runnable() {

			@Override
			public void run() {
				WebServiceRequest web = new WebServiceRequest(WSUrl.getInstance().wsFilesURL(),
						"GetFilesByRecID");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", GlobalVar.getTokenWithDb());
				params.put("recId", recId);
				params.put("entId", GlobalVar.getEntId());
				
				String result = web.request(params);
				if (result != null) {
					try {
						JSONArray json = new JSONArray(result);
						int count = json.length();
						// A null reply or non-array JSON posts nothing, so the label keeps its
						// previous text.
						handler.sendMessage(handler.obtainMessage(10, count));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Only the project ID is filled in, so the detail screen receives a Project holding just that
	 * id.
	 */
	private void accessProjectDetail(String projectId) {
		Intent intent = new Intent(this, ProjectDetailActivityV2.class);
		Bundle bundle = new Bundle();
		Project pr = new Project();
		pr.ID = projectId;
		bundle.putSerializable("Project", pr);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	
	private RelativeLayout rl_minutes;
	private TempTaskGetVoiceRecAccess mTempTaskGetVoiceRecAccess = new TempTaskGetVoiceRecAccess();

	private ArrayList<VoiceRec> mVoiceRec = new ArrayList<VoiceRec>();
	ArrayList<Attendee> attendees = null;

	/**
	 * Loads the voice recordings for recId (business type 32) on an AsyncTask and adds a playback
	 * view to rl once they arrive.
	 */
	private void tempTaskGetVoiceRec(final String token, final String recId) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Tries up to GlobalVar.TRY_CONNECT_COUNT times: with a count of 3, attempts run
				// at count 0, 1 and 2, stopping early at the first non-null result.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskGetVoiceRecAccess.access(token, recId, 32);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) { 
				super.onPostExecute(result);
				// Dismisses the shared progress dialog whether or not the recordings were loaded.
				mCustomProgressDialog.dismiss();
				
				if (result != null) {
					VoiceRec[] vr = mGson.fromJson(result, VoiceRec[].class);

					int length = vr.length;
					// The recordings area is hidden only in audit mode with no recordings; edit
					// mode keeps it visible so new recordings can be added.
					if (length == 0 && mAction==2) {
						rl_o.setVisibility(View.GONE);
					}else {
						rl_o.setVisibility(View.VISIBLE);
						
					}
					for (int i = 0; i < length; i++) {
						mVoiceRec.add(vr[i]);
					}
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					 // Audit mode gets a play-only view built on the application context; edit
					 // mode gets the upload-capable view tied to rl_main and this meeting's id.
					 if (mAction==2) {
						 mediaPlayView=new MyMediaPlayView(getApplicationContext(), mVoiceRec, false);
						 rl.addView(mediaPlayView, lp);
					}else {
						mPlayView=new MyMediaPlayUploadView(MeetingMinutesActivity.this, mVoiceRec, true, rl_main, mMeetingDetail.ID, 32);
						rl.addView(mPlayView, lp);
					}
				} else {
					Toast.makeText(MeetingMinutesActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Creates the files access object and its listener; success stores the files and posts
	 * MESSAGE_FILES_ACCESS_SUCCESS, any error text posts MESSAGE_FILES_ACCESS_FAIL.
	 */
	private void initFilesAccess() {

		mFilesAccess = new FilesAccess();

		mFilesAccessListener = new OnFilesAccessListener() {

			@Override
			public void onAccess(ArrayList<Files> files, String errorInfo) {
				if (errorInfo == null) {
					mFiles = files;
					sendMessage(MESSAGE_FILES_ACCESS_SUCCESS);
				} else {
					sendMessage(MESSAGE_FILES_ACCESS_FAIL);
				}
			}
		};

		mFilesAccess.setAccessListener(mFilesAccessListener);
	}

	/**
	 * Returns negative when start is earlier, 0 when equal, positive when later; for 10:00 and
	 * 09:30 on the same day the result is positive. A value that does not parse also returns 0.
	 */
	private int compareTime(String startTime, String endTime) {
		Date start;
		Date end;
		try {
			start = mCompleteFormat.parse(startTime);
			end = mCompleteFormat.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		
		return start.compareTo(end);
	}
	
	/**
	 * Validates the edit form, builds the Meeting and task relations, and posts them to
	 * "SaveMeetingMinute" as the recorder.
	 */
	private void saveMinutes() {

		// Both time fields must hold text before anything else is checked.
		if ((et_actual_start_date.getText().toString().equals(""))
				|| (et_end_date.getText().toString().equals(""))) {
			Toast.makeText(this, getResources().getString(R.string.toast_fill_minutes), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The minutes text is read from mMeetingDetail.Minutes, which the editor result (code 300)
		// updates, not from the content field.
		if (mMeetingDetail.Minutes == null ||
				("").equals(mMeetingDetail.Minutes)) {
			Toast.makeText(this, getResources().getString(R.string.toast_fill_minutes), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The end must be strictly later than the start; equal times and unparsable text (both
		// returning 0) are rejected with the invalid-time toast.
		if (compareTime(et_actual_start_date.getText().toString(), et_end_date
				.getText().toString())>=0) {
			Toast.makeText(this, getResources().getString(R.string.toast_meeting_time_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		Meeting meeting = new Meeting();
		meeting.ActualStartTime = et_actual_start_date.getText().toString();
		meeting.EndTime = et_end_date.getText().toString();

		Log.v("this", "   meeting.Minutes 12      " + meeting.Minutes);

		// A picked auditor wins; otherwise the moderator is sent as auditor.
		if (mAuditorId != null) {
			meeting.AuditorID = mAuditorId;
		} else {
			// 审核人没有被修改过，沿用之前的审核人ID
			meeting.AuditorID = mMeetingDetail.ModeratorID;
		}
		meeting.EntID = mEntId;
		
		
		meeting.Minutes = mMeetingDetail.Minutes;

		if (mMeetingDetail != null) {
			meeting.ID = mMeetingDetail.ID;
			meeting.MeetingTime = mMeetingDetail.Time;
			attendees = mMeetingDetail.Attendees;
		}

		// Each listed task becomes a relation holding only its TaskID with IsRelation 1; a null
		// list sends an empty array.
		ArrayList<MinutesTask> minutesTasks = new ArrayList<MinutesTask>();
		if (mMinutesTaskList != null) {
			int size = mMinutesTaskList.size();
			for (int i = 0; i < size; i++) {
				MinutesTask minutesTask = new MinutesTask();
				minutesTask.IsRelation = 1;
				minutesTask.TaskID = mMinutesTaskList.get(i).TaskID;
				minutesTasks.add(minutesTask);
			}
		}
		mCustomProgressDialog.show();
		// 此处，访问web服务，更新后台数据
		
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("meeting", mGson.toJson(meeting));
		params.put("minutesTasks", mGson.toJson(minutesTasks));
		params.put("attendee", mGson.toJson(attendees));
		params.put("emId",mEntUserId);
		params.put("name", mName);
		// isRecorder is 1 for saving and 0 for the audit call, which otherwise sends the same
		// parameter set.
		params.put("isRecorder", 1);
		final WebApi web=new WebApi(params, "SaveMeetingMinute");
		
		// A null reply or one with IsError shows the save-failure toast and leaves the screen open
		// for another try.
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mCustomProgressDialog.dismiss();
				
					if (response == null) {
						Toast.makeText(MeetingMinutesActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
					} else {
						ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
	
						if (ri.IsError) {
							Toast.makeText(MeetingMinutesActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MeetingMinutesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// The global "refresh" broadcast carries StatusValue 2 for this
							// meeting; the local broadcast tells the minutes fragment to update.
							intent.setAction("android.intent.action.refresh");
							intent.putExtra("MeetingID", mMeetingDetail.ID);
							intent.putExtra("StatusValue", 2);
							sendBroadcast(intent);
							Intent fragmentIntent = new Intent();
							//传递数据
							fragmentIntent.putExtra("MeetingID", mMeetingDetail.ID);
							fragmentIntent.setAction("update_minutes_done_fragment");
							manager.sendBroadcast(fragmentIntent);
	
							// finish only schedules the close, so the chat-help broadcast below is
							// still sent.
							finish();
							overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
							
							
							Intent chatHelpIntent = new Intent();
							chatHelpIntent.putExtra("Type", 3);
							chatHelpIntent.setAction("ltools.action.chat.help");
					        
							sendBroadcast(chatHelpIntent);
	
						}
					}
				
				
			}
		};
		
		// The error count lives in this listener instance: errors at count 0 through
		// TRY_CONNECT_COUNT each call requestAgain, so with a limit of 3 there are four retries
		// and the fifth error dismisses the dialog and shows "保存失败".
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			int count=0;
			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++>GlobalVar.TRY_CONNECT_COUNT) {
					mCustomProgressDialog.dismiss();
					String string_fail=mResources.getString(R.string.toast_fail);
					toastMsg("保存失败");
				}else {
					web.requestAgain();
				}
			}
		};
		web.request(listener, errorListener);
		
		
	}

	/**
	 * Submits the audit result: status 3 when the checkbox is checked, status 5 with the entered
	 * reason when it is not.
	 */
	private void evaluateMinutes() {
		// Proceeds only when the start parses earlier than the end; unparsable or equal times give
		// 0 and fall to the invalid-time toast in the else branch.
		if ((et_end_date.getText().toString() == null) || (compareTime(et_actual_start_date.getText().toString(), et_end_date
				.getText().toString())<0)) {
			Meeting meeting = new Meeting();
			meeting.Status = 3;// 直接进入已办，不用判断附件
			// An unchecked box needs a reason containing more than whitespace; otherwise a toast
			// is shown and nothing is sent.
			if (checkBox.isChecked() == false) {// 未通过情况下
				String why = et_why.getText().toString();
				if (why == null) {
					
					toastMsg("请填写审核不通过的原因!");
					return;
				}
				if (why.trim().equals("")) {
					toastMsg("请填写审核不通过的原因!");
					return;
				}
				meeting.Status = 5;
				meeting.FailureReason = why;

			}

			meeting.ID = mMeetingDetail.ID;
			meeting.ActualStartTime = et_actual_start_date.getText().toString();
			meeting.EndTime = et_end_date.getText().toString();
			if (mAuditorId != null) {
				meeting.AuditorID = mAuditorId;
			} else {
				// 审核人没有被修改过，沿用之前的审核人ID
				meeting.AuditorID = mMeetingDetail.ModeratorID;
			}
			meeting.EntID = mEntId;
			
			GlobalVar.logger.d(meeting.toString());
			ArrayList<MinutesTask> minutesTasks = new ArrayList<MinutesTask>();
			int size = mMinutesTaskList != null ? mMinutesTaskList.size() : 0;

			meeting.Minutes = mMeetingDetail.Minutes;

			for (int i = 0; i < size; i++) {
				MinutesTask minutesTask = new MinutesTask();
				minutesTask.IsRelation = 1;
				minutesTask.TaskID = mMinutesTaskList.get(i).TaskID;
				minutesTasks.add(minutesTask);
			}
			mCustomProgressDialog.show();
						
			// 此处，访问web服务，更新后台数据
			HashMap<String,Object> params=new HashMap<String, Object>();
			params.put("token", mTokenWithDb);
			params.put("meeting", mGson.toJson(meeting));
			params.put("minutesTasks", mGson.toJson(minutesTasks));
			params.put("attendee", mGson.toJson(mMeetingDetail.Attendees));
			params.put("emId",mEntUserId);
			params.put("name", mName);
			// Apart from status and reason, the same fields go to the same web call as
			// saveMinutes, with isRecorder 0.
			params.put("isRecorder", 0);
			final WebApi web=new WebApi(params, "SaveMeetingMinute");
			Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					mCustomProgressDialog.dismiss();
					
						if (response == null) {
							Toast.makeText(MeetingMinutesActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
						} else {
							ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
		
							if (ri.IsError) {
								Toast.makeText(MeetingMinutesActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MeetingMinutesActivity.this, "审核成功", Toast.LENGTH_SHORT).show();
								GlobalVar.logger.d(response);
								Intent intent = new Intent();
		
								intent.putExtra("MeetingID", mMeetingDetail.ID);
								intent.putExtra("StatusValue", 3);
								intent.setAction("android.intent.action.refresh");
								sendBroadcast(intent);
		
								Intent fragmentIntent = new Intent();
								fragmentIntent.putExtra("MeetingID", mMeetingDetail.ID);
								fragmentIntent.setAction("update_minutes_auditor_fragment");
								manager.sendBroadcast(fragmentIntent);
		
								finish();
								overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
								
								
								Intent chatHelpIntent = new Intent();
								chatHelpIntent.putExtra("Type", 3);
								chatHelpIntent.setAction("ltools.action.chat.help");
						        
								sendBroadcast(chatHelpIntent);
		
							}
						}
					
				}
			};
			
			Response.ErrorListener errorListener=new Response.ErrorListener() {
				int count=0;
				@Override
				public void onErrorResponse(VolleyError error) {
					if (count++>GlobalVar.TRY_CONNECT_COUNT) {
						mCustomProgressDialog.dismiss();
						String string_fail=mResources.getString(R.string.toast_fail);
						toastMsg("保存失败");
					}else {
						web.requestAgain();
					}
				}
			};
			web.request(listener, errorListener);
		}else {
			Toast.makeText(this, getResources().getString(R.string.toast_meeting_time_invalid), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Wraps the result code in arg1 of a pooled Message for mHandler, which exists only after init
	 * has run.
	 */
	private void sendMessage(int arg) {
		Message message = Message.obtain();
		message.arg1 = arg;
		mHandler.sendMessage(message);
	}

	/**
	 * Opens the attachment list with the files just loaded; in audit mode deleting and uploading
	 * are turned off, and the result returns with code 100.
	 */
	private void handleMessageFilesAccessSuccess() {
		if (bv_attachment.isShown()) {
			bv_attachment.hide();
		}
		Intent intent = new Intent(this, TaskFilesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Files", mFiles);
		intent.putExtras(bundle);
		
		if (mAction == 2){
			intent.putExtra("FILE_CAN_BE_DELETE", false);// 状态不可修改
			intent.putExtra("FILE_CAN_BE_UPLOAD", false);
		}
		intent.putExtra("RecID", mMeetingDetail.ID);
		intent.putExtra("BusinessType", 8);
		
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

	}

	private void handleMessageFilesAccessFail() {
		Toast.makeText(this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Holds the activity weakly, so a message arriving after the activity has been collected is
	 * dropped instead of touching it.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<MeetingMinutesActivity> mWeekReference;

		public MessageHandler(MeetingMinutesActivity activity) {
			mWeekReference = new WeakReference<MeetingMinutesActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Dispatches on arg1, not what, matching how sendMessage fills the message.
			MeetingMinutesActivity activity = mWeekReference.get();
			if (activity != null) {
				switch (msg.arg1) {
				case MESSAGE_FILES_ACCESS_SUCCESS:
					activity.handleMessageFilesAccessSuccess();
					break;
				
				case MESSAGE_FILES_ACCESS_FAIL:
					activity.handleMessageFilesAccessFail();
					break;

				default:
					break;
				}
			}
		}
	}

	// 导入
	private void importMinutesTask() {
		// Only the meeting ID is set on this Meeting; it is what the import screen receives under
		// "Meeting".
		Meeting meeting = new Meeting();
		meeting.ID = mMeetingDetail.ID;

		// 已选择的纪要
		int size = mMinutesTaskList.size();
		ArrayList<String> existIds = new ArrayList<String>();
		// Collects the TaskIDs already listed so the import screen receives them as ExistIds.
		for (int i = 0; i < size; i++) {
			existIds.add(mMinutesTaskList.get(i).TaskID);
		}

		size = mMeetingDetail.Attendees.size();
		ArrayList<Attendee> array = mMeetingDetail.Attendees;

		// Collects each attendee's EeID in attendee order, sent as AttendeeIds.
		ArrayList<String> attendeeIds = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			attendeeIds.add(array.get(i).EeID);
		}

		Intent intent = new Intent(this, MeetingMinutesTaskActivity.class);
		intent.putExtra("Meeting", meeting);
		// The import screen receives the TaskIDs currently listed and the TaskIDs of all
		// attendees.
		intent.putExtra("ExistIds", existIds);
		intent.putExtra("AttendeeIds", attendeeIds);

		startActivityForResult(intent, REQUEST_CODE_IMPORT_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	// 添加任务
	private void addMinutesTask() {
		// The add screen receives the meeting id and, when the meeting has one, its project id;
		// its result returns under REQUEST_CODE_ADD_TASK.
		Intent intent = new Intent(this, TaskAddActivity.class);// 创建新纪要

		intent.putExtra("MeetingId", mMeetingDetail.ID);
		if(mMeetingDetail.ProjectID!=null){
			intent.putExtra("ProjectID",mMeetingDetail.ProjectID);// 项目ID
		}
		intent.putExtra("fromActivity", "Meeting");

		startActivityForResult(intent, REQUEST_CODE_ADD_TASK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	// 删除纪要
	private void deleteMinutesTask(final MeetingTask task) {
		// Asks for confirmation; only the OK button removes the task, refreshes the adapter and
		// resizes the list, while cancel does nothing.
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.alert_delete_minutes_task))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// List.remove(Object) drops the first element equal to this task, which
						// here is the same object the row was bound to.
						mMinutesTaskList.remove(task);
						mTaskItemAdapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(lv_task);
					}
				}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Stops playback in whichever recording view was created, so audio does not continue once the
	 * screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mPlayView!=null) {
			mPlayView.stop();
		}
		if (mediaPlayView!=null) {
			mediaPlayView.stop();
		}
	}
	/**
	 * Releases the recording views before the superclass teardown; either view may be null if the
	 * recordings never loaded.
	 */
	@Override
	protected void onDestroy() {
		if (mPlayView!=null) {
			mPlayView.onRecover();
		}
		if (mediaPlayView!=null) {
			mediaPlayView.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Slide-to-reveal adapter over mMinutesTaskList: each row has a front view and a right-side
	 * back view holding the delete button, with no left back view (id 0).
	 */
	class MinutesTaskItemAdapter extends SlideBaseAdapter {
		private LayoutInflater mInflater;

		public MinutesTaskItemAdapter(Context context) {
			super(context);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getFrontViewId(int position) {
			return R.layout.selected_meeting_minutes_task;
		}

		@Override
		public int getLeftBackViewId(int position) {
			return 0;
		}

		@Override
		public int getRightBackViewId(int position) {
			return R.layout.row_right_back_view;
		}

		@Override
		public int getCount() {
			// Reads the outer list directly, so the adapter must only exist while mMinutesTaskList
			// is non-null.
			return mMinutesTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMinutesTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through TaskViewHolder; listeners are set again on every bind so a
		 * reused row acts on its current task.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TaskViewHolder holder = null;

			if (convertView == null) {
				convertView = createConvertView(position);

				holder = new TaskViewHolder();

				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
				// The date text view is looked up under the id R.id.tv_delete in the front layout.
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_delete);
				holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (TaskViewHolder) convertView.getTag();
			}

			final MeetingTask task = mMinutesTaskList.get(position);

			holder.tv_name.setText(task.TaskTitle);
			if (task.BegingDate != null) {
				String time = task.BegingDate;
				// A value with a "T" separator is cut to the part before it, and the cut value is
				// written back into the task, so later binds find no "T".
				if (time.contains("T")) {
					task.BegingDate = time.split("T")[0];
				}

				holder.tv_time.setText(task.BegingDate);
			}
			// In audit mode the delete button is hidden so tasks cannot be removed during review.
			if (mAction == 2) {
				holder.btn_delete.setVisibility(View.GONE);
			}
			
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteMinutesTask(task);
				}
			});

			// Tapping a row opens the task detail for its TaskID; this works in both modes.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MeetingMinutesActivity.this, TaskDetailActivityV2.class);
					Bundle bundle = new Bundle();
					bundle.putString("TaskID", task.TaskID);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});

			return convertView;
		}
	}

	static class TaskViewHolder {
		TextView tv_name;
		TextView tv_time;

		public Button btn_delete;
	}
	static class ViewHolder {
		SmartImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		Button btn_attence;

	}
	public static final String START_DATEPICKER_TAG = "StartDatePicker";
	public static final String END_DATEPICKER_TAG = "EndDatePicker";
	public static final String TIMEPICKER_TAG = "TimePicker";
	
	/**
	 * Sets the list's height so every row shows without scrolling inside the page, using a fixed
	 * 40dp per row instead of measuring each row.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对象的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Initializes ScreenUtils for this activity before dp2px is called below.
		ScreenUtils.initScreen(this);

		// 每一项按 40dp 计算高度
		int totalHeight = 0;
		// Each row adds the pixel value of 40dp; if dp2px(40) returns 80, three rows give 240.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			float itemHeight = ScreenUtils.dp2px(40);
			totalHeight += (int) itemHeight;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: for three rows with a 2px divider the height
		// is 240 + 2 × 2 = 244.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	
}
