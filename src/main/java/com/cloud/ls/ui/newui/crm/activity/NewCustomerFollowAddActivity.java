/*
 * Shows, edits or creates one customer follow-up record, and can attach a call recording to it.
 * Intent extras choose the mode: a FollowDetailVo opens the record read-only, while the add and
 * edit flags decide whether the action button reads Done or Edit. Background lookups fill the
 * current sale and phone-sale status, the follow-way dictionary and, for enterprise customers, the
 * default contact. Pressing Done validates the form and posts it to SaveCustomerFollow; when a
 * recording path was passed in, the returned follow ID is then used to upload the recording, with
 * retries. One MediaPlayer, the mUpdateThread runnable and the count, maxTime, isMs and
 * lastLocation fields make up the shared playback state.
 */
package com.cloud.ls.ui.newui.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CustomerSellStatusAccess;
import com.cloud.ls.api.DictStatusAccess;
import com.cloud.ls.api.GetCustomerFollowWay;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.CustomerContactsItem;
import com.cloud.ls.bean.CustomerFollow;
import com.cloud.ls.bean.CustomerFollowWayStatus;
import com.cloud.ls.bean.CustomerSellStatus;
import com.cloud.ls.bean.DictStatus;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.newui.crm.bean.NewCRMContactItem;
import com.cloud.ls.ui.newui.crm.bean.vo.FollowDetailVo;
import com.cloud.ls.ui.newui.crm.broadcast.CusPowerBroadCast;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayUploadView;
import com.cloud.ls.ui.view.MyMediaPlayView;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.FileDownload;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.MyMediaPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields that belong to one feature are spread through the class: playback state sits near the
 * playback methods and mode flags sit at the bottom, so check the whole class before changing a
 * field's meaning.
 */
@SuppressLint("HandlerLeak")
public class NewCustomerFollowAddActivity extends BaseFragmentActivity {
	
	private RelativeLayout acy_customer_main;
	
	/**
	 * Read from the "EntCustomerFragmentPager" extra; when true, onCreate also fetches the
	 * customer's contacts so the default contact can be filled in.
	 */
	private boolean mCustomerFlag; // 客户信息
	
	/**
	 * Comes from the intent and is replaced by the customer ID in detail when a record is shown.
	 * It is sent with the status lookup, the contact lookup, the contact picker and the save.
	 */
	private String mBaseCustomerID;
	
	/**
	 * Must be non-null before a save can go through. It is set, in order, from the intent, from
	 * detail, from the default contact the server returns, and from the contact picker.
	 */
	private String mContactsID;
	
	/**
	 * Phone-sale status ID sent with the save; first loaded by accessCustomerStatus, then changed
	 * through showTelSaleStatus.
	 */
	private String mTelSellStatusID;
	
	/**
	 * Sale status ID sent with the save; first loaded by accessCustomerStatus, then changed
	 * through showSaleStatus.
	 */
	private String mStatusID;
	
	private EditText et_contacts;

	private EditText et_follow_way;

	private EditText et_follow_case;

	private EditText et_follow_date;
	
	private EditText et_next_follow_date;
	
	private EditText et_tel_status;
	
	private EditText et_sell_status;
	
	private Button btn_add;
		
	/**
	 * When non-null, the screen is in call-recording mode: the follow way is fixed to the second
	 * entry of contact_follow_way with code 2, and after a successful save the file is uploaded.
	 */
	private String mRecordFilePath;
	
	/**
	 * Call length from the "MediaLen" extra. It is split with /60 and %60 for the end-time label,
	 * sent as callTimeLen in the upload, and any value above zero marks the follow as phone-built
	 * (BuildFollowor 2).
	 */
	private int mCallRecLen;
	
	/**
	 * Set at the end of onDestroy; the progress runnable and the download callback check it so
	 * they stop touching views after the activity is gone.
	 */
	private boolean mDestroyed = false;
		
	/**
	 * A fresh GUID for a new record, or the existing record's ID from detail. Because the ID
	 * exists before the save, the upload view can use it at once.
	 */
	private String mCustomerFollowID;
	
	/**
	 * Sum of the selected follow-way CODE values sent as FollowWay. The starting value 1 is the
	 * face-to-face way that init shows when no recording is given.
	 */
	private int mFollowWayCode = 1;
		
	public static final String FOLLOW_DATEPICKER_TAG = "StartDatePicker";

	/** DatePickerFragment 的标签 */
	public static final String NEXT_FOLLOW_DATEPICKER_TAG = "EndDatePicker";
	
	private static final int REQUEST_CODE_SELECT_CONTACT = 16;
	
	/** timePickerDialog的标签 */
	public static final String TIMEPICKER_TAG = "TimePicker";
	
	public static boolean Interrupt = true;
	
	/**
	 * Static, so one client is shared by every instance of this activity. onDestroy cancels its
	 * requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();// 获取客户端对象

	private ImageView iv_detail_1;
	
	private ImageView iv_play;

	private EditText et_cus_name;
	
	private ProgressBar play_progressbar;
	
	/**
	 * One player serves both the passed-in recording and downloaded call recordings;
	 * initMediaPlayer and initMedia reset it before each new source.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	
	private TextView tv_start_time;
	
	private TextView tv_end_time;
	
	/**
	 * Filled from detail's voice records. It feeds the read-only play view, and it is handed to
	 * the upload view when the user switches to edit mode.
	 */
	private ArrayList<VoiceRec> mVoiceRecs = new ArrayList<VoiceRec>();
	
	/**
	 * Name of the follow way the system recorded (SMS or phone), taken from the BuildFollowor bits
	 * in init. The empty string means there is none. It is left out of the multi-choice list and
	 * added in front of whatever the user picks.
	 */
	private String sysFollowWay = "";
	
	/**
	 * CODE value that matches sysFollowWay; it is added back to mFollowWayCode after the user
	 * confirms a choice.
	 */
	private int sysFollowWayValue = 0;
	
	private boolean isEdit = false;
	
	/**
	 * One accessor serves both status dictionaries: type 0 asks for sale statuses and type 1 for
	 * phone-sale statuses.
	 */
	private DictStatusAccess mDictStatusAccess = new DictStatusAccess();
	
	/**
	 * Cache for the sale-status choices; while it is empty, a tap fetches from the server instead
	 * of showing the dialog.
	 */
	private ArrayList<DictStatus> mSaleStatusList = 
		new ArrayList<DictStatus>();
	
