/*
 * Shows a paged list of the questions for which the current enterprise user is responsible, with a
 * search box, a status filter and a search-history popup. Every list load goes through
 * accessResponsibleQuestions, which reads the shared fields mPageIndex, mStatus and mDescription,
 * so handlers change those fields first and then call it. Pull-down, search, a history pick and a
 * status pick reload page 1, and pull-up asks for the next page. Tapping a row opens an operations
 * dialog that leads to the detail screen, the answer or skip screen, task creation or the task
 * detail screen. When the answer, skip or task screen returns RESULT_OK, onActivityResult sets
 * that question's STATUS in the loaded list and redraws it, without reloading from the server.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Request;
import com.android.volley.Response;
import com.cloud.ls.bean.QuestionRecDetail;
import com.cloud.ls.bean.QuestionResponsible;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.SearchHistory;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责的问题
 */
public class QuestionResponsibleListActivity extends BaseActivity {
	/**
	 * Request codes tell onActivityResult which screen returned: answering sets STATUS 2 (solved),
	 * skipping sets 3 (ignored), and converting to a task sets 1 (handling).
	 */
	private static final int REQUEST_CODE_ANSWER_QUESTION = 0x11;
	private static final int REQUEST_CODE_SKIP_QUESTION = 0x12;
	private static final int REQUEST_CODE_QUESTION_TO_TASK = 0x13;

