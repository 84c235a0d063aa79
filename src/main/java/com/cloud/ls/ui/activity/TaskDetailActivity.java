/*
 * Shows one task's details from an intent payload, fills the text fields, hides empty sections and
 * shows period settings for maintenance-type tasks. Pulling the scroll view from the bottom loads
 * further pages of commit records into the same adapter that init seeded. The files button fetches
 * the task's files and opens them read-only, and in supervision mode the screen posts an
 * evaluation and closes on success. onCreate must run initView before init, because init writes
 * into the views that initView binds.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.adapter.CommitRecordAdapter;
import com.cloud.ls.api.GetTaskAllFiles;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.TipsHs;
import com.cloud.ls.bean.task.Exectue;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.bean.v2.TaskDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnArrayResponseListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.ListViewForScrollView;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshScrollView;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.ListViewUtility;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_name, tv_title, tv_period_type, tv_interval,
			tv_abort_time, tv_tips_days, tv_exec_time, tv_task_name,
			tv_executors;
	private EditText et_define_content, et_define_std, et_execute_remark,
			 et_task_name, et_task_explain, et_results_confirm, et_supervision_evaluation;
	private LinearLayout ll_period_info, rl_task_name;
	private RelativeLayout rl_define_std, rl_period_info, rl_task_explain,
			rl_results_confirm,rl_execute_remark, rl_define_content,rl_supervision_evaluation;
	private ImageView iv_task_lable;
	private Button  btn_files, btn_suprvise_done;
	/**
	 * Bit flags: 1 marks a post task and 2 a maintenance task. Read from extra "F" (default 1),
	 * and forced to 2 by init when period settings are present.
	 */
	private int taskType;
	private TaskDetailVo tdVo;
	private PullToRefreshScrollView scroll_view;
	private ListViewForScrollView lv_commit_record;
	private CommitRecordAdapter crAdapter;
	/**
	 * Next page index for the commit-record request. Starts at 2 because init already shows the
	 * first records from the intent object, and it goes up by one after each non-null response.
	 */
	private int currPage = 2;// 页号
	/**
	 * Set to false after the first non-null commit-record response.
	 */
	private boolean isFirstLoad = true;// 是否是第一次加载
	/**
	 * From extra "isSuperise". When true, init shows the evaluation box and submit button.
	 */
	private boolean isSuperise = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		// init reads the intent and fills the views, so the findViewById calls in initView must
		// come first.
		initView();
		init();
	}

	private void initView(){
		scroll_view = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_period_type = (TextView) findViewById(R.id.tv_period_type);
		tv_interval = (TextView) findViewById(R.id.tv_interval);
		tv_abort_time = (TextView) findViewById(R.id.tv_abort_time);
		tv_tips_days = (TextView) findViewById(R.id.tv_tips_days);
		tv_exec_time = (TextView) findViewById(R.id.tv_exec_time);
		et_define_content = (EditText) findViewById(R.id.et_define_content);
		et_define_std = (EditText) findViewById(R.id.et_define_std);
		et_execute_remark = (EditText) findViewById(R.id.et_execute_remark);
		rl_define_std = (RelativeLayout) findViewById(R.id.rl_define_std);
		rl_period_info = (RelativeLayout) findViewById(R.id.rl_period_info);
		ll_period_info = (LinearLayout) findViewById(R.id.ll_period_info);
		iv_task_lable = (ImageView) findViewById(R.id.iv_task_lable);
		tv_task_name = (TextView) findViewById(R.id.tv_task_name);
		btn_files = (Button) findViewById(R.id.btn_files);
		et_task_name = (EditText) findViewById(R.id.et_task_name);
		et_task_explain = (EditText) findViewById(R.id.et_task_explain);
		et_results_confirm = (EditText) findViewById(R.id.et_results_confirm);
		rl_task_name = (LinearLayout) findViewById(R.id.rl_task_name);
		rl_task_explain = (RelativeLayout) findViewById(R.id.rl_task_explain);
		rl_results_confirm = (RelativeLayout) findViewById(R.id.rl_results_confirm);
		rl_execute_remark = (RelativeLayout) findViewById(R.id.rl_execute_remark);
		btn_suprvise_done = (Button) findViewById(R.id.btn_suprvise_done);
		rl_supervision_evaluation = (RelativeLayout) findViewById(R.id.rl_supervision_evaluation);
		et_supervision_evaluation = (EditText)findViewById(R.id.et_supervision_evaluation);
		lv_commit_record = (ListViewForScrollView) findViewById(R.id.lv_commit_record);
		tv_task_name.setVisibility(View.GONE);
		iv_task_lable.setVisibility(View.VISIBLE);
		// 清除背景色
		rl_task_name.setBackgroundResource(0);
		btn_suprvise_done.setOnClickListener(this);
		// PULL_FROM_END makes a pull at the bottom of the scroll view start the refresh, which
		// here loads the next page of commit records.
		scroll_view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置Pull刷新模式
		scroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The task ID comes from tdVo, so with no tdVo the pull starts no request.
				if (tdVo != null) {
					getExecRecord(isFirstLoad, tdVo.getID());
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				TaskDetailActivity.this.overridePendingTransition(
						R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		btn_files.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both IDs stay null when there is no tdVo. The execute ID is taken from the first
				// execute record only.
				String recId = null;
				String executeId = null;
				if (tdVo != null) {
					recId = tdVo.getID();
					if (tdVo.getExectues().size() > 0) {
						executeId = tdVo.getExectues().get(0).getID();
					}
				}
				// Final copy so the anonymous listener below can capture the task ID.
				final String taskId = recId;
				GetTaskAllFiles api = new GetTaskAllFiles(new OnArrayResponseListener() {

					@Override
					public void onResponse(String result) {
						// A null result counts as a failed request and only shows a toast.
						if (result == null) {
							toastMsg(R.string.toast_save_fail);
						} else {
							ArrayList<Files> files = mGson.fromJson(result,
									new TypeToken<ArrayList<Files>>() {
									}.getType());
							Intent intent = new Intent(TaskDetailActivity.this,
									TaskFilesActivity.class);
							// Both flags are false, so the file screen opens read-only for this
							// task.
							intent.putExtra("Files", files); // 任务的文件
							intent.putExtra("RecID", taskId); // 任务ID
							intent.putExtra("FILE_CAN_BE_DELETE", false); // 文件是否可以被删除
							intent.putExtra("FILE_CAN_BE_UPLOAD", false); // 文件是否可以上传
							startActivity(intent);
							TaskDetailActivity.this.overridePendingTransition(
									R.anim.push_right_in, R.anim.push_left_out);
						}
					}
				});
				api.getFiles(mTokenWithDb, mEntUserId, recId, executeId);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//监督录入评价
		case R.id.btn_suprvise_done:
			if(tdVo != null)
				commitSuperviseTask(tdVo);
			break;
		}
		
	}
	private void init() {
		// 自适应
		EditTextUtil.selfAdaptionLines(et_task_explain);
		EditTextUtil.selfAdaptionLines(et_results_confirm);
		EditTextUtil.selfAdaptionLines(et_execute_remark);
		EditTextUtil.selfAdaptionLines(et_supervision_evaluation);
		Intent intent = getIntent();
		// Two possible payloads. When both are present, the tdVo branch below fills the views and
		// td supplies only the period settings.
		TaskDetail td = (TaskDetail) intent.getSerializableExtra("Detail");
		tdVo = (TaskDetailVo) intent.getSerializableExtra("TaskDetailVo");
		isSuperise = intent.getBooleanExtra("isSuperise", false);
		taskType = intent.getIntExtra("F", 1);
		// 如果已经录入了备注，显示在页面上
		if (tdVo  != null && tdVo.CommitDetail != null) {
			String remark = tdVo.CommitDetail.getRemark();
			if (remark != null) {
				et_execute_remark.setText(remark);
			}
		}
		// 提交记录加载
		if(tdVo  != null && crAdapter == null)
			crAdapter = new CommitRecordAdapter(TaskDetailActivity.this, tdVo.getExectues());
		lv_commit_record.setAdapter(crAdapter);
		if (crAdapter != null)
			crAdapter.notifyDataSetChanged();
		// The list sits inside a scroll view, so its height is set from its rows to show every
		// record.
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_commit_record);
		// 有周期设置时按养护任务处理
		if (tdVo != null && tdVo.getTipsHs() != null && tdVo.getTipsHs().PeriodType < 6) {
			taskType = 2;
		}
		// 显示标题、任务标签
		if ((taskType & 1) > 0) {
			tv_title.setText(getResources().getString(R.string.checked_post_task));
			iv_task_lable.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_day_list_post_task));
		} else if ((taskType & 2) > 0) {

			tv_title.setText(getResources().getString(R.string.checked_curing_task));
			iv_task_lable.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_day_list_curing_task));
		}
		if (tdVo != null) {
			// 显示文件数目
			btn_files.setText(getResources().getString(
					R.string.btn_question_file));
			// A count of 3 gives the label followed by "(3)". A count of 0 keeps the plain label.
			if (tdVo.getFilesCount() > 0) {
				btn_files.setText(getResources().getString(
						R.string.btn_question_file)
						+ "(" + tdVo.getFilesCount() + ")");
			}
			// The TaskName field is used first, and the getter only when that field is null.
			String title = tdVo.TaskName;
			if (title != null) {
				et_task_name.setText(title);
			} else {
				et_task_name.setText(tdVo.getTaskName());
			}
			// 工作内容为空时隐藏
			if (tdVo.getWorkContent() != null && !"".equals(tdVo.getWorkContent().trim())) {
				et_task_explain.setText(tdVo.getWorkContent());
			} else {
				rl_task_explain.setVisibility(View.GONE);
			}
			// 任务定义为空时隐藏
			if (tdVo.getTaskDefines() != null&& !"".equals(tdVo.getTaskDefines().trim())) {
				et_results_confirm.setText(tdVo.getTaskDefines());
			} else {
				rl_results_confirm.setVisibility(View.GONE);
			}
			// 提交备注不为空时显示
			if (tdVo.getExectues() != null  && tdVo.getExectues().size() > 0 && tdVo.getExectues().get(0).getREMARK() != null) {
				et_execute_remark.setText(tdVo.getExectues().get(0).getREMARK());
				rl_execute_remark.setVisibility(View.VISIBLE);
			}
		} else if (td != null) {
			tv_name.setText(td.StdItemName);
			// 责任人
			if (tv_executors != null)
				tv_executors.setText(td.Executors);
			// 定义内容为空时隐藏
			if (td.DefineContent != null) {
				et_define_content.setText(td.DefineContent);
			} else {
				if (rl_define_content != null)
					rl_define_content.setVisibility(View.GONE);
			}
			// 定量标准为空时隐藏
			if (td.DefineStd != null && !td.DefineStd.equals("")) {
				et_define_std.setText(td.DefineStd);
			} else {
				rl_define_std.setVisibility(View.GONE);
			}
			et_execute_remark.setText(td.ExecuteRemark);
		}
		// Period settings are read from td when present, otherwise from tdVo.
		if ((taskType & 2) > 0) {
			TipsHs tipsHs;
			if (td != null) {
				tipsHs = td.TipsHs;
			} else {
				tipsHs = tdVo.getTipsHs();
			}

			if (tipsHs != null) {
				// A PeriodType outside 1 to 5 leaves the period label unchanged.
				if (tipsHs.PeriodType == 1) {
					tv_period_type.setText("执行1次");
				} else if (tipsHs.PeriodType == 2) {
					tv_period_type.setText("按日执行");
				} else if (tipsHs.PeriodType == 3) {
					tv_period_type.setText("按周执行");
				} else if (tipsHs.PeriodType == 4) {
					tv_period_type.setText("按月执行");
				} else if (tipsHs.PeriodType == 5) {

					tv_period_type.setText("自定义");
				}
				tv_interval.setText(tipsHs.Interval);
				if (tipsHs.AbortTime == null) {
					tv_abort_time.setText("无");

				} else {
					tv_abort_time.setText(tipsHs.AbortTime);
				}
				// A TipsDays of 0 shows "无". For example, 3 shows "3天".
				if (tipsHs.TipsDays != 0) {
					tv_tips_days.setText(tipsHs.TipsDays + "天");
				} else {
					tv_tips_days.setText("无");
				}
				tv_exec_time.setText(tipsHs.PeriodValue);

			}
		} else {
			rl_period_info.setVisibility(View.GONE);
			ll_period_info.setVisibility(View.GONE);
		}
		//如果是从监督录入跳转过来的
		if(isSuperise){
			btn_suprvise_done.setVisibility(View.VISIBLE);
			rl_supervision_evaluation.setVisibility(View.VISIBLE);
			tv_title.setText("岗位任务督导");
			
		}
	}
	//提交监督录入评价
	private void commitSuperviseTask(final TaskDetailVo tvo){
		// The dialog is created before the check but shown only after it passes, so an empty
		// evaluation never shows a spinner.
		mCustomProgressDialog = CustomProgressDialog.createDialog(TaskDetailActivity.this);
		if(et_supervision_evaluation.getText().toString() == null || "".equals(et_supervision_evaluation.getText().toString().trim())){
			this.toastMsg("督导评语不能为空");
			return;
		}
		mCustomProgressDialog.show();
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mTokenWithDb);			
		params.put("eeName", GlobalVar.getName());			
		params.put("eeID", GlobalVar.getEntUserId());			
		// Builds a one-element JSON array by hand. JSONObject.quote escapes and quotes each value,
		// and String.valueOf turns a null execute ID into the text "null".
		params.put("ctes", "[{\"ID\":"+JSONObject.quote(String.valueOf(tvo.getExecuteId()))+",\"FinishEvaluation\":"+JSONObject.quote(et_supervision_evaluation.getText().toString())+"}]");			
		final WebApi	commitApi = new WebApi(params, "CommitSuperviseTask");
		commitApi.request(new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.dismiss();
				// A response without IsError is ignored apart from closing the dialog. ErrorInfo
				// is shown in both cases, and only the non-error case closes the screen.
				if(response != null && response.has("IsError")){
					try {
						if(response.getBoolean("IsError")){
							toastMsg(response.getString("ErrorInfo"));
						}else{
							toastMsg(response.getString("ErrorInfo"));
							finish();
							overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		}, new Response.ErrorListener() {
			// Each listener keeps its own counter. The post-increment compares the old value, so
			// with TRY_CONNECT_COUNT 3 the first four errors (counts 0 to 3) call
			// arrayRequestAgain and the fifth dismisses the dialog.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError e) {
				if(count++>GlobalVar.TRY_CONNECT_COUNT){
					mCustomProgressDialog.dismiss();
				}else{
					commitApi.arrayRequestAgain();
				}
			}
		});
	}
	// 从服务器中获取提交记录
	private void getExecRecord(boolean isFirstLoad, String taskId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("entID", mEntId);
		params.put("taskID", taskId);
		params.put("eeID", mEntUserId);
		// The page index comes from currPage, and each page holds 10 records.
		params.put("pageIndex", currPage);
		params.put("pageSize", 10);

		
		final WebApi getExecRecordApi = new WebApi(
				params, "GetCuringTaskExecRecordByEeID");
		getExecRecordApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// The flag and the page index advance on any non-null response, including one
					// with no records.
					TaskDetailActivity.this.isFirstLoad = false;
					currPage++;
					Exectue task = mGson.fromJson(response.toString(), Exectue.class);
					// 无数据返回
					if(task == null || task.getExectues().size() <= 0){
						toastMsg("没有更多数据了");
					}
					if ( task != null && task.getExectues().size() > 0) {
						// When init made no adapter, the first page creates and attaches one.
						// Otherwise the new records go to updateList with true.
						if (crAdapter == null) {
							crAdapter = new CommitRecordAdapter(TaskDetailActivity.this, task.getExectues());
							lv_commit_record.setAdapter(crAdapter);
						} else {
							crAdapter.updateList(true,
									task.getExectues());
						}
						// 设置提交记录高度
						new ListViewUtility().setListViewHeightBasedOnChildren(lv_commit_record);
						crAdapter.notifyDataSetChanged();
						
					}
				}
				// Runs for null responses as well, so the pull indicator always resets.
				scroll_view.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				// Same retry scheme as the supervision commit. After giving up it logs the error
				// and resets the pull indicator, which otherwise would keep spinning.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					GlobalVar.logger.i("arrayRequest error=" + error.getMessage());
					scroll_view.onRefreshComplete();
				} else
					getExecRecordApi.arrayRequestAgain();
			}

		});

	}

}
