/*
 * Runs one chat conversation screen. It works out which conversation to show from the launch
 * intent, fills a shared LinkedList of ChatMessage from the local ChatMessageDBManager and from
 * the server, and lets the user send text, voice recordings, pictures and files. Server replies
 * are first saved to the database and then read back into mChatMessageList, which the
 * ChatMessageViewAdapter renders; initFlag, isLoading and isRefreshing decide which database read
 * follows each reply. Outgoing rows start with LOADING 1, and stopProgressbar sets them to 2 or 0
 * when the web service answers, after which an ltools.message.send.request broadcast asks for a
 * signal to be sent. Incoming pushes and send results arrive through a LocalBroadcastManager
 * receiver that init registers and onDestroy unregisters.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.ChatMessageViewAdapter;
import com.cloud.ls.api.EmployeeInfoAccess;
import com.cloud.ls.api.MessageListByDateAccess;
import com.cloud.ls.api.MixedMessageHandler;
import com.cloud.ls.api.QuestionRecDetailAccess;
import com.cloud.ls.api.TempTaskMembersAccess;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.api.v2.WebServiceRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Attachment;
import com.cloud.ls.bean.ChatMessage;
import com.cloud.ls.bean.ChatMessageList;
import com.cloud.ls.bean.Discussion;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.FileMap;
import com.cloud.ls.bean.Member;
import com.cloud.ls.bean.ProjectDetail;
import com.cloud.ls.bean.QuestionRecDetail;
import com.cloud.ls.bean.QuestionResponsible;
import com.cloud.ls.bean.SendResult;
import com.cloud.ls.bean.TempTaskDetail;
import com.cloud.ls.bean.TempTaskMembers;
import com.cloud.ls.bean.Thumb;
import com.cloud.ls.bean.UploadResult;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.sqlite.messagechat.ChatMessageDBManager;
import com.cloud.ls.ui.ActivityInstance;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnHeadImageClickListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.CheckActivityIsTop;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.DrawableHelper;
import com.cloud.ls.util.FileType;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.MobileNumber;
import com.cloud.ls.util.ZoomBitmap;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaRecorder.OnErrorListener so that start can register this activity on the
 * recorder; onError then resets a failing recorder, and stop detaches the listener before
 * stopping.
 */
public class ChatActivity extends BaseActivity implements MediaRecorder.OnErrorListener {
	private TextView tv_title, tv_rec;
	private EditText et_content;
	private ImageView img1, sc_img1,iv_pic;
	private ImageView iv_volume, iv_chatting_mode;
	private Button btn_send, btn_more;
	private LinearLayout del_re, voice_rcd_hint_loading, voice_rcd_hint_rcding, voice_rcd_hint_tooshort;
	private View rcChat_popup;
	private XListView lv_message;
	private ChatMessageViewAdapter mChatMessageAdapter;
	MediaRecorder recorder;

