/*
 * Shows a read-only detail screen for a question assigned to the user, filled only from the
 * "Question" and "Detail" objects in the launching Intent, with no text fetched from the network.
 * The files button runs QuestionRecFileAccess.access on a background thread with bounded retries,
 * then opens TaskFilesActivity with the parsed list. The chat button forwards the launching Intent
 * to ChatActivity. The progress dialog that brackets the file fetch is created in initView and
 * again in onResume if it is missing.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.QuestionRecFileAccess;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.QuestionResponsible;
import com.cloud.ls.bean.QuestionResponsibleDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class QuestionResponsibleDetailActivity extends BaseActivity {
	private Button btn_chat;
	private Button btn_files;
	private EditText et_question_class, et_sponsor, et_question_time,
			et_description, et_keyword, et_answer;
	private TextView tv_answer;
	private QuestionResponsible mQuestionResponsible;
	private QuestionResponsibleDetail mDetail;
	private QuestionRecFileAccess mQuestionRecFileAccess = new QuestionRecFileAccess();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_responsible_detail);

		initView();
		init();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds a dialog on resume only when none exists yet.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	private void initView() {
		btn_chat = (Button) findViewById(R.id.btn_chat);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_files = (Button) findViewById(R.id.btn_file);
		et_question_class = (EditText) findViewById(R.id.et_question_class);
		et_sponsor = (EditText) findViewById(R.id.et_sponsor);
		et_question_time = (EditText) findViewById(R.id.et_question_time);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		et_description = (EditText) findViewById(R.id.et_description);
		et_answer = (EditText) findViewById(R.id.et_answer);
		tv_answer  = (TextView) findViewById(R.id.tv_answer);
		
		// Created here so accessQuestionFiles can show it on the first click.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		btn_chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpToChatActivity(mQuestionResponsible);
			}
		});
		btn_files.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Relies on the "Question" extra having been supplied, since its ID is the record
				// whose files are fetched.
				accessQuestionFiles(mQuestionResponsible.ID);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	private void init() {
		mQuestionResponsible = (QuestionResponsible) getIntent().getSerializableExtra("Question");
		mDetail = (QuestionResponsibleDetail) getIntent().getSerializableExtra("Detail");
		if (mQuestionResponsible != null) {
			et_question_class.setText(mQuestionResponsible.CN);
			et_sponsor.setText(mQuestionResponsible.NAME);
			et_question_time.setText(mQuestionResponsible.TIME);
			et_description.setText(mQuestionResponsible.DESCRTION);
		}

		if (mDetail != null) {
			et_keyword.setText(mDetail.KEYWORD);
			et_answer.setText(mDetail.RESULT);
			// The answer time is appended to the label only when present; otherwise the label
			// keeps its layout text.
			if(mDetail.ATIME != null){
				tv_answer.setText(getResources().getString(R.string.tv_question_answer_label)+" "+mDetail.ATIME);
			}
		}
	}

	private void jumpToChatActivity(QuestionResponsible questionResponsible) {
		Log.i("Yikuyiliao", "jumpToChatActivity");
		// Reusing the launching Intent carries its "Question" and "Detail" extras into
		// ChatActivity as well.
		Intent intent = getIntent();
		intent.setClass(QuestionResponsibleDetailActivity.this, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("QuestionResponsible", questionResponsible);
		
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void accessQuestionFiles(final String id) {
		mCustomProgressDialog.show();
		AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Runs off the UI thread and makes at most TRY_CONNECT_COUNT attempts, stopping at
				// the first non-null result; with a count of 3, count values 0, 1 and 2 pass,
				// giving three tries. A count of zero or less makes no attempt and returns null.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mQuestionRecFileAccess.access(mTokenWithDb, id, mEntId);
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
					Toast.makeText(QuestionResponsibleDetailActivity.this,
							QuestionResponsibleDetailActivity.this.getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}else{
					// The fetched list is passed whole to the file screen, along with the record
					// id and flags that turn off upload and delete.
					ArrayList<Files> fileList=mGson.fromJson(result, new TypeToken<ArrayList<Files>>(){}.getType());
					Intent intent = new Intent(QuestionResponsibleDetailActivity.this,
											TaskFilesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Files", fileList);
					intent.putExtras(bundle);
					intent.putExtra("RecID",id);
					intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_QUESTION);
					intent.putExtra("Upload", false);
					intent.putExtra("Delete", false);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		};
		// No arguments are passed because doInBackground reads id and the token fields directly.
		asyncTask.execute();
	}
	
	
}
