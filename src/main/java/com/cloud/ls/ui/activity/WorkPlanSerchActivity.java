/*
 * Lists work plans of one target type, filtered by year, month and status, and lets the user
 * change the filters and search again. init reads the type, year and month from the launching
 * intent, writes them into the filter fields and runs the first query at once. getWorkPlanList
 * builds each request from the fields' current contents, so the pickers opened from onClick only
 * need to change those fields before the search button is pressed. Each successful response
 * replaces the whole list given to the adapter.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.adapter.workplan.WorkPlanSearchAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.workplan.WorkPlanItemDetail;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.datetimepicker.DateTimePicker;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.WorkPlanUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 工作计划查询的页面
 * 
 * 
 */
public class WorkPlanSerchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 标题的textview
	 */
	private TextView tv_title;
	/**
	 * 按钮“返回”
	 */
	private Button btn_back, btn_operato;
	/**
	 * 查询按钮
	 */
	private Button btn_search;
	/**
	 * 工作计划的查询条件
	 */
	private EditText et_year_select, et_month_select, et_plan_status_select;
	/**
	 * 展示工作计划的列表
	 */
	private PullToRefreshListView lv_work_plan;
	private WorkPlanSearchAdapter adapter;
	private List<WorkPlanItemDetail> list = new ArrayList<WorkPlanItemDetail>();
	/**
	 * 查询的默认年份以及月份
	 */
	private int year, month;

	/**
	 * These are the intent extra keys that init reads for the target type, year and month.
	 */
	public static final String FLAG_TARGET_TYPE = "targetType";
	public static final String FLAG_TARGET_TIME_YEAR = "targetTimeYear";
	public static final String FLAG_TARGET_TIME_MONTH = "targetTimeMonth";
	private int targetType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_plan_serach_list);
		initView();
		init();
	}

	/**
	 * 初始化全部的视图
	 */
	private void initView() {
		et_year_select = (EditText) findViewById(R.id.et_year_select);
		et_month_select = (EditText) findViewById(R.id.et_month_select);
		et_plan_status_select = (EditText) findViewById(R.id.et_plan_status_select);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_operato = (Button) findViewById(R.id.btn_operato);
		lv_work_plan = (PullToRefreshListView) findViewById(R.id.lv_work_plan);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_work_plan.setMode(PullToRefreshBase.Mode.BOTH);
		lv_work_plan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		et_year_select.setOnClickListener(this);
		et_month_select.setOnClickListener(this);
		et_plan_status_select.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_operato.setOnClickListener(this);
	}

	/**
	 * v初始化加载数据
	 */
	private void init() {
		Intent intent = getIntent();
		targetType = intent.getIntExtra(FLAG_TARGET_TYPE, 0);
		// Without extras, the type is 0, the year 1970 and the month 1, and these values fill the
		// fields used by the first query.
		year = intent.getIntExtra(FLAG_TARGET_TIME_YEAR, 1970);
		month = intent.getIntExtra(FLAG_TARGET_TIME_MONTH, 1);
		tv_title.setText("我的" + WorkPlanUtils.handleTargetType(targetType));
		// The adapter is created once with the initial empty list. Later results reach it through
		// updateData, not through a new adapter.
		if (adapter == null) {
			adapter = new WorkPlanSearchAdapter(this, list);
		}
		lv_work_plan.setAdapter(adapter);
		et_year_select.setText(year + "");
		et_month_select.setText(month + "");
		et_plan_status_select.setText("全部状态");
		// The first query runs before any user input, with the intent's year and month and
		// whatever tag the status field already has.
		getWorkPlanList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回按钮
			finish();
			break;
		case R.id.btn_search:
			// 搜索条件
			getWorkPlanList();
			break;
		case R.id.btn_operato:
			startToAdd();
			break;
		case R.id.et_year_select:
			// 选择年份的条件
			DateTimePickerUtils.selectActualTime(this, null, et_year_select, Integer.valueOf(et_year_select.getText().toString()), DateTimePicker.SHOW_VIEW_YEAR);
			break;
		case R.id.et_month_select:
			// 选择月份的条件
			DateTimePickerUtils.selectActualTime(this, null, et_month_select, Integer.valueOf(et_month_select.getText().toString()), DateTimePicker.SHOW_VIEW_MONTH);
			break;
		case R.id.et_plan_status_select:
			// 选择状态的条件
			WorkPlanUtils.selectStatus(this, et_plan_status_select);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据年份、月份以及状态去查询工作计划列表
	 */
	private void getWorkPlanList() {
		// Year and month are sent as the fields' text, the type as an int, and the status as the
		// status field's tag object. The token and operator id are fields inherited from the base
		// activity.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		map.put("operatorID", mEntUserId);
		map.put("year", et_year_select.getText().toString());
		map.put("month", et_month_select.getText().toString());
		map.put("targetType", targetType);
		map.put("targetStatus", et_plan_status_select.getTag());
		WebApi getwpList = new WebApi(map, "GetTargetListByTypeAndYear", true);
		// Only a success listener is given, and this class passes null where a failure handler
		// would go.
		getwpList.arrayRequest(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// A null response leaves the list unchanged. Otherwise Gson parses the array into
				// a new list, which replaces the field and is passed to the adapter.
				if (response != null) {
					list = mGson.fromJson(response.toString(), new TypeToken<List<WorkPlanItemDetail>>() {
					}.getType());
					adapter.updateData(list, false);
				}
			}
		}, null);
	}

	/**
	 * 跳转到新建
	 */
	private void startToAdd() {
		Intent intent = new Intent(WorkPlanSerchActivity.this, WorkPlanDetailActivity.class);
		intent.putExtra("work_plan_can_edit", true);
		// The current target type is passed on, so the detail screen receives the type this list
		// is showing.
		intent.putExtra("work_plan_target_type", targetType);
		intent.putExtra("work_plan_add", true);
		startActivity(intent);
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

}
