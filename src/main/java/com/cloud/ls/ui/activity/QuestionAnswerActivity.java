package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.bean.QuestionRecDetail;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 回答（或忽略）一个由我负责的问题，由 QuestionResponsibleListActivity 打开。
 * 问题来自 "QuestionRecDetail"，IsSkip 为 true 时是忽略。提交 Question/AnswerQuestionV2，
 * tag 为提交后问题的状态：2 已解决（回答），3 已忽略。成功后以 "QuestionID" 返回 RESULT_OK。
 */
public class QuestionAnswerActivity extends BaseActivity {
	/**
	 * 回答后问题的状态
	 */
	public static final int STATUS_SOLVED = 2;
	/**
	 * 忽略后问题的状态
	 */
	public static final int STATUS_IGNORE = 3;

	private TextView tv_title;
	private EditText et_question_class, et_sponsor, et_question_time, et_description, et_answer;
	private Button btn_commit;
	private QuestionRecDetail mDetail;
	private boolean mIsSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_answer);
		Intent intent = getIntent();
		mDetail = (QuestionRecDetail) intent.getSerializableExtra("QuestionRecDetail");
		mIsSkip = intent.getBooleanExtra("IsSkip", false);
		initView();
		showDetail();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		et_question_class = (EditText) findViewById(R.id.et_question_class);
		et_sponsor = (EditText) findViewById(R.id.et_sponsor);
		et_question_time = (EditText) findViewById(R.id.et_question_time);
		et_description = (EditText) findViewById(R.id.et_description);
		et_answer = (EditText) findViewById(R.id.et_answer);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		if (mIsSkip) {
			tv_title.setText(R.string.operation_question_skip);
		} else {
			tv_title.setText(R.string.operation_question_answer);
		}

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitAnswer();
			}
		});
	}

	private void showDetail() {
		if (mDetail == null) {
			return;
		}
		et_question_class.setText(mDetail.CLASS);
		et_sponsor.setText(mDetail.NAME);
		et_question_time.setText(mDetail.TIME);
		et_description.setText(mDetail.DESCRTION);
		et_answer.setText(mDetail.RESULT);
	}

	/**
	 * 回答必须填写内容，忽略时内容（原因）可为空
	 */
	private void commitAnswer() {
		final String answer = et_answer.getText().toString().trim();
		if (!mIsSkip && answer.isEmpty()) {
			toastMsg(R.string.toast_enter_answer);
			return;
		}
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		map.put("questionId", mDetail.ID);
		map.put("answer", answer);
		map.put("operatorId", mEntUserId);
		map.put("tag", mIsSkip ? STATUS_IGNORE : STATUS_SOLVED);
		final WebApi api = new WebApi(map, "AnswerQuestionV2");
		api.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i(response);
				mCustomProgressDialog.dismiss();
				ReturnInfo info = response == null ? null : mGson.fromJson(response.toString(), ReturnInfo.class);
				if (info != null && !info.IsError) {
					toastMsg(R.string.toast_save_ok);
					Intent intent = new Intent();
					intent.putExtra("QuestionID", mDetail.ID);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				} else {
					toastMsg(R.string.toast_save_fail);
				}
			}
		}, new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					mCustomProgressDialog.dismiss();
					toastMsg(R.string.toast_fail);
				} else {
					api.requestAgain();
				}
			}
		});
	}
}
