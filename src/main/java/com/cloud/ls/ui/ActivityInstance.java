/*
 * Keeps one process-wide list of live activities, so the whole app can be closed at once or the
 * newest screen read or dropped. The base activity classes add themselves in onCreate and remove
 * themselves in onDestroy. getInstant creates the single instance on first call. isBackground
 * counts the app as in the background unless the chat screen is on top; only in that case does it
 * ask whether the app is in the foreground.
 */
package com.cloud.ls.ui;

import android.app.Activity;
import android.content.Context;

import com.cloud.ls.ui.activity.ChatActivity;
import com.cloud.ls.util.CheckActivityIsTop;

import java.util.ArrayList;

public class ActivityInstance {
    private ArrayList<Activity> activities = new ArrayList<>();
    private ChatActivity mChatActivity;
    /**
     * Starts as true, so any screen other than ChatActivity on top means background; only when
     * ChatActivity is on top does the foreground check decide the result.
     */
    public boolean isBackground(){
        Context context = LtoolsApplication.getContext() ;
        boolean isBackground = true;
        String className = "com.cloud.ls.ui.activity.ChatActivity" ;
        boolean isCheckActivity = CheckActivityIsTop.check(context,className) ;
        if(isCheckActivity){//判断客服是否在最前端
            isBackground = !CheckActivityIsTop.isForceground(context) ;
        }
       return isBackground ;
    }

    public ChatActivity getmChatActivity() {
        return mChatActivity;
    }

    public void setmChatActivity(ChatActivity mChatActivity) {
        this.mChatActivity = mChatActivity;
    }

    public static ActivityInstance activityManager;

    /**
     * The instance is created on first call, and every later call returns that same object.
     */
    public static ActivityInstance getInstant() {
        if (activityManager == null) {
            activityManager = new ActivityInstance();
        }
        return activityManager;
    }

    public void add(Activity activity) {
        if (activity != null) {
            activities.add(activity);
        }
    }

    /**
     * Finishes each recorded activity and then ends the process with status 0, so the list is
     * never emptied here.
     */
    public void exit() {
        for (Activity activity : activities) {
            if (activity != null)
                activity.finish();
        }

        System.exit(0);
    }

    public void removeActivity(Activity activity) {
        if(activity != null){
            activities.remove(activity) ;
        }
    }

    /**
     * Returns the most recently added activity, or null when the list is empty.
     */
    public Activity getEndActivity() {
        return activities.size() > 0 ? activities.get(activities.size() - 1) : null;
    }

    public void removeEndActivty() {

        if (activities.size() > 0) {
            activities.remove(activities.size() - 1);
        }
    }
}
