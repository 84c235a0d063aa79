/*
 * Shows a read-only detail screen for one question record, filled either from a QuestionRecDetail
 * passed in the launching Intent or from a "GetQuestionRecDetail" web request keyed by id.
 * onCreate builds lookup maps between level labels and level values from two resource arrays,
 * wires the click handlers, and then lets init pick the data source from the "FROM" extra. Each
 * network path stores the parsed detail in mQuestionRectail and passes it to showView.
 * getQuesFiles separately loads the attachment list into files, which toTaskFiles later hands to
 * the file screen. The chat and task-link handlers read mQuestionRectail, so they act on whatever
 * detail has been loaded by the time of the click.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.GetTaskAllFiles;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.QuestionRecDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnArrayResponseListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays") public class QuestionRecDetailActivity extends BaseActivity{

	private Button btn_chat;
	private Button btn_files;
	private TextView tv_result,tv_skip_reason;
	private EditText et_question_class, et_question_res, et_question_time,
			et_description, et_status, et_result, et_skip_reason,et_qulz_cus,
			et_question_task, et_priority, et_reply_time;
	private RelativeLayout rl_question_task;
	private View view_2_1;
	private QuestionRecDetail mQuestionRectail;
	private String mQuestionId;
	private String[] ques_level;
	private int[] ques_level_val;
	private Map<String, Integer> ques_levelMap = new HashMap<String, Integer>();
	/**
	 * Value-to-label map that showView uses to turn detail.LEVEL into display text; if two labels
	 * share a value, the later label in the array wins.
	 */
	private Map<Integer, String> ques_levelMapAnti = new HashMap<Integer, String>();
	/**
	 * Starts empty so toTaskFiles can pass a list even before getQuesFiles returns; a successful
	 * fetch replaces the whole list.
	 */
	private ArrayList<Files> files = new ArrayList<Files>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_rec_detail);
		ques_level = getResources().getStringArray(R.array.question_level);
		ques_level_val = getResources().getIntArray(R.array.question_level_value);
		// Pairs the two arrays by index, so question_level_value needs at least as many entries as
		// question_level or the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ques_level.length; i++) {
			ques_levelMap.put(ques_level[i], ques_level_val[i]);
			ques_levelMapAnti.put(ques_level_val[i], ques_level[i]);
		}
		// initView must run before init, because init and showView set text and visibility on the
		// views it looks up.
		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView(){
		btn_chat = (Button) findViewById(R.id.btn_chat);
		et_question_class = (EditText) findViewById(R.id.et_question_class);
		/**问题负责人*/
		et_question_res = (EditText) findViewById(R.id.et_question_responsible);
		et_question_time = (EditText) findViewById(R.id.et_question_time);
		et_description = (EditText) findViewById(R.id.et_description);
		et_status = (EditText) findViewById(R.id.et_status);
		et_result = (EditText) findViewById(R.id.et_result);
		et_skip_reason = (EditText) findViewById(R.id.et_skip_reason);
		btn_files = (Button) findViewById(R.id.btn_file);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_qulz_cus = (EditText) findViewById(R.id.et_qulz_cus);
		et_question_task = (EditText) findViewById(R.id.et_question_task);
		et_priority = (EditText) findViewById(R.id.et_priority);
		et_reply_time = (EditText) findViewById(R.id.et_reply_time);
		tv_result  = (TextView) findViewById(R.id.tv_result);
		tv_skip_reason  = (TextView) findViewById(R.id.tv_skip_reason);
		
		rl_question_task = (RelativeLayout) findViewById(R.id.rl_question_task);
		view_2_1 = findViewById(R.id.view_2_1);
		
		btn_chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpToChatActivity(mQuestionRectail);
			}
		});
		btn_files.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Before any detail object exists, the raw "id" extra is used as the record id.
				if (mQuestionRectail == null) {
					toTaskFiles(mQuestionId);
				} else {
					toTaskFiles(mQuestionRectail.ID);
				}
			}
		});
		et_question_task.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the linked task only when the loaded detail carries a TASKID, letting the
				// task screen operate on it.
				if(mQuestionRectail.TASKID!=null){
					Intent intent = new Intent(QuestionRecDetailActivity.this, TaskDetailActivityV2.class);
	                Bundle bundle = new Bundle();
	                intent.putExtras(bundle);
	       			intent.putExtra("TaskID",mQuestionRectail.TASKID);
	       			intent.putExtra("CAN_OPERATE",true);  //可以操作
	       			startActivity(intent);
	       			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		String strFrom = intent.getStringExtra("FROM");
		
		// On this path the id is trimmed and the detail is always fetched through getDetail;
		// ShowBtnChat is not read and no attachment count is requested.
		if(strFrom != null&&strFrom.equals("SuperviseDayListDetailActivity")){
			mQuestionId = intent.getStringExtra("id").trim();
			getDetail();
		}else{
			
			mQuestionRectail = (QuestionRecDetail) intent.getSerializableExtra("Detail");
			mQuestionId =  intent.getStringExtra("id");
			// Defaults to true, so the chat button shows unless the caller passes false.
			boolean showbtnchat = intent.getBooleanExtra("ShowBtnChat", true);
			
			// 决定是否显示对话框
			if(showbtnchat){
				btn_chat.setVisibility(View.VISIBLE);
			}else{
				btn_chat.setVisibility(View.GONE);
			}
			
			
			// A detail passed in is shown at once with no request; otherwise it is fetched by id.
			// Either way the attachment count is loaded.
			if (mQuestionRectail != null) {
				showView(mQuestionRectail);
				getQuesFiles(mQuestionRectail.ID);
			} else {
				accessQuestionRecDetail(mQuestionId);
				getQuesFiles(mQuestionId);
			}
		}
		
		// Runs after both branches, so for "task" callers it overrides the chat-button visibility
		// chosen above.
		if(strFrom != null&&"task".equals(strFrom)){
			// 如果从任务内部跳转过来 ， 详情则不显示 任务项与 对话按钮
			rl_question_task.setVisibility(View.GONE);
			btn_chat.setVisibility(View.GONE);
			findViewById(R.id.view_2).setVisibility(View.GONE);
		}
	
	}

	private void accessQuestionRecDetail(String id) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", mTokenWithDb);
		param.put("id", id);
		
		final WebApi getDetailApi = new WebApi(param, "GetQuestionRecDetail");
		
		getDetailApi.request(new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				if(response == null){
					Toast.makeText(QuestionRecDetailActivity.this, 
							QuestionRecDetailActivity.this.getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}else{
					// Gson maps the response JSON fields straight onto QuestionRecDetail; a null
					// result leaves the screen unchanged.
					QuestionRecDetail detail = mGson.fromJson(response.toString(), QuestionRecDetail.class);
					if(detail != null){
						mQuestionRectail = detail;
						showView(detail);
					}
				}
			}
		}, new Response.ErrorListener() {
			// Retry counter kept per listener, so it counts only this request. The post-increment
			// compares the old value: with TRY_CONNECT_COUNT = 3, errors 1 to 4 each trigger
			// requestAgain and the fifth gives up, so the dialog stays on screen through every
			// retry.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				if(count++>GlobalVar.TRY_CONNECT_COUNT ){
					progressDialog.dismiss();
					Toast.makeText(QuestionRecDetailActivity.this, 
							QuestionRecDetailActivity.this.getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}else{
					getDetailApi.requestAgain();
				}
			}
		});
	}

	/**
	 * Fills every field from the detail; only status 2 or 3 makes the result or skip-reason row
	 * visible, and an unknown status leaves et_status untouched.
	 */
	private void showView(QuestionRecDetail detail) {
		et_question_class.setText(detail.CLASS);
		et_description.setText(detail.DESCRTION);
		et_question_time.setText(detail.TIME);
		et_question_res.setText(detail.NAME);
		et_qulz_cus.setText(detail.CREATOR);
		et_reply_time.setText(detail.ANSWERTIME);
		// A level missing from the resource arrays makes the map return null.
		et_priority.setText(ques_levelMapAnti.get(detail.LEVEL));
		if(detail.TASKID!=null){
			et_question_task.setEnabled(true);
			et_question_task.setText(detail.TASKTITLE);
		}else{
			rl_question_task.setVisibility(View.GONE);
			view_2_1.setVisibility(View.GONE);
		}
		if (detail.STATUS == 0) {
			et_status.setText(getResources().getString(R.string.tv_not_handled));
		} else if (detail.STATUS == 1) {
			et_status.setText(getResources().getString(R.string.tv_acceptance));
		} else if (detail.STATUS == 2) {
			et_status.setText(getResources().getString(R.string.tv_processed));
			tv_result.setVisibility(View.VISIBLE);
			et_result.setVisibility(View.VISIBLE);
		} else if (detail.STATUS == 3) {
			et_status.setText(getResources().getString(R.string.tv_ignored));
			tv_skip_reason.setVisibility(View.VISIBLE);
			et_skip_reason.setVisibility(View.VISIBLE);
		}

		// The same RESULT text goes into both fields; only the field matching the status was made
		// visible above.
		if (detail.RESULT != null) {
			et_result.setText(detail.RESULT);
			et_skip_reason.setText(detail.RESULT);
		}

		// Requires a title as well as a task id, so a detail with a TASKID but no TASKTITLE ends
		// up with the task row hidden despite the branch above enabling it.
		if (detail.TASKID != null && detail.TASKTITLE != null) {
			et_question_task.setText(detail.TASKTITLE);
		} else {
			rl_question_task.setVisibility(View.GONE);
			view_2_1.setVisibility(View.GONE);
			et_question_task.setText("");
		}
	}

	/**
	 * Same request as accessQuestionRecDetail, but it skips a null or empty id, logs each response
	 * and error, and dismisses without a toast on a null response.
	 */
	private void getDetail() {
		if(mQuestionId != null && !mQuestionId.isEmpty()){
			final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.show();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("token", mTokenWithDb);
			map.put("id", mQuestionId);
			final WebApi questionDetail = new WebApi(map, "GetQuestionRecDetail");
		    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.i("Yikuyiliao", "questionAdd response="+response);
					progressDialog.dismiss();
					if(response != null){
				        QuestionRecDetail detail = mGson.fromJson(response.toString(), QuestionRecDetail.class);
				        if(detail  !=null){
				        	mQuestionRectail = detail;
				        	showView(detail);
				        }
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				int count = 0;
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("Yikuyiliao", "error="+error.getMessage());
					// Same retry rule as in accessQuestionRecDetail: TRY_CONNECT_COUNT + 1 retries
					// before the failure toast.
					if(count++>GlobalVar.TRY_CONNECT_COUNT ){
						progressDialog.dismiss();
						toastMsg(getResources().getString(R.string.toast_fail));
					}else{
						questionDetail.requestAgain();
					}
				}
			};
			questionDetail.request(responseListener,errorListener);
		}
		
	}

	private void jumpToChatActivity(QuestionRecDetail questionRecDetail) {
		Log.i("Yikuyiliao", "jumpToChatActivity");
		// Reuses the launching Intent, so its extras such as FROM, id and ShowBtnChat travel to
		// ChatActivity along with the detail and RecId; the detail is null if none has loaded yet.
		Intent intent = getIntent();
		intent.setClass(QuestionRecDetailActivity.this, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("QuestionRecDetail", questionRecDetail);

		bundle.putString("RecId", mQuestionId);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Opens the attachment screen with deletion and upload turned off, handing over whatever list
	 * getQuesFiles has cached so far.
	 */
	private void toTaskFiles(String id) {
		Intent intent = new Intent(QuestionRecDetailActivity.this, TaskFilesActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("RecID", id);
		intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_QUESTION);
		intent.putExtra("FILE_CAN_BE_DELETE", false);
		intent.putExtra("FILE_CAN_BE_UPLOAD", false);
		bundle.putSerializable("Files", files);
		intent.putExtras(bundle);
		startActivityForResult(intent, 153);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void getQuesFiles(String id) {
		// Replaces the dialog held in the shared mCustomProgressDialog field each time it is
		// called.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		GetTaskAllFiles getTaskAllFiles = new GetTaskAllFiles(new OnArrayResponseListener() {
			@Override
			public void onResponse(String result) {
				mCustomProgressDialog.dismiss();
				if (result == null) {
					toastMsg(R.string.toast_save_fail);
				} else {
					// On success the parsed list replaces files and the button label gains the
					// count, for example "(3)" for three files; on a null result the previous list
					// is kept.
					files = mGson.fromJson(result, new TypeToken<ArrayList<Files>>() {}.getType());
					if (files != null) {
						btn_files.setText(getResources().getString(R.string.btn_file) + "(" + files.size()+")");
					}
				}
			}
		});
		mCustomProgressDialog.show();
		getTaskAllFiles.getQuesFiles(mTokenWithDb, mEntId, id);
	}

}
