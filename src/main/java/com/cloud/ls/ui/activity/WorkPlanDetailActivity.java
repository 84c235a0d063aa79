/*
 * Shows one work plan and lets the user add a new one, edit it, supervise it or assess it. Intent
 * extras pick the mode in init, and targetType (1, 2, 4, 8 or 16) decides which year, period and
 * week rows appear and how the begin–end range is filled. A plan with an id is loaded by
 * getDetailById; initViewData then fills the fields, getFilesList fetches its attachments, and
 * initOperato wires the bottom button. Saving copies the fields into the shared planDetail and
 * sends it with the item list to SaveKeyTarget, while supervising and assessing post to
 * SupervisionTarget. The picker dialogs and the child screens' results change planDetail, list and
 * the period fields between those steps.
 */
package com.cloud.ls.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.adapter.workplan.WorkPlanListAdapter;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.api.WebApiV2;
import com.android.volley.Response;
import com.cloud.ls.api.volley.SingleRequestQueue;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.workplan.WorkPlanDetail;
import com.cloud.ls.bean.workplan.WorkPlanDetailVo;
import com.cloud.ls.bean.workplan.WorkPlanListItem;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.datetimepicker.DateTimePicker;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.WorkPlanUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views route their clicks to onClick through this listener; only btn_back has its own, and
 * initOperato may give btn_operato its own as well.
 */
