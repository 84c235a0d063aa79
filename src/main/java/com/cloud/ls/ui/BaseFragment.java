/*
 * Base class for support-library fragments. On attach, before handing on to the framework's
 * onAttach, it copies the signed-in user's session values from GlobalVar and takes the application
 * context and its resources. The toast helpers and closeInput depend on those fields, so they work
 * only after the fragment has been attached.
 */
package com.cloud.ls.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Base Fragment 封装了所有Fragment需要用到的共同属性和方法
 */
public class BaseFragment extends Fragment {
    public Context mContext;
    public Gson mGson = new Gson();
    public ProgressBar progress_bar;
    public CustomProgressDialog mCustomProgressDialog;
    public Button btn_back;
    public Resources mResources;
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
    public void onAttach(Activity activity) {
        mEntUserId = GlobalVar.getEntUserId() ;
        // Uses the application context instead of the host activity, so toasts and resources keep
        // no reference to the activity.
        mContext = LtoolsApplication.getContext();
        mToken = GlobalVar.getToken() ;
        mDbName = GlobalVar.getDBName() ;
        mEntId = GlobalVar.getEntId() ;
        mName = GlobalVar.getName();
        mAvatar = GlobalVar.getAvatar() ;
        mTokenWithDb = GlobalVar.getTokenWithDb() ;
        mRolesCode = GlobalVar.getRolesCode() ;
        mRoles = GlobalVar.getRoles();
        mResources = mContext.getResources() ;
        super.onAttach(activity);
    }

    /**
     * 统一提示信息显示，吐出Toast
     * @param strMsg
     */
    protected void toastMsg(String strMsg) {
        // Null or empty text is skipped, so no blank toast is shown.
        if (strMsg != null && !strMsg.isEmpty())
            Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
    }
    /**
     * 关闭输入法
     */
    public void closeInput() {
        // Only the input method service comes from the application context; if the fragment is
        // detached, getActivity is null and the keyboard is left as it is.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // mContext 是 Application，焦点须从宿主 Activity 获取
        Activity activity = getActivity();
        View view = activity != null ? activity.getCurrentFocus() : null;
        if (view != null) {
            //关闭软键盘
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * 统一提示信息显示，吐出Toast
     *
     * @param nResId
     */
    protected void toastMsg(int nResId) {
        // Resolves the id through mResources, which is set in onAttach, and then reuses the string
        // overload, so empty text is skipped too.
        String strMsg = mResources.getString(nResId);
        toastMsg(strMsg);
    }
}
