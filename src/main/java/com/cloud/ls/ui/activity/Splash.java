package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.cloud.R;
import com.cloud.ls.util.SysUtil;

/**
 * 启动页。LoginActivity 在登录表单之上打开它，停留 SPLASH_TIME 毫秒后自行关闭，露出登录表单。
 * SysUtil.exit() 带 flag = EXIT_APPLICATION 回到这里时，发出 "ltools.app.quit" 关闭所有页面并结束。
 */
public class Splash extends Activity {
	/**
	 * 启动页停留的时间（毫秒）
	 */
	public static final int SPLASH_TIME = 2000;

	private Handler mHandler = new Handler();
	private Runnable mCloseRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 退出程序：所有页面的接收器收到 "ltools.app.quit" 后各自 finish
		if (isExit(getIntent())) {
			exitApplication();
			return;
		}

		setContentView(R.layout.activity_splash);
		mHandler.postDelayed(mCloseRunnable, SPLASH_TIME);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isExit(intent)) {
			exitApplication();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mCloseRunnable);
	}

	private boolean isExit(Intent intent) {
		return intent != null && intent.getIntExtra("flag", 0) == SysUtil.EXIT_APPLICATION;
	}

	private void exitApplication() {
		mHandler.removeCallbacks(mCloseRunnable);
		Intent intent = new Intent("ltools.app.quit");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
