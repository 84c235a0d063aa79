/*
 * Shows one customer contact passed in the launching Intent, along with its business-card image
 * fetched from the server, and lets the user replace that image from the camera or gallery and
 * upload it. onCreate calls initView, which wires the buttons, then init, which fills the text
 * views and builds cardUrl. Choosing a source in uploadCard starts the camera or gallery.
 * onActivityResult then sets picPath, shows a downscaled preview and reveals the upload button,
 * which starts AsyncHttpUploadCard. mPhotoId is saved in the instance state so the capture file
 * name survives if the activity is recreated while the camera app is in front.
 */
package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.newui.crm.bean.CustomerContacts;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.image.SmartImageView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.BitmapUtils;
import com.cloud.ls.util.GUIDCreator;
import com.hanvon.utils.BitmapUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class ContactsDetailActivity extends BaseActivity {
	private SmartImageView iv_card;
	
	private TextView tv_contacts, tv_customer_name, tv_duty, tv_dept,
			tv_tel, tv_tel2,tv_qq, tv_email, tv_weixin;
	
	private String mContactsID;
	private CustomerContacts detail;
	
	private Button btn_upload_card, btn_upload;
	
	/**
	 * picPath is the local path of the newest captured or picked image and stays null until one
	 * arrives. mPhotoId is the generated name of the camera output file.
	 */
	private String picPath = null, mPhotoId;
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
	private static final int REQUEST_CHOOSE_FROM_GALLERY = 101;
	private static final int MEDIA_TYPE_IMAGE = 1;
	
	/**
	 * Set in onDestroy and checked by the upload failure callback, so no retry is started for a
	 * screen that is gone.
	 */
	private boolean mDestroyed = false;
	/**
	 * Built in init only when the contact has a FileID, and left null otherwise.
	 */
	StringBuilder cardUrl;
	
	/**
	 * Static, so one client is shared by every instance of this activity.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_detail);
		if (savedInstanceState != null) {
			mPhotoId = savedInstanceState.getString("mPhotoId");
		}
		initView();
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoId", mPhotoId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancelAllRequests cancels everything on the shared static client, not only this
		// activity's requests.
		client.cancelAllRequests(true);
		client.cancelRequests(this, true);
		mDestroyed = true;
	}
	
	private void initView() {
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_duty = (TextView) findViewById(R.id.tv_duty);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel2 = (TextView) findViewById(R.id.tv_tel2);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_upload_card = (Button) findViewById(R.id.btn_upload_card);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		
		iv_card = (SmartImageView) findViewById(R.id.iv_card);
		
		// Created once here; AsyncHttpUploadCard shows it on each attempt and dismisses it on
		// success or after the last retry.
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(ContactsDetailActivity.this);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		iv_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsDetailActivity.this,
						BigCardActivity.class);
				
				// A freshly captured or picked image in picPath takes precedence over the server
				// copy in cardUrl.
				String fileurl = null;
				if (picPath == null) {
					fileurl = cardUrl.toString();
				} else if(picPath != null) {
					fileurl = picPath;
				}
				intent.putExtra("card", fileurl);
				ContactsDetailActivity.this.startActivity(intent);
			}
		});
		
		btn_upload_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadCard();
			}
		});
		
		btn_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count of 0 starts a new retry chain for the currently previewed image.
				AsyncHttpUploadCard(picPath, mContactsID, mEntId, mDbName, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE_IMAGE: {
				// Rebuilds the same path that getOutputMediaFile gave the camera. This depends on
				// mPhotoId being set by takePicture or restored in onCreate.
				picPath = new StringBuilder(GlobalVar.LTOOLS_DIR).append(mPhotoId).append(".").append("jpg").toString();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Two-pass decode. The first pass reads only the image dimensions, a sample size
				// is chosen for a 1280x720 target, and the second pass decodes the reduced bitmap
				// for the preview.
				options.inJustDecodeBounds = true;
				try {
					BitmapUtils.decodeFile(picPath, options);
					options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 1280, 720);
			        options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
					iv_card.setImageBitmap(bitmap);
					iv_card.setVisibility(View.VISIBLE);
					btn_upload.setVisibility(View.VISIBLE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
			
			case REQUEST_CHOOSE_FROM_GALLERY: {
				handleRequestChooseFromGallery(data);
				break;
			}
			}
		}
	}
	
	/**
	 * Reads the extras "ID", "CustomerContacts" and "EntName". When the contact object is absent,
	 * only the customer name is shown.
	 */
	private void init() {
		mContactsID = getIntent().getStringExtra("ID");
		detail = (CustomerContacts) getIntent().getSerializableExtra("CustomerContacts");
		String name = getIntent().getStringExtra("EntName");
		
		tv_customer_name.setText(name);
		if (detail != null) {
			tv_contacts.setText(detail.Contacts);
			tv_dept.setText(detail.Dept);
			tv_duty.setText(detail.ContactsDuty);
			tv_tel.setText(detail.Tel1);
			tv_tel2.setText(detail.Fax);
			tv_qq.setText(detail.Qq);
			tv_email.setText(detail.Email);
			tv_weixin.setText(detail.Weixin);
			if (detail.FileID == null) {
				iv_card.setVisibility(View.GONE);
			} else {
				iv_card.setVisibility(View.VISIBLE);
				// FileID is used both as id and as fileName. For FileID "abc" and entId "e1", the
				// download base URL gets "&id=abc&entId=e1&fileName=abc&extName=jpg" appended.
				cardUrl = new StringBuilder(WSUrl.getInstance().fileDownLoadURL())
						.append("&id=").append(detail.FileID)
						.append("&entId=").append(mEntId)
						.append("&fileName=").append(detail.FileID)
						.append("&extName=jpg");
				iv_card.setImageUrl(cardUrl.toString());
			}
		}
	}
	
	private void uploadCard() {
		DialogUtils.getAlertDialog(ContactsDetailActivity.this, true)
			.setTitle(getResources().getString(R.string.title_select_operations))
			.setItems(getResources().getStringArray(R.array.upload_card_source),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Item 0 is the camera and item 1 is the gallery, matching the order
							// of the upload_card_source array.
							if (which == 0) {
								takePicture();
							} else if (which == 1) {
								chooseFromGallery();
							}
						}
					}).create().show();
	}
	
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		// With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
		// reads it from disk and not from the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
	}
	
	private void chooseFromGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CHOOSE_FROM_GALLERY);
	}
	
	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}
	
	private File getOutputMediaFile(int type) {
		// Each call makes a new GUID and overwrites mPhotoId. Any type other than MEDIA_TYPE_IMAGE
		// yields null.
		mPhotoId = GUIDCreator.generate(); 
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(GlobalVar.LTOOLS_DIR + mPhotoId + ".jpg");
		}
		return mediaFile;
	}
	
	// Failed uploads are retried until GlobalVar.TRY_UPLOAD_TIMES is reached
	public void AsyncHttpUploadCard(final String filePath, final String contactID,
			final String entId, final String dbName, final int count) {
		// Each failure calls back in with count + 1. For example, if TRY_UPLOAD_TIMES were 3,
		// attempts run with counts 0, 1 and 2, and count 3 shows the failure toast.
		if (count >= GlobalVar.TRY_UPLOAD_TIMES) {
			mCustomProgressDialog.dismiss();
			Toast.makeText(ContactsDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				Toast.makeText(ContactsDetailActivity.this, "名片上传异常", Toast.LENGTH_SHORT).show();
			} else {
				// Shown on every attempt, so it stays up across retries until a success or the
				// final failure.
				mCustomProgressDialog.show();
				try {
					RequestParams params = new RequestParams();
					// Putting a File can throw FileNotFoundException, which the catch below
					// handles.
					params.put("content", file);
					params.put("contactID", contactID);
					params.put("entID", entId);
					params.put("dbName", dbName);
					client.post(WSUrl.getInstance().fileUpLoadCardURL(), params,
							new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							if (!mDestroyed) {
								// A retry re-checks that the file exists and posts the same
								// parameters again.
								AsyncHttpUploadCard(filePath, contactID, entId, dbName, count + 1);
							}
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							mCustomProgressDialog.dismiss();
							// Hiding the button after success keeps the same image from being
							// uploaded a second time through it.
							btn_upload.setVisibility(View.GONE);
							Toast.makeText(ContactsDetailActivity.this, 
									getResources().getString(R.string.toast_save_ok),
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Resolves the picked content Uri to a file path through the MediaStore DATA column. If the
	 * query or column lookup throws, the cursor is closed and nothing changes.
	 */
	private void handleRequestChooseFromGallery(Intent data) {
		if (data != null) {
			Uri uri = null;
			String[] proj_chooseFromGallery = null;
			Cursor cursor_chooseFromGallery = null;
			int column_index;
			BitmapFactory.Options options = null;
			Bitmap tempBitmap = null;
			try {
				uri = data.getData();
				proj_chooseFromGallery = new String[]{MediaStore.Images.Media.DATA};
				cursor_chooseFromGallery = 
						getContentResolver().query(uri, proj_chooseFromGallery, null, null, null);
				column_index = cursor_chooseFromGallery.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor_chooseFromGallery.moveToFirst();
				
			} catch (Exception e) {
				if (cursor_chooseFromGallery != null) {
					cursor_chooseFromGallery.close();
				}
				return;
			}
			
			String path = cursor_chooseFromGallery.getString(column_index);
			cursor_chooseFromGallery.close();
			// A null path returns early, so picPath and the preview keep their earlier values.
			if (path == null) {
				return;
			}
			picPath = path;
			
			options = new BitmapFactory.Options();
			
			options.inJustDecodeBounds = true;
			// The bounds pass uses BitmapFactory directly. The real decode goes through
			// BitmapUtils.decodeFile, which declares FileNotFoundException.
			BitmapFactory.decodeFile(picPath, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 1280, 720);
			options.inJustDecodeBounds = false;
			
			try {
				tempBitmap = BitmapUtils.decodeFile(picPath, options);
				iv_card.setImageBitmap(tempBitmap);
				iv_card.setVisibility(View.VISIBLE);
				btn_upload.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
}
