/*
 * Starts the Splash activity with FLAG_ACTIVITY_CLEAR_TOP and the extra "flag" set to
 * EXIT_APPLICATION (1), so activities above an existing Splash in the task are cleared.
 */
package com.cloud.ls.util;

import android.content.Context;
import android.content.Intent;

import com.cloud.ls.ui.activity.Splash;

/**
 * @ClassName: SysUtil
 */
public class SysUtil
{
	private Context mContext;

	public final static int EXIT_APPLICATION = 1;
	
	public SysUtil(Context context)
	{
		mContext = context;
	}

	public void exit()
	{
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, Splash.class);
		// 重新启动时除去当前Activity，回到启动页
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("flag", EXIT_APPLICATION);
		mContext.startActivity(mIntent);
		return;
	}
}
