package com.cloud.ls.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cloud.ls.api.v2.WebServiceRequest;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.LtoolsApplication;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.activity.ChatActivity;
import com.cloud.ls.ui.activity.DialogActivity;
import com.cloud.ls.ui.activity.LoginActivity;
import com.cloud.ls.ui.activity.MeetingDetailActivity;
import com.cloud.ls.ui.activity.MessageBoxActivity;
import com.cloud.ls.ui.activity.ProjectDetailActivityV2;
import com.cloud.ls.ui.activity.SysMessageActivity;
import com.cloud.ls.ui.activity.SysMessageListActivity;
import com.cloud.ls.util.CheckActivityIsTop;
import com.cloud.ls.util.UpdateAddBooks;

import java.util.HashMap;
import java.util.List;

/**
 * Long-running service that dispatches on the int "ACTION" extra and tracks network quality in
 * static fields read through static getters. The GlobalVar login flag is set true on create and
 * false on destroy or logout.
 */
public class LtoolsService extends Service {
    public static final int defaultValueInt = 0;
    public static final int NETSTATE_DISCONNECTED = 0;
    public static final int NETSTATE_LOW = 2;
    public static final int NETSTATE_NORMAL = 6;
    private static boolean isReLogin = false;
    private static boolean isShownDialogActivity = false;
    /**
     * Holds one of the NETSTATE_ values once the receiver has run. It stays NETSTATE_DISCONNECTED
     * until the first connectivity broadcast arrives.
     */
    private static int networkState = NETSTATE_DISCONNECTED;

    public LtoolsService() {
    }

    public static boolean isReLogin() {
        return isReLogin;
    }

    public static void setReLogin(boolean isReLogin) {
        LtoolsService.isReLogin = isReLogin;
    }

    public static boolean isShownDialogActivity() {
        return isShownDialogActivity;
    }

    public static void setShownDialogActivity(boolean isShownDialogActivity) {
        LtoolsService.isShownDialogActivity = isShownDialogActivity;
    }

