/*
 * Shows the signed-in employee's profile, lets the user edit and save it, and lets the user
 * replace the avatar. onCreate binds the views and loads the profile through WebApi, and the
 * response fills the fields. The edit button's label tells view mode from edit mode: the first tap
 * unlocks the fields and the next tap validates them and saves them on a background task. The
 * avatar comes from the gallery or the camera, is cropped to a square, written to a fixed JPEG
 * file and uploaded with retries. A shared Intent broadcasts the new name or avatar, and
 * mUploadRetries and mDestroyed bound the upload retries.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cloud.R;
import com.cloud.ls.api.UpdateEmployeeAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.InformationInfo;
import com.cloud.ls.bean.ModifyInformation;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.Email;
import com.cloud.ls.util.image.SmartImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseFragmentActivity {
	
	/**
	 * Set true when the fields are unlocked and back to false only after a save succeeds, so an
	 * invalid email or a failed save leaves it true.
	 */
	public static boolean Interrupt = false;
	
	/**
	 * Request codes that let onActivityResult tell the camera, gallery and crop results apart.
	 */
	private  final static int PHOTO_REQUEST_TAKEPHOTO = 1;
	private  final static int PHOTO_REQUEST_GALLERY = 2; 
	private  final static int PHOTO_REQUEST_CUT = 3;

	/**
	 * Static, so every instance of this activity shares one HTTP client.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private String id;
	
	private InformationInfo info;
	
	private SmartImageView iv_avatar;
	private EditText et_name, et_gender, et_dirthday, et_qq, et_email, et_phone;
	private EditText et_ltools_team, et_ltools_account;
	private Button btn_edit, btn_changepassword;
	private RelativeLayout relativeLayout;
	
	private File tempFile;
	private ModifyInformation employeeInfo;

	/**
	 * The order matters: showDialog treats index 0 as the gallery and index 1 as the camera.
	 */
	private String[] items = { "选择本地图片", "拍照" };
	public static final String BARTHDAY_DATEPICKER_TAG = "BarthdayDatePicker";
	private String fileName;
	/**
	 * Set in onDestroy and checked by uploadUserAvatar and its failure callback, so late callbacks
	 * start no more uploads.
	 */
	private boolean mDestroyed = false;
	private int mUploadRetries = 0;
	/**
	 * A single Intent reused for every broadcast, so its extras build up: after a save and an
	 * upload it carries both NAME and FileName.
	 */
	Intent intent = new Intent();

	/**
	 * 选择生日
	 */
	private View.OnClickListener btn_dirthday = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the current text as the starting value, and the picked date is written back
			// into the same field.
			DateTimePickerUtils.selectActualTime(UserInfoActivity.this, null, et_dirthday, et_dirthday.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
		}
	};

	/**
	 * 选择性别
	 */
	private View.OnClickListener btn_grnder = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showsexselection();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_information);

		initview();
		
		// Runs after initview, because the response callback writes straight into the bound views.
		accessUserInfo(mEntUserId, mDbName);

	}

	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    mDestroyed = true;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void initview() {

		btn_edit = (Button) findViewById(R.id.btn_add);
		// btn_back is not declared here, so it is an inherited field.
		btn_back = (Button) findViewById(R.id.btn_back);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_head);
		iv_avatar = (SmartImageView) findViewById(R.id.et_head);
		et_name = (EditText) findViewById(R.id.et_address);
		et_gender = (EditText) findViewById(R.id.et_gender);
		et_dirthday = (EditText) findViewById(R.id.et_date_of_birt);
		et_qq = (EditText) findViewById(R.id.et_qq_number);
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_callphone);
		btn_changepassword = (Button) findViewById(R.id.btn_changepassword);

		et_ltools_account = (EditText) findViewById(R.id.et_ltools_account);
		et_ltools_team = (EditText) findViewById(R.id.et_ltools_team);


		// The name is fixed once per activity instance, so every camera capture in this session
		// writes to the same file.
		tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full-size avatar screen for the current user, passing the id under the
				// key "mEmployee.ID".
				Intent intent = new Intent(UserInfoActivity.this, UserHDAvatarActivity.class);
				intent.putExtra("mEmployee.ID", mEntUserId);
				startActivity(intent);
			}
		});

		/**
		 * 头像
		 */
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		/**
		 * 跳转到修改密码页面
		 */
		btn_changepassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, ChangePasswordActivity.class);
				UserInfoActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		/**
		 * 返回
		 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		/**
		 * 编辑与保存
		 */
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's label is the only mode state: it shows btn_edit in view mode and
				// btn_done in edit mode.
				String str = btn_edit.getText().toString().trim();
				if (str!=null && !str.isEmpty()&& str.equals(getResources().getString(R.string.btn_edit))) {
					
					btn_edit.setText(getResources().getString(R.string.btn_done));
					Unlock();

				} else {
					String name = et_name.getText().toString().trim();
					if (name == null || name.isEmpty()) {
						toastMsg(getResources().getString(R.string.name_is_not_correct));
					} else {
						employeeInfo = new ModifyInformation();
						// id is set only when the profile response arrives, so it is null if the
						// user saves before the load finishes.
						employeeInfo.ID = id;
						employeeInfo.Name = name;

						String gender = et_gender.getText().toString().trim();
						// Maps the shown label to the numeric code, 1 for male and 2 for female,
						// the same mapping accessUserInfo uses when it reads the profile.
						if (gender != null && !gender.isEmpty() && gender.equals(getResources().getString(R.string.male))) {
							employeeInfo.Gender = 1;
						} else if (gender != null && !gender.isEmpty() && gender.equals(getResources().getString(R.string.female))) {
							employeeInfo.Gender = 2;
						}
						employeeInfo.Birthday = et_dirthday.getText().toString().trim();

						String email = et_email.getText().toString().trim();

						// An empty email skips validation and saves. A non-empty invalid one shows
						// a toast and saves nothing, and the button stays in done mode.
						if (!email.isEmpty()) {
							if (!Email.isEmail(email)) {
								toastMsg(getResources().getString(R.string.email_is_not_correct));
							} else {
								employeeInfo.Email = email;
								employeeInfo.Qq = et_qq.getText().toString().trim();
								employeeInfo.MobilePhone = et_phone.getText().toString().trim();
								accessmodifyinformation(mTokenWithDb, employeeInfo);
							}

						} else {
							employeeInfo.Email = email;
							employeeInfo.Qq = et_qq.getText().toString().trim();
							employeeInfo.MobilePhone = et_phone.getText().toString().trim();
							accessmodifyinformation(mTokenWithDb, employeeInfo);
						}
					}
				}

			}
		});
	}
	/**
	 * 可修改的
	 */
	private void Unlock() {

		Interrupt = true;
		// Each requestFocus moves the focus, so after all three calls the email field holds it.
		et_name.setFocusable(true);
		et_name.setFocusableInTouchMode(true);
		et_name.requestFocus();

		// Gender and birthday become focusable but not focusable in touch mode, so a tap reaches
		// the click listeners set below, which open pickers instead of a keyboard.
		et_gender.setFocusable(true);
		et_dirthday.setFocusable(true);

		et_qq.setFocusable(true);
		et_qq.setFocusableInTouchMode(true);
		et_qq.requestFocus();

		et_email.setFocusable(true);
		et_email.setFocusableInTouchMode(true);
		et_email.requestFocus();
		
		et_gender.setOnClickListener(btn_grnder);
		et_dirthday.setOnClickListener(btn_dirthday);
	}
	
	/**
	 * 显示选择性别对话框
	 */
	private void showsexselection() {
		final String items[] = new String[] { getResources().getString(R.string.male), getResources().getString(R.string.female) };

		DialogUtils.getAlertDialog(this, true)
				.setTitle(getResources().getString(R.string.please_choose_gender))
				.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Index 0 and 1 follow the order of items above, male then female.
				if (which == 0) {
					et_gender.setText(getResources().getString(R.string.male));
				} else if (which == 1) {
					et_gender.setText(getResources().getString(R.string.female));
				}
			}
		}).create().show();

	}

	/**
	 * 显示选择对话框
	 */
	private void showDialog() {
		DialogUtils.getAlertDialog(this, true)
				.setTitle(getResources().getString(R.string.title_select_operations)) .setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						switch (which) {
							case 0:
								// Gallery pick: the chosen image's Uri comes back in the result
								// Intent's data.
								intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
								break;
							case 1:
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full image to tempFile, so the result is
								// read from that file and not from the returned Intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
								startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
								break;
						}
					}
				}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, but super is still called for every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PHOTO_REQUEST_TAKEPHOTO:
					startPhotoZoom(Uri.fromFile(tempFile), 150);
					break;

				case PHOTO_REQUEST_GALLERY:         
					if (data != null) startPhotoZoom(data.getData(), 150);
					break;

				case PHOTO_REQUEST_CUT:             
					// fileName keeps its value from an earlier crop, so if this crop returns no
					// data the earlier image file is uploaded again.
					if (data != null) setPicToView(data);
					if (fileName != null) {
						// Resets the retry counter so each new crop gets the full retry budget.
						mUploadRetries = 0;
						uploadUserAvatar(new File(fileName), mEntId, mEntUserId, "jpg", mDbName);
					}
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * @param imageFilePath
	 * @param size
	 */
	private void startPhotoZoom(Uri imageFilePath ,int size) {
		// Asks the crop activity for a square crop. With size 150, aspectX and aspectY of 1 and
		// outputX and outputY of 150 give a 150×150 bitmap.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageFilePath, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// The cropped bitmap comes back inside the result extras under "data", which setPicToView
		// reads.
		intent.putExtra("return-data",true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 将选择的图片显示并保存到本地
	 * @param picdata
	 */
	@SuppressWarnings("deprecation")
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// This is the bitmap the crop request returned because it asked for return-data.
			Bitmap photo = bundle.getParcelable("data");//返回StartPhotoZoom ，解析数据
			Drawable drawable = new BitmapDrawable(photo);
			iv_avatar.setImageDrawable(drawable);
			FileOutputStream out = null;
			File file = new File(GlobalVar.LTOOLS_DIR);
			file.mkdirs();// 创建文件夹
			// Always the same path, so each new avatar overwrites the previous file, and that name
			// matches the "image.jpg" broadcast after upload.
			fileName = GlobalVar.LTOOLS_DIR + "image" + ".jpg";
			try {
				out = new FileOutputStream(fileName);
				// Quality 100 is the highest JPEG quality.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Flushes and closes only if the stream was opened. A FileNotFoundException leaves
				// fileName set to a path that may hold no image.
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 使用当前系统时间作为上传的图片的名称
	 * @return
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, followed by the date and the time to the second, for
		// example IMG_yyyyMMdd_HHmmss with digits filled in.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 取用户的信息
	 */
	private void accessUserInfo(String eeID, String dbName) {

		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.show();
		// The query names the employee by eeID in database dbName and calls the server method
		// GetEmployeeInfoByEeID.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("eeID", eeID);
		param.put("dbName", dbName);
		WebApi getUserInfoApi = new WebApi(param, "GetEmployeeInfoByEeID");
		getUserInfoApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				// The error listener passed below is null, so only a null response is reported
				// here.
				if (response == null) {
					toastMsg("获取数据失败");
				} else {
					info = mGson.fromJson(response.toString(), InformationInfo.class);
					String BIRTHDAY =null;
					// Backslashes in the stored path become forward slashes so the path can be
					// appended to the avatar URL prefix.
					String icon = info.FACE.replace('\\', '/');
					StringBuilder sb = new StringBuilder();
					sb.append(WSUrl.getInstance().avatar_URL_Prefix());
					sb.append(icon);
					if (info.BIRTHDAY==null) {
						et_dirthday.setText("");
						
					}else{
						// Keeps only the first ten characters of the stored birthday.
						BIRTHDAY = info.BIRTHDAY.substring(0, 10);
					}
					id =info.ID;//编辑是用
					iv_avatar.setImageUrl(sb.toString());
					et_name.setText(info.NAME);
					et_email.setText(info.EMAIL);
					et_dirthday.setText(BIRTHDAY);	
					et_qq.setText(info.QQ);
					et_phone.setText(info.MOBILE_PHONE);
					et_ltools_team.setText(info.ENT_NAME);
					et_ltools_account.setText(info.LOGIN_NAME);
					if (info.GENDER == 1) {
						et_gender.setText(getResources().getString(R.string.male));

					} else if (info.GENDER == 2) {
						et_gender.setText(getResources().getString(R.string.female));

					}
				}
			}
		}, null);
	}

	/**
	 * 保存数据到服务器上
	 */
	private void accessmodifyinformation(final String token, final ModifyInformation employeeInfo) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.show();
		new AsyncTask<Object, Void, String>() {
			// count belongs to this one task, so each save gets its own attempt budget.
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				UpdateEmployeeAccess updateEmployeeAccess = new UpdateEmployeeAccess();
				String result = null;
				// Calls updateEmployee until it returns non-null, at most TRY_CONNECT_COUNT times.
				// With 3: count is 0, 1, 2 on entry, so three calls at most.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = updateEmployeeAccess.updateEmployee(token, employeeInfo);
					if (result != null) break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// If every attempt returned null, the dialog closes without any message and the
				// fields stay editable.
				if (result != null) {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError) {
						toastMsg(getResources().getString(R.string.saved_failed));
					} else {
						toastMsg(getResources().getString(R.string.saved_successfully));
						// Stores the new name in the private "Application" preferences under
						// "Name".
						SharedPreferences preferences = getSharedPreferences("Application", android.content.Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("Name", employeeInfo.Name);
						editor.commit();
						Interrupt = false;
						// Broadcasts the new name under the action "android.intent.action.avatar".
						intent.setAction("android.intent.action.avatar");
						intent.putExtra("NAME", employeeInfo.Name);
						sendBroadcast(intent);
						
						// Returns to view mode: the label goes back to btn_edit, the picker
						// listeners are removed and the fields stop taking focus.
						btn_edit.setText(getResources().getString(R.string.btn_edit));
						et_name.setFocusable(false);
						et_dirthday.setOnClickListener(null);
						et_gender.setOnClickListener(null);
						et_email.setFocusable(false);
						et_phone.setFocusable(false);
						et_qq.setFocusable(false);
						
					}
				}
			}

		}.execute();

	}

	/**
	 * 上传头像，失败时重试
	 */
	public void uploadUserAvatar(final File file, final String entID, final String eeID, final String extName, final String dbName) {
	    // Stops before building a request if the activity has already been destroyed, which also
	    // ends any retry chain.
	    if (mDestroyed){
	    	return;
	    }
		RequestParams params = new RequestParams();
		try {
			// Putting the file can throw FileNotFoundException. That case is only logged and
			// starts no retry.
			params.put("content", file);
			params.put("entID", entID);
			params.put("eeID", eeID);
			params.put("extName", extName);
			params.put("dbName", dbName);

			String Url = WSUrl.getInstance().wsPictureUploadURL();// 头像上传地址
			client.post(Url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					intent.setAction("android.intent.action.avatar");
					// Sends the same action as the name broadcast, with the fixed file name that
					// setPicToView writes.
					intent.putExtra("FileName", "image.jpg");
					sendBroadcast(intent);
					toastMsg(getResources().getString(R.string.toast_update_profile_ok));
					
				}
				
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Example with TRY_CONNECT_COUNT 3: the counter reaches 1 and then 2 and a
					// retry follows each time, and at 3 it stops, so three uploads in all.
					if (mDestroyed || ++mUploadRetries >= GlobalVar.TRY_CONNECT_COUNT) return;
					// Runs again after a failed upload, at most TRY_CONNECT_COUNT tries in all. It
					// also stops once the activity is destroyed, because this callback can still
					// arrive after onDestroy.
					uploadUserAvatar(file, entID, eeID, extName, dbName);
				}


			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
