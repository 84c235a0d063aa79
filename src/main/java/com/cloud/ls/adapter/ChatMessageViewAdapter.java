/*
 * Backs the chat list: binds each ChatMessage to a left or right row, depending on whether its
 * sender is the signed-in user, and turns taps on those rows into voice playback, attachment
 * download or opening, and resending of failed messages. A tap sets mSelectedChatMessage and then
 * either plays a local voice file through the one shared MediaPlayer or calls downloadMedium. The
 * downloadMedium callback plays or opens the file, records it in the file table through DBManager
 * and refreshes the list. mHandler steps a three-frame voice animation kept in mVoiceState, and
 * getView draws that frame on the row whose ID matches. Resends run their web request in an
 * AsyncTask, report the outcome with a local broadcast and ask for delivery with a global
 * broadcast.
 */
package com.cloud.ls.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.SetVoiceMsgRead;
import com.cloud.ls.api.v2.WebServiceRequest;
import com.cloud.ls.bean.ChatMessage;
import com.cloud.ls.bean.FileMap;
import com.cloud.ls.bean.SendResult;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.sqlite.messagechat.ChatMessageDBManager;
import com.cloud.ls.ui.activity.AttachmentPreviewActivity;
import com.cloud.ls.ui.activity.ChatActivity;
import com.cloud.ls.ui.listener.OnHeadImageClickListener;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.DensityUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.DrawableHelper;
import com.cloud.ls.util.FileDownload;
import com.cloud.ls.util.FileType;
import com.cloud.ls.util.FilesOpen;
import com.cloud.ls.util.MyMediaPlayer;
import com.cloud.ls.util.ParamsMapUtil;
import com.cloud.ls.util.TextUtil;
import com.cloud.ls.util.image.SmartImageView;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

@SuppressLint("InflateParams")
public class ChatMessageViewAdapter extends BaseAdapter {

	/**
	 * Set true by a voice tap; voicePlay and the download callback start playback only while it is
	 * true.
	 */
	public volatile boolean isCanPlay;

	/**
	 * Values returned by getItemViewType; both must stay below getViewTypeCount (2), so ListView
	 * reuses left rows only as left rows and right rows only as right rows.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Text size for voice rows, derived in the constructor from the screen width so that the bar
	 * of up to 60 characters scales with the screen.
	 */
	private int voiceSize;
	/**
	 * Thumbnail edge in pixels: 70 dp converted by DensityUtil.
	 */
	private int thumbSize;
	/**
	 * Default text size in sp, restored on every bind because voice rows change it.
	 */
	private int textSize;

	/**
	 * Written into every reused TextView at the start of getView to clear the previous row's text.
	 */
	private String mEmptyChar = "";

	/**
	 * Scratch builder shared by getView, the click handlers, downloadMedium and downloadPath; each
	 * user empties it before appending and takes toString before another user runs, so no content
	 * carries over.
	 */
	private StringBuilder mBuilder;

	private List<ChatMessage> mChatMessageList;

	private Context mContext;
	/**
	 * Same table object as ChatActivity.resendTable, mapping a message ID to the local file path
	 * used when a voice or file message is resent; successful resends remove their entry.
	 */
	private Hashtable<String, String> mResendTable;
	private LayoutInflater mInflater;

	/**
	 * One player shared by all rows; lastPath tracks the file it last started, which voicePlay
	 * uses to decide whether a tap stops or plays.
	 */
	private MediaPlayer mMediaPlayer;
	private ChatActivity mChatActivity;
	private OnHeadImageClickListener mListener;
	private DBManager mDbManager;

	/**
	 * Message whose tap started the latest download; downloadMedium captures it at call time so
	 * that its callback files the result under that message.
	 */
	private ChatMessage mSelectedChatMessage;

	/**
	 * Which row, if any, is animating and which frame it shows; written by taps and mHandler, read
	 * by getView.
	 */
	private VoiceState mVoiceState;

	private String mTokenWithDb;
	private String mEntUserId;
	/**
	 * Path of the voice last started; it is cleared on stop so that the next tap on the same row
	 * plays instead of stopping.
	 */
	private String lastPath;

	private DrawableHelper mDrawableHelper;

	/**
	 * Milliseconds between animation frames.
	 */
	private int delay = 500;

	/**
	 * Background of tv_file_location for a file that can be downloaded; mDownloading replaces it
	 * once the download starts.
	 */
	private Drawable mDownload;

	private Drawable mDownloading;

