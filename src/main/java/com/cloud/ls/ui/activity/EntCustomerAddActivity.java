/*
 * Screen for creating or editing an enterprise customer. onCreate builds the views, then init
 * picks the mode: a Customer passed as the Detail extra fills the form and hides the follower,
 * contact and card sections; otherwise a follower grid, contact list and business-card capture are
 * set up. The status and project pickers fetch their lists in AsyncTasks with bounded retries and
 * store the choices in mStatusID, mTelSellStatusID and mSelectedProjects, which saveEntCustomer
 * sends with the form. A card photo from the camera or gallery sets picPath, a worker thread
 * recognizes it, and DiscernHandler fills the form on the main thread. After a successful save,
 * mDefaultContactsID is set, editing locks, and the card may be uploaded with retries before the
 * screen closes.
 */
package com.cloud.ls.ui.activity;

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
import android.view.LayoutInflater;
import android.view.View;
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
import com.cloud.ls.api.EmployeeAccess;
import com.cloud.ls.api.EntCustomerAdd;
import com.cloud.ls.api.GetValidProjectByEntID;
import com.cloud.ls.bean.BaseCustomer;
import com.cloud.ls.bean.CardRecognizeResult;
import com.cloud.ls.bean.Customer;
import com.cloud.ls.bean.CustomerContacts;
import com.cloud.ls.bean.DictStatus;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Project;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.BitmapUtils;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.image.SmartImageView;
import com.hanvon.HWCloudManager;
import com.hanvon.utils.BitmapUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

/**
 * 添加公共客户Activity
 */
