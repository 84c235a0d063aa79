/*
 * Shows one work plan detail item and, depending on boolean Intent flags, lets the user add, edit
 * or assess it, then hands the resulting WorkPlanListItem back to the caller through setResult.
 * init reads the flags and either uses the item passed under DETAIL_ITEM or fetches it by id
 * through WebApi's "GetTargetDetailInfoByID"; the reply is rendered by initViewData, which then
 * locks content fields and opens grading fields in unLockViewFor. Add mode instead unlocks the
 * content fields and hides the grading rows. The operate button copies field values into detail in
 * collectItemInformation, and finishWithAdd returns it.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.workplan.WorkPlanListItem;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class WorkPlanDetailItemActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Extra keys shared with callers; DETAIL_ITEM is used both for the incoming item and for the
	 * returned result.
	 */
	public static final String DETAIL_ITEM = "detail_item";
	public static final String DETAIL_ITEM_ID = "detail_item_id";
	public static final String ADD_ITEM = "add_item";
	public static final String EDIT_ITEM = "edit_item";
	public static final String DETAIL_ITEM_ASSESS = "detail_item_assess";
	public static final String DETAIL_ITEM_FOLLOW = "detail_item_follow";
	public static final String DETAIL_ITEM_NUMBER= "detail_item_number";
	
	private EditText et_assess_comment,et_assess_grade,et_self_grade,et_self_comment,et_actual_finish_case,et_difficulty,et_plan_content,et_duty_describe,et_number,et_explantion;
	private LinearLayout ll_assess_comment,ll_assess_grade,ll_self_comment,ll_self_grade,ll_duty_describe,ll_difficulty,ll_explantion,ll_self_grade_and_score,ll_assess_grade_and_score;
	private Button  btn_back,btn_operato;
	
	private String id;
	/**
	 * Each flag defaults to false when the caller omits its extra.
	 */
	private boolean isAdd = false,isEdit = false,isFollow = false,isAssess = false;
	/**
	 * Shown in et_number in every mode; 0 when the extra is absent.
	 */
	private int detailNumber = 0;
	private WorkPlanListItem detail ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_work_plan_detail_item);
		initView();
		init();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_operato = (Button) findViewById(R.id.btn_operato);
		
		et_number = (EditText) findViewById(R.id.et_number);
		et_plan_content = (EditText) findViewById(R.id.et_plan_content);
		et_duty_describe = (EditText) findViewById(R.id.et_duty_describe);
		et_difficulty = (EditText) findViewById(R.id.et_difficulty);
		et_explantion = (EditText) findViewById(R.id.et_explantion);
		et_actual_finish_case = (EditText) findViewById(R.id.et_actual_finish_case);
		et_self_grade = (EditText) findViewById(R.id.et_self_grade);
		et_self_comment = (EditText) findViewById(R.id.et_self_comment);
		et_assess_grade = (EditText) findViewById(R.id.et_assess_grade);
		et_assess_comment = (EditText) findViewById(R.id.et_assess_comment);
		
		ll_assess_comment = (LinearLayout) findViewById(R.id.ll_assess_comment);
		ll_assess_grade = (LinearLayout) findViewById(R.id.ll_assess_grade);
		ll_self_comment = (LinearLayout) findViewById(R.id.ll_self_comment);
		ll_self_grade = (LinearLayout) findViewById(R.id.ll_self_grade);
		
		ll_duty_describe = (LinearLayout) findViewById(R.id.ll_duty_describe);
		ll_difficulty = (LinearLayout) findViewById(R.id.ll_difficulty);
		ll_explantion = (LinearLayout) findViewById(R.id.ll_explantion);
		ll_self_grade_and_score = (LinearLayout) findViewById(R.id.ll_self_grade_and_score);
		ll_assess_grade_and_score = (LinearLayout) findViewById(R.id.ll_assess_grade_and_score);
		// Both grade-and-score rows start hidden; only assess mode makes them visible again, in
		// unLockViewFor.
		ll_self_grade_and_score.setVisibility(View.GONE);
		ll_assess_grade_and_score.setVisibility(View.GONE);
		
		btn_back.setOnClickListener(this);
		btn_operato.setOnClickListener(this);
	}
	
	private void init(){
		Intent intent = getIntent();
		id = intent.getStringExtra(DETAIL_ITEM_ID);
		isAdd = intent.getBooleanExtra(ADD_ITEM, false);
		isEdit = intent.getBooleanExtra(EDIT_ITEM, false);
		detailNumber = intent.getIntExtra(DETAIL_ITEM_NUMBER, 0);
		isAssess = intent.getBooleanExtra(DETAIL_ITEM_ASSESS, false);
		isFollow = intent.getBooleanExtra(DETAIL_ITEM_FOLLOW, false);
		detail = (WorkPlanListItem) intent.getSerializableExtra(DETAIL_ITEM);
		// With no mode flag the screen is view-only and the operate button is hidden.
		if(!isEdit && !isAdd && !isFollow && !isAssess){
			btn_operato.setVisibility(View.GONE);
		}
		// A fetch happens only when no item was passed but an id was.
		if(detail ==null && !TextUtils.isEmpty(id)){
			getplanDetailById();
		}else {
			// Assess mode with a passed item fills the evaluator score and comment first and still
			// fetches; initViewData only fills those two fields when they are empty, so these
			// passed values win over the fetched ones.
			if(isAssess && detail != null){
				// The int score is turned into text by concatenation, e.g. 85 becomes "85".
				et_assess_grade.setText(""+detail.getEvaluatorScore());
				et_assess_comment.setText(detail.getSupervisionEvaluation());
				getplanDetailById();
			}
		}
		// Add mode unlocks the content fields and, when an item was passed, prefills them from its
		// camelCase getters.
		if(isAdd){
			unLockView();
			if(detail != null){
				et_plan_content.setText(detail.getKeyTargetContent());
				et_duty_describe.setText(detail.getDuty());
				et_difficulty.setText(detail.getDifficultyStrategy());
				et_explantion.setText(detail.getTargetSpeciffication());
				et_actual_finish_case.setText(detail.getCompletionStatus());
			}
		}
		et_number.setText(""+detailNumber) ;
	}
	
	private void getplanDetailById(){
		final HashMap<String, Object> param = new HashMap<String, Object>();
		// mTokenWithDb comes from BaseActivity; the request identifies the item by the id taken
		// from the Intent.
		param.put("token", mTokenWithDb);
		param.put("targetDetailID", id);
		WebApi getDetailApi = new WebApi(param, "GetTargetDetailInfoByID");
		// The whole JSON reply is parsed into a WorkPlanListItem and rendered; null is passed as
		// the second listener.
		getDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i(response.toString());
				WorkPlanListItem item = mGson.fromJson(response.toString(), WorkPlanListItem.class);
				initViewData(item);
			}
		}, null);
	}

	private void initViewData(WorkPlanListItem item){
		// Replaces detail with the fetched item, so a later collectItemInformation edits this copy
		// rather than the passed one.
		detail = item;
		et_plan_content.setText(item.getKEY_TARGET_CONTENT());
		// Duty, difficulty and explanation rows are hidden when the fetched text is empty; the
		// text is still set so the EditText holds it.
		if(TextUtils.isEmpty(item.getDUTY())) ll_duty_describe.setVisibility(View.GONE);
		et_duty_describe.setText(item.getDUTY());
		if(TextUtils.isEmpty(item.getDIFFICULTY_STRATEGY())) ll_difficulty.setVisibility(View.GONE);
		et_difficulty.setText(item.getDIFFICULTY_STRATEGY());
		if(TextUtils.isEmpty(item.getTARGET_SPECIFFICATION())) ll_explantion.setVisibility(View.GONE);
		et_explantion.setText(item.getTARGET_SPECIFFICATION());
		et_actual_finish_case.setText(item.getCOMPLETION_STATUS());
		// An int score is always shown, so a score of 0 appears as "0" rather than blank.
		et_self_grade.setText(""+item.getSELF_SCORE());
		et_self_comment.setText(item.getSELF_EVALUATION());
		// Keeps values set earlier in init for assess mode; only an empty field takes the fetched
		// value.
		if(TextUtils.isEmpty(et_assess_grade.getText().toString())){
			et_assess_grade.setText(""+item.getEVALUATOR_SCORE());
		}
		if(TextUtils.isEmpty(et_assess_comment.getText().toString())){
			et_assess_comment.setText(item.getSUPERVISION_EVALUATION());
		}
		// Runs after all text is set, so the lock state applies to the final content.
		unLockViewFor(isFollow,isAssess);
	}
	
	/**
	 * Hides all four self and assessor grading rows and makes the five content fields editable and
	 * touch-focusable.
	 */
	private void unLockView(){
		ll_assess_comment.setVisibility(View.GONE);
		ll_assess_grade.setVisibility(View.GONE);
		ll_self_comment.setVisibility(View.GONE);
		ll_self_grade.setVisibility(View.GONE);
		
		et_plan_content.setEnabled(true);
		et_duty_describe.setEnabled(true);
		et_difficulty.setEnabled(true);
		et_explantion.setEnabled(true);
		et_actual_finish_case.setEnabled(true);
		
		et_plan_content.setFocusableInTouchMode(true);
		et_duty_describe.setFocusableInTouchMode(true);
		et_difficulty.setFocusableInTouchMode(true);
		et_explantion.setFocusableInTouchMode(true);
		et_actual_finish_case.setFocusableInTouchMode(true);
	}

	/**
	 * Follow mode hides the assessor row; assess mode shows both grade rows and opens only the
	 * assessor inputs. In every case the five content fields end up disabled and not
	 * touch-focusable.
	 */
	private void unLockViewFor(boolean isFollow, boolean isAssess) {
		if(isFollow){
			ll_assess_grade_and_score.setVisibility(View.GONE);
		}
		if(isAssess){
			ll_self_grade_and_score.setVisibility(View.VISIBLE);
			ll_assess_grade_and_score.setVisibility(View.VISIBLE);
			
			ll_self_comment.setEnabled(false);
			ll_self_grade.setEnabled(false);
			ll_assess_grade.setEnabled(true);
			ll_assess_comment.setEnabled(true);
			
			et_assess_grade.setEnabled(true);
			et_assess_comment.setEnabled(true);
			
			et_assess_grade.setFocusableInTouchMode(true);
			et_assess_comment.setFocusableInTouchMode(true);
		}
		et_plan_content.setEnabled(false);
		et_duty_describe.setEnabled(false);
		et_difficulty.setEnabled(false);
		et_explantion.setEnabled(false);
		et_actual_finish_case.setEnabled(false);
		
		et_plan_content.setFocusableInTouchMode(false);
		et_duty_describe.setFocusableInTouchMode(false);
		et_difficulty.setFocusableInTouchMode(false);
		et_explantion.setFocusableInTouchMode(false);
		et_actual_finish_case.setFocusableInTouchMode(false);
	}
	
	/**
	 * With no item yet, a new one is built and plan content is required. An empty plan content
	 * shows a toast and returns without finishing. With an existing item, assess and add modes copy
	 * the fields back; other modes return detail unchanged.
	 */
	private void collectItemInformation(){
		if(detail == null){
			if(TextUtils.isEmpty(et_plan_content.getText().toString())){
				toastMsg(R.string.tv_plese_input_plan_content);
				return ;
			}
			detail = new WorkPlanListItem();
			detail.setDifficultyStrategy(et_difficulty.getText().toString());
			detail.setKeyTargetContent(et_plan_content.getText().toString());
			detail.setTargetSpeciffication(et_explantion.getText().toString());
			detail.setDuty(et_duty_describe.getText().toString());
			detail.setCompletionStatus(et_actual_finish_case.getText().toString());
			
		}else{
			if(isAssess){
				detail.setKeyTargetContent(et_plan_content.getText().toString());
				detail.setDuty(et_duty_describe.getText().toString());
				detail.setDifficultyStrategy(et_difficulty.getText().toString());
				detail.setTargetSpeciffication(et_explantion.getText().toString());
				detail.setCompletionStatus(et_actual_finish_case.getText().toString());
				// Empty grade text counts as 0, e.g. "" gives 0 and "85" gives 85; the same rule
				// applies to the evaluator score below.
				detail.setSelfScore(Integer.valueOf(TextUtils.isEmpty(et_self_grade.getText().toString())?"0":et_self_grade.getText().toString()));
				detail.setSelfEvaluation(et_self_comment.getText().toString());
				detail.setSupervisionEvaluation(et_assess_comment.getText().toString());
				detail.setEvaluatorScore(Integer.valueOf(TextUtils.isEmpty(et_assess_grade.getText().toString())?"0":et_assess_grade.getText().toString()));
			}else if(isAdd){
				detail.setKeyTargetContent(et_plan_content.getText().toString());
				detail.setDuty(et_duty_describe.getText().toString());
				detail.setDifficultyStrategy(et_difficulty.getText().toString());
				detail.setTargetSpeciffication(et_explantion.getText().toString());
				detail.setCompletionStatus(et_actual_finish_case.getText().toString());
			}
		}
		// Reached whenever the method does not return early; with an existing item and neither
		// assess nor add set, detail is returned unchanged.
		finishWithAdd();
	}
	
	private void finishWithAdd(){
		Intent intent = new Intent();
		intent.putExtra(DETAIL_ITEM, detail);
		// Echoes the caller's detail_list_index, or 0 if it sent none, so the caller can put the
		// item back at the same position.
		intent.putExtra("detail_list_index", getIntent().getIntExtra("detail_list_index", 0));
		// The caller receives RESULT_OK together with the item under DETAIL_ITEM.
		setResult(RESULT_OK,intent);
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back finishes without calling setResult and without the transition animation used by
			// finishWithAdd.
			finish();
			break;
		case R.id.btn_operato:
			// Follow mode alone leaves the operate button visible, but tapping it collects
			// nothing.
			if(isAdd || isEdit || isAssess){
				collectItemInformation();
			}
			break;
		}
	}

}
