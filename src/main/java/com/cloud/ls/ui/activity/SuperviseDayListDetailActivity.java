/*
 * Shows one daily work log and, in one of its modes, lets the user grade it. The mode comes from
 * whichever of three intent extras is present: supervise, informer or completed. init picks the
 * record ID and calls accessDayListDetail, which loads the log from the GetDayListForSupervise
 * API. That callback then runs showDayListDetail to fill the text fields and task list, and
 * showTransferView, which may load the linked question list. Task rows open a flow-chart, task,
 * maintenance or follow-up screen depending on their flags and item name. This class only ever
 * clears the static isRefresh flag, so any true value comes from other code and makes onResume
 * reload the questions.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.QuestionListAdapter;
import com.cloud.ls.api.FlowChartDetailAccess;
import com.cloud.ls.api.GetTaskAllFiles;
import com.cloud.ls.api.SuperviseDayListCommit;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CompleteDaylist;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.DayListDetail;
import com.cloud.ls.bean.DayListTask;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.FlowChartDetail;
import com.cloud.ls.bean.InformerDayList;
import com.cloud.ls.bean.QuestionList;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.SuperviseDayList;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.bean.v2.DayListContent;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnArrayResponseListener;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.ListViewForScrollView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.ListViewUtility;
import com.cloud.ls.util.ParamsMapUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperviseDayListDetailActivity extends BaseActivity
{
	/**
	 * Parsed result of GetDayListForSupervise; it is null until that response arrives, so
	 * superviseDayList checks it before committing and task rows rely on it being set.
	 */
	private DayListDetail mDetail;
	/**
	 * Exactly which of these three source objects is non-null decides the mode: editable grading,
	 * read-only informer view or completed view.
	 */
	private SuperviseDayList mSuperviseDayList;
	private InformerDayList mInformerDayList;
	private CompleteDaylist mCompleteDaylist;
	private TextView tv_title;
	private ListView lv_task;
	private EditText et_open_question;
	private TextView tv_btn;
	private TextView tv_btn_1;
	private TextView tv_btn_2;
	private EditText et_tomorrow_work;
	private EditText et_found_question;
	private EditText et_result_score;
	private EditText et_finish_evaluation;
	private Button btn_commit;
	private EditText et_self_score;
	private TextView tv_supervision_name;
	private RelativeLayout rl_supervision;
	private RelativeLayout rl_evaluate_score;
	private LinearLayout ll_evaluate_score;
	/**
	 * Record ID shared by the detail fetch, the attachment list, the question list and question
	 * transfer; init sets it from the last non-null source it checks.
	 */
	private String strID;
	private TextView tv_daily_from;
	private TextView tv_current_time;
	/**
	 * Starts from the CusName extra but is replaced by the executor name in supervise mode; it
	 * prefixes the "from other daily" label.
	 */
	private String cusName;
	/**
	 * File permissions default to true and are only turned off in supervise and informer modes, so
	 * the completed view keeps delete and upload rights in TaskFilesActivity.
	 */
	private boolean canDelete = true;
	private boolean canUpload = true;
	private ArrayList<Files> fileList;
	private Button btn_files;
	private boolean isFromShare;
	private TextView tv_question_transfer;
	private Button btn_transfer;
	private RelativeLayout rl_transfer;
	private ListViewForScrollView lv_question;
	private QuestionListAdapter questionListAdapter;
	/**
	 * A single list instance that handlerQuestionList clears and refills on every load.
	 */
	private LinkedList<QuestionList> mQuestionList = new LinkedList<QuestionList>();
	/**
	 * Static, so the value survives across instances of this activity; onResume resets it before
	 * reloading.
	 */
	public static boolean isRefresh = false;

	FlowChartDetailAccess mFlowChartDetailAccess = new FlowChartDetailAccess();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_supervise_day_list_detail);
		
		initView();
		init();
	}

	private void initView ()
	{
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_task = (ListView) findViewById(R.id.lv_task);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_open_question = (EditText) findViewById(R.id.et_open_question);
		tv_btn = (TextView) findViewById(R.id.tv_btn);
		tv_btn_1 = (TextView) findViewById(R.id.tv_btn_1);
		tv_btn_2 = (TextView) findViewById(R.id.tv_btn_2);
		et_tomorrow_work = (EditText) findViewById(R.id.et_tomorrow_work);
		et_found_question = (EditText) findViewById(R.id.et_found_question);
		et_result_score = (EditText) findViewById(R.id.et_evaluate_score);
		et_finish_evaluation = (EditText) findViewById(R.id.et_evaluate_remark);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		et_self_score = (EditText) findViewById(R.id.et_self_score);
		tv_supervision_name = (TextView) findViewById(R.id.tv_supervision_name);
		rl_supervision = (RelativeLayout) findViewById(R.id.rl_supervision);
		rl_evaluate_score = (RelativeLayout) findViewById(R.id.rl_evaluate_score);
		ll_evaluate_score = (LinearLayout) findViewById(R.id.ll_evaluate_score);
		btn_files = (Button) findViewById(R.id.btn_files);
		tv_daily_from = (TextView) findViewById(R.id.tv_daily_from);
		tv_current_time = (TextView) findViewById(R.id.tv_current_time);

		// The self score is display only; it is filled from the server value in showDayListDetail.
		et_self_score.setFocusable(false);
		
		// Stored in the inherited field that both the detail fetch and the background tasks show
		// and dismiss.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		btn_files.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The file list is fetched fresh on every click; a null result shows a failure
				// toast and the files screen is not opened.
				GetTaskAllFiles getTaskAllFiles = new GetTaskAllFiles(new OnArrayResponseListener(){
					@Override
					public void onResponse(String result)
					{
						if (result == null)
							toastMsg(R.string.toast_save_fail);
						else
						{
							ArrayList<Files> files = mGson.fromJson(result,new TypeToken<ArrayList<Files>>(){}.getType());
							// The server list replaces fileList, so an empty list passes no files.
							if (files != null)
							{
								// If the server returns null, fileList keeps its previous
								// contents, which may still be null when passed on.
								if (fileList == null)
									fileList = new ArrayList<Files>();
								else
									fileList.clear();
								fileList.addAll(files);
							}

							Intent intent = new Intent(SuperviseDayListDetailActivity.this,TaskFilesActivity.class);
							intent.putExtra("Files", fileList);
							intent.putExtra("RecID", strID);
							intent.putExtra("FILE_CAN_BE_DELETE", canDelete);
							intent.putExtra("FILE_CAN_BE_UPLOAD", canUpload);
							// BusinessType 3 and RecID tell the files screen which record the
							// attachments belong to.
							intent.putExtra("BusinessType", 3);
							startActivityForResult(intent, 153);
							overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
						}
					}
				});
				getTaskAllFiles.getFiles(mTokenWithDb, strID);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				// The back animation pair is applied after finish so the closing screen slides out
				// the opposite way from how screens open here.
				overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
		});
		
		btn_commit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				superviseDayList();
			}
		});
	}

	private void jumpToQuestionAdd ()
	{
		// The found-question text is trimmed and handed to the add screen as the initial question,
		// linked to this log through QUESTION_REC_ID.
		String strQuestion = et_found_question.getText().toString().trim();
		Intent jumpIntent = new Intent(this,QuestionAddActivity.class);
		jumpIntent.putExtra("QUESTION", strQuestion);
		jumpIntent.putExtra("IS_FROM_DAY_LIST", true);
		jumpIntent.putExtra("QUESTION_REC_ID", strID);
		jumpIntent.putExtra("FROM", "SuperviseDayListDetailActivity");
		startActivity(jumpIntent);
	}

	private void showTransferView ()
	{
		// The transfer section appears only when the found-question field has text, so
		// showDayListDetail must have filled it first.
		String strFoundQuestion = et_found_question.getText().toString().trim();

		if (!strFoundQuestion.isEmpty())
		{
			rl_transfer = (RelativeLayout) findViewById(R.id.rl_question_transfer);
			rl_transfer.setVisibility(View.VISIBLE);
			
			tv_question_transfer = (TextView) findViewById(R.id.tv_question_transfer);
			tv_question_transfer.setVisibility(View.VISIBLE);

			btn_transfer = (Button) findViewById(R.id.btn_transfer);
			
			// Only the supervise mode shows the transfer button and switches the title to the
			// checked-daily text; the listener is attached in every mode.
			if (mSuperviseDayList != null)
			{
				btn_transfer.setVisibility(View.VISIBLE);
				tv_title.setText(getResources().getString(R.string.tv_checked_daily));
			}
			
			btn_transfer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					jumpToQuestionAdd();
				}
			});

			lv_question = (ListViewForScrollView) findViewById(R.id.lv_question);
			lv_question.setVisibility(View.VISIBLE);

			// Loading the questions here means they are fetched once per detail load, plus again
			// on any resume with isRefresh set.
			getQuestionList();
		}
	}
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		if (isRefresh)
		{
			// The flag is cleared before the request, so one set flag triggers only one reload.
			isRefresh = false;
			getQuestionList();
		}
	}

	
	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
	}

	/**
	 * Requests the questions linked to strID as a JSON array and hands the text to
	 * handlerQuestionList.
	 */
	private void getQuestionList ()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", strID);

		final WebApi questionList = new WebApi(map, "GetQuestionsByDayListID",true);
		Response.Listener<JSONArray> arrayListener = new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse (JSONArray response)
			{
				Log.i("Yikuyiliao", "response=" + response);
				
				// A null array is ignored and the current list stays on screen.
				if (response != null)
				{
					handlerQuestionList(response.toString());
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			// Retry counter kept per listener, so each getQuestionList call gets its own budget.
			int	count	= 0;

			@Override
			public void onErrorResponse (VolleyError error)
			{
				Log.i("Yikuyiliao", "error=" + error.getMessage());
				// Post-increment with <= allows one retry more than TRY_CONNECT_COUNT: with a
				// count of 3, the values 0, 1, 2 and 3 pass, giving four retries.
				if (count++<=GlobalVar.TRY_CONNECT_COUNT)
					questionList.arrayRequestAgain();
			}
		};

		questionList.arrayRequest(arrayListener, errorListener);
	}
	
	private void handlerQuestionList (String result)
	{
		// Null or empty text is skipped; a JSON "[]" still clears the list and shows it empty.
		if (result != null && !result.isEmpty())
		{
			LinkedList<QuestionList> list = mGson.fromJson(result,new TypeToken<LinkedList<QuestionList>>(){}.getType());

			mQuestionList.clear();
			mQuestionList.addAll(list);
			// A new adapter is created on each load instead of notifying the old one, so the view
			// always reflects the refilled mQuestionList.
			questionListAdapter = new QuestionListAdapter(this, mQuestionList);
			lv_question.setAdapter(questionListAdapter);
		}
	}

	/**
	 * Reads the mode extras and starts the detail load; each non-null source triggers its own
	 * accessDayListDetail call, so two sources would send two requests.
	 */
	private void init ()
	{
		Intent intent = getIntent();
		isFromShare = intent.getBooleanExtra("FROMSHARE", false);
		mSuperviseDayList = (SuperviseDayList) intent.getSerializableExtra("SuperviseDayList");
		mInformerDayList	= (InformerDayList) intent.getSerializableExtra("InformerDayList");
		mCompleteDaylist	= (CompleteDaylist) intent.getSerializableExtra("CompleteDayList");
		cusName	= getIntent().getStringExtra("CusName");
		
		if (mSuperviseDayList != null)
		{
			// Supervise mode: the record ID comes from the supervise item, the executor name
			// replaces CusName, and attachments become read-only.
			strID = mSuperviseDayList.ID;
			
			accessDayListDetail(strID);
			
			tv_current_time.setText(mSuperviseDayList.EXEC_DATE);

			cusName = mSuperviseDayList.EXECUTOR_NAME;

			canDelete = false;
			canUpload = false;
		}
		
		if (mInformerDayList != null)
		{
			canDelete = false;
			canUpload = false;
			strID = mInformerDayList.ID;
			accessDayListDetail(strID);
			tv_current_time.setText(mInformerDayList.ExecDate);
		}
		
		if (mCompleteDaylist != null)
		{
			String unchecked = getResources().getString(R.string.unchecked);
			// The status field is compared with the localized unchecked text, so the match depends
			// on the app's string resources; a match hides the supervisor and evaluation sections.
			if (unchecked.equals(mCompleteDaylist.SUPERVISE_STATUS))
			{
				rl_supervision.setVisibility(View.GONE);
				rl_evaluate_score.setVisibility(View.GONE);
				ll_evaluate_score.setVisibility(View.GONE);
			}
			
			strID = mCompleteDaylist.ID;
			accessDayListDetail(strID);
			tv_current_time.setText(mCompleteDaylist.EXEC_DATE);
		}
	}

	/**
	 * Shows the progress dialog, posts token and ID, and dismisses the dialog in both the success
	 * and error paths; errors are only logged.
	 */
	private void accessDayListDetail (String id)
	{
		mCustomProgressDialog.show();

		HashMap<String, Object> param = new HashMap<String, Object>();

		param.put("token", mTokenWithDb);
		param.put("id", id);

		WebApi getDetailApi = new WebApi(param, "GetDayListForSupervise");
		getDetailApi.request(new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				mCustomProgressDialog.dismiss();

				if (response == null)
				{
					toastMsg(getResources().getString(R.string.toast_fail));
				}
				else
				{
					mDetail = mGson.fromJson(response.toString(),DayListDetail.class);

					if (mDetail != null)
					{
						// FromMyDaily picks the label: the user's own daily, or the customer name
						// followed by the from-other text.
						boolean fromMyDaily = getIntent().getBooleanExtra("FromMyDaily", false);

						if (fromMyDaily)
						{
							tv_daily_from.setText(getResources().getString(R.string.my_daily));
						}
						else
						{
							tv_daily_from.setText(cusName + getResources().getString(R.string.from_other_daily));
						}
					}

					// The default attachment label is set first, then replaced with a count when
					// there are files; for example, FilesCount 3 gives the file text followed by
					// "(3)".
					btn_files.setText(getResources().getString(R.string.btn_attachment));
					if (mDetail.FilesCount > 0)
						btn_files.setText(getResources().getString(R.string.btn_file) + "(" + mDetail.FilesCount + ")");

					// Order matters: showDayListDetail fills the found-question field that
					// showTransferView then reads; swapped, the transfer section would see an
					// empty field.
					showDayListDetail(mDetail);
					showTransferView();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse (VolleyError error)
			{
				mCustomProgressDialog.dismiss();
				GlobalVar.logger.i(error.toString());
			}
		});
	}

	/**
	 * 展示监管日志详情
	 */
	private void showDayListDetail (DayListDetail detail)
	{
		DayListContent dayList = detail.DayList;

		if (dayList != null)
		{
			// Only non-empty server values overwrite the fields, so layout defaults remain for
			// blank ones.
			if (dayList.SUPERVISION_NAME != null && !"".equals(dayList.SUPERVISION_NAME))
				tv_supervision_name.setText(dayList.SUPERVISION_NAME);
			
			if (dayList.OQ != null && !"".equals(dayList.OQ))
				et_open_question.setText(dayList.OQ);

			final String strFullText = getResources().getString(R.string.tv_full_text);
			final String strRetract = getResources().getString(R.string.tv_retract);
			
			// Text longer than four lines is collapsed with an ellipsis, and tv_btn becomes a
			// toggle whose own label records the current state.
			if (et_open_question.getLineCount() > 4)
			{
				et_open_question.setMaxLines(4);
				et_open_question.setEllipsize(TextUtils.TruncateAt.END);
				tv_btn.setText(strFullText);
				
				tv_btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String strTv = tv_btn.getText().toString().trim();
						
						if (strFullText.equals(strTv))
						{
							// 100 lines serves as the expanded limit; clicking again restores the
							// four-line cap.
							et_open_question.setMaxLines(100);
							tv_btn.setText(strRetract);
						}
						else if (strRetract.equals(strTv))
						{
							tv_btn.setText(strFullText);
							et_open_question.setMaxLines(4);
						}
					}
				});
			}
			
			// Same collapse-and-toggle pattern for tomorrow's work, driven by tv_btn_1.
			if (dayList.TW != null && !"".equals(dayList.TW))
				et_tomorrow_work.setText(dayList.TW);
			
			if (et_tomorrow_work.getLineCount() > 4)
			{
				et_tomorrow_work.setMaxLines(4);
				et_tomorrow_work.setEllipsize(TextUtils.TruncateAt.END);
				tv_btn_1.setText(strFullText);
				
				tv_btn_1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String strTv = tv_btn_1.getText().toString().trim();
						
						if (strFullText.equals(strTv))
						{
							et_tomorrow_work.setMaxLines(100);
							tv_btn_1.setText(strRetract);
						}
						else if (strRetract.equals(strTv))
						{
							tv_btn_1.setText(strFullText);
							et_tomorrow_work.setMaxLines(4);
						}
					}
				});
			}
			
			// Same pattern for the found question, driven by tv_btn_2; this field also decides
			// whether the transfer section appears.
			if (dayList.FQ != null && !"".equals(dayList.FQ))
				et_found_question.setText(dayList.FQ);
			
			if (et_found_question.getLineCount() > 4)
			{
				et_found_question.setMaxLines(4);
				et_found_question.setEllipsize(TextUtils.TruncateAt.END);
				tv_btn_2.setText(strFullText);
				
				tv_btn_2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String strTv = tv_btn_2.getText().toString().trim();
						
						if (strFullText.equals(strTv))
						{
							et_found_question.setMaxLines(100);
							tv_btn_2.setText(strRetract);
						}
						else if (strRetract.equals(strTv))
						{
							tv_btn_2.setText(strFullText);
							et_found_question.setMaxLines(4);
						}
					}
				});
			}
				
			// SS is an int, so it is always written, even when it is 0.
			et_self_score.setText(Integer.toString(dayList.SS));
			
			// In supervise mode, a share opens read-only with no commit button; STATUS 1 shows the
			// stored score and remark and locks them. Any other status leaves the fields editable
			// for superviseDayList.
			if (mSuperviseDayList != null)
			{
				// 来自分享时只读
				if (isFromShare)
				{
					btn_commit.setVisibility(View.GONE);
					et_finish_evaluation.setEnabled(false);
					et_result_score.setEnabled(false);
				}
				else if (mSuperviseDayList.STATUS == 1)
				{
					et_result_score.setText(Integer.toString(detail.DayList.RS));
					// A null remark is shown as a single space rather than left blank.
					et_finish_evaluation.setText(detail.DayList.EVAL == null ? " " : detail.DayList.EVAL);
					btn_commit.setVisibility(View.GONE);
					et_result_score.setFocusable(false);
					et_finish_evaluation.setFocusable(false);
				}
			}

			// The informer and completed modes always show the stored result read-only, with no
			// commit button.
			if (mInformerDayList != null)
			{
				et_result_score.setText(Integer.toString(dayList.RS));
				et_finish_evaluation.setText(detail.DayList.EVAL == null ? " " : detail.DayList.EVAL);
				btn_commit.setVisibility(View.GONE);
				et_result_score.setFocusable(false);
				et_finish_evaluation.setFocusable(false);
			}

			if (mCompleteDaylist != null)
			{
				et_result_score.setText(Integer.toString(dayList.RS));
				et_finish_evaluation.setText(detail.DayList.EVAL == null ? " " : detail.DayList.EVAL);
				btn_commit.setVisibility(View.GONE);
				et_result_score.setFocusable(false);
				et_finish_evaluation.setFocusable(false);
				
				// The completed mode sets the supervisor name even when it is empty, unlike the
				// guarded set above.
				tv_supervision_name.setText(detail.DayList.SUPERVISION_NAME);
			}
		}

		ArrayList<DayListTask> tasks = detail.TaskList;

		if (tasks != null)
		{
			// The helper runs after the adapter is set so it can work with the populated rows of
			// lv_task.
			lv_task.setAdapter(new DayListTaskItemAdapter(this, tasks));
			new ListViewUtility().setListViewHeightBasedOnChildren(lv_task);
		}
	}

	/**
	 * Runs only in supervise mode. It checks the remark (untrimmed, so spaces pass), then a
	 * trimmed non-empty score, then the range 1 to 3; "4" is rejected and "2" accepted.
	 */
	private void superviseDayList ()
	{
		if (mSuperviseDayList != null)
		{
			String finishEvaluation = et_finish_evaluation.getText().toString();
			
			if (finishEvaluation.isEmpty())
			{
				toastMsg("请填写考核评语");
				return;
			}
			
			String strScore = et_result_score.getText().toString().trim();
			
			if (strScore.isEmpty())
			{
				toastMsg(getResources().getString(R.string.toast_enter_evaluate_score));
				return;
			}
			
			int resultScore = Integer.parseInt(strScore);
			
			if (resultScore < 1 || resultScore > 3)
			{
				toastMsg(getResources().getString(R.string.toast_evaluate_score_valid));
				return;
			}
			
			final DayList pdl = new DayList();

			pdl.ID = mSuperviseDayList.ID;
			pdl.FinishEvaluation = et_finish_evaluation.getText().toString();
			pdl.ResultScore = resultScore;

			// mDetail is needed for the task execution IDs, so a commit before the detail has
			// loaded fails with a toast.
			if (mDetail == null)
			{
				toastMsg(getResources().getString(R.string.toast_fail));
				return;
			}

			// Collects each task's EXECID in list order; an absent task list sends an empty list.
			final ArrayList<String> executeIds = new ArrayList<String>();

			if (mDetail.TaskList != null)
			{
				int size = mDetail.TaskList.size();

				for (int i = 0 ; i < size ; i++)
					executeIds.add(mDetail.TaskList.get(i).EXECID);
			}
			
			mCustomProgressDialog.show();
			
			new AsyncTask<Object, Void, String>()
			{
				int	count	= 0;
				@Override
				protected String doInBackground(Object... params)
				{
					String result = null;

					SuperviseDayListCommit superviseDayListCommit = new SuperviseDayListCommit();

					// Post-increment with < gives exactly TRY_CONNECT_COUNT attempts, stopping at
					// the first non-null result; with 3, the attempts use counts 0, 1 and 2.
					while (count++<GlobalVar.TRY_CONNECT_COUNT)
					{
						result = superviseDayListCommit.commit(mTokenWithDb, pdl, executeIds, mEntUserId, mName);
						if (null != result)
							break;
					}

					return result;
				}

				@Override
				protected void onPostExecute(String result)
				{
					super.onPostExecute(result);

					mCustomProgressDialog.dismiss();
					// A null result after all attempts shows the generic failure toast and keeps
					// the screen open for another try.
					if (result == null)
						Toast.makeText(SuperviseDayListDetailActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					else
					{
						ReturnInfo ri = mGson.fromJson(result,ReturnInfo.class);
						// A server-side error shows a save-failed alert; the entered values stay
						// so the user can resubmit.
						if (ri.IsError)
						{
							String strTitle = getResources().getString(R.string.title_alert);
							String strMsg = getResources().getString(R.string.toast_save_fail);
							String strOk = getResources().getString(R.string.btn_ok);

							DialogUtils.getAlertDialog(SuperviseDayListDetailActivity.this, true).setTitle(strTitle).setMessage(strMsg).setPositiveButton(strOk, null).show();
						}
						else
						{
							// On success a broadcast with the log ID is sent under the supervise
							// action before the screen closes, so receivers of that action learn
							// which log was graded.
							Intent intent = new Intent();
							intent.putExtra("DayListID", mSuperviseDayList.ID);
							intent.setAction("ltools.action.daylist.supervise");
							sendBroadcast(intent);
							
							toastMsg(getResources().getString(R.string.toast_save_ok));
							finish();
							overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Loads the flow chart for a task on a background thread, using the same bounded retry loop as
	 * the commit, and opens FlowChartDetailActivity with the parsed result.
	 */
	private void accessFlowChartDetail (final DayListTask task)
	{
		mCustomProgressDialog.show();

		new AsyncTask<Object, Void, String>()
		{
			int	count	= 0;
			@Override
			protected String doInBackground(Object... params)
			{
				String result = null;

				while (count++<GlobalVar.TRY_CONNECT_COUNT)
				{
					// The flow name ID and master ID of the row, plus the company and user IDs,
					// identify the chart.
					result = mFlowChartDetailAccess.access(mTokenWithDb, task.FLOWNAME_ID, task.MASTERID, mEntId, mEntUserId);
					if (null != result)
						break;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);

				mCustomProgressDialog.dismiss();
				if (result == null)
					Toast.makeText(SuperviseDayListDetailActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				else
				{
					FlowChartDetail detail = mGson.fromJson(result,FlowChartDetail.class);
					Intent intent = new Intent(SuperviseDayListDetailActivity.this, FlowChartDetailActivity.class);
					Bundle bundle = new Bundle();

					// The parsed detail is passed as a Serializable extra under "Detail".
					bundle.putSerializable("Detail", detail);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}.execute();
	}

	private void showMaintenanceDetail (DayListTask task)
	{
		// Maintenance rows are opened by execution ID together with the task's execution date.
		Intent intent = new Intent(this, MaintenanceDetailActivity.class);

		intent.putExtra("ExecuteId", task.EXECID);
		intent.putExtra("OperationTime", task.ExecDate);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void showFollowDetail (DayListTask task)
	{
		// Follow-up rows need only the execution ID.
		Intent intent = new Intent(this, FollowDetailActivity.class);

		intent.putExtra("ExecuteId", task.EXECID);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Fetches a task's detail for the log's executor and opens TaskDetailActivity; it reads
	 * mDetail.DayList directly, which is set before any task row exists.
	 */
	private void getTaskDetailForApi (final DayListTask ct)
	{
		HashMap<String, Object> param = new HashMap<String, Object>();

		param.put("id", ct.TaskId);
		param.put("eeid", mDetail.DayList.EXECUTOR_ID);
		param.put("token", mTokenWithDb);
		param.put("entID", mEntId);
		param.put("pageSize", 10);
		ParamsMapUtil.clearNullValForMap(param);

		WebApi getTaskDetailApi = new WebApi(param, "GetCuringTaskDetail_V2");
		getTaskDetailApi.request(new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				TaskDetailVo tdVo = null;

				if (response != null)
				{
					tdVo = mGson.fromJson(response.toString(),TaskDetailVo.class);
				}
				// A null response or a failed parse ends silently; with a null error listener,
				// request failures also show nothing.
				if (tdVo == null)
					return;
				// The row's task name and ID are written into the parsed object before it is
				// passed on.
				tdVo.setTaskName(ct.TN);
				tdVo.setID(ct.TaskId);

				Bundle bundle = new Bundle();
				bundle.putSerializable("TaskDetailVo", tdVo);

				Intent intent = new Intent(SuperviseDayListDetailActivity.this, TaskDetailActivity.class);

				// Row Type 2 maps to F = 1 and Type 3 to F = 2; other types send no F extra.
				if (ct.Type == 2)
				{
					intent.putExtra("F", 1);
				}
				else if (ct.Type == 3)
				{
					intent.putExtra("F", 2);
				}

				if (mDetail != null)
				{
					intent.putExtra("EEID", mDetail.DayList.EXECUTOR_ID);
				}

				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}, null);
	}

	/**
	 * Renders the task rows from the list it is given without copying it; the row position serves
	 * as the item ID.
	 */
	public class DayListTaskItemAdapter extends BaseAdapter
	{
		private LayoutInflater			mInflater;
		private ArrayList<DayListTask>	mDayListTasks;

		public DayListTaskItemAdapter (Context context, ArrayList<DayListTask> superviseDayListTask)
		{
			mInflater = LayoutInflater.from(context);
			mDayListTasks = superviseDayListTask;
		}

		@Override
		public int getCount ()
		{
			return mDayListTasks.size();
		}

		@Override
		public Object getItem (int position)
		{
			return mDayListTasks.get(position);
		}

		@Override
		public long getItemId (int position)
		{
			return position;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// Views are inflated once and cached in a ViewHolder through the tag; the status badge
			// is attached to tv_badge.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.day_list_task_item, parent, false);
				holder = new ViewHolder();

				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
				holder.tv_flowchart_title = (TextView) convertView.findViewById(R.id.tv_flowchart_title);
				holder.bv_status = new BadgeView(SuperviseDayListDetailActivity.this, holder.tv_badge);
				holder.iv_task_icon = (ImageView) convertView.findViewById(R.id.iv_task_icon);

				holder.bv_status.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
				holder.bv_status.setTextSize(11f);

				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			final DayListTask task = mDayListTasks.get(position);

			// Icon checks run in order: bit 1, then bit 2, then F exactly 4 or 16. F = 3 gets the
			// post icon, and any other value leaves the icon unchanged.
			if ((task.F & 1) > 0)
				holder.iv_task_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_day_list_post_task));
			else if ((task.F & 2) > 0)
				holder.iv_task_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_day_list_curing_task));
			else if (task.F == 4)
				holder.iv_task_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_day_list_pending_task));
			else if (task.F == 16)
				holder.iv_task_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_day_list_first_node));

			holder.tv_flowchart_title.setVisibility(View.GONE);
			holder.tv_name.setVisibility(View.VISIBLE);

			// Any of bits 4, 8 or 16 shows "FN(TN)"; F = 8 gives "FN(TN)" and F = 1 gives just TN.
			if ((task.F & 4) > 0 || (task.F & 8) > 0 || (task.F & 16) > 0)
				holder.tv_name.setText(task.FN + "(" + task.TN + ")");
			else
				holder.tv_name.setText(task.TN);

			// ST 1 shows the checked badge in the status colour; any other value shows the
			// unsupervised badge in red.
			if (task.ST == 1)
			{
				holder.bv_status.setText(mResources.getString(R.string.checked));
				holder.bv_status.setBackgroundColor(getResources().getColor(R.color.task_status_1));
			}
			else
			{
				holder.bv_status.setText(mResources.getString(R.string.without_supervision));
				holder.bv_status.setBackgroundColor(Color.RED);
			}

			holder.bv_status.show();

			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{
					// Rows without a standard item open the flow chart when F is 4 or 16 and
					// otherwise open the task detail. Rows with an item open the maintenance or
					// follow-up screen only for the two literal names; other names do nothing.
					if (task.STDITEM == null)
					{
						if (task.F == 4 || task.F == 16)
							accessFlowChartDetail(task);
						else
							getTaskDetailForApi(task);
					}
					else if (task.STDITEM.equals("客户信息维护"))
						showMaintenanceDetail(task);
					else if (task.STDITEM.equals("客户跟进"))
						showFollowDetail(task);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's views so getView can rebind recycled rows without calling findViewById again.
	 */
	static class ViewHolder
	{
		TextView	tv_name;
		TextView	tv_badge;
		TextView	tv_flowchart_title;
		BadgeView	bv_status;
		ImageView	iv_task_icon;
	}
}
