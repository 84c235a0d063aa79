/*
 * Provides a screen that creates a new person customer, or edits the one passed in the "Detail"
 * extra. The form is filled by hand, by picker screens, or by cloud recognition of a business-card
 * photo. The gender, project and follower pickers, the camera and the gallery all return through
 * onActivityResult. That method writes the choice into the fields and into shared state such as
 * mGender, mSelectedProjects, mFollows and picPath. Sales and telephone-sales status lists are
 * fetched on first tap and kept for later dialogs. Saving posts a BaseCustomer and
 * CustomerContacts with retries; if a card photo path is set, it then offers a retrying upload
 * before the screen finishes.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DictStatusAccess;
import com.cloud.ls.api.EmployeeAccess;
import com.cloud.ls.api.GetValidProjectByEntID;
import com.cloud.ls.api.PersonCustomerAdd;
import com.cloud.ls.bean.BaseCustomer;
import com.cloud.ls.bean.CardRecognizeResult;
import com.cloud.ls.bean.CustomerContacts;
import com.cloud.ls.bean.DictStatus;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.PersonCustomer;
import com.cloud.ls.bean.Project;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.image.SmartImageView;
import com.cloud.ls.util.BitmapUtils;
import com.hanvon.HWCloudManager;
import com.hanvon.utils.BitmapUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 新增或者修改个人客户
 * 
 */
public class PersonCustomerAddActivity extends BaseActivity {
	/* 名片识别接口 */
	private HWCloudManager hwCloudManagerBcard;
	/* 名片识别 */
	private ProgressDialog pd;
	/**
	 * Created in init only when adding a customer. DiscernThread posts its recognition result
	 * through it so the form is filled on the thread that created the handler.
	 */
	private DiscernHandler discernHandler;
	
	private EditText et_name;// 姓名
	private EditText et_gender;// 性别
	private EditText et_tel;// 电话
	private EditText et_related_project;// 相关工程
	private EditText et_address;// 地址
	private EditText et_email;// 邮箱
	private EditText et_qq;// qq号码
	private EditText et_sell_status;// 销售状态
	private EditText et_tel_status;// 电话销售状态
	/**
	 * Sales status ID, taken from the edited customer or chosen in showSaleStatus, and sent as
	 * StatusID on save.
	 */
	private String mStatusID;
	/**
	 * Telephone-sales status ID, filled the same way as mStatusID and sent as TelSellStatusID.
	 */
	private String mTelSellStatusID;
	/**
	 * Holds the ID the server returns after a successful save; it is sent as contactID when the
	 * card photo is uploaded.
	 */
	private String mDefaultContactsID;
	/* 上传名片照片 */
	private ImageView iv_card;
	/**
	 * Set in onDestroy so a failed upload no longer schedules another attempt after the screen is
	 * gone.
	 */
	private boolean mDestroyed;

	/* 相关项目 */
	private ArrayList<Project> mProject = new ArrayList<Project>();
	/* 销售状态 */
	private ArrayList<DictStatus> mSaleStatusList = new ArrayList<DictStatus>();
	/* 电话销售状态 */
	private ArrayList<DictStatus> mTelSaleStatusList = new ArrayList<DictStatus>();
	/* 选中的项目 */
	private ArrayList<Project> mSelectedProjects = new ArrayList<Project>();
	/* 跟进人 */
	private ArrayList<Employee> mFollows;
	/* 跟进人gridiview */
	private GridView gv_follow;
	/* 暂存性别 */
	private String mGender;
	private TextView tv_title;
	private Button btn_read_card, btn_save_card;
	/* 新增个人客户、名片识别 */
	private Button btn_add, btn_recog_card;
	/* 跟进人布局 */
	private RelativeLayout rl_follow;
	/**
	 * Static, so every instance of this activity shares one client; onDestroy cancels the requests
	 * on it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/* 暂存点击的项目 */
	private PersonCustomer mCustomerDetail;
	/* 获取相关工程 */
	private GetValidProjectByEntID mGetValidProjectByEntID = new GetValidProjectByEntID();
	/**
	 * Wraps mFollows and is built in init only in add mode.
	 */
	private ImageAdapter mImageAdapter;
	// 获取员工对象
	private EmployeeAccess mEmployeeAccess = new EmployeeAccess();
	// 新增个人客户
	private PersonCustomerAdd mPersonCustomerAdd = new PersonCustomerAdd();
	/* 文件路径 */
	private String picPath = null;
	// 相机请求
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
	//图库请求
	private static final int REQUEST_CHOOSE_FROM_GALLERY = 101;
	/* 拍照保存ID */
	private String mPhotoId;