	/**
	 * Cache for the phone-sale-status choices, filled on the first tap in the same way.
	 */
	private ArrayList<DictStatus> mTelSaleStatusList = 
		new ArrayList<DictStatus>();
	
	/**
	 * Follow-way choices loaded in onCreate; their NAME and CODE drive the multi-choice dialog and
	 * the code sum.
	 */
	private ArrayList<CustomerFollowWayStatus> mFollowWayStatusList = 
		new ArrayList<CustomerFollowWayStatus>();
	
		
	private RelativeLayout rl_sell_status;
	private RelativeLayout rl_tel_sell_status;
		
	/**
	 * The UTC zone lets a millisecond count format as elapsed time with no local offset added; for
	 * example, 75000 formats as "01:15".
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat( "mm:ss");
	{ mFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }
	
	/**
	 * Posts mUpdateThread on the main thread so the progress bar and time label can be updated
	 * from it.
	 */
	private Handler mHandler = new Handler();
	
	private RelativeLayout rl_record;
	
	private TextView tv_title;
	
	private EditText et_follower;
	private RelativeLayout rl_follower;	
	private View view_3_2;
	private View view_5;
	/**
	 * Non-null means an existing record is being shown; init locks the fields and fills them from
	 * this object.
	 */
	private FollowDetailVo detail;
	/**
	 * 当前参与者权限
	 */
	private int jurisdiction;
	
	private String cusName;
	
	/**
	 * Recording and upload widget. It is created for a new record, or when the user switches to
	 * edit mode; onDestroy stops it and calls onRecover.
	 */
	private MyMediaPlayUploadView mUploadView;
	