public class EntCustomerAddActivity extends BaseActivity {
	private TextView tv_title;
	private ImageView iv_card;
	private Button btn_contacts_add;
	private Button btn_read_card;
	private Button btn_recog_card;
	private Button btn_save_card;
	private Button btn_add;
	private EditText et_customer_name;
	private EditText et_short_name;
	private EditText et_tel;
	private EditText et_address;
	private EditText et_sell_status;
	private EditText et_tel_status;
	private EditText et_related_project; // 关联项目
	private GridView gv_follow;
	private ListView lv_contacts;
	private RelativeLayout rl_follow;
	private RelativeLayout rl_contacts;
	private String mDefaultContactsID; // 默认联系人ID，如果保存成功后，再次保存值不为null
	private Customer mCustomerDetail; // 编辑客户时详细信息
	private String mTelSellStatusID; // 电销状态
	private String mStatusID; // 销售状态
	private ArrayList<CustomerContacts> mCustomerContacts; // 联系人List
	private static final int REQUEST_CODE_ADD_CONTACTS = 18; // 添加联系人
	private static final int REQUEST_CODE_EDIT_CONTACTS = 19; // 编辑联系人
	/**
	 * Created only in add mode by init. DiscernThread posts the recognition response to it so the
	 * form is updated on the main thread.
	 */
	private DiscernHandler discernHandler;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. Each one
	 * must stay distinct from the others declared here.
	 */
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
	private static final int REQUEST_CHOOSE_FROM_GALLERY = 101;
	private static final int REQUEST_CODE_SELECT_FOLLOW = 17;
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int REQUEST_CODE_PROJCET = 16;
	/**
	 * Created only in add mode by init. DiscernThread calls it with picPath.
	 */
	private HWCloudManager hwCloudManagerBcard;
	/**
	 * In add mode this list has two entries. Index 0 is the follower sent as EeID on save, and
	 * index 1 is a placeholder with ID "0" that the grid shows as the change button. In edit mode
	 * init never assigns this field.
	 */
	private ArrayList<Employee> mFollows;
	/**
	 * Full project list from the last obtainProject fetch. It is cleared and refilled on each
	 * fetch, then passed to the picker.
	 */
	private ArrayList<Project> mProject = new ArrayList<Project>();
	/**
	 * Projects chosen so far. init replaces this with the SelectedProject extra, which may be
	 * null, and the picker result replaces it again; saveEntCustomer turns it into projectIDs.
	 */
	private ArrayList<Project> mSelectedProjects = new ArrayList<Project>();
	private EmployeeAccess mEmployeeAccess = new EmployeeAccess();
	private CustomerContactsItemAdapter mContactsItemAdapter; // 联系人ListViewAdapter
	private ImageAdapter mImageAdapter; // 关注人Adapter
	private EntCustomerAdd mEntCustomerAdd = new EntCustomerAdd();
	private GetValidProjectByEntID mGetValidProjectByEntID = new GetValidProjectByEntID();
	/**
	 * GUID that names the camera output file under LTOOLS_DIR. It is saved in onSaveInstanceState
	 * so the photo path can be rebuilt if the activity is recreated while the camera is open.
	 */
	private String mPhotoId;
	/**
	 * Path of the current card image, null until a photo is taken or picked. Recognition, the card
	 * upload and the post-save check all read it.
	 */
	private String picPath = null;
	/**
	 * Raw recognition response, written by DiscernThread on its worker thread and copied into the
	 * message bundle.
	 */
	private String mRecognizeResult = null;
	/**
	 * Recognition progress dialog. The recognize button shows it and DiscernHandler dismisses it.
	 */
	private ProgressDialog pd;
	/**
	 * Set in onDestroy. The upload's failure callback checks it so retries stop once the screen is
	 * gone.
	 */
	private boolean mDestroyed;
	private DictStatusAccess mDictStatusAccess = new DictStatusAccess();
	/**
	 * Cached dictionary lists. An empty list means not yet fetched, so the first tap on a status
	 * field loads it and later taps reuse it.
	 */
	private ArrayList<DictStatus> mSaleStatusList = new ArrayList<DictStatus>();
	private ArrayList<DictStatus> mTelSaleStatusList = new ArrayList<DictStatus>();
	/**
	 * Static, so one AsyncHttpClient is shared by every instance of this screen. onDestroy cancels
	 * its requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ent_customer_add);
		// mPhotoId is restored before init so that a camera result delivered after recreation
		// still finds its file.
		if (savedInstanceState != null) {
			mPhotoId = savedInstanceState.getString("mPhotoId");
		}
		initView();
		init();
	}

	public void onResume() {
		super.onResume();
		// initView already creates the dialog. This only creates it again if the inherited field
		// is null when the screen resumes.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this); // 进度框
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoId", mPhotoId);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests on the shared client, then marks the screen destroyed so the upload's
		// onFailure stops calling itself again.
		client.cancelAllRequests(true);
		client.cancelRequests(this, true);
		mDestroyed = true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs RESULT_OK. A cancelled camera, picker or sub-screen leaves all state
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_CAPTURE_IMAGE: {
			// The path is rebuilt from mPhotoId because the camera writes to the Uri made in
			// getOutputMediaFile instead of returning data.
			picPath = GlobalVar.LTOOLS_DIR + mPhotoId + "." + "jpg";
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Two-pass decode. The first pass, with inJustDecodeBounds set, reads only the
			// dimensions. calculateInSampleSize then picks a down-scaling factor against 1280x720,
			// and the second pass decodes the scaled bitmap, so a large photo is not loaded at
			// full resolution.
			options.inJustDecodeBounds = true;
			try {
				BitmapUtils.decodeFile(picPath, options);
				options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 1280, 720);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapUtils.decodeFile(picPath, options);
				iv_card.setImageBitmap(bitmap);
				iv_card.setVisibility(View.VISIBLE);
				// Recognition becomes available only once an image is shown.
				btn_recog_card.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		case REQUEST_CHOOSE_FROM_GALLERY:
			if (data != null) {
				Uri selectedImage = data.getData();
				// The picked content Uri is resolved to a filesystem path through the media DATA
				// column, because recognition and upload both take a path.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);
				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				try {
					// Same bounds-then-scaled decode as in the camera branch.
					BitmapUtils.decodeFile(picPath, options);
					options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 1280, 720);
					options.inJustDecodeBounds = false;
					Bitmap bm = BitmapUtils.decodeFile(picPath, options);
					iv_card.setImageBitmap(bm);
					iv_card.setVisibility(View.VISIBLE);
					btn_recog_card.setVisibility(View.VISIBLE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_CODE_ADD_CONTACTS:
			// clear() followed by add() means a newly added contact replaces everything in the
			// list, including any contact created from a recognized card.
			CustomerContacts contact = (CustomerContacts) data.getSerializableExtra("Contacts");
			if (contact != null) {
				mCustomerContacts.clear();
				mCustomerContacts.add(contact);
				mContactsItemAdapter.notifyDataSetChanged();

				ListViewUtility lt = new ListViewUtility();
				// The list height is recomputed from its children after the data changes so that
				// the new row is laid out.
				lt.setListViewHeightBasedOnChildren(lv_contacts);
			}
			break;
		case REQUEST_CODE_EDIT_CONTACTS:
			CustomerContacts contacts = (CustomerContacts) data.getSerializableExtra("Contacts");
			// Finds the entry by ID and copies the edited fields into the existing object. The
			// adapter shares this list, so it shows the change, and fields not copied here are
			// kept.
			for (CustomerContacts c : mCustomerContacts) {
				if (c.ID.equals(contacts.ID)) {
					c.Contacts = contacts.Contacts;
					c.Address = contacts.Address;
					c.Tel1 = contacts.Tel1;
					c.Email = contacts.Email;
					c.Gender = contacts.Gender;
					mContactsItemAdapter.notifyDataSetChanged();

					ListViewUtility lt = new ListViewUtility();
					lt.setListViewHeightBasedOnChildren(lv_contacts);
					break;
				}
			}
			break;
		case REQUEST_CODE_SELECT_FOLLOW:
			// Only index 0, the real follower, is overwritten. The placeholder at index 1 stays as
			// the change button.
			Employee emp = (Employee) data.getSerializableExtra("Employee");
			if (emp != null) {
				mFollows.get(0).ID = emp.ID;
				mFollows.get(0).Name = emp.Name;
				mFollows.get(0).Avatar = emp.Avatar;
				mFollows.get(0).IsSysFace = emp.IsSysFace;
				mImageAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CODE_PROJCET:
			// The picker returns the whole selection. The text joins the names with a trailing
			// comma, so projects A and B show as "A,B,".
			@SuppressWarnings("unchecked")
			ArrayList<Project> projects = (ArrayList<Project>) data.getSerializableExtra("Project");
			if (projects != null) {
				StringBuilder sb = new StringBuilder();
				for (Project e : projects) {
					sb.append(e.NAME).append(",");
				}
				et_related_project.setText(sb.toString());
				mSelectedProjects = projects;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_contacts_add = (Button) findViewById(R.id.btn_contacts_add);
		btn_read_card = (Button) findViewById(R.id.btn_read_card);
		btn_recog_card = (Button) findViewById(R.id.btn_card_recog);
		btn_save_card = (Button) findViewById(R.id.btn_save_card);
		btn_add = (Button) findViewById(R.id.btn_add);
		et_customer_name = (EditText) findViewById(R.id.et_customer_name);
		et_short_name = (EditText) findViewById(R.id.et_short_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.et_address);
		et_sell_status = (EditText) findViewById(R.id.et_sale_status);
		et_tel_status = (EditText) findViewById(R.id.et_tel_sale_status);
		gv_follow = (GridView) findViewById(R.id.gv_follow);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		rl_follow = (RelativeLayout) findViewById(R.id.rl_follow);
		rl_contacts = (RelativeLayout) findViewById(R.id.rl_contacts);
		et_related_project = (EditText) findViewById(R.id.et_related_to_the_project);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this); // 进度框

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveEntCustomer();
			}
		});

		btn_contacts_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EntCustomerAddActivity.this, EntContactsAddActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD_CONTACTS);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		btn_read_card.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dialog item 0 starts the camera and item 1 the gallery, following the order of
				// the upload_card_source array.
				DialogUtils.getAlertDialog(EntCustomerAddActivity.this, true).setTitle(
						getResources().getString(R.string.title_select_operations))
						.setItems(getResources().getStringArray(R.array.upload_card_source),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (which == 0) {
											takePicture();
										} else if (which == 1) {
											chooseFromGallery();
										}
									}
								}).create().show();
			}
		});
		btn_recog_card.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Recognition runs on a new thread, off the main thread. Its result comes back
				// through DiscernHandler, which dismisses pd.
				pd = ProgressDialog.show(EntCustomerAddActivity.this, "",
						getResources().getString(R.string.dlg_recognizing));
				(new Thread(new DiscernThread())).start();
			}
		});
		btn_save_card.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Manual entry point for the card upload, starting again at attempt 0. The button
				// is made visible when the upload is declined or gives up after its retries.
				mCustomProgressDialog.show();
				AsyncHttpUploadCard(picPath, mDefaultContactsID, mEntId, mDbName, 0);
			}
		});
		// The status and project fields open pickers. Their IDs are kept in fields rather than
		// read back from the text.
		et_sell_status.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectSaleStatus();
			}
		});
		et_tel_status.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTelSaleStatus();
			}
		});
		et_related_project.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				obtainProject();
			}
		});
	}

	/**
	 * 初始化数据，如果是编辑详情，则从上一个界面传递而来
	 */
	private void init() {
		mCustomerDetail = (Customer) getIntent().getSerializableExtra("Detail");
		// Unchecked cast. When the extra is absent the result is null, so later readers check for
		// null before use.
		mSelectedProjects = (ArrayList<Project>) getIntent().getSerializableExtra("SelectedProject");
		// The contact list is created in both modes because saveEntCustomer always passes it to
		// the service.
		mCustomerContacts = new ArrayList<CustomerContacts>();
		if (mSelectedProjects != null) {
			StringBuilder sb = new StringBuilder();
			for (Project e : mSelectedProjects) {
				sb.append(e.NAME).append(",");
			}
			et_related_project.setText(sb.toString());
		}
		// Edit mode fills the form from the passed customer. The stored status IDs are kept so
		// that saving without reopening the pickers sends the existing values.
		if (mCustomerDetail != null) {
			tv_title.setText(getResources().getString(R.string.tv_edit_ent_customer));
			et_customer_name.setText(mCustomerDetail.NAME);
			et_short_name.setText(mCustomerDetail.SHORT_NAME);
			et_tel.setText(mCustomerDetail.TEL);
			et_address.setText(mCustomerDetail.ADDRESS);
			et_sell_status.setText(mCustomerDetail.SELLSTAT);
			et_tel_status.setText(mCustomerDetail.TELSTAT);
			mTelSellStatusID = mCustomerDetail.TELID;
			mStatusID = mCustomerDetail.SELLID;

			// 控件可设置不同显示
			rl_follow.setVisibility(View.GONE);
			gv_follow.setVisibility(View.GONE);
			rl_contacts.setVisibility(View.GONE);
			lv_contacts.setVisibility(View.GONE);
			// The card button is hidden, so no card can be read in edit mode, where the recognizer
			// and its handler are never created.
			btn_read_card.setVisibility(View.GONE);
		} else {
			// Add mode: the follower grid starts with the current user, taken from inherited
			// fields, at index 0. A placeholder with ID "0" at index 1 opens the employee picker.
			mFollows = new ArrayList<Employee>();
			Employee emp = new Employee();
			emp.ID = mEntUserId;
			emp.Avatar = mAvatar;
			emp.Name = mName;
			mFollows.add(emp);
			Employee emp1 = new Employee();
			emp1.ID = "0";
			mFollows.add(emp1);

			mImageAdapter = new ImageAdapter(this, mFollows);
			gv_follow.setAdapter(mImageAdapter);
			mContactsItemAdapter = new CustomerContactsItemAdapter(this, mCustomerContacts);
			lv_contacts.setAdapter(mContactsItemAdapter);
			ListViewUtility lt = new ListViewUtility();
			lt.setListViewHeightBasedOnChildren(lv_contacts);

			// 初始化名片识别
			hwCloudManagerBcard = new HWCloudManager(this, "YOUR_HANVON_APP_KEY");
			discernHandler = new DiscernHandler();
		}
	}

