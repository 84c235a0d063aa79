/*
 * Runs the sign-in screen: it restores saved credentials, signs users in by account name or by
 * mobile number, and handles automatic re-login, forced login, company selection and password
 * recovery. onCreate chooses the path: the user guide on first launch, otherwise the layout,
 * server URL lookup, view wiring and, when "remember password" is set, an automatic login. Both
 * login methods post requests through WebApi and branch on the numeric Code in the parsed
 * LoginResult. The "Application" SharedPreferences file is shared by every step: it holds the
 * saved name, password, enterprise id, remember flag, auto-login mode and the session fields
 * written after a successful login. The isDestroy field stops late network callbacks from touching
 * a destroyed screen.
 */
package com.cloud.ls.ui.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cloud.R;
import com.cloud.ls.api.CheckAppUpdate;
import com.cloud.ls.api.EnterpriseListAccess;
import com.cloud.ls.api.PasswordReget;
import com.cloud.ls.api.ReGetCaptcha;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Enterprise;
import com.cloud.ls.bean.Ents;
import com.cloud.ls.bean.LoginResult;
import com.cloud.ls.bean.PopularizeEnt;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.URLResult;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.LtoolsApplication;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.MobileNumber;
import com.cloud.ls.util.Version;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * The activity keeps little state of its own beyond its widgets and two flags; login results go to
 * SharedPreferences and to the static GlobalVar.
 */
public class LoginActivity extends BaseActivity {

	private CheckBox cb_remember_password;
	private EditText et_name;
	private EditText et_password;
	
	private Button btn_login;
	private ImageView iv_logo;

	private TextView tv_register;

    private TextView tv_forget_password;
	private TextView tv_online_help;

	private TextView tv_version_lab;
	private TextView tv_version_content;
    /**
     * Set by companyListTel when the chosen company carries the phone-verification suffix, and
     * read by the next successful userSignByTel reply, which sends the user to
     * ResetPasswordActivity instead of finishing the login and then clears the flag.
     */
    private boolean verifyFlag = false; // 是否是手机验证的企业
    /**
     * Set in onDestroy; network and AsyncTask callbacks check it before parsing replies or showing
     * dialogs, because those callbacks can arrive after the activity is gone.
     */
    private boolean isDestroy;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog is created before any login call, because autoLogin below can start a request
		// during onCreate, and the response listeners dismiss or cancel this dialog.
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		// 清除所有通知
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification posted by this app as soon as the login screen opens.
		nm.cancelAll();