	private RelativeLayout rl_record_file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_customer_follow_add);
		// Read before initView because initView hides a status row based on it, and init uses it
		// to decide whether the Edit button appears.
		jurisdiction=CusPowerBroadCast.getCurrParticipants();
		// initView must run first: init writes into the views it looks up and replaces some of its
		// click listeners.
		initView();
		init();
		// The progress dialog made in initView is dismissed when this lookup finishes.
		accessCustomerStatus();
		if (mCustomerFlag) {
			accessEntCustomerContacts();
		}
		accessGetCustomerFollowWay();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A progress dialog is created here only when initView has not already made one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop is called only while playing; release then frees both players whatever their state.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.release();
		// Second player, used only when a download finishes with isVoice set.
		player.release();
		
		// Null when a record was opened read-only and never switched to edit mode.
		if (mUploadView != null) {
			
			mUploadView.stop();
			
			mUploadView.onRecover();
		}
		
		client.cancelAllRequests(true);
		
		client.cancelRequests(this, true);
		
		// Set after cleanup so callbacks that arrive late skip their UI work.
		mDestroyed = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_CONTACT:
				
				// The picker returns a NewCRMContactItem under "Contacts". Both the shown name and
				// mContactsID are updated, so the save sends the contact the user picked.
				NewCRMContactItem contact = (NewCRMContactItem) data.getSerializableExtra("Contacts");
				
				if (contact != null) {
					
					et_contacts.setText(contact.getCONTACTS());
					
					mContactsID = contact.getID();
				}
				
				break;
				
			}
		}
	}
		
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
	private void initView() {
		et_contacts = (EditText) findViewById(R.id.et_contacts);
		et_follow_way = (EditText) findViewById(R.id.et_follow_way);
		et_follow_case = (EditText) findViewById(R.id.et_follow_case);
		et_follow_date = (EditText) findViewById(R.id.et_follow_date);
		et_next_follow_date = (EditText) findViewById(R.id.et_next_follow_date);
		et_sell_status=(EditText) findViewById(R.id.et_sell_status);
		et_tel_status=(EditText) findViewById(R.id.et_tel_sell_status);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_back = (Button) findViewById(R.id.btn_back);
		iv_detail_1 = (ImageView) findViewById(R.id.iv_detail_1);
		play_progressbar = (ProgressBar) findViewById(R.id.playback_seekbar2);
		rl_record_file = (RelativeLayout) findViewById(R.id.rl_record_file);
		view_5 = findViewById(R.id.view_5);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		ibtn_play = (ImageButton) findViewById(R.id.ibtn_play);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		et_cus_name = (EditText) findViewById(R.id.et_cus_name);
		acy_customer_main = (RelativeLayout)findViewById(R.id.acy_customer_main);
		rl_sell_status = (RelativeLayout)findViewById(R.id.rl_sell_status);
		rl_tel_sell_status = (RelativeLayout)findViewById(R.id.rl_tel_sell_status);
		rl_record = (RelativeLayout) findViewById(R.id.rl_record);
		tv_title = (TextView)findViewById(R.id.tv_title);
		et_follower =  (EditText) findViewById(R.id.et_follower);
		rl_follower = (RelativeLayout) findViewById(R.id.rl_follower);
		view_3_2 = findViewById(R.id.view_3_2);
		// 按权限隐藏销售状态或电话销售状态
		if(jurisdiction==4){
			rl_tel_sell_status.setVisibility(View.GONE);
		}else if(jurisdiction==2){
			rl_sell_status.setVisibility(View.GONE);
		}
		
		// This dialog is shared: status lookups show and dismiss it, and the upload dismisses it
		// when it ends.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		et_contacts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only customer kind 0 opens the contact picker; init later sets this listener
				// again according to CustomerKind.
				if (mCustomerKind == 0) {
					
					selectCustomerContacts();
				}
			}
		});

		et_follow_way.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectFollowWayStatus();
			}
		});
		
		et_follow_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				DateTimePickerUtils
					.selectActualTime(NewCustomerFollowAddActivity.this, null, 
							et_follow_date, et_follow_date.getText().toString());
			}
		});
		
		iv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
		et_next_follow_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				DateTimePickerUtils.selectActualTime(NewCustomerFollowAddActivity.this, null, et_next_follow_date, et_next_follow_date.getText().toString());
			}
		});

		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 编辑按钮：切换到编辑状态
				if(btn_add.getText().toString().equals(getResources().getString(R.string.btn_edit))){
					// The read-only play view is replaced by an upload view over the same voice
					// records and follow ID, so recordings can be added or removed while editing.
					rl_record.removeAllViews();
					mUploadView = new MyMediaPlayUploadView(NewCustomerFollowAddActivity.this, mVoiceRecs, true, acy_customer_main, mCustomerFollowID, true);
					rl_record.addView(mUploadView);
					tv_title.setText("编辑跟进记录");
					unlockControls();
					btn_add.setVisibility(View.VISIBLE);
					btn_add.setText(getResources().getString(R.string.btn_done));
				}else if(!isSubmitting){
					isSubmitting = true;
					addCustomerFollowByApi();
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

		ibtn_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// In add mode the passed-in recording is played. Otherwise the stored call
				// recording is looked up as LTOOLS_DIR plus the file ID, first as .amr and then as
				// .mp3, and it is downloaded only if neither file exists.
				if (isAdd) {
					playRecordFile();
				}else if (!mIsDownloading){
					StringBuilder fileSb = new StringBuilder(GlobalVar.LTOOLS_DIR)
					.append(detail.CustomerCallRec.getFileID()).append(".amr");
					StringBuilder fileSbMp3 = new StringBuilder(GlobalVar.LTOOLS_DIR)
					.append(detail.CustomerCallRec.getFileID()).append(".mp3");
					File file = new File(fileSb.toString());
					if (file.exists()) {
						playVoice(fileSb.toString());
					}
					else if (new File(fileSbMp3.toString()).exists()) {
						
						playVoice(fileSbMp3.toString());
					}
					else {
						// Marks the download as started by a tap, so its callback switches the
						// icon back and starts playback.
						isTellRec = true;
						
						downloadCallRec(mToken, detail.CustomerCallRec.getFileID() 
								,mEntId, detail.CustomerCallRec.getFileID(), "amr");
					}
				}
			}
			
		});
		
		et_sell_status.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				selectSaleStatus();
				
			}
		});
		
		et_tel_status.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				selectTelSaleStatus();
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void init() {
		
		EditTextUtil.selfAdaptionLines(et_follow_case);
		
		Intent intent = getIntent();
		
		mCustomerFlag = intent.getBooleanExtra("EntCustomerFragmentPager", false);

		mBaseCustomerID = intent.getStringExtra("BaseCustomerID");
		
		mContactsID = intent.getStringExtra("DefaultContactID");
		
		mRecordFilePath = intent.getStringExtra("RecordFilePath");
		
		mCallRecLen = intent.getIntExtra("MediaLen", 0);
			
		// A new record gets its ID here; the detail branch below overwrites it for an existing
		// record.
		mCustomerFollowID = GUIDCreator.generate() ;
		
		cusName = intent.getStringExtra("EntName");
		
		et_cus_name.setText(cusName);
		
		String contactName = intent.getStringExtra("DefaultContact");		
		
		et_contacts.setText(contactName);
				
		detail = (FollowDetailVo) getIntent().getSerializableExtra("FollowDetailVo");		
		
		// Defaults to now in "yyyy-MM-dd HH:mm", the layout addCustomerFollowByApi later strips
		// into a number to compare the two dates.
		et_follow_date.setText(DateTimePickerUtils.getCurrentDate("yyyy-MM-dd HH:mm"));
		
		isEdit = intent.getBooleanExtra("IsFollowEdit", false);
		
		isAdd = intent.getBooleanExtra("IsAddFollow", false);
		// The button starts hidden. isEdit or jurisdiction 1 shows it labelled Edit, and isAdd,
		// checked last, relabels it Done. For example, isEdit true with isAdd true ends as Done.
		if(isEdit){
			btn_add.setText(getResources().getString(R.string.btn_edit));
			btn_add.setVisibility(View.VISIBLE);
		}else{
			btn_add.setVisibility(View.GONE);
		}
		if(jurisdiction==1){
			btn_add.setText(getResources().getString(R.string.btn_edit));
			btn_add.setVisibility(View.VISIBLE);
		}
		if(isAdd){
			btn_add.setText(getResources().getString(R.string.btn_done));
			btn_add.setVisibility(View.VISIBLE);
		}
		if (detail !=null) {
			lockControls();
			tv_title.setText(getResources().getString(R.string.tv_customer_follow_detail));
			// Phone (bit 2) is checked after SMS (bit 4), so when both bits are set, phone wins: a
			// BuildFollowor of 6 gives 电话 with value 2.
			if ((detail.CustomerFollow.getBuildFollowor() & 4)>0) {
				sysFollowWay = "短信";
				sysFollowWayValue = 4;
			}
			if ((detail.CustomerFollow.getBuildFollowor() & 2)>0) {
				sysFollowWay = "电话";
				sysFollowWayValue = 2;
			}
			mBaseCustomerID = detail.BaseCustomer.getID();
			et_cus_name.setText(detail.BaseCustomer.getCustomerName());
			
			mCustomerFollowID = detail.CustomerFollow.getID();
			et_contacts.setText(detail.CustomerFollow.getContactsName());
			if (!TextUtils.isEmpty(detail.CustomerFollow.getFollower())) {
				rl_follower.setVisibility(View.VISIBLE);
				view_3_2.setVisibility(View.VISIBLE);
				et_follower.setText(detail.CustomerFollow.getFollower());
			}
			// Hints are cleared so locked fields that have no value show blank instead of prompt
			// text.
			et_contacts.setHint("");
			et_follow_case.setHint("");
			et_follow_way.setHint("");
			et_follow_date.setHint("");
			et_tel_status.setHint("");
			et_sell_status.setHint("");
			et_follow_case.setText(detail.CustomerFollow.getFollowCase());
			et_follow_way.setText(detail.CustomerFollow.getFollowWay());
			// Keeps the record's stored code, so editing without reopening the follow-way dialog
			// saves the same value.
			mFollowWayCode = detail.CustomerFollow.getFollowWayValue();
			et_follow_date.setText(detail.CustomerFollow.getFollowTime());
			et_next_follow_date.setText(TextUtils.isEmpty(detail.CustomerFollow.getNextFollowTime())?"":detail.CustomerFollow.getNextFollowTime());
			if (TextUtils.isEmpty(detail.CustomerFollow.getNextFollowTime())) {
				et_next_follow_date.setHint("");
			}
			mContactsID = detail.CustomerFollow.getContacksID();
			if (detail.VoiceRecs != null) {
				// Converts the detail's voice records into mVoiceRecs, which are then shown in a
				// play view with editing off.
				detail.newVoiceRecs2voiceRecs(mVoiceRecs);
				
				MyMediaPlayView mPlayView = new MyMediaPlayView(this, mVoiceRecs, false);
				
				rl_record.addView(mPlayView);
				
				
			}
		}
		iv_detail_1.setVisibility(View.GONE);
		// The upload view is only created up front for a new record; a detail record gets one when
		// the user presses Edit.
		if(detail == null && mUploadView == null){
		mUploadView = new MyMediaPlayUploadView(this, null, true, acy_customer_main, mCustomerFollowID, true);
		rl_record.addView(mUploadView);
		}
		
		// With no recording, the follow-way text is set to face-to-face only when the code is
		// still 1, so a detail record with another code keeps its own text.
		if (mRecordFilePath == null) {
			if(mFollowWayCode==1){
				et_follow_way.setText("面谈");
				mFollowWayCode = 1;
			}		
			rl_record_file.setVisibility(View.GONE);
			view_5.setVisibility(View.GONE);
		} else {
						
			// A recording path fixes the follow way: the player is prepared, the text is set to
			// the second array entry, the field is made unclickable and the code becomes 2.
			initMediaPlayer();
			String[] items = getResources().getStringArray(
					R.array.contact_follow_way);
			et_follow_way.setText(items[1]);
			et_follow_way.setOnClickListener(null);
			mFollowWayCode = 2;
		}
		
		// CustomerKind defaults to -1. Kind 1 hides the arrow, -1 hides it and removes the contact
		// click, and 0 shows the arrow and opens the picker.
		mCustomerKind = intent.getIntExtra("CustomerKind", -1);
		if (mCustomerKind==1) {
			
			iv_detail_1.setVisibility(View.GONE);
			
		} else if (mCustomerKind==-1) {
			iv_detail_1.setVisibility(View.GONE);
			
			et_contacts.setOnClickListener(null);
			
		} else if (mCustomerKind==0) {
			iv_detail_1.setVisibility(View.VISIBLE);
			
			et_contacts.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {										
					
					selectCustomerContacts();
					
				}
			});
			
		}
		if(detail!=null){
			// For a stored call recording, a local .amr or .mp3 file is prepared and shows the
			// play icon; otherwise the download icon tells the user a tap will fetch the file.
			if(detail.CustomerCallRec != null){
				if(detail.CustomerCallRec.getFileID() != null){
					rl_record_file.setVisibility(View.VISIBLE);
					StringBuilder fileSb = new StringBuilder(GlobalVar.LTOOLS_DIR)
							.append(detail.CustomerCallRec.getFileID()).append(".amr");
					StringBuilder fileSbMp3 = new StringBuilder(GlobalVar.LTOOLS_DIR)
					.append(detail.CustomerCallRec.getFileID()).append(".mp3");
					String path = fileSb.toString();
					File file = new File(path);
					if (file.exists()) {
						initMedia(path);
						ibtn_play.setImageDrawable(getResources().getDrawable(R.drawable.list_play_state));
					}
					else if (new File(fileSbMp3.toString()).exists()) {
						initMedia(fileSbMp3.toString());
						ibtn_play.setImageDrawable(getResources().getDrawable(R.drawable.list_play_state));
					}else {
						ibtn_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_download));
					}
				}
			}
		
		}
		
	}
	
	private void initMediaPlayer() {

		try {
			mMediaPlayer.reset();
			
			mMediaPlayer.setDataSource(mRecordFilePath);
			
			// Preparation is asynchronous, so the duration and end label are only set once
			// onPrepared runs.
			mMediaPlayer.prepareAsync();

			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							int duration = mMediaPlayer.getDuration();
							
							//设置播放进度
							play_progressbar.setMax(duration);
							play_progressbar.setProgress(0);
							maxTime = duration;
							// Under one second, tick mode is used, starting at seekToTime 7.
							// Otherwise the file size (bytes/1000) is compared with half the
							// duration to decide whether the duration is in milliseconds. For
							// example, 60000 with a 90000-byte file gives 90 < 30000, so the
							// duration becomes 60 s and isMs reads the real player position.
							if (duration < 1000) {
								
								seekToTime = 7;
								isMs = false;
								
							} else {
								File file = new File(mRecordFilePath);
								long fileLen = file.length() / 1000;								
								if (fileLen < duration * 0.5) {
									seekToTime = 0;								
									duration /= 1000;
									maxTime = duration;
									isMs = true;
								} else {
									seekToTime = 0;																	
									isMs = false;
								}
							}
							// The first play seeks here, because playRecordFile resumes from
							// lastLocation.
							lastLocation = seekToTime;
							//设置描述文字
							int mm = duration / 60;
							int ss = duration % 60;
							if(mm<10){
								tv_end_time.setText("0" + mm
										+ ":" + (ss < 10 ? "0" : "") + ss);
							}else{
								tv_end_time.setText(mm
										+ ":" + (ss < 10 ? "0" : "") + ss);
							}
							mm = mCallRecLen / 60;
							ss = mCallRecLen % 60;
							if (mm<10) {
								tv_end_time.setText("0" + mm
										+ ":" + (ss < 10 ? "0" : "") + ss);
							}else {
								tv_end_time.setText(mm
										+ ":" + (ss < 10 ? "0" : "") + ss);
							}
							
						}
					});
			
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Resets resume position, tick counter, bar and label, and stops the runnable,
					// so the next play starts from the beginning.
					lastLocation = seekToTime;
					count = 70;
					play_progressbar.setProgress(0);
					tv_start_time.setText("00:00");
					mHandler.removeCallbacks(mUpdateThread);
				}
			});
			
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
//用来播放录音文件
	private void playRecordFile() {
		// Acts as a toggle. Pausing saves the player position, and resuming seeks to it and
		// restarts the progress runnable.
		if(mMediaPlayer.isPlaying()){
		mMediaPlayer.pause();
		lastLocation = mMediaPlayer.getCurrentPosition();
		mHandler.removeCallbacks(mUpdateThread);
		}else{
		mMediaPlayer.seekTo(lastLocation);
		mMediaPlayer.start();
		mHandler.post(mUpdateThread);
		}
	}
	
		
	//access customer status
	private void accessCustomerStatus(){
		
		new AsyncTask<Object, Void, String>() {
		
			int count = 0;
			
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				CustomerSellStatusAccess customerStatusAccess = 
					new CustomerSellStatusAccess();
				// Tries up to TRY_CONNECT_COUNT times, stopping at the first non-null reply; a
				// null result means every try failed.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = customerStatusAccess
								.access(mTokenWithDb, mBaseCustomerID);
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
					Toast.makeText(NewCustomerFollowAddActivity.this,
							getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					// Fills both status fields and their IDs from the server's current values, so
					// a save without changes keeps them.
					CustomerSellStatus customerStatus = mGson.fromJson(result,
							CustomerSellStatus.class);
					et_sell_status.setText(customerStatus.SELLSTAT);
					et_tel_status.setText(customerStatus.TELSTAT);
					mTelSellStatusID = customerStatus.TELID;
					mStatusID = customerStatus.SELLID;
				}
			}
		}.execute();
	}

	private void selectSaleStatus() {
		// Fetches on the first tap and shows the list when it arrives; later taps reuse the cache.
		if (mSaleStatusList.isEmpty()) {
			accessSaleStatus();
		}else {
			showSaleStatus();
		}
		
	}
	
	private void accessSaleStatus(){
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {

			int count = 0;
			
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mDictStatusAccess
								.access(mTokenWithDb, mEntId, 0);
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
				if (result != null) {
					DictStatus[] statusArray = 
						mGson.fromJson(result, DictStatus[].class);
					int length = statusArray.length;
					for (int i = 0; i < length; i++) {
						mSaleStatusList.add(statusArray[i]);
					}
					
					showSaleStatus();
				} else {
					Toast.makeText(NewCustomerFollowAddActivity.this,
							getResources().getString(R.string.toast_save_fail), 
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	private void accessEntCustomerContacts() {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);// session id
		map.put("baseCustomerID", mBaseCustomerID);// 基础客户ID
		map.put("eeID", mEntUserId);// 用户ID,
		// 建立一个Listener，将相应的操作编写到此类中
		WebApi getEntCustomerContactsApi = new WebApi(map,
				"GetEnterpriseCustomerContacts", true);
		
		Response.Listener<JSONArray> arrayListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				// The array is parsed into contact items. The first one with DEFAULT_CONTACTS
				// equal to 1 fills the contact field and ID; if none is flagged, both stay as they
				// were.
				String result = response.toString().trim();
				Log.i("Acme", "result=" + result);

				ArrayList<CustomerContactsItem> list = mGson.fromJson(result,
						new TypeToken<ArrayList<CustomerContactsItem>>() {
						}.getType());
				if (!list.isEmpty()) {
					for (CustomerContactsItem customerContactsItem : list) {
						if (customerContactsItem.DEFAULT_CONTACTS == 1) {
							et_contacts.setText(customerContactsItem.CONTACTS);
							
							mContactsID = customerContactsItem.ID;
							break;
						}
					}
				} else {
					// A customer with no contacts cannot have a follow record, so this dialog
					// cannot be cancelled and its button closes the screen.
					DialogUtils.getAlertDialog(
							NewCustomerFollowAddActivity.this, true).setMessage(
							getResources().getString(R.string.no_contacts))
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).setCancelable(false).create().show();
				}
			}
		};
		// The second argument is the error listener, passed as null, so a failed request changes
		// nothing here.
		getEntCustomerContactsApi.arrayRequest(arrayListener, null);
	}	
	
	private void accessGetCustomerFollowWay(){
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				GetCustomerFollowWay getCustomerFollowWay = new GetCustomerFollowWay();
				// Same retry loop as the status lookups. No dialog is shown, and on success the
				// list is only filled, not displayed, so a tap that triggered the fetch needs a
				// second tap to open the dialog.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = getCustomerFollowWay.access(mTokenWithDb, mEntId);
					if (result != null) {
						break;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result!=null&&!result.isEmpty()) {
					CustomerFollowWayStatus[] followstatusArray = 
							mGson.fromJson(result, CustomerFollowWayStatus[].class);
					if (followstatusArray != null) {
						int length = followstatusArray.length;
						for (int i = 0; i < length; i++) {
							mFollowWayStatusList.add(followstatusArray[i]);
						}
						
					}
				}
			}
		}.execute();
	}
	
	private void showFollowWayStatus(){
		if (!mFollowWayStatusList.isEmpty()) {
			int length = mFollowWayStatusList.size();
			final CharSequence[] items = new CharSequence[length];
			for (int i = 0; i < length; i++) {
				// The system-set way is left as a null slot and then removed below, so indexes
				// into itemss can differ from indexes into mFollowWayStatusList.
				if (sysFollowWay.equals(mFollowWayStatusList.get(i).NAME)) {
					continue;
				}
				items[i] = mFollowWayStatusList.get(i).NAME;
			}
						// Items already named in the field's comma-separated text start checked,
						// and their indexes go into isCheck.
						String [] checkedItems = et_follow_way.getText().toString().split(",");
						List<CharSequence> itemList = new ArrayList<CharSequence>();
						Collections.addAll(itemList, items);	
						//remove null
						for(Iterator<CharSequence> iterator = itemList.iterator();iterator.hasNext();){
							CharSequence item = iterator.next();
							if (item == null) {
								iterator.remove();
							}
						}
						CharSequence[] itemss = itemList.toArray(new String[itemList.size()]);
						//checked items
						final ArrayList<Integer> isCheck = new ArrayList<Integer>();
						boolean[] checkedList = new boolean[itemss.length];
						for(int i=0;i<itemss.length;i++) {
							for (int j = 0; j< checkedItems.length; j++){
								if (itemss[i] == null 
										|| checkedItems[j] == null
										|| sysFollowWay.equals(checkedItems[j])) {
									continue;
								}
								if (itemss[i].equals(checkedItems[j])){
									checkedList[i] = true;									
									isCheck.add(i);
								}	
							}
						}
						DialogUtils.getAlertDialog(this, true)
							.setTitle(getResources().getString(R.string.title_select_operations))
							.setMultiChoiceItems(itemss,checkedList,new DialogInterface.OnMultiChoiceClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									// isCheck holds itemss indexes in the order they were ticked;
									// unticking removes every entry equal to that index.
									if(isChecked){
										isCheck.add(which);	
									}else{
										for (Iterator<Integer> it = isCheck.iterator(); it.hasNext();) {
											if (which == it.next()) {	
												it.remove();										
											}
										}
									}
								}
							})
						.setNeutralButton("取消",new DialogInterface.OnClickListener() {								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clears the pending picks; the field and code are left as they
								// were.
								isCheck.clear();							
							}
						}).setNegativeButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {											
								StringBuffer sb = new StringBuffer();
								// The code is rebuilt from zero on every confirm, so earlier picks
								// do not add up.
								mFollowWayCode = 0;
								for (int i = 0; i < isCheck.size(); i++) {
									// Follow-way codes are added together, so each CODE acts as a
									// bit in one combined value. For example, 面谈 (1) plus 电话 (2)
									// gives 3. The same bits are read back through
									// getBuildFollowor() with & 2 and & 4.
									// by name: itemss leaves out the system-set way, so its indexes can differ
									for (CustomerFollowWayStatus way : mFollowWayStatusList) {
										if (way.NAME.equals(itemss[isCheck.get(i)])) {
											mFollowWayCode += way.CODE;
											break;
										}
									}
									GlobalVar.logger.d(mFollowWayCode);
									if(i==0){
										sb.append(itemss[isCheck.get(i)]);
									}else{
										sb.append(","+String.valueOf(itemss[isCheck.get(i)]));
									}
								}
								// The system way is put in front of the picks and its value added.
								// For example, with system way 电话 (2) and 面谈 (1) picked, the text
								// is "电话,面谈" and the code is 3.
								if(!"".equals(sysFollowWay)){
									et_follow_way.setText(sysFollowWay+","+sb.toString());
									mFollowWayCode += sysFollowWayValue;
								}else{
									et_follow_way.setText(sb.toString());
								}								
							}
						}).show();					
					}			
	}
	
	private void showSaleStatus(){
		if (!mSaleStatusList.isEmpty()) {
			int length = mSaleStatusList.size();
			final CharSequence[] items = new CharSequence[length];
			for (int i = 0; i < length; i++) {
				items[i] = mSaleStatusList.get(i).NAME;
			}
			
			DialogUtils.getAlertDialog(this, true).setTitle(
					getResources()
							.getString(R.string.title_select_operations))
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// items was built in list order, so the tapped index maps straight
							// back to the matching ID.
							et_sell_status.setText(items[which]);
							mStatusID = mSaleStatusList.get(which).ID;
						}
					}).show();
		}
	}

	private void selectFollowWayStatus(){
		// A tap while the list is empty only starts a fetch; the dialog opens on a later tap.
		if (mFollowWayStatusList.isEmpty()) {
			accessGetCustomerFollowWay();
		}
		else {
			showFollowWayStatus();
		}
	}
	
	private void selectTelSaleStatus() {

		if (mTelSaleStatusList.isEmpty()) {
			accessTelSaleStatus();
		} else {

			showTelSaleStatus();
		}

	}

	private void accessTelSaleStatus() {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Type 1 requests phone-sale statuses; a null result after all tries shows the
					// save-fail message.
					result = mDictStatusAccess.access(mTokenWithDb, mEntId, 1);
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
				if (result != null) {
					DictStatus[] statusArray = 
						mGson.fromJson(result, DictStatus[].class);
					int length = statusArray.length;
					for (int i = 0; i < length; i++) {
						mTelSaleStatusList.add(statusArray[i]);
					}
					
					showTelSaleStatus();
				} else {
					Toast.makeText(NewCustomerFollowAddActivity.this,
							getResources().getString(R.string.toast_save_fail), 
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	private void showTelSaleStatus() {
		if (!mTelSaleStatusList.isEmpty()) {
			int length = mTelSaleStatusList.size();
			final CharSequence[] items = new CharSequence[length];
			for (int i = 0; i < length; i++) {
				items[i] = mTelSaleStatusList.get(i).NAME;
			}
			
			DialogUtils.getAlertDialog(this, true).setTitle(
					getResources()
							.getString(R.string.title_select_operations))
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							et_tel_status.setText(items[which]);
							
							mTelSellStatusID = mTelSaleStatusList.get(which).ID;
						}
					}).show();
		}

	}
	
	private void selectCustomerContacts() {
		
		// Opens the contact list in selection mode; the chosen contact returns through
		// onActivityResult under REQUEST_CODE_SELECT_CONTACT.
		Intent intent = new Intent(this, NewEntCustomerContactsActivity.class);

		intent.putExtra("BaseCustomerID", mBaseCustomerID);
		
		intent.putExtra("IsSelectContact", true);
		
		intent.putExtra("EntName", cusName);
		
		startActivityForResult(intent,
				REQUEST_CODE_SELECT_CONTACT);
		
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
	
	private void addCustomerFollowByApi(){
		// Checks run in this order: contact ID, follow case, follow way, contact name. Each
		// failure shows its own message and sets isSubmitting back to false.
		if (mContactsID == null) {
			String select = getResources().getString(
					R.string.toast_select_customer_contact);
			Toast.makeText(this, select, Toast.LENGTH_SHORT).show();
			isSubmitting = false;
		} else {
			String strFollowCase = et_follow_case.getText().toString().trim();
			if (strFollowCase.isEmpty()) {
				String noCase = getResources().getString(
						R.string.toast_complete_follow_case);
				Toast.makeText(this, noCase, Toast.LENGTH_SHORT).show();
				isSubmitting = false;
			} else {
				if ("".equals(et_follow_way.getText().toString().trim())) {
					Toast.makeText(this, getResources().getString(R.string.tv_select_follow_way), Toast.LENGTH_SHORT).show();
					isSubmitting = false;
				} else {
					String strContacts = et_contacts.getText().toString()
							.trim();
					if (strContacts.isEmpty()) {
						String select = getResources().getString(
								R.string.toast_select_customer_contact);
						Toast.makeText(this, select,
								Toast.LENGTH_SHORT).show();
						isSubmitting = false;
					} else {
						CustomerFollow cusfollow = new CustomerFollow();
						cusfollow.ID = mCustomerFollowID;
						cusfollow.ContacksID = mContactsID;
						cusfollow.FollowWay = mFollowWayCode;
						if (mCallRecLen > 0) {
							// A call length above zero marks the follow as phone-built, the same
							// bit init reads back with & 2.
							cusfollow.BuildFollowor = 2;
						}
						String strDate = et_follow_date.getText().toString()
								.trim();
						cusfollow.FollowTime = strDate;
						cusfollow.FollowCase = strFollowCase;
						String strNextDate = et_next_follow_date.getText()
								.toString().trim();
						// The next follow time is sent in the SelfEvaluation field.
						cusfollow.SelfEvaluation = strNextDate;
						if (cusfollow.SelfEvaluation.equals(" ")) {
							cusfollow.SelfEvaluation = null;
						}
						
						// Removing "-", ":" and spaces turns "yyyy-MM-dd HH:mm" into a 12-digit
						// yyyyMMddHHmm number, so comparing the numbers compares the times.
						String strFollow = cusfollow.FollowTime.replaceAll("-", "")
								.replaceAll(":", "").replaceAll(" ", "").trim();
						long follow = Long.parseLong(strFollow);
						if (cusfollow.SelfEvaluation != null && !"".equals(cusfollow.SelfEvaluation.trim())) {
							String strNext = cusfollow.SelfEvaluation.replaceAll("-", "").replaceAll(":", "")
									.replaceAll(" ", "").trim();
							long next = Long.parseLong(strNext);
							// Equal times are rejected as well, so the next follow must be
							// strictly later.
							if(follow >= next){
								String strWrongTime = getResources().getString(R.string.toast_wrong_time);
								Toast.makeText(this, strWrongTime, Toast.LENGTH_SHORT).show();
								isSubmitting = false;
								return;
							}
						}
						
						final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
						progressDialog.show();
						// add to customer follow table
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("token", mTokenWithDb);
						params.put("customerFollow", new Gson().toJson(cusfollow));
						// Task, execution date and intention products are sent as null because
						// this screen does not handle them.
						params.put("taskExecuteID", null);
						params.put("execDate", null);
						params.put("baseCustomerID", mBaseCustomerID);
						params.put("intentionProductIDs", null);
						params.put("entID", mEntId);
						params.put("eeID", mEntUserId);
						params.put("eeName", mName);
						params.put("telSellStatusID", mTelSellStatusID);
						params.put("statusID", mStatusID);
						WebApi addCusFollowApi = new WebApi(params, "SaveCustomerFollow");
						addCusFollowApi.request(new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								
								progressDialog.dismiss();
								isSubmitting = false;
								
								if (response == null) {
									Toast.makeText(NewCustomerFollowAddActivity.this, 
											getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
								} else {
									//刷新客户视图
									RefrushBroadCast.sendBroadCast(NewCustomerFollowAddActivity.this, true);
									ReturnInfo ri = new Gson().fromJson(response.toString(), ReturnInfo.class);
									
									if (ri.IsError) {
										//信息异常
										Toast.makeText(NewCustomerFollowAddActivity.this, ri.ErrorInfo, 
												Toast.LENGTH_SHORT).show();
									}else {
										lockControls();
										if (mRecordFilePath != null) {
											
											// The server's returned ID links the uploaded
											// recording to the saved follow record.
											confirmUploadCustomerCallRec(ri.Id);
										}else {
											
											finish();
											overridePendingTransition(
													R.anim.back_left_in,
													R.anim.back_right_out);
										}
									}
								}
							}
						}, null);
					}
				}
			}
		}
	}

	/**
	 * Upper limit for the progress runnable, in seconds in tick mode or in milliseconds when isMs
	 * is true.
	 */
	private int maxTime;

	/**
	 * Starting position: 7 in tick mode, matching count's start of 70; initMedia uses 7000 in
	 * millisecond mode.
	 */
	private int seekToTime;

	/**
	 * True means the runnable reads the player's real position; false means it counts 100 ms
	 * ticks.
	 */
	private boolean isMs;
		
	private void confirmUploadCustomerCallRec(final String followId) {
		
		// Starts the retry chain at attempt 0, with "amr" as the extension.
		AsyncHttpUploadCallRec(mRecordFilePath, mEntId, followId
					, "amr", mCallRecLen, mDbName, 0);
	}
		
	public void AsyncHttpUploadCallRec(final String filePath,
			final String entID, final String followID, final String extName,
			final int callTimeLen, final String dbName, final int count) {
		// Each failure calls this method again with count + 1. Once count reaches
		// TRY_UPLOAD_TIMES, it stops and shows an upload-failed message.
		if (count >= GlobalVar.TRY_UPLOAD_TIMES) {
			mCustomProgressDialog.dismiss();
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		}else {
			
			File file = new File(filePath);
			
			// A missing file ends the attempt with an upload-error message and no retry.
			if (!file.exists()) {
				mCustomProgressDialog.dismiss();
				Toast.makeText(this, "上传异常", Toast.LENGTH_SHORT).show();
			} else {
				
				RequestParams params;
				try {
					params = new RequestParams();
					params.put("content", file);
					params.put("entID", entID);
					params.put("followID", followID);
					params.put("extName", extName);
					params.put("callTimeLen", callTimeLen);
					params.put("dbName", dbName);
					client.post(WSUrl.getInstance().fileUpLoadCallRecURL(),
					        params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							mCustomProgressDialog.dismiss();
							Toast.makeText(NewCustomerFollowAddActivity.this, 
									getResources().getString(R.string.toast_save_ok),
									Toast.LENGTH_SHORT).show();
							// The activity only closes after a successful upload, so the user
							// stays on the form while retries run.
							finish();
							overridePendingTransition(
									R.anim.back_left_in,
									R.anim.back_right_out);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(NewCustomerFollowAddActivity.this, 
									getResources().getString(R.string.toast_fail),
									Toast.LENGTH_SHORT).show();
							AsyncHttpUploadCallRec(filePath, entID, followID, extName, callTimeLen, dbName, count + 1);
						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	//lock controls
	private void lockControls(){
		// The same seven fields are unlocked by unlockControls; the follower field is not in
		// either list.
		et_contacts.setEnabled(false);
		et_sell_status.setEnabled(false);
		et_tel_status.setEnabled(false);		
		et_follow_way.setEnabled(false);
		et_follow_case.setEnabled(false);
		et_follow_date.setEnabled(false);
		et_next_follow_date.setEnabled(false);
	}
	
	private void unlockControls(){
		et_contacts.setEnabled(true);
		et_sell_status.setEnabled(true);
		et_tel_status.setEnabled(true);		
		et_follow_way.setEnabled(true);
		et_follow_case.setEnabled(true);
		et_follow_date.setEnabled(true);
		et_next_follow_date.setEnabled(true);
	}
	

	
	/**
	 * Resume position for playRecordFile: seekToTime after prepare or completion, or the player's
	 * millisecond position after a pause.
	 */
	private int lastLocation;	

	
	private Runnable mUpdateThread = new Runnable() {

		@Override
		public void run() {
			// Reschedules itself every 100 ms until the activity is destroyed, the callbacks are
			// removed, or tick mode passes maxTime.
			if (!mDestroyed) {
				
				if (!isMs) {
					// In tick mode, every tenth tick (one second) shows count/10 as seconds.
					// Because count starts at 70, the first value is 7, which shows as "00:07".
					// Past maxTime, count is reset to 70 and the runnable stops rescheduling.
					if (count % 10 == 0) {
						int currentPosition = count / 10;
						if(currentPosition > maxTime){
							count = 70;
							return;
						}
						play_progressbar.setProgress(currentPosition);												
						currentPosition = currentPosition * 1000;												
						tv_start_time.setText(mFormat.format(currentPosition));									
					}
				} else {
					int currentPosition = mMediaPlayer.getCurrentPosition();
					play_progressbar.setProgress(currentPosition);
					tv_start_time.setText(mFormat.format(currentPosition));
				}
				
				mHandler.postDelayed(mUpdateThread, 100);
				count++;
			}

		}
	};
	
	/**
	 * Shared tick counter for mUpdateThread, measured in 100 ms steps; 70 equals the 7-second
	 * start used in tick mode.
	 */
	private int count = 70;
	/**
	 * Set while a download is running so repeated taps on play do not start another download.
	 */
	private boolean mIsDownloading = false;
	private MediaPlayer player = new MediaPlayer();
	private void downloadCallRec(String token, String id, String entId,
			String fileName, String extName) {
		// The download icon is only swapped when the user started this download.
		mIsDownloading = true;
		if (isTellRec) {
			ibtn_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_downloading));
		}
		
		StringBuilder sb = new StringBuilder(WSUrl.getInstance().fileDownLoadURL())
		.append(token).append("&id=").append(id)
		.append("&entId=").append(entId).append("&fileName=")
		.append(fileName).append("&extName=").append(extName);
		
		File oldFile = new File(sb.toString());
		oldFile.delete();
		
		String strDir = GlobalVar.LTOOLS_DIR;

		// Saved as LTOOLS_DIR plus fileName and extension, the same path the play button checks,
		// so later taps find the file locally.
		String path = new StringBuilder(String.valueOf(strDir)).append(fileName).append(".")
				.append(extName).toString();

		FileDownload down = new FileDownload(path, sb.toString());

		down.downLoad();

		down.setOnFileDownloadListener(new FileDownload.OnFileDownloadListener() {

			@Override
			public void onDownloadResponse(String path, boolean isSucceed) {
				// Callbacks after onDestroy are dropped so released players and views are not
				// touched.
				if (mDestroyed) return;
				if (isSucceed) {
					mIsDownloading = false;
					// playVoice sets isVoice to true, so it is cleared here; otherwise the isVoice
					// block below would also play the file through the second player.
					if (isTellRec) {
						ibtn_play.setImageDrawable(getResources().getDrawable(R.drawable.list_play_state));
						playVoice(path);
						isTellRec = false;
						isVoice = false;
					}
					
					if (isVoice){
						MyMediaPlayer.playRecord(player, path);
	    		      	isVoice = false;
					}
				} else {
					mIsDownloading = false;
					toastMsg("下载失败");
				}
			}

			@Override
			public void onProgress(long fileLength, long downloadLength) {

			}
		});
	}
	
	
	private void playVoice(String filePath) {
		isVoice = true;
		// Acts as a stop toggle: when playing, it stops and resets; otherwise it prepares the file
		// synchronously and starts playback with the progress runnable.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		} else {

			try {
				initMedia(filePath);
				mMediaPlayer.start();
				mHandler.post(mUpdateThread);
				Log.i("Acme", "start");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					play_progressbar.setProgress(0);
					tv_start_time.setText("00:00");
					mHandler.removeCallbacks(mUpdateThread);

				}
			});
		}
	}
	
	

	@SuppressWarnings("deprecation")
	private void initMedia(final String filePath) {
		try {
			// prepare is synchronous, so the player is ready to start as soon as this method
			// returns; errors are only printed.
			mMediaPlayer.reset();
			
			mMediaPlayer.setDataSource(filePath);
			
			mMediaPlayer.prepare();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
								
				int duration = mMediaPlayer.getDuration();
				
				play_progressbar.setMax(duration);
				
				play_progressbar.setProgress(0);
				
				maxTime = duration;

				// Uses the same duration checks as initMediaPlayer, but starts at 7000 in
				// millisecond mode and at 7 in tick mode. The end label pads only the minutes.
				if (duration < 1000) {
					
					seekToTime = 7;
					isMs = false;
					
				} else {
					File file = new File(filePath);
					long fileLen = file.length() / 1000;
					
					if (fileLen < duration * 0.5) {
						seekToTime = 7000;
						duration /= 1000;
						maxTime = duration;
						isMs = true;
					} else {
						seekToTime = 7;
						isMs = false;
					}

				}
				int mm = duration / 60;
				int ss = duration % 60;
				if(mm<10){
					tv_end_time.setText("0" + mm
							+ ":" + ss);
				}else{
					tv_end_time.setText(mm
							+ ":" + ss);
				}
				
			}
		});
	}
	

	/**
	 * From the "CustomerKind" extra, default -1; only 0 enables the contact picker.
	 */
	private int mCustomerKind;

	/**
	 * True while a download started by the user is pending, so its callback plays the file and
	 * restores the icon.
	 */
	private boolean isTellRec;
	
	/**
	 * Set by playVoice; when it is still set as a download finishes, the file is played through
	 * the second player.
	 */
	private boolean isVoice;

	private ImageButton ibtn_play;
	
	/**
	 * From "IsAddFollow": the button reads Done, and play uses the passed-in recording.
	 */
	private boolean isAdd; // 是否为添加跟进
	
	/**
	 * Blocks a second submit until validation fails or the save response arrives.
	 */
	private boolean isSubmitting;
	
}
