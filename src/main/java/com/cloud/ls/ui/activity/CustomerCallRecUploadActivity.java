/*
 * Shows a customer follow-up record with its locally stored call recording, plays that recording,
 * and uploads it to the server. init reads the follow item and detail from the intent, loads the
 * first stored recording for that follow ID and prepares the MediaPlayer, enabling the play button
 * only if preparation succeeds. Pressing done posts the file with its metadata through a shared
 * static HTTP client and retries after each failure up to GlobalVar.TRY_UPLOAD_TIMES. A successful
 * upload deletes the local record and closes the screen. onDestroy releases the player, cancels
 * requests and sets mDestroyed, which stops the progress updater and further retries.
 */
package com.cloud.ls.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.bean.CustomerCallRec;
import com.cloud.ls.bean.CustomerDBService;
import com.cloud.ls.bean.CustomerFollowDetail;
import com.cloud.ls.bean.CustomerFollowItem;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 上传录音文件
 * 
 */
public class CustomerCallRecUploadActivity extends BaseActivity {

	private TextView tv_customer_name;
	private TextView tv_contacts;
	private TextView tv_follow_way;
	private TextView tv_follow_time;
	private TextView tv_next_time;
	private TextView tv_chance_value;
	private TextView tv_start_time;
	private TextView tv_end_time;

	private EditText et_follow_case;

	private Button btn_done;

	private ImageButton ibtn_play;
	private ProgressBar play_progressbar;

	private CustomerCallRec mCustomerCallRec;
	private CustomerDBService mDbService;

	/**
	 * Checked by the progress updater and the upload failure callback so neither keeps working
	 * after onDestroy.
	 */
	private boolean mDestroyed = false;// activity是否已经销毁

