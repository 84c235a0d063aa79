/*
 * Shows one meeting's minutes. The screen is filled either from a MeetingDetail passed in the
 * Intent or, when a non-empty MEETING_ID extra is present, from a GetMeetingById lookup whose JSON
 * result is parsed and handed to init. init fills the text rows and hides rows that have no data.
 * It also starts two background jobs: an attachment count request and a voice-record fetch with
 * retries. It then builds the task list and prepares the attachment loader. Row clicks open other
 * screens. The attachment button fetches files on a worker thread and reports back through
 * MessageHandler, which dispatches on arg1. A second anonymous handler only writes the attachment
 * count into btn_attachment.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FilesAccess;
import com.cloud.ls.api.GetMeetingById;
import com.cloud.ls.api.TempTaskGetVoiceRecAccess;
import com.cloud.ls.api.v2.WebServiceRequest;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.Files;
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
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.image.SmartImageView;
import com.torsavio.util.MThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MinutesDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These codes travel in Message.arg1, not in what, because sendMessage fills only arg1 and
	 * MessageHandler switches on arg1.
	 */
	private static final int MESSAGE_FILES_ACCESS_SUCCESS = 1;
	private static final int MESSAGE_FILES_ACCESS_FAIL = 2;
	
	private TextView btn_attachment;//会议附件
	private TextView tv_auditor;//审核人
	private RelativeLayout rl_o;//标题
	private LinearLayout ll_detailed;//会议详情布局
	
	private TextView tv_sponsor;//会议发起人
	private TextView tv_moderator;//主持人
	private TextView tv_informer;//通知对象
	private TextView tv_project;//关联项目
	private TextView tv_recorder;//记录员
	private ListView lv_task;//临时任务
	private RelativeLayout rl_task;//临时任务
	private TextView tv_attendee;//参会人员
	private TextView tv_time;//会议时间
	private TextView tv_start_time;//开始时间
	private TextView tv_end_time;//结束时间
	private TextView tv_place;//会议地点
	private TextView tv_subject;//主题
	private TextView tv_btn;
	
	private EditText et_why;//未召开原因
	private RelativeLayout rl_why;//未召开原因
	
	private RelativeLayout rl_moderator;//主持人
	private RelativeLayout rl_recorder;//记录员
	private RelativeLayout rl_informer;//通知对象
	private RelativeLayout rl_attendee;//参会人员
	private RelativeLayout rl_minutes;//会议纪要
	private RelativeLayout rl_project;//关联项目
	private RelativeLayout rl_visibility;//显示详情的View
	
	private ImageView iv_visibility;//详情图标
	private BadgeView bv_attachment;
	private FilesAccess mFilesAccess;
	private OnFilesAccessListener mFilesAccessListener;//附件访问接口
	private ArrayList<Files> mFiles;//附件集合
	private String meetingId;
	private MessageHandler mHandler;
	/**
	 * Starts false to match initView, which collapses ll_detailed. Each rl_visibility click flips
	 * it together with the section's visibility and the arrow icon.
	 */
	private boolean isV = false;//会议详情显示或隐藏
	
	private RelativeLayout rl;//音频播放区域
	private MyMediaPlayView mPlayView;//创建一个多媒体对象
	/**
	 * The instance is shared by the background retries in tempTaskGetVoiceRec, which call access
	 * on it from the AsyncTask worker thread.
	 */
	private TempTaskGetVoiceRecAccess mTempTaskGetVoiceRecAccess = new TempTaskGetVoiceRecAccess();
	private MeetingDetail mMeetingDetail;//会议详情
	/**
	 * tempTaskGetVoiceRec appends to this list and nothing here clears it, so a second fetch would
	 * add to the first one's records.
	 */
	private ArrayList<VoiceRec> mVoiceRec = new ArrayList<VoiceRec>();
	
	/**
	 * Receives the attachment count from getAccessoryCount's worker thread as an Integer in
	 * msg.obj. The what code (10) is not checked. It is created with the no-argument constructor
	 * while the activity is built, so handleMessage runs on that thread's looper and may touch
	 * views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int count=(Integer) msg.obj;
			
			String countText=String.valueOf(count);
			// A count of 0 clears the label instead of showing "0". For example, 3 files shows "3"
			// and none shows "".
			btn_attachment.setText(countText.equals("0")?"":countText);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minutes_detail_);
		initView();
		Intent intent = getIntent();
		// When MEETING_ID is set it wins: the serialized MeetingDetail read below is replaced by
		// the server result once mOnResultListener parses it.
		meetingId = intent.getStringExtra("MEETING_ID");
		mMeetingDetail = (MeetingDetail) intent.getSerializableExtra("MeetingDetail");
		if(meetingId != null && !meetingId.isEmpty()){
			getMeetingInfo(meetingId);
		}else{
			init();
		}
	}
	
	private void init(){
		// mHandler is only created here, so sendMessage and the attachment results work only after
		// init has run. If the server lookup returns null, init never runs.
		mHandler=new MessageHandler(this);
		//初始化会议详情参数
		if(mMeetingDetail != null){
			// meetingId is overwritten with the detail's ID, so the participant rows can open
			// InformSituationActivity even when only the serialized detail was passed.
			meetingId = mMeetingDetail.ID;
			tv_auditor.setText(mMeetingDetail.Auditor);
			tv_subject.setText(mMeetingDetail.Subject);
			tv_time.setText(mMeetingDetail.Time);
			tv_start_time.setText(mMeetingDetail.ActualStartTime);
			tv_end_time.setText(mMeetingDetail.EndTime);
			tv_place.setText(mMeetingDetail.Place);
			tv_sponsor.setText(mMeetingDetail.Operator);
			tv_moderator.setText(mMeetingDetail.Moderator);
			// The count request runs in parallel with the rest of init and updates btn_attachment
			// later through handler.
			getAccessoryCount(mMeetingDetail.ID);
			tv_recorder.setText(mMeetingDetail.Recordor);
			//若通知对象为空,则默认隐藏
			if(mMeetingDetail.InformerName != null&&!"".equals(mMeetingDetail.InformerName)){
				tv_informer.setText(mMeetingDetail.InformerName);
			}else{
				rl_informer.setVisibility(View.GONE);
			}
			//若音频文件不为空,则显示音频索引文件
			tempTaskGetVoiceRec(mTokenWithDb, mMeetingDetail.ID);
			//若未召开原因为空则不显示
			if(mMeetingDetail.FailureReason != null){
				// On every touch et_why asks its parent not to intercept, so the reason text can
				// scroll inside an outer scrolling view. ACTION_UP releases the parent again.
				// Returning false leaves normal EditText handling in place.
				et_why.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);
								break;
							}
						return false;
						}
					});
				et_why.setText(mMeetingDetail.FailureReason);
				// A reason is present but still hidden for status value 3. Both the field and its
				// row are removed.
				if(mMeetingDetail.StatusValue == 3){
					et_why.setVisibility(View.GONE);
					rl_why.setVisibility(View.GONE);
				}
			}else{
				et_why.setVisibility(View.GONE);
				rl_why.setVisibility(View.GONE);
			}
			//若关联项目不为空,则显示关联项目
			if(mMeetingDetail.Project != null){
				rl_project.setVisibility(View.VISIBLE);
				tv_project.setText(mMeetingDetail.Project);
				rl_project.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						accessProjectDetail(mMeetingDetail.ProjectID);
					}
				});
			}else{
				rl_project.setVisibility(View.GONE);
			}
			
			// Joins attendee names with commas and no spaces; for example, names A, B and C give
			// "A,B,C". Attendees is read without a null check.
			StringBuilder sb = new StringBuilder();
			ArrayList<Attendee> array = mMeetingDetail.Attendees;
			for (int i = 0; i < array.size(); i++) {
				if(i == 0){
					sb.append(array.get(i).Name);
				}else{
					sb.append("," + array.get(i).Name);
				}
			}
			tv_attendee.setText(sb.toString());
			// The task section is hidden for both null and empty lists. The adapter below is still
			// set for an empty, non-null list.
			if(mMeetingDetail.MinutesTasks == null || mMeetingDetail.MinutesTasks.size() == 0){
				rl_task.setVisibility(View.GONE);
				lv_task.setVisibility(View.GONE);
			}
			if(mMeetingDetail.MinutesTasks != null)
			{
				lv_task.setAdapter(new MinutesTaskItemAdapter(this, mMeetingDetail.MinutesTasks));
				new ListViewUtility().setListViewHeightBasedOnChildren(lv_task);//重定义lv_task的高度  
			}
		}
		// Runs even when mMeetingDetail is null, so mFilesAccess exists after any init. The
		// attachment click still checks the detail itself.
		initFilesAccess();
	}
	
	private void initView(){
		tv_auditor = (TextView) findViewById(R.id.tv_auditor);
		rl_informer = (RelativeLayout) findViewById(R.id.rl_informer);
		ll_detailed = (LinearLayout) findViewById(R.id.ll_detailed);//会议详情布局
		// The detail block starts collapsed, consistent with isV being false.
		ll_detailed.setVisibility(View.GONE);
		tv_informer = (TextView) findViewById(R.id.tv_informer);
		rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
		iv_visibility = (ImageView) findViewById(R.id.iv_visibility);
		rl_moderator = (RelativeLayout) findViewById(R.id.rl_moderator);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_time = (TextView) findViewById(R.id.tv_filename);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_moderator = (TextView) findViewById(R.id.tv_moderator);
		tv_btn = (TextView) findViewById(R.id.tv_btn);
		tv_recorder = (TextView) findViewById(R.id.tv_recorder);
		tv_attendee = (TextView) findViewById(R.id.tv_attendee);
		rl_minutes = (RelativeLayout) findViewById(R.id.rl_minutes);
		tv_sponsor = (TextView) findViewById(R.id.tv_sponsor);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_attachment = (TextView) findViewById(R.id.btn_attachment);
		rl_attendee = (RelativeLayout) findViewById(R.id.rl_attendee);
		rl_project = (RelativeLayout) findViewById(R.id.rl_project);
		tv_project = (TextView) findViewById(R.id.tv_project);
		lv_task = (ListView) findViewById(R.id.lv_task);
		rl_task = (RelativeLayout) findViewById(R.id.rl_task);
		rl_recorder = (RelativeLayout) findViewById(R.id.rl_recorder);
		
		// Dismissed when the voice-record fetch finishes. onResume recreates it if the reference
		// has become null.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// The badge is attached to the attachment button and is hidden again when the files screen
		// opens.
		bv_attachment = new BadgeView(this, btn_attachment);
		bv_attachment.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bv_attachment.setTextSize(10);
		et_why = (EditText) findViewById(R.id.et_why);
		rl_why = (RelativeLayout) findViewById(R.id.rl_why);
		rl = (RelativeLayout) findViewById(R.id.rl);
		rl_o = (RelativeLayout) findViewById(R.id.rl_o);
		// The audio title row stays hidden until at least one voice record arrives.
		rl_o.setVisibility(View.GONE);
		
		rl_visibility.setOnClickListener(this);
		rl_informer.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_attachment.setOnClickListener(this);
		rl_attendee.setOnClickListener(this);
		rl_recorder.setOnClickListener(this);
		rl_moderator.setOnClickListener(this);
		rl_minutes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				break;
			case R.id.btn_attachment:
				// Before init has run, or when no detail is loaded, the click does nothing.
				if(mFilesAccess == null || mMeetingDetail == null){
					break;
				}
				// accessFiles runs on a new thread. Its listener posts the outcome to mHandler, so
				// the UI work in handleMessageFilesAccessSuccess/Fail happens on the handler's
				// thread.
				new Thread() {
					@Override
					public void run() {
						mFilesAccess.accessFiles(mTokenWithDb, mMeetingDetail.ID, mEntId);
					}
				}.start();
				break;
			case R.id.rl_moderator:
			case R.id.rl_recorder:
			case R.id.rl_attendee:
			case R.id.rl_informer:
				// All four participant rows open the same screen, with type "meeting" and the
				// current meetingId. Nothing happens while meetingId is null.
				if(meetingId != null){
					Intent intent = new Intent(MinutesDetailActivity.this, InformSituationActivity.class);
					intent.putExtra("type", "meeting");
					intent.putExtra("ID", meetingId);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				break;
			case R.id.rl_visibility:
				// Expands or collapses ll_detailed and swaps the arrow icon, keeping isV in step
				// with the visibility.
				if(!isV){
					ll_detailed.setVisibility(View.VISIBLE);
					iv_visibility.setImageDrawable(mResources.getDrawable(R.drawable.r_down));
					isV = true;
				}else{
					isV = false;
					ll_detailed.setVisibility(View.GONE);
					iv_visibility.setImageDrawable(mResources.getDrawable(R.drawable.r_arrow));
				}
				break;
			case R.id.rl_minutes:
				Intent intent = new Intent(MinutesDetailActivity.this, MeetingHtmlActivity.class);
				// Passes the minutes body as "content" with mAction 2 for MeetingHtmlActivity to
				// display.
				intent.putExtra("content", mMeetingDetail.Minutes);
				intent.putExtra("mAction", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
		}
	}
	
	@Override
    public void onResume(){
       super.onResume();
       // Recreates the dialog if the reference is null, so the later dismiss in
       // tempTaskGetVoiceRec has an object to act on.
       if (mCustomProgressDialog == null) {
           mCustomProgressDialog=CustomProgressDialog.createDialog(this);
       }
    }
	
	/**动态显示附件个数*/
	private void getAccessoryCount(final String mTaskID) {
		// Runs on MThreadManager's worker. It calls GetFilesByRecID with the token and entId from
		// GlobalVar, and the count is the length of the returned JSON array. A null result or
		// unparsable JSON leaves the label unchanged, and the stack trace is printed.
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				// 创建请求
				WebServiceRequest web = new WebServiceRequest(WSUrl
						.getInstance().wsFilesURL(),
						"GetFilesByRecID");
				// 传入本应用所要用到的参数
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", GlobalVar.getTokenWithDb()); // 令牌
				params.put("recId", mTaskID); // 任务ID
				params.put("entId",GlobalVar.getEntId());
				String result = web.request(params);
				// 解析返回的JSON
				if (result != null) {
					try {
						JSONArray json = new JSONArray(result);
						int count = json.length();
						handler.sendMessage(handler.obtainMessage(10, Integer.valueOf(count)));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 根据ID访问会议详情
	 * @param id
	 */
	private void getMeetingInfo(String id){
		// An empty or null id returns without a request, so the screen stays unfilled.
		if(id == null || id.isEmpty()){
			return;
		}
		GetMeetingById getMeetingById = new GetMeetingById(mOnResultListener);
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("token",mTokenWithDb);
		maps.put("id", id);
		maps.put("emId", mEntUserId);
		getMeetingById.request(maps);
	}
	

	/**
	 * A null result shows a failure toast and skips init. Otherwise Gson parses the JSON into
	 * mMeetingDetail and init fills the screen from it.
	 */
	private OnResultListener mOnResultListener = new OnResultListener() {
		@Override
		public void OnResult(String result) {
			GlobalVar.logger.d(result);
			if(result == null){
				toastMsg(R.string.toast_fail);
			}else{
				mMeetingDetail = mGson.fromJson(result, MeetingDetail.class);
				init();
			}
		}
	};
	
	/**
	 * 初始化附件访问工具类
	 */
	private void initFilesAccess() {
		mFilesAccess = new FilesAccess();
		// A null errorInfo means success. The files are stored in mFiles before the message is
		// posted, so the success handler reads the new list.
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
	 * Binds attendees to grid cells that show an avatar and a name. mAttendeeSize is a snapshot
	 * taken at construction, while getCount reads the live list size.
	 */
	public class AttendeeItemAdapter extends BaseAdapter {

		private ArrayList<Attendee> mAttendees;
		private int mAttendeeSize;

		public int getSize() {
			return mAttendeeSize;
		}

		public AttendeeItemAdapter(Context c, ArrayList<Attendee> attendees) {
			mAttendeeSize = attendees.size();
			mAttendees = attendees;
		}

		public int getCount() {
			return mAttendees.size();
		}

		public Object getItem(int position) {
			return mAttendees.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) MinutesDetailActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.manage_grid_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(
						R.id.grid_item_label);
				holder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.grid_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Backslashes in the avatar path become slashes before the server prefix is added; for
			// example, "img\a.png" becomes prefix + "img/a.png".
			String fixUrl = mAttendees.get(position).Face.replace('\\', '/');

			String avatarPrefix = WSUrl.getInstance().avatar_URL_Prefix();
			holder.iv_head.setImageUrl(avatarPrefix + fixUrl);
			holder.tv_name.setText(mAttendees.get(position).Name);
			/** 将缺席人的名字标红 */
			if (mAttendees.get(position).Attendance == 0
					|| mAttendees.get(position).Attendance == 1) {
				holder.tv_name.setTextColor(Color.BLACK);
			} else {
				holder.tv_name.setTextColor(Color.RED);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		SmartImageView iv_head;
		TextView tv_name;
	}
	
	/**
	 * 发送消息
	 * @param arg 消息类型
	 */
	private void sendMessage(int arg) {
		// Message.obtain takes a message from the framework pool. Only arg1 is set, because
		// MessageHandler reads nothing else.
		Message message = Message.obtain();
		message.arg1 = arg;
		mHandler.sendMessage(message);
	}
	/**
	 * 使用静态内部类和弱引用,避免Handler的内存泄露
	 */
	static class MessageHandler extends Handler {

		/**
		 * Held weakly so queued messages do not keep a destroyed activity alive. If the activity
		 * has been collected, the message is dropped.
		 */
		private WeakReference<MinutesDetailActivity> mWeekReference;

		public MessageHandler(MinutesDetailActivity activity) {
			mWeekReference = new WeakReference<MinutesDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MinutesDetailActivity activity = mWeekReference.get();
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
	

	private void handleMessageFilesAccessSuccess(){
		// Hides the badge if shown, then opens TaskFilesActivity with the fetched list, the
		// meeting ID and the meeting business type. Deleting and uploading are both disabled.
		if(bv_attachment.isShown()){
			bv_attachment.hide();
		}

		Intent intent = new Intent(MinutesDetailActivity.this,
			TaskFilesActivity.class);
		intent.putExtra("RecID",mMeetingDetail.ID );
		intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_MEETINGT);//会议
		intent.putExtra("Files", mFiles);
		intent.putExtra("FILE_CAN_BE_DELETE", false);//设置文件不可删除
		intent.putExtra("FILE_CAN_BE_UPLOAD", false);//设置文件不可上传
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void handleMessageFilesAccessFail(){
		// Shows the generic failure toast for any errorInfo returned by the files access.
		Toast.makeText(MinutesDetailActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 请求会议中的音频文件集合
	 * @param token	token
	 * @param recId	会议ID
	 */
	private void tempTaskGetVoiceRec(final String token,final String recId){
		new AsyncTask<Object, Void, String>() {
			// The counter caps the attempts: while(count++ < N) runs the body N times. For
			// example, with TRY_CONNECT_COUNT at 3 it tries on counts 0, 1 and 2, and it stops at
			// the first non-null result.
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while(count++ < GlobalVar.TRY_CONNECT_COUNT){
					result = mTempTaskGetVoiceRecAccess.access(token, recId, 32);
					if(result != null){
						break;
					}
				}
				return result;
			}
			@Override  
	        protected void onPostExecute(String result) {  
	        	super.onPostExecute(result);
	        	// Runs on the main thread after the retries finish. The dialog is dismissed
	        	// whether or not data arrived.
	        	mCustomProgressDialog.dismiss();
	        	if( null != result ){
	        		// The player is built and added to rl even for an empty array. Only a
	        		// non-empty array reveals rl_o.
	        		VoiceRec[] vr = mGson.fromJson(result, VoiceRec[].class);
					int length = vr.length;
					if (length > 0) {
						rl_o.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < length; i++) {
						mVoiceRec.add(vr[i]);
					}
					mPlayView = new MyMediaPlayView(MinutesDetailActivity.this,
							mVoiceRec, false);
					RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The play view fills rl's width, wraps its height and is centered vertically
					// in rl.
					lp4.addRule(RelativeLayout.CENTER_VERTICAL, 
							RelativeLayout.TRUE);
					rl.addView(mPlayView, lp4);
	        	}else{
					Toast.makeText(MinutesDetailActivity.this, 
							getResources().getString(R.string.toast_fail), 
							Toast.LENGTH_SHORT).show();
				}
	        }  
		}.execute();
	}
	
	/**
	 * 访问临时任务详情
	 * @param task	任务
	 */
	private void accessTempTaskDetail(MeetingTask task){
		// Opens the task screen with only the TaskID extra. Unlike the other navigations here, it
		// sets no custom transition animation.
		Intent intent = new Intent(MinutesDetailActivity.this, TaskDetailActivityV2.class);
		intent.putExtra("TaskID", task.TaskID);
		startActivity(intent);
	}
	
	/**
	 * 访问项目详情
	 * 
	 * @param projectId
	 *            项目ID
	 */
	private void accessProjectDetail(String projectId) {
		Intent intent = new Intent(MinutesDetailActivity.this,
				ProjectDetailActivityV2.class);
		Bundle bundle = new Bundle();
		// ProjectDetailActivityV2 receives a Project whose only field set is ID, taken from the
		// meeting's ProjectID.
		Project pr=new Project();
		pr.ID=projectId;
		bundle.putSerializable("Project",pr);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * Lists the meeting's tasks with a status icon, the title, and the responsible and supervising
	 * names. Tapping a row opens that task.
	 */
	class MinutesTaskItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MeetingTask> mTasks;
		
		public MinutesTaskItemAdapter(Context context, ArrayList<MeetingTask> tasks) {
			this.mInflater = LayoutInflater.from(context);
			this.mTasks = tasks;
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
			ViewHolder2 holder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.meeting_topic_task_item, parent, false);

				holder = new ViewHolder2();
				holder.iv_type = (ImageView) convertView
						.findViewById(R.id.iv_type);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_detail = (TextView) convertView
						.findViewById(R.id.tv_percentage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			final MeetingTask task = mTasks.get(position);
			// Statuses map to three icons. Any other status sets no drawable, so a reused row
			// keeps the icon from its previous task.
			if (task.Status.equals("已发出") || task.Status.equals("未指派")) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type_2)); // 已发出
			} else if (task.Status.equals("执行中")) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type_1)); // 执行中
			} else if (task.Status.equals("已完成") || task.Status.equals("已撤回")) {
				holder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type_5)); // 已完成
			}
			holder.tv_name.setText(task.TaskTitle);
			holder.tv_detail.setText("责任人【" + task.Responsible + "】"+ "  督导人【" + task.SupervisionName + "】");
			// The click listener is replaced on every bind, so a reused row opens the task it
			// currently shows rather than an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessTempTaskDetail(task);
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Caches the three views of a task row so getView does not repeat findViewById for reused
	 * rows.
	 */
	static class ViewHolder2 {
		/**
		 * 类型
		 */
		ImageView iv_type;
		/**
		 * 详情
		 */
		TextView tv_detail;
		/**
		 * 名称
		 */
		TextView tv_name;
	}
}
