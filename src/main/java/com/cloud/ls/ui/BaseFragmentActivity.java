/*
 * Base class for support FragmentActivity screens, mirroring BaseActivity. onCreate hides the
 * title, records the activity in ActivityInstance, loads session values through initData and
 * registers for the local "ltools.app.quit" broadcast; onDestroy reverses the registration and the
 * record. onStart sends the user to login when no user id was loaded. onResume acts on the
 * offline-dialog and re-login flags of LtoolsService in the same clear-then-act order as
 * BaseActivity.
 */
package com.cloud.ls.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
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
import com.cloud.ls.ui.activity.LoginActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * FragmentActivity的基类
 */
public class BaseFragmentActivity extends FragmentActivity{
    public Context mContext ;
    public Gson mGson = new Gson();
    
    public CustomProgressDialog mCustomProgressDialog;
    public Button btn_back;
    public Resources mResources ;
    public ProgressBar progress_bar ;
    public String mEntUserId ;
    public String mToken ;
    public String mEntId ;
    public String mName ;
    public String mAvatar;
    public String mDbName ;
    public String mTokenWithDb;
    public String mRolesCode;
    public ArrayList<Integer> mRoles;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this ;
        mResources = getResources() ;
        // The no-title feature is requested before any content exists; subclasses must set their
        // layout only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityInstance.getInstant().add(this);
        initData();
        initKillReceiver() ;
    }
    
    /**
     * Public and separate from onCreate, so a subclass can call it again to refresh the copied
     * session values from GlobalVar.
     */
    public void initData() {
        mEntUserId = GlobalVar.getEntUserId();
        mToken = GlobalVar.getToken() ;
        mDbName = GlobalVar.getDBName() ;
        mEntId = GlobalVar.getEntId() ;
        mName = GlobalVar.getName();
        mAvatar = GlobalVar.getAvatar();
        mTokenWithDb = GlobalVar.getTokenWithDb() ;
        mRolesCode = GlobalVar.getRolesCode() ;
        mRoles = GlobalVar.getRoles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopReceiver() ;
        ActivityInstance.getInstant().removeActivity(this);
    }
    @Override
    protected void onStart() {
        // A null user id from initData means there is no session: the screen finishes,
        // LoginActivity is opened, and LtoolsService gets ACTION_DEAD_NULL. super.onStart still
        // runs afterwards, because the framework requires it.
        if(mEntUserId == null){
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            Intent service = new Intent(this, LtoolsService.class);
            service.putExtra("ACTION", GlobalVar.ACTION_DEAD_NULL);
            startService(service);
        }
        super.onStart();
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
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so that only one resuming screen opens the dialog.
        if(LtoolsService.isShownDialogActivity()) {//打开提示窗
            LtoolsService.setShownDialogActivity(false);
            showDialogActivity() ;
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
        // with the login action, then closes this screen.
        final Intent intent = getIntent();
        intent.setClass(this, LtoolsService.class);
        intent.putExtra("ACTION", GlobalVar.LOGIN_ACTIVITY);
        startService(intent);
        finish();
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

        // Back always finishes this screen with the back animation and consumes the key; other
        // keys go to the default handling.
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
            if (intent != null) {
                String strAction = intent.getAction();
                // On the quit action this screen finishes with a push animation; other actions are
                // ignored.
                if ("ltools.app.quit".equals(strAction)) {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                }
            }
        }
    };
    /**
     * 初始化销毁 activity 的接受器的方法
     */
    protected void initKillReceiver() {
        // The receiver is registered on the in-process LocalBroadcastManager, so only
        // "ltools.app.quit" sent through that manager reaches it.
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
        // Null or empty messages produce no toast.
        if (strMsg != null && !strMsg.isEmpty())
            Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 统一提示信息显示，吐出Toast
     *
     * @param nResId
     */
    protected void toastMsg(int nResId) {
        // mResources is set in onCreate, so this works only after that point.
        String strMsg = mResources.getString(nResId);
        toastMsg(strMsg);
    }
}