	/**
	 * Static, so it is shared by every instance of this activity; onDestroy cancels its requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private SimpleDateFormat mFormat = new SimpleDateFormat("mm:ss");

	private MediaPlayer mMediaplayer = new MediaPlayer();
	private Handler mHandler = new Handler();
	/**
	 * Moves the progress bar and elapsed-time text to the player position, then posts itself again
	 * every 100 ms while the activity is alive.
	 */
	private Runnable mUpdateThread = new Runnable() {

		@Override
		public void run() {
			if (!mDestroyed) {
				int progress = mMediaplayer.getCurrentPosition();
				play_progressbar.setProgress(progress);
				tv_start_time.setText(mFormat.format(progress));
				mHandler.postDelayed(mUpdateThread, 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_call_rec_upload);
		// Positions are millisecond counts formatted as dates, so UTC keeps the local offset out,
		// e.g. 75000 ms shows as 01:15.
		mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The player is stopped if playing and then released, so it must not be used after this
		// point.
		if (mMediaplayer.isPlaying()) {
			mMediaplayer.stop();
		}
		mMediaplayer.release();

		client.cancelAllRequests(true);
		client.cancelRequests(this, true);

		// Set on the main thread, which also runs the posted updater and the HTTP callbacks, so
		// these see it as soon as they next run.
		mDestroyed = true;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_follow_way = (TextView) findViewById(R.id.tv_follow_way);
		tv_follow_time = (TextView) findViewById(R.id.tv_follow_time);
		tv_next_time = (TextView) findViewById(R.id.tv_next_time);
		tv_chance_value = (TextView) findViewById(R.id.tv_chance_value);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);

		et_follow_case = (EditText) findViewById(R.id.et_follow_case);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_done = (Button) findViewById(R.id.btn_done);

		ibtn_play = (ImageButton) findViewById(R.id.ibtn_play);
		play_progressbar = (ProgressBar) findViewById(R.id.playback_seekbar2);

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the upload at attempt 0 with the recording's path, follow ID, call length
				// and an amr extension.
				mCustomProgressDialog.show();
				AsyncHttpUploadCallRec(mCustomerCallRec.getPath(), mEntId,
						mCustomerCallRec.getFollowID(), "amr",
						mCustomerCallRec.getCallLen(), mDbName, 0);
			}
		});

		ibtn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playRecordFile();
			}
		});
	}

	private void init() {
		mDbService = CustomerDBService.getInstance(this);

		CustomerFollowItem mFollow = (CustomerFollowItem) getIntent()
				.getSerializableExtra("Follow");
		CustomerFollowDetail mDetail = (CustomerFollowDetail) getIntent()
				.getSerializableExtra("Detail");
		// Only the first stored recording for this follow ID is used; if none exists
		// mCustomerCallRec stays null and playback stays disabled.
		List<CustomerCallRec> recList = mDbService
				.queryCustomerCallRec(" WHERE FOLLOW_ID=? ", mFollow.ID);
		if (recList != null && recList.size() > 0) {
			mCustomerCallRec = recList.get(0);
		}

		if (mFollow != null && mDetail != null) {
			tv_customer_name.setText(mFollow.CUSTOMER_NAME);
			tv_contacts.setText(mDetail.CONTACTS);
			tv_follow_time.setText(mFollow.FOLLOW_TIME);
			tv_next_time.setText(mDetail.NEXT_TIME);
			tv_chance_value.setText(String.valueOf(mDetail.SALES_CHANCE_VALUE));
			et_follow_case.setText(mFollow.FOLLOW_CASE);

			getResources().getStringArray(R.array.contact_follow_way);
			tv_follow_way.setText(mDetail.FOLLOW_WAY);
		}

		initMediaPlayer();
	}

	/**
	 * The play button is disabled first and re-enabled only after a successful prepare, so a
	 * missing or unreadable file leaves it off.
	 */
	private void initMediaPlayer() {
		ibtn_play.setEnabled(false);
		if (mCustomerCallRec == null) {
			return;
		}
		try {
			mMediaplayer.reset();
			mMediaplayer.setDataSource(mCustomerCallRec.getPath());
			mMediaplayer.prepare();
			// Duration in milliseconds sets both the end-time label and the progress bar maximum,
			// matching the positions the updater writes.
			tv_end_time.setText(mFormat.format(mMediaplayer.getDuration()));
			play_progressbar.setMax(mMediaplayer.getDuration());
			play_progressbar.setProgress(0);
			ibtn_play.setEnabled(true);
			mMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					play_progressbar.setProgress(0);
					tv_start_time.setText("00:00");
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every press seeks back to 0, so playback always starts from the beginning, and posts the
	 * updater to track it.
	 */
	private void playRecordFile() {
		mMediaplayer.start();
		mMediaplayer.seekTo(0);
		mHandler.post(mUpdateThread);
	}

	/**
	 * 上传录音文件
	 * 
	 * @param filePath
	 * @param entID
	 * @param followID
	 * @param extName
	 */
	public void AsyncHttpUploadCallRec(final String filePath,
			final String entID, final String followID, final String extName,
			final int callTimeLen, final String dbName, final int count) {
		// With a limit of 3, attempts with count 0, 1 and 2 post the file and a call with count 3
		// only shows the failure toast.
		if (count >= GlobalVar.TRY_UPLOAD_TIMES) {
			mCustomProgressDialog.dismiss();
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		} else {
			File file = new File(filePath);
			// A missing file ends the upload at once with an error toast; it is not retried.
			if (!file.exists()) {
				mCustomProgressDialog.dismiss();
				Toast.makeText(this, "上传异常", Toast.LENGTH_SHORT).show();
			} else {
				try {
					RequestParams params = new RequestParams();
					params.put("content", file);
					params.put("entID", entID);
					params.put("followID", followID);
					params.put("extName", extName);
					params.put("callTimeLen", callTimeLen);
					params.put("dbName", dbName);
					client.post(WSUrl.getInstance().fileUpLoadCallRecURL(),
							params, new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// Each failure starts the next attempt with count plus one,
									// unless the activity has been destroyed meanwhile.
									if (!mDestroyed) {
										AsyncHttpUploadCallRec(filePath, entID,
												followID, extName, callTimeLen,
												dbName, count + 1);
									}
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									mCustomProgressDialog.dismiss();
									// The local record is deleted only after the server accepts
									// the upload, so a failed upload keeps it for another try.
									mDbService
											.deleteCustomerCallRec(mCustomerCallRec);
									Toast.makeText(
											CustomerCallRecUploadActivity.this,
											getResources().getString(
													R.string.toast_save_ok),
											Toast.LENGTH_SHORT).show();
									finish();
									overridePendingTransition(
											R.anim.back_left_in,
											R.anim.back_right_out);
								}
							});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
