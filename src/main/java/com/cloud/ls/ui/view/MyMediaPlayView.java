/*
 * Builds one row per VoiceRec in the given list, each showing the clip length and a play icon, and
 * plays clips through one shared MediaPlayer. A click plays the local ".mp3" named by the record's
 * FileID if it exists, stops it when the playing row is clicked again, and otherwise downloads the
 * file on a worker thread; handler message 4 then starts playback in the matching row. Messages 1
 * to 3 loop three voice drawables as a playing animation until removeCallbacksAndMessages(null)
 * ends the loop. clinckId holds the playing row's index, or -1 when none. When state is true, a
 * long press offers to delete the record from the server and from the view.
 */
package com.cloud.ls.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.VoiceRecDelete;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.MyMediaPlayer;
import com.google.gson.Gson;
import com.torsavio.util.MThreadManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class MyMediaPlayView extends LinearLayout {

	private Context context;

	/**
	 * Number of rows built by init, read from vr.size() at construction; deletions do not change
	 * it.
	 */
	private int count;

	private ArrayList<String> paths = new ArrayList<String>();

	private MediaPlayer mediaPlayer;

	private boolean state;

	/**
	 * Index of the row now playing, or -1; comparing it with a clicked row's index decides between
	 * starting and stopping playback.
	 */
	private int clinckId = -1;
	/**
	 * Delay in milliseconds between animation frames, so one three-frame cycle takes 1050 ms.
	 */
	private int time = 350;

	private String path;

	/**
	 * Content length of the last download, carried in arg1 of message 4; 0 makes case 4 do
	 * nothing.
	 */
	private long mURLTask;
	/**
	 * Created on the constructing thread, so results posted from the download thread are handled
	 * on the thread that owns the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Drops every pending message first, so only one animation chain or download result is
			// live at a time; each frame case then posts the next frame itself.
			mHandler.removeCallbacksAndMessages(null);
			switch (msg.what) {
			// Frames chain 1 → 2 → 3 → 1 on the same ImageView, one every `time` ms, until
			// something removes the pending messages.
			case 1:
				final ImageView iv1 = (ImageView) msg.obj;

				iv1.setImageDrawable(context.getResources().getDrawable(
						R.drawable.voice1));
				mHandler.sendMessageDelayed(mHandler.obtainMessage(2, iv1),
						time);

				break;
			case 2:

				final ImageView iv2 = (ImageView) msg.obj;
				iv2.setImageDrawable(context.getResources().getDrawable(
						R.drawable.voice2));
				mHandler.sendMessageDelayed(mHandler.obtainMessage(3, iv2),
						time);
				break;
			case 3:

				final ImageView iv3 = (ImageView) msg.obj;
				iv3.setImageDrawable(context.getResources().getDrawable(
						R.drawable.voice3));
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1, iv3),
						time);
				break;

			case 4:// 下载成功
				// obj is the saved file path and arg1 the reported length; rows are matched by
				// checking whether the path contains their FileID.
				path = (String) msg.obj;
				mURLTask = msg.arg1;
				// Only an exact length of 0 stops here; an unknown length of -1 still goes on to
				// the file checks.
				if (mURLTask == 0 || path == null)
					break;
				Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();

				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						final Item item = items.get(i);
						int index = item.index;

						String fileId1 = vr.get(index).FileID;
						if (path.indexOf(fileId1) > -1) {
							item.MyGridView.setVisibility(View.VISIBLE);
							item.iv_play.setVisibility(View.GONE);

							File file1 = new File(path.toString());
							if (file1.exists() && file1.isFile()) {

								// A file under 100 bytes is treated as an unusable recording;
								// returning leaves the rows not yet visited unchanged.
								if (file1.length() < 100) {
									Toast.makeText(context,
											getResources().getString(R.string.abnormal_audio_files),
											Toast.LENGTH_SHORT).show();
									mHandler.removeCallbacksAndMessages(null);
									return;
								}
								clinckId = index;
								// The completion listener set next replaces any earlier one, since
								// every row shares this player.
								MyMediaPlayer.playRecord(mediaPlayer, path);
								mHandler.sendMessage(mHandler.obtainMessage(1,
										item.MyGridView));
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer mp) {
												item.iv_play
														.setVisibility(View.VISIBLE);
												item.MyGridView
														.setVisibility(View.GONE);
												clinckId = -1;
												mHandler.removeCallbacksAndMessages(null);
											}
										});

							} else {
								Toast.makeText(context,
										getResources().getString(R.string.download_failed),
										Toast.LENGTH_SHORT).show();
								mHandler.removeCallbacksAndMessages(null);
								break;
							}
						} else {
							// Non-matching rows are reset to the play icon, so only the downloaded
							// row shows the animation.
							item.MyGridView.setVisibility(View.GONE);
							item.iv_play.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			// Posted by the download thread when any exception occurs.
			case 5:
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	/**
	 * Records behind the rows; row i shows vr.get(i), and Item.index tracks the position in vr
	 * after deletions.
	 */
	private ArrayList<VoiceRec> vr;

	/**
	 * vr must not be null, because its size is read at once; the two constructors differ only in
	 * passing attrs to the superclass.
	 */
	public MyMediaPlayView(Context context, AttributeSet attrs,
			ArrayList<VoiceRec> vr, boolean state) {
		super(context, attrs);
		this.vr = vr;
		this.context = context;
		this.count = vr.size();
		mediaPlayer = new MediaPlayer();
		this.state = state;
		init();
	}

	public MyMediaPlayView(Context context, ArrayList<VoiceRec> vr,
			boolean state) {
		super(context);
		this.vr = vr;
		this.count = vr.size();
		this.context = context;
		mediaPlayer = new MediaPlayer();
		this.state = state;
		init();
	}

	/*
	 * 停止播放
	 */
	public void stop() {

		// Stops the player, resets every row to its play icon and ends the animation; clinckId
		// keeps its value.
		MyMediaPlayer.stop(mediaPlayer);
		if (items != null) {
			for (int j = 0; j < items.size(); j++) {
				final Item holder = items.get(j);
				holder.iv_play.setVisibility(View.VISIBLE);
				holder.MyGridView.setVisibility(View.GONE);
			}
			mHandler.removeCallbacksAndMessages(null);
		}

	}

	/**
	 * 数据项
	 * 
	 */
	public class Item {
		/**
		 * Animated speaker image shown in place of iv_play while the row plays.
		 */
		public ImageView MyGridView;
		/* 播放图标 */
		public ImageView iv_play;

		/* 播放时长 */
		public TextView tv_medium_len;

		/**
		 * Current position of this row in vr, items and the child views; lowered by one for later
		 * rows when a row is deleted.
		 */
		public int index;
	}

	private ArrayList<Item> items;

	private void init() {
		// Items, vr and child views are built in the same order, so one index addresses all three.
		items = new ArrayList<Item>();

		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.medium_grid_item, null);

			final Item holder = new Item();
			holder.index = i;
			holder.iv_play = (ImageView) view.findViewById(R.id.iv_play);
			holder.tv_medium_len = (TextView) view
					.findViewById(R.id.tv_medium_len);
			holder.tv_medium_len
					.setText(new StringBuilder(String.valueOf(vr.get(i).MediaLen)).toString());
			holder.MyGridView = (ImageView) view.findViewById(R.id.MyGridView);

			view.setTag(view);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The local file is LTOOLS_DIR + FileID + ".mp3"; for FileID "a1" that is
					// LTOOLS_DIR + "a1.mp3".
					String fileId = vr.get(holder.index).FileID;
					StringBuilder sb = new StringBuilder();
					sb.append(GlobalVar.LTOOLS_DIR).append(fileId)
							.append(".mp3");
					File file = new File(sb.toString());

					if (file.exists()) {
						holder.iv_play.setVisibility(View.GONE);
						holder.MyGridView.setVisibility(View.VISIBLE);

						final ImageView iv = holder.MyGridView;

						// A different row starts playing; a second click on the playing row falls
						// to the else branch and stops it.
						if (clinckId != holder.index) {
							clinckId = holder.index;

							mHandler.sendMessage(mHandler
									.obtainMessage(1, iv));

							MyMediaPlayer.playRecord(mediaPlayer,
									sb.toString());
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											holder.iv_play
													.setVisibility(View.VISIBLE);
											holder.MyGridView
													.setVisibility(View.GONE);
											clinckId = -1;
											mHandler.removeCallbacksAndMessages(null);
										}
									});
							// Resets every other row's icons so only the clicked row shows as
							// playing.
							for (int j = 0; j < items.size(); j++) {
								if (clinckId != j && clinckId != -1) {
									Item holder1 = items.get(j);
									holder1.iv_play
											.setVisibility(View.VISIBLE);
									holder1.MyGridView.setVisibility(View.GONE);
								}
							}
						} else {

							MyMediaPlayer.stop(mediaPlayer);
							holder.iv_play.setVisibility(View.VISIBLE);
							holder.MyGridView.setVisibility(View.GONE);
							clinckId = -1;
						}

					} else {
						// No local mp3: a download is started, and message 4 plays the file once
						// saved, which is why the user is told playback is automatic.
						sb.delete(0, sb.length());

						sb.append(GlobalVar.LTOOLS_DIR).append(fileId)
								.append(".amr");

						File file1 = new File(sb.toString());

						Toast.makeText(context, getResources().getString(R.string.automatically_play),
								Toast.LENGTH_SHORT).show();

						downloadMedium(GlobalVar.getTokenWithDb(), fileId,
								GlobalVar.getEntId(), fileId, "mp3");
					}
				}
			});

			if (state) {
				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						DialogUtils
								.getAlertDialog(context, true)
								.setTitle(getResources().getString(R.string.title_alert))
								.setMessage(
										getResources().getString(R.string.alert_delete_this_voice))
										.setPositiveButton(getResources().getString(R.string.btn_ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// The server delete runs asynchronously; the local
														// removal below happens at once, whatever its
														// result.
														deleteVoiceRec(
																GlobalVar
																		.getTokenWithDb(),
																vr.get(holder.index).Id);
														// vr, items and the child view are all removed at
														// the same index so they stay aligned.
														vr.remove(holder.index);
														/*
														 * 重新构建items
														 */
														items.remove(holder.index);
														// After the removal, positions k at or past the old
														// index hold the former rows k+1, so each index
														// drops by one; deleting row 1 of 4 turns indexes 2
														// and 3 into 1 and 2.
														for (int k = 0; k < items
																.size(); k++) {
															if (k >= holder.index)
																items.get(k).index--;
														}

														removeViewAt(holder.index);
													}
												})
										.setNegativeButton(
												getResources().getString(R.string.btn_cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
						// Returning true consumes the long press, so Android does not deliver
						// the click when the finger lifts.
						return true;
					}
				});

			}
			items.add(holder);
			addView(view);
		}

	}

	/**
	 * Records the path and plays it at once on the shared player, without any row animation.
	 */
	public void setPath(String path) {
		paths.add(path);
		MyMediaPlayer.playRecord(mediaPlayer, path);
	}

	/**
	 * 执行网络请求
	 */
	private VoiceRecDelete mVoiceRecDelete = new VoiceRecDelete();
	private Gson mGson = new Gson();

	/**
	 * Shows a progress dialog, tries the delete service on a background thread until it returns
	 * non-null, then on the UI thread parses the JSON reply into ReturnInfo and reports the
	 * outcome.
	 */
	private void deleteVoiceRec(final String token, final String id) {
		final CustomProgressDialog mCustomProgressDialog = CustomProgressDialog
				.createDialog(context);
		mCustomProgressDialog.show();

		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// count++ < N runs the body at most N times; with N = 3 the tries use count 0, 1
				// and 2.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {

					result = mVoiceRecDelete.deleteVoiceRec(token, id);

					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();

				if (result == null) {
					Toast.makeText(context, getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError) {
						Toast.makeText(context, getResources().getString(R.string.toast_delete_success),
								Toast.LENGTH_SHORT).show();
						// The VoiceRec already left vr with its row; the first entry still
						// carrying that Id, if any, is dropped here.
						Iterator<VoiceRec> iterator = vr.iterator();
						while (iterator.hasNext()) {
							if (iterator.next().Id.equals(id)) {
								iterator.remove();
								break;
							}
						}
					} else {
						Toast t1 = Toast.makeText(context, getResources().getString(R.string.toast_delete_fail),
								Toast.LENGTH_SHORT);
						t1.show();
					}
				}

			}

		}.execute();
	}

	/**
	 * 下载语音文件
	 */
	private void downloadMedium(final String token, final String fileId,
			final String entId, final String fileName, final String extName) {

		// The token is appended straight after fileDownLoadURL(), followed by the id, entId,
		// fileName and extName parameters.
		StringBuilder sb = new StringBuilder(WSUrl.getInstance()
				.fileDownLoadURL()).append(token).append("&id=").append(fileId)
				.append("&entId=").append(entId).append("&fileName=")
				.append(fileName).append("&extName=").append(extName);

		final StringBuilder sb2 = sb;
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				// The target is LTOOLS_DIR/fileName.extName; an existing file is deleted first so
				// old data is not mixed with the new download.
				String path = new StringBuilder(String.valueOf(GlobalVar.LTOOLS_DIR)).append("/")
						.append(fileName).append(".").append(extName)
						.toString();

				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				InputStream is = null;
				OutputStream os = null;
				try {
					URL url = new URL(sb2.toString());

					URLConnection con = url.openConnection();
					// getContentLength gives -1 when the server sends no length; the value is
					// passed on as arg1 of message 4.
					int length = con.getContentLength();

					System.out.println("长度 :" + length);
					is = con.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					os = new FileOutputStream(file);
					// Copies the stream in 1 KB chunks until read returns -1 at end of stream.
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
					// Posted only after both streams are closed, so case 4 finds the complete file
					// on disk.
					mHandler.sendMessage(mHandler.obtainMessage(4, length, 0, path));
				} catch (Exception e) {
					// Any failure, such as a malformed URL or an I/O error, is reported as message
					// 5; the finally block closes whichever stream is still open.
					mHandler.sendEmptyMessage(5);
					e.printStackTrace();
				} finally {
					closeQuietly(os);
					closeQuietly(is);
				}
			}
		});

	}

	/**
	 * Skips null and only logs a failing close, so cleanup in finally cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees the shared player; it is not created again, so this belongs at the end of the view's
	 * use.
	 */
	public void destroy() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