	/**
	 * Created as a field on the main thread. It runs the volume poll task and, for the
	 * REMOVE_NOTIFY code, cancels the system notification of the current conversation;
	 * handleMessage schedules that code 1800 ms after a pushed message while the screen is in
	 * front.
	 */
	private Handler mVoiceRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (REMOVE_NOTIFY == msg.what) {
				removeNotify(mRecId);
			}
		}
	};

	/**
	 * Set while the "too short" hint is showing, so the 300 ms runnable posted on touch-down does
	 * not swap the loading hint for the recording hint during that window.
	 */
	private boolean mIsShosrt = false;
	/**
	 * Backing list shared with mChatMessageAdapter. Older rows are added at the front and newer
	 * ones at the back, and every change is followed by notifyDataSetChanged on the main thread.
	 */
	private LinkedList<ChatMessage> mChatMessageList = new LinkedList<ChatMessage>();

	/**
	 * Toggled by iv_chatting_mode; onTouchEvent only handles recording gestures while it is true.
	 */
	private boolean isVoiceMode = false;
	/**
	 * Recording gesture state: 1 means idle, and ACTION_DOWN on the record button can start a
	 * recording; 2 means a recording is running, and the next ACTION_UP ends or cancels it.
	 */
	private int mFlag = 1;
	private File mFile;
	private String mFilePath;
	private DateFormatHelper dateFormatHelper = new DateFormatHelper();
	private final int POLL_INTERVAL = 300;
	private Uri fileUri;
	private static final int MEDIA_TYPE_IMAGE = 10;
	private RelativeLayout rl_bottom;

	/**
	 * Guards the top-right button against repeated taps. The click handler clears it before
	 * starting work, and it is set back on request failure and in onResume, so returning from the
	 * opened screen re-enables the button.
	 */
	private boolean mMembersBtnCtrl = true;

	/**
	 * Wall-clock milliseconds around a voice recording; their difference divided by 1000 becomes
	 * mMediumLen, the whole seconds stored in MEDIA_LEN.
	 */
	private long mStartVoiceT, mEndVoiceT;
	/**
	 * Id of the file currently being produced: a voice recording, a camera picture or each picked
	 * file. Every new recording or pick overwrites it, so the senders take the id as a parameter
	 * instead of reading the field later.
	 */
	private String mFileId;
	private int mMediumLen;

	/**
	 * 业务类型
	 */
	private int mBusinessType;
	/**
	 * Set from the launch intent by initData. mRecId identifies the conversation in server calls,
	 * database queries and the notification id, and mTaskName is the title.
	 */
	private String mRecId, mTaskName;

	private boolean isBoxMessage; // 判断是否是消息盒子里的点击，如果是true，再判断任务按钮是否显示

	private ChatMessageDBManager mChatMessageDBManager;
	/**
	 * Stops recording when run; stop also removes it from the handler together with the poll task.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	// 每300毫秒刷新一次音量显示
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = 12;
			updateDisplay(amp);
			// Reposts itself, so the volume image keeps updating every POLL_INTERVAL ms until stop
			// removes the callback; start posts the first run.
			mVoiceRecordHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Passed to the adapter. A tap on a sender's avatar hands that employee id here, and the
	 * profile is loaded with the current token and user id.
	 */
	private OnHeadImageClickListener mHeadImageClickListener = new OnHeadImageClickListener() {

		@Override
		public void onClick(String emId) {
			accessEmployeeInfo(mTokenWithDb, emId, mEntUserId);
		}
	};

	/**
	 * Loads an employee's profile in the background, stopping at the first non-null reply. The
	 * progress dialog is dismissed in every case, but only a reply opens EmployeeInfoActivity,
	 * with IsDisplay false for one-to-one chats.
	 */
	private void accessEmployeeInfo(final String token, final String emId, final String myEmId) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				EmployeeInfoAccess employeeInfoAccess = new EmployeeInfoAccess();
				// The post-increment makes the test see 0, 1, 2 and so on: with a limit of 3,
				// access runs at most three times.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = employeeInfoAccess.access(token, emId, myEmId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					Employee emp = mGson.fromJson(result, Employee.class);

					Intent intent = new Intent(ChatActivity.this, EmployeeInfoActivity.class);
					// 单人对话时员工信息界面不显示按钮
					if (mBusinessType == GlobalVar.BUSINESSTYPE_EMPLOYEE) {
						intent.putExtra("IsDisplay", false);
					} else {
						intent.putExtra("IsDisplay", true);
					}
					intent.putExtra("Employee", emp);

					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}

		}.execute();
	}

	/**
	 * initView has to come before init, because init binds the adapter to lv_message and initData
	 * writes to tv_title and btn_more, which initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		initView();

		Intent intent = getIntent();
		init(intent);
	}

	/**
	 * Allows voice playback in the adapter again, clears any notification for this conversation
	 * and re-enables the top-right button that the last click disabled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mChatMessageAdapter.isCanPlay = true;
		removeNotify(mRecId);
		mMembersBtnCtrl = true;
	}

	/**
	 * Stops any playing voice clip and blocks new playback while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mChatMessageAdapter.isCanPlay = false;
		mChatMessageAdapter.stopVoice();
	}

	/**
	 * Releases the adapter's resources and the recorder, drops the resend records, unregisters the
	 * local receiver and closes the chat database. Last, backToLastActivity sends a local
	 * broadcast through mLocalBroadcastManager, which is still set after the unregister.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChatMessageAdapter != null) {
			mChatMessageAdapter.releaseResource();
			mChatMessageAdapter = null;
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		
		resendTable.clear();
		mLocalBroadcastManager.unregisterReceiver(mChatReceiver);
		ChatMessageDBManager.closeDB();
		backToLastActivity();
	}

	/**
	 * 返回字符串格式的完全当前系统时间
	 * 
	 * @return
	 */
	public String getCompletTime() {
		// Uses the helper's complete format. getCurrentTime is the same value with every space
		// replaced by T, the form sent to the message list service.
		SimpleDateFormat dateFormat = dateFormatHelper.getCompletFormat();
		Date currentDate = DateFormatHelper.getCurrentDate();
		return dateFormat.format(currentDate);

	}

	/**
	 * Looks up the views and wires their listeners. It must run before init, since init and
	 * initData use lv_message, tv_title and btn_more.
	 */
	public void initView() {

		tv_title = (TextView) findViewById(R.id.tv_name);
		et_content = (EditText) findViewById(R.id.et_sendmessage);
		rl_bottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);

		iv_volume = (ImageView) findViewById(R.id.volume);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendChatMessage();
			}
		});

		iv_chatting_mode = (ImageView) findViewById(R.id.ivPopUp);
		iv_chatting_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isVoiceMode true means voice mode: the record button replaces the text input bar
				// and the picture button.
				if (isVoiceMode) {
					tv_rec.setVisibility(View.GONE);
					rl_bottom.setVisibility(View.VISIBLE);
					iv_pic.setVisibility(View.VISIBLE);
					isVoiceMode = false;
					iv_chatting_mode.setImageResource(R.drawable.chatting_setmode_msg_btn);
				} else {
					tv_rec.setVisibility(View.VISIBLE);
					rl_bottom.setVisibility(View.GONE);
					iv_pic.setVisibility(View.GONE);
					iv_chatting_mode.setImageResource(R.drawable.chatting_setmode_voice_btn);
					isVoiceMode = true;
				}
			}
		});
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_pic.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// Item 0 takes a photo with the camera (request 100), item 1 opens the
						// album (101) and item 2 opens the file browser (102); onActivityResult
						// handles each request code.
						String[] items = getResources().getStringArray(R.array.upload_source_list);
						DialogUtils.getAlertDialog(ChatActivity.this,true).setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == 0) {
									takePicture();
								} else if (which == 2) {
									chooseFromGallery();
								} else if (which == 1) {
									chooseFromAlbum();
								}
							}
						}).show();
					}
				});
				
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		tv_rec = (TextView) findViewById(R.id.btn_rcd);
		// Returns false so this listener does not consume the touch; the recording gesture logic
		// lives in onTouchEvent.
		tv_rec.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		lv_message = (XListView) findViewById(R.id.listview);
		// Pull-down (onRefresh) loads older history, and pull-up (onLoadMore) fetches newer
		// messages. setPullLoadEnable(false) is applied just below.
		lv_message.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadHistory();
				// Called at once, because loadHistory only starts work, and the list changes later
				// in loadHistoryFromDB or handleChatMsg.
				lv_message.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				lv_message.post(new Runnable() {
					
					@Override
					public void run() {
						refreshNew();
						lv_message.stopLoadMore();
					}
				});
			}
		});
		lv_message.setPullLoadEnable(false);
		lv_message.setPullRefreshEnable(true);
		lv_message.setSelection(lv_message.getBottom());
		btn_more = (Button) findViewById(R.id.btn_more);

	}

	/**
	 * 对话发送方法
	 */
	private void sendDialogue(String recId, final ChatMessage chatMessage) {
		// Sends a text message through the AddDialogue web API and returns quietly on a missing
		// recId, message or content. A parsed reply decides the result: IsError marks the row
		// failed and toasts ErrorInfo, otherwise the row is marked sent and the server's message
		// id is broadcast as a signal. A null reply or a Volley error marks the row failed.
		if (recId == null || recId.isEmpty()) {
			return;
		}
		if (chatMessage == null) {
			return;
		}
		String message = chatMessage.getCONTENT();
		if (message == null || message.isEmpty()) {
			return;
		}

		HashMap<String, Object> param = new HashMap<String, Object>();
		int type = chatMessage.getMSGTYPE();
		String receiverId = null;
		// receiverId is filled only for one-to-one employee chats; for every other business type
		// it is sent as null alongside recId.
		if (GlobalVar.BUSINESSTYPE_EMPLOYEE == type) {
			receiverId = recId;
		}
		param.put("token", GlobalVar.getTokenWithDb());
		param.put("senderId", GlobalVar.getEntUserId());
		param.put("receiverId", receiverId);
		// msgKind:
		// 0 : 文本消息
		param.put("msgKind", 0);
		param.put("businessType", type);
		param.put("message", message);
		param.put("recId", recId);

		WebApi addDialogue = new WebApi(param, "AddDialogue");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i("sendDialogue=" + response);
				String msgId = chatMessage.getID();
				if (response == null) {
					toastMsg(R.string.toast_send_failure);
					stopProgressbar(msgId, false);
				} else {
					SendResult sendResult = mGson.fromJson(response.toString(), SendResult.class);
					if (sendResult != null) {
						if (sendResult.IsError) {
							toastMsg(sendResult.ErrorInfo);
							stopProgressbar(msgId, false);
						} else {
							stopProgressbar(msgId, true);
							// 发送信令
							sendSignalRChatMsg(chatMessage, sendResult.Id);
						}
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				toastMsg(R.string.toast_send_failure);
				stopProgressbar(chatMessage.getID(), false);
			}
		};
		addDialogue.request(listener, errorListener);
		GlobalVar.logger.i("sendDialogue request");
	}

	/**
	 * 发送聊天信息
	 */
	private void sendChatMessage() {
		// Builds the outgoing ChatMessage locally with a fresh GUID and LOADING 1, shows it at the
		// bottom at once, and then sends it. The input box is cleared before the request. Empty
		// text only shows a toast, while whitespace-only text passes the isEmpty check and is
		// sent.
		String content = et_content.getText().toString();
		if (content.isEmpty()) {
			Toast.makeText(ChatActivity.this, getResources().getString(R.string.toast_enter_message), Toast.LENGTH_LONG).show();
		} else {
			et_content.setText("");
			ChatMessage chatMessage = ChatMessage.getNewChatMessage();
			String id = GUIDCreator.generate();
			String creatTime = getCompletTime();
			int type = Integer.valueOf(mBusinessType);
			// ID
			chatMessage.setID(id);
			// 内容
			chatMessage.setCONTENT(content);
			// 当前用户ID
			chatMessage.setSENDERID(GlobalVar.getEntUserId());
			// 当前用户名字
			chatMessage.setNAME(mName);
			// 当前用户头像
			chatMessage.setAVATAR(mAvatar);
			// 当前系统时间
			chatMessage.setCREATE_TIME(creatTime);
			// 0:文本消息；
			chatMessage.setMSG_KIND(0);
			// 业务类型
			chatMessage.setMSGTYPE(type);
			// 消息对应业务Id
			chatMessage.setRECID(mRecId);
			// 设置正在加载
			chatMessage.setLOADING(1);

			// contains depends on ChatMessage.equals, so this guard only rejects messages that
			// method treats as equal.
			if (!mChatMessageList.contains(chatMessage)) {
				mChatMessageList.add(chatMessage);
			}
			mChatMessageAdapter.notifyDataSetChanged();
			lv_message.setSelection(lv_message.getBottom());

			sendDialogue(mRecId, chatMessage);
		}
	}

	/**
	 * 发送语音消息的信令
	 *
	 * @param msgId
	 */
	private void sendSignalRMedium(String msgId) {
		// Asks for a voice-message signal through a system-wide broadcast with action
		// ltools.message.send.request: type 2 marks voice, and id is the server-side message id.
		if (msgId == null || msgId.isEmpty()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("type", 2);
		intent.putExtra("id", msgId);
		intent.setAction("ltools.message.send.request");
		sendBroadcast(intent);
	}

	/**
	 * 发送文件
	 *
	 * @param msgId
	 */
	private void sendSignalRFile(String msgId) {
		// Same broadcast as the voice signal, but type 3 marks a file message.
		if (msgId == null || msgId.isEmpty()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("type", 3);
		intent.putExtra("id", msgId);
		intent.setAction("ltools.message.send.request");
		sendBroadcast(intent);

	}

	/**
	 * 发送聊天信息=普通文字消息
	 *
	 * @param chatMessage
	 * @param id
	 */
	private void sendSignalRChatMsg(ChatMessage chatMessage, String id) {
		// Business types 1, 10, 20 and 23 are tagged type 0, and types 13 and 14 are tagged type
		// 1. Any other type goes out with only the id and no type extra; for example, business
		// type 18 sends just the id.
		if (chatMessage == null || id == null || id.isEmpty()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("id", id);
		int businessType = chatMessage.getMSGTYPE();
		if ((1 == businessType)
				|| (10 == businessType)
				|| (20 == businessType)
				|| (23 == businessType)) {
			intent.putExtra("type", 0);
		} else if ((13 == businessType)
				|| (14 == businessType)) {
			intent.putExtra("type", 1);
		}
		intent.setAction("ltools.message.send.request");
		sendBroadcast(intent);
	}

	/**
	 * Maps the id of a failed message to the local path of the file it tried to upload. The voice
	 * and file senders add entries on failure, and onDestroy clears the table.
	 */
	public Hashtable<String, String> resendTable = new Hashtable<String, String>();

	/**
	 * 发表多媒体文件
	 */
	private void sendMediumDialogue(final String path, final String recId, final String fileId,
			final ChatMessage chatMessage) {
		// Uploads a recorded voice clip in the background, as Base64 inside an AddMediumDialogue
		// web service call. MEDIA_LEN must hold an integer string, because Integer.parseInt throws
		// otherwise. A failed read or an empty file yields null, which is reported as a send
		// failure and recorded in resendTable.
		if (recId == null || recId.isEmpty()) {
			return;

		}

		AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
			String base64Binary, receiverId;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				int type = chatMessage.getMSGTYPE();
				if (GlobalVar.BUSINESSTYPE_EMPLOYEE == type) {
					receiverId = recId;
				}
				// onTouchEvent stored MEDIA_LEN with String.valueOf(mMediumLen), so a 3-second
				// clip holds "3" and parses back to 3.
				int mediaLen = Integer.parseInt(chatMessage.getMEDIA_LEN());

				try {
					base64Binary = encodeBase64File(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Base64 of a non-empty file is never empty, so null or empty here means the read
				// threw or the file had no bytes.
				if (base64Binary == null || base64Binary.isEmpty()) {
					return null;
				}
				WSUrl wsUrl = WSUrl.getInstance();
				String url = wsUrl.wsDialogueURL();
				String method = "AddMediumDialogue";
				WebServiceRequest mediumDialogueAdd = new WebServiceRequest(url, method);
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("token", GlobalVar.getTokenWithDb());
				param.put("content", base64Binary);
				param.put("entId", GlobalVar.getEntId());
				param.put("senderId", GlobalVar.getEntUserId());
				param.put("receiverId", receiverId);
				param.put("businessType", type);
				param.put("mediaLen", mediaLen);
				param.put("recId", recId);
				param.put("fileId", fileId);
				param.put("extName", "amr");
				result = mediumDialogueAdd.request(param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("ChatLog", "sendMediumDialogue result=" + result);
				String msgId = chatMessage.getID();
				if (result == null) {
					toastMsg(R.string.toast_send_failure);
					stopProgressbar(msgId, false);
					// The path is kept under the message id in resendTable, in the same way as for
					// an IsError reply below.
					resendTable.put(msgId, path);
				} else {
					SendResult sendResult = mGson.fromJson(result, SendResult.class);
					if (sendResult != null) {
						if (sendResult.IsError) {
							toastMsg(sendResult.ErrorInfo);
							stopProgressbar(msgId, false);
							resendTable.put(msgId, path);
						} else {
							stopProgressbar(msgId, true);
							// 发送到信令服务器
							sendSignalRMedium(sendResult.Id);
						}
					}
				}
			}
		};

		task.execute();
	}

	/**
	 * 将文件发送到服务器
	 *
	 * @param file
	 * @param realPath
	 * @param mFileId
	 * @param mTime
	 * @param signalRNotify
	 *            是否发送信令
	 */
	private void sendFileDialogue(final File file, final String realPath, final String mFileId, final String mTime,
			final boolean signalRNotify) {
		// Checks a picked or captured file, adds a kind 2 file message with LOADING 1, and uploads
		// the whole file as Base64 through AddFileDialogue in the background. On success the file
		// is recorded with saveInDB, and a type 3 signal is broadcast when signalRNotify is true;
		// on failure the path goes into resendTable. The parameter mFileId shadows the field, so
		// this call keeps the id it was given even if the field changes meanwhile.
		if (file == null || !file.exists()) {
			return;
		}
		long len = file.length();
		// 文件大小为零
		if (0 == len) {
			toastMsg("文件为空，请检查文件大小");
			return;
		}
		final String strFullName = file.getName();
		final String strFileName = DrawableHelper.getNameFromFullName(strFullName);
		// Removes "name." from the full name to get the extension: if getNameFromFullName gives
		// "report" for "report.pdf", the result is "pdf".
		final String strExtName = strFullName.replace(strFileName + ".", "");
		boolean isPicture = FileType.isPicture(strExtName);
		// 非图片文件大小超过限制
		if (!isPicture && (len > 10485760L)) {
			toastMsg("大于10M的文件请从电脑端发送");
			return;
		}
		final String strFilePath = file.getAbsolutePath();
		final ChatMessage message = ChatMessage.getNewChatMessage();
		// ID
		message.setID(mFileId);
		// 当前用户名
		message.setNAME(mName);
		// 发送者Id
		message.setSENDERID(mEntUserId);
		// 创建时间
		message.setCREATE_TIME(getCompletTime());
		// 当前用户头像
		message.setAVATAR(mAvatar);
		// 2: 文件消息；
		message.setMSG_KIND(2);
		// 业务类型
		message.setMSGTYPE(mBusinessType);
		// 文件Id
		message.setFILE_ID(mFileId);
		// 文件扩展名
		message.setEXT_NAME(strExtName);
		// 文件名
		message.setFILE_NAME(strFullName);
		// 业务Id
		message.setRECID(mRecId);
		// 正在加载
		message.setLOADING(1);

		// The upload only starts when the list holds no equal message, so a second call with an
		// equal message adds nothing and uploads nothing.
		if (!mChatMessageList.contains(message)) {
			mChatMessageList.add(message);
			mChatMessageAdapter.notifyDataSetChanged();
			lv_message.setSelection(lv_message.getBottom());

			rcChat_popup.setVisibility(View.GONE);
			AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
				String base64Binary, receiverId;

				@Override
				protected String doInBackground(Object... arg0) {
					// The task reads the fields mBusinessType and mRecId at run time; the file id
					// comes from the parameter instead.
					if (GlobalVar.BUSINESSTYPE_EMPLOYEE == mBusinessType) {
						receiverId = mRecId;
					}
					try {
						base64Binary = encodeBase64File(strFilePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (base64Binary == null) {
						return null;
					}
					WSUrl wsUrl = WSUrl.getInstance();
					String url = wsUrl.wsDialogueURL();
					String method = "AddFileDialogue";
					WebServiceRequest fileDialogueAdd = new WebServiceRequest(url, method);
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("token", GlobalVar.getTokenWithDb());
					param.put("content", base64Binary);
					param.put("entId", GlobalVar.getEntId());
					param.put("senderId", GlobalVar.getEntUserId());
					param.put("receiverId", receiverId);
					param.put("businessType", mBusinessType);
					// recId:业务Id
					param.put("recId", mRecId);
					// fileId:文件Id
					param.put("fileId", mFileId);
					// fileName:文件名
					param.put("fileName", strFileName);
					// extName:扩展名
					param.put("extName", strExtName);
					return fileDialogueAdd.request(param, true);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					GlobalVar.logger.i("sendFileDialogue result=" + result);
					String msgId = message.getID();
					if (result == null) {
						toastMsg(R.string.toast_send_failure);
						stopProgressbar(msgId, false);
						resendTable.put(msgId, strFilePath);
					} else {
						SendResult sendResult = mGson.fromJson(result, SendResult.class);
						if (sendResult != null) {
							if (sendResult.IsError) {
								toastMsg(sendResult.ErrorInfo);
								stopProgressbar(msgId, false);
								resendTable.put(msgId, strFilePath);
							} else {
								// On success a FileMap with state 1 links the uploaded file id to
								// the local realPath in the database. The message's CREATE_TIME is
								// used as the upload time.
								FileMap fileMap = new FileMap();
								fileMap.setFilePath(realPath);
								fileMap.ID = message.getFILE_ID();
								fileMap.Filename = strFullName;
								fileMap.Extname = strExtName;
								fileMap.setFileState(1);
								fileMap.UploaderID = mEntUserId;
								fileMap.UploadTime = message.getCREATE_TIME();
								saveInDB(fileMap);
								// 发送通知
								stopProgressbar(msgId, true);
								if (signalRNotify) {
									sendSignalRFile(sendResult.Id);
								}
							}
						}
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * 将图片信息保存到数据库
	 *
	 * @param fileMap
	 */
	private void saveInDB(FileMap fileMap) {
		// Opens the DBManager on first use and stores the file record; a null record is ignored.
		if (fileMap == null) {
			return;

		}
		if (mDbManager == null) {
			mDbManager = DBManager.getInstant(this);
		}
		mDbManager.addFile(fileMap);
	}

	private DBManager mDbManager;

	/**
	 * 将byte[]转换为文件
	 *
	 * @param data
	 * @param outputFile
	 */
	public static File getFileFromBytes(byte[] data, String outputFile) {
		// Writes the whole byte array to outputFile. ret is assigned before the stream opens, so
		// the caller gets the File object back even when opening or writing throws; only the
		// printed stack trace shows the failure.
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			ret = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(ret);
			stream = new BufferedOutputStream(fstream);
			stream.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * 将文件转换为base64字符串
	 *
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static String encodeBase64File(String path) throws Exception {
		// Reads the file into one buffer sized from file.length() and returns Base64 text, which
		// Base64.DEFAULT wraps with line breaks. The bytes and the text, about four thirds as
		// large, are both held in memory: a 3 MB file gives roughly 4 MB of text. The int cast
		// limits files to below 2 GB. A missing file throws FileNotFoundException to the caller.
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		Log.i("ChatLog", "file.length() =" + file.length());
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	private String getCurrentTime() {
		// Same clock and format as getCompletTime, but with T in place of each space, as the
		// message list service expects.
		SimpleDateFormat completFormat = dateFormatHelper.getCompletFormat();
		Date date = DateFormatHelper.getCurrentDate();
		return completFormat.format(date).replace(" ", "T");
	}

	private boolean isRefreshing = false;
	private boolean isLoading = false;

	/**
	 * Fetches messages newer than those shown. isRefreshing blocks overlapping calls and is
	 * cleared by handleChatMsg or by a failed fetch. With an empty list it sends the current time
	 * in the fourth argument. Otherwise it takes the newest row's time, swaps T for a space for
	 * getMaxDate, swaps it back and sends it in the third argument. If parsing fails, the
	 * unadjusted time is still sent.
	 */
	private void refreshNew() {
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;

		if (mChatMessageList.isEmpty()) {
			String currentDate = getCurrentTime();
			accessMessageList(mRecId, mBusinessType, null, currentDate);
		} else {
			String minDate = mChatMessageList.getLast().getCREATE_TIME();
			minDate = minDate.replace("T", " ");
			try {
				minDate = dateFormatHelper.getMaxDate(minDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			minDate = minDate.replace(" ", "T");
			accessMessageList(mRecId, mBusinessType, minDate, null);
		}

	}

	/**
	 * Serves older history from the database first. loadHistoryFromDB returns false when it found
	 * older rows, and then no server call is made. Only when nothing older exists locally does it
	 * set isLoading and ask the server for messages up to a time derived with getMinDate from the
	 * oldest shown row, or up to now for an empty list. handleChatMsg then saves the reply and
	 * reads the database again.
	 */
	private void loadHistory() {
		if (isLoading) {
			return;
		}
		if (!loadHistoryFromDB()) {
			return;
		}
		isLoading = true;
		
		if (mChatMessageList.isEmpty()) {
			String currentDate = getCurrentTime();
			accessMessageList(mRecId, mBusinessType, null, currentDate);
		} else {
			String maxDate = mChatMessageList.getFirst().getCREATE_TIME();
			maxDate = maxDate.replace("T", " ");
			try {
				maxDate = dateFormatHelper.getMinDate(maxDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			maxDate = maxDate.replace(" ", "T");
			accessMessageList(mRecId, mBusinessType, null, maxDate);
		}
	}

	/**
	 * Creates GlobalVar.LTOOLS_DIR if needed, replaces any old fileName.amr with an empty file,
	 * and records AMR narrowband audio from the microphone into it. MediaRecorder needs this
	 * order: audio source, output format, encoder, output file, prepare, start. A failed prepare
	 * returns before start, so volume polling never begins.
	 */
	private void start(String fileName) {
		// 创建文件夹
		File directory = new File(GlobalVar.LTOOLS_DIR);
		directory.mkdirs();
		File myRecAudioFile;

		// 录音文件，后缀为amr
		myRecAudioFile = new File(directory, fileName + ".amr");

		// 文件存在
		if (myRecAudioFile.exists()) {
			// 删除文件
			myRecAudioFile.delete();
			try {

				myRecAudioFile.createNewFile();

			} catch (IOException e) {

				e.printStackTrace();

			}
		} else {
			// 文件不存在
			try {

				myRecAudioFile.createNewFile();

			} catch (IOException e) {

				e.printStackTrace();

			}
		}

		// The first recording creates the recorder and registers this activity as its error
		// listener; later recordings reset the existing recorder to its idle state instead of
		// making a new one.
		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setOnErrorListener(this);
		} else {
			recorder.reset();
		}

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 第一步：设置音频源（MIC表示麦克风）
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 第二步：设置输出格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 第三步：设置输出编码格式
		recorder.setOutputFile(myRecAudioFile.getAbsolutePath()); // 第四步：设置录音保存的路径

		try {
			recorder.prepare();

		} catch (IllegalStateException e) {

			e.printStackTrace();
			return;
		} catch (IOException e) {

			e.printStackTrace();
			return;
		}
		// 第五步：录音
		recorder.start();
		mVoiceRecordHandler.post(mPollTask);

	}

	// 停止开始
	private void stop() {
		// Removes both scheduled runnables first, so no poll runs after recording ends.
		// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
		// example right after start, so exceptions are swallowed here. The volume image then
		// returns to its lowest level.
		mVoiceRecordHandler.removeCallbacks(mSleepTask);
		mVoiceRecordHandler.removeCallbacks(mPollTask);
		if (recorder != null) {
			recorder.setOnErrorListener(null);
			try {
				recorder.stop();
			} catch (Exception ex) {
			}
		}
		iv_volume.setImageResource(R.drawable.amp1);
	}

	// stop 结束
	// 设置volume开始
	private void updateDisplay(double signalEMA) {
		// Truncates the level and maps pairs of values to images: 0–1 amp1, 2–3 amp2 and so on up
		// to 10–11 amp6. 12 and above, and negative values, fall to the default amp7. For example,
		// 5.9 truncates to 5 and shows amp3.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			iv_volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			iv_volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			iv_volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			iv_volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			iv_volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			iv_volume.setImageResource(R.drawable.amp6);
			break;
		default:
			iv_volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	// 设置volume结束
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Voice recording is driven from raw touch coordinates, and only in voice mode. The
		// positions of the record button and of the cancel area are read again on every event and
		// compared with the event's x and y.
		if (isVoiceMode) {

			int[] location = new int[2];
			tv_rec.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，获取存在文本的按钮的位置
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			// y是从上朝下，x是从左朝右开始的
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);

			int del_Y = del_location[1];
			int del_x = del_location[0];
			// Recording starts only on a press below the record button's top edge and right of its
			// left edge, while idle. A missing external storage directory shows a toast instead.
			if (event.getAction() == MotionEvent.ACTION_DOWN && mFlag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(ChatActivity.this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;

				}
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语言录制按钮的范围内
					mChatMessageAdapter.isCanPlay = false;
					mChatMessageAdapter.stopVoice();
					tv_rec.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the loading hint gives way to the recording hint, unless the
					// too-short hint is showing at that moment.
					mVoiceRecordHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!mIsShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);

					// The start time and a new file id are taken just before start, so the
					// measured length includes the recorder setup.
					mStartVoiceT = System.currentTimeMillis();
					mFileId = GUIDCreator.generate();
					start(mFileId);// 代表开始录音
					mFlag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && mFlag == 2) { // 代表松开手势
				mChatMessageAdapter.isCanPlay = true;
				tv_rec.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// Releasing inside the cancel area's bounds discards the recording: the recorder
				// stops and the .amr file named by mFileId is deleted.
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x&& event.getX() <= del_x + del_re.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					mFlag = 1;
					// 取消发送时删除录音文件
					File file = new File(GlobalVar.LTOOLS_DIR + mFileId + ".amr");
					if (file.exists()) {
						file.delete();
					}
				}

				else {

					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					mEndVoiceT = System.currentTimeMillis();

					mFlag = 1;
					// Integer division to whole seconds: holding for 1800 ms gives 1, while 900 ms
					// gives 0 and is rejected as too short, with the hint shown for 500 ms and
					// nothing sent.
					mMediumLen = (int) ((mEndVoiceT - mStartVoiceT) / 1000);

					
					if (mMediumLen < 1) {
						mIsShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mVoiceRecordHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								mIsShosrt = false;
							}
						}, 500);
						return false;
					}
					final ChatMessage message = ChatMessage.getNewChatMessage();
					// message ID
					String id = GUIDCreator.generate();
					message.setID(id);
					// 当前用户名
					message.setNAME(mName);
					// 当前系统时间(固定格式化)
					String strCurrentTime = getCompletTime();
					message.setCREATE_TIME(strCurrentTime);
					// 当前用户Id
					message.setSENDERID(mEntUserId);
					// 当前用户头像
					message.setAVATAR(mAvatar);
					// 1: 语音消息
					message.setMSG_KIND(1);
					// 消息业务类型BusinessType
					message.setMSGTYPE(mBusinessType);
					// 业务Id
					message.setRECID(mRecId);
					// 语音Id
					message.setMULTIMEDIAID(mFileId);
					// 语音文件Id
					message.setFILE_ID(mFileId);
					// 语音长度
					message.setMEDIA_LEN(String.valueOf(mMediumLen));
					// 语音扩展名
					message.setEXT_NAME("amr");

					message.setLOADING(1);

					// If an equal message is already listed, nothing is added or uploaded.
					if (mChatMessageList.contains(message)) {
						return false;
					}
					mChatMessageList.add(message);
					mChatMessageAdapter.notifyDataSetChanged();
					lv_message.setSelection(mChatMessageAdapter.getCount() - 1);
					rcChat_popup.setVisibility(View.GONE);
					
					String path = GlobalVar.LTOOLS_DIR + mFileId + ".amr";
					final File file = new File(path);
					// A missing recording file is created empty and still passed on.
					// encodeBase64File then returns an empty string, and sendMediumDialogue
					// reports a send failure.
					if (file.exists()) {
						sendMediumDialogue(path, mRecId, mFileId, message);
					} else {
						try {
							file.createNewFile();
							if (file.exists()) {
								sendMediumDialogue(path, mRecId, mFileId, message);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
			// In voice mode, a touch above the record button's top shows the cancel area, and a
			// touch inside that area highlights it and plays the two cancel animations. A touch
			// anywhere else hides the area again.
			if (event.getY() < btn_rc_Y) {// 滑动超出该位置
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {

				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Order matters. The adapter is bound before initData, because loading messages calls
	 * notifyDataSetChanged on it. initData must set mRecId and mBusinessType before
	 * setChatWindowOpen and markMessageReaded copy them into broadcasts. The activity is also
	 * registered with ActivityInstance.
	 */
	public void init(Intent intent) {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mChatMessageDBManager = ChatMessageDBManager.getInstance(this);

		mChatMessageAdapter = new ChatMessageViewAdapter(this, mChatMessageList, mHeadImageClickListener);
		lv_message.setAdapter(mChatMessageAdapter);

		// 将当前的Activity登记到ActivityInstance中
		ActivityInstance.getInstant().setmChatActivity(this);
		initData(intent);
		initChatReceiver();
		setChatWindowOpen(intent);
		markMessageReaded(intent);

	}

	/**
	 * Each extractor checks for its own extra and, when it is present, sets mRecId, mTaskName and
	 * mBusinessType and starts a load. If several extras are present, each starts a load and the
	 * last one decides the state. The notify extractor runs last and clears the list first. The
	 * title and the top-right button come from the resulting state.
	 */
	private void initData(Intent intent) {
		if (intent != null) {
			boxMessage(intent);
			discussionMessage(intent);
			projectMessage(intent);
			questionResponsibleMessage(intent);
			questionRecDetailMessage(intent);
			employeeInfoMessage(intent);
			tempTaskMessage(intent);
			notifyMessage(intent);

			// 设置标题
			tv_title.setText(mTaskName);
			// 设置右上角按钮
			viewBtnMore();

		}
	}

	/**
	 * 根据不同的业务类型确定右上角按钮的功能
	 */
	private void viewBtnMore() {
		// Shows the top-right button only when getButtonName returns a label. The click maps the
		// business type to a screen: 1 opens the task detail (box launch) or the task members, 14
		// the discussion members, 18 the department members, 20 the project detail and 23 the
		// question detail.
		String strBtnName = getButtonName();
		if (strBtnName == null || strBtnName.isEmpty()) {
			btn_more.setVisibility(View.GONE);
		} else {
			btn_more.setVisibility(View.VISIBLE);
			btn_more.setText(strBtnName);

			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMembersBtnCtrl) {
						mMembersBtnCtrl = false;
						switch (mBusinessType) {
						// 临时任务
						case 1:
							if (isBoxMessage) {
								accessTempTaskDetail(mRecId);
							} else {
								accessTempTaskMembers(mRecId);
							}
							break;
						// 讨论组
						case 14:
							getMember();
							break;
						// 部门成员
						case 18:
							getMemberDepartment();
							break;
						// 项目
						case 20:
							accessProjectDetail(mRecId, false);
							break;
						// 问题认领
						case 23:
							accessQuestionRecDetail(mRecId);
							break;
						default:
							break;
						}
					}

				}
			});

		}
	}

	/**
	 * 获取部门、员工，传入参数 isDept 为 1 表示获取部门
	 */
	private void getMemberDepartment() {
		// Requests GetNewDiscussionMembers with isDept 1 and opens DepartmentMembersActivity with
		// the members as plain strings and the IsCreator value from the reply. A reply without
		// Members just closes the dialog and re-enables the button.
		mCustomProgressDialog.show();
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("token", mTokenWithDb);
		paraMap.put("discussId", mRecId);
		paraMap.put("entId", mEntId);
		paraMap.put("entEmId", mEntUserId);
		paraMap.put("isDept", 1);

		final WebApi web = new WebApi(paraMap, "GetNewDiscussionMembers");
		Response.Listener<JSONObject> reListener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				mCustomProgressDialog.dismiss();
				mMembersBtnCtrl = true;
				Log.v("this", "response=" + response);
				try {
					JSONObject json = new JSONObject();
					if (response.has("Members")) {
						ArrayList<String> member = new ArrayList<String>();
						JSONArray jarray = response.getJSONArray("Members");
						String j = "";
						for (int i = 0; i < jarray.length(); i++) {
							j = jarray.getString(i);
							member.add(j);
						}
						boolean IsCreator = response.getBoolean("IsCreator");
						Intent intent = new Intent(ChatActivity.this, DepartmentMembersActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("Members", member);
						intent.putExtra("DiscussionId", mRecId);
						// The second IsCreator putExtra replaces the true written just before, so
						// the server's value is the one that arrives.
						intent.putExtra("IsCreator", true);
						intent.putExtra("IsCreator", IsCreator);
						intent.putExtra("Name", mTaskName);
						intent.putExtras(mBundle);
						mMembersBtnCtrl = false;
						ChatActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Each error retries the same request until count exceeds GlobalVar.TRY_CONNECT_COUNT.
		// With a limit of 3, errors 1 to 4 each trigger a retry, and the fifth error gives up with
		// a toast.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					toastMsg("获取数据失败");
					mCustomProgressDialog.cancel();
					mMembersBtnCtrl = true;
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(reListener, errorListener);
	}

	/**
	 * Same flow as getMemberDepartment against GetDiscussionMembers with isDept false, but each
	 * member is an object whose AVATAR, ID, PID and NAME strings fill a Member. A member missing
	 * any of these keys throws JSONException, and then no screen opens.
	 */
	private void getMember() {
		mCustomProgressDialog.show();
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("token", mTokenWithDb);
		paraMap.put("discussId", mRecId);
		paraMap.put("entId", mEntId);
		paraMap.put("entEmId", mEntUserId);
		paraMap.put("isDept", false);
		final WebApi web = new WebApi(paraMap, "GetDiscussionMembers");
		Response.Listener<JSONObject> reListener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				mCustomProgressDialog.cancel();
				mMembersBtnCtrl = true;
				Log.v("this", "response=" + response);
				try {
					JSONObject json = new JSONObject();
					if (response.has("Members")) {
						ArrayList<Member> member = new ArrayList<Member>();
						JSONArray jarray = response.getJSONArray("Members");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject json2 = (JSONObject) jarray.get(i);
							Member mem = new Member();
							mem.AVATAR = json2.getString("AVATAR");
							mem.ID = json2.getString("ID");
							mem.PID = json2.getString("PID");
							mem.NAME = json2.getString("NAME");
							member.add(mem);
						}
						boolean IsCreator = response.getBoolean("IsCreator");
						Intent intent = new Intent(ChatActivity.this, DiscussionMembersActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("Members", member);
						intent.putExtra("DiscussionId", mRecId);
						intent.putExtra("IsCreator", true);
						intent.putExtra("IsCreator", IsCreator);
						intent.putExtra("Name", mTaskName);
						intent.putExtras(mBundle);
						mMembersBtnCtrl = false;
						ChatActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					toastMsg("获取数据失败");
					mCustomProgressDialog.cancel();
					mMembersBtnCtrl = true;
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(reListener, errorListener);
	}

	/**
	 * 根据不同的业务类型确定右上角按钮的名字
	 *
	 * @return
	 */
	private String getButtonName() {
		// Returns null, which hides the button, for types other than 1, 14, 18, 20 and 23. Types
		// 18, 20 and 23 also get null unless the chat came from a message box or notification.
		// Type 1 gets the task label from a box and the members label otherwise, and 14 always
		// gets the members label.
		String strName = null;
		switch (mBusinessType) {
		// 临时任务
		case 1:
			if (isBoxMessage) {
				strName = getStringById(R.string.btn_task);
			} else {
				strName = getStringById(R.string.btn_members);
			}
			break;
		// 讨论组
		case 14:
			strName = getStringById(R.string.btn_members);
			break;
		// 部门成员
		case 18:
			if (isBoxMessage) {
				strName = getStringById(R.string.btn_members);
			}
			break;
		// 项目
		case 20:
			if (isBoxMessage) {
				strName = getStringById(R.string.btn_project);
			}
			break;
		// 问题认领
		case 23:
			if (isBoxMessage) {
				strName = getStringById(R.string.btn_question);
			}
			break;
		default:
			break;
		}

		return strName;
	}

	/**
	 * Resource ids of 0 or below give null without a lookup.
	 */
	private String getStringById(int resId) {
		String name = null;
		if (resId > 0) {
			name = mResources.getString(resId);
		}
		return name;
	}

	/**
	 * 先从本地数据库加载消息，再从服务器获取
	 *
	 * @param recId
	 * @param type
	 */
	private void getMessageFromService(String recId, final int type) {
		// Shows the cached first page at once, then asks the server only for messages newer than
		// the last shown row, using a time adjusted by getMaxDate. With no cache it fetches up to
		// the current time. The cached page is appended in reverse of the order loadFirstPage
		// returns, so [a, b, c] becomes c, b, a.
		List<ChatMessage> list = mChatMessageDBManager.loadFirstPage(mBusinessType, recId);

		if (!list.isEmpty()) {
			LinkedList<ChatMessage> linkedList = new LinkedList<ChatMessage>();
			linkedList.addAll(list);
			while (!linkedList.isEmpty()) {
				ChatMessage chat = linkedList.removeLast();
				if (!mChatMessageList.contains(chat)) {
					mChatMessageList.addLast(chat);
				}
			}
			mChatMessageAdapter.notifyDataSetChanged();

			String maxDate = mChatMessageList.getLast().getCREATE_TIME();
			maxDate = maxDate.replace("T", " ");
			try {
				maxDate = dateFormatHelper.getMaxDate(maxDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			maxDate = maxDate.replace(" ", "T");

			accessMessageList(recId, type, maxDate, null);
			GlobalVar.logger.i("getMessageFromService maxDate=" + maxDate);

		} else {
			String currentDate = getCurrentTime();
			accessMessageList(recId, type, null, currentDate);
			GlobalVar.logger.i("getMessageFromService currentDate=" + currentDate);

		}
	}

	/**
	 * 解析聊天消息
	 *
	 * @param result
	 */
	private void handleChatMsg(String result, int type) {
		// Merges a server reply into the database, not into the list directly. Each message gets
		// this conversation's type and recId and LOADING 2; ids already shown are skipped, kind 3
		// is converted by MixedMessageHandler, and new ones are saved. The database is then read
		// back: the first reply reloads the first page, a history load reads older rows and a
		// refresh reads newer ones. Both flags are cleared afterwards, including for a "[]" reply.
		if (result == null || result.isEmpty()) {
			return;
		}

		if (result != null && !(result.equals("[]"))) {
			LinkedList<ChatMessage> list = mGson.fromJson(result, new TypeToken<LinkedList<ChatMessage>>() {
			}.getType());

			while (!list.isEmpty()) {
				ChatMessage chatMessage = list.removeFirst();
				// 设置消息类型
				chatMessage.setMSGTYPE(type);
				chatMessage.setRECID(mRecId);
				chatMessage.setLOADING(2);
				// 判断是否已经在列表
				boolean notListed = true;

				for (ChatMessage chat : mChatMessageList) {
					// Duplicates are matched by id string here, unlike the contains checks
					// elsewhere.
					if (chat.getID().equals(chatMessage.getID())) {
						notListed = false;
						break;
					}
				}
				if (chatMessage.getMSG_KIND() == 3) {
					// 处理混合类型
					chatMessage = MixedMessageHandler.handle(chatMessage);
				}
				if (!notListed) {
					continue;
				}
				mChatMessageDBManager.saveChatMessage(chatMessage);

			}
			
			// 如果是第一次加载数据库
			if (!initFlag) {
				loadFirstPage();
				initFlag = true;
			}
			
			// 如果是加载历史
			if (isLoading) {
				loadHistoryFromDB();
			}
			
			// 如果是刷新
			if (isRefreshing) {
				loadNewestFromDB();
			}
		}
		if (isLoading) {
			isLoading = false;
		}
		
		if (isRefreshing) {
			isRefreshing = false;
		}
	}

	/**
	 * False until a server reply has been merged; while false, handleChatMsg replaces the list
	 * with the database's first page. The refresh broadcast resets it before reloading.
	 */
	private boolean initFlag = false;

	private void loadFirstPage() {
		// Replaces the list with the database's first page, reversed as in getMessageFromService,
		// and scrolls to the bottom. An empty page leaves the current list untouched.
		List<ChatMessage> list = mChatMessageDBManager.loadFirstPage(mBusinessType, mRecId);
		if (!list.isEmpty()) {
			if (!mChatMessageList.isEmpty()) {
				mChatMessageList.clear();
				if (mChatMessageAdapter == null)
					return;
				mChatMessageAdapter.notifyDataSetChanged();
			}
			LinkedList<ChatMessage> linkedList = new LinkedList<ChatMessage>();
			linkedList.addAll(list);
			while (!linkedList.isEmpty()) {
				ChatMessage chat = linkedList.removeLast();
				if (!mChatMessageList.contains(chat)) {
					mChatMessageList.addLast(chat);
				}
			}

			if (mChatMessageAdapter != null) {
				mChatMessageAdapter.notifyDataSetChanged();
				lv_message.setSelection(lv_message.getBottom());
			}
		}
	}

	/**
	 * 根据id、type和创建时间在本地数据库中查找历史记录并展示
	 *
	 * @return 本地没有更早的记录时返回true
	 */
	private boolean loadHistoryFromDB() {
		// 如果已经是最早的结果
		boolean isOldest = false;
		// Returns true only when nothing older is available locally: for an empty list, or when
		// the database has no rows older than the first shown row's time. Otherwise it prepends
		// the rows and returns false. addFirst reverses them, so rows [a, b, c] end up as c, b, a
		// before the old first row. The selection moves to the number of rows read, which is where
		// the old first row lands when none were duplicates.
		int oldestFlag = isOldest ? 1 : 0;
		if (mChatMessageList.isEmpty()) {
			isOldest = true;
			oldestFlag = isOldest ? 1 : 0;
			return oldestFlag != 0;
		} else {
			String time = mChatMessageList.getFirst().getCREATE_TIME();
			List<ChatMessage> list = mChatMessageDBManager.loadOldMessage(mBusinessType, mRecId, time);
			Log.i("ChatLog", "loadHistoryFromDB list.size=" + list.size());
			if (!list.isEmpty()) {
				int offset = list.size();

				LinkedList<ChatMessage> linkedList = new LinkedList<ChatMessage>();
				linkedList.addAll(list);
				while (!linkedList.isEmpty()) {
					ChatMessage newMessage = linkedList.removeFirst();
					if (!mChatMessageList.contains(newMessage)) {
						mChatMessageList.addFirst(newMessage);
					}
				}
				mChatMessageAdapter.notifyDataSetChanged();

				lv_message.setSelection(offset);
				return oldestFlag != 0;

			} else {
				isOldest = true;
				oldestFlag = isOldest ? 1 : 0;
				return oldestFlag != 0;
			}
		}
	}

	/**
	 * 根据id、type和创建时间在本地数据库中查找刷新记录并展示
	 */
	private int loadNewestFromDB() {
		// Appends rows newer than the last shown row, reversed like the other loaders. It returns
		// 1 when any rows were read and 0 otherwise, and reads nothing for an empty list.
		boolean isNewest = false;
		int newestFlag = isNewest ? 1 : 0;
		if (mChatMessageList.isEmpty()) {
		} else {
			String time = mChatMessageList.getLast().getCREATE_TIME();
			List<ChatMessage> list = mChatMessageDBManager.loadNewestMessage(mBusinessType, mRecId, time);
			if (!list.isEmpty()) {
				LinkedList<ChatMessage> linkedList = new LinkedList<ChatMessage>();
				linkedList.addAll(list);
				while (!linkedList.isEmpty()) {
					ChatMessage newMessage = linkedList.removeLast();
					if (!mChatMessageList.contains(newMessage)) {
						mChatMessageList.addLast(newMessage);
					}
				}
				mChatMessageAdapter.notifyDataSetChanged();
				return 1;
			}
		}
		return newestFlag;

	}

	/**
	 * 来自消息盒子的消息
	 *
	 * @param intent
	 */
	private void boxMessage(Intent intent) {
		// The MessageBox extra is JSON for a ChatMessage, and Gson returns null for a null string.
		// Only a box launch sets isBoxMessage and the conversation here.
		String msg = intent.getStringExtra("MessageBox");
		Log.v("this", "   msg    chatActivity    " + msg);
		ChatMessage chatMessage = mGson.fromJson(msg, ChatMessage.class);
		if (chatMessage != null) {
			isBoxMessage = true;
			mBusinessType = chatMessage.getMSGTYPE();
			mRecId = chatMessage.getRECID();
			mTaskName = chatMessage.getTASKNAME();
			getMessageFromService(mRecId, mBusinessType);
			GlobalVar.logger.i("boxMessage");
		}
	}
	
	/**
	 * 来自notify的消息
	 *
	 * @param intent
	 */
	private void notifyMessage(Intent intent) {
		// Used both at launch and by the refresh broadcast. It clears the list so rows from
		// another conversation do not stay, marks the chat like a box message so the button labels
		// match, and reloads.
		if (intent == null) {
			return;
		}
		if (intent.hasExtra(NOTIFY_SERVICE)) {
			String msg = intent.getStringExtra(NOTIFY_SERVICE);
			ChatMessage chatMessage = mGson.fromJson(msg, ChatMessage.class);
			if (chatMessage != null) {
				mChatMessageList.clear();
				isBoxMessage = true;
				mBusinessType = chatMessage.getMSGTYPE();
				mRecId = chatMessage.getRECID();
				mTaskName = chatMessage.getTASKNAME();
				getMessageFromService(mRecId, mBusinessType);
				GlobalVar.logger.i("notifyMessage");
			}
		}
	}
	

	/**
	 * 来自讨论组的消息
	 *
	 * @param intent
	 */
	private void discussionMessage(Intent intent) {
		Discussion discussion = (Discussion) intent.getSerializableExtra("Discussion");
		if (discussion != null) {
			mRecId = discussion.ID;
			mTaskName = discussion.Name;
			mBusinessType = GlobalVar.BUSINESSTYPE_DISSCUSSION;

			getMessageFromService(mRecId, mBusinessType);
			GlobalVar.logger.i("discussionMessage");
		}
	}

	/**
	 * 来自项目的消息
	 *
	 * @param intent
	 */
	private void projectMessage(Intent intent) {
		ProjectDetail projectDetail = (ProjectDetail) intent.getSerializableExtra("ProjectDetail");
		if (projectDetail != null) {
			mRecId = projectDetail.ID;
			mTaskName = projectDetail.Name;
			mBusinessType = GlobalVar.BUSINESSTYPE_PROJECT;

			getMessageFromService(mRecId, mBusinessType);
			GlobalVar.logger.i("projectMessage");
		}

	}

	/**
	 * 来自问题认领的消息
	 *
	 * @param intent
	 */
	private void questionResponsibleMessage(Intent intent) {
		QuestionResponsible questionResponsible = (QuestionResponsible) intent.getSerializableExtra("QuestionResponsible");
		if (questionResponsible != null) {
			mRecId = questionResponsible.ID;
			mTaskName = questionResponsible.NAME;
			mBusinessType = GlobalVar.BUSINESSTYPE_QUESTION;

			getMessageFromService(mRecId, mBusinessType);
			GlobalVar.logger.i("questionResponsibleMessage");
		}
	}

	/**
	 * 来自问题认领的消息
	 *
	 * @param intent
	 */
	private void questionRecDetailMessage(Intent intent) {
		// If the RecId extra is absent, mRecId becomes null, and removeNotify then does nothing
		// for this chat.
		QuestionRecDetail questionRecDetail = (QuestionRecDetail) intent.getSerializableExtra("QuestionRecDetail");
		// 消息id单独从intent获取
		if (questionRecDetail != null) {
			// 获取消息id
			mRecId = intent.getStringExtra("RecId");
			// 消息标题
			mTaskName = questionRecDetail.DESCRTION;

			mBusinessType = GlobalVar.BUSINESSTYPE_QUESTION;

			getMessageFromService(mRecId, mBusinessType);
			GlobalVar.logger.i("questionRecDetailMessage");
		}
	}

	/**
	 * 来自员工信息的消息
	 *
	 * @param intent
	 */
	private void employeeInfoMessage(Intent intent) {
		Employee employee = (Employee) intent.getSerializableExtra("Employee");
		if (employee != null) {
			mRecId = employee.ID;
			mTaskName = employee.Name;
			mBusinessType = GlobalVar.BUSINESSTYPE_EMPLOYEE;

			getMessageFromService(mRecId, mBusinessType);
			GlobalVar.logger.i("employeeInfoMessage");
		}
	}

	/**
	 * 来自临时任务的消息
	 *
	 * @param intent
	 */
	private void tempTaskMessage(Intent intent) {
		TempTaskDetail tempTaskDetail = (TempTaskDetail) intent.getSerializableExtra("TempTaskDetail");
		if (tempTaskDetail != null) {
			// 获取消息id
			mRecId = intent.getStringExtra("RecId");
			Log.i("ChatLog", "mRecId=" + mRecId);
			// 标题
			mTaskName = tempTaskDetail.T;
			mBusinessType = GlobalVar.BUSINESSTYPE_TEMPORARY_TASK;
			getMessageFromService(mRecId, mBusinessType);
			GlobalVar.logger.i("tempTaskMessage");
		}

	}

	/**
	 * Calls MessageListByDateAccess in the background up to TRY_CONNECT_COUNT times, passing the
	 * third argument as maxData and the fourth as minData. A null result after all tries shows a
	 * toast and clears isLoading and isRefreshing, which would otherwise block later loads; any
	 * other result goes to handleChatMsg with this type.
	 */
	private void accessMessageList( final String recId, final int type, final String maxData, final String minData) {
		new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				MessageListByDateAccess messageListByDateAccess = new MessageListByDateAccess();
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = messageListByDateAccess.access(mTokenWithDb, mEntUserId, recId, type, maxData, minData, true);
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
					toastMsg(getResources().getString(R.string.toast_fail));
					isLoading = false;
					isRefreshing = false;
				} else {
					Log.i("ChatLog", "accessMessageList result=" + result);
					handleChatMsg(result, type );
				}

			}
		}.execute();
	}

	/**
	 * Repaints the list, scrolls to the bottom and clears the input box.
	 */
	public void refreshMessage() {
		mChatMessageAdapter.notifyDataSetChanged();
		lv_message.setSelection(lv_message.getBottom());
		et_content.setText("");
	}

	public void emptyInput() {
		et_content.setText("");
	}

	/**
	 * 准备文本消息的复制
	 * 
	 */
	public void readyCopy(final ChatMessage message) {
		// Builds the menu for a text message: item 0 copies the text, followed by one item per
		// phone number that MobileNumber finds. items has size + 1 slots, exactly the copy entry
		// plus the numbers. For text with two numbers, items is [copy, first, second], and
		// choosing 2 opens the actions for the second number. The dialog appears only for kind 0
		// with non-empty text.
		ArrayList<String> operatorList = new ArrayList<String>();
		// Copy选项集合
		operatorList.add(getResources().getString(R.string.operation_copy_txt));
		// 电话选项集合
		ArrayList<String> digitalList = MobileNumber.getNumbers(message.getCONTENT());
		int size = digitalList.size();
		for (int i = 0; i < size; i++) {
			operatorList.add(digitalList.get(i));
		}

		final String[] items = new String[size + 1];
		size = operatorList.size();
		for (int i = 0; i < size; i++) {
			items[i] = operatorList.get(i);
		}
		if (message.getMSG_KIND() == 0) {
			if (message.getCONTENT() != null && !message.getCONTENT().equals("")) {
				DialogUtils
						.getAlertDialog(ChatActivity.this, true)
						.setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(items, new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 点击完成，对话框消失
								dialog.dismiss();
								// 点击第一个，则为Copy
								if (which == 0) {
									ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									copy.setText(message.getCONTENT());
								} else {
									// 进行文本内电话号码的处理
									handleNumberInText(items[which]);
								}
							}
						}).show();
			}
		}
	}

	/**
	 * 处理文本消息内的电话号码
	 * 
	 * @param number
	 */
	private void handleNumberInText(final String number) {
		// Item 0 places a call directly with android.intent.action.CALL, which needs the
		// CALL_PHONE permission. Any other item opens an SMS composer for the number with an empty
		// body.
		String[] items = getResources().getStringArray(R.array.chat_number_operation);

		DialogUtils.getAlertDialog(ChatActivity.this, true).setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
							startActivity(phoneIntent);
						} else {
							Uri smsToUri = Uri.parse("smsto:" + number);
							Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
							intent.putExtra("sms_body", "");
							startActivity(intent);
						}

					}
				}).show();
	}

	/**
	 * Opens the task detail screen without a request; mMembersBtnCtrl stays false until onResume.
	 */
	private void accessTempTaskDetail(final String taskId) {
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		intent.putExtra("TaskID", taskId);
		startActivity(intent);
	}

	/**
	 * Fetches the task's members in the background with the usual retry limit and opens
	 * TempTaskMembersActivity with the parsed TempTaskMembers. A null result shows a toast and
	 * re-enables the button.
	 */
	private void accessTempTaskMembers(final String taskId) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		new AsyncTask<Object,Void, String>(){
			
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				TempTaskMembersAccess tempTaskMembersAccess = new TempTaskMembersAccess();
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = tempTaskMembersAccess.access(mTokenWithDb, taskId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result == null) {
					toastMsg(getResources().getString(R.string.toast_fail));
					mMembersBtnCtrl = true;
				} else {
					TempTaskMembers taskMembers = mGson.fromJson(result, TempTaskMembers.class);

					Intent intent = new Intent(ChatActivity.this, TempTaskMembersActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("CorrePersons", taskMembers);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
			
		}.execute();
	}

	/**
	 * Same pattern for a question record: the parsed QuestionRecDetail opens its detail screen
	 * with ShowBtnChat false.
	 */
	private void accessQuestionRecDetail(final String id) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();

		new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				QuestionRecDetailAccess questionRecDetailAccess = new QuestionRecDetailAccess();
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = questionRecDetailAccess.access(mTokenWithDb, id);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result == null) {
					toastMsg(getResources().getString(R.string.toast_fail));
					mMembersBtnCtrl = true;
				} else {
					QuestionRecDetail detail = mGson.fromJson(result, QuestionRecDetail.class);

					Intent intent = new Intent(ChatActivity.this, QuestionRecDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Detail", detail);
					intent.putExtras(bundle);
					intent.putExtra("ShowBtnChat", false);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				}
			}

		}.execute();
	}

	/**
	 * Passes a Project bean that carries only its ID, with Chat set to false.
	 */
	private void accessProjectDetail(String projectId, boolean update) {
		Intent intent = new Intent(this, ProjectDetailActivityV2.class);
		Bundle bundle = new Bundle();
		Project project = new Project();
		project.ID = projectId;
		bundle.putSerializable("Project", project);
		intent.putExtras(bundle);
		intent.putExtra("Chat", false);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * The camera writes to the Uri from getOutputMediaFileUri, which also sets mFilePath;
	 * onActivityResult for request 100 then reads the picture from mFilePath.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file
		startActivityForResult(intent, 100);
	}

	private void chooseFromGallery() {
		Intent intent = new Intent(this, FileTabActivity.class);
		startActivityForResult(intent, 102);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void chooseFromAlbum() {
		Intent intent = new Intent(this, PhotoWallActivity.class);
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Only RESULT_OK is handled. Camera (100) sends the file at mFilePath under a fresh id. Album
	 * (101) sends each chosen Thumb as its own file message, with its own GUID and a shared
	 * timestamp. File browser (102) sends the path extra. Each path goes through sendFileDialogue
	 * with signalling on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				// image captured and saved to fileUri specified in the Intent
				mFileId = GUIDCreator.generate();
				File file = new File(mFilePath);
				String strRealPath = mFilePath;
				String time = getCompletTime();
				sendFileDialogue(file, strRealPath, mFileId, time, true);

			} else if (requestCode == 101) {
				if (data != null && data.hasExtra("path")) {
					@SuppressWarnings("unchecked")
					ArrayList<Thumb> array = (ArrayList<Thumb>) data.getSerializableExtra("path");
					isThumb = data.getBooleanExtra("IS_THUMBNAIL", false);
					String time = getCompletTime();
					for (int i = 0; i < array.size(); i++) {
						mFileId = GUIDCreator.generate();

						String strPath;
						// In thumbnail mode the path is chosen as follows: an existing cachePath;
						// the original when cachePath is set but its file is missing; with no
						// cachePath, the original if under 200 KB, otherwise a copy scaled by
						// ZoomBitmap into LTOOLS_CACHE_DIR. A 150 KB photo (153600 / 1024 = 150)
						// goes as is, while a 300 KB photo is scaled. If the original is missing,
						// the unwritten cache path remains and sendFileDialogue ignores it.
						if (isThumb) {
							StringBuilder builder = new StringBuilder(GlobalVar.LTOOLS_CACHE_DIR);
							builder.append(mFileId).append(".jpg");
							strPath = builder.toString();
							if (array.get(i).cachePath != null) {
								strPath = array.get(i).cachePath;
								File f = new File(strPath);
								if (!f.exists()) {
									strPath = array.get(i).path;
								}
							} else {
								File file = new File(array.get(i).path);
								if (file.exists()) {
									if (file.length() / 1024 < 200) {
										strPath = array.get(i).path;
									} else {
										ZoomBitmap zoom = new ZoomBitmap(mContext);
										zoom.zoom(array.get(i).path, strPath);
									}
								}
							}

						} else {
							strPath = array.get(i).path;
						}
						File file = new File(strPath);
						String strRealPath = strPath;
						sendFileDialogue(file, strRealPath, mFileId, time, true);

					}
				}
			} else if (requestCode == 102) {
				// Overwrites mFilePath with the picked path, the same field the camera flow uses.
				mFilePath = data.getStringExtra("path");
				File file = new File(mFilePath);
				mFileId = GUIDCreator.generate();
				String strRealPath = mFilePath;
				String time = getCompletTime();
				sendFileDialogue(file, strRealPath, mFileId, time, true);

			}
		}
	}

	/** Create a file Uri for saving an image or video */
	private Uri getOutputMediaFileUri(int type) {

		mFile = getOutputMediaFile(type);
		return Uri.fromFile(mFile);

	}

	private File getOutputMediaFile(int type) {
		// Generates a new mFileId and, for MEDIA_TYPE_IMAGE, sets mFilePath to a .jpg named after
		// it in LTOOLS_DIR; other types give null. onActivityResult generates another id for the
		// upload, so the uploaded file id differs from the saved picture's name.
		mFileId = GUIDCreator.generate();
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			StringBuilder builder = new StringBuilder(GlobalVar.LTOOLS_DIR);
			builder.append(mFileId).append(".jpg");
			mFilePath = builder.toString();
			mediaFile = new File(mFilePath);

		}

		return mediaFile;
	}

	/**
	 * Writes bitmap as a JPEG at the given quality (0–100, as in Bitmap.compress) to toPath, or to
	 * LTOOLS_SENDED_DIR plus fileName when toPath is null. An existing file is returned without
	 * writing, and a stream error returns null.
	 */
	public static File saveBitmap(Bitmap bitmap, String fileName, int quality, String toPath) {
		String strPath;
		if (null == toPath) {
			StringBuilder sb = new StringBuilder(GlobalVar.LTOOLS_SENDED_DIR).append(fileName);
			strPath = sb.toString();
		} else {
			strPath = toPath;
		}

		File file = new File(strPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
					out.flush();
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				file = null;
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}

	/**
	 * Cuts at the first dot and lowercases: "Photo.JPG" gives "jpg", "a.tar.gz" gives "tar.gz",
	 * and a name without a dot gives "".
	 */
	@SuppressLint("DefaultLocale")
	private String getFileExt(String fileName) {
		int index = fileName.indexOf(".");
		return index == -1 ? "" : fileName.substring(index + 1).toLowerCase();
	}

	/**
	 * Uploads a voice file as a multipart form with the shared AsyncHttpClient. On success the row
	 * is marked sent, and a type 2 broadcast carries the ids, mMediumLen, sender, business type,
	 * database name and file size. An HTTP failure or an IsError reply marks the row failed. A
	 * missing file raises FileNotFoundException from params.put, which is only logged.
	 */
	public void AsyncHttpUploadMediumFiles(final File file,  final String fileId, int count, final String msgId) {

		 try {
			RequestParams params = new RequestParams();  
			params.put("content", file);
			params.put("fileID", fileId);
			params.put("entID", mEntId);
			 client.post(WSUrl.getInstance().fileUpLoadMediumURL(), params, new AsyncHttpResponseHandler() { 
				    @Override  
				    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						stopProgressbar(msgId, false);

				    }  
				    @Override  
				    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) { 
				        String result = new String(arg2); 
				        GlobalVar.logger.i(result);
				        UploadResult upLoadResults = mGson.fromJson(result, UploadResult.class);
						if (upLoadResults.IsError) {
							String ErrorInfo = getResources().getString(R.string.toast_upload_fail);
							Toast.makeText(ChatActivity.this, ErrorInfo, Toast.LENGTH_SHORT).show();
							stopProgressbar(msgId, false);
						} else {
							stopProgressbar(msgId, true);
							// 发送到信令服务器
							Intent intent = new Intent();
							intent.putExtra("type", 2);
							intent.putExtra("id", msgId);
							intent.putExtra("fileId", fileId);
							intent.putExtra("entId", mEntId);
							intent.putExtra("recId", mRecId);
							intent.putExtra("mediumLen", mMediumLen);
							intent.putExtra("senderId", mEntUserId);
							intent.putExtra("businessType", mBusinessType);
							intent.putExtra("dbName", mDbName);
							intent.putExtra("fileSize", file.length());
							intent.setAction("ltools.message.send.request");
							sendBroadcast(intent);
						}
				    }  
	
			 });
		 } catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same flow against the other-file URL with extName in the form. An error shows the server's
	 * ErrorInfo, or a default text when that is null, and success broadcasts type 3 with the name,
	 * extension and msgKind as well.
	 */
	public void AsyncHttpUploadOtherFiles(final File file, final String fileId, final String fileName,final  String extName, final int msgKind, final String msgId, int count) {

		try {
			RequestParams params = new RequestParams();  
			params.put("content", file);
			params.put("fileID", fileId);
			params.put("entID", mEntId);
			params.put("extName", extName);
			client.post(WSUrl.getInstance().fileUpLoadOtherFileURL(), params, new AsyncHttpResponseHandler() { 
				    @Override  
				    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						stopProgressbar(msgId, false);

				    }  
				    @Override  
				    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) { 
				        String result = new String(arg2); 
				        GlobalVar.logger.i(result);
				        UploadResult upLoadResults = mGson.fromJson(result, UploadResult.class);
						if (upLoadResults.IsError) {
							String ErrorInfo = upLoadResults.ErrorInfo;
							if (null == ErrorInfo) {
								ErrorInfo = getResources().getString(R.string.toast_upload_fail);
							}
							Toast.makeText(ChatActivity.this, ErrorInfo, Toast.LENGTH_SHORT).show();
							stopProgressbar(msgId, false);
						} else {
							stopProgressbar(msgId, true);
							// 发送到信令服务器
							Intent intent = new Intent();
							intent.putExtra("type", 3);
							intent.putExtra("id", msgId);
							intent.putExtra("fileName", fileName);
							intent.putExtra("fileId", fileId);
							intent.putExtra("extName", extName);
							intent.putExtra("entId", mEntId);
							intent.putExtra("recId", mRecId);
							intent.putExtra("senderId", mEntUserId);
							intent.putExtra("businessType", mBusinessType);
							intent.putExtra("dbName", mDbName);
							intent.putExtra("fileSize", file.length());
							intent.putExtra("msgKind", msgKind);
							intent.setAction("ltools.message.send.request");
							sendBroadcast(intent);
						}
				    }  
	
			 });
		 } catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One AsyncHttpClient shared by both upload methods.
	 */
	private AsyncHttpClient client = new AsyncHttpClient(); 

	
	
	/**
	 * Finds the first row whose id equals msgId and sets LOADING to 2 on success or 0 on failure.
	 * A row already at 2 keeps that value, so a later failure report cannot undo a confirmed send.
	 * An unknown id changes nothing.
	 */
	private void stopProgressbar(String msgId, boolean result) {
		if (mChatMessageList != null && !mChatMessageList.isEmpty()) {
			int size = mChatMessageList.size();
			for (int i = 0; i < size; i++) {
				ChatMessage chatMessage = mChatMessageList.get(i);
				String ID = chatMessage.getID();
				if (ID != null && ID.equals(msgId)) {
					int sendResult = 0;
					if (result) {
						sendResult = 2;
					}
					if (chatMessage.getLOADING() != 2) {
						mChatMessageList.get(i).setLOADING(sendResult);
					} 
					if (mChatMessageAdapter != null) {
						mChatMessageAdapter.notifyDataSetChanged();
					}

					break;
				}

			}

		}

	}

	/**
	 * Handles a pushed message: the MESSAGE extra is JSON for a ChatMessageList whose msgList
	 * holds one message and whose attachment lists its files. Messages for another business type
	 * or recId are dropped, the first attachment supplies the file id and extension, and the
	 * message is marked read. Ids already shown are skipped. While this screen is in front, the
	 * notification is removed 1800 ms later.
	 */
	private void handleMessage(Intent intent) {

		String msg = intent.getStringExtra("MESSAGE");
		if (msg == null || msg.isEmpty()) {
			return;
		}
		ChatMessage newMessage = null;
		ChatMessageList cml = mGson.fromJson(msg, ChatMessageList.class);
		ArrayList<Attachment> attachment = null;
		if (cml != null && cml.msgList != null) {
			newMessage = cml.msgList;
			attachment = cml.attachment;
		}
		if (newMessage == null) {
			return;
		}
		int msgType = newMessage.getMSGTYPE();
		if (msgType != mBusinessType) {
			return;
		}
		String recID = newMessage.getRECID();
		if (!recID.equals(mRecId)) {
			return;
		}

		if (attachment != null && !attachment.isEmpty()) {
			Attachment attach = attachment.get(0);
			newMessage.setFILE_ID(attach.ID);
			newMessage.setEXT_NAME(attach.EXTNAME);
		}
		newMessage.setISREAD(1);
		
		boolean notListed = true;
		for (ChatMessage chat : mChatMessageList) {
			if (chat.getID().equals(newMessage.getID())) {
				notListed = false;
				break;
			}
		}
		if (!notListed) {
			return;
		}
		handleCurrentMsg(newMessage);
		if (CheckActivityIsTop.isForceground(this)) {
			mVoiceRecordHandler.sendEmptyMessageDelayed(REMOVE_NOTIFY, 1800);
		}
	}

	/**
	 * 移除通知
	 * 
	 * @param recId
	 */
	private void removeNotify(String recId) {
		// CalendarActivity.getNotifyID derives the notification id from recId, so this cancels the
		// notification posted under that id.
		if (recId == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int norifyID = CalendarActivity.getNotifyID(recId);
		nm.cancel(norifyID);
	}

	/**
	 * Marks the pushed message as delivered and rewrites its time in the local complete format by
	 * swapping T for a space and re-parsing; if parsing fails, the spaced string is kept. Kind 3
	 * goes to MixedMessageHandler.handle along with the list instead of being appended here, and
	 * other kinds are appended once.
	 */
	private void handleCurrentMsg(ChatMessage chatMessage) {
		if (chatMessage == null) {
			return;
		}
		chatMessage.setLOADING(2);
		// 把时间中的T改成空格
		String time = chatMessage.getCREATE_TIME().replace("T", " ");
		SimpleDateFormat completFormat = dateFormatHelper.getCompletFormat();
		try {
			Date date = completFormat.parse(time);
			chatMessage.setCREATE_TIME(completFormat.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (chatMessage.getMSG_KIND() == 3) {
			// 处理混合类型
			MixedMessageHandler.handle(chatMessage, mChatMessageList);
		} else if (!mChatMessageList.contains(chatMessage)) {
			mChatMessageList.addLast(chatMessage);
		}
		mChatMessageAdapter.notifyDataSetChanged();
		lv_message.setSelection(lv_message.getBottom());

	}

	/**
	 * result defaults to false when the extra is absent; it goes with the id straight to
	 * stopProgressbar.
	 */
	private void handleMessageSendResul(Intent intent) {
		boolean result = intent.getBooleanExtra("result", false);
		String msgId = intent.getStringExtra("id");
		Log.i("ChatLog", "handleMessageSendResul result=" + result);
		stopProgressbar(msgId, result);
	}

	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Registers one local receiver for pushes, send results, CHAT_HELP, discussion renames, photo
	 * transfers and list refreshes. Only LocalBroadcastManager broadcasts reach it, so the
	 * sendBroadcast calls in this class go out system-wide instead.
	 */
	private void initChatReceiver() {
		// 注册聊天相关的本地广播
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter(
				"ltools.message.receive");
		intentFilter.addAction("ltools.message.send.result");
		intentFilter.addAction(CHAT_HELP);
		intentFilter.addAction("DISCUSSION_UPDATE_NAME");
		intentFilter.addAction("TRANSFER_PHOTOS");
		intentFilter.addAction("CHAT_ACTIVIY_REFRSH_LIST");
		mLocalBroadcastManager.registerReceiver(mChatReceiver, intentFilter);
	}

	/**
	 * Reuses the launch intent, which keeps all its original extras, adds Type 1 with this
	 * conversation's RecId and BusinessType, and sends it system-wide under CHAT_HELP.
	 * markMessageReaded then rewrites Type to 2 on the same object.
	 */
	private void setChatWindowOpen(Intent intent) {
		if (intent != null) {
			intent.putExtra("Type", 1);
			intent.putExtra("RecId", mRecId);
			intent.putExtra("BusinessType", mBusinessType);
			intent.setAction(CHAT_HELP);
			sendBroadcast(intent);

		}
	}

	/**
	 * Same intent object as setChatWindowOpen, now with Type 2 and MessageType "0".
	 */
	private void markMessageReaded(Intent intent) {
		if (intent != null) {
			intent.putExtra("Type", 2);
			intent.putExtra("RecId", mRecId);
			intent.putExtra("BusinessType", mBusinessType);
			intent.putExtra("MessageType", "0");
			intent.setAction(CHAT_HELP);
			sendBroadcast(intent);

		}
	}

	/**
	 *
	 * 返回到上一个界面时，需要通知该界面刷新数据
	 */
	private void backToLastActivity() {

		// Also reuses the launch intent, changing its action, and sends it locally with mRecId
		// under the ChatActivity extra.
		Intent intentBack = getIntent();
		intentBack.setAction("CHAT_ACTIVIY_BACK_TO_LAST");
		intentBack.putExtra("ChatActivity", mRecId);
		mLocalBroadcastManager.sendBroadcast(intentBack);

	}

	private final String NOTIFY_SERVICE = "NOTIFY_SERVICE";
	/**
	 * Dispatches by action. CHAT_HELP finishes this screen, and a rename updates the title. A
	 * refresh with NOTIFY_SERVICE switches to the conversation in that extra; without it, the
	 * current conversation is reloaded. Both refresh paths reset initFlag, so the next server
	 * reply reloads the database's first page.
	 */
	private BroadcastReceiver mChatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					// 收到信令消息
					if ("ltools.message.receive".equals(action)) {
						handleMessage(intent);
					}
					// 聊天发送结果
					if ("ltools.message.send.result".equals(action)) {
						handleMessageSendResul(intent);
					}

					if (CHAT_HELP.equals(action)) {
						finish();
					}
					if ("DISCUSSION_UPDATE_NAME".equals(action)) {
						mTaskName = intent.getStringExtra("name");
						tv_title.setText(mTaskName);
					}

					if ("CHAT_ACTIVIY_REFRSH_LIST".equals(action)) {
						if (intent.hasExtra(NOTIFY_SERVICE)) {
							mChatMessageList.clear();
							mChatMessageAdapter.notifyDataSetChanged();
							initFlag = false;
							notifyMessage(intent);
							tv_title.setText(mTaskName);
							viewBtnMore();
						} else {
							mChatMessageList.clear();
							mChatMessageAdapter.notifyDataSetChanged();
							initFlag = false;
							getMessageFromService(mRecId, mBusinessType);
						}
					}

				}
			}
		}
	};

	/**
	 * Back finishes with the same slide-back animation as btn_back; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	/**
	 * Resets the failing recorder to its idle state; exceptions from reset are only logged.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr != null) {
			try {
					mr.reset();
			} catch (IllegalStateException ex) {
				Log.w("Recorder", "stopRecord", ex);
			} catch (Exception ex) {
				Log.w("Recorder", "stopRecord", ex);
			}
		}
	}

	/**
	 * Message code for mVoiceRecordHandler that cancels this conversation's notification.
	 */
	private final int REMOVE_NOTIFY = 748;
	/**
	 * Action used for the outgoing window-open and read broadcasts, and for the local broadcast
	 * that closes this screen.
	 */
	private final String CHAT_HELP = "ltools.intent.action.DiscussionAlter";
	/**
	 * Taken from the album result's IS_THUMBNAIL extra; it decides between cached or scaled copies
	 * and the original pictures.
	 */
	private boolean isThumb;

}
