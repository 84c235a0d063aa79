/*
 * Answers two foreground questions through ActivityManager. check() compares the class name of the
 * top activity in the most recent running task with the given name. isForceground() scans the
 * running app processes for one named after the package and reports whether it runs at foreground
 * importance; the one-argument form uses the context's own package.
 */
package com.cloud.ls.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.cloud.ls.config.GlobalVar;

import java.util.List;

/**
 * @Title: Activity 栈顶与前台检查
 */
public class CheckActivityIsTop {
	public static boolean check(Context context,String activity){
		boolean flag;
		 ActivityManager am = (ActivityManager) context
	                .getSystemService(Context.ACTIVITY_SERVICE);
	        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	        if (cn.getClassName().equals(activity)) {
	                flag = true;
	        } else {
	                flag = false;
	        }
	        return flag;
	}
	
	
	public static boolean isForceground(Context context){
		return isForceground(context,null);
	}
	/**
	 * 判断程序是否处于前台
	 */
	public static boolean isForceground(Context context,String packageName){
		boolean result = false;
		if(context==null)
			return result;

		if(packageName==null)
			packageName = context.getPackageName();

        GlobalVar.logger.i("packageName="+packageName);
        if (packageName == null) {
			return result;
		}
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		//获取正在运行的app进程
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// The loop does not stop at a match, so if several processes share the name, the last one
		// decides; no match leaves the result false.
		for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
			if(process.processName.equals(packageName)){
				//100代表Importance为前台运行
				if(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == process.importance){
					result = true;
				}else{
					result = false;
				}
			}
		}
		return result;
	}
	
}
