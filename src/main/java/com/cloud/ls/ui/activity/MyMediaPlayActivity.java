/*
 * Drives a recording-style screen with an elapsed-time counter and an animated volume icon. It
 * reports the user's choices to another component through local broadcasts with the action
 * "SEND_MESSGE_TO_MEDIAPALY", carrying STATE, the "id" extra and sometimes TIME. All timing runs
 * through mHandler: message 3, posted 200 ms after creation, starts a Timer whose one-second ticks
 * send message 1 to advance the clock. Message 3 also starts message 2, which steps the icon every
 * 500 ms while isPause is true. onDestroy checks isPause to decide whether to broadcast DELETE,
 * and a local "finish" broadcast closes the screen without that DELETE.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.DialogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MyMediaPlayActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_time;
	private ImageView img_continue;
	private ImageView img_ok;
	private ImageView img_delete;
	private ImageView iv_volume;
	private Timer timer;
	private TimerTask task;
	private LocalBroadcastManager mBroadcastManager;
	private long id;

	/**
	 * True while the clock and icon are running; false means paused, or closed without discarding.
	 */
	private boolean isPause = true;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Clearing isPause before finishing keeps onDestroy from broadcasting DELETE for this
			// id.
			if ("finish".equals(action)) {
				isPause = false;
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_play);
		initView();
		init();

	}

	private void init() {
		id = getIntent().getLongExtra("id", 0);
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish");
		mBroadcastManager.registerReceiver(mReceiver, intentFilter);
		// Message 3 starts both the one-second timer and the icon animation.
		mHandler.sendEmptyMessageDelayed(3, 200);
	}

	private void initView() {
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		img_continue = (ImageView) this.findViewById(R.id.img_continue);
		iv_volume = (ImageView) this.findViewById(R.id.volume);
		img_ok = (ImageView) this.findViewById(R.id.img_ok);
		img_delete = (ImageView) this.findViewById(R.id.img_delete_);
		img_ok.setOnClickListener(this);
		img_delete.setOnClickListener(this);
		img_continue.setOnClickListener(this);
	}

	/**
	 * Each call builds a new Timer, because a cancelled Timer cannot schedule again. The first
	 * tick comes after one second, and each tick sends message 1 to the main-thread handler.
	 */
	private void timer() {
		task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		timer = new Timer();
		timer.schedule(task, 1000, 1000);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		mIntent.setAction("SEND_MESSGE_TO_MEDIAPALY");
		switch (v.getId()) {
		case R.id.img_continue:
			// PAUSE carries the seconds counted so far in TIME; resuming sends CONTINE without
			// TIME.
			if (isPause) {
				img_continue.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_continue));
				mIntent.putExtra("TIME", time);
				mIntent.putExtra("STATE", "PAUSE");
				timer.cancel();
				isPause = false;
			} else {
				// This message is handled after onClick returns, and by then isPause is true, so
				// the icon loop keeps rescheduling itself.
				mHandler.sendEmptyMessage(2);
				img_continue.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_pause));
				mIntent.putExtra("STATE", "CONTINE");
				timer();
				isPause = true;
			}
			break;
		case R.id.img_ok:
			mIntent.putExtra("STATE", "OK");
			mIntent.putExtra("TIME", time);
			timer.cancel();
			isPause = false;
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;
		case R.id.img_delete_:
			mIntent.putExtra("STATE", "DELETE");
			isPause = false;
			timer.cancel();
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;
		default:
			break;
		}
		// Every branch, including pause and resume, ends with a broadcast tagged with this id.
		mIntent.putExtra("id", id);
		mBroadcastManager.sendBroadcast(mIntent);
		GlobalVar.logger.d(mIntent.getStringExtra("STATE"));
		// Logs -1 for the states that are sent without TIME.
		GlobalVar.logger.d(mIntent.getIntExtra("TIME", -1));
	}

	/**
	 * Elapsed seconds, advanced only by message 1; the count is kept across pause and resume.
	 */
	private int time;

	String timeText = "";

	/**
	 * Maps levels in pairs to images, from 0-1 showing amp1 up to 10-11 showing amp6. Anything
	 * else, which here can only be 12, shows amp7.
	 */
	private void updateDisplay_2(int signalEMA) {
		switch (signalEMA) {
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

	private int amp = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 计时
				time++;
				// Formats the count as mm:ss with zero padding and no limit on minutes: 7 gives
				// "00:07", 75 gives "01:15" and 605 gives "10:05".
				if (time / 60 >= 1) {
					if (time / 60 < 10) {
						// 秒针
						if ((time % 60) < 10) {
							timeText = "0" + time / 60 + ":0" + time % 60;
						} else {
							timeText = "0" + time / 60 + ":" + time % 60;
						}
					} else {
						if ((time % 60) < 10) {
							timeText = time / 60 + ":0" + time % 60;
						} else {
							timeText = time / 60 + ":" + time % 60;
						}
					}
					tv_time.setText(timeText);

				} else {
					if (time < 10) {
						timeText = "00:0" + time;
					} else {
						timeText = "00:" + time;
					}
					tv_time.setText(timeText);
				}
				break;
			case 2:
				// Cycles through 1 to 12; amp starts at 1, so the first step shows level 2.
				amp++;
				if (amp > 12) {
					amp = 1;
				}
				updateDisplay_2(amp);
				// Stops rescheduling once paused; the continue button starts the loop again by
				// sending message 2.
				if (isPause) {
					mHandler.sendEmptyMessageDelayed(2, 500);
				}
				break;
			case 3:
				timer();
				mHandler.sendEmptyMessageDelayed(2, 500);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back opens a confirmation dialog instead of closing directly; only its OK button
		// finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtils.getAlertDialog(this, true)
					.setTitle(getResources().getString(R.string.title_alert))
					.setMessage("是否取消录音?")
					.setPositiveButton(
							getResources().getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Setting isPause to true makes onDestroy broadcast DELETE,
									// even if the user had paused.
									isPause = true;
									finish();
									overridePendingTransition(
											R.anim.back_left_in,
											R.anim.back_right_out);
								}
							})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving while still recording, or after OK in the back dialog (recording or paused),
		// tells the player to discard this recording.
		if (isPause) {
			Intent mIntent = new Intent();
			mIntent.setAction("SEND_MESSGE_TO_MEDIAPALY");
			mIntent.putExtra("STATE", "DELETE");
			mIntent.putExtra("id", id);
			mBroadcastManager.sendBroadcast(mIntent);
		}
		mBroadcastManager.unregisterReceiver(mReceiver);
		if (timer != null) {
			timer.cancel();
		}
		// Drops pending clock ticks and icon steps so that none of them touch views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
}