		// 已有登录信息时直接跳转
		if (GlobalVar.isLogin()) {

			// Even when already logged in, the remembered credentials are sent again through
			// autoLogin, and Splash is started on top of this screen. The layout is still inflated
			// below, so the login form exists when a login reply arrives.
			if (passwordState()) {
				autoLogin();
                jumpToSplash();
			}

            setContentView(R.layout.activity_login);

			getUrl();
			initView();

		} else {

			// IS_FIRST_TIME is only read here; while it is missing or 0 each launch goes to the
			// user guide and this activity finishes.
			if (isFirstTime()) {
				jumpToUserGuideActivity();
			} else {
				setContentView(R.layout.activity_login);
                // Splash is started before the views are wired and before the optional auto login,
                // so it is shown on every non-first launch whether or not a password is
                // remembered.
                jumpToSplash();
				getUrl();
				initView();

				// autoLogin runs after initView, so restoreLoginInfo has already filled the name
				// and password fields from the same preferences.
				if (passwordState()) {
					autoLogin();
				}
			}
		}
	
	}

	/**
	 * 是否是第一次打开，是的话，跳转到欢迎页 0，第1次进入系统。1，非第1次进入系统。初始状态为0。
	 */
	private boolean isFirstTime() {
		// Returns true unless IS_FIRST_TIME holds a positive value; a missing key reads as 0, so a
		// fresh install counts as the first time.
		boolean isFirst = true;

		SharedPreferences sp = getSharedPreferences("Application", MODE_PRIVATE);
		int count = sp.getInt("IS_FIRST_TIME", 0);

        if (count > 0) {
			isFirst = false;
		}

		return isFirst;
	}
	
	/**
	 * 跳转到使用指南页
	 */
	private void jumpToUserGuideActivity() {
		Intent intent = new Intent(this,UserGuideActivity.class);
		startActivity(intent);
		// Finishing here removes the login screen from the back stack, so Back from the guide does
		// not return to it.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

    /**
     * 非第一次进入，都跳转到非登录的Activity
     */
    private void jumpToSplash() {
        // Splash is started without finishing this activity, so the login screen stays under it.
        Intent intent = new Intent(LoginActivity.this, Splash.class);

        startActivity(intent);
    }

	/**
	 *判断是否记住密码
	 */
	private boolean passwordState() {
		// Reads the same REMEBER key that the checkbox listener writes; it defaults to false when
		// never set.
		SharedPreferences sp = getSharedPreferences("Application", MODE_PRIVATE);
		return sp.getBoolean("REMEBER", false);
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_discussion_name);
		et_password = (EditText) findViewById(R.id.et_password);
		cb_remember_password = (CheckBox) findViewById(R.id.cb_remember_the_password);
		// The listener is registered before restoreLoginInfo calls setChecked, so restoring the
		// saved state fires it and writes the same value back to REMEBER.
		cb_remember_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				SharedPreferences sp = getSharedPreferences("Application", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("REMEBER", isChecked);
				editor.commit();

			}
		});
		
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The name is trimmed before use but the password is sent exactly as typed, so
                // spaces in it are kept.
                String name = et_name.getText().toString().trim();
                String password = et_password.getText().toString();

                try {
                    // A name that MobileNumber accepts as a phone number goes to the phone login
                    // with no enterprise id and forced = 0; anything else goes to the account
                    // login.
                    if (MobileNumber.isMobileNO(name)) {
                        userSignByTel(name, password, null, 0);
                    } else {
                        login(name, password, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
		
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, EnterpriseRegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The logo opens this address in whatever app handles ACTION_VIEW for web links.
				String url = "http://www.vendor.example/";
				openWebpageByUrl(url);
			}
		});
		
		tv_online_help = (TextView) findViewById(R.id.tv_online_help);
		tv_online_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,SystemHelpAvtivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
		// 版本更新
		tv_version_lab = (TextView) findViewById(R.id.tv_version_lab);
		tv_version_content = (TextView) findViewById(R.id.tv_version_content);
		// Only the local version is shown at start; the server is asked for the newest version
		// when the label or the value is tapped.
		String localVerNo = Version.getLocalVersion(this);
		tv_version_content.setText(localVerNo);
		
		// One listener object is shared by the label and the value, so a tap on either runs the
		// same version check.
		View.OnClickListener versionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVersion();
			}
		};
		
		tv_version_lab.setOnClickListener(versionListener);
		tv_version_content.setOnClickListener(versionListener);

        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.title_alert);
                String message = getResources().getString(R.string.toast_reset_confirmation);
                String ok = getResources().getString(R.string.btn_ok);

                DialogUtils.getAlertDialog(LoginActivity.this, true)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The name field doubles as the phone number for recovery; if it
                                // is empty after trimming, confirming the dialog does nothing.
                                String loginName = et_name.getText().toString().trim();

                                if (!loginName.isEmpty()) {
                                    accessEnterpriseByTel(loginName);
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });

		// Runs last, after every view above has been found, because it writes into the name,
		// password and checkbox views.
		restoreLoginInfo();
	}

	/**
	 * Version Update
	 */
	private void getVersion() {
		// Checks for a newer version on a background thread and reports the result as a toast.
		new AsyncTask<Object, Void, String>() {
			// Per-task attempt counter: check() is called at most TRY_CONNECT_COUNT times,
			// stopping at the first non-null reply. If TRY_CONNECT_COUNT were 3, three null
			// replies in a row would end in the "cannot connect" toast.
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
                CheckAppUpdate checkAppUpdate = new CheckAppUpdate();
                // 验证次数
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {

					result = checkAppUpdate.check();
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					toastMsg(R.string.toast_can_not_connect);
				} else {

					// Expects a reply shaped like "version|rest"; only the text before the first
					// bar is shown. For "2.1.0|notes" the toast is the newest-version string
					// followed by "2.1.0".
					int index = result.indexOf("|", 0);
					String verNo = result.substring(0, index);

					String stVersion = mResources
							.getString(R.string.toast_newst_version);
					StringBuilder builder = new StringBuilder(stVersion);
					builder.append(verNo);
					stVersion = builder.toString();
					toastMsg(stVersion);

				}

			}

		}.execute();

	}

	private void openWebpageByUrl(String url) {
		// Hands the URL to the system; no check is made that an app can handle it.
		Intent  intent_web = new Intent(Intent.ACTION_VIEW);
		intent_web.setData(Uri.parse(url));
		startActivity(intent_web);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told about resume and pause so it can follow the activity's foreground state.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so that any callback arriving later sees the activity as gone.
        isDestroy = true;
    }

    /**
	 * 获取服务器端url
	 */
	private void getUrl() {

		// Asks the server for the endpoint URLs that the WSUrl singleton stores; the reply is
		// applied only when it arrives and the activity is still alive.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("k", "YOUR_API_KEY");
		map.put("callType", "");
		
		WebApi getPARA = new WebApi(map, "GetPara");

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i(response);

                // A null reply or a destroyed activity leaves WSUrl unchanged. Otherwise the JSON
                // is mapped to URLResult and its four URLs overwrite the singleton's values.
                if (response != null && !isDestroy) {
                    String result = response.toString();
                    URLResult urlResult = mGson.fromJson(result, URLResult.class);
                    WSUrl wsUrl = WSUrl.getInstance();

                    wsUrl.setWS_URL(urlResult.WebserviceUrl);
                    wsUrl.setSIGNALR_RUrl(urlResult.SignalRUrl);
                    wsUrl.setWEBAPP_URL(urlResult.WebAppUrl);
                    wsUrl.setWEBAPI_URL(urlResult.WebAPIUrl);
                }
            }
		};

		// No error listener is passed, so a failed lookup shows nothing to the user.
		getPARA.request(responseListener, null);
	}

	// 恢复存放在本地的登录信息
	private void restoreLoginInfo() {
		SharedPreferences sp = getSharedPreferences("Application",
				MODE_PRIVATE);

		// The saved name is shown even when the password is not remembered.
		String usernameContent = sp.getString("name", "");
		et_name.setText(usernameContent);

		// The password field is filled only when REMEBER is true; otherwise it is cleared
		// explicitly, so no earlier text is left in it.
		boolean remember_psd = sp.getBoolean("REMEBER", false); // 默认不记得密码
		cb_remember_password.setChecked(remember_psd);
		if (remember_psd) {
			String passwordContent = sp.getString("pwd", "");
			et_password.setText(passwordContent);
		} else {
			et_password.setText("");
		}

	}

	/**
	 * Stores the credentials that autoLogin replays. autoID is null after an account login and the
	 * enterprise id after a phone login, so a phone auto login can go straight to the right
	 * company.
	 */
	private void saveLoginInfo(String name, String password, String autoID) {

		// 将账号和密码保存到本地
		SharedPreferences sp = getSharedPreferences("Application",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", name);
		editor.putString("pwd", password);
		editor.putString("alid", autoID);
		editor.commit();
	}

	/**
	 * 用户登录 
	 * 账号登录方式
	 * @param name 用户名
	 * @param password 密码
	 * @param forced 0 非强制登录；1 强制 登录
	 * 
	 */
	private void login(final String name, final String password, final int forced) {
        // Account-name login. forced is 0 on the first try and 1 when the server has reported an
        // active session and the user, or a matching push tag, allows replacing it.
        mCustomProgressDialog.show();

        // A null name or password sends no request.
        if (name != null && password != null) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", name);
            map.put("password", password);
            map.put("forced", forced);

            // The WebApi object is final so the error listener can resend the same request with
            // requestAgain.
            final WebApi login = new WebApi(map, "Login");

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed before the reply is checked, so it closes on success
                    // and on failure.
                    mCustomProgressDialog.dismiss();

                    GlobalVar.logger.i("login response received");

                    // A null reply gives a failure toast even when the activity is destroyed; the
                    // parsing branch runs only while it is still alive.
                    if (response == null) {
                        String msg = getResources().getString(R.string.toast_login_fail);
                        toastMsg(msg);

                    } else if (!isDestroy) {
                        String result = response.toString();
                        LoginResult loginResult = mGson.fromJson(result, LoginResult.class);

                        String title;
                        String message;
                        String ok;
                        String no;

                        // Reply codes handled here: 1 unknown user, 2, 3, 5 and 6 show the
                        // server's Description, 4 success, 8 session already active. Any other
                        // code matches no case and gives the user no feedback.
                        switch (loginResult.Code) {
                            // 用户名不存在
                            case 1: {
                                title = getResources().getString(R.string.title_alert);
                                message = getResources().getString(R.string.toast_username_not_exist);
                                ok = getResources().getString(R.string.btn_ok);

                                // Setting the flag to 0 turns off auto login, so a stored login
                                // that now fails is not replayed at the next start.
                                setLoginFlag(0);

                                DialogUtils.getAlertDialog(LoginActivity.this, true)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                                break;
                            }
                            // These four codes share one dialog that shows the server's own
                            // Description text.
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                                setLoginFlag(0);

                                title = getResources().getString(R.string.title_alert);
                                message = loginResult.Description;
                                ok = getResources().getString(R.string.btn_ok);

                                DialogUtils.getAlertDialog(LoginActivity.this, true)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                                break;
                            // 登录成功
                            case 4: {

                                // On success the session fields are written to the "Application"
                                // preferences and copied to GlobalVar, so other screens can read
                                // either one.
                                SharedPreferences sp = getSharedPreferences("Application",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("EntUserId", loginResult.EntUserId);
                                editor.putString("EntId", loginResult.EntId);
                                editor.putString("Avatar", loginResult.Avatar);
                                editor.putString("Name", loginResult.Name);
                                editor.putString("Token", loginResult.Token);

                                // The stored DbName is Base64 of the database name with a fixed
                                // suffix appended, while GlobalVar below gets the plain name, so
                                // the two values differ.
                                String DBName = new String(Base64
                                        .encodeBase64((loginResult.DBName + "vendor.example").getBytes()));

                                editor.putString("DbName", DBName);

                                // RolesCode and Roles are kept as JSON strings made by Gson;
                                // GlobalVar gets the same JSON for RolesCode.
                                editor.putString("RolesCode", mGson.toJson(loginResult.RolesCode));
                                editor.putString("Roles", mGson.toJson(loginResult.Roles));
                                editor.commit();

                                GlobalVar.setEntUserId(loginResult.EntUserId);
                                Log.i("AppLog", "entuserID" + GlobalVar.getEntUserId());
                                GlobalVar.setEntId(loginResult.EntId);
                                GlobalVar.setAvatar(loginResult.Avatar);
                                GlobalVar.setName(loginResult.Name);
                                GlobalVar.setToken(loginResult.Token);
                                GlobalVar.setDBName(loginResult.DBName);

                                String rolesCode = mGson.toJson(loginResult.RolesCode);
                                GlobalVar.setRolesCode(rolesCode);
                                GlobalVar.setLogin(true);

                                // When the password equals this literal, the user is sent to
                                // ResetPasswordActivity with the user id and typed name. The
                                // credentials are not saved and the auto-login flag keeps its
                                // earlier value.
                                if (password.equals("123456")) {
                                    Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);

                                    intent.putExtra("EmployeeID", loginResult.EntUserId);
                                    intent.putExtra("Name", et_name.getText().toString());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                                } else {
                                    saveLoginInfo(name, password, null);
                                    // Mode 2 tells autoLogin to replay this as an account login.
                                    setLoginFlag(2);
                                    jumpToCalendarActivity();
                                }

                                break;
                            }
                            case 8:
                                // 强制登录
                                String jPushTag = LtoolsApplication.getJPushTag(LoginActivity.this);
                                // If the stored push tag equals the returned token, the login is
                                // resent with forced = 1 without asking. Otherwise the user
                                // confirms first, and choosing no leaves the login unfinished.
                                if (jPushTag.equals(loginResult.Token)) {
                                    login(name, password, 1);
                                } else {
                                    title = getResources().getString(R.string.title_alert);
                                    message = getResources().getString(R.string.alert_force_login);
                                    ok = getResources().getString(R.string.yes);
                                    no = getResources().getString(R.string.no);

                                    DialogUtils.getAlertDialog(LoginActivity.this, true)
                                            .setTitle(title)
                                            .setMessage(message)
                                            .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    login(name, password, 1);
                                                }
                                            })
                                            .setNegativeButton(no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                                            .show();
                                }
                                break;
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                // The counter lives in this listener instance, so every login() call, including a
                // forced retry, starts with a fresh count.
                int count = 0;

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failure toast appears only once count, before increment, exceeds
                    // TRY_CONNECT_COUNT. With a value of 3, errors at counts 0 to 3 each resend
                    // the request, and the fifth error gives the toast and closes the dialog.
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        String msg = getResources().getString(R.string.toast_login_fail);
                        toastMsg(msg);
                        mCustomProgressDialog.dismiss();
                    } else {
                        login.requestAgain();
                    }
                }
            };

            login.request(responseListener, errorListener);
        }
	}

	/**
	 * 手机号码登录
	 * @param name 用户名
	 * @param password 密码
	 * @param entId 企业ID
	 * @param forced 登录标识 0 非强制登录；1 强制 登录
	 */
	private void userSignByTel(final String name, final String password, final String entId, final int forced) {

        if (name != null && password != null) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            // The number is sent under "tel", and the null or chosen enterprise id under "entId".
            map.put("tel", name);
            map.put("entId", entId);
            map.put("password", password);
            map.put("forced", forced);

            // Final for the same reason as in login: the error listener resends this exact
            // request.
            final WebApi loginByTel = new WebApi(map, "LoginByTel");

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is cancelled before the reply is checked, so it closes on every
                    // outcome.
                    mCustomProgressDialog.cancel();

                    GlobalVar.logger.i("userSignByTel response received");

                    if (response == null) {
                        String msg = getResources().getString(R.string.toast_login_fail);
                        toastMsg(msg);

                    } else if (!isDestroy) {
                        String result = response.toString();
                        LoginResult loginResult = mGson.fromJson(result, LoginResult.class);

                        String title;
                        String message;
                        String ok;
                        String no;

                        // Reply codes handled here: 1 success, 2 shows the server's Description,
                        // 3, 4 and 5 need a company choice, and 8 means a session is already
                        // active. Other codes do nothing.
                        switch (loginResult.Code) {
                            // 登录成功
                            case 1: {
                                // After a company marked for phone verification was chosen,
                                // success only opens ResetPasswordActivity; no session data is
                                // stored, and the flag is cleared so the next login behaves
                                // normally.
                                if (verifyFlag) {
                                    verifyFlag = false;
                                    Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);

                                    intent.putExtra("EmployeeID", loginResult.EntUserId);
                                    intent.putExtra("Name", name);
                                    startActivity(intent);
                                } else {

                                    // Stores the same session fields, with the same DbName
                                    // encoding, as the account login's success branch.
                                    SharedPreferences sp = getSharedPreferences("Application", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("EntUserId", loginResult.EntUserId);
                                    editor.putString("EntId", loginResult.EntId);
                                    editor.putString("Avatar", loginResult.Avatar);
                                    editor.putString("Name", loginResult.Name);
                                    editor.putString("Token", loginResult.Token);

                                    String DBName = new String(Base64.encodeBase64((loginResult.DBName + "vendor.example").getBytes()));

                                    editor.putString("DbName", DBName);

                                    editor.putString("RolesCode", mGson.toJson(loginResult.RolesCode));
                                    editor.putString("Roles", mGson.toJson(loginResult.Roles));
                                    editor.commit();

                                    GlobalVar.setEntUserId(loginResult.EntUserId);
                                    GlobalVar.setEntId(loginResult.EntId);

                                    GlobalVar.setAvatar(loginResult.Avatar);
                                    GlobalVar.setName(loginResult.Name);
                                    GlobalVar.setToken(loginResult.Token);
                                    GlobalVar.setDBName(loginResult.DBName);
                                    String rolesCode = mGson.toJson(loginResult.RolesCode);
                                    GlobalVar.setRolesCode(rolesCode);
                                    GlobalVar.setLogin(true);

                                    // The same fixed-literal check as in login; here a toast asks
                                    // the user to change the password before ResetPasswordActivity
                                    // opens.
                                    if (password.equals("123456")) {
                                        String msg = getResources().getString(R.string.toast_change_password);
                                        toastMsg(msg);

                                        Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);

                                        intent.putExtra("EmployeeID", loginResult.EntUserId);
                                        String name = et_name.getText().toString();
                                        intent.putExtra("Name", name);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                                    } else {
                                        // The enterprise id is saved as alid so that a later
                                        // autoLogin sends it and skips the company picker.
                                        saveLoginInfo(name, password, loginResult.EntId);
                                        // Mode 1 makes autoLogin replay this as a phone login.
                                        setLoginFlag(1);
                                        jumpToCalendarActivity();
                                    }
                                }

                                break;
                            }
                            case 2:
                                setLoginFlag(0);

                                title = getResources().getString(R.string.title_alert);
                                message = loginResult.Description;
                                ok = getResources().getString(R.string.btn_ok);

                                DialogUtils.getAlertDialog(LoginActivity.this, true)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                                break;
                            // Code 3 shows a toast before the company list; codes 4 and 5 go to
                            // the list directly.
                            case 3: {
                                String msg = getResources().getString(R.string.toast_self_promotion);
                                toastMsg(msg);
                                // companyListTel receives the whole reply so it can read both the
                                // company list and the list of companies needing phone
                                // verification.
                                companyListTel(name, password, loginResult);
                                break;
                            }
                            case 4:
                            case 5:
                                companyListTel(name, password, loginResult);
                                break;
                            case 8:
                                // 强制登录
                                String jPushTag = LtoolsApplication.getJPushTag(LoginActivity.this);
                                // Same forced-login rule as in login, but the retry keeps the
                                // enterprise id from this call.
                                if (jPushTag.equals(loginResult.Token)) {
                                    userSignByTel(name, password, entId, 1);
                                } else {
                                    title = getResources().getString(R.string.title_alert);
                                    message = getResources().getString(R.string.alert_force_login);
                                    ok = getResources().getString(R.string.yes);
                                    no = getResources().getString(R.string.no);

                                    DialogUtils.getAlertDialog(LoginActivity.this, true)
                                            .setTitle(title)
                                            .setMessage(message)
                                            .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    userSignByTel(name, password, entId, 1);
                                                }
                                            })
                                            .setNegativeButton(no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                                            .show();
                                }
                                break;
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                // Per-instance retry counter with the same limit as login: with TRY_CONNECT_COUNT
                // 3, the fifth error shows the failure toast.
                int count = 0;

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        String msg = getResources().getString(R.string.toast_login_fail);
                        toastMsg(msg);
                        mCustomProgressDialog.cancel();
                    } else {
                        loginByTel.requestAgain();
                    }
                }
            };

            loginByTel.request(responseListener, errorListener);
        }
	}

    /**
     * 公司列表选项
     */
    private void companyListTel(final String name, final String password, LoginResult loginResult) {
        // Returns early when the activity is gone, so no dialog is built on a destroyed window.
        if (isDestroy) {
            return;
        }

        ArrayList<Ents> ents = loginResult.Ents;

        // A missing or empty company list ends the flow with no message; the progress dialog was
        // already cancelled by the caller.
        if (ents == null || ents.isEmpty()) {
            return;
        }

        int itemsize = ents.size();

        // items holds the visible labels and compIds the matching ids at the same index, so a
        // tapped index maps straight to its id.
        final String[] items = new String[itemsize];
        final ArrayList<String> compIds = new ArrayList<String>();
        final ArrayList<String> compNames = new ArrayList<String>();

        int i;
        for (i = 0; i < itemsize; i++) {
            Ents ent = ents.get(i);

            String cache = ent.ID;
            compIds.add(cache);

            cache = ent.NAME;
            compNames.add(cache);

            items[i] = cache;
        }

        ArrayList<PopularizeEnt> popularizeEnts = loginResult.PopularizeEnts;

        // Any listed company whose name equals a PopularizeEnts name gets the phone-verification
        // text appended. With companies A and B and PopularizeEnts containing B, the labels become
        // A and B plus that text.
        if (popularizeEnts != null && !popularizeEnts.isEmpty()) {
            int size = popularizeEnts.size();
            for (i = 0; i < size; i++) {
                String entName = popularizeEnts.get(i).NAME;

                for (int j = 0; j < itemsize; j++) {

                    String companyName = items[j];
                    if (entName.equals(companyName)) {
                        StringBuilder sb = new StringBuilder(companyName);
                        sb.append(getResources().getString(R.string.toast_verify_phone));
                        items[j] = sb.toString();
                    }
                }
            }
        }

        // With exactly one company there is no dialog; its id is used at once, and the
        // verification mark is found by looking for the appended text in the label.
        if (1 == itemsize) {
            String entID = compIds.get(0);

            // The check relies on the suffix added above, so a company whose own name contains
            // that text would also set verifyFlag.
            if (items[0].contains(getResources().getString(R.string.toast_verify_phone))) {
                verifyFlag = true;
            }

            userSignByTel(name, password, entID, 0);

        } else {

            // The picker cannot be cancelled, so the user has to choose a company to continue; the
            // chosen id is sent with forced = 0.
            DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_company))
                    .setItems(items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    String entID = compIds.get(which);

                                    if (items[which].contains(getResources().getString(R.string.toast_verify_phone))) {
                                        verifyFlag = true;
                                    }

                                    userSignByTel(name, password, entID, 0);
                                }
                            }).setCancelable(false).create().show();
        }
    }

	/**
	 * 根据用户名重新获取验证码
	 * @param loginName 用户名
	 * @param entID 企业ID
	 */
	private void regetCaptcha(final String loginName, final String entID) {

		new AsyncTask<Object, Void, String>() {

			// getCaptcha is called at most TRY_CONNECT_COUNT times and stops at the first non-null
			// reply.
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
                ReGetCaptcha reGetCaptcha = new ReGetCaptcha();
                // 重新验证次数验证
                while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
                    result = reGetCaptcha.getCaptcha(loginName, entID);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply gives a toast even if the activity is destroyed; the reply is
				// parsed only while it is alive.
				if (result == null) {
					String msg = getResources().getString(R.string.toast_request_failed);
					toastMsg(msg);
                } else if (!isDestroy) {
                    ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
                    // ReturnInfo: ErrorInfo
                    if (ri.IsError) {
                        toastMsg(ri.ErrorInfo);
                    } else {
                        DialogUtils.getAlertDialog(LoginActivity.this, true)
                                .setTitle(getResources().getString(R.string.title_alert))
                                .setMessage(ri.ErrorInfo)
                                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }
			}
		}.execute();
	}

    /**
     * 向企业服务端请求重新获取密码
     *
     * @param loginName
     *            用户名
     * @param entID
     *            企业ID
     */
	private void regetPassword(final String loginName, final String entID) {

		// PasswordReget reports through the OnResultListener; null means the request failed.
		PasswordReget passwordReget = new PasswordReget(new OnResultListener() {
			@Override
			public void OnResult(String result) {
				if (result == null) {
					toastMsg(R.string.toast_request_failed);
				} else {
					// ReturnInfo: ErrorInfo
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError) {
						toastMsg(ri.ErrorInfo);
					} else {

						String title = getResources().getString(R.string.title_alert);
						String msg = ri.ErrorInfo;
						String ok = getResources().getString(R.string.btn_ok);

						// Only the dialog is guarded by isDestroy; toasts are shown even after the
						// activity is destroyed.
						if (!isDestroy) {
							DialogUtils.getAlertDialog(LoginActivity.this, true).setTitle(title).setMessage(msg)
									.setPositiveButton(ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
						}
					}
				}
			}
		});
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("loginName", loginName);
		maps.put("entID", entID);
		
		// The request is sent only after the listener is set, using the same key names as the
		// parameters.
		passwordReget.request(maps);
	}


    /**
     * 用户名忘记密码时，获取该账号下的企业列表
     *
     * @param tel:
     *            手机号
     **/
	private void accessEnterpriseByTel(final String tel) {
		// First step of password recovery: fetches on a background thread the enterprises linked
		// to the number, then chooses between captcha and password reset.
		new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				EnterpriseListAccess enterpriseListAccess = new EnterpriseListAccess();

				// Calls the service at most TRY_CONNECT_COUNT times and stops at the first
				// non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = enterpriseListAccess.getEnterpriseByTelPhone(tel);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					toastMsg(R.string.toast_reset_failed);
				} else {
					// The reply must be a JSON array of Enterprise objects; Gson maps it to an
					// array whose length picks the branch below.
					Enterprise ents[] = mGson.fromJson(result, Enterprise[].class);
					final Enterprise[] entArry = ents;

					int arrSize = entArry.length;

					// No enterprises means a reset with a null enterprise id, one means that
					// enterprise is used directly, and more than one opens a picker.
					if (arrSize == 0) {
						regetPassword(tel, null);
					} else if (1 == arrSize) {
						Enterprise ent = entArry[0];
						boolean verify = ent.IsNeedValidate;

						// IsNeedValidate chooses the route: a captcha request when true, a direct
						// password reset when false.
						if (verify) {
							regetCaptcha(tel, ent.ID);
						} else {
							regetPassword(tel, ent.ID);
						}
					} else if (arrSize > 1) {
						String[] items = new String[arrSize];

						for (int i = 0; i < arrSize; i++) {
							items[i] = entArry[i].Name;
						}

						// Only the picker checks isDestroy; the zero-item and one-item branches
						// start their requests even after the activity is gone.
						if (!isDestroy) {
							DialogUtils.getAlertDialog(LoginActivity.this, true)
									.setTitle(getResources().getString(R.string.title_select_company))
									.setItems(items,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

													// The tapped index selects the enterprise because
													// items was filled from entArry in the same order.
													Enterprise ent = entArry[which];
													boolean verify = ent.IsNeedValidate;
													if (verify) {
														regetCaptcha(tel, ent.ID);
													} else {
														regetPassword(tel, ent.ID);
													}
												}
											}).setCancelable(false).create().show();
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * 记住自动登录方式：0 不自动登录；1 手机号登录；2 账号登录
	 *
	 * @param loginKey
	 *            登录方式
	 */
	private void setLoginFlag(int loginKey) {
		// Writes AUTO_LOGIN at once with commit, so a later autoLogin reads the new mode.
		SharedPreferences sPreferences = getSharedPreferences(
				"Application", MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putInt("AUTO_LOGIN", loginKey);
		editor.commit();
	}

	/**
	 * 获取自动登录方式
	 */
	private int getLoginFlag() {
		getSharedPreferences("Application", MODE_PRIVATE);
		
		// A missing key reads as 0, so auto login stays off until a login succeeds.
		return getSharedPreferences("Application", MODE_PRIVATE).getInt("AUTO_LOGIN", 0);
	}

	/**
	 * Replays the saved credentials in the mode the last successful login recorded; both names
	 * default to empty strings.
	 */
	private void autoLogin() {
		SharedPreferences sPreferences = getSharedPreferences(
				"Application", MODE_PRIVATE);
		

		int loginFlag = getLoginFlag();

		// Mode 0 or any negative value does nothing; values other than 1 and 2 reach the default
		// case and also do nothing.
		if (loginFlag > 0) {
			String name = sPreferences.getString("name", "");
			String password = sPreferences.getString("pwd", "");

			switch (loginFlag) {
			case 1:
				try {
					// Sends the saved enterprise id as well, so a phone auto login goes straight
					// to that company; a null id makes the server reply decide whether a picker is
					// needed.
					String autoID = sPreferences.getString("alid", null);
					userSignByTel(name, password, autoID, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// Account auto login always starts with forced = 0, so an active session on
					// another device still goes through the code 8 handling.
					login(name, password, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

}