	/**
	 * 获取项目列表
	 */
	private void obtainProject() {
		// Fetches the enterprise's valid projects and opens the picker with the full list and the
		// current selection. The loop calls the service until it gets a non-null response; with a
		// TRY_CONNECT_COUNT of 3 it makes at most three calls, at count 0, 1 and 2 before each
		// increment.
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			protected String doInBackground(Object... arg0) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mGetValidProjectByEntID.access(mTokenWithDb, mEntId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result != null) {
					// The response is parsed as a JSON array of Project. The list is cleared first
					// so opening the picker again does not duplicate entries.
					Project[] project = mGson.fromJson(result, Project[].class);
					mProject.clear();
					for (int i = 0; i < project.length; i++) {
						mProject.add(project[i]);
					}
					Intent intent = new Intent(EntCustomerAddActivity.this, ContactsProjectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Project", mProject);
					bundle.putSerializable("SelectedProject", mSelectedProjects);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_PROJCET);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					Toast.makeText(EntCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * 保存公共客户
	 */
	private void saveEntCustomer() {
		// The name must be non-blank after trimming, and at least one of phone or address must be
		// filled. Both failures show the same toast. Phone and address are compared untrimmed, so
		// text made only of spaces counts as filled.
		if (et_customer_name.getText().toString().trim().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.toast_fill_customer), Toast.LENGTH_SHORT).show();
		} else if (et_tel.getText().toString().equals("") && et_address.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.toast_fill_customer), Toast.LENGTH_SHORT).show();
		} else {
			final BaseCustomer baseCustomer = new BaseCustomer();
			// Edit mode reuses the stored customer's IDs and owner. Add mode takes the owner from
			// follower index 0 and records the current user as operator.
			if (mCustomerDetail != null) {
				baseCustomer.ID = mCustomerDetail.ID;
				baseCustomer.EeID = mCustomerDetail.EE_ID;
				baseCustomer.EntID = mEntId;
				baseCustomer.TelSellStatusID = mTelSellStatusID;
				baseCustomer.StatusID = mStatusID;
			} else {
				baseCustomer.EeID = mFollows.get(0).ID;
				baseCustomer.EntID = mEntId;
				baseCustomer.Operator = mName;
				baseCustomer.OperatorID = mEntUserId;
				baseCustomer.TelSellStatusID = mTelSellStatusID;
				baseCustomer.StatusID = mStatusID;
			}
			baseCustomer.CustomerName = et_customer_name.getText().toString();

			// Customer carries the contact details. In edit mode its ID comes from CUSTOMER_ID, a
			// separate field from the base record's ID used above.
			final Customer customer = new Customer();
			if (mCustomerDetail != null) {
				customer.ID = mCustomerDetail.CUSTOMER_ID;
			} else {
				customer.Operator = mName;
				customer.OperatorID = mEntUserId;
			}
			customer.Name = et_customer_name.getText().toString();
			customer.ShortName = et_short_name.getText().toString().trim();
			customer.Tel1 = et_tel.getText().toString();
			customer.Address = et_address.getText().toString();

			// 关联的项目列表
			final ArrayList<String> projectIDs = new ArrayList<String>();
			// mSelectedProjects holds Project items and may be null when no SelectedProject extra
			// was passed and none was picked, leaving projectIDs empty.
			if (mSelectedProjects != null) {
				for (int i = 0; i < mSelectedProjects.size(); i++) {
					projectIDs.add(mSelectedProjects.get(i).ID);
				}
			}

			// Shown before the task starts and dismissed in onPostExecute, whatever the outcome.
			mCustomProgressDialog.show();
			new AsyncTask<Object, Void, String>() {
				int count = 0;

				// Calls the save service until it gets a non-null response or has made
				// TRY_CONNECT_COUNT attempts. If every attempt returns null, the save-failure
				// toast is shown.
				protected String doInBackground(Object... arg0) {
					String result = null;
					while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
						result = mEntCustomerAdd.add(mTokenWithDb, baseCustomer, customer, mCustomerContacts,
								mEntUserId, mName, mEntId, projectIDs);
						if (result != null) {
							break;
						}
					}
					return result;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					mCustomProgressDialog.dismiss();
					if (result == null) {
						Toast.makeText(EntCustomerAddActivity.this, getResources()
								.getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
					} else {
						// The response is parsed as ReturnInfo. If IsError is set, the server
						// message is shown; otherwise Id is kept below.
						ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
						if (ri.IsError) {
							Toast.makeText(EntCustomerAddActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EntCustomerAddActivity.this,
									getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
							// 保存成功，返回联系人ID，保存名片时候需要
							mDefaultContactsID = ri.Id;

							// 屏蔽资料编辑功能
							btn_add.setVisibility(View.GONE);
							btn_read_card.setVisibility(View.GONE);
							btn_contacts_add.setVisibility(View.GONE);

							// The fields lose focus so they can no longer be edited. With
							// mDefaultContactsID now set, editContacts, removeContacts and the
							// follower picker also stop responding.
							et_customer_name.setFocusable(false);
							et_short_name.setFocusable(false);
							et_tel.setFocusable(false);
							et_address.setFocusable(false);
							lv_contacts.setFocusable(false);

							// If there is a card image, the user is asked whether to upload it to
							// the new contact. Otherwise the screen closes right away.
							if (picPath != null && !picPath.equals("")) {
								uploadContactCard();
							} else {
								finish();
								overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
							}
						}
					}
				}
			}.execute();
		}
	}

