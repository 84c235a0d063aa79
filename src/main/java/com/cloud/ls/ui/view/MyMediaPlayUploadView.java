/*
 * Records voice notes as a series of AMR segment files, merges each finished series into one file,
 * uploads it and then lists it under the record button. A button click creates a GUID and starts
 * the first segment. It then opens MyMediaPlayActivity with this view's id. Local broadcasts
 * carrying that id and a STATE value of OK, DELETE, PAUSE or CONTINE then pause, resume, discard
 * or finish the recording. Finishing leads to a confirm dialog, then createFile merges on a worker
 * thread, then Handler message 10 runs uploadFile, which adds a VoiceRec and rebuilds the list.
 * The fields mTempFileId, files, count, isPlay and is carry the state between these steps, and
 * onRecover must be called to unregister the receiver and release the recorder.
 */
package com.cloud.ls.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FilesUpload;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.activity.MyMediaPlayActivity;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.GUIDCreator;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音上传控件
 */

@SuppressWarnings("deprecation")
public class MyMediaPlayUploadView extends LinearLayout implements
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

	/**
	 * 录音控件
	 */
	private View view;
	/**
	 * Created on the first startRecording call, then reused for every segment, and released only
	 * in onRecover.
	 */
	private MediaRecorder recorder;
	/**
	 * Set to the current time in init; incoming broadcasts are acted on only when their "id" extra
	 * equals this value, so several instances can share one broadcast action.
	 */
	private long id;
	/**
	 * 录音文件集合
	 */
	private List<String> files;
	private LocalBroadcastManager mBroadcastManager;

	/**
	 * 发送语音到云端
	 */
	private FilesUpload mFileUpload = new FilesUpload();

	/**
	 * mediaPlayView is built after each successful upload; mediaPlayView1 is built in init from
	 * the recordings passed to the constructor.
	 */
	private MyMediaPlayView mediaPlayView, mediaPlayView1;
	/**
	 * 语音数据数组
	 */
	private ArrayList<VoiceRec> vr;
	/**
	 * 判断是否编辑，默认false
	 */
	private boolean isFromNewCusManage = false, state;
	private LinearLayout linearLayout;
	private Context context;
	/**
	 * 临时保存一个声音的业务ID
	 */
	private String mTempFileId;
	/**
	 * 临时保存一个声音与文件ID相对应的声音名称
	 */
	private String mVoiceName;
	/**
	 * 临时保存一个声音的长度
	 */
	private int mTempMediumLen;
	/**
	 * 任务ID
	 */
	private String mTaskId;
	/**
	 * Passed to FilesUpload.upload as the business type; it is 1 unless a constructor supplies
	 * another value.
	 */
	private int businessType = 1;
	private CustomProgressDialog mCustomProgressDialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Message codes: 1 is the delayed recorder stop posted by stopRecording, 2 shows the
		// upload dialog, 3 resumes recording with a new segment, and 10 starts the upload once the
		// merge is done.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				ok();
				break;
			case 3:
				startRecording(mTempFileId);
				break;
			case 1:
				if (recorder != null) {
					try {
						// If stop throws, for example because too little was recorded, reset
						// returns the recorder to its idle state so the next segment can configure
						// it.
						recorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
						recorder.reset();
					}
				}
				break;
			case 10:
				// Sent by createFile's worker thread, so the upload and its toasts start on this
				// Handler's thread instead.
				uploadFile(mTempFileId);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Gate for the record button: true means a new recording may start. It is cleared when
	 * recording starts and set again when the upload dialog is shown, when a STATE broadcast
	 * arrives, or when startRecording fails.
	 */
	private boolean is = true;
	/**
	 * 判断录音是否开始，默认false未开始
	 */
	boolean isPlay = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("SEND_MESSGE_TO_MEDIAPALY".equals(intent.getAction())) {
				long lon = intent.getLongExtra("id", 0);
				// 判断当前的View是否是被点击的View
				if (MyMediaPlayUploadView.this.id == lon) {
					String state = intent.getStringExtra("STATE");
					// A missing TIME extra gives -1, which takes the delayed-dialog path below
					// because it is at most 1.
					int time = intent.getIntExtra("TIME", -1);
					if (state != null) {
						is = true;
						if ("OK".equals(state)) {
							is = false;

							// 完成
							if (isPlay) {
								stopRecording();
							}

							mTempMediumLen = time;

							if (mTempMediumLen <= 1) {
								// 发送消息，延迟500ms执行是因为暂停录制需要1000ms
								// 如果该声音录制内容（点击开始到点击OK）小于等于1s
								// 界面AlertDialog还来不及显示，因此添加500ms的延迟
								mHandler.sendEmptyMessageDelayed(2, 500);
							} else {
								// 打开询问框
								ok();
							}
							// Resetting the segment counter makes the next recording's first file
							// end in "-00" again.
							count = 0;
						} else if ("DELETE".equals(state)) {
							// 删除
							delete();
							count = 0;
						} else if ("PAUSE".equals(state)) {
							// 暂停
							stopRecording();
						} else if ("CONTINE".equals(state)) {
							// 继续
							// 发送消息，延迟500ms执行是因为，快速点击暂停录制
							// 然后点击继续录制，由于暂停需要1000ms所以会出现录制失败
							// 此处继续录制添加500ms的延迟
							mHandler.sendEmptyMessageDelayed(3, 500);
						}
					}
				}
			}
		}
	};

	/**
	 * Segment index used in startRecording's file names: count 0 gives "-00", 7 gives "-07", 12
	 * gives "-12". createFile treats the file ending in "00.amr" as the one whose AMR header is
	 * kept.
	 */
	int count;
	private Gson mGson = new Gson();

	/**
	 * The four constructors differ only in whether they set businessType and isFromNewCusManage;
	 * each assigns its fields before calling init, which reads them.
	 */
	public MyMediaPlayUploadView(Context context, ArrayList<VoiceRec> vr,
			boolean state, RelativeLayout relative, String id) {
		super(context);
		mTaskId = id;
		this.context = context;
		mBroadcastManager = LocalBroadcastManager.getInstance(context);
		this.vr = vr;// 语音数据
		this.state = state;// 编辑状态
		mCustomProgressDialog = CustomProgressDialog.createDialog(context);
		init();
	}

	public MyMediaPlayUploadView(Context context, ArrayList<VoiceRec> vr,
			boolean state, RelativeLayout relative, String id, int busunessType) {
		super(context);
		mTaskId = id;
		this.context = context;
		mBroadcastManager = LocalBroadcastManager.getInstance(context);
		this.vr = vr;// 语音数据
		this.state = state;// 编辑状态
		mCustomProgressDialog = CustomProgressDialog.createDialog(context);
		businessType = busunessType;
		init();
	}

	public MyMediaPlayUploadView(Context context, ArrayList<VoiceRec> vr,
			boolean state, RelativeLayout relative, String id,
			boolean isFromCustomerActivity) {
		super(context);
		mTaskId = id;
		this.context = context;
		mBroadcastManager = LocalBroadcastManager.getInstance(context);
		this.vr = vr;// 语音数据
		this.state = state;// 编辑状态
		mCustomProgressDialog = CustomProgressDialog.createDialog(context);
		isFromNewCusManage = isFromCustomerActivity;
		init();
	}

	public MyMediaPlayUploadView(Context context, ArrayList<VoiceRec> vr,
			boolean state, RelativeLayout relative, String id,
			boolean isFromCustomerActivity, int businessType) {
		super(context);
		mTaskId = id;
		this.context = context;
		mBroadcastManager = LocalBroadcastManager.getInstance(context);
		this.vr = vr;// 语音数据
		this.state = state;// 编辑状态
		mCustomProgressDialog = CustomProgressDialog.createDialog(context);
		isFromNewCusManage = isFromCustomerActivity;
		this.businessType = businessType;
		init();

	}

	/**
	 * Registers the broadcast receiver, so every instance needs a matching onRecover call.
	 */
	private void init() {
		id = System.currentTimeMillis();
		files = new ArrayList<String>();

		IntentFilter filter = new IntentFilter();
		filter.addAction("SEND_MESSGE_TO_MEDIAPALY");
		mBroadcastManager.registerReceiver(mReceiver, filter);

		// The default layout is always inflated first and then replaced when isFromNewCusManage is
		// true.
		view = LayoutInflater.from(context).inflate(R.layout.view_mediaplay,
				null);

		if (isFromNewCusManage) {
			view = LayoutInflater.from(context).inflate(
					R.layout.new_view_mediaplay, null);
		}

		Button btn = (Button) view.findViewById(R.id.view_mediaplay_btn);
		linearLayout = (LinearLayout) view
				.findViewById(R.id.view_mediaplay_linear);
		if (!state) {// 判断编辑状态，
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
		}
		addView(view);// 添加录音控件布局
		// Recordings that already exist are shown at once; an empty or null list leaves the
		// container empty.
		if (vr != null && vr.size() > 0) {
			if (linearLayout.getChildCount() > 0) {
				linearLayout.removeAllViews();
			}
			mediaPlayView1 = new MyMediaPlayView(context, vr, state);// 判断是否有语音数据，创建语音控件，加入到视图中
			linearLayout.addView(mediaPlayView1);
		}
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (vr == null) {
					vr = new ArrayList<VoiceRec>();
				}
				// Playback of any listed recording is stopped before the microphone is used.
				stop();

				// 每次添加语音 获取一个唯一的标示符，与录音文件对应
				// 保存到数据库，将用于文件的取出，包括录音文件的上传
				mTempFileId = GUIDCreator.generate();

				// At most three recordings are allowed: with three or more already in vr, only an
				// alert is shown.
				if (vr.size() >= 3) {
					DialogUtils
							.getAlertDialog(MyMediaPlayUploadView.this.context,
									true)
							.setTitle(
									getResources().getString(
											R.string.title_alert))
							.setMessage(
									getResources().getString(
											R.string.upload_limit))
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create().show();

				} else {
					// 等待按钮状态重置
					if (is) {// 录音按钮 标识
						is = false;
						files.clear();// 开始先清除集合
						startRecording(mTempFileId);// 开始开启录音
						// startRecording sets is back to true when the card is not mounted or an
						// exception reaches its outer catch, and in those cases the activity is
						// not opened.
						if (!is) {
							Intent intent = new Intent(MyMediaPlayUploadView.this.context,
									MyMediaPlayActivity.class);
							intent.putExtra("id", id);
							MyMediaPlayUploadView.this.context.startActivity(intent);// 启动媒体播放器
						}
					}
				}
			}
		});

	}

	/**
	 * 点击保存后弹出提示框是否保存到后台
	 */
	private void ok() {
		// context must be an Activity here. If showing the dialog throws, it is tried again after
		// 300 ms through message 2 unless the activity is finishing.
		Activity activity = (Activity) context;
		is = true;
		try {
			DialogUtils
					.getAlertDialog(activity, true)
					.setTitle(getResources().getString(R.string.title_alert))
					.setMessage("是否上传语音?")
					.setPositiveButton(
							getResources().getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								// Confirming merges the segments and then uploads the result
								// through message 10.
								public void onClick(DialogInterface dialog,
										int which) {
									createFile();
								}
							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								// Cancelling, like dismissing the dialog below, forgets the
								// pending recording and deletes its segment files.
								public void onClick(DialogInterface dialog,
										int which) {
									mTempFileId = null;
									mVoiceName = null;
									mTempMediumLen = 0;
									deleteFile();
								}
							})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mTempFileId = null;
									mVoiceName = null;
									mTempMediumLen = 0;
									deleteFile();
								}
							}).create().show();
		} catch (Exception e) {
			// 发送消息，延迟300ms执行是解决activity销毁后，弹出AlertDialog发送异常情况
			if (!activity.isFinishing()) {
				mHandler.sendEmptyMessageDelayed(2, 300);
			}
		}
	}

	/**
	 * 删除 将录音的文字清空，删除文件，停止录音
	 */
	private void delete() {
		// Clears the pending recording's identity and files before stopping, so a later OK has
		// nothing left to merge.
		mTempFileId = null;
		mVoiceName = null;
		mTempMediumLen = 0;
		deleteFile();
		stopRecording();
	}

	/**
	 * 开始录音方法，进行录音开台，将声音以文件形式保存到本地
	 * 
	 * @param mTempFileId 业务ID
	 */
	private void startRecording(String mTempFileId) {
		try {
			if (!isPlay) {// 判断是否在录制状态（false未录制）
				/** 判断sd卡是否可用 */
				if (!Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
					isPlay = false;
					is = true;
				} else {
					File dir = new File(GlobalVar.LTOOLS_DIR);
					String a = "-";
					if (count < 10) {
						a += "0" + count;
					} else {
						a += count;
					}
					count++;
					// The output directory is created if needed, and a stale file with the same
					// name is replaced by an empty one.
					dir.mkdirs();

					File myRecAudioFile = new File(dir, mTempFileId + a
							+ ".amr");

					if (myRecAudioFile.exists()) {
						myRecAudioFile.delete();
						try {
							myRecAudioFile.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							myRecAudioFile.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

					if (recorder == null) {
						recorder = new MediaRecorder();
						recorder.setOnErrorListener(MyMediaPlayUploadView.this);
						recorder.setOnInfoListener(MyMediaPlayUploadView.this);
					}
					// A pause from less than a second ago still has its delayed stop queued;
					// stopping now instead finalizes that segment before reset reconfigures the
					// recorder.
					if (mHandler.hasMessages(1)) {
						mHandler.removeMessages(1);
						try {
							recorder.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					recorder.reset();
					try {
						// A failure here is treated as missing microphone permission: the counter
						// is reset and a local "finish" broadcast is sent aimed at
						// MyMediaPlayActivity.
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					} catch (Exception e) {
						Toast.makeText(context, "请开启录音权限", Toast.LENGTH_SHORT)
								.show();
						count = 0;
						recorder.reset();
						Intent intent = new Intent(context,
								MyMediaPlayActivity.class);
						intent.setAction("finish");
						mBroadcastManager.sendBroadcast(intent);
						return;
					}
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile(myRecAudioFile.getAbsolutePath());

					// Errors from prepare are only logged; if the recorder is not prepared, start
					// fails and the retry below runs.
					try {
						recorder.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						// On failure the whole setup is repeated once; if the second attempt also
						// throws, the outer catch shows "录音失败" and sends the finish broadcast.
						recorder.start();
					} catch (Exception e) {
						recorder.reset();
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
						recorder.prepare();
						recorder.start();
					}
					// The path is recorded only after start returns, so files lists only segments
					// whose recording actually began.
					isPlay = true;
					files.add(myRecAudioFile.getAbsolutePath());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
			is = true;
			count = 0;
			Intent intent = new Intent(context, MyMediaPlayActivity.class);
			intent.setAction("finish");
			mBroadcastManager.sendBroadcast(intent);
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Resets the recorder after a recorder error so it can be configured again; failures of
		// reset are only logged.
		if (mr != null) {
			try {
				mr.reset();
			} catch (IllegalStateException e) {
				Log.w("Yixia", "stopRecord", e);
			} catch (Exception e) {
				Log.w("Yixia", "stopRecord", e);
			}
		}
	}

	/**
	 * 暂停录音，重置标识并取消监听
	 */
	private void stopRecording() {
		// isPlay is cleared at once so a resume can begin the next segment, while the actual stop
		// is deferred through message 1.
		isPlay = false;
		if (recorder != null) {
			recorder.setOnErrorListener(null);
			// 因为当快速点击暂停录制后点击继续录制，由于停止录制需要1000ms的时间才能释放mediarecorder资源
			// 所以暂定1000ms再释放，此后不做任何处理。
			// 如果点击OK按钮，会再有500ms的延时才会提示询问对话框！！！
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}
		GlobalVar.logger.d(files.toString());
	}

	/**
	 * 停止语音播放
	 */
	public void stop() {
		if (mediaPlayView != null) {
			mediaPlayView.stop();
		}
		if (mediaPlayView1 != null) {
			mediaPlayView1.stop();
		}
	}

	/**
	 * 合并语音
	 */

	private void createFile() {
		// The progress dialog stays up until uploadFile or dismissProgressOnMain closes it.
		mCustomProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The merged file has the GUID name without a segment suffix, for example files
				// [G-00.amr, G-01.amr] produce G.amr.
				mVoiceName = mTempFileId + ".amr";
				File oF = new File(GlobalVar.LTOOLS_DIR);
				// 设置输出文件名称，mTempFileId生成的唯一ID用于识别文件
				File outF = new File(oF, mVoiceName);
				FileInputStream fileInputStream = null;
				// 如果上级文件夹不存在则直接创建
				outF.getParentFile().mkdirs();
				FileOutputStream fileOutputStream = null;
				if (!outF.exists()) {
					try {
						outF.createNewFile();// 否则开始创建
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				try {
					// Opened in append mode, so the segments are written after any content already
					// in the file.
					fileOutputStream = new FileOutputStream(outF, true);
					File iF = null;
					byte[] buffer = new byte[8192];
					int temp = 0;

					for (int i = 0; i < files.size(); i++) {
						String str = files.get(i);
						iF = new File(str);
						fileInputStream = new FileInputStream(iF);
						// The first segment is copied whole; every later one skips its 6 header
						// bytes, so G.amr equals all of G-00.amr followed by G-01.amr minus its
						// first 6 bytes.
						if (str.endsWith("00.amr")) {
							while ((temp = fileInputStream.read(buffer, 0,
									buffer.length)) != -1) {
								fileOutputStream.write(buffer, 0, temp);
							}

							fileOutputStream.flush();
							fileInputStream.close();
						} else {
							// 后续分段跳过6字节的AMR文件头
							fileInputStream.skip(6);

							while ((temp = fileInputStream.read(buffer, 0,
									buffer.length)) != -1) {
								fileOutputStream.write(buffer, 0, temp);
							}
							fileOutputStream.flush();
							fileInputStream.close();

						}
					}
					// Message 10 reads mTempFileId when it is handled, so that field must still
					// name this recording.
					mHandler.sendEmptyMessage(10);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					dismissProgressOnMain();
				} catch (IOException e) {
					e.printStackTrace();
					dismissProgressOnMain();
				} finally {
					try {
						if (fileOutputStream != null)
							fileOutputStream.close();
						if (fileInputStream != null)
							fileInputStream.close();
						// Segment files are deleted in every case, whether the merge succeeded or
						// failed.
						deleteFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Posts the dismiss to the Handler's thread because createFile calls this from its worker
	 * thread.
	 */
	private void dismissProgressOnMain() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCustomProgressDialog.dismiss();
			}
		});
	}

	/**
	 * 录音上传 从本地读取语音文件，进行上传
	 * 
	 * @param fileID
	 */
	private void uploadFile(String fileID) {
		StringBuilder amrPath = new StringBuilder();
		// The directory and name are joined with no separator, so this matches createFile's output
		// only when LTOOLS_DIR ends with a path separator.
		amrPath.append(GlobalVar.LTOOLS_DIR).append(fileID).append(".")
				.append("amr");
		final File file = new File(amrPath.toString());
		// Files under 100 bytes, including a missing file whose length is 0, are rejected without
		// uploading.
		if (file.length() < 100) {
			Toast.makeText(context, "录音文件异常", Toast.LENGTH_SHORT).show();
			mCustomProgressDialog.dismiss();
		} else {
			// A length of 0 is sent as 1.
			if (mTempMediumLen == 0) {
				mTempMediumLen = 1;
			}

			new AsyncTask<Object, Void, String>() {
				// Attempt counter local to this task; it shadows the view's segment counter.
				int count = 0;

				@Override
				protected String doInBackground(Object... params) {
					String result = null;
					// The whole merged file is read into memory and sent as one byte array.
					byte[] bFile = new byte[(int) file.length()];
					try {
						FileInputStream fileInputStream = new FileInputStream(
								file);
						fileInputStream.read(bFile);
						fileInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A null result counts as failure and is retried, up to
					// GlobalVar.TRY_CONNECT_COUNT attempts in total.
					while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
						result = mFileUpload
								.upload(GlobalVar.getTokenWithDb(), bFile,
										mTempFileId, mTempFileId,
										GlobalVar.getEntId(), mTaskId, 1,
										businessType, "amr", 1, false,
										GlobalVar.getEntUserId(), mTempMediumLen);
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
						Toast.makeText(
								context,
								getResources().getString(R.string.toast_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						// A non-null response is parsed as ReturnInfo, and IsError decides which
						// toast is shown.
						ReturnInfo ri = mGson
								.fromJson(result, ReturnInfo.class);
						if (ri.IsError) {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.saved_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.toast_medium_upload_ok),
									Toast.LENGTH_SHORT).show();

							// On success the server's Id and the GUID are kept in a new VoiceRec,
							// and the list view is rebuilt from the whole vr list.
							VoiceRec voiceRec = new VoiceRec();
							voiceRec.FileID = mTempFileId;
							voiceRec.Id = ri.Id;
							voiceRec.MediaLen = mTempMediumLen;
							vr.add(voiceRec);

							if (linearLayout.getChildCount() > 0) {
								linearLayout.removeAllViews();
							}

							mediaPlayView = new MyMediaPlayView(context, vr,
									state);
							linearLayout.addView(mediaPlayView);
						}
					}

					// Cleared whether the upload succeeded or not, which ends this recording's
					// cycle.
					mTempFileId = null;
				}
			}.execute();
		}
	}

	/**
	 * 获取录音数量 默认为0
	 * 
	 * @return
	 */
	public int getVCCount() {
		// A null recording list counts as 0.
		return vr != null ? vr.size() : 0;
	}

	/**
	 * 移除广播
	 */
	public void onRecover() {
		// Must be called when the host is torn down: it unregisters the receiver, drops pending
		// stop and dialog messages, releases the recorder, frees both play views and deletes
		// unsaved segments.
		mBroadcastManager.unregisterReceiver(mReceiver);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		if (recorder != null) {
			recorder.release();
		}
		if (mediaPlayView != null) {
			mediaPlayView.destroy();
		}
		if (mediaPlayView1 != null) {
			mediaPlayView1.destroy();
		}

		deleteFile();
	}

	/**
	 * 销毁该view时，一并删除所有未被保存的录音文件
	 */

	private void deleteFile() {
		// Deletes every listed segment file that still exists and empties the list, so a second
		// call does nothing.
		if (files != null && files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				File file = new File(files.get(i));
				if (file.exists()) {
					file.delete();
				}
			}
			files.clear();
		}
	}
}
