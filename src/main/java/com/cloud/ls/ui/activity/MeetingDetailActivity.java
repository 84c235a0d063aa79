/*
 * Shows the details of a single meeting and links out to its participants, project, tasks and
 * attachments. The meeting comes either as a serialized object in the launching intent or, when a
 * meeting id is supplied, from a web request; both paths end in initData, which fills the views
 * and starts background requests for the file count, the informers and the voice recordings.
 * Tapping the attachment button fetches the file list on a worker thread, and the result reaches
 * the main thread through MessageHandler, which opens the file list screen. A second handler,
 * mHandler2, only updates the attachment count shown on the button.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FilesAccess;
import com.cloud.ls.api.GetInformerList;
import com.cloud.ls.api.TempTaskGetVoiceRecAccess;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.api.v2.WebServiceRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.Informer;
import com.cloud.ls.bean.Informers;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.MeetingTask;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnFilesAccessListener;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayView;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.image.SmartImageView;
import com.torsavio.util.MThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议详情
 */
@SuppressLint("InflateParams")
public class MeetingDetailActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener {
	/**
	 * Intent extra key for a meeting id; when present, the meeting is fetched from the server
	 * instead of read from the "MeetingDetail" extra.
	 */
	public static final String MEETING_ID = "MEETING_ID";
	/**
	 * Codes carried in Message.arg1 from the files listener to MessageHandler.
	 */
	private static final int MESSAGE_FILES_ACCESS_SUCCESS = 1;
	private static final int MESSAGE_FILES_ACCESS_FAIL = 2;