	private void takePicture() {
		// The camera writes to a file named by a fresh GUID, so onActivityResult must rebuild the
		// path from mPhotoId rather than read the returned intent.
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_IMAGE);
	}

	private void chooseFromGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CHOOSE_FROM_GALLERY);
	}

	/** Create a file Uri for saving an image */
	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image */
	private File getOutputMediaFile(int type) {
		// Each call generates a new mPhotoId. Only MEDIA_TYPE_IMAGE yields a file; any other type
		// returns null.
		mPhotoId = GUIDCreator.generate();
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(GlobalVar.LTOOLS_DIR + mPhotoId + ".jpg");
		}
		return mediaFile;
	}

	/**
	 * 提示用户是否上传名片
	 */
	private void uploadContactCard() {
		// Confirm starts the upload at attempt 0. Cancel leaves the screen open and shows the
		// save-card button so the upload can be started later.
		DialogUtils.getAlertDialog(this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage("是否上传名片？")
				.setPositiveButton(getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mCustomProgressDialog.show();
								AsyncHttpUploadCard(picPath, mDefaultContactsID, mEntId, mDbName, 0);
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								btn_save_card.setVisibility(View.VISIBLE);
							}
						}).show();
	}

	/**
	 * 上传名片方法
	 * @param filePath 文件路径
	 * @param contactID 联系人ID
	 * @param entId ent ID
	 * @param dbName db name
	 * @param count 调用次数
	 */
	public void AsyncHttpUploadCard(final String filePath, final String contactID, final String entId,
			final String dbName, final int count) {
		// Retries by recursion: each failure calls this method again with count + 1, and once
		// count reaches TRY_UPLOAD_TIMES the dialog closes and the save-card button returns. With
		// a limit of 3, uploads run at counts 0, 1 and 2, and the call with count 3 gives up.
		if (count >= GlobalVar.TRY_UPLOAD_TIMES) {
			mCustomProgressDialog.dismiss();
			btn_save_card.setVisibility(View.VISIBLE);
			Toast.makeText(EntCustomerAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(filePath);
		// A missing file ends the attempt with a toast, without a retry and without showing the
		// save-card button.
		if (!file.exists()) {
			mCustomProgressDialog.dismiss();
			Toast.makeText(EntCustomerAddActivity.this, "名片上传异常", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Multipart form: the file goes in the content part, with the contact, enterprise
				// and database identifiers as plain fields.
				RequestParams params = new RequestParams();
				params.put("content", file);
				params.put("contactID", contactID);
				params.put("entID", entId);
				params.put("dbName", dbName);
				client.post(WSUrl.getInstance().fileUpLoadCardURL(), params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// Retries only while the activity has not been destroyed.
						if (!mDestroyed) {
							AsyncHttpUploadCard(filePath, contactID, entId, dbName, count + 1);
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Success closes the screen and returns the user to the previous one.
						mCustomProgressDialog.dismiss();
						btn_save_card.setVisibility(View.GONE);
						Toast.makeText(EntCustomerAddActivity.this,
								getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					}
				});
			} catch (FileNotFoundException e) {
				// RequestParams.put with a File declares FileNotFoundException. Here it is only
				// logged.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 选择销售状态
	 */
	private void selectSaleStatus() {
		// Lazy loading: an empty cache triggers a fetch that shows the dialog when it finishes,
		// and later calls show the dialog directly.
		if (mSaleStatusList.size() == 0) {
			accessSaleStatus();
		} else {
			showSaleStatus();
		}
	}

	/**
	 * 获取销售状态list
	 */
	private void accessSaleStatus() {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			protected String doInBackground(Object... arg0) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// The third argument selects the dictionary. 0 here fills the sales list, and
					// 1 in accessTelSaleStatus fills the tel-sales list.
					result = mDictStatusAccess.access(mTokenWithDb, mEntId, 0);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result != null) {
					DictStatus[] statusArray = mGson.fromJson(result, DictStatus[].class);
					// Appends without clearing; the fetch only starts when the list is empty.
					for (int i = 0, length = statusArray.length; i < length; i++) {
						mSaleStatusList.add(statusArray[i]);
					}
					showSaleStatus();
				} else {
					Toast.makeText(EntCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * 显示销售状态dlg
	 */
	private void showSaleStatus() {
		// Dialog rows are built in list order, so the clicked index maps straight back to the same
		// DictStatus for its ID.
		final String[] items = new String[mSaleStatusList.size()];
		for (int i = 0, length = mSaleStatusList.size(); i < length; i++) {
			items[i] = mSaleStatusList.get(i).NAME;
		}
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_sell_status.setText(items[which]);
						// The text shows the name, while the ID is what saveEntCustomer sends as
						// StatusID.
						mStatusID = mSaleStatusList.get(which).ID;
					}
				}).show();
	}

	/**
	 * 选择销售电话状态
	 */
	private void selectTelSaleStatus() {
		// Same lazy-load pattern as selectSaleStatus, using the tel-sales cache.
		if (mTelSaleStatusList.size() == 0) {
			accessTelSaleStatus();
		} else {
			showTelSaleStatus();
		}
	}

	/**
	 * 获取电销状态list
	 */
	private void accessTelSaleStatus() {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			protected String doInBackground(Object... arg0) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Argument 1 requests the tel-sales dictionary, which fills
					// mTelSaleStatusList.
					result = mDictStatusAccess.access(mTokenWithDb, mEntId, 1);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result != null) {
					DictStatus[] statusArray = mGson.fromJson(result, DictStatus[].class);
					for (int i = 0, length = statusArray.length; i < length; i++) {
						mTelSaleStatusList.add(statusArray[i]);
					}
					showTelSaleStatus();
				} else {
					Toast.makeText(EntCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * 显示电销状态dlg
	 */
	private void showTelSaleStatus() {
		// The index maps back to mTelSaleStatusList, whose ID becomes TelSellStatusID on save.
		final String[] items = new String[mTelSaleStatusList.size()];
		for (int i = 0, length = mTelSaleStatusList.size(); i < length; i++) {
			items[i] = mTelSaleStatusList.get(i).NAME;
		}
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_tel_status.setText(items[which]);
						mTelSellStatusID = mTelSaleStatusList.get(which).ID;
					}
				}).show();
	}

	/**
	 * 联系人ListViewAdapter
	 */
	public class CustomerContactsItemAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as mCustomerContacts, so changes to that list followed by
		 * notifyDataSetChanged show up without copying.
		 */
		private LayoutInflater mInflater;
		private ArrayList<CustomerContacts> mContacts;

		public CustomerContactsItemAdapter(Context context, ArrayList<CustomerContacts> contacts) {
			this.mInflater = LayoutInflater.from(context);
			this.mContacts = contacts;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled through ViewHolder. Listeners are bound again on every call
			// so that a recycled row acts on its current contact.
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
			if (contact.Tel1 != null) {
				holder.tv_tel.setText(contact.Tel1);
			}
			// Tap edits the contact and long-press offers deletion. Both are ignored once the
			// customer has been saved.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editContacts(contact);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					removeContacts(contact);
					return true;
				}
			});

			return convertView;
		}
	}

	/**
	 * 编辑联系人
	 * @param contact 所要编辑的contact
	 */
	private void editContacts(CustomerContacts contact) {
		// Works only before a successful save. After that mDefaultContactsID is non-null and taps
		// do nothing.
		if (mDefaultContactsID == null) {
			Intent intent = new Intent(this, EntContactsAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Contacts", contact);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_EDIT_CONTACTS);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * 删除contact
	 * @param contact 所删除的contact
	 */
	private void removeContacts(final CustomerContacts contact) {
		if (mDefaultContactsID == null) {
			DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations))
					.setItems(new String[] { getResources().getString(R.string.operation_delete_contact) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Removes the first entry with a matching ID through the
									// iterator, which avoids a ConcurrentModificationException
									// from removing inside a for-each loop.
									Iterator<CustomerContacts> iter = mCustomerContacts.iterator();
									while (iter.hasNext()) {
										if (iter.next().ID.equals(contact.ID)) {
											iter.remove();
											mContactsItemAdapter.notifyDataSetChanged();
											break;
										}
									}
								}
							}).show();
		}
	}

	/**
	 * 关注人GridView ImageAdapter
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * data is the shared mFollows list. dataSize records the size at construction and is not
		 * updated.
		 */
		private ArrayList<Employee> data;
		private int dataSize;

		public int getSize() {
			return dataSize;
		}

		public ImageAdapter(Context c, ArrayList<Employee> data) {
			this.dataSize = data.size();
			this.data = data;
		}

		@Override
		public int getCount() {
			// The grid always shows two cells, matching the current follower and the placeholder
			// that init puts in mFollows.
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
			View v = convertView;
			if (v == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.manage_grid_item, null);
			}
			SmartImageView imageView = (SmartImageView) v.findViewById(R.id.grid_item_image);
			TextView textView = (TextView) v.findViewById(R.id.grid_item_label);
			Employee member = data.get(position);
			String fixUrl = null;
			// ID "0" marks the placeholder cell. It shows the change icon and, further down, gets
			// the picker click listener.
			if ("0".equals(member.ID)) {
				textView.setText("");
				imageView.setImageResource(R.drawable.ico_change);
			} else {
				textView.setText(member.Name);
				// Backslashes become slashes. A path already containing Images or UserControl is
				// appended to the avatar prefix unchanged. Otherwise IsSysFace chooses between a
				// system face PNG under /Images/Faces/System/ and a file-id lookup through the
				// ImageA endpoint.
				fixUrl = member.Avatar.replace('\\', '/');
				if (fixUrl.indexOf("Images") > -1 || fixUrl.indexOf("UserControl") > -1) {
					imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + fixUrl);
				} else {
					if (member.IsSysFace) {
						imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/Images/Faces/System/"
								+ fixUrl + ".png");
					} else {
						imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
								+ "/UserControl/Open/ImageA?fileId=" + fixUrl + "&dbName=LtoolsRunDB");
					}
				}
			}
			// Picking an employee here replaces follower index 0 in onActivityResult. The click is
			// ignored after a save.
			if ("0".equals(member.ID)) {
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mDefaultContactsID == null) {
							Intent intent = new Intent(EntCustomerAddActivity.this, EmployeeHomeAvtivity.class);
							intent.putExtra("isChoose", 1);
							startActivityForResult(intent, REQUEST_CODE_SELECT_FOLLOW);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					}
				});
			}
			return v;
		}
	}

	/**
	 * Caches the two row TextViews so that getView avoids repeated findViewById calls on recycled
	 * rows.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_tel;
	}

	/**
	 * Created on the main thread in init, so messages from DiscernThread are handled there and can
	 * update views.
	 */
	public class DiscernHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// pd is dismissed first, before the response is checked.
			pd.dismiss();
			String responce = msg.getData().getString("responce");
			if (responce == null) {
				Toast.makeText(EntCustomerAddActivity.this,
						getResources().getString(R.string.toast_card_recognise_fail_1), Toast.LENGTH_SHORT).show();
				return;
			}
			CardRecognizeResult result = mGson.fromJson(responce, CardRecognizeResult.class);
			// The three form fields are cleared before the result code is checked, so a response
			// with a non-zero code leaves them empty.
			et_tel.setText("");
			et_customer_name.setText("");
			et_address.setText("");
			// Code 0 counts as success. Each field takes the first item of its list when that list
			// is non-empty.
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
				// A recognized person name creates a new contact with a fresh GUID, mobile and
				// email when present, and Gender 2. It is appended, not substituted for existing
				// contacts.
				if (result.name != null && result.name.size() > 0) {
					CustomerContacts contact = new CustomerContacts();
					contact.ID = GUIDCreator.generate();
					contact.Contacts = result.name.get(0);
					if (result.mobile != null && result.mobile.size() > 0) {
						contact.Tel1 = result.mobile.get(0);
					}
					if (result.email != null && result.email.size() > 0) {
						contact.Email = result.email.get(0);
					}
					contact.Gender = 2;
					mCustomerContacts.add(contact);
					mContactsItemAdapter.notifyDataSetChanged();
					ListViewUtility lt = new ListViewUtility();
					lt.setListViewHeightBasedOnChildren(lv_contacts);
				}
				// Hiding the image and the recognize button keeps picPath, so the card can still
				// be uploaded after the save.
				iv_card.setVisibility(View.GONE);
				btn_recog_card.setVisibility(View.GONE);
			} else {
				Toast.makeText(EntCustomerAddActivity.this,
						getResources().getString(R.string.toast_card_recognise_fail_2), Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * Runs off the main thread. It writes mRecognizeResult and hands the value to DiscernHandler
	 * in a Bundle under the key "responce", the spelling handleMessage reads.
	 */
	public class DiscernThread implements Runnable {
		@Override
		public void run() {
			mRecognizeResult = null;
			try {
				// Exceptions from recognition are swallowed. mRecognizeResult is reset first, so the
				// handler receives null when the call does not return.
				mRecognizeResult = hwCloudManagerBcard.cardLanguage("chns", picPath);
			} catch (Exception e) {
			}
			Bundle bundle = new Bundle();
			bundle.putString("responce", mRecognizeResult);
			Message msg = new Message();
			msg.setData(bundle);
			// The message is sent through discernHandler, which queues it on the main thread.
			discernHandler.sendMessage(msg);
		}
	}
}