	public ChatMessageViewAdapter(Context context,
			List<ChatMessage> chatMessageList,
			OnHeadImageClickListener listener) {
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(context);

		mContext = context;
		mChatMessageList = chatMessageList;
		mInflater = LayoutInflater.from(context);
		mMediaPlayer = new MediaPlayer();
		// On completion, pending frame messages are dropped and message 0 resets the row to its
		// idle frame and clears mVoiceState.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessage(0);
			}
		});

		mListener = listener;

		mDrawableHelper = new DrawableHelper(context);

		// Token and user ID are read once here; getView falls back to a fixed ID when the user ID
		// is null, while the resend tasks read fresh values from GlobalVar.
		mTokenWithDb = GlobalVar.getTokenWithDb();
		mEntUserId = GlobalVar.getEntUserId();

		thumbSize = DensityUtil.dip2px(context, 70);
		textSize = 15;
		// The context must be a ChatActivity, otherwise this cast throws ClassCastException; the
		// adapter relies on it for the resend table, timestamps and copying.
		mChatActivity = (ChatActivity) mContext;

		mResendTable = mChatActivity.resendTable;

		Display display = mChatActivity.getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int widthDp = DensityUtil.px2sp(context, width);

		// The screen width converted by DensityUtil.px2sp is multiplied by 4 (the shift), divided
		// by 5 and then by 60, all in integer arithmetic: 360 gives 1440, then 288, then 4.
		voiceSize = (widthDp << 2) / 5 / 60;

		mDbManager = DBManager.getInstant(context);

		mBuilder = new StringBuilder();

		mVoiceState = new VoiceState();

		Resources resources = context.getResources();

		mDownload = resources.getDrawable(R.drawable.ic_download);

		mDownloading = resources.getDrawable(R.drawable.ic_downloading);
	}

	/**
	 * Stops and releases the player; no new MediaPlayer is created afterwards, so voice playback
	 * through this adapter ends after this call.
	 */
	public void releaseResource() {
		MediaPlayer player = mMediaPlayer;

		if (player != null) {
			player.stop();
			player.release();
			lastPath = null;
		}

		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops playback but keeps the player usable, then sends message 0 so the animating row
	 * returns to its idle frame and mVoiceState is cleared.
	 */
	public void stopVoice() {
		MediaPlayer player = mMediaPlayer;

		if (player != null) {
			player.stop();
			lastPath = null;
		}

		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessage(0);
	}

	private void saveInDB(FileMap fileMap) {
		if (fileMap != null) {
			mDbManager.addFile(fileMap);
		}
	}

	/**
	 * Downloads one file to LTOOLS_DIR/<fileId>.<extName>, so ID abc with extension mp3 becomes
	 * abc.mp3 in that directory. A null or empty file name or extension returns without
	 * downloading. Every caller also passes the file ID as the file name.
	 */
	private void downloadMedium(String token, String fileId, String fileName,
			String extName) {

		if (fileName == null || fileName.isEmpty() || extName == null
				|| extName.isEmpty()) {
			return;
		}

		String strDir = GlobalVar.LTOOLS_DIR;
		String entId = GlobalVar.getEntId();

		// The URL is assembled in the shared builder and copied by toString before FileDownload is
		// created.
		StringBuilder builder = mBuilder;
		builder.delete(0, builder.length());
		builder.append(WSUrl.getInstance().fileDownLoadURL()).append(token)
				.append("&id=").append(fileId).append("&entId=").append(entId)
				.append("&fileName=").append(fileName).append("&extName=")
				.append(extName);

		String path = new StringBuilder(String.valueOf(strDir)).append(fileId)
				.append(".").append(extName).toString();

		final ChatMessage requestMessage = mSelectedChatMessage;

		FileDownload down = new FileDownload(path, builder.toString());
		down.downLoad();
		down.setOnFileDownloadListener(new FileDownload.OnFileDownloadListener() {

			@Override
			public void onProgress(long filelength, long contentlength) {
			}

			@Override
			public void onDownloadResponse(String path, boolean isSucceed) {
				GlobalVar.logger.d(path);
				if (isSucceed) {
					if (path == null) {
						return;
					}

					String strFilePath = path;

					// The download result is attributed to the message that was selected when the
					// download started. Every caller sets mSelectedChatMessage just before calling
					// downloadMedium.
					ChatMessage downloadMessage = requestMessage;
					int msgKind = downloadMessage.getMSG_KIND();

					// A voice plays only if isCanPlay is still true; lastPath is recorded even
					// when playback is skipped.
					if (1 == msgKind) {
						if (isCanPlay) {
							MyMediaPlayer.playRecord(mMediaPlayer, strFilePath);
							mHandler.sendEmptyMessage(1);
						}
						lastPath = strFilePath;

					} else if (2 == msgKind) {
						String strExtName = downloadMessage.getEXT_NAME();

						// Types that preview online are opened through AttachmentPreviewActivity
						// by the tap handler, so after a download only other types are handed to
						// an external app.
						if (!FileType.isPreviewOnline(strExtName)) {
							boolean isOpen = FilesOpen.open(mContext,
									strFilePath);
							if (!isOpen) {
								toastMsg("未找到打开该文件的应用程序");
							}
						}
					}

					// Recording the file with state 1 lets getAttachementPath and the file tap
					// find it locally; notifyDataSetChanged then redraws the row with its save
					// location.
					FileMap fileMap = new FileMap();
					fileMap.setFilePath(strFilePath);
					fileMap.ID = downloadMessage.getFILE_ID();
					fileMap.Filename = downloadMessage.getFILE_NAME();
					fileMap.Extname = downloadMessage.getEXT_NAME();
					fileMap.setFileState(1);
					fileMap.UploaderID = downloadMessage.getSENDERID();
					fileMap.UploadTime = downloadMessage.getCREATE_TIME();

					saveInDB(fileMap);
					notifyDataSetChanged();

				} else {
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

	@Override
	public int getCount() {
		return mChatMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Messages whose sender ID equals the signed-in user's ID get the right-hand layout; a
		// null user ID makes every row left-hand.
		ChatMessage message = mChatMessageList.get(position);
		String senderID = message.getSENDERID();

		String entUserID = GlobalVar.getEntUserId();

		int type = IMsgViewType.IMVT_COM_MSG;

		if (entUserID != null) {
			boolean isSender = entUserID.equals(senderID);

			if (isSender) {
				type = IMsgViewType.IMVT_TO_MSG;
			}
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates or reuses a row and resets every field a previous message might have set. It
		// then fills the row by msgKind: 0 is text (or an attachment icon when content is empty),
		// 1 is voice, 2 is a file or picture, and 3 is a can't-view placeholder. Sender rows also
		// get their sending spinner or resend button, and the tap handlers are wired last.
		final ChatMessage message = mChatMessageList.get(position);

		final String strID = message.getID();

		final String senderID = message.getSENDERID();

		if (mEntUserId == null) {
			// Fallback ID so that equals has a receiver; it matches only a message whose sender ID
			// is that same fixed string.
			mEntUserId = "0000000";
		}
		final boolean isSender = mEntUserId.equals(senderID);

		final int read = message.isISREAD();
		String strEmptyChar = mEmptyChar;

		ViewHolder vHolder;

		if (convertView == null) {

			vHolder = new ViewHolder();

			// Only right rows have a progress bar and resend button, and only left rows have a
			// read marker, so the holder fields for the other side stay null; view-type recycling
			// keeps a reused view on the same side.
			if (isSender) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
				vHolder.progress_bar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				vHolder.ib_send_failed = (ImageButton) convertView
						.findViewById(R.id.ib_send_failed);
			} else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
				vHolder.iv_is_read = (ImageView) convertView
						.findViewById(R.id.iv_is_read);
			}

			vHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vHolder.tv_sender_name = (TextView) convertView
					.findViewById(R.id.tv_username);
			vHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			vHolder.tv_filename = (TextView) convertView
					.findViewById(R.id.tv_filename);
			vHolder.iv_head = (SmartImageView) convertView
					.findViewById(R.id.iv_userhead);
			vHolder.tv_file_location = (TextView) convertView
					.findViewById(R.id.tv_file_location);
			vHolder.tv_save_name = (TextView) convertView
					.findViewById(R.id.tv_save_name);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder viewHolder = vHolder;

		String creatTime = message.getCREATE_TIME();
		viewHolder.tv_time.setText(creatTime);

		String name = message.getNAME();
		viewHolder.tv_sender_name.setText(name);

		final int msgKind = message.getMSG_KIND();
		final String content = message.getCONTENT();

		TextView tv_content = viewHolder.tv_content;

		// Recycled views keep the previous message's text, color, size, icons and click state, so
		// each is reset before this message is applied.
		tv_content.setText(strEmptyChar);
		tv_content.setTextColor(Color.BLACK);
		tv_content.setTextSize(textSize);
		tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);

		TextView tv_file = viewHolder.tv_filename;
		tv_file.setText(strEmptyChar);

		final TextView tv_file_location = viewHolder.tv_file_location;
		tv_file_location.setText(strEmptyChar);
		tv_file_location.setClickable(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			tv_file_location.setBackground(null);
		} else {
			tv_file_location.setBackgroundDrawable(null);
		}

		TextView tv_savename = viewHolder.tv_save_name;
		tv_savename.setText(strEmptyChar);

		// The read marker is hidden by default and shown again below only for incoming voice with
		// ISREAD 1.
		if (!isSender) {
			viewHolder.iv_is_read.setVisibility(View.GONE);
		}

		final StringBuilder builder = mBuilder;

		final String strExtName = message.getEXT_NAME();
		final boolean isPicture = FileType.isPicture(strExtName);

		// LOADING drives the sender row: 1 shows the spinner, 0 shows the resend button and 2
		// shows neither; for files not yet on disk, 2 also enables the download icon.
		final int messageState = message.getLOADING();

		if (msgKind == 0) {

			if (content != null && !content.isEmpty()) {
				tv_content.setText(content);
			} else {
				tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.attachment, 0);
				tv_file.setText(message.getFILE_NAME());
			}

		} else if (1 == msgKind) {

			String mediaLen = message.getMEDIA_LEN();

			// The bar is made of transparent characters whose count and text size set the bubble
			// width; only the icon is visible.
			tv_content.setTextColor(Color.TRANSPARENT);
			tv_content.setTextSize(voiceSize);

			// MEDIA_LEN is parsed as a float and truncated: "12.7" shows 12" and a bar of 12
			// characters, while "75" shows 75" and a bar of 60.
			if (mediaLen != null) {
				float f = Float.parseFloat(mediaLen);
				mediaLen = String.valueOf((int) f);

				builder.delete(0, builder.length());

				builder.append(mediaLen);
				builder.append("\"");

				mediaLen = builder.toString();
				tv_file.setText(mediaLen);

				builder.delete(0, builder.length());

				// the bar length grows with the voice length, capped at 60
				int temp = (int) f > 60 ? 60 : (int) f;

				for (int i = 0; i < temp; i++) {
					builder.append("8");
				}
				String strContent = builder.toString();

				tv_content.setText(strContent);
			}

			// The row now playing shows the frame mHandler last picked; other voice rows show the
			// idle third frame on their side.
			if (strID.equals(mVoiceState.voiceID)) {
				int voiceSrc = mVoiceState.voiceSrc;
				tv_content.setCompoundDrawablesWithIntrinsicBounds(voiceSrc, 0,
						0, 0);

				if (!mVoiceState.isSender) {
					viewHolder.iv_is_read.setVisibility(View.GONE);
					tv_content.setCompoundDrawablesWithIntrinsicBounds(voiceSrc,
							0, 0, 0);
				} else {
					tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							voiceSrc, 0);
				}

			} else {
				if (!isSender) {
					tv_content.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.left_3, 0, 0, 0);

					// An ISREAD value of 1 shows the marker; tapping the voice calls setVoiceRead,
					// which sets it to 0.
					if (1 == read) {
						viewHolder.iv_is_read.setVisibility(View.VISIBLE);
					} else {
						viewHolder.iv_is_read.setVisibility(View.GONE);
					}

				} else {
					tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.right_3, 0);
				}
			}

		} else if (2 == msgKind) {

			final String strFileID = message.getFILE_ID();

			// Resolving the path deletes a stale table record when the recorded file is gone, so
			// file.exists below tells whether the attachment is on disk.
			String path = getAttachementPath(strFileID, strExtName);
			File file = new File(path);

			if (!isPicture) {

				String strFileName = message.getFILE_NAME();
				tv_file.setText(strFileName);

				if (!file.exists()) {

					// Only a file message in state 2 offers the download icon; tapping it swaps in
					// the downloading icon and starts the download.
					if (2 == messageState) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							tv_file_location.setBackground(mDownload);
						} else {
							tv_file_location.setBackgroundDrawable(mDownload);
						}

						tv_file_location.setClickable(true);

						tv_file_location.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									tv_file_location.setBackground(mDownloading);
								} else {
									tv_file_location
											.setBackgroundDrawable(mDownloading);
								}

								mSelectedChatMessage = message;

								downloadMedium(mTokenWithDb, strFileID,
										strFileID, strExtName);
							}
						});
					}
				} else {
					// An existing file shows its folder in tv_file_location and its name in
					// tv_save_name; the folder is found by removing the file name from the
					// displayed path.
					path = showLocation(path);

					String strName = file.getName();
					String strParent = path.replace(strName, mEmptyChar);

					builder.delete(0, builder.length());
					builder.append(strParent).append("\n").append(strName);

					String strLocation = builder.toString();
					// 文件保存位置

					tv_file_location.setText(strParent);
					tv_savename.setText(strName);
				}
			}

			int picture = FileType.getAttachmentIcon(strExtName);

			tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, picture, 0);

			// Pictures replace the type icon with a thumbnail when DrawableHelper has one for this
			// file ID.
			if (isPicture) {
				Drawable drawable = mDrawableHelper.getDrawableWithName(
						strFileID, thumbSize);
				if (drawable != null) {
					tv_content.setCompoundDrawables(null, null, drawable, null);
				}
			}
		} else if (3 == msgKind) {
			String strFileName = mContext.getResources().getString(
					R.string.tv_can_not_see);
			tv_file.setText(strFileName);

			tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.attachment_other, 0);
		}

		// Backslashes in the avatar path become slashes before the avatar prefix is joined;
		// getAVATAR must not return null here.
		String fixUrl = message.getAVATAR().replace('\\', '/');
		builder.delete(0, builder.length());

		builder.append(WSUrl.getInstance().avatar_URL_Prefix()).append(fixUrl);

		String strHead = builder.toString();

		viewHolder.iv_head.setImageUrl(strHead);

		if (isSender) {

			int barVisible = viewHolder.progress_bar.getVisibility();
			int faileVisible = viewHolder.ib_send_failed.getVisibility();

			// Visibility is changed only when it differs from what the recycled view already has.
			if (1 == messageState) {
				if (View.GONE == barVisible) {
					viewHolder.progress_bar.setVisibility(View.VISIBLE);
				}

				if (faileVisible == View.VISIBLE) {
					viewHolder.ib_send_failed.setVisibility(View.GONE);
				}
			} else {
				if (barVisible == View.VISIBLE) {
					viewHolder.progress_bar.setVisibility(View.GONE);
				}

				if (2 == messageState) {
					if (faileVisible == View.VISIBLE) {
						viewHolder.ib_send_failed.setVisibility(View.GONE);
					}
				} else {
					if (messageState == 0 && View.GONE == faileVisible) {
						viewHolder.ib_send_failed.setVisibility(View.VISIBLE);
					}
				}
			}

			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// messageState is the value captured when this row was bound, so the dialog
					// opens only for a row drawn as failed, and the positive button checks the
					// same captured value.
					if (messageState == 0) {

						String title = mContext.getResources().getString(
								R.string.title_alert);
						String dialogMsg = mContext.getResources().getString(
								R.string.tv_resend_affirmance);

						String ok = mContext.getResources().getString(
								R.string.btn_ok);
						String cancle = mContext.getResources().getString(
								R.string.btn_cancel);

						DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (messageState == 0) {

									// Kinds 0, 1 and 2 each have their own resend path; any other
									// kind does nothing.
									switch (msgKind) {
									case 0:
										resendDialogue(message);
										break;

									case 1:
										resendMediumDialogue(message);
										break;

									case 2:
										resendFileDialogue(message);
										break;

									default:
										break;
									}
								}
							}
						};

						DialogUtils
								.getAlertDialog(mContext, true)
								.setTitle(title)
								.setMessage(dialogMsg)
								.setPositiveButton(ok, positiveListener)
								.setNegativeButton(cancle,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				}
			};

			viewHolder.ib_send_failed.setOnClickListener(clickListener);
		}

		tv_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Recorded so that a download started here is attributed to this message.
				mSelectedChatMessage = message;
				final int msgKind = message.getMSG_KIND();

				if (1 == msgKind) {
					isCanPlay = true;

					// Voice files are looked for as LTOOLS_DIR/<id>.amr, then as that path with
					// amr replaced by mp3, and are downloaded as mp3 only when neither exists.
					String multimediaID = message.getMULTIMEDIAID();

					StringBuilder builder = mBuilder;
					builder.delete(0, builder.length());

					builder.append(GlobalVar.LTOOLS_DIR);
					builder.append(multimediaID).append(".amr");

					String path = builder.toString();

					File file = new File(path);
					// Pending frame messages of the previous voice are cancelled before
					// mVoiceState is pointed at this row.
					mHandler.removeCallbacksAndMessages(null);

					mVoiceState.voiceID = strID;
					mVoiceState.isSender = isSender;

					if (file.exists()) {
						voicePlay(file);
					} else {
						path = path.replace("amr", "mp3");
						File file1 = new File(path);
						if (file1.exists()) {
							voicePlay(file1);
						} else {
							downloadMedium(mTokenWithDb, multimediaID,
									multimediaID, "mp3");
						}

					}

					// An unheard voice is marked read on every tap, even when the file must first
					// be downloaded.
					if (1 == read) {
						setVoiceRead(message);
					}

					return;
				}

				if (2 == msgKind) {
					String fileID = message.getFILE_ID();
					String extName = message.getEXT_NAME();

					// Online-preview types always open the preview screen. Other types open a
					// local copy if one is known and present; otherwise they download it, using
					// the message ID when the file ID is blank.
					boolean isOnline = FileType.isPreviewOnline(strExtName);

					if (isOnline) {
						jumpToAttachmentPreview(fileID);
					} else {

						String strFilePath = null;

						// Pictures are located through DrawableHelper, and other files through the
						// file table written after downloads.
						if (isPicture) {
							strFilePath = mDrawableHelper
									.getSrcPathWithFileId(fileID);
						} else {
							FileMap fileMap = mDbManager
									.selectFileByID(fileID);

							if (fileMap != null) {
								strFilePath = fileMap.getFilePath();
							}
						}

						if (strFilePath == null) {

							if (fileID == null || fileID.isEmpty()) {
								fileID = message.getID();
							}

							if (!isPicture) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									tv_file_location
											.setBackground(mDownloading);
								} else {
									tv_file_location
											.setBackgroundDrawable(mDownloading);
								}
							}

							downloadMedium(mTokenWithDb, fileID, fileID,
									extName);
						} else {
							File file = new File(strFilePath);

							if (file.exists()) {
								boolean isOpen = FilesOpen.open(mContext,
										strFilePath);
								if (!isOpen) {
									toastMsg("未找到打开该文件的应用程序");
								}
							} else {

								if (fileID == null || fileID.isEmpty()) {
									fileID = message.getID();
								}

								if (!isPicture) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										tv_file_location
												.setBackground(mDownloading);
									} else {
										tv_file_location
												.setBackgroundDrawable(mDownloading);
									}
								}

								downloadMedium(mTokenWithDb, fileID, fileID,
										extName);
							}
						}
					}

					return;
				}
			}
		});

		viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(senderID);
				}
			}
		});

		// Only text messages with non-empty content offer copying; returning true consumes the
		// long press so the click handler does not also run.
		tv_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (message.getMSG_KIND() == 0) {
					if (content != null && !content.isEmpty()) {
						mChatActivity.readyCopy(message);
					}
				}

				return true;
			}
		});

		return convertView;
	}

	/**
	 * Returns the recorded path when its file exists; otherwise it drops any record for the ID and
	 * returns the default from downloadPath, such as LTOOLS_DIR/abc.pdf for ID abc and extension
	 * pdf.
	 */
	private String getAttachementPath(String fileID, String ExtName) {
		String strFilePath;

		FileMap fileMap = mDbManager.selectFileByID(fileID);

		if (fileMap == null) {
			strFilePath = downloadPath(fileID, ExtName);
		} else {
			strFilePath = fileMap.getFilePath();

			if (strFilePath == null) {
				mDbManager.deleteFileByID(fileID);
				strFilePath = downloadPath(fileID, ExtName);
			} else {
				File attachementFile = new File(strFilePath);
				if (!attachementFile.exists()) {
					mDbManager.deleteFileByID(fileID);
					strFilePath = downloadPath(fileID, ExtName);
				}
			}
		}

		return strFilePath;
	}

	private String downloadPath(String fileID, String ExtName) {
		StringBuilder builder = mBuilder;
		builder.delete(0, builder.length());

		builder.append(GlobalVar.LTOOLS_DIR);
		builder.append(fileID).append(".").append(ExtName);

		return builder.toString();
	}

	/**
	 * Updates the in-memory message and redraws at once, stores the change through
	 * ChatMessageDBManager, then reports it to the server with the token, message ID and user ID;
	 * the server's reply is ignored.
	 */
	private void setVoiceRead(ChatMessage message) {
		if (message != null) {
			message.setISREAD(0);
			notifyDataSetChanged();

			ChatMessageDBManager chatMessageDBManager = ChatMessageDBManager
					.getInstance(mContext);
			chatMessageDBManager.upgradeVoiceMessage(message);

			String msgID = message.getID();

			SetVoiceMsgRead setVoiceMsgRead = new SetVoiceMsgRead(
					new OnResultListener() {

						@Override
						public void OnResult(String result) {
						}
					});

			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("token", mTokenWithDb);
			maps.put("msgId", msgID);
			maps.put("entEmId", mEntUserId);

			setVoiceMsgRead.request(maps);

		}
	}

	/**
	 * Tapping while the same file is playing stops it and resets the frame; otherwise the file
	 * starts, lastPath is updated and message 1 starts the animation. Nothing happens when
	 * isCanPlay is false or the file is missing.
	 */
	private void voicePlay(File file) {
		if (file != null && isCanPlay && file.exists()) {

			String path = file.getAbsolutePath();

			if (mMediaPlayer.isPlaying() && path.equals(lastPath)) {

				MyMediaPlayer.stop(mMediaPlayer);
				mHandler.sendEmptyMessage(0);
			} else {
				MyMediaPlayer.playRecord(mMediaPlayer, path);
				lastPath = path;
				mHandler.sendEmptyMessage(1);
			}

		}
	}

	/**
	 * Holds a row's views, so each inflated row is searched with findViewById only once.
	 */
	static class ViewHolder {
		TextView tv_time;
		TextView tv_sender_name;
		TextView tv_content;
		TextView tv_filename;
		SmartImageView iv_head;
		ProgressBar progress_bar;
		ImageButton ib_send_failed;
		Boolean isComMsg = true;
		ImageView iv_download;
		TextView tv_save_name;
		TextView tv_file_location;
		ImageView iv_is_read;
	}

	/**
	 * State of the single animating voice row; clear resets it so that getView draws no row as
	 * playing.
	 */
	class VoiceState {
		int voiceSrc;
		String voiceID;
		boolean isSender;

		public void clear() {
			voiceID = null;
			voiceSrc = 0;
			isSender = false;
		}
	}

	// cycles the voice animation frames while a record is playing
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// mHandler is a field initializer, which runs before the constructor body, so it
			// already exists when the constructor's completion listener is created.
			int what = msg.what;

			// Message 0 ends the animation by setting the idle frame, redrawing and clearing
			// mVoiceState. Messages 1, 2 and 3 set frames 1, 2 and 3, and each schedules the next
			// after delay, so 1 → 2 → 3 → 1 repeats every 1500 ms until a caller removes the
			// pending messages.
			if (what == 0) {
				if (mVoiceState.isSender) {
					mVoiceState.voiceSrc = R.drawable.right_3;
				} else {
					mVoiceState.voiceSrc = R.drawable.left_3;
				}

				notifyDataSetChanged();
				mVoiceState.clear();

			} else if (1 == what) {

				if (mVoiceState.isSender) {
					mVoiceState.voiceSrc = R.drawable.right_1;
				} else {
					mVoiceState.voiceSrc = R.drawable.left_1;
				}

				notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(2, delay);
			} else if (2 == what) {
				if (mVoiceState.isSender) {
					mVoiceState.voiceSrc = R.drawable.right_2;
				} else {
					mVoiceState.voiceSrc = R.drawable.left_2;
				}

				notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(3, delay);

			} else if (3 == what) {

				if (mVoiceState.isSender) {
					mVoiceState.voiceSrc = R.drawable.right_3;
				} else {
					mVoiceState.voiceSrc = R.drawable.left_3;
				}

				notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(1, delay);
			}
		}
	};

	/**
	 * A null or blank file ID opens nothing; otherwise the trimmed ID is passed as FILE_ID.
	 */
	private void jumpToAttachmentPreview(String fileID) {

		if (fileID != null) {

			String strFileID = fileID.trim();

			if (!strFileID.isEmpty()) {
				Intent intent = new Intent(mContext,
						AttachmentPreviewActivity.class);

				intent.putExtra("FILE_ID", strFileID);

				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Asks for delivery of a resent text by global broadcast: MSGTYPE 1, 10, 20 or 23 adds type 0,
	 * 13 or 14 adds type 1, and any other MSGTYPE sends no type extra.
	 */
	private void resendMessage(ChatMessage resendMessage, String ID) {

		if (resendMessage != null && ID != null && !ID.isEmpty()) {

			int type = resendMessage.getMSGTYPE();

			Intent intent = new Intent();
			intent.putExtra("id", ID);
			intent.putExtra("businessType", type);

			if (1 == type || 10 == type || 20 == type || 23 == type) {
				intent.putExtra("type", 0);
			} else if (13 == type || 14 == type) {
				intent.putExtra("type", 1);
			}

			intent.setAction("ltools.message.send.request");
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * Shows a path with the primary storage prefix replaced by a Chinese label for internal
	 * storage, then filtered by TextUtil; null or blank paths come back unchanged.
	 */
	public static String showLocation(String path) {
		if (path != null && !path.trim().isEmpty()) {
			path = path.replace("/storage/emulated/0/", "内部存储/");
			return TextUtil.stringFilter(path);
		}
		return path;
	}

	private void resendDialogue(final ChatMessage resendMessage) {

		// Empty text is never resent; the message is stamped with the current time and state 1 so
		// that its row shows the spinner while AddDialogue runs in the background.
		if (resendMessage != null) {

			final String message = resendMessage.getCONTENT();

			if (message != null && !message.isEmpty()) {

				String creatTime = mChatActivity.getCompletTime();
				resendMessage.setCREATE_TIME(creatTime);
				resendMessage.setLOADING(1);
				notifyDataSetChanged();

				new AsyncTask<Object, Void, String>() {

					@Override
					protected String doInBackground(Object... params) {
						WebServiceRequest dialogueAdd = new WebServiceRequest(
								WSUrl.getInstance().wsDialogueURL(),
								"AddDialogue");

						int type = resendMessage.getMSGTYPE();
						String recId = resendMessage.getRECID();

						String receiverId = null;

						// Only MSGTYPE 13 sends a receiver ID; for other types receiverId stays
						// null in the parameter map.
						if (13 == type) {
							receiverId = recId;
						}

						HashMap<String, Object> param = new HashMap<String, Object>();

						String tokenWithDB = GlobalVar.getTokenWithDb();
						param.put("token", tokenWithDB);

						String entUserId = GlobalVar.getEntUserId();
						param.put("senderId", entUserId);

						param.put("receiverId", receiverId);
						param.put("msgKind", 0);
						param.put("businessType", type);
						param.put("message", message);
						param.put("recId", recId);

						return dialogueAdd.request(param);
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);

						String msgId = resendMessage.getID();

						// A null reply is reported as failure, an error reply shows the server's
						// ErrorInfo, and success reports the result and asks for delivery with the
						// server-assigned Id.
						if (result == null) {
							String msg = mContext
									.getResources()
									.getString(R.string.toast_send_failure);
							toastMsg(msg);
							broadcastMsgSendResult(msgId, false);

						} else {
							Gson gson = new Gson();
							SendResult sendResult = gson.fromJson(result,
									SendResult.class);

							if (sendResult != null) {

								if (sendResult.IsError) {

									String msg = sendResult.ErrorInfo;
									toastMsg(msg);
									broadcastMsgSendResult(msgId, false);
								} else {
									broadcastMsgSendResult(msgId, true);
									resendMessage(resendMessage,
											sendResult.Id);
								}
							}
						}
					}

				}.execute();
			}
		}
	}

	private void resendMediumDialogue(final ChatMessage chatMessage) {
		// Resends a voice from the path stored in mResendTable under the message ID; with no path
		// or a failed encoding the result stays null, which is reported as a send failure.
		if (chatMessage != null) {

			String msgId = chatMessage.getID();

			if (msgId == null || msgId.isEmpty()) {
				return;
			}

			final String path;

			if (mResendTable.containsKey(msgId)) {
				path = mResendTable.get(msgId);
			} else {
				path = null;
			}

			String creatTime = mChatActivity.getCompletTime();
			chatMessage.setCREATE_TIME(creatTime);
			chatMessage.setLOADING(1);
			notifyDataSetChanged();

			new AsyncTask<Object, Void, String>() {

				String receiverId;
				String base64Binary;

				@Override
				protected String doInBackground(Object... params) {
					String result;
					result = null;

					if (path != null && !path.isEmpty()) {

						int type = chatMessage.getMSGTYPE();
						String recId = chatMessage.getRECID();

						if (13 == type) {
							receiverId = recId;
						}

						try {
							base64Binary = ChatActivity.encodeBase64File(path);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (base64Binary != null && !base64Binary.isEmpty()) {

							String fileId = chatMessage.getFILE_ID();
							String media_len = chatMessage.getMEDIA_LEN();
							// MEDIA_LEN must parse as an integer here, unlike the float parse used
							// for display.
							int mediaLen = Integer.parseInt(media_len);

							WebServiceRequest mediumDialogueAdd = new WebServiceRequest(
									WSUrl.getInstance().wsDialogueURL(),
									"AddMediumDialogue");

							HashMap<String, Object> param = new HashMap<String, Object>();
							String tokenWithDB = GlobalVar.getTokenWithDb();
							param.put("token", tokenWithDB);

							param.put("content", base64Binary);

							String entId = GlobalVar.getEntId();
							param.put("entId", entId);

							String entUserId = GlobalVar.getEntUserId();
							param.put("senderId", entUserId);

							param.put("receiverId", receiverId);
							param.put("businessType", type);
							param.put("mediaLen", mediaLen);
							param.put("recId", recId);
							param.put("fileId", fileId);
							param.put("extName", "amr");

							ParamsMapUtil.clearNullValForMap(param);
							result = mediumDialogueAdd.request(param);
						}

					}

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					String msgId = chatMessage.getID();

					if (result == null) {
						String msg = mContext.getResources().getString(
								R.string.toast_send_failure);
						toastMsg(msg);
						broadcastMsgSendResult(msgId, false);

					} else {
						Gson gson = new Gson();
						SendResult sendResult = gson.fromJson(result,
								SendResult.class);

						if (sendResult != null) {

							if (sendResult.IsError) {
								toastMsg(sendResult.ErrorInfo);
								broadcastMsgSendResult(msgId, false);

							} else {
								broadcastMsgSendResult(msgId, true);
								resendRMedium(sendResult.Id);
								// The resend table entry is removed only on success, so a failed
								// resend can be retried from the same path.
								mResendTable.remove(chatMessage.getID());

							}
						}
					}
				}

			}.execute();
		}
	}

	private void resendRMedium(String msgId) {

		// Delivery request for a resent voice, marked type 2; a null or empty ID sends nothing.
		if (msgId != null && !msgId.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra("type", 2);
			intent.putExtra("id", msgId);
			intent.setAction("ltools.message.send.request");
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * Like the voice path, a path missing from the table or unreadable ends the task with null,
	 * which onPostExecute shows as a send failure.
	 */
	private void resendFileDialogue(final ChatMessage chatMessage) {
		if (chatMessage != null) {

			String msgId = chatMessage.getID();

			if (msgId == null || msgId.isEmpty()) {
				return;
			}

			final String path;

			if (mResendTable.containsKey(msgId)) {
				path = mResendTable.get(msgId);
			} else {
				path = null;
			}

			String creatTime = mChatActivity.getCompletTime();
			chatMessage.setCREATE_TIME(creatTime);
			chatMessage.setLOADING(1);
			notifyDataSetChanged();

			new AsyncTask<Object, Void, String>() {

				String base64Binary;
				String receiverId;

				@Override
				protected String doInBackground(Object... params) {

					String recId = chatMessage.getRECID();
					int type = chatMessage.getMSGTYPE();
					if (13 == type) {
						receiverId = recId;
					}

					try {
						base64Binary = ChatActivity.encodeBase64File(path);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}

					String fileId = chatMessage.getFILE_ID();
					String fileName = chatMessage.getFILE_NAME();
					String extName = chatMessage.getEXT_NAME();

					WebServiceRequest fileDialogueAdd = new WebServiceRequest(
							WSUrl.getInstance().wsDialogueURL(),
							"AddFileDialogue");

					HashMap<String, Object> param = new HashMap<String, Object>();
					String tokenWithDB = GlobalVar.getTokenWithDb();
					param.put("token", tokenWithDB);
					param.put("content", base64Binary);
					String entId = GlobalVar.getEntId();
					param.put("entId", entId);
					String entUserId = GlobalVar.getEntUserId();
					param.put("senderId", entUserId);
					param.put("receiverId", receiverId);
					param.put("businessType", type);
					param.put("recId", recId);
					param.put("fileId", fileId);
					param.put("fileName", fileName);
					param.put("extName", extName);

					return fileDialogueAdd.request(param);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					GlobalVar.logger.i("resendFileDialogue result=" + result);

					String msgId = chatMessage.getID();

					if (result == null) {
						String msg = mContext.getResources().getString(
								R.string.toast_send_failure);
						toastMsg(msg);
						broadcastMsgSendResult(msgId, false);

					} else {
						Gson gson = new Gson();
						SendResult sendResult = gson.fromJson(result,
								SendResult.class);

						if (sendResult != null) {

							if (sendResult.IsError) {
								String msg = sendResult.ErrorInfo;
								toastMsg(msg);
								broadcastMsgSendResult(msgId, false);

							} else {

								// Recording the uploaded file's local path lets later taps open it
								// without downloading.
								FileMap fileMap = new FileMap();
								fileMap.setFilePath(path);
								fileMap.ID = chatMessage.getFILE_ID();
								fileMap.Filename = chatMessage.getFILE_NAME();
								fileMap.Extname = chatMessage.getEXT_NAME();
								fileMap.setFileState(1);
								fileMap.UploaderID = mEntUserId;
								fileMap.UploadTime = chatMessage
										.getCREATE_TIME();

								saveInDB(fileMap);

								broadcastMsgSendResult(msgId, true);
								resendFile(sendResult.Id);
								mResendTable.remove(chatMessage.getID());
							}
						}
					}
				}

			}.execute();
		}
	}

	private void resendFile(String msgId) {
		// Delivery request for a resent file, marked type 3; a null or empty ID sends nothing.
		if (msgId != null && !msgId.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra("type", 3);
			intent.putExtra("id", msgId);
			intent.setAction("ltools.message.send.request");
			mContext.sendBroadcast(intent);
		}
	}

	// 封装Toast
	// @param msg 要显示的字符串
	private void toastMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	// 广播通知对话页 消息发送结果
	// @param msgID 消息ID
	private void broadcastMsgSendResult(String msgID, boolean flag) {
		Intent intent = new Intent();

		intent.putExtra("id", msgID);
		intent.putExtra("result", flag);
		intent.setAction("ltools.message.send.result");

		// Sent through LocalBroadcastManager, so only receivers registered with it see the result,
		// unlike the delivery requests sent with Context.sendBroadcast.
		mLocalBroadcastManager.sendBroadcast(intent);
	}
}
