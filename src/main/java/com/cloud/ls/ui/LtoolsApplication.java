/*
 * Application subclass that sets up process-wide state in onCreate: a Volley request queue, a
 * static application context, DBManager, the Baidu map SDK and Bugly crash reporting. Static
 * getters hand these out. They also open two DAO-backed databases, "CallRecDB" and
 * "UserDefaultValue", on first use, each with one cached master and session. createDb only makes
 * sure the three database files exist, opening and closing each helper in turn.
 */
package com.cloud.ls.ui;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.sqlite.DatabaseHelper;
import com.cloud.ls.sqlite.callrec.DaoMaster;
import com.cloud.ls.sqlite.callrec.DaoSession;
import com.cloud.ls.util.DeviceUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class LtoolsApplication extends Application {
    public static String mJPushTag;
    private static RequestQueue queue;
    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static Context context;
    private static DaoMaster customerCallRecDaoMaster;
    private static DaoSession customerCallRecDaoSession;
    private static com.cloud.ls.bean.DaoMaster userdefaultValueRecDaoMaster;
    private static com.cloud.ls.bean.DaoSession userdefaultValueDaoSession;
    public static RequestQueue getQueue() {
        return queue;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The tag is computed once and cached in a static field; later calls ignore their context
     * argument.
     */
    public static String getJPushTag(Context context) {
        DeviceUtil deviceUtil;
        if (mJPushTag == null) {
            deviceUtil = new DeviceUtil();
            mJPushTag = deviceUtil.getJPushTag(context);
        }
        return mJPushTag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue is built only once per process, so every caller of getQueue shares it.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        // context is stored before DBManager and the static database helpers, which depend on it,
        // are used.
        context = this;
        DBManager.getInstant(context) ;
        SDKInitializer.initialize(this);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reports are delayed by 2000 ms after start-up.
        strategy.setAppReportDelay(2000);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }
    //创建数据库
    public static void createDb(){
        //创建app数据库
        DatabaseHelper Helpe = new DatabaseHelper(context, "Ltools_1_1");
        // Opening a writable database creates the file and its tables if they are missing; closing
        // it straight away leaves no handle open. Relies on the static context, so it must run
        // after onCreate.
        Helpe.getWritableDatabase();
        Helpe.close();
        //创建通话记录库（通话记录表）
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "CallRecDB", null);
        helper.getWritableDatabase();
        helper.close();
        //创建用户默认值库（用户默认值表）
        com.cloud.ls.bean.DaoMaster.DevOpenHelper helper1 = new com.cloud.ls.bean.DaoMaster.DevOpenHelper(context,"UserDefaultValue", null);
        helper1.getWritableDatabase();
        helper1.close();
    }
    public static DaoMaster getCustomerCallRecDaoMaster(Context context) {
        if (customerCallRecDaoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "CallRecDB", null);
            // Built once from a writable database that stays open for the life of the process; the
            // context passed on later calls is not used.
            customerCallRecDaoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return customerCallRecDaoMaster;
    }

    public static DaoSession getCustomerCallRecDaoSession(Context context) {
        if (customerCallRecDaoSession == null) {
            if (customerCallRecDaoMaster == null) {
                customerCallRecDaoMaster = getCustomerCallRecDaoMaster(context);
            }
            // The session is created once from the cached master, and every later call returns
            // that same session.
            customerCallRecDaoSession = customerCallRecDaoMaster.newSession();
        }
        return customerCallRecDaoSession;
    }

    public static com.cloud.ls.bean.DaoMaster getUserdefaultValueRecDaoMaster(Context context) {
        if (userdefaultValueRecDaoMaster == null) {
            com.cloud.ls.bean.DaoMaster.DevOpenHelper helper = new com.cloud.ls.bean.DaoMaster.DevOpenHelper(context, "UserDefaultValue", null);
            // Built once on first call and cached, like the call-record master, with its database
            // kept open.
            userdefaultValueRecDaoMaster = new com.cloud.ls.bean.DaoMaster(helper.getWritableDatabase());
        }
        return userdefaultValueRecDaoMaster;
    }

    public static com.cloud.ls.bean.DaoSession getUserDefaultValueDaoSession(Context context) {
        if (userdefaultValueDaoSession == null) {
            if (userdefaultValueRecDaoMaster == null) {
                userdefaultValueRecDaoMaster = getUserdefaultValueRecDaoMaster(context);
            }
            // The session is created once and then reused for every later call.
            userdefaultValueDaoSession = userdefaultValueRecDaoMaster.newSession();
        }
        return userdefaultValueDaoSession;
    }
}
