/*
 * Collects one customer contact's details and either hands the contact back to the calling screen
 * or saves it to the server, optionally followed by a business-card photo. Intent extras choose
 * the mode. Without a customer ID, the add button packs the form into a CustomerContacts and
 * returns it as the activity result. With one, it saves on a background task and then offers a
 * multipart upload of the card image, retried up to a limit. The card photo comes from the camera
 * or the gallery and is shown downsampled. It can also be sent to HWCloudManager on a worker
 * thread, and DiscernHandler uses the reply on the UI thread to fill name, mobile and email.
 * picPath is the shared state that links capture, recognition and upload.
 */
package com.cloud.ls.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.EntCustomerContactsSave;
import com.cloud.ls.bean.CardRecognizeResult;
import com.cloud.ls.bean.Contact;
import com.cloud.ls.bean.ContactsDetail;
import com.cloud.ls.bean.CustomerContacts;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.BitmapUtils;
import com.google.gson.Gson;
import com.hanvon.HWCloudManager;
import com.hanvon.utils.BitmapUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class EntContactsAddActivity extends BaseActivity {
	/**
	 * Set in onDestroy and read by the upload failure callback, so a failed upload is not retried
	 * once the screen has been destroyed.
	 */
	private boolean mDestroyed = false;
	/**
	 * Request codes that onActivityResult switches on; each must stay distinct.
	 */
	private static final int REQUEST_CODE_SELECT_GENDER = 17;
	private static final int REQUEST_CODE_IMPORT_CONTACT = 18;
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
	private static final int REQUEST_CHOOSE_FROM_GALLERY = 101;

	private Button btn_add, btn_read_card, btn_recog_card, btn_save_card,
			btn_import;
	private EditText et_name, et_gender, et_qq, et_email, et_tel, et_tel2,
			et_duty, et_dept;
	private ImageView iv_card;

	/**
	 * The retry loop in addContactsForExistingCustomer treats a null return from save as a failed
	 * attempt.
	 */
	private EntCustomerContactsSave mContactsSave = new EntCustomerContactsSave();
	/**
	 * Created by the recognize button and dismissed by DiscernHandler when recognition ends.
	 */
	private ProgressDialog pd;
	private DiscernHandler discernHandler;// 定义Handler对象
	/**
	 * Only created in init when the read-card button is shown, which is the only way to reach
	 * recognition.
	 */
	private HWCloudManager hwCloudManagerBcard; // HWCloudManager对象
	/**
	 * Set by the camera or gallery result and read by recognition and upload; while null or empty,
	 * a successful save finishes without offering an upload.
	 */
	private String picPath = null; // 本地照片路径
	private String mCustomerID;// 要新增联系人的客户ID
	/**
	 * Filled from the server's ReturnInfo.Id after a successful save and sent as contactID with
	 * the card upload.
	 */
	private String mNewContactID;// 新增联系人的ID
	private String mPhotoId = null; // 拍摄的名片照片的文件名（不含后缀名）
	private String mRecognizeResult = null; // 名片识别结果
	/**
	 * Holds the displayed gender text, not a code; it is compared against the female and male
	 * resource strings to derive 0, 1 or 2 on save.
	 */
	private String mGender;
	/**
	 * From the ContactsID extra; it becomes the ID of the contact saved for an existing customer
	 * and may be null.
	 */
	private String mContactsID;
	private CustomerContacts mContact;
	private ContactsDetail mContactsDetail;
	private Gson mGson = new Gson();
	/**
	 * Static, so one client is shared by every instance of this screen; onDestroy cancels through
	 * it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app can cause this activity to be recreated, and onActivityResult needs
		// mPhotoId to rebuild the photo's path.
		outState.putString("mPhotoId", mPhotoId);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before init so a pending camera result still finds its file name.
			mPhotoId = savedInstanceState.getString("mPhotoId");
		}

		setContentView(R.layout.activity_ent_contacts_add);

		initView();

		init();
	}

	@Override
	public void onResume() {
		super.onResume();

		// initView already creates the dialog; this only recreates it if it has been cleared.
		if (mCustomProgressDialog == null)
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 如果Activity关闭,取消所有正在运行的请求
		client.cancelAllRequests(true);
		client.cancelRequests(this, true);

		// Set after cancelling, so any failure callback that still arrives sees it and stops
		// retrying.
		mDestroyed = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; a cancelled picker or camera leaves the form and
		// picPath as they were.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case REQUEST_CODE_SELECT_GENDER:
				// 获得从性别选择返回的性别
				mGender = data.getStringExtra("Sex");
				et_gender.setText(mGender);
				break;

			case REQUEST_CODE_IMPORT_CONTACT:
				// 获得从联系人列表导入的联系人信息
				Contact contact = (Contact) data
						.getSerializableExtra("Contact");
				et_name.setText(contact.name);
				et_tel.setText(contact.mobilePhone);
				break;

			case REQUEST_CODE_CAPTURE_IMAGE:
				// 照相
				picPath = GlobalVar.LTOOLS_DIR + mPhotoId + "."
						+ "jpg";
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap;
				// Two-pass decode. The first pass reads only the dimensions, and the second
				// decodes with a sample size for a 1280x720 target; a sample size of 2 halves each
				// dimension.
				options.inJustDecodeBounds = true;
				try {
					BitmapUtils.decodeFile(picPath, options);
					options.inSampleSize = BitmapUtil.calculateInSampleSize(
							options,
							1280,
							720);
					options.inJustDecodeBounds = false;
					bitmap = BitmapUtils.decodeFile(picPath, options);

					iv_card.setImageBitmap(bitmap);
					iv_card.setVisibility(View.VISIBLE);
					btn_recog_card.setVisibility(View.VISIBLE);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				break;

			case REQUEST_CHOOSE_FROM_GALLERY:
				// 从相册获取
				if (data != null) {
					Uri uri = data.getData();
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column, because decoding and upload both take a path.
					String[] filePath = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, filePath,
							null, null, null);
					int colunmIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					picPath = cursor.getString(colunmIndex);
					cursor.close();

					BitmapFactory.Options options2 = new BitmapFactory.Options();
					Bitmap bitmap2;

					options2.inJustDecodeBounds = true;
					try {

						BitmapUtils.decodeFile(picPath, options2);
						options2.inSampleSize = BitmapUtil
								.calculateInSampleSize(
										options2,
										1280,
										720);
						options2.inJustDecodeBounds = false;
						bitmap2 = BitmapUtils.decodeFile(picPath, options2);

						iv_card.setImageBitmap(bitmap2);
						iv_card.setVisibility(View.VISIBLE);
						btn_recog_card.setVisibility(View.VISIBLE);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}

				break;
			}
	}

	private void initView() {
		// btn_back and mCustomProgressDialog are not declared here and come from BaseActivity.
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_read_card = (Button) findViewById(R.id.btn_read_card);
		btn_recog_card = (Button) findViewById(R.id.btn_card_recog);
		btn_save_card = (Button) findViewById(R.id.btn_save_card);
		btn_import = (Button) findViewById(R.id.btn_import);

		et_name = (EditText) findViewById(R.id.et_name);
		et_gender = (EditText) findViewById(R.id.et_gender);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_email = (EditText) findViewById(R.id.et_email);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_tel2 = (EditText) findViewById(R.id.et_tel2);
		et_duty = (EditText) findViewById(R.id.et_duty);
		et_dept = (EditText) findViewById(R.id.et_dept);

		iv_card = (ImageView) findViewById(R.id.iv_image);

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		// Matches init's default mGender, so an untouched form saves as male.
		et_gender.setText(getResources().getString(R.string.male));

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EntContactsAddActivity.this.finish();
				EntContactsAddActivity.this.overridePendingTransition(
						R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		et_gender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EntContactsAddActivity.this,
						GenderSelectActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SELECT_GENDER);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A customer ID from the intent selects server saving; without it the contact is
				// only returned to the caller.
				if (mCustomerID == null) {
					addContactsForNewCustomer();
				} else {
					addContactsForExistingCustomer();
				}
			}
		});

		btn_read_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.getAlertDialog(EntContactsAddActivity.this, true)
						.setTitle(
								EntContactsAddActivity.this.getResources().getString(
										R.string.title_select_operations))
						.setItems(EntContactsAddActivity.this.getResources()
								.getStringArray(R.array.upload_card_source),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The indices follow the order of the upload_card_source
										// array: 0 opens the camera and 1 the gallery.
										if (which == 0)
											takePicture();
										else if (which == 1)
											chooseFromGallery();

									}
								}).create().show();
			}
		});

		btn_recog_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(EntContactsAddActivity.this, "",
						EntContactsAddActivity.this
								.getResources()
								.getString(R.string.dlg_recognizing));
				// Recognition blocks on the network, so it runs off the UI thread; its result
				// comes back through discernHandler.
				new Thread(new DiscernThread()).start();
			}
		});

		btn_save_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomProgressDialog.show();
				// Manual upload starting again at attempt 0; the button is shown by
				// uploadContactCard and again when all retries fail.
				AsyncHttpUploadCard(picPath, mNewContactID, mEntId, mDbName, 0);
			}
		});

		btn_import.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The imported contact fills only the name and mobile fields.
				Intent intent = new Intent(EntContactsAddActivity.this,
						ContactsImportActivity.class);
				startActivityForResult(intent, REQUEST_CODE_IMPORT_CONTACT);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
	}

	private void init() {
		mGender = getResources().getString(R.string.male);

		// "CustomerID" picks the save mode, "Contacts" and "Detail" prefill the form, and
		// "ContactsID" is the ID used when saving.
		mCustomerID = getIntent().getStringExtra("CustomerID");
		mContact = (CustomerContacts) getIntent().getSerializableExtra(
				"Contacts");
		mContactsDetail = (ContactsDetail) getIntent().getSerializableExtra(
				"Detail");
		mContactsID = getIntent().getStringExtra("ContactsID");

		// 从客户详情页面进来添加联系人时才显示名片识别按钮
		if (mCustomerID != null && mContactsDetail == null) {
			// discernHandler is created on the UI thread, so its messages are handled there.
			hwCloudManagerBcard = new HWCloudManager(this,
					"YOUR_HANVON_APP_KEY");
			discernHandler = new DiscernHandler();
			btn_read_card.setVisibility(View.VISIBLE);
		} else {
			btn_read_card.setVisibility(View.GONE);
		}

		// 编辑联系人信息
		if (mContact != null) {
			et_name.setText(mContact.Contacts);
			et_qq.setText(mContact.Qq);
			et_email.setText(mContact.Email);
			et_tel.setText(mContact.Tel1);
			et_tel2.setText(mContact.Tel2);
			et_duty.setText(mContact.ContactsDuty);
			et_dept.setText(mContact.Dept);

			// Gender codes are 0 female, 1 male and anything else unknown; the save methods apply
			// the reverse mapping.
			if (mContact.Gender == 0) {
				et_gender.setText(getResources().getString(R.string.female));
				mGender = getResources().getString(R.string.female);
			} else if (mContact.Gender == 1) {
				et_gender.setText(getResources().getString(R.string.male));
				mGender = getResources().getString(R.string.male);
			} else {
				et_gender.setText(getResources()
						.getString(R.string.unkonw_sex));
				mGender = getResources().getString(R.string.unkonw_sex);
			}
		}

		// 名片保存 查看详情
		if (mContactsDetail != null) {
			// If both "Contacts" and "Detail" are given, the detail values overwrite the contact
			// values.
			et_name.setText(mContactsDetail.NAME);
			et_qq.setText(mContactsDetail.QQ);
			et_email.setText(mContactsDetail.EMAIL);
			et_tel.setText(mContactsDetail.TEL);
			et_tel2.setText(mContactsDetail.TEL2);
			et_duty.setText(mContactsDetail.DUTY);
			et_dept.setText(mContactsDetail.DEPT);

			if (mContactsDetail.GENDER == 0) {
				et_gender.setText(getResources().getString(R.string.female));
				mGender = getResources().getString(R.string.female);
			} else if (mContactsDetail.GENDER == 1) {
				et_gender.setText(getResources().getString(R.string.male));
				mGender = getResources().getString(R.string.male);
			} else {
				et_gender.setText(getResources()
						.getString(R.string.unkonw_sex));
				mGender = getResources().getString(R.string.unkonw_sex);
			}
		}
	}

	private void addContactsForNewCustomer() {
		// Name and mobile are required; only fully empty text is rejected, so whitespace passes.
		if (et_name.getText().toString().equals("")
				|| et_tel.getText().toString().equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_fill_contact),
					Toast.LENGTH_SHORT).show();
		} else {
			// An existing contact keeps its ID when edited, while a new one gets a GUID here
			// before any server call.
			if (mContact == null) {
				mContact = new CustomerContacts();
				
				// 先确定联系人ID
				mContact.ID = GUIDCreator.generate();
			}

			mContact.Contacts = et_name.getText().toString();

			// 获取性别
			if (mGender.equals(getResources().getString(R.string.female)))
				mContact.Gender = 0;
			else if (mGender.equals(getResources().getString(R.string.male)))
				mContact.Gender = 1;
			else
				mContact.Gender = 2;

			mContact.Qq = et_qq.getText().toString();
			mContact.Email = et_email.getText().toString();
			mContact.Tel1 = et_tel.getText().toString();
			mContact.Tel2 = et_tel2.getText().toString();
			mContact.ContactsDuty = et_duty.getText().toString();
			mContact.Dept = et_dept.getText().toString();

			// Nothing is sent to the server in this mode; the caller receives the filled contact
			// under "Contacts".
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putSerializable("Contacts", mContact);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		}
	}

	private void addContactsForExistingCustomer() {
		if (et_name.getText().toString().equals("")
				|| et_tel.getText().toString().equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_fill_contact),
					Toast.LENGTH_SHORT).show();
		} else {
			// A fresh object is built each time, so fields of any contact passed in the intent,
			// apart from the form values, are not carried over.
			mContact = new CustomerContacts();
			mContact.ID = mContactsID;
			mContact.CustomerID = mCustomerID;
			mContact.Contacts = et_name.getText().toString();

			if (mGender.equals(getResources().getString(R.string.female)))
				mContact.Gender = 0;
			else if (mGender.equals(getResources().getString(R.string.male)))
				mContact.Gender = 1;
			else
				mContact.Gender = 2;

			mContact.Qq = et_qq.getText().toString();
			mContact.Email = et_email.getText().toString();
			mContact.Tel1 = et_tel.getText().toString();
			mContact.Tel2 = et_tel2.getText().toString();
			mContact.ContactsDuty = et_duty.getText().toString();
			mContact.Dept = et_dept.getText().toString();

			mCustomProgressDialog.show();
			new AsyncTask<Object, Void, String>() {
				int count = 0;

				protected String doInBackground(Object... params) {
					String result = null;
					// Calls save up to TRY_CONNECT_COUNT times and stops at the first non-null
					// reply; with a limit of 3, three null replies leave result null and show the
					// failure toast.
					while (count++ < GlobalVar.TRY_CONNECT_COUNT
							&& (result = mContactsSave.save(mTokenWithDb,
									mGson.toJson(mContact), mEntUserId, mName,
									mEntId)) == null) {
					}

					return result;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					mCustomProgressDialog.dismiss();

					if (result == null) {
						Toast.makeText(
								EntContactsAddActivity.this,
								getResources().getString(
										R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						ReturnInfo ri = mGson.fromJson(result,
								ReturnInfo.class);

						// A reply can parse but still report an error, which is treated the same
						// as no reply.
						if (ri.IsError) {
							Toast.makeText(
									EntContactsAddActivity.this,
									getResources().getString(
											R.string.toast_save_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							// After a successful save, the add and card buttons are hidden and
							// name, mobile, QQ and email stop taking focus; tel2, duty and dept
							// stay editable.
							btn_add.setVisibility(View.GONE);
							btn_read_card.setVisibility(View.GONE);
							btn_recog_card.setVisibility(View.GONE);
							et_name.setFocusable(false);
							et_gender.setOnClickListener(null);
							et_tel.setFocusable(false);
							et_qq.setFocusable(false);
							et_email.setFocusable(false);

							Toast.makeText(
									EntContactsAddActivity.this,
									getResources().getString(
											R.string.toast_save_ok),
									Toast.LENGTH_SHORT).show();

							// 将客户联系人名片保存至服务器
							mNewContactID = ri.Id;
							// A contact without a card photo closes the screen at once; otherwise
							// the user is asked whether to upload.
							if (picPath != null && !picPath.equals("")) {
								uploadContactCard();
							} else {
								finish();
								overridePendingTransition(R.anim.back_left_in,
										R.anim.back_right_out);
							}
						}
					}
				}
			}.execute();
		}
	}

	private void takePicture() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Besides building the URI, this assigns a new mPhotoId, which onActivityResult later uses
		// to find the photo.
		Uri path = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, path);

		startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_IMAGE);
	}

	private void chooseFromGallery() {
		Intent galleryIntent = new Intent();
		galleryIntent.setAction(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, REQUEST_CHOOSE_FROM_GALLERY);
	}

	private static final int MEDIA_TYPE_IMAGE = 1;

	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	private File getOutputMediaFile(int type) {
		// A new GUID on each call, so each capture writes a separate file in LTOOLS_DIR.
		mPhotoId = GUIDCreator.generate();
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(GlobalVar.LTOOLS_DIR + mPhotoId + ".jpg");
		}
		return mediaFile;
	}

	private void uploadContactCard() {
		// Shown before the dialog, so after Cancel the user can still upload with this button;
		// Cancel leaves the screen open.
		btn_save_card.setVisibility(View.VISIBLE);

		DialogUtils.getAlertDialog(this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage("是否上传名片？")
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mCustomProgressDialog.show();
								AsyncHttpUploadCard(picPath, mNewContactID,
										mEntId, mDbName, 0);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * Each failure calls this again with count + 1 until count reaches TRY_UPLOAD_TIMES. With a
	 * limit of 3, attempts run at counts 0, 1 and 2, and the call at count 3 only shows the
	 * failure toast and reveals the save button.
	 */
	public void AsyncHttpUploadCard(final String filePath,
			final String contactID, final String entId, final String dbName,
			final int count) {
		if (count >= GlobalVar.TRY_UPLOAD_TIMES) {
			mCustomProgressDialog.dismiss();
			btn_save_card.setVisibility(View.VISIBLE);
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			return;
		}

		File cardFile = new File(filePath);
		// A missing file is not retried: the dialog closes and a toast is shown, and the save
		// button's visibility is left as it was.
		if (!cardFile.exists()) {
			mCustomProgressDialog.dismiss();
			Toast.makeText(this, "名片上传异常", Toast.LENGTH_SHORT).show();
		} else {
			try {
				RequestParams params = new RequestParams();
				// The server receives the image as the multipart field "content" together with the
				// contact, enterprise and database identifiers.
				params.put("content", cardFile);
				params.put("contactID", contactID);
				params.put("entID", entId);
				params.put("dbName", dbName);

				client.post(WSUrl.getInstance().fileUpLoadCardURL(), params,
						new AsyncHttpResponseHandler() {
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								mCustomProgressDialog.dismiss();
								btn_save_card.setVisibility(View.GONE);
								Toast.makeText(
										EntContactsAddActivity.this,
										EntContactsAddActivity.this
												.getResources()
												.getString(
														R.string.toast_save_ok),
										Toast.LENGTH_SHORT).show();
								// Only a successful upload closes the screen after a server save
								// that had a card.
								finish();
								overridePendingTransition(R.anim.back_left_in,
										R.anim.back_right_out);
							}

							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// Retries chain through this callback, so they run one after
								// another, never in parallel.
								if (!mDestroyed)
									AsyncHttpUploadCard(filePath, contactID,
											entId, dbName, count + 1);
							}
						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recognition runs off the UI thread and reports back through discernHandler. An exception is
	 * swallowed and clears mRecognizeResult.
	 */
	public class DiscernThread implements Runnable {
		public void run() {
			try {
				// Blocks until the service replies; the reply is a JSON string parsed later as
				// CardRecognizeResult.
				mRecognizeResult = hwCloudManagerBcard
						.cardLanguage("chns",
								picPath);
			} catch (Exception e) {
				mRecognizeResult = null;
			}
			Bundle bundle = new Bundle();
			// The key must match the one DiscernHandler reads, or the handler sees null and
			// reports failure.
			bundle.putString("responce", mRecognizeResult);
			Message msg = new Message();
			msg.setData(bundle);
			// This runs on the worker thread; the handler moves the result onto the thread that
			// created it.
			discernHandler.sendMessage(msg);
		}
	}

	/**
	 * Dismisses the recognition progress dialog and applies a recognition reply to the form.
	 */
	public class DiscernHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first so the dialog closes on success and on both failure paths.
			pd.dismiss();
			String response = msg.getData().getString("responce");
			if (response == null) {
				Toast.makeText(
						EntContactsAddActivity.this,
						getResources().getString(
								R.string.toast_card_recognise_fail_1),
						Toast.LENGTH_SHORT).show();
			} else {
				CardRecognizeResult rs = mGson.fromJson(response,
						CardRecognizeResult.class);

				// Code 0 counts as success. Name, mobile, QQ and email are cleared, then the first
				// entry of each non-empty list is filled in; QQ is never refilled, and tel2, duty,
				// dept and gender are not touched.
				if (rs != null && rs.code == 0) {
					et_name.setText("");
					et_tel.setText("");
					et_qq.setText("");
					et_email.setText("");

					if (rs.name != null && rs.name.size() > 0)
						et_name.setText(rs.name.get(0));

					if (rs.mobile != null && rs.mobile.size() > 0)
						et_tel.setText(rs.mobile.get(0));

					if (rs.email != null && rs.email.size() > 0)
						et_email.setText(rs.email.get(0));

					// Hidden after a successful fill; picking a new photo through the read-card
					// button shows it again.
					btn_recog_card.setVisibility(View.GONE);
				} else {
					Toast.makeText(
							EntContactsAddActivity.this,
							getResources().getString(
									R.string.toast_card_recognise_fail_2),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
