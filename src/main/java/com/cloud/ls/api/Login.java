/*
 * Logs the user back in from credentials saved in the Application shared preferences. The saved
 * AUTO_LOGIN mode chooses between the phone-number login and the user-name login web API. On a
 * successful reply it copies the session fields into both the hosting CalendarActivity and
 * GlobalVar, marks the session as logged in, and then notifies the listener. Callers construct it
 * with a CalendarActivity, set the listener, and then call autoLogin.
 */
package com.cloud.ls.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.cloud.ls.bean.LoginResult;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.listener.OnLoginResultListener;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 公共模块：保持用户或手机登录
 */
public class Login {

    private Context context = null;
    private String name = null;
    private String password = null;

    /**
     * This is the same object as context, cast once in getPassword. The response handlers write
     * session fields straight into it.
     */
    private CalendarActivity ca = null;

    /**
     * Saved login mode: 0 or absent means no auto login, 1 means phone login, 2 means user-name
     * login. Any other value does nothing.
     */
    private int loginFlag;

    private final int forced = 1; //是否强制操作,1为强制

    private OnLoginResultListener onLoginResultListener;

    /**
     * Preferences are read once in the constructor, so credentials saved later are not seen by
     * this instance.
     */
    public Login(Context context) {
        this.context = context;
        getPassword();
    }

    public void setOnLoginResultListener(OnLoginResultListener onLoginResultListener){
        this.onLoginResultListener=onLoginResultListener;
    }

    private void getPassword() {
        SharedPreferences sp = context.getSharedPreferences("Application", Context.MODE_PRIVATE);
        password = sp.getString("pwd", "");
        name = sp.getString("name", "");
        //读取自动登录方式
        loginFlag = sp.getInt("AUTO_LOGIN", 0);

        // Throws ClassCastException unless the context is a CalendarActivity, so this class can
        // only be built from that screen.
        ca = (CalendarActivity) context;
    }

    public void autoLogin() {
        //1: 手机号登录, 2: 用户名登录
        if (loginFlag > 0)
            switch (loginFlag) {
                case 1:
                    userSignByTel();
                    break;
                case 2:
                    login();
                    break;
            }
    }

    private void login() {
        // getString defaults to an empty string, so this check does not stop a login attempt with
        // empty saved credentials.
        if (name != null && password != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("name", name);
            params.put("password", password);
            params.put("forced", forced);

            WebApi login = new WebApi(params, "Login");

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    // Only whether a reply arrived is logged, not its content.
                    GlobalVar.logger.i("login=" + (json == null ? "null" : "received"));

                    if (json == null)
                        return;

                    String r = json.toString();
                    Gson gson = new Gson();
                    LoginResult returnInfo = gson.fromJson(r, LoginResult.class);
                    // The user-name login treats Code 4 as success, while the phone login treats
                    // Code 1 as success. Any other code leaves all state unchanged and the
                    // listener is not called.
                    if (4 == returnInfo.Code) {

                        ca.mEntUserId = (returnInfo.EntUserId);
                        GlobalVar.setEntUserId(returnInfo.EntUserId);
                        ca.mEntId = returnInfo.EntId;
                        GlobalVar.setEntId(returnInfo.EntId);
                        ca.mAvatar = returnInfo.Avatar;
                        GlobalVar.setAvatar(returnInfo.Avatar);
                        ca.mName = returnInfo.Name;
                        GlobalVar.setName(returnInfo.Name);
                        ca.mToken = returnInfo.Token;
                        GlobalVar.setToken(returnInfo.Token);
                        ca.mDbName = returnInfo.DBName;
                        GlobalVar.setDBName(returnInfo.DBName);
                        // RolesCode is stored as its Gson JSON text, the same string in both
                        // places.
                        ca.mRolesCode = gson.toJson(returnInfo.RolesCode);
                        GlobalVar.setRolesCode(ca.mRolesCode);
                        //会话
                        GlobalVar.setLogin(true);

                        GlobalVar.logger.i("EntUserId=" + GlobalVar.getEntUserId());

                        if (onLoginResultListener !=null){
                            onLoginResultListener.onLogin();
                        }
                    }
                }
            };


            Response.ErrorListener errorListener = null;

            login.request(responseListener, errorListener);
        }

    }

    private void userSignByTel() {
        if (name != null && password != null) {
            HashMap<String, Object> params = new HashMap<>();
            // The saved name preference is sent as the phone number. The enterprise id is read
            // from GlobalVar, so whatever GlobalVar holds at this point is sent.
            params.put("tel", name);
            params.put("entId", GlobalVar.getEntId());
            params.put("password", password);
            params.put("forced", forced);

            WebApi loginByTel = new WebApi(params, "LoginByTel");

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    GlobalVar.logger.i("userSignByTel=" + (json == null ? "null" : "received"));

                    if (json == null)
                        return;

                    String r = json.toString();
                    Gson gson = new Gson();
                    LoginResult returnInfo = gson.fromJson(r, LoginResult.class);
                    if (1 == returnInfo.Code) {

                        ca.mEntUserId = (returnInfo.EntUserId);
                        GlobalVar.setEntUserId(returnInfo.EntUserId);
                        ca.mEntId = returnInfo.EntId;
                        GlobalVar.setEntId(returnInfo.EntId);
                        ca.mAvatar = returnInfo.Avatar;
                        GlobalVar.setAvatar(returnInfo.Avatar);
                        ca.mName = returnInfo.Name;
                        GlobalVar.setName(returnInfo.Name);
                        ca.mToken = returnInfo.Token;
                        GlobalVar.setToken(returnInfo.Token);
                        ca.mDbName = returnInfo.DBName;
                        GlobalVar.setDBName(returnInfo.DBName);
                        ca.mRolesCode = gson.toJson(returnInfo.RolesCode);
                        GlobalVar.setRolesCode(ca.mRolesCode);
                        //会话
                        GlobalVar.setLogin(true);

                        // The listener fires only after GlobalVar and the activity fields are
                        // filled, so it can read the new token and ids.
                        if (onLoginResultListener !=null)
                         onLoginResultListener.onLogin();
                    }
                }
            };

            Response.ErrorListener errorListener = null;

            loginByTel.request(responseListener, errorListener);
        }
    }
}
