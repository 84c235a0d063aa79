/*
 * Base class for plain activities. On create it hides the title bar, records the activity in
 * ActivityInstance, copies the signed-in user's session values from GlobalVar into public fields,
 * and registers for the local "ltools.app.quit" broadcast, which finishes it. onDestroy undoes
 * both the receiver registration and the record. On resume it checks two flags held by
 * LtoolsService; when one is set it clears it and asks the service to show the offline dialog or
 * go back to login. Subclasses also share the back-key behaviour, closeInput and the toast
 * helpers.
 */
package com.cloud.ls.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Base Activity 封装了所有Activity需要用到的共同属性和方法
 */
public class BaseActivity extends Activity {
    public Context mContext;
    public Gson mGson = new Gson();
    public CustomProgressDialog mCustomProgressDialog;

    public Button btn_back;
    public Resources mResources;
    public ProgressBar progress_bar;
    public String mEntUserId;
    public String mToken;
    public String mEntId;
    public String mName;
    public String mAvatar;
    public String mDbName;
    public String mTokenWithDb;
    public String mRolesCode;
    public ArrayList<Integer> mRoles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before any content is set, so subclasses must
        // call setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        ActivityInstance.getInstant().add(this);
        mResources = getResources();
        // Session values are copied once here, so this activity does not see later changes in
        // GlobalVar until it is created again.
        mEntUserId = GlobalVar.getEntUserId();
        mEntId = GlobalVar.getEntId();
        mName = GlobalVar.getName();
        mAvatar = GlobalVar.getAvatar();
        mTokenWithDb = GlobalVar.getTokenWithDb();
        mDbName = GlobalVar.getDBName();
        mRolesCode = GlobalVar.getRolesCode();
        mRoles = GlobalVar.getRoles();
        mToken = GlobalVar.getToken() ;
        // Pairs with stopReceiver in onDestroy; without that call the receiver would stay
        // registered after the activity is gone.
        initKillReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 关闭输入法
     */
    public void closeInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            //关闭软键盘
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopReceiver();
        ActivityInstance.getInstant().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before it is acted on, so the dialog or the login redirect happens
        // once, in whichever base activity resumes first.
        if (LtoolsService.isShownDialogActivity()) {//打开提示窗
            LtoolsService.setShownDialogActivity(false);
            showDialogActivity();
        }
        if(LtoolsService.isReLogin()){
            LtoolsService.setReLogin(false);
            backToLoginActivity();
        }
    }
    /**
     * 回到登录界面
     */
    protected void backToLoginActivity(){
        // Reuses this activity's own launch intent with its extras, points it at LtoolsService
        // with the login action, and then finishes this screen.
        final Intent intent = getIntent();
        intent.setClass(this, LtoolsService.class);
        intent.putExtra("ACTION", GlobalVar.LOGIN_ACTIVITY);
        startService(intent);
        finish();
    }
    /**
     * Works like backToLoginActivity but passes the calendar action and adds a slide-in animation
     * after finishing.
     */
    protected void jumpToCalendarActivity(){
        final Intent intent = getIntent();
        intent.setClass(this, LtoolsService.class);
        intent.putExtra("ACTION", GlobalVar.CALENDAR_ACTIVITY);
        startService(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    }


    /**
     * 打开提示窗
     */
    protected void showDialogActivity() {

        Intent intent = new Intent(this, LtoolsService.class);
        intent.putExtra("ACTION", GlobalVar.OFFLINE_DIALOG_ACTIVITY);
        startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this activity with the back animation and consumes the event, so
        // the default back handling in super is never reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听程序退出
     */
    protected BroadcastReceiver destoryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "ltools.app.quit" action does anything: the activity finishes with a push
            // animation.
            if (intent != null) {
                String strAction = intent.getAction();
                if ("ltools.app.quit".equals(strAction)) {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                } else if ("ltools.app.quit".equals(strAction)) {

                }
            }
        }
    };
    /**
     * 初始化销毁 activity 的接受器的方法
     */
    protected void initKillReceiver() {
        // A local broadcast reaches receivers in this process only, so one "ltools.app.quit"
        // broadcast closes every open screen registered this way.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("ltools.app.quit");
        localBroadcastManager.registerReceiver(destoryReceiver, intentFilter);
    }


    /**
     * 注销接收器
     */
    protected void stopReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(destoryReceiver);
    }

    /**
     * 统一提示信息显示，吐出Toast
     *
     * @param strMsg
     */
    protected void toastMsg(String strMsg) {
        // Null or empty text is ignored, so callers can pass unchecked messages.
        if (strMsg != null && !strMsg.isEmpty())
            Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 统一提示信息显示，吐出Toast
     *
     * @param nResId
     */
    protected void toastMsg(int nResId) {
        // mResources is set in onCreate, so this overload works only after that point.
        String strMsg = mResources.getString(nResId);
        toastMsg(strMsg);
    }

    protected SparseArray<String> methodList;
}