	/**
	 * Set from the intent or from the GetMeetingById response; later steps read its ID, so
	 * initData must run before any of them.
	 */
	private MeetingDetail mMeetingDetail;
	/**
	 * Written by the FilesAccess listener off the main thread, then read on the main thread once
	 * the success message arrives.
	 */
	private ArrayList<Files> mFiles;
	/**
	 * Stays null until initData finishes, so an attachment tap before the meeting has loaded does
	 * nothing.
	 */
	private FilesAccess mFilesAccess;
	private EditText et_demands;
	private EditText et_preparations;
	private MyMediaPlayView mPlayView;
	private TextView tv_end_time_;
	private RelativeLayout rl;// 播放语音布局
	private RelativeLayout rl_o;// 语音布局
	private RelativeLayout rl_attendee;// 会议成员布局
	private RelativeLayout rl_recorder; // 会议记录布局
	private RelativeLayout rl_moderator;// 会议主持人布局
	private RelativeLayout rl_informer;
	private TextView tv_informer;
	private TextView tv_kind;// 会议类型
	private TextView tv_time;// 会议时间
	private TextView tv_place;// 会议地点
	private TextView tv_attendee;// 与会者
	private TextView tv_sponsor;// 发起人
	private TextView tv_moderator;// 主持人
	private TextView tv_recorder;// 记录人
	private RelativeLayout rl_project;
	private TextView tv_project;
	private TextView btn_attachment;
	private MessageHandler mHandler;
	/**
	 * Filled from the voice response and handed to MyMediaPlayView.
	 */
	private ArrayList<VoiceRec> mVoiceRec = new ArrayList<VoiceRec>();
	private BadgeView bv_attachment;
	private OnFilesAccessListener mFilesAccessListener;
	/**
	 * Copied from the loaded meeting; while null, the participant rows ignore taps.
	 */
	private String meetingId;
	private TextView tv_subjec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before init, because init may call initData synchronously, and
		// initData writes into these views.
		setContentView(R.layout.activity_meeting_detail_);
		initView();
		init();
	}

	private void initView() {
		et_demands = (EditText) findViewById(R.id.et_demands);
		et_preparations = (EditText) findViewById(R.id.et_preparations);
		EditTextUtil.selfAdaptionLines(et_demands);// 自适应二级文本框
		EditTextUtil.selfAdaptionLines(et_preparations);
		tv_end_time_ = (TextView) findViewById(R.id.tv_end_time_);
		rl_attendee = (RelativeLayout) findViewById(R.id.rl_attendee);
		rl_recorder = (RelativeLayout) findViewById(R.id.rl_recorder);
		rl_moderator = (RelativeLayout) findViewById(R.id.rl_moderator);
		tv_informer = (TextView) findViewById(R.id.tv_informer);
		tv_subjec = (TextView) findViewById(R.id.tv_subject);
		rl = (RelativeLayout) findViewById(R.id.rl);
		rl_o = (RelativeLayout) findViewById(R.id.rl_o);
		tv_kind = (TextView) findViewById(R.id.tv_kind);
		tv_time = (TextView) findViewById(R.id.tv_filename);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_sponsor = (TextView) findViewById(R.id.tv_sponsor);
		tv_moderator = (TextView) findViewById(R.id.tv_moderator);
		tv_recorder = (TextView) findViewById(R.id.tv_recorder);
		tv_attendee = (TextView) findViewById(R.id.tv_attendee);
		btn_back = (Button) findViewById(R.id.btn_back);
		rl_project = (RelativeLayout) findViewById(R.id.rl_project);
		tv_project = (TextView) findViewById(R.id.tv_project);
		btn_attachment = (TextView) findViewById(R.id.btn_attachment);
		rl_informer = (RelativeLayout) findViewById(R.id.rl_informer);
		// mCustomProgressDialog is inherited; the voice request dismisses it when it finishes.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// Badge attached to the attachment button in its top-right corner; it is hidden before the
		// file list opens.
		bv_attachment = new BadgeView(this, btn_attachment);
		bv_attachment.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bv_attachment.setTextSize(10);
		rl_attendee.setOnClickListener(this);
		rl_recorder.setOnClickListener(this);
		rl_moderator.setOnClickListener(this);
		et_demands.setOnTouchListener(this);
		et_preparations.setOnTouchListener(this);
		btn_back.setOnClickListener(this);
		btn_attachment.setOnClickListener(this);
		rl_informer.setOnClickListener(this);
	}

	private void init() {
		Intent intent = getIntent();
		mHandler = new MessageHandler(this);
		// Defaults to true, so the project row is clickable unless the caller passes false.
		Boolean canchick = intent.getBooleanExtra("Canclick", true);
		mMeetingDetail = (MeetingDetail) intent
				.getSerializableExtra("MeetingDetail");

		// A meeting id takes priority; the serialized MeetingDetail is used only when no id is
		// given.
		String id = intent.getStringExtra(MEETING_ID);
		if (id != null) {
			getMeeting(id, canchick);
		} else {
			initData(canchick);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.btn_attachment:
			// mFilesAccess is created at the end of initData, so until the meeting has loaded the
			// tap is ignored.
			if (mFilesAccess == null) {
				break;
			}
			// The file request blocks, so it runs off the main thread; its result comes back
			// through mFilesAccessListener and MessageHandler.
			new Thread() {// 开启线程去访问服务器
				@Override
				public void run() {
					mFilesAccess.accessFiles(mTokenWithDb,
							mMeetingDetail.ID, mEntId);
				}
			}.start();
			break;
		case R.id.rl_moderator:
		case R.id.rl_recorder:
		case R.id.rl_attendee:
		case R.id.rl_informer:
			// All four rows open the same notification status screen for this meeting, keyed by
			// type "meeting" and its id.
			if (meetingId != null) {
				Intent intent = new Intent(MeetingDetailActivity.this,
						InformSituationActivity.class);
				intent.putExtra("type", "meeting");
				intent.putExtra("ID", meetingId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:// 第一个点抬起也就是所有的点都已经抬起
			switch (v.getId()) {
			}
			break;
		}
		// Returning false leaves the touch unconsumed, so the EditText still handles it normally.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new progress dialog is created on every resume and stored in the inherited field.
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(MeetingDetailActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mPlayView != null) {
			mPlayView.stop();
		}
		// Drops file-access messages still queued, so the file list cannot open after the activity
		// has stopped.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayView != null) {
			mPlayView.destroy();
		}
	}

	/**
	 * Lists meeting tasks with a status icon, title and begin date; tapping a row opens that
	 * task's detail screen.
	 */
	class TopicTaskItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<MeetingTask> mTasks;

		public TopicTaskItemAdapter(Context context, ArrayList<MeetingTask> tasks) {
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
			TaskViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_topic_task_item,
						parent, false);
				holder = new TaskViewHolder();
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_detail = (TextView) convertView
						.findViewById(R.id.tv_percentage);
				convertView.setTag(holder);
			} else {
				holder = (TaskViewHolder) convertView.getTag();
			}
			final MeetingTask task = mTasks.get(position);
			// Status text picks the icon; a status outside these five leaves whatever icon the
			// recycled row already shows.
			if (task.Status.equals("已发出") || task.Status.equals("未指派")) {// 自己发出状态
				holder.iv_type.setImageDrawable(getResources().getDrawable(
						R.drawable.task_type_2));
			} else if (task.Status.equals("执行中")) {// 接收
				holder.iv_type.setImageDrawable(getResources().getDrawable(
						R.drawable.task_type_1));
			} else if (task.Status.equals("已完成") || task.Status.equals("已撤回")) {// 完
				holder.iv_type.setImageDrawable(getResources().getDrawable(
						R.drawable.task_type_5));
			}

			holder.tv_detail.setVisibility(View.VISIBLE);
			holder.tv_name.setText(task.TaskTitle);
			// A null date keeps the previous text of a recycled row.
			if (task.BegingDate != null) {
				holder.tv_detail.setText(task.BegingDate);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					accessTempTaskDetail(task);
				}
			});
			return convertView;
		}
	}

	static class InformerViewHolder {
		SmartImageView iv_head;
		TextView tv_name;
	}

	static class TaskViewHolder {
		ImageView iv_type;
		TextView tv_detail;
		TextView tv_name;
	}

	// 获得文档个数
	private void getFileCount() {
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				String Result = null;
				String Url = WSUrl.getInstance().wsFilesURL();
				String MethodName = "GetFilesByRecID";

				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("token", mTokenWithDb);
				param.put("recId", mMeetingDetail.ID);
				param.put("entId", mEntId);

				WebServiceRequest req = new WebServiceRequest(Url, MethodName);
				req.request(param);
				int count = 0;
				// Retries up to TRY_CONNECT_COUNT times; with a count of 3 the attempts run at
				// count 0, 1 and 2. Result stays null if every attempt fails, and mHandler2 then
				// ignores the message.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					Result = req.request(param);
					if (Result != null) {
						break;
					}
				}
				mHandler2.sendMessage(mHandler2.obtainMessage(1, Result));
			}
		});
	}

	/**
	 * Fetches the meeting by id with a modal progress dialog, then hands the parsed MeetingDetail
	 * to initData.
	 */
	private void getMeeting(String meetingId, Boolean canchick) {
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.createDialog(this);
		progressDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", GlobalVar.getTokenWithDb());
		params.put("emId", GlobalVar.getEntUserId());
		params.put("id", meetingId);

		final String methodId = "GetMeetingById";
		final WebApi web = new WebApi(params, methodId);

		// Copied into a final local so the anonymous listener can capture it; the Boolean is
		// unboxed here.
		final boolean canchick2 = canchick;
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				progressDialog.cancel();
				Log.i("Harborline", "getMeetingresponse=" + response);
				// A null response cancels the dialog but loads nothing, so the screen stays empty.
				if (response != null) {

					mMeetingDetail = mGson.fromJson(response.toString(),
							MeetingDetail.class);
					initData(canchick2);
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The counter belongs to this listener instance, so it persists across requestAgain
			// retries.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses > rather than <, so with a count of 3 errors at 0, 1, 2 and 3 retry, and
				// the fifth error shows the toast and closes the dialog.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(MeetingDetailActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
					progressDialog.cancel();
				} else {
					web.requestAgain();
				}
			}
		};

		web.request(responseListener, errorListener);
	}

	/**
	 * Fills the views from mMeetingDetail and starts the requests that depend on the meeting id;
	 * it returns early if no meeting is available.
	 */
	private void initData(boolean canchick) {

		if (mMeetingDetail == null) {
			return;
		}
		// meetingId must be set before accessMeetingInformer and tempTaskGetVoiceRec run, since
		// both send it.
		meetingId = mMeetingDetail.ID;

		getFileCount();
		accessMeetingInformer();

		if (mMeetingDetail != null) {

			tv_end_time_.setText(mMeetingDetail.EndTime);
			// The informer row is hidden when there is no name, but the text is still set.
			if (TextUtils.isEmpty(mMeetingDetail.InformerName)) {
				rl_informer.setVisibility(View.GONE);
			}
			tv_informer.setText(mMeetingDetail.InformerName);
			tv_subjec.setText(mMeetingDetail.Subject);
			tv_kind.setText(mMeetingDetail.Kind);
			tv_time.setText(mMeetingDetail.Time);
			tv_place.setText(mMeetingDetail.Place);
			tv_moderator.setText(mMeetingDetail.Moderator);
			tv_sponsor.setText(mMeetingDetail.Operator);
			tv_recorder.setText(mMeetingDetail.Recordor);
			// 请求语音
			tempTaskGetVoiceRec(mTokenWithDb, meetingId);
			if (mMeetingDetail.Topic != null
					&& !"".equals(mMeetingDetail.Topic)) {
				et_demands.setText(mMeetingDetail.Topic);
			}
			// An empty meeting note hides both its label row and the field rather than showing a
			// blank box.
			if (mMeetingDetail.MeetingNote != null
					&& !"".equals(mMeetingDetail.MeetingNote)) {
				et_preparations.setText(mMeetingDetail.MeetingNote);
			} else {
				findViewById(R.id.rl_tv_zhunbei).setVisibility(View.GONE);
				et_preparations.setVisibility(View.GONE);
			}
			// The project row is clickable only when "Canclick" was true; otherwise it shows the
			// name and clears any listener. With a null Project the row keeps its layout
			// visibility.
			if (mMeetingDetail.Project != null && canchick == true) {
				rl_project.setVisibility(View.VISIBLE);
				tv_project.setText(mMeetingDetail.Project);
				rl_project.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						accessProjectDetail(mMeetingDetail.ProjectID,
								meetingId);
					}
				});

			} else if (mMeetingDetail.Project != null && canchick == false) {
				rl_project.setVisibility(View.VISIBLE);
				tv_project.setText(mMeetingDetail.Project);
				rl_project.setOnClickListener(null);
			}
			if (mMeetingDetail.Attendees != null) {
				StringBuilder attendeesName = new StringBuilder();
				ArrayList<Attendee> attendees = mMeetingDetail.Attendees;
				// Names are joined with a comma and no space, so attendees A, B and C show as
				// "A,B,C".
				for (int i = 0; i < attendees.size(); i++) {
					if (i > 0) {
						attendeesName.append(",");
					}
					attendeesName.append(attendees.get(i).Name);
				}
				tv_attendee.setText(attendeesName.toString());
			}
		}
		// Creating FilesAccess last is what enables the attachment button.
		initFilesAccess();
	}

	/**
	 * 初始化文件释取
	 */
	private void initFilesAccess() {
		// Wires FilesAccess to a listener that stores the files and posts success or failure to
		// MessageHandler.
		mFilesAccess = new FilesAccess();
		mFilesAccessListener = new OnFilesAccessListener() {

			@Override
			public void onAccess(ArrayList<Files> files, String errorInfo) {
				// A null errorInfo counts as success, even if files is empty.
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
	 * 获取会议知会人
	 */
	private void accessMeetingInformer() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", GlobalVar.getTokenWithDb());
		param.put("id", meetingId);
		param.put("type", 8);
		GetInformerList getInformerList = new GetInformerList(
				new OnResultListener() {

					@Override
					public void OnResult(String result) {
						if (result == null) {
							toastMsg("获取知会人失败");
						} else {
							Informer[] informers = mGson.fromJson(result,
									Informer[].class);
						}
					}
				});
		getInformerList.request(param);
	}

	private void accessTempTaskDetail(MeetingTask task) {
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		intent.putExtra("TaskID", task.TaskID);
		startActivity(intent);
	}

	/**
	 * Passes a Project with only its ID set, along with the meeting id, to the project detail
	 * screen.
	 */
	private void accessProjectDetail(String ProjectId, String id) {
		Intent intent = new Intent(this, ProjectDetailActivityV2.class);
		Bundle bundle = new Bundle();
		Project gp = new Project();
		gp.ID = ProjectId;
		bundle.putSerializable("Project", gp);
		intent.putExtra("meetingId", id);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * The code goes in arg1, not what, because MessageHandler switches on arg1.
	 */
	private void sendMessage(int arg) {
		Message msg = Message.obtain();
		msg.arg1 = arg;
		mHandler.sendMessage(msg);
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity alive;
	 * once the activity is collected, messages are dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<MeetingDetailActivity> mWeekReference;

		public MessageHandler(MeetingDetailActivity activity) {
			mWeekReference = new WeakReference<MeetingDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MeetingDetailActivity activity = mWeekReference.get();
			if (activity != null) {
				switch (msg.arg1) {
				case MESSAGE_FILES_ACCESS_SUCCESS:
					activity.handleMessageFilesAccessSuccess();
					break;
				case MESSAGE_FILES_ACCESS_FAIL:
					activity.handleMessageFilesAccessFail();
					break;
				}
			}
		}
	}

	/**
	 * Opens the file list read-only, with deletion and upload both disabled, passing the files
	 * fetched by the last attachment tap.
	 */
	private void handleMessageFilesAccessSuccess() {
		if (bv_attachment.isShown()) {
			bv_attachment.hide();
		}
		Intent intent = new Intent(this, TaskFilesActivity.class);
		intent.putExtra("RecID", mMeetingDetail.ID);
		intent.putExtra("BusinessType", 8);
		intent.putExtra("Files", mFiles);
		intent.putExtra("FILE_CAN_BE_DELETE", false);
		intent.putExtra("FILE_CAN_BE_UPLOAD", false);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void handleMessageFilesAccessFail() {
		Toast.makeText(MeetingDetailActivity.this,
				getResources().getString(R.string.toast_fail),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Grid adapter for informers, showing an avatar image and a name.
	 */
	public class InformerItemAdapter extends BaseAdapter {
		private int mInformersSize;
		private ArrayList<Informers> mInformer;

		public InformerItemAdapter(ArrayList<Informers> userList) {
			// The size is taken once at construction; getCount reads the live list, so the two
			// differ if the list changes later.
			mInformersSize = userList.size();
			mInformer = userList;
		}

		public int getSize() {
			return mInformersSize;
		}

		public int getCount() {

			return mInformer.size();
		}

		@Override
		public Object getItem(int position) {
			return mInformer.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InformerViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) MeetingDetailActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.manage_grid_item, null);
				holder = new InformerViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.grid_item_label);
				holder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.grid_item_image);
				convertView.setTag(holder);
			} else {
				holder = (InformerViewHolder) convertView.getTag();
			}
			// Backslashes in the stored avatar path become slashes before the URL prefix is added,
			// so "a\b.jpg" becomes "a/b.jpg".
			String face = mInformer.get(position).FACE.replace('\\', '/');
			String url = WSUrl.getInstance().avatar_URL_Prefix() + face;
			holder.iv_head.setImageUrl(url);
			holder.tv_name.setText(mInformer.get(position).NAME);
			return convertView;
		}

	}

	/**
	 * Created during field initialization on the main thread, so the button text is updated there;
	 * it counts the JSON array sent by getFileCount.
	 */
	private Handler mHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			if (json != null) {
				try {
					JSONArray jsonArray = new JSONArray(json);
					String fileCount = String.valueOf(jsonArray.length());
					// An empty array shows no number at all; three files show "3". Text that is
					// not a JSON array only prints a stack trace.
					btn_attachment
							.setText(fileCount.equals("0") ? "" : fileCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};
	private TempTaskGetVoiceRecAccess mTempTaskGetVoiceRecAccess = new TempTaskGetVoiceRecAccess();

	/**
	 * 请求语音数据
	 * 
	 * @param token
	 * @param recId
	 */
	private void tempTaskGetVoiceRec(final String token, final String recId) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskGetVoiceRecAccess.access(token, recId, 8);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The progress dialog is dismissed whether the request succeeded or failed.
				mCustomProgressDialog.dismiss();
				if (result != null) {
					rl_o.setVisibility(View.VISIBLE);
					VoiceRec[] vr = mGson.fromJson(result, VoiceRec[].class);
					int len = vr.length;
					for (int i = 0; i < len; i++) {
						// Entries are appended to mVoiceRec, and the same list is handed to the
						// player.
						mVoiceRec.add(vr[i]);
					}
					mPlayView = new MyMediaPlayView(MeetingDetailActivity.this,
							mVoiceRec, false);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					// With zero recordings the voice section is hidden again, although the empty
					// player is still added to rl.
					if (len == 0) {
						rl_o.setVisibility(View.GONE);
					}
					rl.addView(mPlayView, params);
				} else {
					Toast.makeText(MeetingDetailActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

}