    public static int getNetworkState() {
        return networkState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalVar.setLogin(true);
        //注册广播接受者，判断网络状态
        IntentFilter mNetFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // This registration is paired with the unregisterReceiver in onDestroy. Unregistering a
        // receiver that was never registered throws.
        registerReceiver(mNetStateReceiver, mNetFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int action = 0;
        int result = 0;
        // A null intent skips all dispatch, and 0 is returned instead of the superclass result.
        if (intent != null) {
            action = intent.getIntExtra("ACTION", defaultValueInt);
            GlobalVar.logger.i("action=" + action);
            // 874 stops the calendar listeners and this service. Action 1 passes through with no
            // work.
            if (GlobalVar.ACTION_STOP_LTOOLS_SERVICE == action) {
                stopCalendar();
                stopSelf();
            } else if (GlobalVar.ACTION_GET_USER_PARAMETER != action) {
                //如果消息推送中有携带消息类型的话，则优先处理消息类型，根据消息类型跳转相应的界面
                if (action > 0x10 && action < 0x1BC) {
                    jumpToActivity(intent, action);
                } else if (GlobalVar.ACTION_STOP_CALENDAR_ACTIVITY == action) {
                    stopCalendar();
                } else if (GlobalVar.ACTION_LOGOUT == action) {
                    // After logout, a login screen (code 19) is opened only when the app is in the
                    // foreground. In the background the session is just cleared.
                    loginOut(intent);
                    if (!isBackground()) {
                        action = GlobalVar.LOGIN_ACTIVITY;
                        jumpToActivity(intent, action);
                    }
                }
                else if(GlobalVar.ACTION_INIT_CHATHUB == action){
                  reconnectSignalR();
                }
                else if(GlobalVar.SYNC_CONTACTS == action){
                    UpdateAddBooks updateAddBooks = new UpdateAddBooks();
                    updateAddBooks.getEmployeeList(null);
                } else if (GlobalVar.ACTION_NOTIFY_CHAT_ACTIVITY == action) {
                    // The refresh broadcast is sent in both cases and reuses the incoming intent,
                    // so its extras travel with it. ChatActivity is opened only when it is not
                    // already on top of a foreground app.
                    boolean isTop = CheckActivityIsTop.check(LtoolsService.this, "com.cloud.ls.ui.activity.ChatActivity");
                    boolean isForeground = CheckActivityIsTop.isForceground(LtoolsService.this);
                    if (isTop && isForeground) {
                        intent.setAction("CHAT_ACTIVIY_REFRSH_LIST");
                        LocalBroadcastManager.getInstance(LtoolsService.this).sendBroadcast(intent);
                    } else {
                        intent.setAction("CHAT_ACTIVIY_REFRSH_LIST");
                        LocalBroadcastManager.getInstance(LtoolsService.this).sendBroadcast(intent);
                        jumpToActivity(intent, action);
                    }
                }

                else if (GlobalVar.ACTION_DEAD_NULL == action) {
                    stopSelf();
                }
            }
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalVar.setLogin(false);
        unregisterReceiver(mNetStateReceiver);
    }

	/*
	 * 根据消息类型，跳转到不同的界面
	 * @param intent
	 * @param action
	 */

    private void jumpToActivity(Intent intent, int action) {
        // Codes of 16 or less, and codes without a case below, start nothing.
        if (action > 0x10) {
            Class<?> cls = null;

            if (intent == null) {
                intent = new Intent();
            }
            switch (action) {
                case GlobalVar.LOGIN_ACTIVITY:
                    cls = LoginActivity.class;
                    break;
                case GlobalVar.SYSMESSGE_LISTACTIVITY:
                    cls = SysMessageListActivity.class;
                    break;
                case GlobalVar.MESSAGEBOX_ACTIVITY:
                    cls = MessageBoxActivity.class;
                    break;
                case GlobalVar.SYSMESSGE_ACTIVITY:
                    cls = SysMessageActivity.class;
                    break;
                case GlobalVar.CALENDAR_ACTIVITY:
                    cls = CalendarActivity.class;
                    break;
                case GlobalVar.ACTION_NOTIFY_CHAT_ACTIVITY:
                    cls = ChatActivity.class;
                    break;
                case GlobalVar.PROJECT_DETAIL_ACTIVITY:
                    cls = ProjectDetailActivityV2.class;
                    break;
                case GlobalVar.OFFLINE_DIALOG_ACTIVITY:
                    cls = DialogActivity.class;
                    break;
                case GlobalVar.MEETING_DETAIL_ACTIVITY:
                    cls = MeetingDetailActivity.class;
                    break;
                default:
                    break;
            }

            if (cls != null) {
                intent.setClass(this, cls);
                // A Service context needs NEW_TASK to start an activity. setFlags replaces any
                // flags already on the incoming intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns true only when this app's process is found with an importance other than FOREGROUND.
     * If the process is not in the list, this returns false.
     */
    public boolean isBackground() {
        ActivityManager amn = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = amn.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProceess : list) {
            if (appProceess.processName.equals(getPackageName())) {
                Log.i(getPackageName(), "此appimportace =" + appProceess.importance + ",getClass().getName()=" + getClass().getName());

                if (appProceess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(getPackageName(), "处于后台" + appProceess.processName);
                    return true;
                } else {
                    Log.i(getPackageName(), "处于前台" + appProceess.processName);
                    return false;
                }

            }

        }
        return false;
    }

    /**
     * Local session data and auto-login are cleared before the server call. entUserId is not
     * cleared here because loginOutRequest reads it first and clears it there.
     */
    private void loginOut(Intent intent) {
        //在处理方法中，取消登陆状态
        GlobalVar.setLogin(false);

        //极光推送 停止推送
        JPushInterface.stopPush(this);

        //设置不再自动登陆
        setLoginFlag(0);

        //清空个人数据
        GlobalVar.setEntId("");
        GlobalVar.setName("");
        GlobalVar.setAvatar("");
        GlobalVar.setTokenWithDb("");
        //注销时将roleCode也置空
        GlobalVar.setRolesCode("");

        //通知停止日历服务
        stopCalendar();
        loginOutRequest();
    }


    private void loginOutRequest() {

        AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
            int count = 0;

            @Override
            protected String doInBackground(Object... params) {
                WSUrl wsUrl = WSUrl.getInstance();
                String url = wsUrl.systemLoginURL();
                String method = "LoginOut";
                WebServiceRequest wr = new WebServiceRequest(url, method);
                HashMap<String, Object> map = new HashMap<>();
                //获取注册推送的JPushTag
                String jPushTag = LtoolsApplication.getJPushTag(LtoolsService.this);
                map.put("jPushTag", jPushTag);
                //获取当前系统账号并清空
                String eeid = GlobalVar.getEntUserId();
                GlobalVar.setEntUserId("");
                map.put("eeId", eeid);

                // Stops at the first non-null response, after at most TRY_CONNECT_COUNT attempts
                // (3 gives 3 tries). If every attempt fails, nothing is reported.
                while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
                    if (wr.request(map) != null) {
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs whatever the outcome, which ends the service and unregisters the receiver
                // in onDestroy.
                stopSelf();
            }
        };
        asyncTask.execute();
    }

    private void setLoginFlag(int flagValue) {
        SharedPreferences share = getSharedPreferences("Application", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("AUTO_LOGIN", flagValue);
        editor.commit();
    }

    private void stopCalendar() {
        sendBroad("ltools.app.quit");
    }

    private void reconnectSignalR() {
        sendBroad("RECONNECT_SIGNALR");
    }

    /**
     * These broadcasts stay in this process, so only LocalBroadcastManager receivers see them.
     */
    private void sendBroad(String action) {
        if (action == null || action.isEmpty()) {
            return;
        }

        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 判断当前网络状态
     */
    private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //检查网络连接变更状态
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            // No active network, or one that is not available, counts as disconnected and shows a
            // toast.
            if (networkInfo != null && networkInfo.isAvailable()) {
                // networkState briefly holds a ConnectivityManager type, then a TelephonyManager
                // subtype, before the final NETSTATE_ value is assigned.
                networkState = networkInfo.getType();
                if (networkState == ConnectivityManager.TYPE_MOBILE) {
                    //移动网络，按子类型区分网速
                    networkState = networkInfo.getSubtype();
                    // HSDPA, HSPA, HSUPA, EHRPD, EVDO_B, HSPAP and LTE count as NORMAL. UMTS,
                    // IDEN, the older subtypes and any unknown subtype count as LOW.
                    switch (networkState) {
                        case (TelephonyManager.NETWORK_TYPE_1xRTT):
                            networkState = NETSTATE_LOW;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_CDMA):
                            networkState = NETSTATE_LOW;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_EDGE):
                            networkState = NETSTATE_LOW;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_EVDO_0):
                            networkState = NETSTATE_LOW;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_EVDO_A):
                            networkState = NETSTATE_LOW;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_GPRS):
                            networkState = NETSTATE_LOW;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_HSDPA):
                            networkState = NETSTATE_NORMAL;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_HSPA):
                            networkState = NETSTATE_NORMAL;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_HSUPA):
                            networkState = NETSTATE_NORMAL;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_UMTS):
                            networkState = NETSTATE_LOW;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_EHRPD):
                            networkState = NETSTATE_NORMAL;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_EVDO_B):
                            networkState = NETSTATE_NORMAL;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_HSPAP):
                            networkState = NETSTATE_NORMAL;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_IDEN):
                            networkState = NETSTATE_LOW;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_LTE):
                            networkState = NETSTATE_NORMAL;
                            break;
                        default:
                            networkState = NETSTATE_LOW;

                    }//end switch
                }//end if typemobile
                else if (ConnectivityManager.TYPE_WIFI == networkState || ConnectivityManager.TYPE_ETHERNET == networkState) {
                    networkState = NETSTATE_NORMAL;
                } else {
                    Toast.makeText(LtoolsService.this, "网络已断开!", Toast.LENGTH_SHORT).show();
                    networkState = NETSTATE_DISCONNECTED;
                }

            }//end check cuurent netstate
            else {
                networkState = NETSTATE_DISCONNECTED;
                Toast.makeText(LtoolsService.this, "网络已断开!", Toast.LENGTH_SHORT).show();
            }
            // Every connected state resends the connectivity intent under the chat refresh action.
            if (networkState != NETSTATE_DISCONNECTED) {
                intent.setAction("CHAT_ACTIVIY_REFRSH_LIST");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            GlobalVar.logger.i("networkState=" + networkState);
        }
    };
}