	/**
	 * Request codes let onActivityResult tell which sub-screen or intent is returning.
	 */
	private static final int REQUEST_CODE_PROJCET = 16;
	private static final int REQUEST_CODE_SELECT_FOLLOW = 17;
	/* 选择性别页面 */
	private static final int REQUEST_CODE_SELECT_SEX = 18;

	/**
	 * The only type for which getOutputMediaFile builds a file; any other value yields null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;

	private DictStatusAccess mDictStatusAccess = new DictStatusAccess();
	
	/**
	 * Written by DiscernThread on its worker thread and reset to null before each call, so a
	 * failed recognition hands null to the handler.
	 */
	private String result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before init, because init writes into the views that initView looks
		// up.
		setContentView(R.layout.activity_person_customer_add);
		initView();
		init();

	}

	/**
	 * 初始化
	 */
	public void onResume() {
		super.onResume();

		// The progress dialog is created only if none exists yet.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}

	}

	/**
	 * gridview adap
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * The same list object as the activity's mFollows, so entries changed in place show up
		 * after notifyDataSetChanged.
		 */
		private ArrayList<Employee> data;
		/**
		 * Captured once in the constructor; getCount reads the live list size instead.
		 */
		private int dataSize;

		public int getSize() {
			return dataSize;
		}

		public ImageAdapter(Context c, ArrayList<Employee> data) {
			dataSize = data.size();
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 填充管理gridiview
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when the grid supplies one, and inflates a new cell
			// otherwise.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.manage_grid_item, null);
			}

			SmartImageView imageView = (SmartImageView) v.findViewById(R.id.grid_item_image);
			TextView label = (TextView) v.findViewById(R.id.grid_item_label);

			Employee member = data.get(position);
			// An employee with ID "0" is the placeholder cell: it shows the change icon and no
			// name.
			if (member.ID.equals("0")) {
				label.setText("");
				imageView.setImageResource(R.drawable.ico_change);
			} else {
				label.setText(member.Name);
				// Backslashes in the stored avatar path become forward slashes so the path can be
				// appended to a URL, for example "Images\Faces\a.png" becomes
				// "Images/Faces/a.png".
				String fixUrl = member.Avatar.replace('\\', '/');
				// Paths that already contain "Images" or "UserControl" are appended to the prefix
				// as they are. Otherwise IsSysFace selects between a system face image and a
				// file-fetch URL built from the path as fileId.
				if (fixUrl.indexOf("Images") > -1 || fixUrl.indexOf("UserControl") > -1) {
					imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + fixUrl);
				} else {
					if (member.IsSysFace)
						imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/Images/Faces/System/" + fixUrl + ".png");
					else
						imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/UserControl/Open/ImageA?fileId=" + fixUrl
								+ "&dbName=LtoolsRunDB");
				}
			}

			// Only the placeholder cell opens the employee list in choose mode; the pick comes
			// back as REQUEST_CODE_SELECT_FOLLOW.
			if (member.ID.equals("0")) {
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent employee_intent = new Intent(PersonCustomerAddActivity.this, EmployeeHomeAvtivity.class);
						employee_intent.putExtra("isChoose", 1);
						startActivityForResult(employee_intent, REQUEST_CODE_SELECT_FOLLOW);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				});
			}
			return v;
		}
	}

	/* 获取返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bmp;
		// Results are used only when the caller reports RESULT_OK, so a cancelled picker or camera
		// leaves the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PROJCET:
				// Project names are joined with a trailing comma; for example, projects A and B
				// display as "A,B,". The list is kept so its IDs are sent on save and it can be
				// preselected next time.
				ArrayList<Project> projectList = (ArrayList<Project>) data.getSerializableExtra("Project");
				if (projectList != null) {
					StringBuilder sb = new StringBuilder();
					for (Project e : projectList) {
						sb.append(e.NAME).append(",");
					}
					et_related_project.setText(sb.toString());
					mSelectedProjects = projectList;
				}
				break;
			case REQUEST_CODE_SELECT_FOLLOW:
				// The chosen employee overwrites entry 0 of mFollows in place; that entry is the
				// follower sent as EeID when adding.
				Employee emp = (Employee) data.getSerializableExtra("Employee");
				if (emp != null) {
					mFollows.get(0).ID = emp.ID;
					mFollows.get(0).Name = emp.Name;
					mFollows.get(0).Avatar = emp.Avatar;
					mFollows.get(0).IsSysFace = emp.IsSysFace;
					mImageAdapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_SELECT_SEX:
				// The picker's text is stored in mGender, and addPersonCustomer maps it to a
				// numeric code.
				mGender = data.getStringExtra("Sex");
				et_gender.setText(mGender);
				break;
			case REQUEST_CODE_CAPTURE_IMAGE:
				// The camera wrote to the file named by mPhotoId when takePicture ran, so the path
				// is rebuilt the same way here.
				picPath = new StringBuilder(GlobalVar.LTOOLS_DIR).append(mPhotoId).append(".").append("jpg").toString();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode only measures the image into options. calculateInSampleSize
				// then picks a reduction factor against 1280 by 720, and the second decode loads
				// the scaled bitmap.
				options.inJustDecodeBounds = true;
				try {
					bmp = BitmapUtils.decodeFile(picPath, options);
					options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 1280, 720);
					options.inJustDecodeBounds = false;
					bmp = BitmapUtils.decodeFile(picPath, options);
					iv_card.setImageBitmap(bmp);
					// The preview and the recognize button appear only after the bitmap loads; on
					// FileNotFoundException they stay hidden while picPath keeps the path.
					iv_card.setVisibility(View.VISIBLE);
					btn_recog_card.setVisibility(View.VISIBLE);
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				}
				break;
			case REQUEST_CHOOSE_FROM_GALLERY:
				if (data != null) {
					// The gallery returns a content URI; the MediaStore DATA column of its first
					// row gives the file path that decoding and recognition need.
					Uri uri=data.getData();	
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor actualimagecursor = getContentResolver().query(uri,proj,null,null,null); 
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
					actualimagecursor.moveToFirst();
					picPath = actualimagecursor.getString(actual_image_column_index);
					actualimagecursor.close();
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inJustDecodeBounds = true;
					try {
						bmp = BitmapUtils.decodeFile(picPath, options2);
						options2.inSampleSize = BitmapUtil.calculateInSampleSize(options2, 1280, 720);
						options2.inJustDecodeBounds = false;
						bmp = BitmapUtils.decodeFile(picPath, options2);
						
						iv_card.setImageBitmap(bmp);
						iv_card.setVisibility(View.VISIBLE);
						btn_recog_card.setVisibility(View.VISIBLE);
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_read_card = (Button) findViewById(R.id.btn_read_card);
		btn_recog_card = (Button) findViewById(R.id.btn_card_recog);
		
		btn_save_card = (Button) findViewById(R.id.btn_save_card);
		btn_add = (Button) findViewById(R.id.btn_add); // 保存按钮
		et_name = (EditText) findViewById(R.id.et_name); // 姓名
		et_gender = (EditText) findViewById(R.id.et_gender); // 性别
		et_tel = (EditText) findViewById(R.id.et_tel); // 电话
		et_address = (EditText) findViewById(R.id.et_address); // 地址
		et_email = (EditText) findViewById(R.id.et_email); // 邮箱
		et_qq = (EditText) findViewById(R.id.et_qq); // qq
		et_sell_status = (EditText) findViewById(R.id.et_sell_status);
		et_tel_status = (EditText) findViewById(R.id.et_tel_sell_status); // 电话销售状态
		iv_card = (ImageView) findViewById(R.id.iv_card); // 名片
		gv_follow = (GridView) findViewById(R.id.gv_follow);
		rl_follow = (RelativeLayout) findViewById(R.id.rl_follow);
		et_related_project = (EditText) findViewById(R.id.et_related_to_the_project); // 相关项目
		// onResume recreates this dialog only if it is missing.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		et_gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gender_intent = new Intent(PersonCustomerAddActivity.this, GenderSelectActivity.class);
				startActivityForResult(gender_intent, REQUEST_CODE_SELECT_SEX);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPersonCustomer();
			}
		});

		btn_read_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils
						.getAlertDialog(PersonCustomerAddActivity.this, true)
						.setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(getResources().getStringArray(R.array.upload_card_source), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Item 0 of upload_card_source starts the camera and item 1 opens
								// the gallery, so the array order must match.
								if (which == 0) {
									takePicture();
								} else if (which == 1) {
									chooseFromGallery();
								}
							}
						}).create().show();
			}
		});
		
		/* 名片识别 */
		btn_recog_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is kept in pd so DiscernHandler can dismiss it when the result
				// arrives. Recognition runs on a new thread because the cloud call blocks.
				pd = ProgressDialog.show(PersonCustomerAddActivity.this, "",
						getResources().getString(R.string.dlg_recognizing));
				DiscernThread discernThread = new DiscernThread();
				new Thread(discernThread).start();

			}
		});

		et_sell_status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status list is fetched on the first tap and shown from memory after that.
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
			public void onClick(View v) { // 点击EditText调出相关工程对话框
				// Projects are fetched again on every tap before the picker opens.
				obtainProject();

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// Whether the "Detail" extra is present decides the mode: null means adding a customer,
		// and a value means editing it.
		mCustomerDetail = (PersonCustomer) getIntent().getSerializableExtra("Detail");
		// The gender starts as male; the edit branch below takes the customer's own gender.
		mGender = getResources().getString(R.string.male);
		// The caller may pass no selection, leaving this null; the save code checks for that.
		mSelectedProjects = (ArrayList<Project>) getIntent().getSerializableExtra("SelectedProject");

		if (mSelectedProjects != null) {
			StringBuilder sb = new StringBuilder();
			for (Project e : mSelectedProjects) {
				sb.append(e.NAME).append(",");
			}
			et_related_project.setText(sb.toString());
		}

		if (mCustomerDetail == null) {
			// In add mode the follower list holds the current user at index 0 and the "0"
			// placeholder at index 1. The placeholder opens the picker, whose result replaces
			// index 0.
			mFollows = new ArrayList<Employee>();
			et_gender.setText(getResources().getString(R.string.male));
			Employee emp = new Employee();
			emp.ID = mEntUserId;
			emp.Avatar = mAvatar;
			emp.Name = mName;
			mFollows.add(emp);
			emp = new Employee();
			emp.ID = "0";
			mFollows.add(emp);
			mImageAdapter = new ImageAdapter(this, mFollows);
			gv_follow.setAdapter(mImageAdapter);
			// The recognition client and its handler exist only in add mode. The read-card button
			// is hidden in edit mode, and the recognize button appears only after a photo is
			// loaded, so recognition is not reachable when editing.
			hwCloudManagerBcard = new HWCloudManager(PersonCustomerAddActivity.this, "YOUR_HANVON_APP_KEY");
			discernHandler = new DiscernHandler();
		} else {
			// Edit mode hides card reading and the follower grid; the follower sent on save is the
			// customer's own EE_ID.
			btn_read_card.setVisibility(View.GONE);
			rl_follow.setVisibility(View.GONE);
			gv_follow.setVisibility(View.GONE);
			tv_title.setText(getResources().getString(R.string.tv_edit_person_customer));
			et_name.setText(mCustomerDetail.NAME); // 姓名
			// GENDER 0 is female, 1 male and any other value unknown, as the detail screen shows it
			if (mCustomerDetail.GENDER == 0) {
				mGender = getResources().getString(R.string.female);
			} else if (mCustomerDetail.GENDER != 1) {
				mGender = getResources().getString(R.string.unkonw_sex);
			}
			et_gender.setText(mGender); // 性别
			et_tel.setText(mCustomerDetail.TEL); // 手机
			et_email.setText(mCustomerDetail.EMAIL); // 邮箱
			et_qq.setText(mCustomerDetail.QQ); // qq
			et_address.setText(mCustomerDetail.ADDRESS); // 联系地址
			// 相关项目，不添加了
			et_sell_status.setText(mCustomerDetail.SELLSTAT); // 销售状态
			et_tel_status.setText(mCustomerDetail.TELSTAT); // 电话销售状态
			// Status IDs are copied from the customer so that saving without reopening the pickers
			// keeps the current statuses.
			mTelSellStatusID = mCustomerDetail.TELID;
			mStatusID = mCustomerDetail.SELLID;
		}
	}

	/**
	 * 获取项目
	 */
	private void obtainProject() {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Calls access until it returns non-null, at most TRY_CONNECT_COUNT times; with a
				// limit of 3, calls happen at count 0, 1 and 2 and then stop.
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
				mCustomProgressDialog.dismiss();
				if (result != null) {
					// The reply is a JSON array parsed by Gson into Project objects.
					Project[] project = mGson.fromJson(result, Project[].class);
					// 每次重新获取，避免重复
					mProject.clear();
					for (int i = 0; i < project.length; i++) {
						mProject.add(project[i]);
					}
					Intent intent = new Intent(PersonCustomerAddActivity.this, ContactsProjectActivity.class);
					Bundle bundle = new Bundle();
					// The picker gets both the full list and the current selection; its answer
					// returns as REQUEST_CODE_PROJCET.
					bundle.putSerializable("Project", mProject);
					bundle.putSerializable("SelectedProject", mSelectedProjects);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_PROJCET);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT)
							.show();

				}
			}
		}.execute();
	}

	/**
	 * 选择销售状态
	 */
	private void selectSaleStatus() {
		// An empty list means nothing is cached yet, so it is fetched; the fetch shows the dialog
		// itself when it succeeds.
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
					// The third argument selects the status list: 0 here for sales status and 1 in
					// accessTelSaleStatus for telephone-sales status.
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
					// Entries are appended to the cache; this runs only after selectSaleStatus
					// found it empty.
					for (int i = 0; i < length; i++) {
						mSaleStatusList.add(statusArray[i]);
					}
					showSaleStatus();
				} else {
					Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();
	}

	private void showSaleStatus() {
		// Dialog items follow list order, so the clicked index maps straight back to the status
		// ID.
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
		// Same caching rule as selectSaleStatus, applied to the telephone-sales list.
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
					// Fetches the telephone-sales list with the same retry loop as
					// accessSaleStatus.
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
					Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();
	}

	private void showTelSaleStatus() {
		// Item index matches list index, so the tapped position gives mTelSellStatusID.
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
						mTelSellStatusID = mTelSaleStatusList.get(which).ID;
					}

				}).show();
	}

	/* 新增个人客户 */
	private void addPersonCustomer() {
		String strName = et_name.getText().toString().trim();
		String strAddress = et_address.getText().toString().trim();
		String strTell = et_tel.getText().toString().trim();
		// Name, address and phone must be non-blank after trimming; otherwise only the
		// toast_fill_customer message is shown and nothing is sent.
		if (!strName.isEmpty() && !strAddress.isEmpty() && !strTell.isEmpty()) {
			final BaseCustomer baseCustomer = new BaseCustomer();
			// Editing sends the existing customer ID and its follower EE_ID. Adding sends follower
			// entry 0 plus the current user as operator.
			if (mCustomerDetail != null) {
				baseCustomer.ID = mCustomerDetail.ID; // 客户 id
				baseCustomer.EeID = mCustomerDetail.EE_ID; // 跟进人 id
				baseCustomer.EntID = mEntId; // 企业 id
				baseCustomer.TelSellStatusID = mTelSellStatusID; // 电话销售状态
				// ID
				baseCustomer.StatusID = mStatusID; // 销售状态
			} else {
				baseCustomer.EeID = mFollows.get(0).ID;
				baseCustomer.EntID = mEntId;
				baseCustomer.Operator = mName;
				baseCustomer.OperatorID = mEntUserId;
				baseCustomer.TelSellStatusID = mTelSellStatusID;
				baseCustomer.StatusID = mStatusID;
			}
			// The validation above trimmed the text, but the values sent here are the untrimmed
			// field contents.
			baseCustomer.CustomerName = et_name.getText().toString();

			final CustomerContacts contacts = new CustomerContacts();
			if (mCustomerDetail != null) {
				// A contact ID present makes the server update that contact; a new customer sends
				// none.
				contacts.ID = mCustomerDetail.CONTACT_ID; // 联系人 id
			}
			// The gender text maps to a code: female gives 0, male gives 1, and anything else,
			// such as the unknown text, gives 2.
			if (mGender.equals(getResources().getString(R.string.female))) {
				contacts.Gender = 0; // 性别
			} else if (mGender.equals(getResources().getString(R.string.male))) {
				contacts.Gender = 1;
			} else {
				contacts.Gender = 2;
			}
			contacts.Contacts = et_name.getText().toString(); // 联系人
			contacts.Tel1 = et_tel.getText().toString(); // 固定电话
			contacts.Email = et_email.getText().toString(); // 邮箱
			contacts.Qq = et_qq.getText().toString(); // qq 号码
			contacts.Address = et_address.getText().toString(); // 地址
			// Project IDs are sent in selection order, and an empty list is sent when nothing was
			// selected.
			final ArrayList<String> projectIDs=new ArrayList<String>();
			if(mSelectedProjects!=null){
				for(int i=0;i<mSelectedProjects.size();i++){
					projectIDs.add(mSelectedProjects.get(i).ID);
				}
			}
			mCustomProgressDialog.show();
			new AsyncTask<Object, Void, String>() {
				int count = 0;

				@Override
				protected String doInBackground(Object... params) {
					String result = null;
					while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
						// Retries the same request until a non-null reply, at most
						// TRY_CONNECT_COUNT times.
						result = mPersonCustomerAdd.add(mTokenWithDb, baseCustomer, contacts, mEntUserId, mName, mEntId,projectIDs);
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
					if (result == null) {
						Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT)
								.show();
					} else {
						// The reply is a ReturnInfo. IsError shows the server's ErrorInfo; on
						// success its Id becomes the contact ID used for the card upload.
						ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
						if (ri.IsError) {
							Toast.makeText(PersonCustomerAddActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT)
									.show();
							mDefaultContactsID = ri.Id;
							// After a save the buttons are hidden and the fields stop taking
							// focus, so the form stays read-only while the upload choice is
							// pending.
							btn_add.setVisibility(View.GONE);
							btn_read_card.setVisibility(View.GONE);
							//编辑联系人状态
							et_name.setFocusable(false);
							et_gender.setFocusable(false);
							et_tel.setFocusable(false);
							et_address.setFocusable(false);
							et_qq.setFocusable(false);
							et_email.setFocusable(false);
							// An upload is offered only when the camera or gallery set a photo
							// path; otherwise the screen closes.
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
		} else {
			Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_fill_customer), Toast.LENGTH_SHORT).show();
		}
	}

	/* 拍照或选择照片 */
	private void takePicture() {
		// create Intent to take a picture and return control to the calling
		// application
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Building the URI also sets mPhotoId, which onActivityResult reads to find the photo the
		// camera saved.
		Uri uri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// start the image capture Intent
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
	}
	
	private void chooseFromGallery(){
		Intent intent=new Intent();
        // ACTION_PICK with an image type lets the user choose an existing picture; the result is
        // resolved to a path in onActivityResult.
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CHOOSE_FROM_GALLERY);
	}

	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image */
	private File getOutputMediaFile(int type) {
		// A new GUID on each call gives every photo its own file name under LTOOLS_DIR.
		mPhotoId = GUIDCreator.generate();
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(new StringBuilder(GlobalVar.LTOOLS_DIR).append(mPhotoId).append(".jpg").toString());
		}
		return mediaFile;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending uploads; the mDestroyed flag set next keeps a failure callback from
		// starting another attempt.
		client.cancelAllRequests(true);
		client.cancelRequests(this, true);
		mDestroyed = true;
	}

	/**
	 * 上传名片
	 */
	private void uploadContactCard() {
		// Confirming starts the upload at attempt 0; declining shows btn_save_card and leaves the
		// screen open.
		DialogUtils.getAlertDialog(PersonCustomerAddActivity.this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage("是否上传名片？")
				.setPositiveButton(getResources().getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCustomProgressDialog.show();
						AsyncHttpUploadCard(picPath, mDefaultContactsID, mEntId, mDbName, 0);
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btn_save_card.setVisibility(View.VISIBLE);
					}
				}).show();
	}

	/**
	 * Http上传名片
	 */
	public void AsyncHttpUploadCard(final String filePath, final String contactID, final String entId, final String dbName, final int count) {
		// count is the attempt number. Each failure calls this again with count plus one until it
		// reaches TRY_UPLOAD_TIMES; with a limit of 3, attempts 0, 1 and 2 are posted and the
		// fourth call reports failure.
		if (count >= GlobalVar.TRY_UPLOAD_TIMES) {
			mCustomProgressDialog.dismiss();
			btn_save_card.setVisibility(View.VISIBLE);
			Toast.makeText(PersonCustomerAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
		} else {
			final File file = new File(filePath);
			// A missing file ends the upload at once without further attempts.
			if (!file.exists()) {
				mCustomProgressDialog.dismiss();
				Toast.makeText(PersonCustomerAddActivity.this, "名片上传异常", Toast.LENGTH_SHORT).show();
			} else {
				try {
					RequestParams params = new RequestParams();
					// The upload is posted as multipart form fields: the photo, the saved contact
					// ID, the enterprise ID and the database name.
					params.put("content", file);
					params.put("contactID", contactID);
					params.put("entID", entId);
					params.put("dbName", dbName);
					client.post(WSUrl.getInstance().fileUpLoadCardURL(), params, new AsyncHttpResponseHandler() {
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							mCustomProgressDialog.dismiss();
							btn_save_card.setVisibility(View.GONE);
							Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT)
									.show();
							// A successful upload closes the screen, as a save without a photo
							// does.
							finish();
							overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						}

						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							if (!mDestroyed) {
								// Retries with the same arguments and the next attempt number,
								// unless the activity has been destroyed.
								AsyncHttpUploadCard(filePath, contactID, entId, dbName, count + 1);
							}
						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* 名片识别接口 */
	public class DiscernThread implements Runnable {
		/**
		 * Runs on a worker thread because the recognition call blocks until the cloud service
		 * answers.
		 */
		public void run() {
			// 清除上次的识别结果，识别失败时返回空
			result = null;
			try {
				// Recognizes the photo at picPath with the "chns" language code; any exception
				// leaves result null.
				result = hwCloudManagerBcard.cardLanguage("chns", picPath);
			} catch (Exception e) {
			}
			Bundle mBundle = new Bundle();
			// The raw reply goes under the key "responce", which DiscernHandler reads back.
			mBundle.putString("responce", result);
			Message msg = new Message();
			msg.setData(mBundle);
			// Sends the message to the handler built in init, so the handler's code runs on the
			// main thread.
			discernHandler.sendMessage(msg);
		}
	}

	public class DiscernHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses the progress dialog shown by the recognize button before reading the
			// outcome.
			pd.dismiss();
			Bundle b = msg.getData();
			String responce = b.getString("responce");
			// A null reply means the call failed and shows toast_card_recognise_fail_1. A parsed
			// result with code 0 fills the form; any other code shows toast_card_recognise_fail_2.
			if (responce == null) {
				Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_card_recognise_fail_1), Toast.LENGTH_SHORT).show();
			} else {
				CardRecognizeResult cardResult = mGson.fromJson(responce,
						CardRecognizeResult.class);
				if (cardResult != null && cardResult.code == 0) {
					// Fields are cleared first so values from an earlier card do not survive; only
					// the first entry of each recognized list is used.
					et_name.setText("");
					et_tel.setText("");
					et_email.setText("");
					et_address.setText("");
					if (cardResult.name != null && cardResult.name.size() > 0) {
						et_name.setText(cardResult.name.get(0));
					}
					if (cardResult.mobile != null && cardResult.mobile.size() > 0) {
						et_tel.setText(cardResult.mobile.get(0));
					}
					if (cardResult.email != null && cardResult.email.size() > 0) {
						et_email.setText(cardResult.email.get(0));
					}
					if (cardResult.addr != null && cardResult.addr.size() > 0) {
						et_address.setText(cardResult.addr.get(0));
					}
					// Hides the preview and the recognize button after a successful fill, so the
					// same photo is not recognized again.
					iv_card.setVisibility(View.GONE);
					btn_recog_card.setVisibility(View.GONE);
				} else {
					Toast.makeText(PersonCustomerAddActivity.this, getResources().getString(R.string.toast_card_recognise_fail_2), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

}
