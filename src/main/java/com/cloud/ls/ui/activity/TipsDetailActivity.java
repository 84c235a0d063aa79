/*
 * Shows one schedule entry or reminder so it can be added, edited or viewed, and saves or deletes
 * it through web calls. The mode comes from the "Operation" extra ("0" add, "1" edit, "2" view).
 * For edit and view, initValue fetches the record and its voice recordings, and the fetch
 * callbacks fill the form through setViewValue, setVisibilityByType and initOnClickByAction. The
 * shared mTipsDetail holds the selected period type, which decides which rows show, how
 * setTipsAbstract words the summary and how saveTips encodes PeriodValue. Day lists live in
 * tv_tips_hasday with full-width commas; they are turned into ASCII-comma PeriodValue strings on
 * save and back again on load.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.GetTips;
import com.cloud.ls.api.TempTaskGetVoiceRecAccess;
import com.cloud.ls.api.TipsManage;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.TipsDetail;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.newui.crm.bean.Receiver;
import com.cloud.ls.ui.newui.crm.bean.vo.TipsDetailVo;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.MyMediaPlayUploadView;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lint's sparse-array hint is suppressed because businessTypeMap keys its labels by Integer. The
 * activity is started for a result. Saving or deleting sets RESULT_OK with extras before it
 * finishes, and the recipient picker reports back through onActivityResult.
 */