	private TextView tv_title;
	private EditText et_search_txt;
	private Button btn_search;
	/**
	 * One-based number of the last page requested. It is 0 before the first load, and each fresh
	 * load sets it to 1.
	 */
	private int mPageIndex = 0;
	/**
	 * Status filter sent as "Status": -1 means all, and 0 to 3 mean unresolved, handling, solved
	 * and ignored. It starts at 0, so the first load lists only unresolved questions.
	 */
	private int mStatus = 0;
	/**
	 * Search text, sent URL-encoded as "name"; an empty string is what the first load sends.
	 */
	private String mDescription = "";
	private ImageView iv_delete_search_txt;
	/**
	 * Past search terms kept under a fixed key and offered in a popup when the search field is
	 * tapped.
	 */
	private SearchHistory mSearchHistory;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * After the first response this list is the same object the adapter holds, so in-place edits
	 * here and pages appended through the adapter are seen by both.
	 */
	private ArrayList<QuestionResponsible> mQuestionList = new ArrayList<QuestionResponsible>();
	private PullToRefreshListView lv_question;
	private QuestionResponsibleItemAdapter mAdapter;
	private RelativeLayout rl_status_select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_responsible_list);
		mSearchHistory = new SearchHistory(this, "QUESTION_RESPONSEBLE_LIST_ACTIVITY");
		initView();
		accessResponsibleQuestions(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A progress dialog is created here only when initView has not already made one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The child screen returns the question's ID as "QuestionID"; only the first row whose
			// ID matches is changed.
			String questionId = data.getStringExtra("QuestionID");
			switch (requestCode) {
			case REQUEST_CODE_ANSWER_QUESTION:
				for (int i = 0, size = mQuestionList.size(); i < size; i++) {
					if (mQuestionList.get(i).ID.equals(questionId)) {
						mQuestionList.get(i).STATUS = 2;
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_SKIP_QUESTION:
				for (int i = 0, size = mQuestionList.size(); i < size; i++) {
					if (mQuestionList.get(i).ID.equals(questionId)) {
						mQuestionList.get(i).STATUS = 3;
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_QUESTION_TO_TASK:
				for (int i = 0, size = mQuestionList.size(); i < size; i++) {
					if (mQuestionList.get(i).ID.equals(questionId)) {
						mQuestionList.get(i).STATUS = 1;
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void initView() {
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		progress_bar = (ProgressBar) this.findViewById(R.id.progress);
		et_search_txt = (EditText) this.findViewById(R.id.et_search_txt);
		iv_delete_search_txt = (ImageView) this.findViewById(R.id.iv_delete_search_txt);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		rl_status_select = (RelativeLayout) findViewById(R.id.rl_status_select);
		lv_question = (PullToRefreshListView) findViewById(R.id.lv_question);
		// Created here so the dialog exists before onResume runs.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		// 设置列表支持的下拉模式
		lv_question.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置刷新监听器，在回调里执行下拉刷新和上拉加载的逻辑
		lv_question.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions stamp the header with the current time before issuing the
				// request.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateTimeUtil.getCurrTimeLable(getApplicationContext()));
				// Pull-down passes false, which resets to page 1 and replaces the list.
				accessResponsibleQuestions(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateTimeUtil.getCurrTimeLable(getApplicationContext()));
				// Pull-up passes true, which asks for the next page and appends it.
				accessResponsibleQuestions(true);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trimmed text becomes the filter for this and every later load, including
				// pull-up paging.
				mDescription = et_search_txt.getText().toString().trim();
				mPageIndex = 0;
				accessResponsibleQuestions(false);
				mSearchHistory.setValue(mDescription);
			}
		});

		iv_delete_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search_txt.setText("");
			}
		});

		et_search_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup opens only when at least one term is stored, so a tap with empty
				// history does nothing extra.
				ArrayList<String> array = mSearchHistory.getValue();
				if (array.size() > 0) {
					final PopupLinearLayout popup = new PopupLinearLayout(QuestionResponsibleListActivity.this, array);
					// Passing false means the popup does not take focus, so the search field keeps
					// the keyboard.
					final PopupWindow pWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
					pWindow.setOutsideTouchable(true);
					pWindow.update();
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
					pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
						}
					});
					pWindow.showAsDropDown(et_search_txt, 20, 0);
					popup.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Each popup row carries its text as its tag, and the clear row is
							// recognised by comparing that tag with the clear_history string.
							String tag = (String) v.getTag();
							String strClear = getResources().getString(R.string.clear_history);
							if (tag.equals(strClear)) {
								pWindow.dismiss();
								mSearchHistory.clearHistory();
							} else {
								// Choosing a stored term puts it in the field and runs the same
								// fresh load as the search button.
								mDescription = tag;
								et_search_txt.setText(mDescription);
								pWindow.dismiss();
								mPageIndex = 0;
								accessResponsibleQuestions(false);
							}
						}
					});
				}
			}
		});

		et_search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field has text.
				if (s.length() == 0) {
					iv_delete_search_txt.setVisibility(View.GONE);
				} else {
					iv_delete_search_txt.setVisibility(View.VISIBLE);
				}
			}
		});

		rl_status_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectQuestionResolveStatus();
			}
		});
	}

	/**
	 * 选择问题的处理状态
	 */
	private void selectQuestionResolveStatus() {
		final String all = getResources().getString(R.string.tv_question_status_all);
		final String unresolved = getResources().getString(R.string.tv_question_status_unresolved);
		final String handling = getResources().getString(R.string.tv_question_status_handling);
		final String solved = getResources().getString(R.string.tv_question_status_solved);
		final String ignore = getResources().getString(R.string.tv_question_status_ignore);
		// The array order fixes the mapping in the handler below: index 0 sends -1, and indices 1
		// to 4 send which minus 1. For example, picking "solved" at index 3 sets mStatus to 2.
		final String[] items = { all, unresolved, handling, solved, ignore };

		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_options)).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					// The chosen label replaces the screen title, so the title shows the active
					// filter.
					tv_title.setText(all);
					mStatus = -1;
				} else if (which == 1) {
					tv_title.setText(unresolved);
					mStatus = 0;
				} else if (which == 2) {
					tv_title.setText(handling);
					mStatus = 1;
				} else if (which == 3) {
					tv_title.setText(solved);
					mStatus = 2;
				} else if (which == 4) {
					tv_title.setText(ignore);
					mStatus = 3;
				}
				// Every choice, including picking the filter already in use, reloads page 1.
				accessResponsibleQuestions(false);
			}
		}).create().show();
	}

	/**
	 * 访问负责的问题列表
	 * 
	 * @param loadMore 是否加载下一页
	 */
	private void accessResponsibleQuestions(boolean loadMore) {
		// The old index is kept so that an empty response can restore it. For example, on page 3 a
		// pull-up moves to 4; if page 4 comes back empty, the index returns to 3 and the next
		// pull-up asks for 4 again.
		int oldPageIndex = mPageIndex;
		if (loadMore)
			mPageIndex++;
		else
			mPageIndex = 1;

		// Fixed query: 10 rows per page, newest CREATE_TIME first, and both currentUser and
		// responsibleID set to the signed-in enterprise user.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		try {
			// If encoding throws, "name" is left out of the request.
			map.put("name", URLEncoder.encode(mDescription, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("entID", mEntId);
		map.put("Status", mStatus);
		map.put("ismanager", "1");
		map.put("pageSize", 10);
		map.put("sortField", "CREATE_TIME");
		map.put("sortExpress", "DESC");
		map.put("pageIndex", mPageIndex);
		map.put("currentUser", mEntUserId);
		map.put("responsibleID", mEntUserId);

		WebApi queryQuestions = new WebApi(map, "QueryQuestions", true);
		Response.Listener<JSONArray> arrayListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.i(response);
				// The progress bar is hidden as soon as any response arrives.
				progress_bar.setVisibility(View.GONE);
				if (response != null) {
					String result = response.toString().trim();
					if (result == null || result.isEmpty()) {
						// Empty response text rolls back the page index and leaves the list
						// unchanged.
						mPageIndex = oldPageIndex;
					} else {
						// A fresh load clears the old rows before the new page is applied.
						if (!loadMore)
							mQuestionList.clear();
						ArrayList<QuestionResponsible> page = mGson.fromJson(result, new TypeToken<ArrayList<QuestionResponsible>>() {
						}.getType());

						// There are three cases. The first response creates the adapter, a page-1
						// response swaps in the new list, and any later page is appended to the
						// list the adapter and this activity share.
						if (mAdapter == null) {
							mQuestionList = page;
							mAdapter = new QuestionResponsibleItemAdapter(QuestionResponsibleListActivity.this, mQuestionList);
							lv_question.setAdapter(mAdapter);
						} else if (mPageIndex == 1) {
							mQuestionList = page;
							mAdapter.updateData(mQuestionList);
						} else {
							mAdapter.loadMoreData(page);
						}
						// An empty page shows the "all data loaded" toast, and only a load-more
						// also rolls back the page index. A fresh load that comes back empty shows
						// the same toast.
						if (page == null || page.size() < 1) {
							if (loadMore)
								mPageIndex = oldPageIndex;
							toastMsg(R.string.tv_load_all_data_yet);
							lv_question.onRefreshComplete();
						}
					}
					// The redraw and refresh-complete run whenever the response is not null, so
					// the pull spinner stops in every case.
					mAdapter.notifyDataSetChanged();
					lv_question.onRefreshComplete();
				}
			}
		};
		queryQuestions.arrayRequest(arrayListener, null);
	}

	/**
	 * 适配器
	 */
	public class QuestionResponsibleItemAdapter extends BaseAdapter {
		/**
		 * Holds the same list reference the activity passes in.
		 */
		private LayoutInflater mInflater;
		private ArrayList<QuestionResponsible> mQuestionList;

		/**
		 * Labels and colors are fetched the first time a row with that status is drawn and then
		 * reused. A color value of 0 means it has not been fetched yet.
		 */
		private String strUnresolved, strHanding, strSolved, strIgnore;
		private int colorUnresolved, colorHanding, colorSolved, colorIgnore;

		public QuestionResponsibleItemAdapter(Context context, ArrayList<QuestionResponsible> questionList) {
			mInflater = LayoutInflater.from(context);
			mQuestionList = questionList;
		}

		public void updateData(ArrayList<QuestionResponsible> questionList) {
			// Replaces the reference without copying, so later appends go into the list passed
			// here.
			mQuestionList = questionList;
		}

		public void loadMoreData(ArrayList<QuestionResponsible> questionList) {
			mQuestionList.addAll(questionList);
		}

		@Override
		public int getCount() {
			return mQuestionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mQuestionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are just positions, so they change when rows are replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their child views cached in a ViewHolder in the tag.
			// Recycled rows reuse the holder, so each badge is attached only once.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.question_responsible_item, parent, false);
				holder = new ViewHolder();
				holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
				holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
				// The time text goes into the view with ID tv_follow_way.
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_follow_way);
				holder.tv_operator = (TextView) convertView.findViewById(R.id.tv_operator);
				holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
				holder.badge = new BadgeView(QuestionResponsibleListActivity.this, holder.tv_badge);
				holder.badge.setTextSize(11);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final QuestionResponsible question = mQuestionList.get(position);
			holder.tv_description.setText(question.DESCRTION);
			holder.tv_class.setText(question.CN);
			// With a NAME the text becomes NAME, a space, then TIME; for example "A" and "T" give
			// "A T". Without one, only TIME is shown.
			if (question.NAME != null)
				holder.tv_time.setText(new StringBuilder(question.NAME).append(" ").append(question.TIME));
			else
				holder.tv_time.setText(question.TIME);
			holder.tv_operator.setText(question.OPEARTOR);
			// The badge text and color follow the same 0 to 3 mapping as the status filter. Any
			// other STATUS leaves the badge as it was on the reused view.
			if (question.STATUS == 0) {
				if (strUnresolved == null)
					strUnresolved = getResources().getString(R.string.tv_question_status_unresolved);
				holder.badge.setText(strUnresolved);
				if (colorUnresolved == 0)
					colorUnresolved = Color.RED;
				holder.badge.setBackgroundColor(colorUnresolved);
			} else if (question.STATUS == 1) {
				if (strHanding == null)
					strHanding = getResources().getString(R.string.tv_question_status_handling);
				holder.badge.setText(strHanding);
				if (colorHanding == 0)
					colorHanding = getResources().getColor(R.color.question_status_handling);
				holder.badge.setBackgroundColor(colorHanding);
			} else if (question.STATUS == 2) {
				if (strSolved == null)
					strSolved = getResources().getString(R.string.tv_question_status_solved);
				holder.badge.setText(strSolved);
				if (colorSolved == 0)
					colorSolved = getResources().getColor(R.color.question_status_solved);
				holder.badge.setBackgroundColor(colorSolved);
			} else if (question.STATUS == 3) {
				if (strIgnore == null)
					strIgnore = getResources().getString(R.string.tv_question_status_ignore);
				holder.badge.setText(strIgnore);
				if (colorIgnore == 0)
					colorIgnore = Color.DKGRAY;
				holder.badge.setBackgroundColor(colorIgnore);
			}
			holder.badge.show();

			// The listener is set again on every bind so it captures this position's question, not
			// the one the recycled view last showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleQuestionResponsibleItemClick(question);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches one row's child views and its badge so getView can skip findViewById on recycled
	 * rows.
	 */
	static class ViewHolder {
		TextView tv_description;
		TextView tv_class;
		TextView tv_time;
		TextView tv_operator;
		TextView tv_badge;
		BadgeView badge;
	}

	/**
	 * 处理问题列表的item点击
	 */
	private void handleQuestionResponsibleItemClick(final QuestionResponsible question) {
		ArrayList<String> operationList = new ArrayList<String>();
		operationList.add(getResources().getString(R.string.operation_question_detail));
		// Unresolved questions get answer, skip and convert-to-task options after the detail
		// option.
		if (question.STATUS == 0) {
			operationList.add(getResources().getString(R.string.operation_question_answer));
			operationList.add(getResources().getString(R.string.operation_question_skip));
			operationList.add(getResources().getString(R.string.operation_question_to_task));
		}
		// Any question linked to a task (TID set) also offers the task's detail.
		if (question.TID != null)
			operationList.add(getResources().getString(R.string.operation_question_task_detail));
		// Questions being handled (STATUS 1) can still be answered.
		if (question.STATUS == 1)
			operationList.add(getResources().getString(R.string.operation_question_answer));
		// Solved questions (STATUS 2) skip the dialog and open the detail screen directly. For
		// every other status, a dialog lists the options gathered above.
		if (question.STATUS != 2) {
			final String[] items = new String[operationList.size()];
			for (int i = 0, size = operationList.size(); i < size; i++) {
				items[i] = operationList.get(i);
			}
			DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The option is chosen by comparing its label rather than its index, because
					// the list length and order depend on the status.
					if (items[which].equals(getResources().getString(R.string.operation_question_detail))) {
						accessQuestionRecDetail(question.ID, false, false);
					} else if (items[which].equals(getResources().getString(R.string.operation_question_answer))) {
						accessQuestionRecDetail(question.ID, true, false);
					} else if (items[which].equals(getResources().getString(R.string.operation_question_skip))) {
						accessQuestionRecDetail(question.ID, true, true);
					} else if (items[which].equals(getResources().getString(R.string.operation_question_to_task))) {
						addTaskForQuestion(question);
					} else if (items[which].equals(getResources().getString(R.string.operation_question_task_detail))) {
						accessTempTaskDetail(question.TID);
					}
				}
			}).create().show();
		} else {
			accessQuestionRecDetail(question.ID, false, false);
		}
	}

	/**
	 * 获取问题详细
	 * 
	 * @param id 问题ID
	 * @param isEdit 是否进入回答页面
	 * @param isSkip 是否忽略问题
	 */
	private void accessQuestionRecDetail(final String id, final boolean isEdit, final boolean isSkip) {
		// Each call creates its own progress dialog, which is dismissed when the response arrives.
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", mTokenWithDb);
		param.put("id", id);
		WebApi getDetailApi = new WebApi(param, "GetQuestionRecDetail");
		getDetailApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				// A null response shows a failure toast and opens no screen.
				if (response == null) {
					Toast.makeText(QuestionResponsibleListActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					QuestionRecDetail detail = mGson.fromJson(response.toString(), QuestionRecDetail.class);
					// isEdit opens the answer screen with IsSkip set, and isSkip picks the request
					// code that decides whether the row becomes solved or ignored on return.
					// Otherwise the read-only detail screen opens, with no result expected.
					if (isEdit) {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(QuestionResponsibleListActivity.this, QuestionAnswerActivity.class);
						bundle.putSerializable("QuestionRecDetail", detail);
						intent.putExtra("IsSkip", isSkip);
						intent.putExtras(bundle);
						if (!isSkip)
							startActivityForResult(intent, REQUEST_CODE_ANSWER_QUESTION);
						else
							startActivityForResult(intent, REQUEST_CODE_SKIP_QUESTION);
					} else {
						Intent intent = new Intent(QuestionResponsibleListActivity.this, QuestionRecDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Detail", detail);
						intent.putExtras(bundle);
						intent.putExtra("id", id);
						startActivity(intent);
					}
				}
				// The transition animation runs even when the request failed and no screen was
				// opened.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}, null);
	}

	/**
	 * 为问题添加任务
	 * 
	 * @param question 要转为任务的问题
	 */
	private void addTaskForQuestion(final QuestionResponsible question) {
		// Asks the server, by POST, for a task ID for this question, then opens the task creation
		// screen prefilled with the question's ID, class and description.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("eeid", mEntUserId);
		params.put("questionId", question.ID);
		WebApi api = new WebApi(params, "GetQuestionTaskId");
		api.stringRequest(Request.Method.POST, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty reply means no task ID was returned, so only a failure toast is shown.
				if (TextUtils.isEmpty(response)) {
					toastMsg(R.string.toast_fail);
				} else {
					Intent intent = new Intent(QuestionResponsibleListActivity.this, TaskAddActivity.class);
					intent.putExtra("QuestionID", question.ID);
					intent.putExtra("Class", question.CN);
					intent.putExtra("Description", question.DESCRTION);
					// The returned text is passed through unchanged as the task ID. A RESULT_OK
					// return under this request code marks the question as handling.
					intent.putExtra("QUES_TaskID", response);
					startActivityForResult(intent, REQUEST_CODE_QUESTION_TO_TASK);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}, null);
	}

	/**
	 * 暂存任务详细
	 */
	private void accessTempTaskDetail(String taskId) {
		// Opens the task detail screen for the question's TID without expecting a result, so the
		// list is not updated afterwards.
		Intent intent = new Intent(this, TaskDetailActivityV2.class);
		intent.putExtra("TaskID", taskId);
		startActivity(intent);
	}

}
