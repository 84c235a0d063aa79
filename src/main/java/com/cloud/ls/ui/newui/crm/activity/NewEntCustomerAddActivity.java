/*
 * Lets a user create, view or edit an enterprise customer: base details, the four classification
 * choices (kind, level, source, heat), sale and telephone-sale statuses, assigned personnel,
 * related projects and a contact list. onCreate builds the views in initView, which applies role
 * rules through settingRoles, and then runs init, which requests the classification lists and
 * reads the intent's customer record to choose between a read-only or editable form and a blank
 * new-customer form. Picker screens report back through onActivityResult, which writes the chosen
 * IDs into the shared crmBaseCustomer and the status and project fields. saveNewEntCustomer
 * serializes those together with the contact list and project IDs into one save request, and
 * reponseCall closes the screen when the save succeeds. For new customers a business-card photo
 * can be recognized on a worker thread; DiscernHandler then fills the fields, appends a contact
 * and offers to upload the card image.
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
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DictStatusAccess;
import com.cloud.ls.api.GetValidProjectByEntID;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.CardRecognizeResult;
import com.cloud.ls.bean.DictStatus;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Project;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.activity.ContactsProjectActivity;
import com.cloud.ls.ui.activity.EmployeeHomeAvtivity;
import com.cloud.ls.ui.newui.crm.bean.BaseCustomerInformation;
import com.cloud.ls.ui.newui.crm.bean.Customer;
import com.cloud.ls.ui.newui.crm.bean.CustomerContacts;
import com.cloud.ls.ui.newui.crm.bean.Heat;
import com.cloud.ls.ui.newui.crm.bean.Kind;
import com.cloud.ls.ui.newui.crm.bean.Level;
import com.cloud.ls.ui.newui.crm.bean.ResultBean;
import com.cloud.ls.ui.newui.crm.bean.Source;
import com.cloud.ls.ui.newui.crm.bean.vo.CusClassifyInfoVo;
import com.cloud.ls.ui.newui.crm.bean.vo.EntCustomerInformationVo;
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
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.image.SmartImageView;
import com.hanvon.HWCloudManager;
import com.hanvon.utils.BitmapUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewEntCustomerAddActivity extends BaseActivity implements OnClickListener, RequestCallBack {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide which
	 * field a returned result fills, so each value must stay distinct from the others and from the
	 * image codes 100 and 101.
	 */
	private static final int REQUEST_CODE_PROJCET = 16;
	private static final int REQUEST_CODE_SELECT_FOLLOW = 17;
	private static final int REQUEST_CODE_ADD_CONTACTS = 18;
	private static final int REQUEST_CODE_EDIT_CONTACTS = 19;
	private static final int REQUEST_CODE_SELECTION_SRVICE_STAFF = 20;
	private static final int REQUEST_CODE_SELECTION_TEL_PERSON = 21;
	private static final int REQUEST_CODE_SELECTION_CUSTOMER_MANAGER = 22;

	private EditText et_customer_name, et_short_name, et_tel, et_address, et_sell_status, et_tel_status, et_service_staff, et_ele_sales_personnel, et_related_project, et_customer_manager, et_sales_personnel, et_county;

	private EditText et_cus_classify, et_cus_level, et_cus_source, et_cus_heat, et_remark;

	private ImageView iv_card;
	private RelativeLayout rl_follow, rl_tel_sell_status, rl_ele_sales_personnel, rl_service_staff, rl_sell_status, rl_related_project, rl_customer_manager, rl_sales_personnel;

	private RelativeLayout rl_user_basic_info, rl_classify_info, rl_status_info, rl_personnel_info, rl_user_basic_info_content, rl_classify_info_content, rl_status_info_content, rl_personnel_info_content;

	private GridView gv_follow;
	private ListView lv_contacts;
	private Button btn_add, btn_contacts_add, btn_read_card, btn_recog_card;
	private TextView tv_title, tv_contact;

	/**
	 * Role code from CRMUtils.operatorAccessjudge, -1 until settingRoles runs; values 0 to 4 pick
	 * which personnel rows are shown or locked, and the value is sent as "participants" on save.
	 */
	private int participants = -1;

	private ImageAdapter mImageAdapter;
	/**
	 * Only built for a new customer: the current user followed by a placeholder whose ID is "0",
	 * which ImageAdapter draws as the change icon.
	 */
	private ArrayList<Employee> mFollows = null;
	/**
	 * Customer record passed in the intent; non-null means an existing customer, which selects
	 * view or edit mode in init and makes save reuse its Customer object.
	 */
	private EntCustomerInformationVo information;
	/**
	 * Object serialized as "baseCustomer" on save; settingRoles and the picker results write IDs
	 * and names into it, and init replaces it with the intent's BaseCustomer for an existing
	 * customer.
	 */
	private BaseCustomerInformation crmBaseCustomer;

	private CustomerContactsItemAdapter mContactsItemAdapter = null;
	/**
	 * Contact list that CustomerContactsItemAdapter holds by reference, so adding or removing here
	 * and calling notifyDataSetChanged is enough to refresh the list view.
	 */
	private ArrayList<CustomerContacts> mCustomerContacts = null;

	/**
	 * Read from the "IsEdit" extra with default true; false gives the read-only view, and
	 * reponseCall sets it to false after a successful save.
	 */
	private boolean isEdit = true;
	/**
	 * Every project returned for the enterprise; it is refilled on each fetch and handed to the
	 * project picker.
	 */
	private ArrayList<Project> mProject = new ArrayList<Project>();
	/**
	 * Projects chosen in the picker or loaded from the customer; saveNewEntCustomer turns them
	 * into the "projectIDs" list.
	 */
	private ArrayList<Project> mSelectedProjects = new ArrayList<Project>();
	private GetValidProjectByEntID mGetValidProjectByEntID = new GetValidProjectByEntID();

	private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
	private static final int REQUEST_CHOOSE_FROM_GALLERY = 101;
	private static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * File name, without extension, of the photo the camera writes; kept in the saved instance
	 * state so the capture result can rebuild the path if the activity is recreated while the
	 * camera is open.
	 */
	private String mPhotoId;
	/**
	 * Path of the current card image from camera or gallery; the recognition thread and the card
	 * upload both read it.
	 */
	private String picPath = null;
	/**
	 * Set in onDestroy; the upload failure callback checks it before starting another attempt.
	 */
	private boolean mDestroyed;
	/**
	 * Written by DiscernThread on its worker thread and passed on to DiscernHandler inside a
	 * Message bundle.
	 */
	private String result = null;

	/**
	 * Static, so one client serves every instance of this screen; onDestroy cancels its pending
	 * requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private DictStatusAccess mDictStatusAccess = new DictStatusAccess();
	/**
	 * Sale statuses cached after the first successful fetch; while empty, the next tap fetches
	 * again instead of showing the dialog.
	 */
	private ArrayList<DictStatus> mSaleStatusList = new ArrayList<DictStatus>();

	private ArrayList<DictStatus> mTelSaleStatusList = new ArrayList<DictStatus>();

	/**
	 * IDs of the chosen telephone-sale and sale statuses; init seeds them from an existing
	 * customer and save copies them into crmBaseCustomer.
	 */
	private String mTelSellStatusID, mStatusID;

	/**
	 * While this is null, the follower picker, the contact editor and the contact removal dialog
	 * may open.
	 */
	private String mDefaultContactsID;

	/**
	 * Classification choices; they start empty and are replaced by getPropertyValue's response, so
	 * a dialog opened before the response arrives has no items.
	 */
	private List<Kind> kind = new ArrayList<>();
	private List<Level> level = new ArrayList<>();
	private List<Source> source = new ArrayList<>();
	private List<Heat> heat = new ArrayList<>();
	private ImageView iv_icon_detail_0_0, iv_icon_detail_0_1, iv_icon_detail_0_2, iv_icon_detail_0_3;

	/**
	 * Card-recognition manager, created only on the new-customer path in init.
	 */
	private HWCloudManager hwCloudManagerBcard;

	/**
	 * Receives the recognition result on the main thread; created only on the new-customer path
	 * together with the manager.
	 */
	private DiscernHandler discernHandler;
	/**
	 * Shown when recognition starts and dismissed by DiscernHandler once the worker thread reports
	 * back.
	 */
	private ProgressDialog pd;
	/**
	 * From the "FromMaintenanceDetail" extra; true hides the save button and is passed on to the
	 * contact editor.
	 */
	private boolean ifFromMainten;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the photo ID has to survive recreation, because the capture result derives the
		// image path from it.
		outState.putString("mPhotoId", mPhotoId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPhotoId = savedInstanceState.getString("mPhotoId");
		}
		setContentView(R.layout.activity_new_ent_customer_add);
		crmBaseCustomer = new BaseCustomerInformation();
		// Dialog shared by the project, status and upload calls, which show and dismiss it around
		// their work.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The progress dialog is created here only when none exists, so callers show and dismiss
		// the same one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because client is static this cancels every request it holds, then those tagged with
		// this context; setting mDestroyed afterwards stops any retry chain in
		// AsyncHttpUploadCard.
		client.cancelAllRequests(true);
		client.cancelRequests(this, true);
		mDestroyed = true;
	}

	/**
	 * 初始化页面组件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);// 标题
		tv_contact = (TextView) findViewById(R.id.tv_contact);// 标题
		btn_back = (Button) findViewById(R.id.btn_back);// 返回
		btn_contacts_add = (Button) findViewById(R.id.btn_contacts_add);// 添加联系人
		btn_read_card = (Button) findViewById(R.id.btn_read_card);// 读取名片
		btn_recog_card = (Button) findViewById(R.id.btn_card_recog);// 识别名片
		btn_add = (Button) findViewById(R.id.btn_add);// 添加
		et_customer_name = (EditText) findViewById(R.id.et_customer_name);// 客户名称
		et_short_name = (EditText) findViewById(R.id.et_short_name);// 客户简称
		et_tel = (EditText) findViewById(R.id.et_tel);// 电话
		et_address = (EditText) findViewById(R.id.et_address);// 地址
		et_sell_status = (EditText) findViewById(R.id.et_sale_status);
		et_tel_status = (EditText) findViewById(R.id.et_tel_sale_status);
		gv_follow = (GridView) findViewById(R.id.gv_follow);// 负责人
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);// 联系人
		iv_card = (ImageView) findViewById(R.id.iv_card);
		rl_follow = (RelativeLayout) findViewById(R.id.rl_follow);
		et_related_project = (EditText) findViewById(R.id.et_related_to_the_project);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		rl_tel_sell_status = (RelativeLayout) findViewById(R.id.rl_tel_sale_status);// 电话销售状态
		rl_ele_sales_personnel = (RelativeLayout) findViewById(R.id.rl_ele_sales_personnel);// 电销销售人员
		et_service_staff = (EditText) findViewById(R.id.et_service_staff);// 服务人员
		rl_service_staff = (RelativeLayout) findViewById(R.id.rl_service_staff);// 服务人员
		rl_sell_status = (RelativeLayout) findViewById(R.id.rl_sale_status);// 销售状态
		rl_related_project = (RelativeLayout) findViewById(R.id.rl_related_to_the_project);// 相关项目
		et_ele_sales_personnel = (EditText) findViewById(R.id.et_ele_sales_personnel);// 电销人员
		et_customer_manager = (EditText) findViewById(R.id.et_customer_manager);// 客户经理
		et_county = (EditText) findViewById(R.id.et_county);
		rl_sales_personnel = (RelativeLayout) findViewById(R.id.rl_sales_personnel);// 销售人员
		rl_customer_manager = (RelativeLayout) findViewById(R.id.rl_customer_manager);// 客户经理
		et_sales_personnel = (EditText) findViewById(R.id.et_sales_personnel);// 销售人员

		rl_user_basic_info = (RelativeLayout) findViewById(R.id.rl_user_basic_info);
		rl_classify_info = (RelativeLayout) findViewById(R.id.rl_classify_info);
		rl_status_info = (RelativeLayout) findViewById(R.id.rl_status_info);
		rl_personnel_info = (RelativeLayout) findViewById(R.id.rl_personnel_info);

		rl_user_basic_info_content = (RelativeLayout) findViewById(R.id.rl_user_basic_info_content);
		rl_classify_info_content = (RelativeLayout) findViewById(R.id.rl_classify_info_content);
		rl_status_info_content = (RelativeLayout) findViewById(R.id.rl_status_info_content);
		rl_personnel_info_content = (RelativeLayout) findViewById(R.id.rl_personnel_info_content);
		// cus抬头
		et_cus_classify = (EditText) findViewById(R.id.et_cus_classify);
		et_cus_level = (EditText) findViewById(R.id.et_cus_level);
		et_cus_source = (EditText) findViewById(R.id.et_cus_source);
		et_cus_heat = (EditText) findViewById(R.id.et_cus_heat);
		et_remark = (EditText) findViewById(R.id.et_remark);
		// Lets the remark box grow with its text.
		EditTextUtil.selfAdaptionLines(et_remark);
		iv_icon_detail_0_1 = (ImageView) findViewById(R.id.iv_icon_detail_0_1);
		iv_icon_detail_0_2 = (ImageView) findViewById(R.id.iv_icon_detail_0_2);
		iv_icon_detail_0_3 = (ImageView) findViewById(R.id.iv_icon_detail_0_3);
		iv_icon_detail_0_0 = (ImageView) findViewById(R.id.iv_icon_detail_0_0);
		// These fields route to this activity's onClick, which opens the matching classification
		// dialog.
		et_cus_classify.setOnClickListener(this);
		et_cus_level.setOnClickListener(this);
		et_cus_source.setOnClickListener(this);
		et_cus_heat.setOnClickListener(this);

		// 设置展开收起
		rl_user_basic_info.setOnClickListener(this);
		rl_classify_info.setOnClickListener(this);
		rl_status_info.setOnClickListener(this);
		rl_personnel_info.setOnClickListener(this);

		// Status and personnel sections start collapsed, while basic and classification sections
		// start open; tapping a header toggles its section.
		rl_status_info_content.setVisibility(View.GONE);
		rl_personnel_info_content.setVisibility(View.GONE);

		// The customer-manager row stays hidden unless settingRoles finds role 1 or 3.
		rl_customer_manager.setVisibility(View.GONE);

		et_service_staff.setOnClickListener(this);
		et_ele_sales_personnel.setOnClickListener(this);
		et_customer_manager.setOnClickListener(this);
		et_sales_personnel.setOnClickListener(this);

		// The follower grid is kept hidden in both new and existing modes, although init still
		// gives it an adapter for new customers.
		rl_follow.setVisibility(View.GONE);
		gv_follow.setVisibility(View.GONE);
		// Default action is save; changeEditStatu may replace this listener with one that reopens
		// the screen in edit mode.
		btn_add.setText(getResources().getString(R.string.btn_done));
		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveNewEntCustomer();
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_contacts_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(NewEntCustomerAddActivity.this, NewEntContactsEditActivity.class);
				intent.putExtra("EntName", "" + et_customer_name.getText().toString());
				intent.putExtra("IsEdit", true);
				// The new contact comes back under REQUEST_CODE_ADD_CONTACTS and is appended to
				// mCustomerContacts.
				startActivityForResult(intent, REQUEST_CODE_ADD_CONTACTS);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		btn_read_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.getAlertDialog(NewEntCustomerAddActivity.this, true).setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(getResources().getStringArray(R.array.upload_card_source), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Item 0 of upload_card_source opens the camera and item 1 the
								// gallery; both results set picPath and reveal the preview and the
								// recognize button.
								if (which == 0) {
									takePicture();
								} else if (which == 1) {
									chooseFromGallery();
								}

							}
						}).create().show();
			}

		});
		// 名片识别
		btn_recog_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// cardLanguage blocks while waiting for recognition, so it runs in DiscernThread;
				// this dialog stays up until DiscernHandler dismisses it.
				pd = ProgressDialog.show(NewEntCustomerAddActivity.this, "", getResources().getString(R.string.dlg_recognizing));
				Thread thread = new Thread(new DiscernThread());
				thread.start();
			}
		});
		et_sell_status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The sale status list is fetched on the first tap only and reused after that.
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
		// Runs before init, so information is still null and crmBaseCustomer is the empty object
		// made in onCreate.
		settingRoles();
	}

	/**
	 * 权限设置
	 */
	private void settingRoles() {
		// Maps the user's role codes to one of the participant values checked below; any other
		// value, such as -1, leaves every row as it is.
		participants = CRMUtils.operatorAccessjudge(mRolesCode);// 获取操作权限
		// Role 4 hides the telephone-sale rows, fills the sales and service person with the
		// current user when unset, and locks both fields.
		if (participants == 4) {

			rl_tel_sell_status.setVisibility(View.GONE);
			rl_ele_sales_personnel.setVisibility(View.GONE);
			// At this point information has not been read yet, so the else branch assigns the
			// current user as sales person.
			if (information != null) {

				if (crmBaseCustomer.EeID != null) {
					et_sales_personnel.setText(crmBaseCustomer.EeName);
				}

			} else {
				et_sales_personnel.setText(mName);
				crmBaseCustomer.EeID = mEntUserId;
			}
			if (crmBaseCustomer.ServiceID != null) {
				et_service_staff.setText(crmBaseCustomer.ServiceName);
			} else {
				et_service_staff.setText(mName);
				crmBaseCustomer.ServiceID = mEntUserId;
			}

			et_service_staff.setEnabled(false);
			et_sales_personnel.setEnabled(false);

		} else if (participants == 2) {

			rl_sales_personnel.setVisibility(View.GONE);
			rl_service_staff.setVisibility(View.GONE);
			rl_sell_status.setVisibility(View.GONE);
			if (information != null) {

				if (crmBaseCustomer.DataManagerID != null) {
					et_ele_sales_personnel.setText(crmBaseCustomer.DataManagerName);
				}

			} else {
				et_ele_sales_personnel.setText(mName);
				crmBaseCustomer.DataManagerID = mEntUserId;
			}

			et_ele_sales_personnel.setEnabled(false);
		} else if (participants == 0) {

			et_service_staff.setEnabled(false);
			et_sales_personnel.setEnabled(false);
			et_ele_sales_personnel.setEnabled(false);

			// crmBaseCustomer is assigned in onCreate before initView, so this check always passes
			// here.
			if (crmBaseCustomer != null) {
				if (crmBaseCustomer.EeID != null) {
					et_sales_personnel.setText(crmBaseCustomer.EeName);
				} else {
					et_sales_personnel.setText(mName);
					crmBaseCustomer.EeID = mEntUserId;

				}
				if (crmBaseCustomer.ServiceID != null) {
					et_service_staff.setText(crmBaseCustomer.ServiceName);
				} else {
					et_service_staff.setText(mName);
					crmBaseCustomer.ServiceID = mEntUserId;
				}
				if (crmBaseCustomer.DataManagerID != null) {
					et_ele_sales_personnel.setText(crmBaseCustomer.DataManagerName);
				} else {
					et_ele_sales_personnel.setText(mName);
					crmBaseCustomer.DataManagerID = mEntUserId;
				}

			}

		} else if (participants == 1) {

			// 可委派操作

			rl_customer_manager.setVisibility(View.VISIBLE);

		} else if (participants == 3) {
			// 可操作委派操作

			rl_customer_manager.setVisibility(View.VISIBLE);
			// Role 3 makes the current user the customer manager and locks the field.
			et_customer_manager.setText(mName);
			crmBaseCustomer.CustomerManagerID = mEntUserId;
			et_customer_manager.setEnabled(false);
		}

	}

	@Override
	public void onClick(View view) {
		// Section headers toggle their content between GONE and VISIBLE; classification fields
		// open a choice dialog; personnel fields open the contacts picker in mode 1 with the
		// request code that names the field to fill.
		switch (view.getId()) {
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
			CRMUtils.openContacts(this, 1, REQUEST_CODE_SELECTION_CUSTOMER_MANAGER);
			break;

		case R.id.et_sales_personnel:
			CRMUtils.openContacts(this, 1, REQUEST_CODE_SELECT_FOLLOW);
			break;

		case R.id.et_service_staff:
			CRMUtils.openContacts(this, 1, REQUEST_CODE_SELECTION_SRVICE_STAFF);
			break;
		case R.id.et_ele_sales_personnel:
			CRMUtils.openContacts(this, 1, REQUEST_CODE_SELECTION_TEL_PERSON);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers send no data and are ignored, so the fields keep their values.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case REQUEST_CODE_SELECT_FOLLOW:

				// Both ID and name are stored so that save sends the ID while the view mode can
				// show the name.
				Employee emp = (Employee) data.getSerializableExtra("Employee");
				if (emp != null) {
					et_sales_personnel.setText(emp.Name);
					crmBaseCustomer.EeID = emp.ID;
					crmBaseCustomer.EeName = emp.Name;
				}
				break;
			case REQUEST_CODE_PROJCET:
				ArrayList<Project> empList = (ArrayList<Project>) data.getSerializableExtra("Project");
				if (empList != null) {
					// Only the last project's name ends up in the field; for [A, B] the text is B.
					// The picker is opened with IsRadio true.
					String projectName = "";
					for (Project e : empList) {
						projectName = e.NAME;
					}
					et_related_project.setText(projectName);
					// The whole returned list is kept; saveNewEntCustomer extracts the IDs.
					mSelectedProjects = empList;
				}
				break;
			case REQUEST_CODE_ADD_CONTACTS:

				CustomerContacts contacts = (CustomerContacts) data.getSerializableExtra("Contacts");
				if (contacts != null) {
					// In new mode init creates no adapter, so the first added contact creates it
					// here over the same list.
					mCustomerContacts.add(contacts);

					if (mContactsItemAdapter == null) {
						mContactsItemAdapter = new CustomerContactsItemAdapter(this, mCustomerContacts);
					}

					lv_contacts.setAdapter(mContactsItemAdapter);
					mContactsItemAdapter.notifyDataSetChanged();
					// The list height is recomputed from its rows so every contact is visible.
					new ListViewUtility().setListViewHeightBasedOnChildren(lv_contacts);
				}
				break;
			case REQUEST_CODE_EDIT_CONTACTS:
				// 编辑联系人
				CustomerContacts contacts2 = (CustomerContacts) data.getSerializableExtra("Contacts");

				// IndexOf is the position editContacts sent; -1 means the editor returned no
				// position and the list is left as it was.
				int indexOf = data.getIntExtra("IndexOf", -1);

				if (indexOf >= 0) {
					// The edited contact is removed and appended, so it moves to the end; editing
					// index 0 of [a, b, c] gives [b, c, a'].
					mCustomerContacts.remove(indexOf);
					mCustomerContacts.add(contacts2);
				}

				// Edits are opened only from adapter rows, so the adapter exists; updateData also
				// recomputes the list height.
				mContactsItemAdapter.updateData(mCustomerContacts);
				break;
			case REQUEST_CODE_SELECTION_SRVICE_STAFF:

				Employee emp2 = (Employee) data.getSerializableExtra("Employee");
				if (emp2 != null) {
					et_service_staff.setText(emp2.Name);
					crmBaseCustomer.ServiceID = emp2.ID;
					crmBaseCustomer.ServiceName = emp2.Name;
				}

				break;

			case REQUEST_CODE_SELECTION_TEL_PERSON:

				Employee emp3 = (Employee) data.getSerializableExtra("Employee");
				if (emp3 != null) {
					et_ele_sales_personnel.setText(emp3.Name);
					crmBaseCustomer.DataManagerID = emp3.ID;
					crmBaseCustomer.DataManagerName = emp3.Name;
				}
				break;
			case REQUEST_CODE_SELECTION_CUSTOMER_MANAGER:

				Employee emp4 = (Employee) data.getSerializableExtra("Employee");
				if (emp4 != null) {
					et_customer_manager.setText(emp4.Name);
					crmBaseCustomer.CustomerManagerID = emp4.ID;
					crmBaseCustomer.CustomerManagerName = emp4.Name;
				}
				break;

			case REQUEST_CHOOSE_FROM_GALLERY:
				// The picked image URI is resolved through the MediaStore DATA column to a file
				// path; if no path comes back the branch stops before any preview is shown.
				if (data != null) {
					Uri uri = data.getData();

					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {

						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						cursor.close();
						if (path == null) {
							break;
						}
						picPath = path;
						// 缩略图配置
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						// Two-pass decode: the first pass reads only the image bounds,
						// inSampleSize is then chosen against 1280 by 720, and the second pass
						// loads the downsampled bitmap.
						bitmapOptions.inJustDecodeBounds = true;
						try {
							BitmapUtils.decodeFile(picPath, bitmapOptions);
							bitmapOptions.inSampleSize = BitmapUtil.calculateInSampleSize(bitmapOptions, 1280, 720);
							bitmapOptions.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapUtils.decodeFile(picPath, bitmapOptions);
							iv_card.setImageBitmap(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

					iv_card.setVisibility(View.VISIBLE);
					btn_recog_card.setVisibility(View.VISIBLE);

				}
				break;
			case REQUEST_CODE_CAPTURE_IMAGE:
				// Rebuilds the same path getOutputMediaFile gave the camera, which is why mPhotoId
				// must survive recreation.
				picPath = GlobalVar.LTOOLS_DIR + mPhotoId + "." + "jpg";
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				try {
					BitmapUtils.decodeFile(picPath, options);
					// Same bounds-then-sample decode as the gallery branch; if the file is missing
					// the preview and recognize button stay hidden.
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

	/**
	 * 数据初始化
	 */
	private void init() {

		// 获取自定义属性值
		getPropertyValue();

		// A fresh list is made first so new customers start with no contacts; an existing
		// customer's list replaces it below.
		mCustomerContacts = new ArrayList<CustomerContacts>();
		isEdit = getIntent().getBooleanExtra("IsEdit", true);
		boolean isFromDayList = getIntent().getBooleanExtra("IsFromDayList", false);// 是否来自业务联系人
		if (isFromDayList)
			btn_add.setVisibility(View.GONE);
		// Sends the refresh broadcast with the current edit flag before any fields are filled.
		RefrushBroadCast.sendBroadCast(this, isEdit);
		information = (EntCustomerInformationVo) getIntent().getSerializableExtra("CustomerInformation");

		if (information != null) {// 客户信息不为空

			/**
			 * 详情再次状态
			 */
			changeIcoVisibility(false);

			// From here on the pickers and save write into the intent's BaseCustomer, not the
			// object settingRoles used.
			crmBaseCustomer = information.BaseCustomer;

			mSelectedProjects = (ArrayList<Project>) information.Projects;

			mCustomerContacts = (ArrayList<CustomerContacts>) information.CustomerContacts;

			// Concatenating with "" turns a null value into the text "null" instead of leaving the
			// field empty.
			et_customer_name.setText(information.BaseCustomer.getCustomerName() + "");
			et_short_name.setText(information.Customer.getShortName() + "");
			et_tel.setText(information.BaseCustomer.getTel() + "");
			et_address.setText(information.BaseCustomer.getAddress() + "");
			et_sell_status.setText(information.BaseCustomer.StatusName + "");
			et_tel_status.setText(information.BaseCustomer.telSellStatusName + "");
			et_county.setText(information.BaseCustomer.getRegionName() + "");
			et_customer_manager.setText(information.BaseCustomer.CustomerManagerName + "");
			et_service_staff.setText(information.BaseCustomer.ServiceName + "");
			et_ele_sales_personnel.setText(information.BaseCustomer.DataManagerName + "");
			et_sales_personnel.setText(information.BaseCustomer.EeName + "");

			// Seeding the status IDs means a resave keeps the stored statuses unless the user
			// picks new ones.
			mTelSellStatusID = information.BaseCustomer.TelSellStatusID;
			mStatusID = information.BaseCustomer.StatusID;
			mContactsItemAdapter = new CustomerContactsItemAdapter(this, mCustomerContacts);

			et_cus_classify.setText("" + crmBaseCustomer.KindName);
			et_cus_level.setText("" + crmBaseCustomer.LevelName);
			et_cus_source.setText("" + crmBaseCustomer.SourceName);
			et_cus_heat.setText("" + crmBaseCustomer.HeatName);

			// An empty or null remark becomes an empty string instead of "null".
			et_remark.setText(TextUtils.isEmpty(information.Customer.Remark) ? "" : information.Customer.Remark);

			lv_contacts.setAdapter(mContactsItemAdapter);

			new ListViewUtility().setListViewHeightBasedOnChildren(lv_contacts);

			rl_follow.setVisibility(View.GONE);
			gv_follow.setVisibility(View.GONE);
			// Card reading is offered only for new customers, which is also the only path that
			// creates the recognition manager and handler.
			btn_read_card.setVisibility(View.GONE);
			// Applies view or edit mode according to isEdit.
			changeEditStatu();

		} else {
			// Placeholder employee with ID "0" sits after the current user; ImageAdapter turns it
			// into the button that opens the employee picker.
			mFollows = new ArrayList<Employee>();
			Employee e = new Employee();
			e.ID = mEntUserId;
			e.Avatar = mAvatar;
			e.Name = mName;
			mFollows.add(e);

			Employee e2 = new Employee();
			e2.ID = "0";
			mFollows.add(e2);

			mImageAdapter = new ImageAdapter(this, mFollows);
			gv_follow.setAdapter(mImageAdapter);

			// 初始化manager
			hwCloudManagerBcard = new HWCloudManager(NewEntCustomerAddActivity.this, "YOUR_HANVON_APP_KEY");
			discernHandler = new DiscernHandler();
		}

		// Coming from a maintenance record hides saving in either mode.
		ifFromMainten = getIntent().getBooleanExtra("FromMaintenanceDetail", false);//通过维修更新数据过来

		if (ifFromMainten) {
			btn_add.setVisibility(View.GONE);
		}

	}

	/**
	 * 更改图标可见性
	 * 
	 * @param isEdit
	 */
	private void changeIcoVisibility(boolean isEdit) {
		// false hides the four detail icons for the read-only view; true shows them for editing.
		if (!isEdit) {//详情
			iv_icon_detail_0_0.setVisibility(View.GONE);
			iv_icon_detail_0_1.setVisibility(View.GONE);
			iv_icon_detail_0_2.setVisibility(View.GONE);
			iv_icon_detail_0_3.setVisibility(View.GONE);
		} else {//可编辑
			iv_icon_detail_0_0.setVisibility(View.VISIBLE);
			iv_icon_detail_0_1.setVisibility(View.VISIBLE);
			iv_icon_detail_0_2.setVisibility(View.VISIBLE);
			iv_icon_detail_0_3.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 可编辑状态变更
	 */
	private void changeEditStatu() {

		// Project names are joined with no separator, so projects A and B display as AB.
		StringBuilder sb = new StringBuilder();
		if (mSelectedProjects != null) {
			for (Project e : mSelectedProjects) {
				sb.append(e.NAME);
			}
		}

		// View mode: shows the project row only when there are names, relabels the button as Edit
		// and disables every input.
		if (!isEdit) {// 查看状态

			if (!"".equals(sb.toString())) {
				et_related_project.setText(sb.toString());
			} else {
				rl_related_project.setVisibility(View.GONE);
			}

			tv_title.setText(getResources().getString(R.string.tv_check_ent_customer_detail));
			btn_add.setText(getResources().getString(R.string.btn_edit));
			tv_contact.setText(getResources().getString(R.string.tv_contacts));
			btn_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Finishing and restarting with the same intent carries the customer record
					// over, and the IsEdit extra reopens it editable.
					finish();
					startActivity(getIntent().putExtra("IsEdit", true));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});

			// 下面的都是基本为不可操作状态
			et_cus_classify.setEnabled(false);
			et_cus_level.setEnabled(false);
			et_cus_source.setEnabled(false);
			et_cus_heat.setEnabled(false);

			btn_contacts_add.setEnabled(false);
			btn_contacts_add.setVisibility(View.GONE);
			btn_read_card.setEnabled(false);
			et_customer_name.setEnabled(false);
			et_short_name.setEnabled(false);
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

		} else {// 新建 编辑 状态

			// Edit mode re-enables the inputs and restores save on the button; the personnel
			// fields are left with the enable state settingRoles gave them.
			changeIcoVisibility(true);

			tv_title.setText(getResources().getString(R.string.operation_new_customer_edit));
			btn_add.setText(getResources().getString(R.string.btn_done));
			btn_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					saveNewEntCustomer();
				}
			});
			rl_related_project.setVisibility(View.VISIBLE);

			// 下面的都是基本为可操作状态
			et_cus_classify.setEnabled(true);
			et_cus_level.setEnabled(true);
			et_cus_source.setEnabled(true);
			et_cus_heat.setEnabled(true);
			btn_contacts_add.setEnabled(true);
			btn_contacts_add.setVisibility(View.VISIBLE);
			btn_read_card.setEnabled(true);
			et_customer_name.setEnabled(true);
			et_short_name.setEnabled(true);
			et_tel.setEnabled(true);
			et_address.setEnabled(true);
			et_sell_status.setEnabled(true);
			et_tel_status.setEnabled(true);
			et_county.setEnabled(true);
			et_related_project.setEnabled(true);

			// In new mode no adapter exists until the first contact is added, hence the null
			// check.
			if (mContactsItemAdapter != null) {
				mContactsItemAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * 负责人头像适配器
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Shared with mFollows; dataSize records only its size at construction.
		 */
		private ArrayList<Employee> data;
		private int dataSize;

		public int getSize() {
			return dataSize;
		}

		public ImageAdapter(Context c, ArrayList<Employee> data) {
			dataSize = data.size();
			this.data = data;
		}

		@Override
		public int getCount() {
			// Fixed at two rows, so the grid shows the first two entries, the current user and the
			// placeholder, and the list must hold at least two.
			return 2;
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
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.manage_grid_item, null);
			}
			SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.grid_item_image);
			TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
			Employee member = data.get(position);
			// The placeholder with ID "0" gets no label and the change icon; every other entry
			// shows its name and avatar.
			if ("0".equals(member.ID)) {
				textView.setText("");
			} else {
				textView.setText(member.Name);
			}

			if ("0".equals(member.ID)) {
				imageView.setImageResource(R.drawable.ico_change);
			} else {
				// Backslashes become slashes; a path that already contains Images or UserControl
				// is appended to the avatar prefix, a system face becomes a PNG under the system
				// faces folder, and anything else is treated as a file ID for the image download
				// URL.
				String fixUrl = member.Avatar.replace('\\', '/');
				if (fixUrl.indexOf("Images") > -1 || fixUrl.indexOf("UserControl") > -1) {
					imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + fixUrl);
				} else {
					if (member.IsSysFace) {
						imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/Images/Faces/System/" + fixUrl + ".png");
					} else {
						imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/UserControl/Open/ImageA?fileId=" + fixUrl + "&dbName=LtoolsRunDB");
					}
				}
			}

			if ("0".equals(member.ID)) {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The picked employee returns under REQUEST_CODE_SELECT_FOLLOW, which
						// fills the sales person.
						if (mDefaultContactsID == null) {
							Intent intent = new Intent(NewEntCustomerAddActivity.this, EmployeeHomeAvtivity.class);
							intent.putExtra("isChoose", 1);// 代表员工选择界面
							startActivityForResult(intent, REQUEST_CODE_SELECT_FOLLOW);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					}
				});
			}

			return convertView;
		}
	}

	private void obtainProject() {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Calls the API up to TRY_CONNECT_COUNT times and stops at the first non-null
				// reply; with a count of 3 there are at most three calls.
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
				mCustomProgressDialog.dismiss();// 关闭滚动条
				if (result != null) {
					// The reply is parsed as a Project array and replaces the previous fetch in
					// mProject.
					Project[] project = mGson.fromJson(result, Project[].class);
					mProject.clear();
					for (int i = 0; i < project.length; i++) {
						mProject.add(project[i]);
					}

					// The picker gets the full list and the current selection in single-choice
					// mode; its answer returns under REQUEST_CODE_PROJCET.
					Intent intent = new Intent(NewEntCustomerAddActivity.this, ContactsProjectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Project", mProject);
					bundle.putSerializable("SelectedProject", mSelectedProjects);

					intent.putExtra("IsRadio", true);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_PROJCET);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				} else {
					// A null result after every attempt only shows the failure toast; no picker
					// opens.
					Toast.makeText(NewEntCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	// 获取自定义属性数据
	private void getPropertyValue() {
		HashMap<String, Object> param = new HashMap<>();
		param.put("token", mTokenWithDb);
		param.put("entID", mEntId);

		// Asynchronous; the lists are replaced only when the response parses, and null is passed
		// as the error listener, so a failed request leaves them empty.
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

	// 显示客户信息选择框
	private void showCusClassifyDialog(final int id) {

		AlertDialog.Builder builder = DialogUtils.getAlertDialog(this, true);

		String[] items = null;

		builder.setTitle(getResources().getString(R.string.et_click_to_select));

		// Names are taken in list order, so the index the dialog returns addresses the same list
		// in the click handler.
		switch (id) {
		case R.id.et_cus_classify:
			if (kind != null) {
				items = new String[kind.size()];
				int i = 0;
				for (Kind ele : kind) {
					items[i++] = ele.getName();
				}
			}

			break;
		case R.id.et_cus_level:
			items = new String[level.size()];
			int n = 0;
			for (Level ele : level) {
				items[n++] = ele.getName();
			}
			break;
		case R.id.et_cus_source:
			items = new String[source.size()];
			int j = 0;
			for (Source ele : source) {
				items[j++] = ele.getName();
			}
			break;
		case R.id.et_cus_heat:
			items = new String[heat.size()];
			int k = 0;
			for (Heat ele : heat) {
				items[k++] = ele.getName();
			}
			break;
		}

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (id) {
				case R.id.et_cus_classify:
					et_cus_classify.setText(kind.get(which).getName());
					// The tag carries the chosen ID; save copies a tag only when one is set, so an
					// untouched field keeps the ID already in crmBaseCustomer.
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

	private void saveNewEntCustomer() {

		// Nothing is sent unless checkedNull passes.
		if (checkedNull()) {
			// A new Customer is built for a new record, but an existing one is updated in place so
			// its other fields go back unchanged.
			Customer c = new Customer();
			if (information != null) {
				c = information.Customer;
			}
			crmBaseCustomer.CustomerName = et_customer_name.getText().toString();
			crmBaseCustomer.Tel = et_tel.getText().toString();
			crmBaseCustomer.RegionName = et_county.getText().toString();
			crmBaseCustomer.TelSellStatusID = mTelSellStatusID;
			crmBaseCustomer.StatusID = mStatusID;
			crmBaseCustomer.Address = et_address.getText().toString();
			c.ShortName = et_short_name.getText().toString();

			if (et_cus_classify.getTag() != null)
				crmBaseCustomer.KindID = (String) et_cus_classify.getTag();

			if (et_cus_level.getTag() != null)
				crmBaseCustomer.LevelID = (String) et_cus_level.getTag();

			if (et_cus_source.getTag() != null)
				crmBaseCustomer.SourceID = (String) et_cus_source.getTag();

			if (et_cus_heat.getTag() != null)
				crmBaseCustomer.HeatID = (String) et_cus_heat.getTag();

			// Names are always copied from the text, even when no new choice was made in this
			// session.
			crmBaseCustomer.KindName = et_cus_classify.getText().toString();
			crmBaseCustomer.LevelName = et_cus_level.getText().toString();
			crmBaseCustomer.SourceName = et_cus_source.getText().toString();
			crmBaseCustomer.HeatName = et_cus_heat.getText().toString();

			// Each project contributes its ID, or PROJECT_ID when ID is null, and is skipped when
			// both are null.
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

			c.Remark = et_remark.getText().toString();

			// Nested objects are sent as JSON strings, while participants is sent as the raw int.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("token", mTokenWithDb);
			map.put("baseCustomer", mGson.toJson(crmBaseCustomer));
			map.put("customer", mGson.toJson(c));
			map.put("customerContacts", mGson.toJson(mCustomerContacts));
			map.put("eeID", mEntUserId);
			map.put("eeName", mName);
			map.put("entID", mEntId);
			map.put("projectIDs", mGson.toJson(projectIDs));
			map.put("participants", participants);

			// On success JSONObjectResponse calls reponseCall with REQUEST_SAVE_ENT_CUSTOMER;
			// failures go to ErrorResponse with the failure message and the retry count.
			WebApi saveEnterpriseCustomerApi = new WebApi(map, "SaveEnterpriseCustomer");
			// 65537：保存成功后在 reponseCall 中处理
			saveEnterpriseCustomerApi.request(new JSONObjectResponse(CRMConstant.REQUEST_SAVE_ENT_CUSTOMER, this), new ErrorResponse(this, getResources()
					.getString(R.string.toast_save_fail), GlobalVar.TRY_CONNECT_COUNT, saveEnterpriseCustomerApi));
		}
	}

	/** 判断输入不为空 */
	private boolean checkedNull() {

		// The name is required after trimming, and at least one of telephone or address must be
		// non-blank; a name of only spaces is cleared and rejected, while an empty telephone with
		// an address passes.
		if (et_customer_name.getText().toString().trim().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.toast_fill_customer), Toast.LENGTH_SHORT).show();
			et_customer_name.setText("");
			return false;
		} else if (TextUtils.isEmpty(et_tel.getText().toString().trim()) && TextUtils.isEmpty(et_address.getText().toString().trim())) {
			Toast.makeText(this, getResources().getString(R.string.toast_fill_customer), Toast.LENGTH_SHORT).show();
			et_tel.setText("");
			et_address.setText("");
			return false;
		}

		return true;
	}

	private void takePicture() {
		// The camera writes the full image to a file named by a newly generated mPhotoId, and the
		// capture branch of onActivityResult reads it back from the same path.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
		startActivityForResult(takePictureIntent, REQUEST_CODE_CAPTURE_IMAGE);
	}

	private void chooseFromGallery() {
		// The picked image comes back as a content URI under REQUEST_CHOOSE_FROM_GALLERY.
		Intent choosePictureIntent = new Intent();
		choosePictureIntent.setAction(Intent.ACTION_PICK);
		choosePictureIntent.setType("image/*");
		startActivityForResult(choosePictureIntent, REQUEST_CHOOSE_FROM_GALLERY);
	}

	/** Uri of the file for saving a captured image */
	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	private File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted using Environment.getExternalStorageState() before
		// doing this.
		mPhotoId = GUIDCreator.generate();
		File mediaFile = null;
		// Only MEDIA_TYPE_IMAGE gets a file; any other type leaves mediaFile null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(GlobalVar.LTOOLS_DIR + mPhotoId + ".jpg");
		}
		return mediaFile;
	}

	private void uploadContactCard(final CustomerContacts contact) {
		// Asks before uploading; OK starts attempt 0 with the current picPath, and cancel leaves
		// the contact without a FileID.
		DialogUtils.getAlertDialog(NewEntCustomerAddActivity.this, true).setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.tv_card_discern_upload)).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCustomProgressDialog.show();
						AsyncHttpUploadCard(picPath, 0, contact);
					}
				}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 上传名片图片，失败时重试直至达到上传次数上限
	 * 
	 * @param filePath
	 * @param count
	 * @param contact
	 */
	public void AsyncHttpUploadCard(final String filePath, final int count, final CustomerContacts contact) {

		// Attempts are numbered from 0, so with TRY_UPLOAD_TIMES of 3 the image is posted at most
		// three times before the failure toast.
		if (count >= GlobalVar.TRY_UPLOAD_TIMES) {
			mCustomProgressDialog.dismiss();
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			return;
		}

		File file = new File(filePath);
		// A missing image stops immediately instead of using up the retry attempts.
		if (!file.exists()) {
			mCustomProgressDialog.dismiss();
			Toast.makeText(this, "名片上传异常", Toast.LENGTH_SHORT).show();
			return;
		}

		try {

			// Sends the image file as "content" together with the user, enterprise and database
			// names.
			RequestParams params = new RequestParams();
			params.put("content", file);
			params.put("eeID", mEntUserId);
			params.put("entID", mEntId);
			params.put("dbName", mDbName);

			client.post(WSUrl.getInstance().newFileUpLoadCardURL(), params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					if (!mDestroyed) {
						AsyncHttpUploadCard(filePath, count + 1, contact);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					mCustomProgressDialog.dismiss();
					ReturnInfo result = mGson.fromJson(response.toString(), ReturnInfo.class);
					if (!result.IsError) {
						contact.FileID = result.Id;
					}

					Toast.makeText(NewEntCustomerAddActivity.this, result.ErrorInfo, Toast.LENGTH_SHORT).show();

				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void selectSaleStatus() {
		// An empty cache means the statuses have not been fetched yet.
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
				// Up to TRY_CONNECT_COUNT attempts, stopping at the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// 0：销售状态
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
					// Results are appended to the cache, which is fetched only while it is empty.
					DictStatus[] statusArray = mGson.fromJson(result, DictStatus[].class);
					int length = statusArray.length;
					for (int i = 0; i < length; i++) {
						mSaleStatusList.add(statusArray[i]);
					}
					showSaleStatus();
				} else {
					Toast.makeText(NewEntCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void showSaleStatus() {
		// items lines up with mSaleStatusList, so the clicked index picks both the text and the
		// ID.
		final String[] items = new String[mSaleStatusList.size()];
		int length = mSaleStatusList.size();
		for (int i = 0; i < length; i++) {
			items[i] = mSaleStatusList.get(i).NAME;
		}
		DialogUtils.getAlertDialog(NewEntCustomerAddActivity.this, true).setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				et_sell_status.setText(items[which]);
				mStatusID = mSaleStatusList.get(which).ID;
			}
		}).show();
	}

	private void selectTelSaleStatus() {
		// Same cache-or-fetch rule as the sale statuses, using type 1 in place of type 0.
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
				// Up to TRY_CONNECT_COUNT attempts, stopping at the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// 1：电话销售状态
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
					// Results are appended to the telephone-sale cache, then the dialog opens.
					DictStatus[] statusArray = mGson.fromJson(result, DictStatus[].class);
					int length = statusArray.length;
					for (int i = 0; i < length; i++) {
						mTelSaleStatusList.add(statusArray[i]);
					}
					showTelSaleStatus();
				} else {
					Toast.makeText(NewEntCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void showTelSaleStatus() {
		// items lines up with mTelSaleStatusList, so the clicked index picks both the text and the
		// ID.
		final String[] items = new String[mTelSaleStatusList.size()];
		int length = mTelSaleStatusList.size();
		for (int i = 0; i < length; i++) {
			items[i] = mTelSaleStatusList.get(i).NAME;
		}
		DialogUtils.getAlertDialog(NewEntCustomerAddActivity.this, true).setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				et_tel_status.setText(items[which]);
				mTelSellStatusID = mTelSaleStatusList.get(which).ID;
			}
		}).show();
	}

	private void editContacts(final CustomerContacts contact, final int indexOf, final boolean isEdit) {
		// The edited contact returns under REQUEST_CODE_EDIT_CONTACTS together with the IndexOf
		// value sent here.
		if (mDefaultContactsID == null) {
			Intent intent = new Intent(this, NewEntContactsEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Contacts", contact);
			// The adapter passes the activity's isEdit, so in view mode the contact screen opens
			// read-only.
			intent.putExtra("IsEdit", isEdit);
			intent.putExtra("IsFromEntUser", true);
			intent.putExtra("IndexOf", indexOf);
			// The base customer ID is null for a customer that has not been saved yet.
			intent.putExtra("BaseCustomerID", crmBaseCustomer.ID);
			intent.putExtra("EntName", et_customer_name.getText().toString());

			if (ifFromMainten || getIntent().getBooleanExtra("IsAdd", false)) {//在维修的更新数据和添加以及联系人状态下
				intent.putExtra("FromMaintenanceDetail", true);
			}

			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_CODE_EDIT_CONTACTS);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * Caches the row's two text views in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_name, tv_tel;
	}

	/**
	 * Holds the same list object as mCustomerContacts, so changes to either are seen by both.
	 */
	public class CustomerContactsItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private ArrayList<CustomerContacts> mContacts;

		public CustomerContactsItemAdapter(Context context, ArrayList<CustomerContacts> contacts) {
			this.mInflater = LayoutInflater.from(context);
			mContacts = contacts;
		}

		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in the list, redraws and recomputes the list height; the callers pass the same
		 * mCustomerContacts instance.
		 */
		public void updateData(ArrayList<CustomerContacts> mContact) {
			this.mContacts = mContact;
			notifyDataSetChanged();
			new ListViewUtility().setListViewHeightBasedOnChildren(lv_contacts);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.customer_contacts_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CustomerContacts contact = mContacts.get(position);
			holder.tv_name.setText(contact.Contacts);
			// The telephone is written only when present; a null Tel1 leaves the view's current
			// text.
			if (contact.Tel1 != null) {
				holder.tv_tel.setText(contact.Tel1);
			}
			// A tap opens the contact editor at this position; a long press offers deletion.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					editContacts(contact, position, isEdit);
				}
			});

			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					removeContacts(contact);
					return true;
				}
			});

			return convertView;
		}
	}

	private void removeContacts(final CustomerContacts contact) {
		if (mDefaultContactsID == null) {
			DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations)).setItems(new String[] { getResources().getString(R.string.operation_delete_contact) }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Matches on the Contacts name and stops at the first hit, so of two entries
					// with the same name the earlier one is removed.
					Iterator<CustomerContacts> iter = mCustomerContacts.iterator();
					while (iter.hasNext()) {
						if (iter.next().Contacts.equals(contact.Contacts)) {
							iter.remove();
							mContactsItemAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}).show();
		}
	}

	@Override
	public void reponseCall(int requestModel, Object response) {
		switch (requestModel) {
		case CRMConstant.REQUEST_SAVE_ENT_CUSTOMER:// 保存企业客户成功
			Log.i(getClass().getSimpleName(), response.toString());
			ResultBean result = mGson.fromJson(response.toString(), ResultBean.class);
			toastMsg(result.ErrorInfo);
			isEdit = false;
			changeEditStatu();
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

			break;
		}
	}

	public class DiscernThread implements Runnable {

		@Override
		public void run() {
			// Clearing the result first means an exception leaves it null, which the handler
			// reports as a recognition failure.
			result = null;
			try {

				// 长时间运行的操作
				result = hwCloudManagerBcard.cardLanguage("chns", picPath);

			} catch (Exception e) {
			}
			// The handler was created on the main thread in init, so sending it a Message moves
			// the result back to the UI thread; the "responce" key must match the one the handler
			// reads.
			Bundle mBundle = new Bundle();
			mBundle.putString("responce", result);
			Message msg = new Message();
			msg.setData(mBundle);
			discernHandler.sendMessage(msg);
		}
	}

	/**
	 * 识别结果处理
	 */
	public class DiscernHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Get the message sent from the worker thread
			super.handleMessage(msg);
			// Closes the dialog opened by the recognize button before the result is examined.
			pd.dismiss();
			String responce = msg.getData().getString("responce");

			if (responce == null) {
				Toast.makeText(NewEntCustomerAddActivity.this, getResources().getString(R.string.toast_card_recognise_fail_1), Toast.LENGTH_SHORT).show();
			} else {
				CardRecognizeResult result = mGson.fromJson(responce, CardRecognizeResult.class);
				// A code of 0 counts as success; only the first entry of each recognized list is
				// used.
				if (result != null && result.code == 0) {
					if (result.tel != null && result.tel.size() > 0) {
						et_tel.setText(result.tel.get(0));
					}
					if (result.comp != null && result.comp.size() > 0) {
						et_customer_name.setText(result.comp.get(0));
					}
					if (result.addr != null && result.addr.size() > 0) {
						et_address.setText(result.addr.get(0));
					}

					// A contact is added only when a name is found; without a mobile number the
					// method returns early, leaving the preview and recognize button visible.
					if (result.name != null && result.name.size() > 0) {
						CustomerContacts contact = new CustomerContacts();
						// The company telephone just placed in et_tel becomes the contact's fax
						// number.
						contact.Fax = et_tel.getText().toString();
						contact.Contacts = result.name.get(0);
						if (result.mobile != null && result.mobile.size() > 0) {
							contact.Tel1 = result.mobile.get(0);
						} else {
							toastMsg(R.string.tv_contants_info_partial);
							return;
						}

						if (result.email != null && result.email.size() > 0) {
							contact.Email = result.email.get(0);
						}

						contact.Gender = 2;

						mCustomerContacts.add(contact);
						// Creates the adapter over mCustomerContacts the first time a contact
						// appears in new mode.
						if (mContactsItemAdapter == null) {
							mContactsItemAdapter = new CustomerContactsItemAdapter(NewEntCustomerAddActivity.this, mCustomerContacts);
							lv_contacts.setAdapter(mContactsItemAdapter);
						}
						mContactsItemAdapter.notifyDataSetChanged();
						new ListViewUtility().setListViewHeightBasedOnChildren(lv_contacts);
						// The new contact is appended before the upload prompt, so a successful
						// upload sets FileID on the entry that will be saved.
						uploadContactCard(contact);
					}
					iv_card.setVisibility(View.GONE);
					btn_recog_card.setVisibility(View.GONE);
				} else {
					Toast.makeText(NewEntCustomerAddActivity.this, getResources().getString(R.string.toast_card_recognise_fail_2), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
