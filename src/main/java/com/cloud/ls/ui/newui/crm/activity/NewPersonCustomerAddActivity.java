/*
 * Runs one screen that creates, edits or shows a personal customer record, chosen by the intent
 * extras "PersonCustomerInformationVo" and "IsEdit". onCreate builds the views in initView, then
 * init loads the record, starts the classification dictionary request, and calls settingRoles and
 * changeEditStatu, which hide, lock or unlock fields by role and mode. Picker screens started for
 * a result send their choice back through onActivityResult, which writes display names into the
 * fields and IDs into the shared information and contacts beans. Saving posts both beans to
 * SaveCustomerContacts, and the reply comes back through reponseCall. A business card photo from
 * the camera or gallery can be sent for recognition on a worker thread, whose result
 * DiscernHandler copies into the form on the UI thread.
 */
package com.cloud.ls.ui.newui.crm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DictStatusAccess;
import com.cloud.ls.api.GetValidProjectByEntID;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CardRecognizeResult;
import com.cloud.ls.bean.Contact;
import com.cloud.ls.bean.DictStatus;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.activity.ContactsImportActivity;
import com.cloud.ls.ui.activity.ContactsProjectActivity;
import com.cloud.ls.ui.activity.EmployeeHomeAvtivity;
import com.cloud.ls.ui.newui.crm.bean.BaseCustomerInformation;
import com.cloud.ls.ui.newui.crm.bean.CustomerContacts;
import com.cloud.ls.ui.newui.crm.bean.Heat;
import com.cloud.ls.ui.newui.crm.bean.Kind;
import com.cloud.ls.ui.newui.crm.bean.Level;
import com.cloud.ls.ui.newui.crm.bean.ResultBean;
import com.cloud.ls.ui.newui.crm.bean.Source;
import com.cloud.ls.ui.newui.crm.bean.vo.CusClassifyInfoVo;
import com.cloud.ls.ui.newui.crm.bean.vo.PersonCustomerInformationVo;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.constant.CRMConstant;
import com.cloud.ls.ui.newui.crm.request.callback.RequestCallBack;
import com.cloud.ls.ui.newui.crm.util.CRMUtils;
import com.cloud.ls.ui.newui.crm.util.ErrorResponse;
import com.cloud.ls.ui.newui.crm.util.JSONObjectResponse;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.BitmapUtils;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.MobileUtils;
import com.cloud.ls.util.image.SmartImageView;
import com.hanvon.HWCloudManager;
import com.hanvon.utils.BitmapUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewPersonCustomerAddActivity extends BaseActivity implements OnClickListener, RequestCallBack {
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them, so every
	 * value here must stay distinct, including the camera and gallery codes below.
	 */
	private static final int REQUEST_CODE_IMPORT_CONTACT = 19;
	private static final int REQUEST_CODE_PROJCET = 16;
	private static final int REQUEST_CODE_SELECT_FOLLOW = 17;
	private static final int REQUEST_CODE_SELECT_SEX = 18;
	private static final int REQUEST_CODE_SELECTION_SRVICE_STAFF = 20;
	private static final int REQUEST_CODE_SELECTION_TEL_PERSON = 21;
	private static final int REQUEST_CODE_SELECTION_CUSTOMER_MANAGER = 22;
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
	private static final int REQUEST_CHOOSE_FROM_GALLERY = 101;
	/**
	 * The only type getOutputMediaFile builds a file for; for any other value it returns null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Static, so one client is shared by every instance of this screen; it is handed to
	 * CRMUtils.uploadContactCard, and its cancelAllRequests call in onDestroy reaches requests
	 * started by any instance.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private RelativeLayout rl_ele_sales_personnel; // 电销人员
	private RelativeLayout rl_service_staff; // 客服人员
	private RelativeLayout rl_sales_personnel; // 销售人员
	private EditText et_ele_sales_personnel;
	private EditText et_service_staff;
	private EditText et_sales_personnel;
	private RelativeLayout rl_sell_status;
	private RelativeLayout rl_tel_sell_status;
	private EditText et_tel_status;
	private ImageView iv_icon_detail_0_0;
	private EditText et_customer_manager;

	private TextView tv_title;
	private Button btn_add;

	private EditText et_name;
	private EditText et_gender;
	private EditText et_tel;
	private EditText et_address;
	private EditText et_cus_classify;
	private EditText et_cus_level;
	private EditText et_cus_source;
	private EditText et_cus_heat;
	private EditText et_qq;
	private EditText et_wechat;
	private EditText et_county; // 区域
	private EditText et_fax;
	private EditText et_sell_status;
	private Button btn_read_card;
	private Button btn_recog_card; // 识别
	private ImageView iv_card;
	private EditText et_related_project;
	private RelativeLayout rl_related_project;
	private Button btn_import_customer;
	/**
	 * Full project list from the last obtainProject fetch; it is cleared before each refill, so
	 * reopening the picker never shows duplicates.
	 */
	private ArrayList<Project> mProject = new ArrayList<Project>();
	/**
	 * Projects picked for this customer, from the loaded record or from the project picker; it can
	 * become null when the record's Projects list is null, and changeEditStatu and
	 * addPersonCustomerByApi both check for that.
	 */
	private ArrayList<Project> mSelectedProjects = new ArrayList<Project>();
	private GetValidProjectByEntID mGetValidProjectByEntID = new GetValidProjectByEntID();
	/**
	 * Contact half of the record; init replaces it with the record's own contacts when one is
	 * passed in, and addPersonCustomerByApi does so again before saving.
	 */
	private CustomerContacts contacts;
	private HWCloudManager hwCloudManagerBcard;
	/**
	 * Built in init on the main thread, so handleMessage runs on the UI thread even though
	 * DiscernThread sends from a worker thread.
	 */
	private DiscernHandler discernHandler;
	private EditText et_remark;// 描述

	/**
	 * Gender as shown text; addPersonCustomerByApi and showSex turn it into contacts.Gender, with
	 * 0 for female, 1 for male and 2 for any other text.
	 */
	private String mGender;
	private RelativeLayout rl_contacts;
	private PersonCustomerInformationVo customerInformationVo;
	private BaseCustomerInformation information;
	/**
	 * True for add and edit, false for the read-only detail view; it comes from the "IsEdit" extra
	 * and defaults to true.
	 */
	private boolean isEdit = true;
	/**
	 * GUID used as the camera photo's file name; it is kept in the saved state so onActivityResult
	 * can rebuild the same path if the screen was recreated while the camera app was open.
	 */
	private String mPhotoId;
	private ProgressDialog pd;
	/**
	 * Path of the card image last loaded. DiscernThread reads it for recognition, and
	 * uploadContactCard reads it to upload the card.
	 */
	private String picPath = null;
	/**
	 * Raw recognition reply, written by DiscernThread on its worker thread before it is copied
	 * into the handler message.
	 */
	private String result = null;
	private RelativeLayout rl_customer_manager;

	/**
	 * Classification dictionaries that the getPropertyValue response replaces as a whole; until
	 * that response arrives they are empty, so the matching picker dialog shows no items.
	 */
	private List<Kind> kind = new ArrayList<Kind>();
	private List<Level> level = new ArrayList<Level>();
	private List<Source> source = new ArrayList<Source>();
	private List<Heat> heat = new ArrayList<Heat>();
	private RelativeLayout rl_other_info;
	private RelativeLayout rl_classify_info;
	private RelativeLayout rl_status_info;
	private RelativeLayout rl_personnel_info;
	private RelativeLayout rl_user_basic_info;
	private RelativeLayout rl_user_basic_info_content;
	private RelativeLayout rl_other_info_content;
	private RelativeLayout rl_classify_info_content;
	private RelativeLayout rl_status_info_content;
	private RelativeLayout rl_personnel_info_content;
	private ImageView iv_icon_detail_0_1;
	private ImageView iv_icon_detail_0_2;
	private ImageView iv_icon_detail_0_3;
	/**
	 * Role code from CRMUtils.operatorAccessjudge. It decides which rows settingRoles shows or
	 * locks, and it is also sent as "participants" with the save request.
	 */
	private int participants;
	/**
	 * Follower list built in init only for a new customer: the current user followed by an entry
	 * with ID "0", which ImageAdapter draws as the change tile.
	 */
	private ArrayList<Employee> mFollows;
	/**
	 * IDs of the chosen sale and telephone-sale statuses, taken from the loaded record or from the
	 * status dialogs and copied into information on save.
	 */
	private String mStatusID;
	private DictStatusAccess mDictStatusAccess = new DictStatusAccess();
	/**
	 * Status lists fetched once and then cached; selectSaleStatus and selectTelSaleStatus only go
	 * to the network while their list is still empty.
	 */
	private ArrayList<DictStatus> mSaleStatusList = new ArrayList<DictStatus>();
	private String mTelSellStatusID;
	private ArrayList<DictStatus> mTelSaleStatusList = new ArrayList<DictStatus>();

	/**
	 * Saves the photo ID so the camera result can still find its file if the system destroys and
	 * recreates this screen while the camera runs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoId", mPhotoId);
	}

	/**
	 * mPhotoId is restored before anything else. information and contacts are created before init
	 * so that settingRoles has beans to write defaults into, and initView must run before init
	 * because init fills the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPhotoId = savedInstanceState.getString("mPhotoId");
		}
		setContentView(R.layout.activity_new_person_customer_add);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		information = new BaseCustomerInformation();
		contacts = new CustomerContacts();
		initView();
		init();

	}

	/**
	 * Rebuilds the progress dialog if it is gone, because the dictionary and status requests call
	 * show on it without checking.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	/**
	 * 页面销毁，将所有的网络请求都立即取消
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancelAllRequests with true interrupts everything on the shared client; the next call
		// then narrows cancellation to requests tagged with this context.
		client.cancelAllRequests(true);
		client.cancelRequests(this, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			switch (requestCode) {
			case REQUEST_CODE_SELECTION_CUSTOMER_MANAGER:
				// A missing "Employee" extra is skipped, so the earlier choice stays in place.
				Employee employee4 = (Employee) data.getSerializableExtra("Employee");
				if (employee4 != null) {
					et_customer_manager.setText(employee4.Name);
					information.CustomerManagerID = employee4.ID;
				}
				break;
			case REQUEST_CODE_SELECT_SEX:
				mGender = data.getStringExtra("Sex");
				et_gender.setText(mGender);
				break;
			case REQUEST_CODE_PROJCET:
				// Names are appended with no separator, so picking "A" and "B" shows "AB" here,
				// while changeEditStatu joins the same list as "A,B"; the list itself replaces
				// mSelectedProjects for saving.
				ArrayList<Project> empList = (ArrayList<Project>) data.getSerializableExtra("Project");
				if (empList != null) {
					StringBuilder sb = new StringBuilder();
					for (Project e : empList) {
						sb.append(e.NAME);
					}
					et_related_project.setText(sb.toString());
					mSelectedProjects = empList;
				}
				break;
			case REQUEST_CODE_SELECT_FOLLOW:
				Employee emp = (Employee) data.getSerializableExtra("Employee");
				if (emp != null) {
					et_sales_personnel.setText(emp.Name);
					information.EeID = emp.ID;
				}
				break;
			case REQUEST_CODE_SELECTION_TEL_PERSON:
				Employee emp2 = (Employee) data.getSerializableExtra("Employee");
				if (emp2 != null) {
					et_ele_sales_personnel.setText(emp2.Name);
					information.DataManagerID = emp2.ID;
				}
				break;
			case REQUEST_CODE_IMPORT_CONTACT:
				// Only the name and mobile number are copied from the imported contact; no IDs in
				// information or contacts change.
				Contact contact = (Contact) data.getSerializableExtra("Contact");
				et_name.setText(contact.name);
				et_tel.setText(contact.mobilePhone);
				break;
			case REQUEST_CODE_CAPTURE_IMAGE:
				// Builds the path the same way getOutputMediaFile does, from LTOOLS_DIR plus
				// mPhotoId plus ".jpg", so it points at the file whose Uri was passed to the
				// camera as EXTRA_OUTPUT.
				picPath = new StringBuilder(GlobalVar.LTOOLS_DIR).append(mPhotoId).append(".").append("jpg").toString();

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Two-pass decode: with inJustDecodeBounds set, the first pass reads only the
				// image size, and calculateInSampleSize then picks a reduction for a 1280 by 720
				// target. With a sample size of 2, for example, a 4000 by 3000 photo decodes at
				// 2000 by 1500. A missing file only prints a stack trace and leaves the preview
				// hidden.
				options.inJustDecodeBounds = true;
				try {
					BitmapUtils.decodeFile(picPath, options);
					options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 1280, 720);
					options.inJustDecodeBounds = false;
					bitmap = BitmapUtils.decodeFile(picPath, options);
					iv_card.setImageBitmap(bitmap);
					iv_card.setVisibility(View.VISIBLE);
					// The recognize button appears only once a preview has been decoded, so
					// picPath is set whenever DiscernThread can be started.
					btn_recog_card.setVisibility(View.VISIBLE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CHOOSE_FROM_GALLERY:
				if (data != null) {
					// The gallery Uri is turned into a file path by querying its MediaStore DATA
					// column; if the query returns no cursor, nothing changes. The first row's
					// path is used.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						picPath = cursor.getString(columnIndex);
						cursor.close();
						BitmapFactory.Options options2 = new BitmapFactory.Options();
						options2.inJustDecodeBounds = true;
						try {
							BitmapUtils.decodeFile(picPath, options2);
							options2.inSampleSize = BitmapUtil.calculateInSampleSize(options2, 1280, 720);
							options2.inJustDecodeBounds = false;
							bitmap = BitmapUtils.decodeFile(picPath, options2);
							iv_card.setImageBitmap(bitmap);
							iv_card.setVisibility(View.VISIBLE);
							btn_recog_card.setVisibility(View.VISIBLE);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case REQUEST_CODE_SELECTION_SRVICE_STAFF:
				Employee employee3 = (Employee) data.getSerializableExtra("Employee");
				if (employee3 != null) {
					et_service_staff.setText(employee3.Name);
					information.ServiceID = employee3.ID;
				}
				break;
			}
		}
	}

	/**
	 * Finds every view and attaches click handling. Views that use this as their listener are
	 * routed through the onClick switch by id, and the rest get their own anonymous listeners.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_read_card = (Button) findViewById(R.id.btn_read_card);
		btn_recog_card = (Button) findViewById(R.id.btn_card_recog);
		btn_add = (Button) findViewById(R.id.btn_add);
		et_name = (EditText) findViewById(R.id.et_name);
		et_gender = (EditText) findViewById(R.id.et_gender);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.et_address);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_sell_status = (EditText) findViewById(R.id.et_sale_status);
		et_tel_status = (EditText) findViewById(R.id.et_tel_sale_status);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		et_related_project = (EditText) findViewById(R.id.et_related_to_the_project);
		btn_import_customer = (Button) findViewById(R.id.btn_import_customer);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		rl_tel_sell_status = (RelativeLayout) findViewById(R.id.rl_tel_sale_status);
		rl_ele_sales_personnel = (RelativeLayout) findViewById(R.id.rl_ele_sales_personnel);
		et_sales_personnel = (EditText) findViewById(R.id.et_sales_personnel);
		et_service_staff = (EditText) findViewById(R.id.et_service_staff);
		rl_sales_personnel = (RelativeLayout) findViewById(R.id.rl_sales_personnel);
		rl_service_staff = (RelativeLayout) findViewById(R.id.rl_service_staff);
		rl_sell_status = (RelativeLayout) findViewById(R.id.rl_sale_status);
		rl_related_project = (RelativeLayout) findViewById(R.id.rl_related_to_the_project);
		et_ele_sales_personnel = (EditText) findViewById(R.id.et_ele_sales_personnel);
		et_customer_manager = (EditText) findViewById(R.id.et_customer_manager);
		et_county = (EditText) findViewById(R.id.et_county);
		et_wechat = (EditText) findViewById(R.id.et_wechat);
		et_fax = (EditText) findViewById(R.id.et_fax);
		rl_customer_manager = (RelativeLayout) findViewById(R.id.rl_customer_manager);
		rl_contacts = (RelativeLayout) findViewById(R.id.rl_contacts);
		et_customer_manager.setOnClickListener(this);
		et_sales_personnel.setOnClickListener(this);
		et_service_staff.setOnClickListener(this);
		et_ele_sales_personnel.setOnClickListener(this);
		// The customer manager row starts hidden, and settingRoles shows it only for role codes 1
		// and 3.
		rl_customer_manager.setVisibility(View.GONE);
		rl_user_basic_info = (RelativeLayout) findViewById(R.id.rl_user_basic_info);
		rl_other_info = (RelativeLayout) findViewById(R.id.rl_other_info);
		rl_classify_info = (RelativeLayout) findViewById(R.id.rl_classify_info);
		rl_status_info = (RelativeLayout) findViewById(R.id.rl_status_info);
		rl_personnel_info = (RelativeLayout) findViewById(R.id.rl_personnel_info);
		rl_user_basic_info_content = (RelativeLayout) findViewById(R.id.rl_user_basic_info_content);
		rl_other_info_content = (RelativeLayout) findViewById(R.id.rl_other_info_content);
		rl_classify_info_content = (RelativeLayout) findViewById(R.id.rl_classify_info_content);
		rl_status_info_content = (RelativeLayout) findViewById(R.id.rl_status_info_content);
		rl_personnel_info_content = (RelativeLayout) findViewById(R.id.rl_personnel_info_content);
		et_cus_classify = (EditText) findViewById(R.id.et_cus_classify);
		et_cus_level = (EditText) findViewById(R.id.et_cus_level);
		et_cus_source = (EditText) findViewById(R.id.et_cus_source);
		et_cus_heat = (EditText) findViewById(R.id.et_cus_heat);
		et_remark = (EditText) findViewById(R.id.et_remark);
		EditTextUtil.selfAdaptionLines(et_remark);
		iv_icon_detail_0_1 = (ImageView) findViewById(R.id.iv_icon_detail_0_1);
		iv_icon_detail_0_2 = (ImageView) findViewById(R.id.iv_icon_detail_0_2);
		iv_icon_detail_0_3 = (ImageView) findViewById(R.id.iv_icon_detail_0_3);
		iv_icon_detail_0_0 = (ImageView) findViewById(R.id.iv_icon_detail_0_0);
		et_cus_classify.setOnClickListener(this);
		et_cus_level.setOnClickListener(this);
		et_cus_source.setOnClickListener(this);
		et_cus_heat.setOnClickListener(this);
		rl_other_info.setOnClickListener(this);
		rl_user_basic_info.setOnClickListener(this);
		rl_classify_info.setOnClickListener(this);
		rl_status_info.setOnClickListener(this);
		rl_personnel_info.setOnClickListener(this);
		// Only the basic info and classification sections start expanded; the other three stay
		// collapsed until their header is tapped.
		rl_other_info_content.setVisibility(View.GONE);
		rl_status_info_content.setVisibility(View.GONE);
		rl_personnel_info_content.setVisibility(View.GONE);
		btn_import_customer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewPersonCustomerAddActivity.this, ContactsImportActivity.class);
				startActivityForResult(intent, REQUEST_CODE_IMPORT_CONTACT);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		et_gender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSex();
			}

		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出此界面
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}

		});
		btn_read_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice index follows the order of the upload_card_source array: 0 takes a
				// new photo and 1 picks from the gallery. Any other index does nothing.
				DialogUtils.getAlertDialog(NewPersonCustomerAddActivity.this, true)
						.setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(getResources().getStringArray(R.array.upload_card_source),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();

										if (which == 0) {
											// 拍摄新照片
											takePicture();

										} else if (which == 1) {
											// 从图库选取
											chooseFromGallery();
										}
									}
								}).create().show();
			}

		});
		btn_recog_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog is stored in pd before the thread starts, because
				// DiscernHandler dismisses it when the result arrives.
				pd = ProgressDialog.show(NewPersonCustomerAddActivity.this, "",
						getResources().getString(R.string.dlg_recognizing));
				final DiscernThread discernThread = new DiscernThread();
				new Thread(discernThread).start();
			}
		});
		et_sell_status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSaleStatus();
			}

		});
		et_tel_status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTelSaleStatus();
			}

		});
		et_related_project.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				obtainProject();
			}
		});
	}

	private void init() {
		// Starts the asynchronous dictionary fetch first, so the lists may arrive while the rest
		// of the form is being filled.
		getPropertyValue();
		customerInformationVo = (PersonCustomerInformationVo) getIntent().getSerializableExtra("PersonCustomerInformationVo");
		// 是否从客户详情点击编辑传过来的
		isEdit = getIntent().getBooleanExtra("IsEdit", true);
		// Sends the refresh broadcast at startup, passing the edit flag along.
		RefrushBroadCast.sendBroadCast(this, isEdit);
		// 名片识别接口的模块id
		hwCloudManagerBcard = new HWCloudManager(this, "YOUR_HWCLOUD_API_KEY");
		discernHandler = new DiscernHandler();
		// 判断是新建还是编辑
		if (customerInformationVo != null) {
			information = customerInformationVo.BaseCustomer;
			contacts = customerInformationVo.CustomerContacts;
			mSelectedProjects = (ArrayList<Project>) customerInformationVo.Projects;
		}
		// Runs here so that, for a new customer, the role defaults land in information before the
		// fields are filled; changeEditStatu runs it a second time, which writes the same defaults
		// again.
		settingRoles();
		et_gender.setText(getResources().getString(R.string.male));
		// 根据传递的参数，判断是新增还是编辑,如果编辑就给EdtiView赋值
		if (TextUtils.isEmpty(information.ID)) {
			// 跟进人
			mFollows = new ArrayList<Employee>();
			mGender = getResources().getString(R.string.male);
			Employee emp = new Employee();
			emp.ID = mEntUserId;
			emp.Avatar = mAvatar;
			emp.Name = mName;
			mFollows.add(emp);
			// The entry with ID "0" marks the tile that ImageAdapter draws as the change button
			// instead of a person.
			Employee emp1 = new Employee();
			emp1.ID = "0";
			mFollows.add(emp1);
		} else {
			changeIcoVisibility(false);
			et_cus_classify.setText(TextUtils.isEmpty(information.KindName) ? "" : information.KindName);
			et_cus_level.setText(TextUtils.isEmpty(information.LevelName) ? "" : information.LevelName);
			et_cus_source.setText(TextUtils.isEmpty(information.SourceName) ? "" : information.SourceName);
			et_cus_heat.setText(TextUtils.isEmpty(information.HeatName) ? "" : information.HeatName);
			// 姓名
			et_name.setText(information.CustomerName);
			// Gender codes are read as 0 female, 1 male and 2 unknown, the same mapping showSex
			// and addPersonCustomerByApi use when writing.
			if (contacts.Gender == 0) {
				mGender = getResources().getString(R.string.female);
			} else if (contacts.Gender == 1) {
				mGender = getResources().getString(R.string.male);
			} else if (contacts.Gender == 2) {
				mGender = getResources().getString(R.string.unkonw_sex);
			}
			et_gender.setText(mGender);
			// 电话号码
			String tel = information.Tel;
			// Falls back to the contact's first phone only when the customer phone is exactly "";
			// a null phone skips the fallback and the field is left empty.
			if ("".equals(tel)) {
				tel = contacts.getTel1();
			}
			et_tel.setText(TextUtils.isEmpty(tel) ? "" : tel);
			// 区域
			et_county.setText("" + information.getRegionName());
			et_qq.setText("" + contacts.getQq());
			// 微信
			et_wechat.setText("" + contacts.getWeixin());
			// 地址
			et_address.setText("" + information.getAddress());
			// 销售状态
			et_sell_status.setText(TextUtils.isEmpty(information.StatusName) ? "" : information.StatusName);
			et_tel_status.setText(TextUtils.isEmpty(information.telSellStatusName) ? "" : information.telSellStatusName);
			// 传真
			et_fax.setText("" + contacts.getFax());
			// The stored status IDs are kept so that saving without picking a status again keeps
			// the record's current statuses.
			mTelSellStatusID = information.TelSellStatusID;
			mStatusID = information.StatusID;
			// 客户经理
			et_customer_manager.setText(information.CustomerManagerName);
			et_ele_sales_personnel.setText(information.DataManagerName);
			et_sales_personnel.setText(information.EeName);
			et_service_staff.setText(information.ServiceName);
			et_ele_sales_personnel.setText(information.DataManagerName);
			// 备注
			et_remark.setText(TextUtils.isEmpty(contacts.Remark) ? "" : contacts.Remark);
		}
		changeEditStatu();
		// 性别
		mGender = et_gender.getText().toString();
		// When opened from a maintenance detail screen, the action button is hidden, so neither
		// save nor the operations menu is reachable.
		boolean ifFromMainten = getIntent().getBooleanExtra("FromMaintenanceDetail", false);
		if (ifFromMainten) {
			btn_add.setVisibility(View.GONE);
		}

	}

	private void settingRoles() {
		// Each role code hides rows and locks fields. For a new record (a null ID, not an empty
		// one) in edit mode it also fills the user's own name and ID into the roles they hold:
		// code 4 sales and service, code 2 telephone sales, code 0 all three, and code 3 customer
		// manager. Code 1 only shows the customer manager row, and any other code changes nothing.
		participants = CRMUtils.operatorAccessjudge(mRolesCode);
		if (participants == 4) {
			rl_tel_sell_status.setVisibility(View.GONE);
			rl_ele_sales_personnel.setVisibility(View.GONE);
			// 销售人员
			if (information.ID == null && isEdit) {
				et_sales_personnel.setText(mName);
				information.EeID = mEntUserId;

				et_service_staff.setText(mName);
				information.ServiceID = mEntUserId;
			}
			et_service_staff.setEnabled(false);
			et_sales_personnel.setEnabled(false);

		} else if (participants == 2) {
			rl_sales_personnel.setVisibility(View.GONE);
			rl_service_staff.setVisibility(View.GONE);
			rl_sell_status.setVisibility(View.GONE);
			if (information.ID == null && isEdit) {
				et_ele_sales_personnel.setText(mName);
				information.DataManagerID = mEntUserId;
			}
			et_ele_sales_personnel.setEnabled(false);

		} else if (participants == 0) {
			et_service_staff.setEnabled(false);
			et_sales_personnel.setEnabled(false);
			et_ele_sales_personnel.setEnabled(false);
			if (information.ID == null && isEdit) {
				et_sales_personnel.setText(mName);
				information.EeID = mEntUserId;

				et_service_staff.setText(mName);
				information.ServiceID = mEntUserId;

				et_ele_sales_personnel.setText(mName);
				information.DataManagerID = mEntUserId;
			}
		} else if (participants == 1) {
			rl_customer_manager.setVisibility(View.VISIBLE);
		} else if (participants == 3) {
			rl_customer_manager.setVisibility(View.VISIBLE);
			if (information.ID == null && isEdit) {
				et_customer_manager.setText(mName);
				information.CustomerManagerID = mEntUserId;
			}
			et_customer_manager.setEnabled(false);
		}
	}

	private void changeIcoVisibility(boolean isEdit) {

		if (!isEdit) {
			iv_icon_detail_0_0.setVisibility(View.GONE);
			iv_icon_detail_0_1.setVisibility(View.GONE);
			iv_icon_detail_0_2.setVisibility(View.GONE);
			iv_icon_detail_0_3.setVisibility(View.GONE);
		} else {
			iv_icon_detail_0_0.setVisibility(View.VISIBLE);
			iv_icon_detail_0_1.setVisibility(View.VISIBLE);
			iv_icon_detail_0_2.setVisibility(View.VISIBLE);
			iv_icon_detail_0_3.setVisibility(View.VISIBLE);
		}
	}

	private void getPropertyValue() {
		// The result is read only on success, since no error listener is given. A null parse
		// leaves the current lists, and otherwise the four lists take the values of the reply's
		// Kind, Level, Source and Heat.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", mTokenWithDb);
		param.put("entID", mEntId);
		WebApi getPVApi = new WebApi(param, "GetPropertyValue");
		getPVApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				CusClassifyInfoVo vo = mGson.fromJson(response.toString(), CusClassifyInfoVo.class);
				if (vo != null) {
					kind = vo.Kind;
					level = vo.Level;
					source = vo.Source;
					heat = vo.Heat;
				}

			}
		}, null);
	}

	/**
	 * 根据传递的参数，设置可编辑能或者不可编辑（编辑或者查看客户详情）
	 */
	private void changeEditStatu() {
		// Applies the role rules again, shows the selected projects, and then switches the whole
		// form between read-only and editable, also setting what the action button does.
		settingRoles();
		// Each name is followed by a comma and the last comma is trimmed, so projects A and B show
		// as "A,B"; an empty list shows an empty field.
		StringBuilder sb = new StringBuilder();
		if (mSelectedProjects != null) {
			for (Project e : mSelectedProjects) {
				sb.append(e.NAME).append(",");
			}
			String str = "";
			if (sb.toString().length() > 0) {
				str = sb.toString().substring(0, sb.length() - 1);
			}
			et_related_project.setText(str);
		}
		if (!isEdit) {
			// 查看客户详情时
			tv_title.setText(getResources().getString(R.string.tv_check_person_customer_detail));
			btn_add.setText(getResources().getString(R.string.tv_operato));
			btn_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String items[] = { getResources().getString(R.string.tv_edit_person_customer),
							getResources().getString(R.string.operation_customer_into_unit) };
					DialogUtils.getAlertDialog(NewPersonCustomerAddActivity.this, true)
							.setTitle(getResources().getString(R.string.title_select_operations))
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									String item = items[which];
									// The tapped item is matched by its resource text, because the
									// items array was built from those same strings.
									if (getResources().getString(R.string.operation_customer_into_unit).equals(item)) {
										// 转入单位客户
										DialogUtils.getAlertDialog(NewPersonCustomerAddActivity.this, true)
												.setTitle(getResources().getString(R.string.title_alert))
												.setMessage(getResources().getString(R.string.toast_convert_to_ent_customer))
												.setNegativeButton(getResources().getString(R.string.btn_ok),
														new DialogInterface.OnClickListener() {
															// The confirm action sits on the negative button and
															// the cancel action on the positive one; confirming
															// converts using the loaded contact's ID.
															public void onClick(DialogInterface dialog, int which) {

																intoUnitCustomer(contacts.ID);
															}
														}).setPositiveButton(getResources().getString(R.string.btn_cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
															}
														}).show();
									} else if (item.equals(getResources().getString(R.string.tv_edit_person_customer))) {
										// Finishes, then restarts with the same intent and IsEdit
										// set to true, so the new screen opens the same record in
										// edit mode.
										finish();
										startActivity(getIntent().putExtra("IsEdit", true));
										overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
									}
								}
							}).create().show();
				}
			});
			rl_contacts.setVisibility(View.GONE);
			// In view mode the related project row stays visible when a project list exists, even
			// an empty one.
			if (mSelectedProjects == null) {
				rl_related_project.setVisibility(View.GONE);
			}
			et_cus_classify.setEnabled(false);
			et_cus_level.setEnabled(false);
			et_cus_source.setEnabled(false);
			et_cus_heat.setEnabled(false);
			btn_import_customer.setEnabled(false);
			btn_read_card.setEnabled(false);
			et_name.setEnabled(false);
			et_gender.setEnabled(false);
			et_tel.setEnabled(false);
			et_address.setEnabled(false);
			et_sell_status.setEnabled(false);
			et_tel_status.setEnabled(false);
			et_county.setEnabled(false);
			et_customer_manager.setEnabled(false);
			et_service_staff.setEnabled(false);
			et_ele_sales_personnel.setEnabled(false);
			et_related_project.setEnabled(false);
			et_sales_personnel.setEnabled(false);
			et_qq.setEnabled(false);
			et_wechat.setEnabled(false);
		} else {
			// 新增或者编辑的时候界面是可以编辑的
			changeIcoVisibility(true);
			// A passed-in record means editing an existing customer; without one the screen is
			// adding a new one.
			if (customerInformationVo != null) {
				tv_title.setText(getResources().getString(R.string.tv_edit_person_customer));
			} else {
				tv_title.setText(getResources().getString(R.string.tv_add_person_customer));
			}
			btn_add.setText(getResources().getString(R.string.btn_done));
			btn_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 提交信息到服务端
					addPersonCustomerByApi();
				}
			});
			rl_contacts.setVisibility(View.VISIBLE);
			rl_related_project.setVisibility(View.VISIBLE);
			et_cus_classify.setEnabled(true);
			et_cus_level.setEnabled(true);
			et_cus_source.setEnabled(true);
			et_cus_heat.setEnabled(true);
			btn_import_customer.setEnabled(true);
			btn_read_card.setEnabled(true);
			et_name.setEnabled(true);
			et_gender.setEnabled(true);
			et_tel.setEnabled(true);
			et_address.setEnabled(true);
			et_sell_status.setEnabled(true);
			et_tel_status.setEnabled(true);
			et_county.setEnabled(true);
			et_related_project.setEnabled(true);
			et_qq.setEnabled(true);
			et_wechat.setEnabled(true);
		}
	}

	/**
	 * 转为到企业客户
	 * 
	 * @param customerContactsID
	 */
	private void intoUnitCustomer(String customerContactsID) {
		// Posts the contact ID with the current operator to
		// ChangePersonalCustomerToEnterpriseCustomer. On success it broadcasts a refresh and
		// closes; on an error flag it shows ErrorInfo when the reply has one.
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("customerContactsID", customerContactsID);
		map.put("operatorID", GlobalVar.getEntUserId());
		map.put("operatorName", GlobalVar.getName());
		final WebApi changeToEntCustomerApi = new WebApi(map, "ChangePersonalCustomerToEnterpriseCustomer");
		Response.Listener<JSONObject> istener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response == null) {
					Toast.makeText(NewPersonCustomerAddActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				} else {
					if (response.has("IsError")) {
						try {
							boolean isError = response.getBoolean("IsError");
							if (!isError) {
								Toast.makeText(NewPersonCustomerAddActivity.this, "客户信息转换成功", Toast.LENGTH_SHORT).show();
								RefrushBroadCast.sendBroadCast(NewPersonCustomerAddActivity.this, true);
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							} else {
								if (response.has("ErrorInfo")) {
									String errorInfo = response.getString("ErrorInfo");
									Toast.makeText(NewPersonCustomerAddActivity.this, errorInfo, Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (Exception e) {
						}
					}

				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The counter belongs to this listener, so retries are counted per request. With
			// TRY_CONNECT_COUNT at 3, errors one to four see counts 0 to 3 and retry, and the
			// fifth sees 4, shows the failure toast and stops, which makes four retries in all.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(NewPersonCustomerAddActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
					return;
				}
				changeToEntCustomerApi.requestAgain();
			}
		};
		changeToEntCustomerApi.request(istener, errorListener);
	}

	private void showSex() {
		// Writes both the shown text and the numeric code at once; any item other than the female
		// and male strings gives code 2.
		final String items[] = getResources().getStringArray(R.array.sex_list);
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.please_choose_gender))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mGender = items[which];
						et_gender.setText(mGender);
						if (mGender.equals(getResources().getString(R.string.female))) {
							contacts.Gender = 0;
						} else if (mGender.equals(getResources().getString(R.string.male))) {
							contacts.Gender = 1;
						} else {
							contacts.Gender = 2;
						}

					}
				}).show();
	}

	private void obtainProject() {
		// Fetches the valid projects on a worker thread and then opens the single-choice project
		// picker with the full and selected lists.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Post-increment means at most TRY_CONNECT_COUNT tries: with 3, the tries run at
				// counts 0, 1 and 2. The loop stops at the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mGetValidProjectByEntID.access(mTokenWithDb, mEntId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so the dialog and the picker launch can be
				// handled here; a null result after every try only shows a toast.
				mCustomProgressDialog.dismiss();
				if (result != null) {
					Project[] project = mGson.fromJson(result, Project[].class);
					mProject.clear();
					for (int i = 0; i < project.length; i++) {
						mProject.add(project[i]);
					}
					Intent intent = new Intent(NewPersonCustomerAddActivity.this, ContactsProjectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Project", mProject);
					bundle.putSerializable("SelectedProject", mSelectedProjects);
					intent.putExtra("IsRadio", true);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_PROJCET);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					Toast.makeText(NewPersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();
	}

	private void selectSaleStatus() {
		// An empty cache triggers a fetch, which then shows the dialog itself; otherwise the
		// cached list is shown right away.
		if (mSaleStatusList.size() == 0) {
			accessSaleStatus();
		} else {
			showSaleStatus();
		}
	}

	private void accessSaleStatus() {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// The third argument chooses the status list: 0 here feeds the sale status
					// field, and accessTelSaleStatus passes 1 for the telephone-sale field.
					result = mDictStatusAccess.access(mTokenWithDb, mEntId, 0);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result != null) {
					DictStatus[] statusArray = mGson.fromJson(result, DictStatus[].class);
					int length = statusArray.length;
					for (int i = 0; i < length; i++) {
						mSaleStatusList.add(statusArray[i]);
					}
					showSaleStatus();
				} else {
					Toast.makeText(NewPersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();
	}

	private void showSaleStatus() {
		// The item array is filled in list order, so the tapped index also picks the matching
		// DictStatus for its ID.
		final String[] items = new String[mSaleStatusList.size()];
		int length = mSaleStatusList.size();
		for (int i = 0; i < length; i++) {
			items[i] = mSaleStatusList.get(i).NAME;
		}
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_sell_status.setText(items[which]);
						mStatusID = mSaleStatusList.get(which).ID;
					}
				}).show();
	}

	private void selectTelSaleStatus() {
		// Same caching rule as selectSaleStatus, applied to the telephone-sale list.
		if (mTelSaleStatusList.size() == 0) {
			accessTelSaleStatus();
		} else {
			showTelSaleStatus();
		}
	}

	private void accessTelSaleStatus() {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mDictStatusAccess.access(mTokenWithDb, mEntId, 1);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result != null) {
					DictStatus[] statusArray = mGson.fromJson(result, DictStatus[].class);
					int length = statusArray.length;
					for (int i = 0; i < length; i++) {
						mTelSaleStatusList.add(statusArray[i]);
					}
					showTelSaleStatus();
				} else {
					Toast.makeText(NewPersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();
	}

	private void showTelSaleStatus() {
		final String[] items = new String[mTelSaleStatusList.size()];
		int length = mTelSaleStatusList.size();
		for (int i = 0; i < length; i++) {
			items[i] = mTelSaleStatusList.get(i).NAME;
		}
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_tel_status.setText(items[which]);
						// Unlike the sale status dialog, this one also writes the name and ID into
						// information at once, besides setting mTelSellStatusID.
						mTelSellStatusID = mTelSaleStatusList.get(which).ID;
						information.telSellStatusName = items[which];
						information.TelSellStatusID = mTelSellStatusID;
					}
				}).show();
	}

	// 添加个人客户
	private void addPersonCustomerByApi() {
		// Saving needs a non-blank name and phone. A blank name clears the field and asks for a
		// name, and otherwise a blank phone clears that field and asks for a phone. When both are
		// given the beans are filled from the form, checked and posted.
		if (!TextUtils.isEmpty(et_name.getText().toString().trim()) && !TextUtils.isEmpty(et_tel.getText().toString().trim())) {
			if (customerInformationVo != null) {
				contacts = customerInformationVo.CustomerContacts;
			}
			// 操作人姓名
			information.Operator = mName;
			// 操作人ID
			information.OperatorID = mEntUserId;
			// 销售状态id
			information.TelSellStatusID = mTelSellStatusID;
			information.StatusID = mStatusID;

			// 客户名称
			information.CustomerName = et_name.getText().toString();
			// 区域
			information.RegionName = et_county.getText().toString();
			// 地址
			information.Address = et_address.getText().toString();
			// 电话
			information.Tel = et_tel.getText().toString();

			// The tags hold dictionary IDs that showCusClassifyDialog set; a null tag keeps
			// whatever ID the loaded record already had, while the names are always taken from the
			// fields.
			if (et_cus_classify.getTag() != null) {
				information.KindID = (String) et_cus_classify.getTag();
			}
			if (et_cus_level.getTag() != null) {
				information.LevelID = (String) et_cus_level.getTag();
			}
			if (et_cus_source.getTag() != null) {
				information.SourceID = (String) et_cus_source.getTag();
			}
			if (et_cus_heat.getTag() != null) {
				information.HeatID = (String) et_cus_heat.getTag();
			}
			information.KindName = et_cus_classify.getText().toString();
			information.LevelName = et_cus_level.getText().toString();
			information.SourceName = et_cus_source.getText().toString();
			information.HeatName = et_cus_heat.getText().toString();

			contacts.Qq = et_qq.getText().toString();
			contacts.Weixin = et_wechat.getText().toString();
			contacts.Fax = et_fax.getText().toString();
			// 验证电话号码
			if (!TextUtils.isEmpty(et_fax.getText().toString().trim())) {
				if (!MobileUtils.checkMobileNumber(contacts.Fax, false, true)) {
					toastMsg(R.string.toast_check_number);
					return;
				}
			}
			if (!MobileUtils.checkMobileNumber(information.Tel, true, false)) {
				toastMsg(R.string.toast_check_number);
				return;
			}
			// Each selected project sends its ID, or its PROJECT_ID if the ID is null; a project
			// with neither is left out.
			ArrayList<String> projectIDs = new ArrayList<String>();
			if (mSelectedProjects != null) {
				for (int i = 0; i < mSelectedProjects.size(); i++) {
					if (mSelectedProjects.get(i).ID != null) {
						projectIDs.add(mSelectedProjects.get(i).ID);
					} else if (mSelectedProjects.get(i).PROJECT_ID != null) {
						projectIDs.add(mSelectedProjects.get(i).PROJECT_ID);
					}
				}
			}
			// mGender is never null here, because init sets it from the gender field, which always
			// has text.
			if (mGender.equals(getResources().getString(R.string.female))) {
				contacts.Gender = 0;
			} else if (mGender.equals(getResources().getString(R.string.male))) {
				contacts.Gender = 1;
			} else {
				contacts.Gender = 2;
			}
			contacts.Remark = et_remark.getText().toString().trim();
			// 现在跟进人就是当前登陆的人
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("token", mTokenWithDb);
			// Both beans go out as JSON strings inside the parameter map, not as nested objects.
			map.put("baseCustomer", mGson.toJson(information));
			map.put("customerContacts", mGson.toJson(contacts));
			map.put("eeID", mEntUserId);
			map.put("eeName", mName);
			map.put("entID", mEntId);
			map.put("isFromEnterpriseCustomer", false);
			map.put("participants", participants);
			map.put("projectIDs", mGson.toJson(projectIDs));
			WebApi savePersonCustomerApi = new WebApi(map, "SaveCustomerContacts");
			// The request code identifies this request, and reponseCall matches it to handle the
			// reply. Failures retry up to TRY_CONNECT_COUNT through ErrorResponse.
			savePersonCustomerApi.request(new JSONObjectResponse(CRMConstant.REQUEST_SAVE_PERSON_CUSTOMER, NewPersonCustomerAddActivity.this),
					new ErrorResponse(this, getResources().getString(R.string.toast_save_fail),
							GlobalVar.TRY_CONNECT_COUNT, savePersonCustomerApi));
			return;
		} else if (et_name.getText().toString().trim().equals("")) {
			et_name.setText("");
			toastMsg(R.string.tv_please_input_name);
			return;
		} else {
			if (et_address.getText().toString().trim().equals("")) {
				et_address.setText("");
			}
			if (!TextUtils.isEmpty(et_tel.getText().toString().trim())) {
			} else {
				et_tel.setText("");
				toastMsg(R.string.tv_please_input_phone_for_true);
				return;

			}
		}
		Toast.makeText(this, getResources().getString(R.string.toast_fill_customer), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 拍摄
	 */
	private void takePicture() {
		// getOutputMediaFileUri also generates a new mPhotoId, which onActivityResult uses to find
		// the captured file again.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
	}

	/**
	 * 从相册选择
	 */
	private void chooseFromGallery() {
		// The picked image comes back as a content Uri, and onActivityResult turns it into a file
		// path through MediaStore.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CHOOSE_FROM_GALLERY);
	}

	/**
	 * Create a file Uri for saving an image
	 */
	private Uri getOutputMediaFileUri(int type) {
		// Wraps the File from getOutputMediaFile as a file scheme Uri for the camera's
		// EXTRA_OUTPUT.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Create a File for saving an image
	 */
	private File getOutputMediaFile(int type) {
		// A new GUID is made on every call, so each capture writes its own file under LTOOLS_DIR.
		mPhotoId = GUIDCreator.generate();
		// Create a media file name
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(new StringBuilder(GlobalVar.LTOOLS_DIR).append(mPhotoId).append(".jpg").toString());
		}
		return mediaFile;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_basic_info:
			if (rl_user_basic_info_content.getVisibility() == View.GONE) {
				rl_user_basic_info_content.setVisibility(View.VISIBLE);
			} else {
				rl_user_basic_info_content.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_classify_info:
			if (rl_classify_info_content.getVisibility() == View.GONE) {
				rl_classify_info_content.setVisibility(View.VISIBLE);
			} else {
				rl_classify_info_content.setVisibility(View.GONE);
			}
			break;
		case R.id.et_cus_classify:
			showCusClassifyDialog(R.id.et_cus_classify);
			break;
		case R.id.et_cus_level:
			showCusClassifyDialog(R.id.et_cus_level);
			break;
		case R.id.et_cus_source:
			showCusClassifyDialog(R.id.et_cus_source);
			break;
		case R.id.et_cus_heat:
			showCusClassifyDialog(R.id.et_cus_heat);
			break;
		case R.id.rl_status_info:
			if (rl_status_info_content.getVisibility() == View.GONE) {
				rl_status_info_content.setVisibility(View.VISIBLE);
			} else {
				rl_status_info_content.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_personnel_info:
			if (rl_personnel_info_content.getVisibility() == View.GONE) {
				rl_personnel_info_content.setVisibility(View.VISIBLE);
			} else {
				rl_personnel_info_content.setVisibility(View.GONE);
			}
			break;
		case R.id.et_customer_manager:
			CRMUtils.openContacts(NewPersonCustomerAddActivity.this, 1, REQUEST_CODE_SELECTION_CUSTOMER_MANAGER);
			break;
		case R.id.et_sales_personnel:
			// 跟进人
			CRMUtils.openContacts(NewPersonCustomerAddActivity.this, 1, REQUEST_CODE_SELECT_FOLLOW);
			break;
		case R.id.et_service_staff:
			CRMUtils.openContacts(NewPersonCustomerAddActivity.this, 1, REQUEST_CODE_SELECTION_SRVICE_STAFF);
			break;
		case R.id.et_ele_sales_personnel:
			CRMUtils.openContacts(NewPersonCustomerAddActivity.this, 1, REQUEST_CODE_SELECTION_TEL_PERSON);
			break;
		case R.id.rl_other_info:
			if (rl_other_info_content.getVisibility() == View.GONE) {
				rl_other_info_content.setVisibility(View.VISIBLE);
			} else {
				rl_other_info_content.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	private void showCusClassifyDialog(final int id) {
		// Builds a name list for the tapped field in the same order as its dictionary list, so the
		// chosen index finds the entry; the choice puts the name in the field and the ID in the
		// field's tag, which addPersonCustomerByApi reads.
		AlertDialog.Builder builder = DialogUtils.getAlertDialog(this, true);
		builder.setTitle(getResources().getString(R.string.et_click_to_select));
		String[] items = null;
		int i = 0;
		switch (id) {
		case R.id.et_cus_classify:

			// Only the kind list is checked for null; a null kind list leaves items null for the
			// dialog.
			if (kind != null) {
				items = new String[kind.size()];
				i = 0;
				for (Kind ele : kind) {
					items[i] = ele.getName();
					i++;
				}
			}
			break;
		case R.id.et_cus_level:
			items = new String[level.size()];
			i = 0;
			for (Level ele : level) {
				items[i] = ele.getName();
				i++;
			}
			break;
		case R.id.et_cus_source:
			items = new String[source.size()];

			i = 0;
			for (Source ele : source) {
				items[i] = ele.getName();
				i++;
			}
			break;

		case R.id.et_cus_heat:
			items = new String[heat.size()];
			i = 0;
			for (Heat ele : heat) {
				items[i] = ele.getName();
				i++;
			}
			break;
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (id) {
				case R.id.et_cus_classify:
					et_cus_classify.setText(kind.get(which).getName());
					et_cus_classify.setTag(kind.get(which).getID());
					break;
				case R.id.et_cus_level:
					et_cus_level.setText(level.get(which).getName());
					et_cus_level.setTag(level.get(which).getID());
					break;
				case R.id.et_cus_source:
					et_cus_source.setText(source.get(which).getName());
					et_cus_source.setTag(source.get(which).getID());

					break;
				case R.id.et_cus_heat:
					et_cus_heat.setText(heat.get(which).getName());
					et_cus_heat.setTag(heat.get(which).getID());
					break;
				}
			}
		}).create().show();
	}

	@Override
	public void reponseCall(int requestModel, Object response) {
		switch (requestModel) {
		case CRMConstant.REQUEST_SAVE_PERSON_CUSTOMER:
			Log.i(getClass().getSimpleName(), response.toString());
			ResultBean result = mGson.fromJson(response.toString(), ResultBean.class);
			toastMsg(result.ErrorInfo);
			RefrushBroadCast.sendBroadCast(this, true);
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		}
	}

	/**
	 * Runs card recognition off the UI thread. Any exception leaves the result null, and the reply
	 * is sent to DiscernHandler under the "responce" key, which the handler reads back with the
	 * same spelling.
	 */
	public class DiscernThread implements Runnable {

		public void run() {
			result = null;
			try {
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
	 * Dismisses the recognition dialog, then shows one of two failure toasts: one for no reply,
	 * and one for an unparsable reply or a nonzero code. On success it clears name, phone and
	 * address, and fills each from the first entry of its list when that list is non-empty.
	 */
	public class DiscernHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			String responce = msg.getData().getString("responce");
			if (responce == null) {
				Toast.makeText(NewPersonCustomerAddActivity.this, getResources().getString(R.string.toast_card_recognise_fail_1), Toast.LENGTH_SHORT).show();
			} else {
				CardRecognizeResult result = mGson.fromJson(responce, CardRecognizeResult.class);
				if (result == null || result.code != 0) {
					Toast.makeText(NewPersonCustomerAddActivity.this, getResources().getString(R.string.toast_card_recognise_fail_2), Toast.LENGTH_SHORT).show();
				} else {
					et_name.setText("");
					et_tel.setText("");
					et_address.setText("");
					if (result.name != null && result.name.size() > 0) {
						et_name.setText(result.name.get(0));
						information.CustomerName = result.name.get(0);
					}

					if (result.mobile != null && result.mobile.size() > 0) {
						et_tel.setText(result.mobile.get(0));
						information.Tel = result.mobile.get(0);
						contacts.Tel1 = result.mobile.get(0);
					}

					if (result.addr != null && result.addr.size() > 0) {
						et_address.setText(result.addr.get(0));
						information.Address = result.addr.get(0);
					}
					// The first number from the recognized tel list goes into contacts.Fax, not
					// into a phone field.
					if (result.tel != null && result.tel.size() > 0) {
						contacts.Fax = result.tel.get(0);
					}
					if (contacts == null) {
						contacts = new CustomerContacts();
					}
					// Uploads the card image for the contact, using the same picPath that was
					// recognized; the preview and recognize button are then hidden until another
					// image is loaded.
					CRMUtils.uploadContactCard(NewPersonCustomerAddActivity.this, picPath, contacts, client, mGson, mEntUserId,
							mEntId, mDbName);
					iv_card.setVisibility(View.GONE);
					btn_recog_card.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Grid adapter for the follower list, where each Employee becomes an avatar tile with its
	 * name.
	 */
	public class ImageAdapter extends BaseAdapter {

		/**
		 * Captured once in the constructor, so getSize returns the list size at that moment while
		 * getCount follows the live list.
		 */
		private int dataSize;
		private ArrayList<Employee> data;

		public int getSize() {
			return dataSize;
		}

		public ImageAdapter(Context c, ArrayList<Employee> data) {
			this.dataSize = data.size();
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.manage_grid_item, null);
			}

			SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.grid_item_image);
			TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
			Employee member = data.get(position);
			// The entry with ID "0" draws the change icon with no label, and tapping it opens the
			// employee chooser with REQUEST_CODE_SELECT_FOLLOW.
			if (member.ID.equals("0")) {
				textView.setText("");
				imageView.setImageResource(R.drawable.ico_change);
			} else {
				textView.setText(member.Name);
				// Backslashes become slashes before the URL is built. A path containing Images or
				// UserControl is added to the avatar prefix as it is; a system face "abc" becomes
				// prefix + "/Images/Faces/System/abc.png"; any other value is sent as the fileId
				// query parameter.
				String fixUrl = member.Avatar.replace('\\', '/');
				if (fixUrl.indexOf("Images") > -1 || fixUrl.indexOf("UserControl") > -1) {
					// 全路径
					imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + fixUrl);
				} else if (member.IsSysFace) {
					imageView.setImageUrl(new StringBuilder(WSUrl.getInstance().avatar_URL_Prefix()).append("/Images/Faces/System/")
							.append(fixUrl).append(".png").toString());
				} else {
					imageView.setImageUrl(new StringBuilder(WSUrl.getInstance().avatar_URL_Prefix())
							.append("/UserControl/Open/ImageA?fileId=").append(fixUrl).append("&dbName=LtoolsRunDB").toString());
				}
			}
			if (member.ID.equals("0")) {
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NewPersonCustomerAddActivity.this, EmployeeHomeAvtivity.class);
						intent.putExtra("isChoose", 1);
						startActivityForResult(intent, REQUEST_CODE_SELECT_FOLLOW);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				});
			}
			return convertView;
		}
	}
}