public class WorkPlanDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "WorkPlanDetailActivity";
	/**
	 * Keys for the extras read in init; DETAIL_LIST_INDEX is read back from an EDIT_PLAN_DETAIL
	 * result instead.
	 */
	public static final String WORK_PLAN_ID = "workPlanId";
	public static final String WORK_PLAN_CAN_EDIT = "work_plan_can_edit";
	public static final String WORK_PLAN_TARGET_TYPE = "work_plan_target_type";
	public static final String WORK_PLAN_ADD = "work_plan_add";
	public static final String SUPERVISE_WORK_PLAN = "supervise_work_plan";
	public static final String ASSESS_WORK_PLAN = "assess_work_plan";
	public static final String DETAIL_LIST_INDEX = "detail_list_index";

	/**
	 * Request codes for the detail item screen; onActivityResult tells them apart from the
	 * employee picker codes 1 and 2 and the file screen code 153.
	 */
	public static final int EDIT_PLAN_DETAIL = 4;
	public static final int ADD_PLAN_DETAIL = 3;

	/**
	 * Passed as the tag to selectEmp, so the picked Employee is stored as auditor or supervisor in
	 * onActivityResult.
	 */
	private static final int SELECT_AUDIT_PERSON = 1;
	private static final int SELECT_ASSESS_PERSON = 2;

	private TextView tv_title;

	private EditText et_plan_type;
	private EditText et_plan_status;
	private EditText et_plan_start_end_time;
	private EditText et_plan_duty_person;
	private EditText et_plan_audit_person;
	private EditText et_plan_assess_person;
	private EditText et_plan_explain;
	private EditText et_plan_slelct_year;
	private EditText et_plan_select_week;
	private EditText et_self_comment;
	private EditText et_assess_grade;
	private EditText et_assess_comment;

	private RelativeLayout ll_plan_audit_person;
	private RelativeLayout ll_plan_assess_person;

	private LinearLayout ll_plan_status;

	/**
	 * When true, btn_operato saves instead of opening the operations dialog; it comes from the
	 * intent or is turned on by choosing edit.
	 */
	private boolean canEdit = false;
	private boolean isAddPlan = false;
	private String workPlanId;
	/**
	 * 0 means no type chosen yet; otherwise one of 1, 2, 4, 8 or 16, set from the intent or as 1
	 * << which in initTypeDialog.
	 */
	private int targetType = 0;
	private boolean isSupervise = false;
	private boolean isAssess = false;
	private boolean isEdit = false;

	private Button btn_back;
	private Button btn_operato;
	private Button btn_add_plan_item;
	/**
	 * Attachments from GetFilesByRecID, or the list returned by the file screen under request 153;
	 * it is handed on to the file screens.
	 */
	private ArrayList<Files> fileList;
	/**
	 * Built in initOperato only after the file list arrives, so until then a view-mode tap on
	 * btn_operato shows nothing.
	 */
	private AlertDialog.Builder btnBuilder;
	/**
	 * list data
	 */
	private List<WorkPlanListItem> list;
	/**
	 * A new object with a generated ID in add mode, replaced by the server's detail in
	 * initViewData; the picker dialogs write targetIndex into it.
	 */
	private WorkPlanDetail planDetail;
	private ListView lv_plan_detail;
	private Button btn_pass_supervise;

	private RelativeLayout ll_plan_type;

	private LinearLayout ll_sup_and_assess;
	private LinearLayout ll_sup_and_score;
	private Button btn_finish_assess;
	private LinearLayout ll_assess_and_score;
	private LinearLayout ll_assess_score;
	private CheckBox checkbox;
	private RelativeLayout ll_plan_select_week;
	private RelativeLayout ll_plan_slelct_year;
	private RelativeLayout ll_plan_select_time_bucket;
	private EditText et_select_time_bucket;
	private TextView tv_select_time_bucket;
	private ImageView iv_file;

	private AlertDialog.Builder timeBuilder;
	/**
	 * Week labels built by initWeekStrArr for the week picker.
	 */
	private String[] timeBucketForWeek;
	/**
	 * Period labels for the current type; the chosen index plus one is the period number.
	 */
	private String[] timeBucket;
	/**
	 * Set from the employee picker; savePlan copies it into the supervision fields only when it is
	 * not null.
	 */
	private Employee assessEmp;
	private Employee auditEmp;
	/**
	 * Whole server response; unLockWidget(true) reads its detail and item list again, so editing
	 * needs a loaded plan.
	 */
	private WorkPlanDetailVo wpdv;
	private WorkPlanListAdapter wpdAdapter;
	/**
	 * 1-based period number, defaulting to the current month; it becomes the part before the dot
	 * in targetIndex.
	 */
	private int yearOrQuarterOrMonthFlag = Calendar.getInstance().get(
			Calendar.MONTH) + 1;
	private View v_time;
	private View v_year;
	private View v_week;
	/**
	 * Day of the month of the first week's start, from getDayOfMondayForMonth; week i starts on
	 * this day plus 7 * i. Being static, it is shared by all instances of the activity.
	 */
	private static int firstDayForWeekForMonth = 0;
	/**
	 * 1-based week picked in the week dialog, 0 until one is picked, so picking a period first
	 * gives a targetIndex like "5.0".
	 */
	private int weekFlag = 0;
	/**
	 * 1-based month used for the week date sums; the period dialog sets it to the picked index
	 * plus one.
	 */
	private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

	/**
	 * Clears the date range whenever the year text is about to change, so any range set before a
	 * later year change is wiped and must be set again; for yearly plans it is filled again for
	 * the whole new year.
	 */
	TextWatcher yearTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Setting the range text does not fire this watcher, because the watcher is only on
			// the year field.
			et_plan_start_end_time.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Skipped while the year is empty; year text Y gives the range Y-01-01 to Y-12-31.
			if (targetType == 1 && s.length() > 0) {
				et_plan_start_end_time.setText(WorkPlanUtils.handleSETime(
						s + "-01-01", s + "-12-31", true));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_work_plan_detail);
		// initView must run first, because init reads and changes the views it looks up.
		initView();
		init();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_select_time_bucket = (TextView) findViewById(R.id.tv_select_time_bucket);
		et_plan_type = (EditText) findViewById(R.id.et_plan_type);
		et_plan_status = (EditText) findViewById(R.id.et_plan_status);
		et_plan_start_end_time = (EditText) findViewById(R.id.et_plan_start_end_time);
		et_plan_duty_person = (EditText) findViewById(R.id.et_plan_duty_person);
		et_plan_audit_person = (EditText) findViewById(R.id.et_plan_audit_person);
		et_plan_assess_person = (EditText) findViewById(R.id.et_plan_assess_person);
		et_plan_explain = (EditText) findViewById(R.id.et_plan_explain);
		et_self_comment = (EditText) findViewById(R.id.et_self_comment);
		et_assess_grade = (EditText) findViewById(R.id.et_assess_grade);
		et_assess_comment = (EditText) findViewById(R.id.et_assess_comment);

		lv_plan_detail = (ListView) findViewById(R.id.lv_plan_detail);

		et_plan_slelct_year = (EditText) findViewById(R.id.et_plan_slelct_year);
		et_select_time_bucket = (EditText) findViewById(R.id.et_select_time_bucket);
		et_plan_select_week = (EditText) findViewById(R.id.et_plan_select_week);

		ll_plan_slelct_year = (RelativeLayout) findViewById(R.id.ll_plan_slelct_year);
		ll_plan_select_time_bucket = (RelativeLayout) findViewById(R.id.ll_plan_select_time_bucket);
		ll_plan_select_week = (RelativeLayout) findViewById(R.id.ll_plan_select_week);

		ll_sup_and_assess = (LinearLayout) findViewById(R.id.ll_sup_and_assess);
		ll_sup_and_score = (LinearLayout) findViewById(R.id.ll_sup_and_score);

		ll_plan_status = (LinearLayout) findViewById(R.id.ll_plan_status);

		ll_plan_assess_person = (RelativeLayout) findViewById(R.id.ll_plan_assess_person);
		ll_plan_audit_person = (RelativeLayout) findViewById(R.id.ll_plan_audit_person);
		ll_plan_type = (RelativeLayout) findViewById(R.id.ll_plan_type);

		ll_assess_score = (LinearLayout) findViewById(R.id.ll_assess_score);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_operato = (Button) findViewById(R.id.btn_operato);
		btn_add_plan_item = (Button) findViewById(R.id.btn_add_plan_item);
		btn_pass_supervise = (Button) findViewById(R.id.btn_pass_supervise);
		btn_finish_assess = (Button) findViewById(R.id.btn_finish_assess);

		ll_assess_and_score = (LinearLayout) findViewById(R.id.ll_assess_and_score);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		iv_file = (ImageView) findViewById(R.id.iv_file);

		v_year = findViewById(R.id.v_year);
		v_time = findViewById(R.id.v_time);
		v_week = findViewById(R.id.v_week);

		ll_plan_slelct_year.setOnClickListener(this);
		ll_plan_select_time_bucket.setOnClickListener(this);
		ll_plan_select_week.setOnClickListener(this);
		btn_add_plan_item.setOnClickListener(this);
		iv_file.setOnClickListener(this);
		ll_plan_type.setOnClickListener(this);
		btn_pass_supervise.setOnClickListener(this);
		btn_finish_assess.setOnClickListener(this);

		et_plan_slelct_year.addTextChangedListener(yearTextWatcher);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		btn_operato.setOnClickListener(this);
	}

	private void init() {
		Intent intent = getIntent();
		workPlanId = intent.getStringExtra(WORK_PLAN_ID);
		// Missing extras fall back to view-only, type 0, not adding, not supervising and not
		// assessing.
		canEdit = intent.getBooleanExtra(WORK_PLAN_CAN_EDIT, false);
		targetType = intent.getIntExtra(WORK_PLAN_TARGET_TYPE, 0);
		isAddPlan = intent.getBooleanExtra(WORK_PLAN_ADD, false);
		isSupervise = intent.getBooleanExtra(SUPERVISE_WORK_PLAN, false);
		isAssess = intent.getBooleanExtra(ASSESS_WORK_PLAN, false);

		// Starts in view-only mode; the add, supervise and assess branches below then open or
		// close parts of it, so their order decides the final listeners.
		lockWidget();
		// planDetail is still null in add mode at this point, so controlShowView only fills the
		// fields and does not write a targetIndex.
		controlShowView(targetType);
		// With no type passed, the type field is left empty so the user has to pick one through
		// ll_plan_type.
		if (targetType == 0) {
			et_plan_type.setText("");
			et_plan_type.setHint("请选择");
		}
		if (isAddPlan) {
			// 添加
			btn_operato.setText(R.string.btn_done);
			planDetail = new WorkPlanDetail();
			// The new plan gets its ID on the device, so iv_file can attach files to it before it
			// is first saved.
			planDetail.setID(GUIDCreator.generate());
			// false skips the edit branch, which would read wpdv, and that is still null when
			// adding.
			unLockWidget(false);

			if (targetType != 0) {
				et_plan_type.setText(WorkPlanUtils.handleTargetType(targetType));
			}

			// Setting the year fires yearTextWatcher, which clears the date range that controlShowView filled
			// just above and fills it again for yearly plans.
			et_plan_slelct_year.setText(Calendar.getInstance().get(
					Calendar.YEAR)
					+ "");
			// mName is the signed-in user's name; savePlan also writes it as the responsible
			// person.
			et_plan_duty_person.setText(mName);
		}
		// Runs after the add branch, so in supervise or assess mode the picker rows are locked
		// again.
		if (isSupervise) {
			unLockWidgetForSupervise();
			tv_title.setText("工作计划审核");
		}
		if (isAssess) {
			unLockWidgetForAssess();
			tv_title.setText("工作计划评估");
		}

		// A type passed in by the caller cannot be changed on this screen.
		if (targetType != 0) {
			ll_plan_type.setFocusableInTouchMode(false);
			ll_plan_type.setEnabled(false);
		}

		// Only a plan with an id is fetched; without one the screen stays as set up above.
		if (!TextUtils.isEmpty(workPlanId)) {
			getDetailById();
		}

	}

	private void controlShowView(int targetType) {
		// This switch only shows rows and never hides them, so after a type change rows shown for
		// an earlier type stay visible.
		switch (targetType) {

		case 1:
			ll_plan_slelct_year.setVisibility(View.VISIBLE);
			v_year.setVisibility(View.VISIBLE);
			et_plan_start_end_time.setText(WorkPlanUtils.handleSETime(
					Calendar.getInstance().get(Calendar.YEAR) + "-01-01",
					Calendar.getInstance().get(Calendar.YEAR) + "-12-31", true));
			break;
		case 2:
		case 4:
		case 8:
			ll_plan_slelct_year.setVisibility(View.VISIBLE);
			v_year.setVisibility(View.VISIBLE);
			ll_plan_select_time_bucket.setVisibility(View.VISIBLE);
			v_time.setVisibility(View.VISIBLE);
			timeBucket = new String[] {};
			break;
		case 16:
			ll_plan_slelct_year.setVisibility(View.VISIBLE);
			v_year.setVisibility(View.VISIBLE);
			ll_plan_select_time_bucket.setVisibility(View.VISIBLE);
			v_time.setVisibility(View.VISIBLE);
			ll_plan_select_week.setVisibility(View.VISIBLE);
			v_week.setVisibility(View.VISIBLE);
			break;
		}

		// This switch fills the defaults from today's date: the period label, the range and, if
		// planDetail exists, targetIndex.
		switch (targetType) {
		case 2:
			timeBucket = getResources().getStringArray(
					R.array.work_plan_time_bucket_half_year);
			int indexH = 1;
			// indexH is 1 for months 1 to 6 and 2 for months 7 to 12; in month 8 it is 2, so label
			// timeBucket[1] and targetIndex "2" are used.
			indexH = (Calendar.getInstance().get(Calendar.MONTH) + 1) > 6 ? ++indexH
					: indexH;
			if ((Calendar.getInstance().get(Calendar.MONTH) + 1) > 6) {
				et_select_time_bucket.setText(timeBucket[1]);
			} else {
				et_select_time_bucket.setText(timeBucket[0]);
			}
			if (null != planDetail) {
				planDetail.setTargetIndex(indexH + "");
			}

			et_plan_start_end_time.setText(WorkPlanUtils.getHalfYearDate(indexH,
					Calendar.getInstance().get(Calendar.YEAR) + ""));
			break;
		case 4:
			timeBucket = getResources().getStringArray(
					R.array.work_plan_time_bucket_quarter);
			int indexQ = 0;
			// 月份从 1 开始计算所属季度
			switch (Calendar.getInstance().get(Calendar.MONTH) + 1) {
			case 1:
			case 2:
			case 3:
				indexQ = 0;
				break;
			case 4:
			case 5:
			case 6:
				indexQ = 1;
				break;
			case 7:
			case 8:
			case 9:
				indexQ = 2;
				break;
			case 10:
			case 11:
			case 12:
				indexQ = 3;
				break;
			}
			if (null != planDetail) {
				planDetail.setTargetIndex((indexQ + 1) + "");
			}
			et_select_time_bucket.setText(timeBucket[indexQ]);
			et_plan_start_end_time.setText(WorkPlanUtils.getQuarterDate(indexQ + 1,
					Calendar.getInstance().get(Calendar.YEAR) + ""));
			break;
		case 16:
		case 8:
			timeBucket = getResources().getStringArray(
					R.array.work_plan_time_bucket_month_and_week);
			// Calendar.MONTH is 0-based, so it indexes the month labels directly; the array needs
			// one entry per month.
			et_select_time_bucket.setText(timeBucket[Calendar.getInstance()
					.get(Calendar.MONTH)]);
			// Builds the week labels for the current month; for type 8 no range is filled here.
			initWeekStrArr(Calendar.getInstance());
			break;

		}
	}

	/**
	 * 把从服务器中获取到的数据设置到UI上
	 */
	private void initViewData() {
		// The status map is loaded here, before it is looked up for the status field below.
		WorkPlanUtils.initStatusMap(WorkPlanDetailActivity.this);
		list = wpdv.getList();
		final WorkPlanDetail wpd = wpdv.getDetail();
		// From now on saving, file actions and the dialogs all work on the server's detail and its
		// ID.
		this.planDetail = wpd;
		wpdAdapter = new WorkPlanListAdapter(WorkPlanDetailActivity.this,
				wpdv.getList(), false, false, false);
		if (isAssess) {
			// The assess view uses an adapter whose last constructor flag is true; every other
			// mode passes false.
			wpdAdapter = new WorkPlanListAdapter(WorkPlanDetailActivity.this,
					wpdv.getList(), false, false, true);
		}
		lv_plan_detail.setAdapter(wpdAdapter);
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_plan_detail);

		// The year goes in before the date range is set further down, because setting the year
		// clears the range through yearTextWatcher.
		et_plan_slelct_year.setText(wpd.getYEAR() + "");
		if (targetType == 16) {
			// The week number is the text after the dot in targetIndex; "5.3" shows week 3, and a
			// value with no dot shows whole, since indexOf returns -1.
			et_plan_select_week.setText("第"
					+ wpd.getTargetIndex().substring(
							wpd.getTargetIndex().indexOf(".") + 1) + "周");
		}
		et_plan_type.setText(WorkPlanUtils.handleTargetType(wpd
				.getTargetType()));
		et_plan_status.setText(WorkPlanUtils.getStatusMap().get(
				Integer.valueOf(wpd.getStatus())));
		et_plan_start_end_time.setText(WorkPlanUtils.handleSETime(
				wpd.getBeginDate(), wpd.getEndDate(), true));
		et_select_time_bucket.setText(WorkPlanUtils.handleTime(
				wpd.getTargetType(), wpd.getTargetIndex(), wpd.getYEAR()));
		et_plan_duty_person.setText(wpd.getResponseperson());
		et_plan_audit_person.setText(wpd.getAuditor());
		et_plan_assess_person.setText(wpd.getSupervision());
		et_plan_explain.setText(wpd.getTargetSpeciffication());
		// Joining with "" makes a score of 0 show as "0".
		et_assess_grade.setText(wpd.getSuperviseScore() + "");
		et_self_comment.setText(wpd.getSelfJudgement());
		et_assess_comment.setText(wpd.getEvaluatorJudgement());

		// The attachments are fetched only once the detail is known, because initOperato needs
		// both.
		getFilesList(wpd);

	}

	/**
	 * 当获取到文件列表之后设置底部的操作按钮
	 */
	private void initOperato(final WorkPlanDetail detail, String fileText) {
		// 当当前登录的用户为工作计划中的审核人或者监督人，或计划已结束、待评估时，不进入操作，直接查看附件
		if (mName.equals(detail.getSupervision())
				|| mName.equals(detail.getAuditor())
				|| WorkPlanUtils.statusIsEnd(detail.getStatus())
				|| WorkPlanUtils.handleStatus(WorkPlanDetailActivity.this,
						detail.getStatus()).equals("待评估")) {
			// This listener replaces the activity one, so in this state the button only opens the
			// attachments and never saves or shows the dialog.
			btn_operato.setText(fileText);
			btn_operato.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startToFile(detail.getID());
				}
			});
		} else {
			// Stays null for any status label other than the two checked below.
			String[] item = null;
			if (WorkPlanUtils.handleStatus(WorkPlanDetailActivity.this,
					detail.getStatus()).equals("待审核")) {
				item = getResources().getStringArray(
						R.array.work_plan_operato_for_c);
			} else if (WorkPlanUtils.handleStatus(WorkPlanDetailActivity.this,
					detail.getStatus()).equals("未完成")) {
				item = getResources().getStringArray(
						R.array.work_plan_operato_for_unfinished);
			}
			// tempItem is the same array as item, so the changed last entry below is also what the
			// click handler sees.
			final String[] tempItem = item;
			// The dialog is only built when fileText has text; otherwise btnBuilder keeps its
			// earlier value.
			if (!TextUtils.isEmpty(fileText)) {
				// 把文件按钮的文字写做操作列表的最后一项，查看附件
				item[item.length - 1] = "查看" + fileText;
				btnBuilder = DialogUtils
						.getAlertDialog(WorkPlanDetailActivity.this, true)
						.setTitle(
								getResources().getString(
										R.string.title_select_operations))
						.setItems(item, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Entry 0 edits, entry 1 deletes, and entry 2 adds a follow-up
								// item when its text is 计划跟进, otherwise it opens the attachments.
								switch (which) {
								case 0:
									// 编辑
									unLockWidget(true);
									break;
								case 1:
									// 删除
									deletePlan(detail.getID());
									break;
								case 2:
									if (tempItem[which].equals("计划跟进")) {
										startToAddItem(true);
									} else {
										startToFile(detail.getID());
									}
									break;
								}
							}
						});
			}
		}

	}

	private void initDialog(final boolean isSelectWeek) {
		// The builder is made once and reused; its title and items are set again on every call.
		if (null == timeBuilder)
			timeBuilder = DialogUtils.getAlertDialog(
					WorkPlanDetailActivity.this, true);
		timeBuilder.setTitle(R.string.tv_select);
		if (isSelectWeek) {
			timeBuilder.setItems(timeBucketForWeek,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							et_plan_select_week.setText(timeBucketForWeek[which]);
							// Stored 1-based; the period branch also uses it to build targetIndex.
							weekFlag = which + 1;
							if (targetType == 16) {
								// Type 16 stores "month.week", so month 5 with the third week
								// gives "5.3"; other types store the period number alone.
								planDetail
										.setTargetIndex(yearOrQuarterOrMonthFlag
												+ "." + weekFlag);
							} else {
								planDetail
										.setTargetIndex(yearOrQuarterOrMonthFlag
												+ "");
							}

							// With the first day at 4 and the second week picked (which 1), the
							// days run from 4 + 7 = 11 to 4 + 14 - 1 = 17.
							int firstDayForWeek = firstDayForWeekForMonth
									+ which * 7;
							int lastDayForWeek = firstDayForWeekForMonth
									+ (which + 1) * 7 - 1;
							// The start date uses the calendar's current year, the month field and
							// the computed first day; the end date comes from getEndDate with the
							// last day and month.
							String startDate = DateTimePickerUtils
									.changeDateFormat(Calendar.getInstance()
											.get(Calendar.YEAR), month,
											firstDayForWeek);
							String endDate = WorkPlanUtils.getEndDate(
									lastDayForWeek, month);
							et_plan_start_end_time
									.setText(WorkPlanUtils.handleSETime(
											startDate, endDate, true));
						}
					});
		} else {
			timeBuilder.setItems(timeBucket,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							month = which + 1;
							et_select_time_bucket.setText(timeBucket[which]);
							yearOrQuarterOrMonthFlag = which + 1;
							// The week offset is worked out again for the new month, before any
							// week is picked.
							firstDayForWeekForMonth = WorkPlanUtils
									.getDayOfMondayForMonth(month);
							// Written as "period.week" for every type, using whatever weekFlag
							// already holds.
							planDetail.setTargetIndex(yearOrQuarterOrMonthFlag
									+ "." + weekFlag);
							Calendar c = Calendar.getInstance();
							// The day is set to 1 before the month; starting from a late day,
							// setting a shorter month would roll the lenient Calendar into the
							// next month.
							c.set(Calendar.DAY_OF_MONTH, 1);
							c.set(Calendar.MONTH, month - 1);
							if (targetType == 16) {
								// Type 16 rebuilds the week labels and clears the range, which is
								// set again once a week is picked.
								initWeekStrArr(c);
								et_plan_start_end_time.setText("");
							} else if (targetType == 4) {
								et_plan_start_end_time.setText(WorkPlanUtils
										.getQuarterDate(which + 1,
												et_plan_slelct_year.getText()
														.toString()));
							} else if (targetType == 2) {
								et_plan_start_end_time.setText(WorkPlanUtils
										.getHalfYearDate(which + 1,
												et_plan_slelct_year.getText()
														.toString()));
							} else {
								// Month plans run from day 1 to the month's last day; April gives
								// days 1 to 30. The year field must hold digits here, because
								// Integer.valueOf parses it.
								String startDate = DateTimePickerUtils
										.changeDateFormat(Integer
												.valueOf(et_plan_slelct_year
														.getText().toString()),
												yearOrQuarterOrMonthFlag, 1);
								String endDate = DateTimePickerUtils
										.changeDateFormat(Integer
												.valueOf(et_plan_slelct_year
														.getText().toString()),
												yearOrQuarterOrMonthFlag,
												c.getActualMaximum(Calendar.DAY_OF_MONTH));
								et_plan_start_end_time.setText(WorkPlanUtils
										.handleSETime(startDate, endDate, true));
							}
						}
					});
		}
		timeBuilder.show();
	}

	/**
	 * 选择计划类型
	 */
	private void initTypeDialog() {
		String[] items = getResources().getStringArray(R.array.work_plan_type);
		final List<String> strArr = new ArrayList<>();
		// The first entry of the type array is left out, so the list shown starts at array index
		// 1.
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				strArr.add(items[i]);
			}
		}
		items = new String[strArr.size()];
		items = strArr.toArray(items);
		DialogUtils
				.getAlertDialog(WorkPlanDetailActivity.this, true)
				.setTitle(R.string.tv_select)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_plan_type.setText(strArr.get(which));
						// Shown index 0 maps to 1, 1 to 2, 2 to 4, 3 to 8 and 4 to 16, so picking
						// the third entry makes targetType 4.
						if (which > 0) {
							targetType = 1 << which;
						} else {
							targetType = 1;
						}
						// Shows the rows for the new type and fills its default period and range.
						controlShowView(targetType);
					}
				}).create().show();

	}

	/**
	 * 锁定控件,用于查看详情
	 */
	private void lockWidget() {
		v_time.setVisibility(View.VISIBLE);
		tv_select_time_bucket.setText("计划时段");
		ll_sup_and_assess.setVisibility(View.GONE);
		ll_plan_select_time_bucket.setVisibility(View.VISIBLE);
		ll_sup_and_assess.setVisibility(View.VISIBLE);
		checkbox.setVisibility(View.GONE);
		ll_assess_score.setVisibility(View.VISIBLE);

		// Removing the listeners makes the picker rows do nothing on tap; unLockWidget and the add
		// mode set them back.
		ll_plan_select_time_bucket.setOnClickListener(null);
		ll_plan_slelct_year.setOnClickListener(null);
		ll_plan_select_week.setOnClickListener(null);
		ll_plan_assess_person.setOnClickListener(null);
		ll_plan_audit_person.setOnClickListener(null);
	}

	/**
	 * 解锁控件，用于添加或编辑
	 */
	private void unLockWidget(boolean isEdit) {
		if (isEdit) {
			btn_operato.setText(R.string.btn_done);
			// Reads the loaded response again, so this branch is only taken after getDetailById
			// has returned.
			planDetail = wpdv.getDetail();
			list = wpdv.getList();
			if (null != wpdAdapter)
				wpdAdapter.changeEditStatus(true, true, false);
			canEdit = true;
			ll_sup_and_assess.setVisibility(View.GONE);
		}

		// Hides the status row and shows the add-item button for both adding and editing.
		ll_plan_status.setVisibility(View.GONE);
		btn_add_plan_item.setVisibility(View.VISIBLE);

		ll_plan_select_time_bucket.setOnClickListener(this);
		ll_plan_slelct_year.setOnClickListener(this);
		ll_plan_select_week.setOnClickListener(this);
		ll_plan_assess_person.setOnClickListener(this);
		ll_plan_audit_person.setOnClickListener(this);

		et_plan_audit_person.setEnabled(true);
		et_plan_assess_person.setEnabled(true);
		et_assess_comment.setEnabled(true);
		et_self_comment.setEnabled(true);
		et_assess_grade.setEnabled(true);
		et_plan_explain.setEnabled(true);
		et_plan_explain.setFocusableInTouchMode(true);
	}

	/**
	 * 锁定控件，用于监督计划
	 */
	private void unLockWidgetForSupervise() {
		// The checkbox state becomes the result that supervisePlan sends.
		checkbox.setVisibility(View.VISIBLE);
		ll_plan_select_time_bucket.setOnClickListener(null);
		ll_plan_slelct_year.setOnClickListener(null);
		ll_plan_select_week.setOnClickListener(null);
		ll_plan_assess_person.setOnClickListener(null);
		ll_plan_audit_person.setOnClickListener(null);
		ll_sup_and_assess.setVisibility(View.VISIBLE);
		ll_sup_and_score.setVisibility(View.VISIBLE);
		ll_assess_and_score.setVisibility(View.GONE);
		btn_pass_supervise.setVisibility(View.VISIBLE);
	}

	/**
	 * 锁定控件，用于评估计划
	 */
	private void unLockWidgetForAssess() {
		// Only the assess comment and grade become editable; every picker stays locked.
		ll_plan_select_time_bucket.setOnClickListener(null);
		ll_plan_slelct_year.setOnClickListener(null);
		ll_plan_select_week.setOnClickListener(null);
		ll_plan_assess_person.setOnClickListener(null);
		ll_plan_audit_person.setOnClickListener(null);
		ll_sup_and_assess.setVisibility(View.VISIBLE);
		ll_sup_and_score.setVisibility(View.GONE);
		ll_assess_and_score.setVisibility(View.VISIBLE);
		et_assess_comment.setEnabled(true);
		et_assess_comment.setFocusableInTouchMode(true);
		et_assess_grade.setEnabled(true);
		et_assess_grade.setFocusableInTouchMode(true);
		btn_finish_assess.setVisibility(View.VISIBLE);
	}

	/**
	 * 提交之前检查数据
	 */
	private boolean checkInput() {
		// Needs a type, a period unless the plan is yearly, a week for type 16, a supervisor and
		// an explanation; the auditor is not required.
		if (TextUtils.isEmpty(et_plan_type.getText().toString())
				|| (!(targetType == 1) && TextUtils
						.isEmpty(et_select_time_bucket.getText().toString()))
				|| (targetType == 16 && TextUtils
						.isEmpty(et_plan_select_week.getText().toString()))
				|| TextUtils
						.isEmpty(et_plan_assess_person.getText().toString())
				|| TextUtils.isEmpty(et_plan_explain.getText().toString())) {
			return false;
		}
		return true;
	}

	private void getDetailById() {
		HashMap<String, Object> param = new HashMap<>();
		param.put("token", mTokenWithDb);
		param.put("targetID", workPlanId);
		WebApiV2 getDetailApi = new WebApiV2(param, "GetTargetDetail",
				WorkPlanDetailActivity.this);
		// The reply is mapped onto WorkPlanDetailVo; no error listener is passed, so the screen
		// stays as it is if the request fails.
		getDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i(response.toString());
				wpdv = mGson.fromJson(response.toString(),
						WorkPlanDetailVo.class);
				// initViewData runs only for a parsed response, since it reads wpdv directly.
				if (null != wpdv) {
					initViewData();
				}
			}
		}, null, TAG);
	}

	private void getFilesList(final WorkPlanDetail detail) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("recId", detail.getID());
		map.put("entId", mEntId);

		// Uses the older WebApi array request, because this endpoint answers with a JSON array.
		WebApi getFileApi = new WebApi(map, "GetFilesByRecID", true);
		getFileApi.arrayRequest(new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				if (null != response) {
					fileList = mGson.fromJson(response.toString(),
							new TypeToken<ArrayList<Files>>() {
							}.getType());
					String fileText = getResources().getString(R.string.btn_file);
					// With three files the label becomes the button text followed by "(3)".
					if (null != fileList && fileList.size() > 0) {
						fileText += "(" + fileList.size() + ")";
					}
					// Only runs when the response is not null, so without a reply btn_operato
					// keeps its default behaviour.
					initOperato(detail, fileText);
				}
			}
		}, null);
	}

	/**
	 * when user press done button to save plan
	 */
	private void savePlan() {
		if (!checkInput()) {
			toastMsg(R.string.tv_plese_input_plan_information);
		} else {
			// auditEmp fills the auditor fields and assessEmp fills the supervision fields.
			if (null != auditEmp) {
				planDetail.setAuditor(auditEmp.Name);
				planDetail.setAuditorID(auditEmp.ID);
			}
			if (null != assessEmp) {
				planDetail.setSupervision(assessEmp.Name);
				planDetail.setSupervisionID(assessEmp.ID);
			}
			planDetail.setOperator(mName);// 操作者
		
			// The responsible person is always the signed-in user, whoever created the plan.
			planDetail.setResponseperson(mName);// 负责人
			planDetail.setEeID(mEntUserId);//eeId
			// The year field must hold digits here, because Integer.valueOf parses it.
			planDetail.setYEAR(Integer.valueOf(et_plan_slelct_year.getText()
					.toString()));
			// The range text is split on " 至 "; with no separator the begin and end dates keep
			// their earlier values.
			String[] time = et_plan_start_end_time.getText().toString()
					.split(" 至 ");
			if (time.length > 1) {
				planDetail.setBeginDate(time[0]);
				planDetail.setEndDate(time[1]);
			}

			planDetail.setTargetSpeciffication(et_plan_explain.getText()
					.toString());
			planDetail.setTargetType(targetType);

			HashMap<String, Object> param = new HashMap<>();
			param.put("token", mTokenWithDb);
			param.put("keyTarget", mGson.toJson(planDetail));
			// An empty list is sent as "[]" rather than null.
			if (null == list)
				list = new ArrayList<>();
			param.put("detailList", mGson.toJson(list));
			param.put("eeId", mEntUserId);
			param.put("entId", mEntId);

			WebApiV2 saveApi = new WebApiV2(param, "SaveKeyTarget",
					WorkPlanDetailActivity.this);
			saveApi.request(new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					GlobalVar.logger.i(response.toString());
					// Only replies with an ErrorInfo key are handled; success closes the screen,
					// and a parse error is only printed.
					if (response.has("ErrorInfo")) {
						boolean IsError;
						try {
							IsError = response.getBoolean("IsError");
							if (!IsError) {
								toastMsg("保存成功");
								finish();
							} else {
								toastMsg(response.getString("ErrorInfo"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, null, TAG);
		}
	}

	/**
	 * 监督计划
	 */
	private void supervisePlan() {
		HashMap<String, Object> param = new HashMap<>();
		param.put("token", mTokenWithDb);
		param.put("keytargetId", workPlanId);
		// 1 is sent when the checkbox is ticked and 2 when it is not.
		param.put("result", checkbox.isChecked() ? 1 : 2);
		param.put("eeId", mEntUserId);
		WebApiV2 supervisePlanApi = new WebApiV2(param, "SupervisionTarget",
				WorkPlanDetailActivity.this);
		supervisePlanApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (null != response) {
					ReturnInfo ri = mGson.fromJson(response.toString(),
							ReturnInfo.class);
					if (ri.IsError) {
						toastMsg(ri.ErrorInfo);
					} else {
						toastMsg("审核完成");
					}
					// The screen closes after the reply whether or not the server reported an
					// error.
					finish();
				}

			}
		}, null, TAG);
	}

	/**
	 * 评估计划
	 */
	private void assessPlan() {
		// The grade must be an integer from 1 to 3; anything outside that range only shows a
		// message.
		if (TextUtils.isEmpty(et_assess_grade.getText().toString())) {
			toastMsg("请填写评估评分");
		} else if (Integer.valueOf(et_assess_grade.getText().toString()) < 1
				|| Integer.valueOf(et_assess_grade.getText().toString()) > 3) {
			toastMsg("请填写正确的评估评分");
		} else {
			planDetail.setSuperviseScore(Integer.valueOf(et_assess_grade
					.getText().toString()));
			planDetail.setEvaluatorJudgement(et_assess_comment.getText()
					.toString());
			// The current user is stored in the auditor fields of the plan being assessed.
			planDetail.setAuditor(mName);
			planDetail.setAuditorID(mEntUserId);

			HashMap<String, Object> param = new HashMap<>();
			param.put("token", mTokenWithDb);
			param.put("keyTarget", mGson.toJson(planDetail));
			if (null == list)
				list = new ArrayList<>();
			param.put("detailList", mGson.toJson(list));

			// Uses the same endpoint as supervisePlan, but sends the whole plan and item list
			// instead of a pass or fail result.
			WebApiV2 assessPlanApi = new WebApiV2(param, "SupervisionTarget",
					WorkPlanDetailActivity.this);
			assessPlanApi.request(new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (null != response) {
						ReturnInfo ri = mGson.fromJson(response.toString(),
								ReturnInfo.class);
						if (ri.IsError) {
							toastMsg(ri.ErrorInfo);
						} else {
							toastMsg("评估完成");
						}
						finish();
					}
				}
			}, null, TAG);
		}
	}

	/**
	 * 刪除计划
	 */
	private void deletePlan(String id) {
	}

	/**
	 * 查看文件列表
	 */
	private void startToFile(String id) {
		Intent intent = new Intent(WorkPlanDetailActivity.this,
				TaskFilesActivity.class);
		// Opens the file screen read-only, with both delete and upload turned off.
		intent.putExtra("Files", fileList);
		intent.putExtra("RecID", id);
		intent.putExtra("BusinessType", 3);
		intent.putExtra("FILE_CAN_BE_DELETE", false);
		intent.putExtra("FILE_CAN_BE_UPLOAD", false);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void startToEdit() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 添加计划详细
	 */
	private void startToAddItem(boolean isFollow) {
		if (list == null) {
			list = new ArrayList<WorkPlanListItem>();
		}
		// The new item is numbered one past the current count, so with two items it is number 3.
		int index = list.size();
		Intent intent = new Intent(WorkPlanDetailActivity.this,
				WorkPlanDetailItemActivity.class);
		intent.putExtra("detail_item_number", index + 1);
		intent.putExtra("add_item", true);
		// The new item comes back under ADD_PLAN_DETAIL and is appended in onActivityResult.
		startActivityForResult(intent, ADD_PLAN_DETAIL);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

	}

	private void startToAddFile(String recId) {
		Intent intent = new Intent(WorkPlanDetailActivity.this,
				TaskFilesActivity.class);
		intent.putExtra("Files", fileList);
		intent.putExtra("RecID", recId);
		intent.putExtra("BusinessType", 3);
		// Delete and upload are only allowed while adding; otherwise those extras are left out.
		if (isAddPlan) {
			intent.putExtra("FILE_CAN_BE_DELETE", true);
			intent.putExtra("FILE_CAN_BE_UPLOAD", true);
		}
		// The updated file list comes back under request code 153.
		startActivityForResult(intent, 153);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * ui event handle process
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_operato:
			// In add or edit mode the button saves; otherwise it shows the operations dialog if
			// one has been built.
			if (isAddPlan || canEdit) {
				savePlan();
			} else {
				if (btnBuilder != null)
					btnBuilder.create().show();
			}
			break;
		case R.id.ll_plan_type:
			initTypeDialog();
			break;
		case R.id.ll_plan_slelct_year:// 计划年份
			DateTimePickerUtils.selectActualTime(WorkPlanDetailActivity.this,
					null, et_plan_slelct_year,
					Calendar.getInstance().get(Calendar.YEAR), DateTimePicker.SHOW_VIEW_YEAR);
			break;
		case R.id.ll_plan_select_time_bucket:
			initDialog(false);
			break;
		case R.id.ll_plan_select_week:
			initDialog(true);
			break;
		case R.id.ll_plan_audit_person:
			selectEmp(SELECT_AUDIT_PERSON, auditEmp);
			break;
		case R.id.ll_plan_assess_person:
			selectEmp(SELECT_ASSESS_PERSON, assessEmp);
			break;
		case R.id.iv_file:
			// Uses the current plan detail, which the add branch of init creates and initViewData
			// replaces with the loaded one.
			startToAddFile(planDetail.getID());
			break;
		case R.id.btn_add_plan_item:
			startToAddItem(false);
			break;
		case R.id.btn_pass_supervise:
			supervisePlan();
			break;
		case R.id.btn_finish_assess:
			assessPlan();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so earlier picks and lists stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_AUDIT_PERSON:
				// The picker returns the chosen person under the "Employee" extra.
				auditEmp = (Employee) data.getSerializableExtra("Employee");
				et_plan_audit_person.setText(auditEmp.Name);
				break;
			case SELECT_ASSESS_PERSON:
				assessEmp = (Employee) data.getSerializableExtra("Employee");
				et_plan_assess_person.setText(assessEmp.Name);
				break;
			case 153:
				fileList = (ArrayList<Files>) data
						.getSerializableExtra("Files");
				break;


			case ADD_PLAN_DETAIL:
				// list is not null here, because startToAddItem creates it before opening the item
				// screen.
				list.add((WorkPlanListItem) data
						.getSerializableExtra("detail_item"));
				if (null == wpdAdapter) {
					// Without a loaded plan there is no adapter yet, so one is created in edit
					// mode (third argument true).
					wpdAdapter = new WorkPlanListAdapter(
							WorkPlanDetailActivity.this, list, true, false,
							false);
					lv_plan_detail.setAdapter(wpdAdapter);
				} else {
					wpdAdapter.updateList(list);
				}
				new ListViewUtility().setListViewHeightBasedOnChildren(lv_plan_detail);

				break;
			case EDIT_PLAN_DETAIL:
				// The edited item replaces the one at the returned index, which defaults to 0; the
				// adapter must already exist.
				int index = data.getIntExtra(DETAIL_LIST_INDEX, 0);
				list.remove(index);
				WorkPlanListItem item = (WorkPlanListItem) data.getSerializableExtra("detail_item");
				list.add(index, item);
				wpdAdapter.updateList(list);
				new ListViewUtility().setListViewHeightBasedOnChildren(lv_plan_detail);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests tagged with TAG, so their callbacks do not touch this screen after
		// it is gone.
		SingleRequestQueue.removeRequestQueueForTag(TAG);
	}

	private void initWeekStrArr(Calendar c) {
		int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The offset comes from the month field, while the day count comes from c.
		firstDayForWeekForMonth = WorkPlanUtils.getDayOfMondayForMonth(month);
		// The division is integer division; with 31 days and offset 4, 27 / 7 is 3, so weekNum is
		// 3 + 1 = 4.
		int weekNum = (int) Math
				.ceil((maxDay - firstDayForWeekForMonth) / 7) + 1;// 计算一个月内有多少个周
		// This local list hides the item-list field of the same name.
		List<String> list = new ArrayList<>();
		for (int i = 0; i < weekNum; i++) {
			// Only weeks whose seventh day falls within the month are listed; with 31 days the
			// checks 7, 14, 21 and 28 all pass, giving four labels.
			if ((i + 1) * 7 <= maxDay) {
				list.add("第" + (i + 1) + "周");
			}
		}
		timeBucketForWeek = new String[list.size()];
		timeBucketForWeek = list.toArray(timeBucketForWeek);
	}

	private void selectEmp(int tag, Employee emp) {
		Intent intent = new Intent(WorkPlanDetailActivity.this,
				EmployeeHomeAvtivity.class);
		// Opens the employee screen in choose mode with the current pick, and the tag is used as
		// the request code.
		intent.putExtra("isChoose", 1);
		intent.putExtra("Employee", emp);
		startActivityForResult(intent, tag);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