@SuppressLint("UseSparseArrays")
public class TipsDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView tv_title;// 标题
	private Button btn_back;// 返回按钮
	private Button btn_done;// 确定按钮
	private TextView tv_tips_startdate;
	private TextView tv_tips_startdate_lab;
	private TextView tv_tips_enddate;
	private RadioGroup rg_tips_type;
	private RadioButton rbtn_tips_typelog;
	private RadioButton rbtn_tips_typeremind;
	private EditText et_tips_content;
	private TextView tv_tips_periodtype;
	private EditText et_tips_interval;
	private TextView tv_tips_interval_lab;
	private TextView tv_tips_remindtime;
	private RelativeLayout rl_tips_periodtype;
	private RelativeLayout rl_tips_interval;
	private RelativeLayout rl_tips_remindtime;
	private RelativeLayout rl_tips_weeks;
	private CheckBox cb_tips_week1;
	private CheckBox cb_tips_week2;
	private CheckBox cb_tips_week3;
	private CheckBox cb_tips_week4;
	private CheckBox cb_tips_week5;
	private CheckBox cb_tips_week6;
	private CheckBox cb_tips_week7;
	private RelativeLayout rl_tips_setday;
	private Button btn_setday_add;
	private Button btn_setday_cls;
	private Button btn_tips_lastday;
	private EditText et_tips_setday;
	private RelativeLayout rl_tips_setdayofyear;
	private Button btn_setmonth_add;
	private Button btn_setmonth_cls;
	private Button btn_tips_lastdayofyear;
	private EditText et_tips_setmonth;
	private EditText et_tips_setmonthday;
	private EditText tv_tips_hasday;
	private RelativeLayout rl_tips_haveday;
	private EditText et_tips_advanceday;
	private RelativeLayout rl_tips_advanceday;
	private EditText tv_tips_abstract;
	private RelativeLayout rl_tips_enddate;
	private RelativeLayout rl_tips_abstract;
	private RelativeLayout frg_calendar_month_layout;
	private RelativeLayout rl_tips_setdaydefine;
	private RelativeLayout rl_tips_record_media;
	private TextView tv_tips_setdaydefine;
	private Button btn_tips_setdefine_add;
	private Button btn_tips_setdefine_cls;
	/**
	 * The record being shown or built. Each fetch callback replaces it as a whole;
	 * setVisibilityByType writes its PeriodType, and saveTips fills it before Gson serializes it.
	 */
	private TipsDetail mTipsDetail;
	/**
	 * Set in onDestroy and read through hasDestroyed.
	 */
	private boolean mDestroyed = false;
	private String mTipsId;// 日程ID
	/**
	 * Mode string: "0" add, "1" edit, "2" view. Several places parse it with Integer.valueOf or
	 * parseInt, so it has to be one of these digit strings.
	 */
	private String mOperation;// 操作(查看、添加、编辑)
	private String mEndDate;// 结束日期
	private String mSelDate;// 日程开始日期
	/**
	 * Player built from the recordings that getVoiceRec fetches; mUploadView1 is the empty player
	 * made for a new record. Both are stopped on edit and on destroy.
	 */
	private MyMediaPlayUploadView mUploadView;
	private MyMediaPlayUploadView mUploadView1;
	/**
	 * Holds the last getVoiceRec result; it is cleared before each refill so a second fetch adds
	 * no duplicates.
	 */
	private ArrayList<VoiceRec> mVoiceRec = new ArrayList<VoiceRec>();
	// 需要添加提醒，就需要显示出提醒接收人
	private RelativeLayout rl_remind_recipient;
	private TextView tv_remind_recipient;
	// 业务子类型
	private RelativeLayout rl_business_type;
	private TextView tv_business_type;

	// 是否从客户详情进行提醒的时候的标志
	private boolean isFromCusManageFlag = false;
	/**
	 * Request code that links the employee picker started by checkedEmp to onActivityResult.
	 */
	private static final int REQUEST_CODE_RECIPIENT = 0x110;

	/**
	 * Employees the picker last returned; checkedEmp hands them back to it the next time it opens.
	 */
	private ArrayList<Employee> empList = new ArrayList<Employee>();
	/**
	 * Either one bare employee ID (set for a new record) or a JSON array string of IDs. saveTips
	 * wraps the bare form as a one-element array before sending.
	 */
	private String receiverIDs = "";// 接收人ID

	/**
	 * Maps a business subtype value to its label. initValue builds it from two parallel resource
	 * arrays, and setViewValue uses it to show BsSubType as text.
	 */
	private Map<Integer, String> businessTypeMap = new HashMap<Integer, String>();

	/**
	 * 0 for a log entry, 1 for a reminder; set by the radio listener and in view mode.
	 */
	private int tipsType = 0;
	private RelativeLayout rl_tips_tipstype;
	/**
	 * Full-width comma that separates entries in the display field tv_tips_hasday.
	 */
	private String SPLIT_CH_SHOW = "，";
	/**
	 * ASCII comma that separates entries in the stored PeriodValue.
	 */
	private String SPLIT_CH_DB = ",";
	/**
	 * Month-end label shown in the day list. For monthly reminders saveTips turns it into "last",
	 * and setViewValue turns "last" back into it.
	 */
	private String LAST_DAY_SHOW = "月末";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tips_detail);
		// initView binds the views first, because initValue reads them and fills them.
		initView();
		initValue(null);

	}

	/**
	 * 
	 * @Title: initView
	 * @Description: 初始化组建
	 * @param
	 * @return void 返回类型
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_done = (Button) findViewById(R.id.btn_done);
		tv_tips_startdate = (TextView) findViewById(R.id.tv_tips_startdate);
		tv_tips_startdate_lab = (TextView) findViewById(R.id.tv_tips_startdate_lab);
		rg_tips_type = (RadioGroup) findViewById(R.id.rg_tips_type);
		rbtn_tips_typelog = (RadioButton) findViewById(R.id.rbtn_tips_typelog);
		rbtn_tips_typeremind = (RadioButton) findViewById(R.id.rbtn_tips_typeremind);
		et_tips_content = (EditText) findViewById(R.id.et_tips_content);
		tv_tips_periodtype = (TextView) findViewById(R.id.tv_tips_periodtype);
		et_tips_interval = (EditText) findViewById(R.id.et_tips_interval);
		tv_tips_interval_lab = (TextView) findViewById(R.id.tv_tips_interval_lab);
		tv_tips_remindtime = (TextView) findViewById(R.id.tv_tips_remindtime);
		// weeks
		cb_tips_week1 = (CheckBox) findViewById(R.id.cb_tips_week1);
		cb_tips_week2 = (CheckBox) findViewById(R.id.cb_tips_week2);
		cb_tips_week3 = (CheckBox) findViewById(R.id.cb_tips_week3);
		cb_tips_week4 = (CheckBox) findViewById(R.id.cb_tips_week4);
		cb_tips_week5 = (CheckBox) findViewById(R.id.cb_tips_week5);
		cb_tips_week6 = (CheckBox) findViewById(R.id.cb_tips_week6);
		cb_tips_week7 = (CheckBox) findViewById(R.id.cb_tips_week7);
		// set day
		btn_setday_add = (Button) findViewById(R.id.btn_setday_add);
		btn_setday_cls = (Button) findViewById(R.id.btn_setday_cls);
		btn_tips_lastday = (Button) findViewById(R.id.btn_tips_lastday);
		et_tips_setday = (EditText) findViewById(R.id.et_tips_setday);
		// set month of year
		btn_setmonth_add = (Button) findViewById(R.id.btn_setmonth_add);
		btn_setmonth_cls = (Button) findViewById(R.id.btn_setmonth_cls);
		btn_tips_lastdayofyear = (Button) findViewById(R.id.btn_tips_lastdayofyear);
		et_tips_setmonth = (EditText) findViewById(R.id.et_tips_setmonth);
		et_tips_setmonthday = (EditText) findViewById(R.id.et_tips_setmonthday);
		// set day of define
		tv_tips_setdaydefine = (TextView) findViewById(R.id.tv_tips_setdaydefine);
		btn_tips_setdefine_add = (Button) findViewById(R.id.btn_tips_setdefine_add);
		btn_tips_setdefine_cls = (Button) findViewById(R.id.btn_tips_setdefine_cls);
		// layout
		tv_tips_hasday = (EditText) findViewById(R.id.tv_tips_hasday);
		et_tips_advanceday = (EditText) findViewById(R.id.et_tips_advanceday);
		tv_tips_enddate = (TextView) findViewById(R.id.tv_tips_enddate);
		tv_tips_abstract = (EditText) findViewById(R.id.tv_tips_abstract);
		rl_tips_periodtype = (RelativeLayout) findViewById(R.id.rl_tips_periodtype);
		rl_tips_interval = (RelativeLayout) findViewById(R.id.rl_tips_interval);
		rl_tips_remindtime = (RelativeLayout) findViewById(R.id.rl_tips_remindtime);
		rl_tips_weeks = (RelativeLayout) findViewById(R.id.rl_tips_weeks);
		rl_tips_setday = (RelativeLayout) findViewById(R.id.rl_tips_setday);
		rl_tips_setdayofyear = (RelativeLayout) findViewById(R.id.rl_tips_setdayofyear);
		rl_tips_setdaydefine = (RelativeLayout) findViewById(R.id.rl_tips_setdaydefine);
		rl_tips_haveday = (RelativeLayout) findViewById(R.id.rl_tips_haveday);
		rl_tips_advanceday = (RelativeLayout) findViewById(R.id.rl_tips_advanceday);
		rl_tips_enddate = (RelativeLayout) findViewById(R.id.rl_tips_enddate);
		rl_tips_abstract = (RelativeLayout) findViewById(R.id.rl_tips_abstract);
		rl_tips_record_media = (RelativeLayout) findViewById(R.id.rl_tips_record_media);
		frg_calendar_month_layout = (RelativeLayout) findViewById(R.id.frg_calendar_month_layout);

		// 需要添加提醒，就需要显示出提醒接收人
		rl_remind_recipient = (RelativeLayout) findViewById(R.id.rl_remind_recipient);
		// 业务子类型
		rl_business_type = (RelativeLayout) findViewById(R.id.rl_business_type);

		rl_tips_tipstype = (RelativeLayout) findViewById(R.id.rl_tips_tipstype);

		tv_business_type = (TextView) findViewById(R.id.tv_business_type);
		tv_remind_recipient = (TextView) findViewById(R.id.tv_remind_recipient);

		// The shared progress dialog is created once here and reused by the save call and the
		// fetch calls.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		EditTextUtil.selfAdaptionLines(et_tips_content);
		EditTextUtil.selfAdaptionLines(tv_tips_abstract);
		EditTextUtil.selfAdaptionLines(tv_tips_hasday);
		// The day list is read-only. Only the add, month-end and clear buttons change it, which
		// keeps its format parseable by setHaveDayOfMonth and saveTips.
		tv_tips_hasday.setEnabled(false);
	}

	/**
	 * 
	 * @Title: initValue
	 * @Description: 初始化数据
	 * @param operation 指定的操作，为空时使用Intent中的操作
	 * @return void 返回类型
	 */
	private void initValue(String operation) {
		// Extras read here: "ID" (the record to load), "SelDate" and "mEndDate" (defaults for a
		// new record) and "IsFromCusManager" (the customer reminder path).
		mTipsId = getIntent().getStringExtra("ID");
		mSelDate = getIntent().getStringExtra("SelDate");
		mEndDate = getIntent().getStringExtra("mEndDate");
		isFromCusManageFlag = getIntent().getBooleanExtra("IsFromCusManager",
				false);
		// 添加权限，如果没有权限的时候进行编辑和删除，就不显示确定按钮
		boolean canUpdate = getIntent().getBooleanExtra("CanUpdate", false);
		// Without the CanUpdate extra the done button is hidden in every mode, so neither the
		// operation menu nor saving can be reached.
		if (!canUpdate) {
			btn_done.setVisibility(View.GONE);
		}
		this.mOperation = getIntent().getStringExtra("Operation");
		// A non-empty argument overrides the Intent's mode; editTips passes "1" to switch from
		// viewing to editing on the same screen.
		if (!TextUtils.isEmpty(operation)) {
			this.mOperation = String.valueOf(operation);
		}
		// 当操作是查看的时候，完成按钮显示为操作
		if ("2".equals(this.mOperation)) {
			btn_done.setText(getResources().getString(R.string.tv_operato));
		} else {
			btn_done.setText(getResources().getString(R.string.btn_done));
		}
		// For edit and view, the record and its recordings are fetched asynchronously. Their
		// callbacks run after this method returns; they replace the empty TipsDetail created
		// below, then refill and relabel the form.
		if (this.mOperation.equals("1") || this.mOperation.equals("2")) {
			if (isFromCusManageFlag) {
				getTipsHsByApi();
			} else {
				getGetTips(mTokenWithDb, mTipsId);
			}
			getVoiceRec(mTokenWithDb, mTipsId);
		}

		if (isFromCusManageFlag) {
			et_tips_content.setHint(getResources().getString(
					R.string.tips_content_hint_1));
		}
		mTipsDetail = new TipsDetail();
		// 初始化业务子类型列表
		String[] bt = getResources().getStringArray(R.array.tips_business_type);
		// Labels and values pair by index. The loop runs over the value array, so the label array
		// must be at least as long.
		int[] btv = getResources().getIntArray(R.array.tips_business_type_val);
		for (int i = 0; i < btv.length; i++) {
			businessTypeMap.put(btv[i], bt[i]);
		}
		// 设置界面数据和状态
		switch (Integer.valueOf(this.mOperation)) {
		case 0:
			mTipsId = GUIDCreator.generate();// 设置新的ID
			mTipsDetail.AbortTime = mEndDate;
			mTipsDetail.setBeginTime(mSelDate);
			mTipsDetail.BusinessType = 5;
			mTipsDetail.EntID = mEntId;
			mTipsDetail.OperatorID = mEntUserId;
			mTipsDetail.Operator = mName;
			mTipsDetail.PeriodType = 0;
			mTipsDetail.ID = mTipsId;
			// 记录提醒的人员id
			receiverIDs = mEntUserId;

			// 增加添加提醒时的处理
			if (isFromCusManageFlag) {
				// For customer reminders the log option is hidden and the recipient and subtype
				// rows are shown. The form starts at period type 1 (remind once) through
				// setVisibilityByType below.
				rl_tips_tipstype.setVisibility(View.GONE);
				// 取得ContactId
				String contactId = getIntent().getStringExtra("ContactId");
				tv_title.setText("添加提醒");
				rg_tips_type.setOnCheckedChangeListener(null);
				rbtn_tips_typelog.setVisibility(View.GONE);
				rl_remind_recipient.setVisibility(View.VISIBLE);
				rl_business_type.setVisibility(View.VISIBLE);
				// 业务类型为客户管理
				mTipsDetail.BusinessType = 7;
				// 添加关联类型
				mTipsDetail.RecordID = contactId;

				// This re-attaches the radio listener that was cleared above. If setViewValue's
				// setChecked then changes the checked button, the listener fires once and repeats
				// type 1 and setViewValue. The repeated setChecked on the already checked button
				// fires nothing more.
				initOnClickByAction(this.mOperation);
				// 设置界面状态(静态的)
				setVisibilityByType(1);
				// 设置界面值(动态 的)
				setViewValue(null);
				// Shows the current user as the default recipient, matching the receiverIDs set
				// above.
				tv_remind_recipient.setText(mName);
			} else {
				// 设置界面状态(静态的)
				setVisibilityByType(0);

				// 根据Action设置事件
				initOnClickByAction(this.mOperation);
				// 设置界面值(动态 的)
				setViewValue(null);
			}

			// 根据设置的值,设置摘要
			setTipsAbstract();

			// A new record has no recordings yet, so an editable, empty player bound to the new ID
			// goes into the container.
			rl_tips_record_media.removeAllViews();
			mUploadView1 = new MyMediaPlayUploadView(this, null, true,
					frg_calendar_month_layout, mTipsId);
			rl_tips_record_media.addView(mUploadView1);
			break;
		case 1:
			tv_title.setText(getResources()
					.getString(R.string.title_tips_edit));
			initOnClickByAction(this.mOperation);

			if (isFromCusManageFlag) {
				tv_title.setText("编辑提醒");
				rl_tips_tipstype.setVisibility(View.GONE);
				rg_tips_type.setOnCheckedChangeListener(null);
				rbtn_tips_typelog.setVisibility(View.GONE);
				rl_remind_recipient.setVisibility(View.VISIBLE);
				rl_business_type.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			tv_title.setText(getResources().getString(R.string.title_tips_detail));
			if (isFromCusManageFlag) {
				tv_title.setText("提醒详情");
				rl_tips_tipstype.setVisibility(View.GONE);
				rg_tips_type.setOnCheckedChangeListener(null);
				rbtn_tips_typelog.setVisibility(View.GONE);
				rl_remind_recipient.setVisibility(View.VISIBLE);
				rl_business_type.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

		/**
		 * 从微应用中转发出去过来的，只有查看功能，添加功能会被覆盖掉。
		 * 
		 */
		boolean isFromShare = getIntent().getBooleanExtra("IsFromShare", false);
		// Applied last, so it hides the done button whatever the mode above set.
		if (isFromShare) {
			btn_done.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @Title: initOnClickByAction
	 * @Description: 根据Action(添加、查看、修改)设定各控件事件
	 * @param @param type
	 * @return void 返回类型
	 */
	private void initOnClickByAction(String type) {
		btn_back.setOnClickListener(this);
		// The fetch callbacks call this again after the form is filled, so the view-mode disabling
		// applies to the loaded values.
		switch (Integer.parseInt(type)) {
		case 0:// 添加
			// Only add mode can switch between log and reminder; edit mode disables both radio
			// buttons instead.
			rg_tips_type.setOnCheckedChangeListener(onRadioChangeListener());
			// 需要添加提醒，就需要显示出提醒接收人
			tv_remind_recipient.setClickable(true);
			tv_remind_recipient.setOnClickListener(this);

			// 业务子类型
			tv_business_type.setClickable(true);
			tv_business_type.setOnClickListener(this);

			tv_tips_periodtype.setClickable(true);
			tv_tips_periodtype.setOnClickListener(this);
			tv_tips_remindtime.setClickable(true);
			tv_tips_remindtime.setOnClickListener(this);
			tv_tips_startdate.setClickable(true);
			tv_tips_startdate.setOnClickListener(this);
			tv_tips_enddate.setClickable(true);
			tv_tips_enddate.setOnClickListener(this);
			btn_setday_add.setOnClickListener(this);
			btn_setday_cls.setOnClickListener(this);
			btn_tips_lastday.setOnClickListener(this);
			btn_setmonth_add.setOnClickListener(this);
			btn_setmonth_cls.setOnClickListener(this);
			btn_tips_lastdayofyear.setOnClickListener(this);
			tv_tips_setdaydefine.setClickable(true);
			tv_tips_setdaydefine.setOnClickListener(this);
			btn_tips_setdefine_add.setOnClickListener(this);
			btn_tips_setdefine_cls.setOnClickListener(this);
			btn_done.setOnClickListener(this);

			// Edits to the interval and advance-day fields rebuild the summary on every keystroke,
			// and each weekday box does the same.
			et_tips_interval.setEnabled(true);
			et_tips_advanceday.setEnabled(true);
			et_tips_interval.addTextChangedListener(onTextChangedListener());
			et_tips_advanceday.addTextChangedListener(onTextChangedListener());
			cb_tips_week1.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week2.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week3.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week4.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week5.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week6.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week7.setOnCheckedChangeListener(onCheckBoxChangedListener());
			break;
		case 1:// 编辑
			et_tips_content.setEnabled(true);
			tv_tips_periodtype.setClickable(true);
			tv_tips_periodtype.setOnClickListener(this);

			// 业务子类型
			tv_business_type.setClickable(true);
			tv_business_type.setOnClickListener(this);

			rbtn_tips_typelog.setEnabled(false);
			rbtn_tips_typeremind.setEnabled(false);
			tv_tips_remindtime.setClickable(true);
			tv_tips_remindtime.setOnClickListener(this);
			tv_tips_startdate.setClickable(true);
			tv_tips_startdate.setOnClickListener(this);
			tv_tips_enddate.setClickable(true);
			tv_tips_enddate.setOnClickListener(this);
			btn_setday_add.setOnClickListener(this);
			btn_setday_cls.setOnClickListener(this);
			btn_tips_lastday.setOnClickListener(this);
			btn_setmonth_add.setOnClickListener(this);
			btn_setmonth_cls.setOnClickListener(this);
			btn_tips_lastdayofyear.setOnClickListener(this);
			tv_tips_setdaydefine.setClickable(true);
			tv_tips_setdaydefine.setOnClickListener(this);
			btn_tips_setdefine_add.setOnClickListener(this);
			btn_tips_setdefine_cls.setOnClickListener(this);
			btn_done.setOnClickListener(this);

			et_tips_interval.setEnabled(true);
			et_tips_advanceday.setEnabled(true);
			et_tips_interval.setFocusableInTouchMode(true);
			et_tips_advanceday.setFocusableInTouchMode(true);
			et_tips_interval.addTextChangedListener(onTextChangedListener());
			et_tips_advanceday.addTextChangedListener(onTextChangedListener());
			cb_tips_week1.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week2.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week3.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week4.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week5.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week6.setOnCheckedChangeListener(onCheckBoxChangedListener());
			cb_tips_week7.setOnCheckedChangeListener(onCheckBoxChangedListener());
			break;
		case 2:// 查看
			// Reads the radio state that setViewValue set from the loaded record, so view mode has
			// to be applied after the values are filled.
			if (rbtn_tips_typelog.isChecked()) {
				tipsType = 0;
			} else if (rbtn_tips_typeremind.isChecked()) {
				tipsType = 1;
			}
			btn_done.setOnClickListener(this);
			tv_tips_periodtype.setOnClickListener(null);
			rbtn_tips_typelog.setEnabled(false);
			rbtn_tips_typeremind.setEnabled(false);
			et_tips_content.setEnabled(false);
			et_tips_interval.setEnabled(false);
			et_tips_interval.setFocusable(false);
			et_tips_advanceday.setEnabled(false);
			et_tips_advanceday.setFocusable(false);
			// The add and clear rows for day lists are hidden, which leaves the filled list in
			// tv_tips_hasday visible but unchangeable.
			rl_tips_setday.setVisibility(View.GONE);
			rl_tips_setdayofyear.setVisibility(View.GONE);
			rl_tips_setdaydefine.setVisibility(View.GONE);
			cb_tips_week1.setEnabled(false);
			cb_tips_week2.setEnabled(false);
			cb_tips_week3.setEnabled(false);
			cb_tips_week4.setEnabled(false);
			cb_tips_week5.setEnabled(false);
			cb_tips_week6.setEnabled(false);
			cb_tips_week7.setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @Title: onClick
	 * @Description: 设定Button委托事件
	 * @param v
	 * @return void 返回类型
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;
		case R.id.btn_done:
			if (btn_done.getText().toString()
					.equals(getResources().getString(R.string.tv_operato))) {// 操作
				// Menu positions are fixed: whichever array is used, the switch below treats index
				// 0 as edit and index 1 as delete.
				String[] menuItems = getResources().getStringArray(
						R.array.operation_tips_menu);

				if (isFromCusManageFlag) {
					menuItems = getResources().getStringArray(
							R.array.remind_menu);
				}

				AlertDialog.Builder dialog = DialogUtils.getAlertDialog(this,
						true);
				dialog.setTitle(getResources().getString(
						R.string.title_select_operations));
				dialog.setItems(menuItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:// 编辑
									editTips();
									break;
								case 1:// 删除
									if (isFromCusManageFlag) {
										// Customer reminders are removed through the RemoveTips
										// web call; other entries go through TipsManage in a
										// background task.
										deleteTipsForRemind(mTipsId);
									} else {
										deleteTips(mTipsId);
									}
									break;
								default:
									break;
								}
							}
						});
				dialog.show();
			} else {// 添加或编辑
				// Validation shows its own toast and returns false at the first missing field;
				// saveTips adds the date-order and customer checks.
				if (isCheckValue()) {// 数据值校验

					saveTips();
				}
			}
			break;
		case R.id.tv_business_type:
			showBusinessTypeDialog();
			break;
		case R.id.tv_tips_periodtype:
			showPeriodDialog();
			break;
		// Each date or time field opens a picker that writes into the same TextView. A myTextWatch
		// attached after the call rebuilds the summary when that text changes.
		case R.id.tv_tips_remindtime:
			DateTimePickerUtils.selectActualTime(TipsDetailActivity.this,
					tv_tips_remindtime, null, tv_tips_remindtime.getText()
							.toString(), DateTimePickerUtils.SHOW_TIME_PICKER);
			tv_tips_remindtime.addTextChangedListener(new myTextWatch());
			break;
		// Each day-list button changes tv_tips_hasday, and the summary is then rebuilt from it.
		case R.id.btn_tips_lastday:
			setLastDayOfMonth();
			setTipsAbstract();
			break;
		// All three clear buttons empty the same shared day list.
		case R.id.btn_setday_cls:
			tv_tips_hasday.setText("");
			setTipsAbstract();
			break;
		case R.id.btn_setday_add:
			setHaveDayOfMonth();
			setTipsAbstract();
			break;
		case R.id.btn_tips_lastdayofyear:
			setLastDayOfYear();
			setTipsAbstract();
			break;
		case R.id.btn_setmonth_cls:
			tv_tips_hasday.setText("");
			setTipsAbstract();
			break;
		case R.id.btn_setmonth_add:
			setHaveDayOfYear();
			setTipsAbstract();
			break;
		case R.id.btn_tips_setdefine_cls:
			tv_tips_hasday.setText("");
			setTipsAbstract();
			break;
		case R.id.btn_tips_setdefine_add:
			setHaveDayOfDefine();
			setTipsAbstract();
			break;
		case R.id.tv_tips_setdaydefine:
			DateTimePickerUtils.selectActualTime(TipsDetailActivity.this,
					tv_tips_setdaydefine, null, tv_tips_setdaydefine.getText()
							.toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			tv_tips_setdaydefine.addTextChangedListener(new myTextWatch());
			break;
		case R.id.tv_tips_startdate:
			DateTimePickerUtils.selectActualTime(TipsDetailActivity.this,
					tv_tips_startdate, null, tv_tips_startdate.getText()
							.toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			tv_tips_startdate.addTextChangedListener(new myTextWatch());
			break;
		case R.id.tv_tips_enddate:
			DateTimePickerUtils.selectActualTime(TipsDetailActivity.this,
					tv_tips_enddate, null, tv_tips_enddate.getText()
							.toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
			tv_tips_enddate.addTextChangedListener(new myTextWatch());
			break;
		case R.id.tv_remind_recipient:
			checkedEmp();
			break;
		}
	}

	/**
	 * 
	 * 
	 * @Title: onActivityResult
	 * @Description: 响应activity结束事件
	 * @param @param requestCode
	 * @param @param resultCode
	 * @param @param data
	 * @return void 返回类型
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the recipients and receiverIDs as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_RECIPIENT) {
				empList = (ArrayList<Employee>) data
						.getSerializableExtra("Employee");
				if (empList != null) {
					StringBuilder empSBStr = new StringBuilder();
					List<String> empIds = new ArrayList<String>();
					for (Employee e : empList) {
						empSBStr.append(e.Name).append(",");
						empIds.add(e.ID);
					}
					// Gson turns the ID list into a JSON array string; for example, IDs a and b
					// give ["a","b"]. An empty list gives [] and a blank name line, which saveTips
					// rejects for customer reminders.
					receiverIDs = mGson.toJson(empIds);

					// Drops the trailing comma: names A and B build "A,B," and become "A,B".
					if (empSBStr.length() > 0) {
						empSBStr.replace(
								empSBStr.toString().lastIndexOf(","),
								empSBStr.toString().length(), "");
					}

					tv_remind_recipient.setText(empSBStr.toString());
				}
			}
		}
	}

	/**
	 * 
	 * @Title: onCheckBoxChangedListener
	 * @Description: 对多个CheckBox绑定值改变事件
	 * @param @return
	 * @return CompoundButton.OnCheckedChangeListener 返回类型
	 */
	private CompoundButton.OnCheckedChangeListener onCheckBoxChangedListener() {
		// Each call makes a new listener, and every weekday box change rebuilds the summary.
		return new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setTipsAbstract();
			}
		};
	}

	/**
	 * 
	 * @Title: onRadioChangeListener
	 * @Description: 重新设置RadioGroup绑定事件
	 * @param @return
	 * @return RadioGroup.OnCheckedChangeListener 返回类型
	 */
	private RadioGroup.OnCheckedChangeListener onRadioChangeListener() {
		return new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing log hides every reminder row (type 0). Choosing reminder resets the
				// form to remind-once (type 1) and refills the defaults.
				if (rbtn_tips_typelog.isChecked()) {// 日志
					setVisibilityByType(0);
					tipsType = 0;
				} else {// 提醒
					setVisibilityByType(1);
					setViewValue(null);
					tipsType = 1;
				}
			}
		};
	}

	/**
	 * 
	 * @Title: onTextChangedListener
	 * @Description: 重新设置文本绑定事件
	 * @param @return
	 * @return TextWatcher 返回类型
	 */
	private TextWatcher onTextChangedListener() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The summary is rebuilt as the user types, and setTipsAbstract parses these
				// fields with Integer.parseInt.
				setTipsAbstract();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
	}

	/**
	 * 
	 * @Title: setViewValue
	 * @Description: 根据添加或查看编辑设置界面值
	 * @param @param Receivers 提醒接收人
	 * @return void 返回类型
	 */
	private void setViewValue(List<Receiver> Receivers) {
		// Fills the form from mTipsDetail in three steps. Defaults come first (today's date, the
		// current time, receiver names); stored values then override them; last, PeriodValue is
		// parsed by period type into the start date, remind time, weekday boxes or day list. The
		// method does not call setVisibilityByType itself.
		String[] items = getResources().getStringArray(
				R.array.periodtype_tips_menu);
		// RadioButton
		if (mTipsDetail.PeriodType == 0) {
			rbtn_tips_typelog.setChecked(true);
			tv_tips_periodtype.setText(items[0]);
		} else {
			rbtn_tips_typeremind.setChecked(true);
			// The menu index is the period type minus one, matching showPeriodDialog's which + 1;
			// type 0 (log) also shows the first item.
			tv_tips_periodtype.setText(items[mTipsDetail.PeriodType - 1]);
		}
		// 业务子类型 BsSubType
		tv_business_type
				.setText(businessTypeMap.get(mTipsDetail.BsSubType) == null ? ""
						: businessTypeMap.get(mTipsDetail.BsSubType));
		// Defaults for a form with no stored values; the record's begin time and PeriodValue below
		// override them.
		tv_tips_startdate.setText(DateFormatHelper
				.getCurrentDate("yyyy-MM-dd"));
		tv_tips_remindtime.setText(DateTimePickerUtils
				.getCurrentDate("HH:mm"));
		tv_tips_setdaydefine.setText(tv_tips_startdate.getText());

		// 接收人
		if (Receivers != null && !Receivers.isEmpty()) {
			StringBuilder SB = new StringBuilder();
			for (Receiver rec : Receivers) {
				SB.append(rec.getNAME()).append(",");
			}
			if (SB.toString().length() > 0) {
				SB.replace(SB.toString().lastIndexOf(","), SB.toString()
						.length(), "");
			}
			tv_remind_recipient.setText(SB.toString());
		}

		// 根据记录显示
		// 内容
		if (mTipsDetail.TipsContent != null) {
			et_tips_content.setText(mTipsDetail.TipsContent);
		}
		// 开始时间
		if (mTipsDetail.getBeginTime() != null) {
			tv_tips_startdate.setText(mTipsDetail.getBeginTime());
		}

		// 间隔
		if (mTipsDetail.Interval > 0) {
			et_tips_interval.setText(String.valueOf(mTipsDetail.Interval));
		}
		// 提前时间
		if (mTipsDetail.TipsDays > 0) {
			et_tips_advanceday.setText(String.valueOf(mTipsDetail.TipsDays));
		}
		// Server times can carry a time part after "T". Only the date before it is kept, both in
		// the record and on screen.
		if (mTipsDetail.AbortTime != null
				&& mTipsDetail.AbortTime.contains("T")) {
			mTipsDetail.AbortTime = mTipsDetail.AbortTime.split("T")[0];
		}
		// 结束时间
		tv_tips_enddate.setText(mTipsDetail.AbortTime);
		// A record without PeriodValue, such as a new or log-only entry, stops here. The summary
		// is then not rebuilt and the view-mode end-date placeholder is not set.
		if (mTipsDetail.PeriodValue == null) {
			return;
		}
		// In view mode an empty end date shows a placeholder text instead of a blank.
		if (mOperation.equals("2")
				&& tv_tips_enddate.getText().toString().length() < 1) {
			tv_tips_enddate.setText("无");
		}
		String period_value = mTipsDetail.PeriodValue;
		String tmp = "";
		int val = 0;

		// Each case undoes the encoding that saveTips writes for the same type.
		switch (mTipsDetail.PeriodType) {
		// Type 1 stores "date time" with one space between them; the time part is optional here.
		case 1:
			String[] tmp1 = period_value.split(" ");
			tv_tips_startdate.setText(tmp1[0]);
			if (tmp1.length > 1)
				tv_tips_remindtime.setText(tmp1[1]);
			break;

		// Type 2 stores only the time.
		case 2:
			tv_tips_remindtime.setText(period_value);
			break;
		// Type 3 stores "weekday*time" items joined by ASCII commas. For "2*09:30,5*09:30",
		// substring(2) of the first item gives "09:30", and the first character of each item
		// checks box 2 and box 5. Digits outside 1 to 7 are skipped.
		case 3:
			String[] weekValue = period_value.split(SPLIT_CH_DB);
			tmp = weekValue[0].substring(2);
			tv_tips_remindtime.setText(tmp);
			int[] boxs = { R.id.cb_tips_week1, R.id.cb_tips_week2,
					R.id.cb_tips_week3, R.id.cb_tips_week4, R.id.cb_tips_week5,
					R.id.cb_tips_week6, R.id.cb_tips_week7 };
			CheckBox cb;
			for (int i = 0; i < weekValue.length; i++) {
				val = Integer.parseInt(weekValue[i].substring(0, 1));
				if (val > 0 && val <= 7) {
					cb = (CheckBox) findViewById(boxs[val - 1]);
					cb.setChecked(true);
				}
			}
			break;
		// Type 4 stores "day time" items, e.g. "5 09:30,10 09:30,last 09:30". The time comes from
		// the first item, the days are rejoined as "5，10，last", and the ending becomes the day
		// suffix followed by the month-end label, the same form the add buttons produce. A list of
		// only "last" becomes just the label.
		case 4:
			tmp = "";
			String[] monthValue = period_value.split(SPLIT_CH_DB);
			String[] timeVal = monthValue[0].split(" ");
			if (timeVal.length > 1) {
				tv_tips_remindtime.setText(timeVal[1]);
			}
			for (int i = 0; i < monthValue.length; i++) {
				String[] val1 = monthValue[i].split(" ");
				if (i > 0) {
					tmp += SPLIT_CH_SHOW;
				}
				tmp += val1[0];
			}
			if (tmp.contains(SPLIT_CH_SHOW + "last")) {
				tmp = tmp.replace(SPLIT_CH_SHOW + "last", "日" + SPLIT_CH_SHOW
						+ LAST_DAY_SHOW);
			} else if (tmp.contains("last")) {
				tmp = tmp.replace("last", LAST_DAY_SHOW);
			}
			tv_tips_hasday.setText(tmp);
			break;
		// Type 5 stores "date time" items, and the dates are rejoined with full-width commas for
		// display. The first item must contain a space, and saveTips always writes one.
		case 5:
			tmp = "";
			String[] deValue = period_value.split(SPLIT_CH_DB);
			tv_tips_remindtime.setText(deValue[0].split(" ")[1]);
			for (int i = 0; i < deValue.length; i++) {
				String[] val1 = deValue[i].split(" ");
				if (i > 0) {
					tmp += SPLIT_CH_SHOW;
				}
				tmp += val1[0];
			}
			tv_tips_hasday.setText(tmp);
			break;
		// Type 6 stores the "month-day" and "month.month-end" entries from setHaveDayOfYear and
		// setLastDayOfYear, each followed by the time, e.g. "3-15 09:30". Only the part before the
		// space is shown.
		case 6:
			tmp = "";
			String[] yearValue = period_value.split(SPLIT_CH_DB);
			tv_tips_remindtime.setText(yearValue[0].split(" ")[1]);
			for (int i = 0; i < yearValue.length; i++) {
				String[] val1 = yearValue[i].split(" ");
				if (i > 0) {
					tmp += SPLIT_CH_SHOW;
				}
				tmp += val1[0];
			}
			tv_tips_hasday.setText(tmp);
			break;
		default:
			break;
		}

		// The summary is rebuilt only after the fields are filled, because it reads nothing but
		// the views.
		setTipsAbstract();
	}

	/**
	 * 
	 * @Title: setViewLabByType
	 * @Description: 根据提醒模式类型取得显示标签
	 * @param @param type
	 * @return void 返回类型
	 */
	private void setViewLabByType(int type) {
		// The interval label doubles as the unit word that setTipsAbstract puts after the
		// interval, so each repeating type gets its own label.
		switch (type) {
		case 0:// 不提醒
			tv_tips_startdate_lab.setText(getResources().getString(
					R.string.tv_tips_date_label));
			break;
		case 1:// 只提醒一次
			tv_tips_interval_lab.setText(getResources().getString(
					R.string.tv_interval_of_day_hint));
			tv_tips_startdate_lab.setText(getResources().getString(
					R.string.tv_type_of_startdate));
			break;
		case 2:// 每天
			tv_tips_interval_lab.setText(getResources().getString(
					R.string.tv_interval_of_day_hint));
			tv_tips_startdate_lab.setText(getResources().getString(
					R.string.tv_type_of_startdate));
			break;
		case 3:// 每周
			tv_tips_interval_lab.setText(getResources().getString(
					R.string.tv_interval_of_week_hint));
			tv_tips_startdate_lab.setText(getResources().getString(
					R.string.tv_type_of_startdate));
			break;
		case 4:// 每月
			tv_tips_interval_lab.setText(getResources().getString(
					R.string.tv_interval_of_month_hint));
			tv_tips_startdate_lab.setText(getResources().getString(
					R.string.tv_type_of_startdate));
			break;
		case 5:// 自定义日期
			tv_tips_startdate_lab.setText(getResources().getString(
					R.string.tv_type_of_startdate));
			break;
		case 6:// 每年
			tv_tips_interval_lab.setText(getResources().getString(
					R.string.tv_interval_of_year_hint));
			tv_tips_startdate_lab.setText(getResources().getString(
					R.string.tv_type_of_startdate));
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @Title: setVisibilityByType
	 * @Description: 根据提醒模式类型进行组建显隐设置
	 * @param @param type
	 * @return void 返回类型
	 */
	private void setVisibilityByType(int type) {
		// The chosen type goes into the record first. setTipsAbstract, isCheckValue and saveTips
		// all read it from mTipsDetail, not from the views.
		mTipsDetail.PeriodType = type;
		setViewLabByType(type);
		switch (type) {
		// Type 0 is a plain log entry, so every reminder row is hidden, the summary included.
		case 0:// 不提醒
			rl_tips_periodtype.setVisibility(View.GONE);
			rl_tips_interval.setVisibility(View.GONE);
			rl_tips_remindtime.setVisibility(View.GONE);
			rl_tips_weeks.setVisibility(View.GONE);
			rl_tips_setday.setVisibility(View.GONE);
			rl_tips_setdayofyear.setVisibility(View.GONE);
			rl_tips_haveday.setVisibility(View.GONE);
			rl_tips_advanceday.setVisibility(View.GONE);
			rl_tips_enddate.setVisibility(View.GONE);
			rl_tips_abstract.setVisibility(View.GONE);
			rl_tips_setdaydefine.setVisibility(View.GONE);
			break;
		case 1:// 只提醒一次
			rl_tips_periodtype.setVisibility(View.VISIBLE);
			rl_tips_interval.setVisibility(View.GONE);
			rl_tips_remindtime.setVisibility(View.VISIBLE);
			rl_tips_weeks.setVisibility(View.GONE);
			rl_tips_setday.setVisibility(View.GONE);
			rl_tips_setdayofyear.setVisibility(View.GONE);
			rl_tips_haveday.setVisibility(View.GONE);
			rl_tips_advanceday.setVisibility(View.GONE);
			rl_tips_enddate.setVisibility(View.GONE);
			rl_tips_abstract.setVisibility(View.VISIBLE);
			rl_tips_setdaydefine.setVisibility(View.GONE);
			break;
		case 2:// 每天
			rl_tips_periodtype.setVisibility(View.VISIBLE);
			rl_tips_interval.setVisibility(View.VISIBLE);
			rl_tips_remindtime.setVisibility(View.VISIBLE);
			rl_tips_weeks.setVisibility(View.GONE);
			rl_tips_setday.setVisibility(View.GONE);
			rl_tips_setdayofyear.setVisibility(View.GONE);
			rl_tips_haveday.setVisibility(View.GONE);
			rl_tips_advanceday.setVisibility(View.VISIBLE);
			rl_tips_enddate.setVisibility(View.VISIBLE);
			rl_tips_abstract.setVisibility(View.VISIBLE);
			rl_tips_setdaydefine.setVisibility(View.GONE);
			break;
		case 3:// 每周
			rl_tips_periodtype.setVisibility(View.VISIBLE);
			rl_tips_interval.setVisibility(View.VISIBLE);
			rl_tips_remindtime.setVisibility(View.VISIBLE);
			rl_tips_weeks.setVisibility(View.VISIBLE);
			rl_tips_setday.setVisibility(View.GONE);
			rl_tips_setdayofyear.setVisibility(View.GONE);
			rl_tips_haveday.setVisibility(View.GONE);
			rl_tips_advanceday.setVisibility(View.VISIBLE);
			rl_tips_enddate.setVisibility(View.VISIBLE);
			rl_tips_abstract.setVisibility(View.VISIBLE);
			rl_tips_setdaydefine.setVisibility(View.GONE);
			break;
		// Monthly (4) shows the day-of-month entry row. Yearly (6) swaps it for the month-and-day
		// row, and custom (5) uses the date picker row; all three share the day list row.
		case 4:// 每月
			rl_tips_periodtype.setVisibility(View.VISIBLE);
			rl_tips_interval.setVisibility(View.VISIBLE);
			rl_tips_remindtime.setVisibility(View.VISIBLE);
			rl_tips_weeks.setVisibility(View.GONE);
			rl_tips_setday.setVisibility(View.VISIBLE);
			rl_tips_setdayofyear.setVisibility(View.GONE);
			rl_tips_haveday.setVisibility(View.VISIBLE);
			rl_tips_advanceday.setVisibility(View.VISIBLE);
			rl_tips_enddate.setVisibility(View.VISIBLE);
			rl_tips_abstract.setVisibility(View.VISIBLE);
			rl_tips_setdaydefine.setVisibility(View.GONE);
			break;
		case 5:// 自定义日期
			rl_tips_periodtype.setVisibility(View.VISIBLE);
			rl_tips_interval.setVisibility(View.GONE);
			rl_tips_remindtime.setVisibility(View.VISIBLE);
			rl_tips_weeks.setVisibility(View.GONE);
			rl_tips_setday.setVisibility(View.GONE);
			rl_tips_setdayofyear.setVisibility(View.GONE);
			rl_tips_haveday.setVisibility(View.VISIBLE);
			rl_tips_advanceday.setVisibility(View.VISIBLE);
			rl_tips_enddate.setVisibility(View.VISIBLE);
			rl_tips_abstract.setVisibility(View.VISIBLE);
			rl_tips_setdaydefine.setVisibility(View.VISIBLE);
			break;
		case 6:// 每年
			rl_tips_periodtype.setVisibility(View.VISIBLE);
			rl_tips_interval.setVisibility(View.VISIBLE);
			rl_tips_remindtime.setVisibility(View.VISIBLE);
			rl_tips_weeks.setVisibility(View.GONE);
			rl_tips_setday.setVisibility(View.GONE);
			rl_tips_setdayofyear.setVisibility(View.VISIBLE);
			rl_tips_haveday.setVisibility(View.VISIBLE);
			rl_tips_advanceday.setVisibility(View.VISIBLE);
			rl_tips_enddate.setVisibility(View.VISIBLE);
			rl_tips_abstract.setVisibility(View.VISIBLE);
			rl_tips_setdaydefine.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @Title: setHaveDayOfMonth
	 * @Description: 月的日期设置
	 * @param
	 * @return void 返回类型
	 */
	private void setHaveDayOfMonth() {
		// Adds one day of the month to the list. The list stays sorted, free of duplicates and
		// with the month-end label last.
		String text = et_tips_setday.getText().toString();
		if (text.isEmpty()) {
			Toast.makeText(this, "请填写需要提醒的日期！", Toast.LENGTH_SHORT).show();
		} else {
			int val = Integer.parseInt(text);
			// The range is 1 to 31 whatever the month; the month-end button covers shorter months.
			if (val > 31 || val <= 0) {
				Toast.makeText(this, "日期只能为1~31之间！",
						Toast.LENGTH_SHORT).show();
			} else {
				String have = tv_tips_hasday.getText().toString()
						.replace("日", "");
				have = have.replace(SPLIT_CH_SHOW + LAST_DAY_SHOW, "");
				have = have.replace(LAST_DAY_SHOW, "");
				// Slots are indexed by day number, so slot 0 is never used. Marking the new day
				// and the existing ones, then scanning slots 1 to 31, gives an ascending list with
				// duplicates merged. Example: an existing list of 3, 10 and month-end plus input 5
				// is stripped to "3，10", marks 3, 5 and 10, rebuilds "3，5，10", and gets its suffix
				// and month-end label back.
				int[] setval = new int[32];
				setval[val] = 1;
				String[] vals = have.split(SPLIT_CH_SHOW);
				// Splitting an empty list gives one empty string, which parseInt would reject, so
				// the loop runs only when text remains. A list holding only the month-end label is
				// empty at this point too.
				if (have.length() > 0) {
					for (int i = 0; i < vals.length; i++) {
						setval[Integer.parseInt(vals[i])] = 1;
					}
				}
				have = "";
				for (int i = 1; i < setval.length; i++) {
					if (setval[i] == 1) {
						if (have.length() > 0) {
							have += SPLIT_CH_SHOW;
						}
						have += String.valueOf(i);
					}
				}
				// The month-end label comes back only if the list held it before; the day suffix
				// always closes the numeric days.
				if (tv_tips_hasday.getText().toString().length() > 0) {
					if (tv_tips_hasday.getText().toString()
							.indexOf(LAST_DAY_SHOW) >= 0) {
						tv_tips_hasday.setText(have + "日" + SPLIT_CH_SHOW
								+ LAST_DAY_SHOW);
					} else {
						tv_tips_hasday.setText(have + "日");
					}
				} else {
					tv_tips_hasday.setText(have + "日");
				}
			}
		}
	}

	/**
	 * 
	 * @Title: setLastDayOfMonth
	 * @Description: 月末的设置
	 * @param
	 * @return void 返回类型
	 */
	private void setLastDayOfMonth() {
		// Appends the month-end label once. "3，5" plus the day suffix becomes the same days, the
		// suffix and the label, and an empty list becomes just the label. If the label is already
		// there, the method returns before clearing the day input.
		String have = tv_tips_hasday.getText().toString().replace("日", "");
		if (have.length() > 0 && have.indexOf(LAST_DAY_SHOW) >= 0) {
			return;
		} else {
			if (have.isEmpty()) {
				tv_tips_hasday.setText(LAST_DAY_SHOW);
			} else {
				tv_tips_hasday.setText(have + "日" + SPLIT_CH_SHOW
						+ LAST_DAY_SHOW);
			}
		}
		et_tips_setday.setText("");
	}

	/**
	 * 
	 * @Title: setHaveDayOfYear
	 * @Description: 年的月份月日期设置
	 * @param
	 * @return void 返回类型
	 */
	private void setHaveDayOfYear() {
		String setmonth = et_tips_setmonth.getText().toString();
		String setmonthday = et_tips_setmonthday.getText().toString();
		if (setmonthday.isEmpty() || setmonth.isEmpty()) {
			Toast.makeText(this, "请填写需要提醒的日期！", Toast.LENGTH_SHORT).show();
		} else {
			// The day is checked against DateFormatHelper.GetLastDay for the current calendar year
			// and the entered month, before the month itself is range-checked.
			int month = Integer.parseInt(setmonth);
			int day = Integer.parseInt(setmonthday);
			int year = Calendar.getInstance().get(Calendar.YEAR);
			int lastDay = DateFormatHelper.GetLastDay(year, month);
			if (day > lastDay || day <= 0) {
				Toast.makeText(this,
						"日期只能为1~" + String.valueOf(lastDay) + "之间！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (month > 12 || month <= 0) {
					Toast.makeText(this, "月份只能为1~12之间！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Re-parsing drops leading zeros, so "03" and "07" become "3-7". This is the
					// form matched for duplicates and stored by saveTips.
					setmonth = String.valueOf(Integer.parseInt(setmonth));
					setmonth += "-";
					setmonth += String
							.valueOf(Integer.parseInt(setmonthday));
					String text = tv_tips_hasday.getText().toString();
					String[] haves = text.split(SPLIT_CH_SHOW);
					// An identical entry is not added again; only the day input is cleared.
					for (int i = 0; i < haves.length; i++) {
						if (haves[i].equals(setmonth)) {
							et_tips_setmonthday.setText("");
							return;
						}
					}
					if (text.isEmpty()) {
						text = setmonth;
					} else {
						text += SPLIT_CH_SHOW;
						text += setmonth;
					}
					tv_tips_hasday.setText(text);
					et_tips_setmonthday.setText("");
				}
			}
		}
	}

	/**
	 * 
	 * @Title: setHaveDayOfDefine
	 * @Description: 自定义日期设置
	 * @param
	 * @return void 返回类型
	 */
	private void setHaveDayOfDefine() {
		// Takes the date last picked into tv_tips_setdaydefine; a date already in the list is
		// ignored.
		String day = tv_tips_setdaydefine.getText().toString();
		if (day.isEmpty()) {
			Toast.makeText(this, "请选择需要提醒的日期！", Toast.LENGTH_SHORT).show();
		} else {
			String text = tv_tips_hasday.getText().toString();
			String[] haves = text.split(SPLIT_CH_SHOW);
			for (int i = 0; i < haves.length; i++) {
				if (haves[i].equals(day)) {
					return;
				}
			}
			if (text.isEmpty()) {
				text = day;
			} else {
				text += SPLIT_CH_SHOW;
				text += day;
			}
			tv_tips_hasday.setText(text);
		}
	}

	/**
	 * 
	 * @Title: setLastDayOfYear
	 * @Description: 月的月末设置
	 * @param
	 * @return void 返回类型
	 */
	private void setLastDayOfYear() {
		String setmonth = et_tips_setmonth.getText().toString();
		if (setmonth.isEmpty()) {
			Toast.makeText(this, "请填写需要提醒的月份！", Toast.LENGTH_SHORT).show();
		} else {
			int month = Integer.parseInt(setmonth);
			if (month > 12 || month <= 0) {
				Toast.makeText(this, "月份只能为1~12之间！", Toast.LENGTH_SHORT).show();
			} else {
				// These entries take the form month, a dot and the month-end label, and they share
				// the list with "month-day" entries.
				setmonth += ".";
				setmonth += LAST_DAY_SHOW;
				String text = tv_tips_hasday.getText().toString();
				String[] haves = text.split(SPLIT_CH_SHOW);
				for (int i = 0; i < haves.length; i++) {
					if (haves[i].equals(setmonth)) {
						et_tips_setmonthday.setText("");
						return;
					}
				}
				if (text.isEmpty()) {
					text = setmonth;
				} else {
					text += SPLIT_CH_SHOW;
					text += setmonth;
				}
				tv_tips_hasday.setText(text);
				et_tips_setmonthday.setText("");
			}
		}
	}

	/**
	 * 
	 * @Title: setTipsAbstract
	 * @Description: 设定日程摘要
	 * @param
	 * @return void 返回类型
	 */
	private void setTipsAbstract() {
		// The summary stays as it is until both a start date and a remind time exist.
		if (tv_tips_startdate.getText().toString().isEmpty()
				|| tv_tips_remindtime.getText().toString().isEmpty()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		text.append("摘要：");
		String tmp = "";
		// Each type assembles one sentence from the current views. Daily with interval 2, time
		// 09:00, advance 1 and an end date gives the prefix, "每隔2", the interval label,
		// "执行，在09:00，提前1天提醒，从", the start, "开始，", the end and "结束。". Type 0 leaves only the
		// prefix.
		switch (mTipsDetail.PeriodType) {
		case 0:// 不提醒
			break;
		case 1:// 只提醒一次
			tmp = tv_tips_startdate.getText().toString();
			text.append("在").append(tmp);
			tmp = tv_tips_remindtime.getText().toString();
			text.append("的").append(tmp);
			text.append("提醒一次。");
			break;
		case 2:// 每天
			tmp = tv_tips_startdate.getText().toString();
			text.append("每");
			// The interval appears only when it is a positive number; an empty field or 0 gives
			// "每" followed directly by the unit label.
			tmp = et_tips_interval.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp) > 0) {
					text.append("隔").append(tmp);
				}
			}
			text.append(tv_tips_interval_lab.getText().toString()).append("执行，");
			text.append("在").append(tv_tips_remindtime.getText().toString());
			tmp = et_tips_advanceday.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp.trim()) > 0) {
					text.append("，提前").append(tmp).append("天");
				}
			}
			text.append("提醒，");
			tmp = tv_tips_startdate.getText().toString();
			text.append("从").append(tmp).append("开始");
			tmp = tv_tips_enddate.getText().toString();
			if (!tmp.trim().isEmpty()) {
				text.append("，").append(tmp).append("结束");
			}
			text.append("。");
			break;
		case 3:// 每周
			tmp = tv_tips_startdate.getText().toString();
			text.append("每");
			tmp = et_tips_interval.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp) > 0) {
					text.append("隔").append(tmp);
				}
			}
			text.append(tv_tips_interval_lab.getText().toString()).append("执行，");
			tmp = "";
			// Weekday names come from the checkbox texts, in box order, joined with full-width
			// commas.
			int[] boxs = { R.id.cb_tips_week1, R.id.cb_tips_week2,
					R.id.cb_tips_week3, R.id.cb_tips_week4, R.id.cb_tips_week5,
					R.id.cb_tips_week6, R.id.cb_tips_week7 };
			CheckBox cb;
			for (int i = 0; i < boxs.length; i++) {
				cb = (CheckBox) findViewById(boxs[i]);
				if (cb.isChecked()) {
					if (!tmp.isEmpty()) {
						tmp += "，";
					}
					tmp += cb.getText().toString();
				}
			}
			text.append("在").append(tmp).append("的");
			text.append(tv_tips_remindtime.getText().toString());
			tmp = et_tips_advanceday.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp.trim()) > 0) {
					text.append("，提前").append(tmp).append("天");
				}
			}
			text.append("提醒，");
			tmp = tv_tips_startdate.getText().toString();
			text.append("从").append(tmp).append("开始");
			tmp = tv_tips_enddate.getText().toString();
			if (!tmp.trim().isEmpty()) {
				text.append("，").append(tmp).append("结束");
			}
			text.append("。");
			break;
		case 4:// 每月
			tmp = tv_tips_startdate.getText().toString();
			text.append("每");
			tmp = et_tips_interval.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp) > 0) {
					text.append("隔").append(tmp);
				}
			}
			text.append(tv_tips_interval_lab.getText().toString()).append("执行，");
			tmp = tv_tips_hasday.getText().toString();
			text.append("在").append(tmp).append("的");
			text.append(tv_tips_remindtime.getText().toString());
			tmp = et_tips_advanceday.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp.trim()) > 0) {
					text.append("，提前").append(tmp).append("天");
				}
			}
			text.append("提醒，");
			tmp = tv_tips_startdate.getText().toString();
			text.append("从").append(tmp).append("开始");
			tmp = tv_tips_enddate.getText().toString();
			if (!tmp.trim().isEmpty()) {
				text.append("，").append(tmp).append("结束");
			}
			text.append("。");
			break;
		case 5:// 自定义
			// The custom type has no interval, and its date list is quoted as shown.
			tmp = tv_tips_hasday.getText().toString();
			text.append("自定义方式，在").append(tmp).append("的");
			text.append(tv_tips_remindtime.getText().toString());
			tmp = et_tips_advanceday.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp.trim()) > 0) {
					text.append("，提前").append(tmp).append("天");
				}
			}
			text.append("提醒，");
			tmp = tv_tips_startdate.getText().toString();
			text.append("从").append(tmp).append("开始");
			tmp = tv_tips_enddate.getText().toString();
			if (!tmp.trim().isEmpty()) {
				text.append("，").append(tmp).append("结束");
			}
			text.append("。");
			break;
		case 6:// 每年
			tmp = tv_tips_startdate.getText().toString();
			text.append("每");
			tmp = et_tips_interval.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp) > 0) {
					text.append("隔").append(tmp);
				}
			}
			text.append(tv_tips_interval_lab.getText().toString()).append("执行，");
			tmp = tv_tips_hasday.getText().toString();
			text.append("在").append(tmp).append("的");
			text.append(tv_tips_remindtime.getText().toString());
			tmp = et_tips_advanceday.getText().toString();
			if (!tmp.trim().isEmpty()) {
				if (Integer.parseInt(tmp.trim()) > 0) {
					text.append("，提前").append(tmp).append("天");
				}
			}
			text.append("提醒，");
			tmp = tv_tips_startdate.getText().toString();
			text.append("从").append(tmp).append("开始");
			tmp = tv_tips_enddate.getText().toString();
			if (!tmp.trim().isEmpty()) {
				text.append("，").append(tmp).append("结束");
			}
			text.append("。");
			break;
		default:
			break;
		}
		tv_tips_abstract.setText(text.toString());
	}

	/**
	 * 
	 * @Description: 跳转到选择员工界面
	 * @param
	 * @return void 返回类型
	 */
	private void checkedEmp() {
		// Passes the current selection and a choose mode of 2; the result arrives in
		// onActivityResult under REQUEST_CODE_RECIPIENT.
		Intent intent = new Intent(this, EmployeeHomeAvtivity.class);
		intent.putExtra("isChoose", 2);
		intent.putExtra("EmployeeList", empList);
		startActivityForResult(intent, REQUEST_CODE_RECIPIENT);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showBusinessTypeDialog() {
		// 显示业务子类型
		final String[] menuItems = getResources().getStringArray(
				R.array.tips_business_type);
		final int[] menuItemVals = getResources().getIntArray(
				R.array.tips_business_type_val);
		// The reverse of businessTypeMap, label to value, so the tapped label can be stored as
		// BsSubType.
		final Map<String, Integer> busMap = new HashMap<String, Integer>();
		for (int i = 0; i < menuItemVals.length; i++) {
			busMap.put(menuItems[i], menuItemVals[i]);
		}
		AlertDialog.Builder dialog = DialogUtils.getAlertDialog(this, true);
		dialog.setTitle(getResources().getString(R.string.tv_business_type));
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tv_business_type.setText(menuItems[which]);
				mTipsDetail.BsSubType = busMap.get(menuItems[which]);
			}
		};
		dialog.setItems(menuItems, listener);
		dialog.show();
	}

	/**
	 * 
	 * @Description: 显示日程模式菜单
	 * @param
	 * @return void 返回类型
	 */
	private void showPeriodDialog() {
		// 设定日程模式
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// Menu position 0 maps to type 1 (remind once), so log type 0 cannot be chosen
				// here.
				setVisibilityByType(which + 1);
				setViewValue(null);
				// The day list is emptied after setViewValue, so entries in a previous type's
				// format do not carry over to the new one.
				tv_tips_hasday.setText("");
				setTipsAbstract();
			}
		};
		// The label is blanked while the dialog is open, and setViewValue writes it again when an
		// item is picked.
		tv_tips_periodtype.setText("");
		String[] menuItems = getResources().getStringArray(
				R.array.periodtype_tips_menu);
		AlertDialog.Builder dialog = DialogUtils.getAlertDialog(this, true);
		dialog.setTitle(getResources().getString(R.string.tv_type_of_alert));
		dialog.setItems(menuItems, listener);
		dialog.show();
	}

	/**
	 * 
	 * @Title: isCheckValue
	 * @Description: 根据提醒类型,判断对应输入数据的有效性
	 * @param @return
	 * @return boolean 返回类型
	 */
	private boolean isCheckValue() {
		// Checks run in order and stop at the first failure, each with its own toast. The
		// start-date message uses the current label, so its wording follows the period type.
		boolean result = false;
		// 日程内容
		String tmp = et_tips_content.getText().toString().trim();
		if (tmp.isEmpty()) {
			Toast.makeText(this, "请填写日程内容！", Toast.LENGTH_SHORT).show();
		}
		// 开始日期
		else if (tv_tips_startdate.getText().toString().trim().isEmpty()) {
			tmp = tv_tips_startdate_lab.getText().toString().trim();
			Toast.makeText(this, "请填写" + tmp + "！", Toast.LENGTH_SHORT).show();
		}
		// 提醒时间
		else if (mTipsDetail.PeriodType > 0
				&& tv_tips_remindtime.getText().toString().trim().isEmpty()) {
			Toast.makeText(this, "请填写提醒时间！", Toast.LENGTH_SHORT).show();
		}
		// 模式值
		else {
			CheckBox cb;
			tmp = "0";

			// 每周模式
			if (mTipsDetail.PeriodType == 3) {
				int[] boxs = { R.id.cb_tips_week1, R.id.cb_tips_week2,
						R.id.cb_tips_week3, R.id.cb_tips_week4,
						R.id.cb_tips_week5, R.id.cb_tips_week6,
						R.id.cb_tips_week7 };
				for (int i = 0; i < boxs.length; i++) {
					cb = (CheckBox) findViewById(boxs[i]);
					if (cb.isChecked()) {
						tmp = "1";
					}
				}
				if (tmp.equals("0")) {
					Toast.makeText(this, "请选择要提醒的星期！", Toast.LENGTH_SHORT)
							.show();
					return result;
				}
			}
			// 每月、自定义、每年模式的日期
			if (mTipsDetail.PeriodType > 3) {
				tmp = tv_tips_hasday.getText().toString().trim();
				if (tmp.isEmpty()) {
					Toast.makeText(this, "请设置提醒的日期！", Toast.LENGTH_SHORT).show();
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 
	 * @Title: saveTips
	 * @Description: 提交保存日程
	 * @param
	 * @return void 返回类型
	 */
	private void saveTips() {

		// 业务类型ID,只有客户提醒才需要判断
		if (isFromCusManageFlag) {
			// 业务子类型
			if ("".equals(tv_business_type.getText().toString().trim())) {
				// Customer reminders need a subtype and a recipient before anything is sent.
				toastMsg("请选择业务类型");
				return;
			}

			// 提醒接收人
			if ("".equals(tv_remind_recipient.getText().toString().trim())) {
				toastMsg("请选择提醒接收人");
				return;
			}
		}

		String startdate = tv_tips_startdate.getText().toString();
		String endDate = tv_tips_enddate.getText().toString();

		// A CompareDate result of 1 is taken to mean the start is after the end; if either date is
		// empty the check is skipped.
		if (!TextUtils.isEmpty(startdate)
				&& !TextUtils.isEmpty(endDate)
				&& DateFormatHelper.CompareDate(startdate, endDate) == 1) {
			Toast.makeText(TipsDetailActivity.this, "结束日期不能小于开始日期！",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Interval, end date and advance days overwrite the record only when filled, so
			// clearing one of these fields keeps the value a loaded record had.
			String tmp = et_tips_interval.getText().toString().trim();
			if (!tmp.isEmpty()) {
				mTipsDetail.Interval = Integer.parseInt(tmp);
			}
			tmp = et_tips_content.getText().toString().trim();
			mTipsDetail.TipsContent = tmp;
			tmp = tv_tips_startdate.getText().toString().trim();
			mTipsDetail.setBeginTime(tmp);
			tmp = tv_tips_enddate.getText().toString().trim();
			if (!tmp.isEmpty()) {
				mTipsDetail.AbortTime = tmp;
			}
			tmp = et_tips_advanceday.getText().toString().trim();
			if (!tmp.isEmpty()) {
				mTipsDetail.TipsDays = Integer.parseInt(tmp);
			}
			// Encodes the schedule into PeriodValue; setViewValue parses these same formats back.
			switch (mTipsDetail.PeriodType) {
			case 1:
				tmp = tv_tips_startdate.getText().toString().trim();
				tmp += " " + tv_tips_remindtime.getText().toString().trim();
				mTipsDetail.PeriodValue = tmp;
				break;
			case 2:
				tmp = tv_tips_remindtime.getText().toString().trim();
				mTipsDetail.PeriodValue = tmp;
				break;
			case 3:
				tmp = "";
				String val = tv_tips_remindtime.getText().toString().trim();

				int[] boxs = { R.id.cb_tips_week1, R.id.cb_tips_week2,
						R.id.cb_tips_week3, R.id.cb_tips_week4,
						R.id.cb_tips_week5, R.id.cb_tips_week6,
						R.id.cb_tips_week7 };
				for (int i = 0; i < boxs.length; i++) {
					if (((CheckBox) findViewById(boxs[i])).isChecked()) {
						if (!tmp.isEmpty()) {
							tmp += SPLIT_CH_DB;
						}
						// Each checked box i gives "(i+1)*time"; for example, boxes 1 and 4 at
						// 09:30 give "1*09:30,4*09:30".
						tmp += String.valueOf(i + 1).trim() + "*" + val;
					}
				}
				mTipsDetail.PeriodValue = tmp;
				break;
			case 4:
				String value = tv_tips_remindtime.getText().toString().trim();
				tmp = tv_tips_hasday.getText().toString().trim();
				// Turns the display form into the stored form. The day suffix is removed and the
				// month-end label becomes "last", so days 5, 10 and month-end give "5 09:30,10
				// 09:30,last 09:30".
				tmp = tmp.replace("日", "").replace(LAST_DAY_SHOW, "last");
				String[] days = tmp.split(SPLIT_CH_SHOW);
				tmp = "";
				for (int i = 0; i < days.length; i++) {
					if (!tmp.isEmpty()) {
						tmp += SPLIT_CH_DB;
					}
					tmp += days[i] + " " + value;
				}
				mTipsDetail.PeriodValue = tmp;
				break;
			case 5:
				value = tv_tips_remindtime.getText().toString().trim();
				tmp = tv_tips_hasday.getText().toString().trim();
				// Each date gets the remind time, so "a，b" becomes "a 09:30,b 09:30".
				String[] ymd = tmp.split(SPLIT_CH_SHOW);
				tmp = "";
				for (int i = 0; i < ymd.length; i++) {
					if (!tmp.isEmpty()) {
						tmp += SPLIT_CH_DB;
					}
					tmp += ymd[i] + " " + value;
				}
				mTipsDetail.PeriodValue = tmp;
				break;
			case 6:
				value = tv_tips_remindtime.getText().toString().trim();
				tmp = tv_tips_hasday.getText().toString().trim();
				String[] md = tmp.split(SPLIT_CH_SHOW);
				tmp = "";
				for (int i = 0; i < md.length; i++) {
					if (!tmp.isEmpty()) {
						tmp += SPLIT_CH_DB;
					}
					tmp += md[i] + " " + value;
				}
				mTipsDetail.PeriodValue = tmp;
				break;
			default:
				break;
			}
			/**
			 * 如果不是数组
			 */
			if (receiverIDs.length() > 0) {
				int index = receiverIDs.lastIndexOf("]");
				if (index < 0) {
					receiverIDs = "[\"" + receiverIDs + "\"]";
				}
			}
			// 保存日程信息和提醒对象ID(数组字符串json格式)
			mCustomProgressDialog.show();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("token", mTokenWithDb);
			map.put("receiverIDs", receiverIDs);
			map.put("tips", mGson.toJson(mTipsDetail));
			// Both calls share one parameter map. Only the one that matches the customer flag is
			// sent, and the error listener retries that same object.
			final WebApi webTipApi = new WebApi(map, "SaveTips");
			final WebApi webCusTipsApi = new WebApi(map, "SaveTipsOfCustomer");

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					GlobalVar.logger.d(response);
					mCustomProgressDialog.dismiss();
					if (response == null) {
						Toast.makeText(
								TipsDetailActivity.this,
								getResources().getString(R.string.toast_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						ReturnInfo ri = mGson.fromJson(response.toString(),
								ReturnInfo.class);
						if (ri.IsError) {
							Toast.makeText(
									TipsDetailActivity.this,
									getResources().getString(
											R.string.toast_save_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									TipsDetailActivity.this,
									getResources().getString(
											R.string.toast_save_ok),
									Toast.LENGTH_SHORT).show();
							// On success the caller receives the server's status code, its
							// ErrorInfo under "CalPoint", the new ID and the entry's title and
							// begin date.
							Intent intent = new Intent();
							intent.putExtra("TaskStatus", ri.StatusCode);
							intent.putExtra("CalPoint", ri.ErrorInfo);
							intent.putExtra("Title", mTipsDetail.TipsContent);
							intent.putExtra("ID", ri.Id);
							intent.putExtra("Date", mTipsDetail.getBeginTime());
							setResult(RESULT_OK, intent);

							finish();
							overridePendingTransition(R.anim.back_left_in,
									R.anim.back_right_out);
						}
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				// Counts failures across retries. With a TRY_CONNECT_COUNT of 3, the first four
				// errors each retry and the fifth shows the failure toast, so at most five
				// requests are made.
				int count = 0;

				@Override
				public void onErrorResponse(VolleyError error) {
					if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
						Toast.makeText(
								TipsDetailActivity.this,
								getResources().getString(
										R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
						mCustomProgressDialog.cancel();
					} else {
						// 根据是否选中客户提醒功能，进行调用不同的接口
						if (isFromCusManageFlag) {
							webCusTipsApi.requestAgain();
						} else {
							webTipApi.requestAgain();
						}
					}
				}
			};

			// 根据是否选中客户提醒功能，进行调用不同的接口
			if (isFromCusManageFlag) {
				webCusTipsApi.request(listener, errorListener);
			} else {
				webTipApi.request(listener, errorListener);
			}
		}
	}

	/**
	 * 
	 * @Title: getTipsHsByApi
	 * @Description: 按ID获取一个日程记录
	 * @param
	 * @return void 返回类型
	 */
	private void getTipsHsByApi() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", mTokenWithDb);
		param.put("id", mTipsId);
		// Fetches a customer reminder together with its receivers; no error listener is passed.
		WebApi getTipsApi = new WebApi(param, "GetTipsHsInfoByID");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					toastMsg("获取数据失败");
				} else {
					TipsDetailVo vo = mGson.fromJson(response.toString(),
							TipsDetailVo.class);
					if (vo != null) {
						// 根据receiver 生成调用接口的参数
						if (vo.getReceivers() != null
								&& vo.getReceivers().size() > 0) {
							// Builds the JSON array by hand. Receivers a and b give
							// "[\"a\",\"b\",", then the trailing comma is cut and "]" is added.
							// With no receivers, receiverIDs keeps its previous value.
							receiverIDs = "[";
							for (Receiver ele : vo.getReceivers()) {
								receiverIDs = receiverIDs + "\"" + ele.getEE_ID()
										+ "\",";
							}
							receiverIDs = receiverIDs.substring(0,
									receiverIDs.length() - 1);
							receiverIDs = receiverIDs + "]";
						}

						// 显示提醒信息
						mTipsDetail = vo.getTips();
						// A response that carries no record closes the screen.
						if (mTipsDetail == null) {

							finish();
							return;
						}
						// The recordings request from initValue used the requested ID. If the
						// stored record's ID differs, recordings are also fetched for the stored
						// ID.
						if (!mTipsDetail.ID.equals(mTipsId)) {// 录音数据
							getVoiceRec(mTokenWithDb, mTipsDetail.ID);
						}
						// Order matters. The values are filled first, using the record's own
						// PeriodType; next the rows for that type are shown; then the mode's
						// listeners and disabling go on top, and the summary is rebuilt last.
						setViewValue(vo.getReceivers());

						// 设置界面状态(静态的)
						setVisibilityByType(mTipsDetail.PeriodType);

						// 根据Action设置事件
						initOnClickByAction(mOperation);

						// 根据设置的值,设置摘要
						setTipsAbstract();

					}
				}

			}
		};
		getTipsApi.request(listener, null);

	}

	/**
	 * 
	 * @Title: getGetTips
	 * @Description: 按ID获取一个日程记录
	 * @param @param token 口令
	 * @param @param id 日程ID
	 * @return void 返回类型
	 */
	public void getGetTips(final String token, final String id) {
		// Runs on a background thread, making up to TRY_CONNECT_COUNT attempts and stopping at the
		// first non-null result. onPostExecute then fills the form on the UI thread.
		mCustomProgressDialog.show();

		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = new GetTips().getTips(mTokenWithDb, id);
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
				// On failure only the dialog is dismissed, and the form keeps the values initValue
				// gave it.
				if (result != null) {
					mTipsDetail = mGson.fromJson(result.toString(),
							TipsDetail.class);
					setViewValue(null);

					// 设置界面状态(静态的)
					setVisibilityByType(mTipsDetail.PeriodType);
					// 根据Action设置事件
					initOnClickByAction(mOperation);
					// 根据设置的值,设置摘要
					setTipsAbstract();

					Log.i("DEBUG_TIPS", "result=" + result);
				}
			}
		}.execute();
	}

	/**
	 * 
	 * @Title: getVoiceRec
	 * @Description: 根据口令和声音记录ID获取录音
	 * @param @param token 口令
	 * @param @param recId 声音记录ID
	 * @return void 返回类型
	 */
	private void getVoiceRec(final String token, final String recId) {
		// Shares mCustomProgressDialog with the record fetch, so whichever task finishes first
		// dismisses it.
		mCustomProgressDialog.show();

		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = new TempTaskGetVoiceRecAccess().access(token,
							recId);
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
					VoiceRec[] vr = mGson.fromJson(result, VoiceRec[].class);
					int length = vr.length;
					mVoiceRec.clear();
					for (int i = 0; i < length; i++) {
						mVoiceRec.add(vr[i]);
					}
					boolean isEdit = true;
					// Recordings can be changed in add and edit modes; view mode passes false.
					if (Integer.parseInt(mOperation) == 2) {
						isEdit = false;
					}
					// Replaces any earlier player, including mUploadView1 and any player from a
					// previous fetch.
					rl_tips_record_media.removeAllViews();
					mUploadView = new MyMediaPlayUploadView(TipsDetailActivity.this,
							mVoiceRec, isEdit, frg_calendar_month_layout, recId);
					rl_tips_record_media.addView(mUploadView);
				} else {
					Toast.makeText(TipsDetailActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();

				}
			}
		}.execute();
	}

	/**
	 * 
	 * @Title: editTips
	 * @Description: 编辑日程
	 * @param
	 * @return void 返回类型
	 */
	private void editTips() {
		// Runs the setup again in edit mode, which refetches the record and recordings and
		// re-enables the fields; the players are stopped.
		initValue("1");
		if (mUploadView != null) {
			mUploadView.stop();
		}
		if (mUploadView1 != null) {
			mUploadView1.stop();
		}
	}

	/**
	 * 
	 * @Title: deleteTips
	 * @Description: 按日程ID删除一条提醒
	 * @param @param id 日程ID
	 * @return void 返回类型
	 */
	private void deleteTips(final String id) {

		// Uses its own progress dialog instead of the shared one.
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.createDialog(this);
		progressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				TipsManage tipsManage = new TipsManage();
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Passes the current date (yyyy-MM-dd) for all three date arguments and
					// retries up to TRY_CONNECT_COUNT times until a result is non-null.
					result = tipsManage.delete(mTokenWithDb, id, mEntId,
							mEntUserId, DateTimeUtil.getCurrTime("yyyy-MM-dd"),
							DateTimeUtil.getCurrTime("yyyy-MM-dd"),
							DateTimeUtil.getCurrTime("yyyy-MM-dd"));
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result == null) {
					Toast.makeText(TipsDetailActivity.this, getResources().getString(R.string.toast_delete_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError) {
						Toast.makeText(TipsDetailActivity.this, getResources().getString(R.string.toast_delete_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TipsDetailActivity.this, getResources().getString(R.string.toast_delete_success),
								Toast.LENGTH_SHORT).show();
						// Returns the deleted ID to the caller under "TipsId".
						Intent data = new Intent();
						data.putExtra("TipsId", id);
						setResult(RESULT_OK, data);
						finish();
					}
				}
			}
		}.execute();

	}

	/**
	 * 
	 * @Description: 根据ID删除一条提醒记录
	 * @param id 提醒ID
	 * @return void 返回类型
	 */
	private void deleteTipsForRemind(String id) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("id", id);
		// Removes a customer reminder by ID through the RemoveTips call; no error listener is
		// passed.
		WebApi deleteApi = new WebApi(params, "RemoveTips");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Any non-null response closes the screen, whether the delete succeeded or not,
				// and unlike deleteTips no result is set.
				if (response != null) {
					ReturnInfo ri = new Gson().fromJson(response.toString(),
							ReturnInfo.class);
					if (ri.IsError) {
						toastMsg(R.string.toast_delete_fail);
					} else {
						toastMsg(R.string.toast_delete_success);
					}
					finish();
				}
			}
		};
		deleteApi.request(listener, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both players are stopped and then released through onRecover.
		if (mUploadView1 != null) {
			mUploadView1.stop();
			mUploadView1.onRecover();
		}
		if (mUploadView != null) {
			mUploadView.stop();
			mUploadView.onRecover();
		}
		mDestroyed = true;

	}

	// 日程销毁状态的返回
	public boolean hasDestroyed() {
		// True once onDestroy has run.
		return mDestroyed;
	}

	/**
	 * Watcher attached to the TextViews that pickers fill; it rebuilds the summary after a picker
	 * writes a new value.
	 */
	class myTextWatch implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			setTipsAbstract();
		}

	}
}
