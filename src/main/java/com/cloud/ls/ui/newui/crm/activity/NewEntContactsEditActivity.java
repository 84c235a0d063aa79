/*
 * Shows one customer contact either read-only or as an editable form, chosen by the IsEdit intent
 * extra, and then hands back or saves the edited contact. init() loads the contact from intent
 * extras into the fields, and changeEditStatu() sets the buttons and which fields can be edited.
 * With no customer ID the save button returns the contact to the caller through setResult;
 * otherwise it posts it to SaveCustomerContacts, whose reply arrives in reponseCall. A card photo
 * can be recognised on a worker thread that fills the form through DiscernHandler, and a recorded
 * call ends in a local broadcast that offers to open a follow-up screen.
 */
package com.cloud.ls.ui.newui.crm.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ContactsDetailAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CardRecognizeResult;
import com.cloud.ls.bean.Contact;
import com.cloud.ls.bean.ContactsDetail;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.service.PhoneListenerService;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.activity.ContactsDetailActivity;
import com.cloud.ls.ui.activity.ContactsExportActivity;
import com.cloud.ls.ui.activity.ContactsImportActivity;
import com.cloud.ls.ui.activity.SendMessageFollowAddActivity;
import com.cloud.ls.ui.activity.TipsDetailActivity;
import com.cloud.ls.ui.newui.crm.adapter.RemindAdapater;
import com.cloud.ls.ui.newui.crm.bean.ContactsRemindItem;
import com.cloud.ls.ui.newui.crm.bean.CustomerContacts;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.constant.CRMConstant;
import com.cloud.ls.ui.newui.crm.request.callback.RequestCallBack;
import com.cloud.ls.ui.newui.crm.util.CRMUtils;
import com.cloud.ls.ui.newui.crm.util.ErrorResponse;
import com.cloud.ls.ui.newui.crm.util.JSONObjectResponse;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.BitmapUtils;
import com.cloud.ls.util.image.SmartImageView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.MobileUtils;
import com.cloud.ls.util.ParamsMapUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hanvon.HWCloudManager;
import com.hanvon.utils.BitmapUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class NewEntContactsEditActivity extends BaseActivity implements RequestCallBack, MediaRecorder.OnErrorListener {
	private Button btn_add;// 添加联系人
	private Button btn_import;// 导入联系人
	private Button btn_read_card;// 读卡
	private Button btn_recog_card;// 识别名片
	private SmartImageView iv_card;// 名片图标
	/**
	 * Position of the contact in the caller's list, from the IndexOf extra; -1 when the extra is
	 * absent. It is only sent back in the result intent so the caller can tell which entry
	 * changed.
	 */
	private int indexOf;
	/**
	 * The contact being shown or edited. It may be null on entry; both save paths and the card
	 * recogniser create it on demand, and it is the object later serialised or returned.
	 */
	private CustomerContacts mContact;
	/**
	 * Non-null only when the CustomerID extra is present. That choice decides whether saving calls
	 * the server or just returns the contact, and whether card reading is offered at all.
	 */
	private String mCustomerID;
	private ContactsDetail mContactsDetail;
	private EditText et_dept;// 部门
	private EditText et_duty;// 职务
	private EditText et_email;// 邮箱
	private EditText et_ent_name;// 企业名称
	private EditText et_gender;// 性别
	private EditText et_name;// 名字
	private EditText et_qq;// QQ
	private EditText et_tel;// 联系电话
	private EditText et_tel2;// 联系电话2
	private EditText et_wechat;
	/**
	 * Display text of the chosen gender, not a code. The save methods turn it into 0 for the
	 * female string, 1 for the male string and 2 for anything else.
	 */
	private String mGender;// 性别
	/**
	 * GUID naming the file the camera writes to. It is saved in onSaveInstanceState because
	 * onActivityResult rebuilds the photo path from it, and the activity may be recreated while
	 * the camera app is open.
	 */
	private String mPhotoId;
	private TextView tv_title;

	private boolean isEdit; // 判断是否编辑操作
	private RelativeLayout rl_contacts;
	private ListView lv_remind;
	/**
	 * Reminder items from the last successful reminder request; replaced as a whole on each
	 * response, not appended to.
	 */
	List<ContactsRemindItem> list = new ArrayList<ContactsRemindItem>();
	private RemindAdapater remindAdapater;
	private RelativeLayout rl_remind;
	private HWCloudManager hwCloudManagerBcard;
	private DiscernHandler discernHandler;
	private ProgressDialog pd;
	/**
	 * File path of the card image last loaded from the camera or gallery; read by DiscernThread
	 * for recognition and then passed to the card upload.
	 */
	private String picPath = null;
	/**
	 * Raw recognition reply, written by DiscernThread on its own thread before it is copied into
	 * the message bundle.
	 */
	private String result = null;
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
	private static final int REQUEST_CODE_SELECT_GENDER = 0x11;
	private static final int REQUEST_CODE_IMPORT_CONTACT = 0x12;// 导入联系人
	private Gson mGson = new Gson();
	private String entName;// 企业名称
	/**
	 * Access value from CRMUtils.operatorAccessjudge for the current roles; it is sent with the
	 * save request and passed on to the follow-up screen.
	 */
	private int participants; // 当用户为管理员时，私海
	/**
	 * Static, so a single client is shared by every instance of this activity; onDestroy cancels
	 * all of its requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static final int REQUEST_CHOOSE_FROM_GALLERY = 101;
	private ContactsDetailAccess mContactsDetailAccess = new ContactsDetailAccess(); // 联系人访问

	private Button btn_send_message; // 发短信
	private Button btn_call_phone; // 打电话
	/**
	 * Set when the user agrees to record a call; only written here, while callContact(String,
	 * boolean) acts on its own parameter.
	 */
	private boolean recFlag; // 拨打电话时，是否要录音标记
	/**
	 * Number to dial once the recording probe has finished. It is stored after recordCalling()
	 * returns, which works because the delayed message that reads it runs later on the same main
	 * thread.
	 */
	private String tel; // 拨打的电话号码
	/**
	 * Recording files land in a callrec folder under the app's tools directory; recordCalling
	 * creates the folder if it is missing.
	 */
	private static final String AMR_DIR = GlobalVar.LTOOLS_DIR + "/callrec/";
	private MediaRecorder recorder = null;
	private File amr;
	private PhoneRecordEndReceiver mPhoneRecordEndReceiver;

	/**
	 * Created while the activity is being built on the main thread, so messages run on the UI
	 * thread. Message 1 is posted one second after recordCalling starts the recorder.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A non-empty file after one second shows that the recorder really captures audio.
				// Only then is the recording service started and the call placed; an empty file is
				// taken as missing recording permission.
				if (amr.length() > 0) {
					startCallRecord();
					Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
					startActivity(phoneIntent);
				} else {
					Toast.makeText(NewEntContactsEditActivity.this, "请开启录音权限", Toast.LENGTH_SHORT).show();
				}

				// The recorder here only tests that recording works, so it is stopped and released
				// in both branches. stop() can throw a RuntimeException when no valid data was
				// captured, and that is caught so that release() still runs.
				if (recorder != null) {
					try {
						recorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					recorder.release();
				} else {
					recorder = null;
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the photo id is kept. Form fields are restored by the views themselves, but the
		// capture path must be rebuilt from this id after recreation.
		outState.putString("mPhotoId", mPhotoId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before init() runs, so a camera result delivered to a recreated activity
			// still finds its file.
			mPhotoId = savedInstanceState.getString("mPhotoId");
		}
		setContentView(R.layout.activity_new_ent_contacts_edit);
		// initView must run before init, because init writes into the views and replaces listeners
		// that initView sets.
		initView();
		init();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog may already exist from initView; it is only created if it is missing.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
		// Runs on every return to the screen, for example after editing a reminder in
		// TipsDetailActivity, so the list stays current. On first display init() has already made
		// the same request, so it is sent twice.
		if (mContact != null && mContact.ID != null && !"".equals(mContact.ID.trim())) {
			getRemindList(mContact.ID, "");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request of the shared client, including those started by other instances,
		// and then the ones tagged with this context.
		client.cancelAllRequests(true);
		client.cancelRequests(NewEntContactsEditActivity.this, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child activities are ignored, so the form keeps its previous values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_GENDER:
				mGender = data.getStringExtra("Sex");
				et_gender.setText(mGender);
				break;

			case REQUEST_CODE_IMPORT_CONTACT:// 导入联系人回调
				// Import fills only the name and mobile number; the other fields are left as they
				// are.
				Contact contact = (Contact) data.getSerializableExtra("Contact");
				et_name.setText(contact.name);
				et_tel.setText(contact.mobilePhone);
				break;
			case REQUEST_CHOOSE_FROM_GALLERY:
				if (data != null) {
					Uri uri = data.getData();
					// The gallery returns a content Uri, so the file path is read from the
					// MediaStore DATA column; a null path leaves picPath unchanged and nothing is
					// shown.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					cursor.close();
					if (path == null) {
						break;
					}
					picPath = path;

					// Two-pass decode: the first pass with inJustDecodeBounds reads only the image
					// size, calculateInSampleSize picks a power-of-two reduction toward 1280 by
					// 720, and the second pass decodes the reduced bitmap. A 4000 by 3000 photo,
					// for example, would be sampled at 2 or 4 rather than loaded at full size.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					try {
						BitmapUtils.decodeFile(picPath, options);
						options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 1280, 720);

						options.inJustDecodeBounds = false;

						Bitmap bitmap = BitmapUtils.decodeFile(picPath, options);
						iv_card.setImageBitmap(bitmap);
						iv_card.setVisibility(View.VISIBLE);
						// The recognise button only appears once an image has been loaded, so
						// DiscernThread always has a picPath to read.
						btn_recog_card.setVisibility(View.VISIBLE);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			case REQUEST_CODE_CAPTURE_IMAGE:
				// The camera wrote to the file named by getOutputMediaFile, so the same name is
				// rebuilt here from mPhotoId rather than read from the result intent.
				picPath = GlobalVar.LTOOLS_DIR + mPhotoId + "." + "jpg";

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				try {
					BitmapUtils.decodeFile(picPath, options);
					options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 1280, 720);

					options.inJustDecodeBounds = false;

					Bitmap bitmap = BitmapUtils.decodeFile(picPath, options);
					iv_card.setImageBitmap(bitmap);
					iv_card.setVisibility(View.VISIBLE);
					btn_recog_card.setVisibility(View.VISIBLE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_add = (Button) findViewById(R.id.btn_add);

		btn_read_card = (Button) findViewById(R.id.btn_read_card);
		btn_recog_card = (Button) findViewById(R.id.btn_card_recog);

		btn_import = (Button) findViewById(R.id.btn_import);
		et_name = (EditText) findViewById(R.id.et_name);
		et_gender = (EditText) findViewById(R.id.et_gender);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_email = (EditText) findViewById(R.id.et_email);
		et_tel = (EditText) findViewById(R.id.et_tel);
		// The second phone field is bound to the fax view id, and its value is saved into the Fax
		// property.
		et_tel2 = (EditText) findViewById(R.id.et_fax);
		et_duty = (EditText) findViewById(R.id.et_duty);
		et_dept = (EditText) findViewById(R.id.et_dept);
		iv_card = (SmartImageView) findViewById(R.id.iv_image);
		et_ent_name = (EditText) findViewById(R.id.et_ent_name);
		et_wechat = (EditText) findViewById(R.id.et_wechat);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_contacts = (RelativeLayout) findViewById(R.id.rl_contacts);
		lv_remind = (ListView) findViewById(R.id.lv_remind);
		rl_remind = (RelativeLayout) findViewById(R.id.rl_remind);

		btn_send_message = (Button) findViewById(R.id.btn_send_message);
		btn_call_phone = (Button) findViewById(R.id.btn_call_phone);

		// The company name comes from the EntName extra and is never edited here.
		et_ent_name.setEnabled(false);

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		// This runs before init() fills the fields, so it only sees what the layout holds;
		// changeEditStatu() and the FromMaintenanceDetail check later set the final visibility of
		// both buttons.
		if (TextUtils.isEmpty(et_tel.getText().toString().trim())) {
			btn_call_phone.setVisibility(View.GONE);
			btn_send_message.setVisibility(View.GONE);
		}
		
		// 打电话
		btn_call_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callContact(et_tel.getText().toString().trim());
			}
		});

		// 发短信
		btn_send_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessageToContact();
			}
		});

		// Default shown until init() loads a stored gender or the user picks one.
		et_gender.setText(getResources().getString(R.string.male));

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		et_gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSex();
			}
		});

		// This listener is always replaced, because changeEditStatu() sets a new one on btn_add in
		// both of its branches.
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCustomerID == null)
					addContactsForNewCustomer();
				else
					addContactsForExistingCustomerByApi();
			}
		});
		btn_read_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.getAlertDialog(NewEntContactsEditActivity.this, true)
						.setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(getResources().getStringArray(R.array.upload_card_source),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The choice is by position, so the first entry of
										// upload_card_source must be the camera and the second the
										// gallery.
										if (which == 0)
											takePicture();
										else if (which == 1)
											chooseFromGallery();
									}

								}).create().show();
			}
		});
		btn_recog_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is kept in pd so DiscernHandler can dismiss it when recognition ends,
				// whether it succeeds or fails.
				pd = ProgressDialog.show(NewEntContactsEditActivity.this, "",
						getResources().getString(R.string.dlg_recognizing));
				// Recognition is a blocking network call, so it runs on a plain thread and reports
				// back through discernHandler.
				Thread discernThread = new Thread(new DiscernThread());
				discernThread.start();
			}
		});

		btn_import.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewEntContactsEditActivity.this, ContactsImportActivity.class);
				startActivityForResult(intent, REQUEST_CODE_IMPORT_CONTACT);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Tag sent to PhoneListenerService as FROM; the end-of-recording broadcast is acted on only
	 * when it carries the same tag back.
	 */
	private final String ACTIVITY = "ACTIVITY";

	private void init() {
		mGender = getResources().getString(R.string.male);
		participants = CRMUtils.operatorAccessjudge(mRolesCode);

		// The presence of CustomerID decides which save path btn_add uses and whether card reading
		// is available.
		mCustomerID = getIntent().getStringExtra("CustomerID"); // 若添加联系人，即有CustomerID，若只更新联系人，即没有CustomerID

		indexOf = getIntent().getIntExtra("IndexOf", -1); // 若添加联系人，没有indexOf，若更新联系人，有indexOf

		// Two extra keys are accepted for the contact; CustomerContacts is tried first and
		// Contacts is used only when it is missing.
		mContact = (CustomerContacts) getIntent().getSerializableExtra("CustomerContacts");

		if (mContact == null)
			mContact = (CustomerContacts) getIntent().getSerializableExtra("Contacts");

		mContactsDetail = (ContactsDetail) getIntent().getSerializableExtra("Detail");

		entName = getIntent().getStringExtra("EntName");

		boolean isFromEntUser = getIntent().getBooleanExtra("IsFromEntUser", false);

		isEdit = getIntent().getBooleanExtra("IsEdit", false);

		// In view mode from an enterprise-user screen the operation button is hidden;
		// changeEditStatu() still assigns it a listener, but it cannot be tapped.
		if (isFromEntUser && !isEdit) {
			btn_add.setVisibility(View.GONE);
		}

		if (entName != null && !"".equals(entName))
			et_ent_name.setText("" + entName);
		else
			et_ent_name.setText(getResources().getString(R.string.tv_personal_customer));

		RefrushBroadCast.sendBroadCast(this, isEdit);
		// Must run after isEdit is read, since it chooses view or edit layout from it.
		changeEditStatu();

		// Card reading is set up only when adding to an existing customer without a preloaded
		// detail; otherwise hwCloudManagerBcard and discernHandler stay null and the read button
		// is hidden.
		if (mCustomerID != null && mContactsDetail == null) {
			hwCloudManagerBcard = new HWCloudManager(NewEntContactsEditActivity.this,
					"YOUR_HANVON_API_KEY");
			discernHandler = new DiscernHandler();
			btn_read_card.setVisibility(View.VISIBLE);
		} else
			btn_read_card.setVisibility(View.GONE);

		if (mContact != null) {
			if (mContact != null && mContact.ID != null && !"".equals(mContact.ID.trim())) {
				getRemindList(mContact.ID, "");
			}
			et_name.setText("" + mContact.getContacts());
			et_qq.setText("" + mContact.getQq());
			et_email.setText("" + mContact.getEmail());
			et_tel.setText("" + mContact.getTel1());
			et_tel2.setText("" + mContact.getFax());
			et_duty.setText("" + mContact.getContactsDuty());
			et_dept.setText("" + mContact.getDept());
			et_wechat.setText("" + mContact.getWeixin());
			// Stored codes map 0 to female, 1 to male and any other value to unknown, the reverse
			// of the mapping used when saving.
			if (mContact.Gender == 0) {
				et_gender.setText(getResources().getString(R.string.female));
				mGender = getResources().getString(R.string.female);
			} else if (mContact.Gender == 1) {
				et_gender.setText(getResources().getString(R.string.male));
				mGender = getResources().getString(R.string.male);
			} else {
				et_gender.setText(getResources().getString(R.string.unkonw_sex));
				mGender = getResources().getString(R.string.unkonw_sex);
			}
			// The card image is fetched from the file download service with the FileID as both id
			// and file name and jpg as the extension, scoped by the enterprise id.
			if (mContact.FileID != null) {
				iv_card.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder(WSUrl.getInstance().fileDownLoadURL());
				sb.append("&id=").append(mContact.FileID).append("&entId=").append(mEntId);
				sb.append("&fileName=").append(mContact.FileID).append("&extName=").append("jpg");
				iv_card.setImageUrl(sb.toString());
			}
		}
		// Applied after mContact, so when both extras are present the detail's values win for the
		// shared fields; WeChat is not among them.
		if (mContactsDetail != null) {
			et_name.setText("" + mContactsDetail.NAME);
			et_qq.setText("" + mContactsDetail.QQ);
			et_email.setText("" + mContactsDetail.EMAIL);
			et_tel.setText("" + mContactsDetail.TEL);
			et_tel2.setText("" + mContactsDetail.TEL2);
			et_duty.setText("" + mContactsDetail.DUTY);
			et_dept.setText("" + mContactsDetail.DEPT);
			if (mContactsDetail.GENDER == 0) {
				et_gender.setText(getResources().getString(R.string.female));
				mGender = getResources().getString(R.string.female);
			} else if (mContactsDetail.GENDER == 1) {
				et_gender.setText(getResources().getString(R.string.male));
				mGender = getResources().getString(R.string.male);
			} else {
				et_gender.setText(getResources().getString(R.string.unkonw_sex));
				mGender = getResources().getString(R.string.unkonw_sex);
			}
			if (mContactsDetail.CID != null) {
				iv_card.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder(WSUrl.getInstance().fileDownLoadURL());
				sb.append("&id=").append(mContactsDetail.CID).append("&entId=").append(mEntId);
				sb.append("&fileName=").append(mContactsDetail.CID).append("&extName=").append("jpg");
				iv_card.setImageUrl(sb.toString());
			}

		}

		boolean ifFromMainten = getIntent().getBooleanExtra("FromMaintenanceDetail", false);
		// Applied last, so it overrides the visibility that changeEditStatu() set.
		if (ifFromMainten) {
			btn_call_phone.setVisibility(View.GONE);
			btn_send_message.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取提醒数据列表
	 */
	private void getRemindList(String contactsId, String busSubType) {
		// Asks for the first page of up to 100 reminders for this contact; the business sub-type
		// is passed as an empty string by both callers.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("pageIndex", 1);
		param.put("pageSize", 100);
		param.put("contactsID", contactsId);
		param.put("bsSubType", busSubType);
		param.put("eeID", mEntUserId);
		param.put("token", mTokenWithDb);
		ParamsMapUtil.clearNullValForMap(param);
		final WebApi getRemindListApi = new WebApi(param, "GetCustomerTipsByConditionsWithPaging", true);
		getRemindListApi.arrayRequest(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (response == null) {
					toastMsg("获取提醒数据失败");
				} else {
					// The whole list is replaced by the parsed response; the adapter is created
					// once and then fed new data on later calls.
					list = mGson.fromJson(response.toString(), new TypeToken<List<ContactsRemindItem>>() {
					}.getType());
					if (list != null) {
						if (remindAdapater == null) {
							remindAdapater = new RemindAdapater(NewEntContactsEditActivity.this, list);
							lv_remind.setAdapter(remindAdapater);
						} else
							remindAdapater.updateData(list);
						// The list view's height is set from its children after the data changes.
						new ListViewUtility().setListViewHeightBasedOnChildren(lv_remind);
						remindAdapater.notifyDataSetChanged();
					}
					// An empty result hides the reminder section; nothing here makes it visible
					// again when a later response has items.
					if (list == null || list.size() < 1) {
						rl_remind.setVisibility(View.GONE);
					}
				}

			}
		}, new Response.ErrorListener() {
			private int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// The counter is compared before it is incremented, so with a TRY_CONNECT_COUNT of
				// 3 errors at counts 0 to 3 each retry, and the fifth consecutive error shows the
				// failure toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					GlobalVar.logger.i("arrayRequest error=" + error.getMessage());
					toastMsg("获取数据失败");
				} else {
					getRemindListApi.arrayRequestAgain();
				}
			}
		});
	}

	/**
	 * 添加联系人到新客户下的联系人列表中
	 */
	private void addContactsForNewCustomer() {
		// The contact is not sent to the server here; it is handed back to the caller, which owns
		// the unsaved customer.
		if (checkedNull()) {
			if (mContact == null)
				mContact = new CustomerContacts();
			mContact.Contacts = et_name.getText().toString();
			if (mGender.equals(getResources().getString(R.string.female)))
				mContact.Gender = 0;
			else if (mGender.equals(getResources().getString(R.string.male)))
				mContact.Gender = 1;
			else
				mContact.Gender = 2;
			mContact.Weixin = et_wechat.getText().toString();
			mContact.Qq = et_qq.getText().toString();
			mContact.Email = et_email.getText().toString();
			mContact.Tel1 = et_tel.getText().toString();
			mContact.Fax = et_tel2.getText().toString();
			mContact.ContactsDuty = et_duty.getText().toString();
			mContact.Dept = et_dept.getText().toString();
			// Only a number that MobileUtils accepts lets the activity finish; otherwise the user
			// stays on the form with a toast.
			if (MobileUtils.checkMobileNumber(mContact.Tel1, true, false)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The caller gets the same IndexOf it sent, -1 if it sent none, so it can replace
				// an existing entry or add a new one.
				intent.putExtra("IndexOf", indexOf);
				bundle.putSerializable("Contacts", mContact);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			} else {
				toastMsg(R.string.toast_check_number);
			}
		}
	}

	/**
	 * 根据是否编辑切换查看/编辑状态
	 */
	private void changeEditStatu() {
		// View mode: fields and import, card and contact sections are disabled or hidden, and
		// btn_add becomes an operations menu instead of a save button.
		if (!isEdit) {

			btn_call_phone.setVisibility(View.VISIBLE);
			btn_send_message.setVisibility(View.VISIBLE);

			tv_title.setText(getResources().getString(R.string.tv_check_contact_detail));
			btn_add.setText(getResources().getString(R.string.tv_operato));
			btn_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit is left out of the menu when the screen was opened from a fragment, so
					// the remaining items shift position.
					boolean isFromFragment = getIntent().getBooleanExtra("IsFromFragment", false);
					ArrayList<String> operatorList = new ArrayList<String>();
					if (!isFromFragment)
						operatorList.add(getResources().getString(R.string.tv_edit_contacts));
					operatorList.add(getResources().getString(R.string.operation_contact_export));
					operatorList.add(getResources().getString(R.string.tv_cus_remind));

					// 根据结果初始化列表
					final String[] items = new String[operatorList.size()];
					for (int i = 0, size = operatorList.size(); i < size; i++) {
						items[i] = operatorList.get(i);
					}
					DialogUtils.getAlertDialog(NewEntContactsEditActivity.this, true)
							.setTitle(getResources().getString(R.string.title_select_operations))
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Items are matched by their text rather than by which,
									// because the menu is built with a varying number of entries.
									String operation = items[which];
									if (operation.equals(getResources().getString(R.string.tv_edit_contacts))) {
										// Editing reopens this activity with the same extras plus
										// IsEdit true, and this view-mode instance finishes.
										startActivity(getIntent().putExtra("IsEdit", true));
										finish();
										overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
									}
									if (operation.equals(getResources().getString(R.string.operation_contact_export))) {
										// Export first loads the full contact detail from the
										// server, and accessContactsDetail then opens the export
										// screen with it.
										accessContactsDetail(mContact.ID, true);
									} else if (operation.equals(getResources().getString(R.string.tv_cus_remind))) {
										editTips("0", mContact.ID);
									}
								}

							}).create().show();
				}
			});

			rl_contacts.setVisibility(View.GONE);
			btn_import.setEnabled(false);
			btn_read_card.setEnabled(false);
			et_name.setEnabled(false);
			et_tel.setEnabled(false);
			et_wechat.setEnabled(false);
			et_qq.setEnabled(false);
			et_email.setEnabled(false);
			et_tel2.setEnabled(false);
			et_duty.setEnabled(false);
			et_dept.setEnabled(false);
			et_gender.setEnabled(false);
		} else {

			// Edit mode hides calling and messaging, enables every field and turns btn_add into
			// the save button.
			btn_call_phone.setVisibility(View.GONE);
			btn_send_message.setVisibility(View.GONE);

			tv_title.setText(getResources().getString(R.string.tv_edit_contacts));
			btn_add.setText(getResources().getString(R.string.btn_done));
			btn_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing customer ID means the contact belongs to a customer not yet saved,
					// so it is returned to the caller instead of being posted.
					if (mCustomerID == null)
						addContactsForNewCustomer();
					else
						addContactsForExistingCustomerByApi();
				}
			});
			rl_contacts.setVisibility(View.VISIBLE);
			btn_import.setEnabled(true);
			btn_read_card.setEnabled(true);
			et_name.setEnabled(true);
			et_tel.setEnabled(true);
			et_wechat.setEnabled(true);
			et_qq.setEnabled(true);
			et_email.setEnabled(true);
			et_tel2.setEnabled(true);
			et_duty.setEnabled(true);
			et_dept.setEnabled(true);
			et_gender.setEnabled(true);
		}
	}

	/**
	 * 联系人访问
	 * 
	 * @param ContactID
	 * @param isExport
	 *            是否导出联系人，否的话，则进入新客户联系人详情
	 */
	private void accessContactsDetail(final String ContactID, final boolean isExport) {
		// The progress dialog is dismissed in onPostExecute whether or not a detail was loaded.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			private int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The check is made before incrementing, so access is attempted at most
				// TRY_CONNECT_COUNT times, for example 3 tries at counts 0, 1 and 2, and stops at
				// the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mContactsDetailAccess.access(mTokenWithDb, ContactID);
					if (result != null)
						break;
				}
				return result;
			}

			protected void onPostExecute(String result) {// 获取导出后的结果,进入导出界面
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(NewEntContactsEditActivity.this,
							NewEntContactsEditActivity.this.getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// The reply is parsed into ContactsDetail and passed as the Detail extra; the
					// detail screen also gets the contact id.
					ContactsDetail contactsDetail = mGson.fromJson(result, ContactsDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Detail", contactsDetail);
					Intent intent;
					if (isExport) {
						intent = new Intent(NewEntContactsEditActivity.this, ContactsExportActivity.class);
					} else { // 进入新客户联系人详情
						intent = new Intent(NewEntContactsEditActivity.this, ContactsDetailActivity.class);
						intent.putExtra("ID", ContactID);
					}
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}.execute();
	}

	private void editTips(String oper, String id) {
		Intent intent = new Intent(this, TipsDetailActivity.class);
		intent.putExtra("CanUpdate", true);
		// Operation 0 is what the remind menu passes, together with the contact id whose reminders
		// are edited.
		intent.putExtra("Operation", oper);
		intent.putExtra("IsFromCusManager", true);
		intent.putExtra("ContactId", id);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 选择性别
	 */
	private void showSex() {
		final String[] items = getResources().getStringArray(R.array.sex_list);
		DialogUtils.getAlertDialog(this, true)
				.setTitle(getResources().getString(R.string.please_choose_gender))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The chosen text is stored as is; saving compares it with the female and
						// male strings, so any other entry of sex_list is saved as code 2.
						mGender = items[which];
						et_gender.setText(mGender);
					}

				}).show();
	}

	/**
	 * Returns true only when name and phone both contain non-blank text. Fields holding only
	 * spaces are cleared so they show as empty.
	 */
	private boolean checkedNull() {
		boolean result = false;
		if (!TextUtils.isEmpty(et_name.getText().toString().trim())
				&& !TextUtils.isEmpty(et_tel.getText().toString().trim())) {
			result = true;
		} else {
			Toast.makeText(this, getResources().getString(R.string.toast_fill_contact), Toast.LENGTH_SHORT).show();
			if (TextUtils.isEmpty(et_name.getText().toString().trim()))
				et_name.setText("");
			if (TextUtils.isEmpty(et_tel.getText().toString().trim()))
				et_tel.setText("");
		}
		return result;
	}

	/**
	 * Created on the main thread in init(), so its messages run on the UI thread, where pd and the
	 * views can be touched.
	 */
	public class DiscernHandler extends Handler {
		public DiscernHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the reply is checked, so the dialog closes even when recognition
			// failed.
			pd.dismiss();
			Bundle mBundle = msg.getData();
			String responce = mBundle.getString("responce");
			// A null reply means the thread caught an exception or got nothing back; a reply with
			// a non-zero code is reported with the second failure message.
			if (responce == null) {
				Toast.makeText(NewEntContactsEditActivity.this,
						getResources().getString(R.string.toast_card_recognise_fail_1), Toast.LENGTH_SHORT).show();
			} else {
				CardRecognizeResult result = mGson.fromJson(responce, CardRecognizeResult.class);
				if (result != null && result.code == 0) {
					// Name, phone, QQ and email are cleared before filling, so a field with no
					// recognised value ends up empty rather than keeping old text; only the first
					// recognised value of each list is used.
					et_name.setText("");
					et_tel.setText("");
					et_qq.setText("");
					et_email.setText("");
					if (result.name != null && result.name.size() > 0)
						et_name.setText(result.name.get(0));
					if (result.mobile != null && result.mobile.size() > 0)
						et_tel.setText(result.mobile.get(0));
					if (result.email != null && result.email.size() > 0)
						et_email.setText(result.email.get(0));
					// The preview and recognise button are hidden, so the same image cannot be
					// recognised twice without loading it again.
					iv_card.setVisibility(View.GONE);
					btn_recog_card.setVisibility(View.GONE);

					if (mContact == null)
						mContact = new CustomerContacts();
					// The card image at picPath is uploaded with the contact object, created here
					// if it was null, so the upload has a contact to work with.
					CRMUtils.uploadContactCard(NewEntContactsEditActivity.this, picPath, mContact, client, mGson,
							mEntUserId, mEntId, mDbName);
				} else
					Toast.makeText(NewEntContactsEditActivity.this,
							getResources().getString(R.string.toast_card_recognise_fail_2), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 
	 * @功能描述：线程请求
	 */
	public class DiscernThread implements Runnable {
		@Override
		public void run() {
			// Cleared first so a failed call reports null rather than the previous reply; any
			// exception from the recogniser is swallowed and shows up as that null.
			result = null;
			try {
				// The language argument is passed as shown, with the image path captured when the
				// card was loaded.
				result = hwCloudManagerBcard.cardLanguage("chns", picPath);
			} catch (Exception e) {
			}
			Bundle mBundle = new Bundle();
			mBundle.putString("responce", result);
			Message msg = new Message();
			msg.setData(mBundle);
			discernHandler.sendMessage(msg);
		}
	}

	/**
	 * 
	 * @功能描述：已有客户添加联系人
	 */
	private void addContactsForExistingCustomerByApi() {
		if (checkedNull()) {
			if (mContact == null)
				mContact = new CustomerContacts();
			// Binds the contact to the customer before the whole object is serialised as JSON into
			// the customerContacts parameter.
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
			mContact.Fax = et_tel2.getText().toString();
			mContact.ContactsDuty = et_duty.getText().toString();
			mContact.Dept = et_dept.getText().toString();
			mContact.Weixin = et_wechat.getText().toString();
			if (MobileUtils.checkMobileNumber(mContact.Tel1, true, false)) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("token", mTokenWithDb);
				map.put("customerContacts", mGson.toJson(mContact));
				map.put("eeID", mEntUserId);
				map.put("eeName", mName);
				map.put("entID", mEntId);
				// This request is always marked as coming from an enterprise customer and carries
				// the participants value worked out in init().
				map.put("isFromEnterpriseCustomer", 1);
				map.put("participants", participants);
				final WebApi saveCustomerContactApi = new WebApi(map, "SaveCustomerContacts");
				mCustomProgressDialog.show();
				// The success response comes back through reponseCall with
				// CRMConstant.REQUEST_SAVE_CUSTOMER_CONTACT, which dismisses the progress dialog.
				saveCustomerContactApi.request(new JSONObjectResponse(CRMConstant.REQUEST_SAVE_CUSTOMER_CONTACT, this),
						new ErrorResponse(this,
								NewEntContactsEditActivity.this.getResources().getString(R.string.toast_save_fail),
								GlobalVar.TRY_CONNECT_COUNT, saveCustomerContactApi));
			} else {
				toastMsg(R.string.toast_check_number);
			}
		}
	}

	/**
	 * 
	 * @功能描述：照相获取名片
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Building the Uri also creates a new mPhotoId, which onActivityResult later uses to find
		// the photo.
		Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
	}

	/**
	 * 
	 * @功能描述：选择本地图片获取名片
	 */
	private void chooseFromGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// Any image type may be picked; the result is resolved to a file path in onActivityResult.
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CHOOSE_FROM_GALLERY);
	}

	/**
	 * 
	 * @功能描述：返回Uri
	 */
	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * 
	 * @功能描述：返回Picture File
	 */
	private File getOutputMediaFile(int type) {
		// A fresh GUID per capture gives each photo its own file; the id is stored in the field,
		// not only in the returned File.
		mPhotoId = GUIDCreator.generate();
		File mediaFile = null;
		// Only MEDIA_TYPE_IMAGE produces a file; any other type returns null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(GlobalVar.LTOOLS_DIR + mPhotoId + "." + "jpg");
		}
		return mediaFile;
	}

	@Override
	public void reponseCall(int requestModel, Object response) {
		switch (requestModel) {
		case CRMConstant.REQUEST_SAVE_CUSTOMER_CONTACT:
			mCustomProgressDialog.dismiss();
			// The server's ErrorInfo text is shown on every reply that reaches this method, and
			// the screen then closes.
			ReturnInfo ri = mGson.fromJson(response.toString(), ReturnInfo.class);
			Toast.makeText(this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		}
	}

	/***
	 * 发短信
	 */
	private void sendMessageToContact() {
		Intent intent = new Intent(this, SendMessageFollowAddActivity.class);
		intent.putExtra("Tel", et_tel.getText().toString().trim());
		intent.putExtra("Contacts", et_name.getText().toString().trim());
		intent.putExtra("CusName", et_ent_name.getText().toString().trim());
		// The contact id comes from mContact when present, otherwise from the detail's CID.
		if (mContact != null)
			intent.putExtra("ConstactID", mContact.getID());
		else
			intent.putExtra("ConstactID", mContactsDetail.CID);
		intent.putExtra("BaseCustomerID", getIntent().getStringExtra("BaseCustomerID"));
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/***
	 * 打电话
	 */
	private void callContact(final String tel) {
		DialogUtils.getAlertDialog(this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.phone_record_confirm))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Agreeing to record goes through the recording probe; declining dials at
						// once.
						recFlag = true;
						callContact(tel, recFlag);
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callContact(tel, false);
					}
				}).show();
	}

	/**
	 * 打电话
	 * 
	 * @param tel
	 * @param record
	 *            是否需要录音
	 */
	private void callContact(String tel, boolean record) {
		// With recording, dialling is left to the delayed handler message, which runs only if the
		// probe recorder captured data.
		if (record) {
			recordCalling();
			this.tel = tel;
		} else {
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(phoneIntent);
		}
	}

	@SuppressWarnings("deprecation")
	private String getDateTimeString() {

		// Names files by the local time to the second, as eight date digits, an underscore and six
		// time digits, so calls in the same second share a name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");

		Date now = new Date();

		return sdf.format(now);
	}

	// 电话录音
	@SuppressWarnings("deprecation")
	private void recordCalling() {
		try {
			GlobalVar.logger.v("recordCalling 1");
			recorder = null;
			String path = AMR_DIR + getDateTimeString() + ".amr";
			// Without mounted external storage no file can be written, so the call is not placed
			// at all.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				toastMsg("SD卡不可用");
				return;
			}
			amr = new File(path);

			// An older file with the same name is removed so that the length check in mHandler
			// only sees bytes from this recording.
			if (amr.exists()) {
				amr.delete();
			}
			amr.getParentFile().mkdirs();
			amr.createNewFile();

			if (recorder == null) {
				recorder = new MediaRecorder();
				recorder.setOnErrorListener(this);
			}
			// 重置MediaRecorder对象为初始状态
			recorder.reset(); // 此法可用于再次初始化MediaRecorder，方便复用

			try {
				// Call audio is tried first; if the source is rejected, recording is treated as
				// not permitted and no call is placed.
				recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
			} catch (Exception e) {
				Toast.makeText(NewEntContactsEditActivity.this, "请开启录音权限", Toast.LENGTH_SHORT).show();
				recorder.release();
				recorder = null;
				return;
			}
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			try {
				recorder.start(); // Recording is now started
			} catch (Exception e) {
				// If starting with call audio fails, the recorder is reset and set up again with
				// the microphone, since after reset every setting must be applied again in the
				// same order: source, format, encoder, output file, prepare.
				recorder.reset();

				try {
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				} catch (Exception e2) {
					Toast.makeText(NewEntContactsEditActivity.this, "请开启录音权限", Toast.LENGTH_SHORT).show();
					return;
				}
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(path);
				recorder.prepare();
				recorder.start();
			}

			GlobalVar.logger.v("recordCalling 2");

			// Gives the recorder one second to write data before mHandler checks the file length
			// and decides whether to call.
			mHandler.sendEmptyMessageDelayed(1, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, such as file creation or prepare, releases the recorder and shows
			// the permission toast.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			Toast.makeText(NewEntContactsEditActivity.this, "请开启录音权限", Toast.LENGTH_SHORT).show();
		}
	}

	private void startCallRecord() {
		// Both flags are reset so the end-of-recording dialog can open the follow-up screen once
		// for this new call.
		isCilckUpload = false;
		isCilckDontUpload = false;
		initPhoneRecordEndReceiver();
		Intent recIntent = new Intent(this, PhoneListenerService.class);
		// The FROM tag is what the returning broadcast must carry for PhoneRecordEndReceiver to
		// act on it.
		recIntent.putExtra("FROM", ACTIVITY);
		startService(recIntent);
	}

	private void stopCallRecord() {
		// Called right after the end dialog is shown, so each recorded call is handled by a single
		// broadcast.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPhoneRecordEndReceiver);
	}

	private void initPhoneRecordEndReceiver() {
		if (mPhoneRecordEndReceiver == null) {
			mPhoneRecordEndReceiver = new PhoneRecordEndReceiver();
		} else {
			// Unregistering before registering again keeps a reused receiver from being registered
			// twice for the same action.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPhoneRecordEndReceiver);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.intent.record.end.activity");
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mPhoneRecordEndReceiver, intentFilter);
	}

	private class PhoneRecordEndReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "ltools.intent.record.end.activity".equals(intent.getAction())) {
				final String filePath = intent.getStringExtra("data");
				final int mediaLen = intent.getIntExtra("MediaLen", 0);
				String from = intent.getStringExtra("FROM");
				// An empty or missing file path means the service produced no usable recording, so
				// the user is told and no follow-up is offered.
				if (filePath != null && !filePath.equals("")) {
					// 上传录音
					if (ACTIVITY.equals(from)) {
						GlobalVar.logger.d(filePath);
						String strMsg = getResources().getString(R.string.phone_record_upload);
						DialogUtils.getAlertDialog(NewEntContactsEditActivity.this, true)
								.setTitle(getResources().getString(R.string.title_alert)).setMessage(strMsg)
								.setPositiveButton(getResources().getString(R.string.btn_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel(); // 取消弹出框

												// These flags are reset when a recorded call starts. Each
												// choice opens the follow-up screen at most once per
												// recording, even if the dialog is tapped twice or
												// shown again.
												if (!isCilckUpload) {
													isCilckUpload = true;
													addContactFollow(filePath, mediaLen);
												}
											}
										})
								.setNegativeButton(getResources().getString(R.string.btn_cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();

												if (!isCilckDontUpload) {
													isCilckDontUpload = true;
													addContactFollow(null, mediaLen);
												}
											}
										}).show().setCancelable(false);
						stopCallRecord();
					}
				} else {
					Toast.makeText(NewEntContactsEditActivity.this, "录制时间过短或者录制失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	boolean isCilckUpload = false;
	boolean isCilckDontUpload = false;

	private void addContactFollow(String recordFilePath, int mediaLen) {

		// Opens the follow-up form for this customer with the current contact preselected when
		// there is one.
		Intent intent = new Intent(this, NewCustomerFollowAddActivity.class);
		intent.putExtra("BaseCustomerID", getIntent().getStringExtra("BaseCustomerID"));
		if (mContact != null) {
			intent.putExtra("DefaultContactID", mContact.ID);
			intent.putExtra("DefaultContact", mContact.Contacts);
		}
		// -1 is sent as the customer kind for follow-ups started from this screen.
		intent.putExtra("CustomerKind", -1); // 未知类型
		intent.putExtra("IsAddFollow", true);
		intent.putExtra("EntName", entName);
		intent.putExtra("Participants", participants);
		// The recording and its length are attached only when the user chose to upload; a null
		// path opens the form without them.
		if (recordFilePath != null && !recordFilePath.equals("")) {
			intent.putExtra("RecordFilePath", recordFilePath);
			intent.putExtra("MediaLen", mediaLen);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Resets the recorder after a recording error; any exception thrown by reset is only
		// logged, so the error callback cannot crash the activity.
		if (mr != null) {
			try {
				mr.reset();
			} catch (IllegalStateException e) {
				Log.w("Yixia", "stopRecord", e);
			} catch (Exception e) {
				Log.w("Yixia", "stopRecord", e);
			}
		}
	}

}
