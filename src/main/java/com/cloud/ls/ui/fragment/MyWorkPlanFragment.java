/*
 * Shows the signed-in user's current top work-plan targets in five fixed slots: year, half-year,
 * quarter, month and week. onCreateView binds the slot views, then getTopTargetList asks the
 * server for the list and sorts each parsed item into a slot by its TARGET_TYPE, filling the
 * period label, the date range and a colored status badge. setWPStatus stores the item as the
 * badge's tag, and onClick later reads that tag to open the detail screen, so the badge tags are
 * the state shared between loading and clicking. Each slot's "more" link gets its own ItemClick,
 * which opens the search list for that period kind.
 */
package com.cloud.ls.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.workplan.WorkPlanItemDetail;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.WorkPlanDetailActivity;
import com.cloud.ls.ui.activity.WorkPlanSerchActivity;
import com.cloud.ls.util.WorkPlanUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MyWorkPlanFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Replaced by each parsed server response; the slots are filled from it inside the callback
	 * and it is not read anywhere else.
	 */
	private List<WorkPlanItemDetail> workPlanList;

	/**
	 * Whole-row containers whose taps all go to this fragment's onClick, which tells them apart by
	 * view id.
	 */
	private RelativeLayout rl_year_plan;
	private RelativeLayout rl_half_year_plan;
	private RelativeLayout rl_quarter_plan;
	private RelativeLayout rl_month_plan;
	private RelativeLayout rl_week_plan;

	/**
	 * Each slot uses four views: period label, begin/end range, status badge (whose tag carries
	 * the slot's item) and the "more" link.
	 */
	private TextView tv_time_year;
	private TextView tv_begin_and_end_time_year;
	private TextView tv_badge_year;
	private TextView tv_year_plan_more;

	private TextView tv_time_half_year;
	private TextView tv_begin_and_end_time_half_year;
	private TextView tv_badge_half_year;
	private TextView tv_half_year_plan_more;

	private TextView tv_time_quarter;
	private TextView tv_begin_and_end_time_quarter;
	private TextView tv_badge_quarter;
	private TextView tv_quarter_plan_more;

	private TextView tv_time_month;
	private TextView tv_begin_and_end_time_month;
	private TextView tv_badge_month;
	private TextView tv_month_plan_more;

	private TextView tv_time_week;
	private TextView tv_begin_and_end_time_week;
	private TextView tv_badge_week;
	private TextView tv_week_plan_more;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable
							 ViewGroup container, @Nullable
							 Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout parameters are not resolved
		// against container.
		View view = inflater.inflate(R.layout.my_work_plan_fragment, null);
		// Views must be bound before the request starts, because the response callback writes
		// straight into these fields.
		initView(view);
		getTopTargetList();
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		tv_time_year = (TextView) view.findViewById(R.id.tv_time_year);
		tv_begin_and_end_time_year = (TextView) view
				.findViewById(R.id.tv_begin_and_end_time_year);
		tv_badge_year = (TextView) view.findViewById(R.id.tv_badge_year);
		tv_year_plan_more = (TextView) view
				.findViewById(R.id.tv_year_plan_more);

		tv_time_half_year = (TextView) view
				.findViewById(R.id.tv_time_half_year);
		tv_begin_and_end_time_half_year = (TextView) view
				.findViewById(R.id.tv_begin_and_end_time_half_year);
		tv_badge_half_year = (TextView) view
				.findViewById(R.id.tv_badge_half_year);
		tv_half_year_plan_more = (TextView) view
				.findViewById(R.id.tv_half_year_plan_more);

		tv_time_quarter = (TextView) view.findViewById(R.id.tv_time_quarter);
		tv_begin_and_end_time_quarter = (TextView) view
				.findViewById(R.id.tv_begin_and_end_time_quarter);
		tv_badge_quarter = (TextView) view.findViewById(R.id.tv_badge_quarter);
		tv_quarter_plan_more = (TextView) view
				.findViewById(R.id.tv_quarter_plan_more);

		tv_time_month = (TextView) view.findViewById(R.id.tv_time_month);
		tv_begin_and_end_time_month = (TextView) view
				.findViewById(R.id.tv_begin_and_end_time_month);
		tv_badge_month = (TextView) view.findViewById(R.id.tv_badge_month);
		tv_month_plan_more = (TextView) view
				.findViewById(R.id.tv_month_plan_more);

		tv_time_week = (TextView) view.findViewById(R.id.tv_time_week);
		tv_begin_and_end_time_week = (TextView) view
				.findViewById(R.id.tv_begin_and_end_time_week);
		tv_badge_week = (TextView) view.findViewById(R.id.tv_badge_week);
		tv_week_plan_more = (TextView) view
				.findViewById(R.id.tv_week_plan_more);

		rl_year_plan = (RelativeLayout) view.findViewById(R.id.rl_year_plan);
		rl_half_year_plan = (RelativeLayout) view
				.findViewById(R.id.rl_half_year_plan);
		rl_quarter_plan = (RelativeLayout) view
				.findViewById(R.id.rl_quarter_plan);
		rl_month_plan = (RelativeLayout) view.findViewById(R.id.rl_month_plan);
		rl_week_plan = (RelativeLayout) view.findViewById(R.id.rl_week_plan);

		rl_year_plan.setOnClickListener(this);
		rl_half_year_plan.setOnClickListener(this);
		rl_quarter_plan.setOnClickListener(this);
		rl_month_plan.setOnClickListener(this);
		rl_week_plan.setOnClickListener(this);
	}

	/**
	 * Every row looks up its item from its badge's tag. The tag is set only in setWPStatus, so a
	 * tap before the response arrives, or on a slot the server sent no item for, does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_year_plan:// 年计划代办
			WorkPlanItemDetail item_y = (WorkPlanItemDetail) tv_badge_year.getTag();
			if (item_y != null) {
				startToDetail(item_y.getID(), item_y.getTARGET_TYPE());
			}
			break;

		case R.id.rl_half_year_plan:// 半年计划代办
			WorkPlanItemDetail item_half_y = (WorkPlanItemDetail) tv_badge_half_year.getTag();
			if (item_half_y != null) {
				startToDetail(item_half_y.getID(), item_half_y.getTARGET_TYPE());
			}
			break;

		case R.id.rl_quarter_plan:// 季度计划代办
			WorkPlanItemDetail item_q = (WorkPlanItemDetail) tv_badge_quarter.getTag();
			if (item_q != null) {
				startToDetail(item_q.getID(), item_q.getTARGET_TYPE());
			}
			break;

		case R.id.rl_month_plan:// 月计划代办
			WorkPlanItemDetail item_m = (WorkPlanItemDetail) tv_badge_month.getTag();
			if (item_m != null) {
				startToDetail(item_m.getID(), item_m.getTARGET_TYPE());
			}
			break;

		case R.id.rl_week_plan:// 周计划代办
			WorkPlanItemDetail item_w = (WorkPlanItemDetail) tv_badge_week.getTag();
			if (item_w != null) {
				startToDetail(item_w.getID(), item_w.getTARGET_TYPE());
			}
			break;
		}
	}

	/**
	 * 获取顶级首显代办目标列表接口
	 *
	 */
	private void getTopTargetList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Token and operator id come from fields inherited from BaseFragment.
		params.put("token", mTokenWithDb);
		params.put("operatorID", mEntUserId);
		// The server method name "GetTopTargetList" is passed to WebApi, and the reply is expected
		// as a JSON array.
		WebApi toptargetGetApi = new WebApi(params, "GetTopTargetList", true);
		toptargetGetApi.arrayRequest(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// With a null response every slot keeps whatever the layout showed.
				if (response == null) {
					return;
				}
				// Re-serializes the array and lets Gson map it to a typed list through the
				// TypeToken.
				workPlanList = mGson.fromJson(response.toString(),
						new TypeToken<List<WorkPlanItemDetail>>() {
						}.getType());
				// An empty or null list leaves all slots untouched.
				if (workPlanList != null && workPlanList.size() > 0) {
					for (WorkPlanItemDetail ele : workPlanList) {
						// Types 1, 2, 4, 8 and 16 select the year, half-year, quarter, month and
						// week slot; any other value is skipped. If two items share a type, the
						// later one overwrites the slot's text, badge tag and "more" listener, so
						// with types [8, 8] the month slot shows the second item.
						switch (ele.getTARGET_TYPE()) {
							case 1:

								// A new listener is bound per item, so the link always reflects
								// the item that last filled the slot.
								tv_year_plan_more.setOnClickListener(new ItemClick(ele));

								// The year slot shows the bare YEAR number, while the other slots
								// build their label from type, index and year through handleTime.
								tv_time_year.setText(ele.getYEAR() + "");
								tv_begin_and_end_time_year.setText(WorkPlanUtils
										.handleSETime(ele.getBEGIN_DATE(),
												ele.getEND_DATE(), false));
								// Besides coloring the badge, this sets the tag that makes the
								// whole row clickable.
								setWPStatus(ele.getSTATUS(), ele, tv_badge_year);
								break;

								case 2:

								tv_half_year_plan_more.setOnClickListener(new ItemClick(ele));

								tv_time_half_year.setText(WorkPlanUtils
										.handleTime(
												ele.getTARGET_TYPE(),
												ele.getTARGET_INDEX(),
												ele.getYEAR()));
								tv_begin_and_end_time_half_year
										.setText(WorkPlanUtils.handleSETime(
												ele.getBEGIN_DATE(),
												ele.getEND_DATE(), false));
								setWPStatus(ele.getSTATUS(), ele, tv_badge_half_year);
								break;

								case 4:
								tv_quarter_plan_more.setOnClickListener(new ItemClick(ele));

								tv_time_quarter.setText(WorkPlanUtils
										.handleTime(
												ele.getTARGET_TYPE(),
												ele.getTARGET_INDEX(),
												ele.getYEAR()));
								tv_begin_and_end_time_quarter
										.setText(WorkPlanUtils.handleSETime(
												ele.getBEGIN_DATE(),
												ele.getEND_DATE(), false));
								setWPStatus(ele.getSTATUS(), ele, tv_badge_quarter);
								break;

								case 8:

								tv_month_plan_more.setOnClickListener(new ItemClick(ele));

								tv_time_month.setText(WorkPlanUtils.handleTime(
										ele.getTARGET_TYPE(),
										ele.getTARGET_INDEX(), ele.getYEAR()));
								tv_begin_and_end_time_month
										.setText(WorkPlanUtils.handleSETime(
												ele.getBEGIN_DATE(),
												ele.getEND_DATE(), false));
								setWPStatus(ele.getSTATUS(), ele, tv_badge_month);
								break;

								case 16:

								tv_week_plan_more.setOnClickListener(new ItemClick(ele));

								tv_time_week.setText(WorkPlanUtils.handleTime(
										ele.getTARGET_TYPE(),
										ele.getTARGET_INDEX(), ele.getYEAR()));
								tv_begin_and_end_time_week
										.setText(WorkPlanUtils.handleSETime(
												ele.getBEGIN_DATE(),
												ele.getEND_DATE(), false));
								setWPStatus(ele.getSTATUS(), ele, tv_badge_week);
								break;

							default:
								break;
						}
					}
				}
			}
		}, null);
	}

	/**
	 * Builds the badge from status: the text comes from the status map and the color from the
	 * status's position in getStatusVal(). Positions 0 and 4 give red, 1 and 3 green, 2 blue, 5
	 * purple and 6 yellow tint. For example, a status equal to getStatusVal()[2] gives a blue
	 * badge, and a status matching none of the first seven positions keeps the current background.
	 */
	private void setWPStatus(int status,WorkPlanItemDetail item, TextView tv) {
		// The map is initialised with the hosting activity on every call, before it is read below.
		WorkPlanUtils.initStatusMap(getActivity());

		// The tag is set first and does not depend on the status value, so a row opens its detail
		// even when the status has no known color.
		tv.setTag(item);

		// The lookup uses the boxed status; a status with no map entry yields null, which a
		// TextView shows as empty text.
		tv.setText(WorkPlanUtils.getStatusMap().get(status));
		if (status == WorkPlanUtils.getStatusVal()[0]) {
			tv.setBackgroundResource(R.color.red);
		} else if (status == WorkPlanUtils.getStatusVal()[1]) {
			tv.setBackgroundResource(R.color.green);
		} else if (status == WorkPlanUtils.getStatusVal()[2]) {
			tv.setBackgroundResource(R.color.blue);
		} else if (status == WorkPlanUtils.getStatusVal()[3]) {
			tv.setBackgroundResource(R.color.green);
		} else if (status == WorkPlanUtils.getStatusVal()[4]) {
			tv.setBackgroundResource(R.color.red);
		} else if (status == WorkPlanUtils.getStatusVal()[5]) {
			tv.setBackgroundResource(R.color.meeting_purple);
		} else if (status == WorkPlanUtils.getStatusVal()[6]) {
			tv.setBackgroundResource(R.color.yellow_tint_10);
		}
	}

	/**
	 * 跳到工作计划详情
	 *
	 */
	private void startToDetail(String workPlanId, int work_plan_target_type) {
		// Opens the detail screen for one plan, passing its id and target type under these two
		// extra keys.
		Intent intent = new Intent(getActivity(), WorkPlanDetailActivity.class);
		intent.putExtra("workPlanId", workPlanId);
		intent.putExtra("work_plan_target_type", work_plan_target_type);
		startActivity(intent);
		// Called after startActivity so the given enter and exit animations replace the default
		// transition.
		getActivity().overridePendingTransition(R.anim.back_left_in,
				R.anim.back_right_out);
	}

	/**
	 * Opens the search screen with three int extras that select the period kind, year and month to
	 * list.
	 */
	private void startToMoreList(int targetType,int targetTimeYear,int targetTimeMonth) {
		Intent intent = new Intent(getActivity(), WorkPlanSerchActivity.class);

		intent.putExtra("targetType", targetType);
		intent.putExtra("targetTimeYear", targetTimeYear);
		intent.putExtra("targetTimeMonth", targetTimeMonth);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.back_left_in,
				R.anim.back_right_out);
	}

	/**
	 * Keeps the item it was built with, so each "more" link opens the list for the item that was
	 * in its slot when the listener was set.
	 */
	class ItemClick implements View.OnClickListener{
		private final WorkPlanItemDetail item;

		public ItemClick(WorkPlanItemDetail item) {
			this.item = item;
		}

		/**
		 * The item's TARGET_TYPE is passed through unchanged, so the list opens on the same kind
		 * of period as the slot, e.g. 8 for the month slot.
		 */
		@Override
		public void onClick(View v) {
			// 年份取自该条目，月份为固定值
			startToMoreList(item.getTARGET_TYPE(),item.getYEAR(),1);
		}
	}
}
