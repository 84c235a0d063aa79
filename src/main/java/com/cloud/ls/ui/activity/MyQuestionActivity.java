/*
 * Shows the signed-in user's question records as a paged, searchable pull-to-refresh list, and
 * routes each tapped record to viewing, editing or deleting. accessQuestionRec sends the page
 * index, a page size of 10 and the URL-encoded search keyword to the server. It then replaces or
 * extends mQuestionList, the same ArrayList the adapter reads. Search runs from the search button
 * or from a saved-history popup, and both reset paging to the first page. A tap on a row goes to
 * handleClick, which picks actions by STATUS and leads to accessQuestionRecDetail or to
 * deleteQuestion and then deleteQues.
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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.QuestionRecDetail;
import com.cloud.ls.bean.QuestionRecItem;
import com.cloud.ls.bean.ReturnInfo;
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
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuestionActivity extends BaseActivity {

	private Button btn_search;
	private EditText et_search_txt;
	private ImageView iv_delete_search_txt;
	private PullToRefreshListView lv_question_rec;
	private ImageButton ibtn_more;
	/**
	 * Holds the 1-based page last requested; it stays 0 only until the first load, because a
	 * non-append load always sets it to 1.
	 */
	private int mPageIndex = 0;
	/**
	 * Holds the keyword sent with every page request; it is empty until a search runs, and paging
	 * keeps using it until it changes.
	 */
	private String mKeyDescription = "";
	/**
	 * The adapter gets this exact ArrayList, so changes made here show up once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<QuestionRecItem> mQuestionList = new ArrayList<QuestionRecItem>();
	private QuestionItemAdapter mAdapter;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private SearchHistory mSearchHistory;

	/**
	 * When set, onResume reloads the first page and clears the flag; because onDestroy sets it,
	 * the next instance reloads on its first onResume as well as in onCreate.
	 */
	public static boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		mSearchHistory = new SearchHistory(this,"SEARCH_HISTORY_MY_QUESTION_ACTIVITY");
		initView();
		// The adapter must exist before the first load, because the response handler calls
		// notifyDataSetChanged on it.
		mAdapter = new QuestionItemAdapter(this, mQuestionList);
		lv_question_rec.setAdapter(mAdapter);

		accessQuestionRec(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			accessQuestionRec(false);
			isRefresh = false;
		}
		// Creates the dialog here only when initView has not already made one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRefresh = true;
	}

	private void initView() {
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_search_txt = (EditText) findViewById(R.id.et_search_txt);
		iv_delete_search_txt = (ImageView)findViewById(R.id.iv_delete_search_txt);
		progress_bar = (ProgressBar) findViewById(R.id.progress);

		ibtn_more = (ImageButton) findViewById(R.id.ibtn_more);

		lv_question_rec = (PullToRefreshListView) findViewById(R.id.lv_question_rec);
		// BOTH enables both gestures: pulling down reloads page 1 and replaces the list, and
		// pulling up appends the next page.
		lv_question_rec.setMode(PullToRefreshBase.Mode.BOTH);

		lv_question_rec
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateTimeUtil
								.getCurrTimeLable(getApplicationContext());
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						accessQuestionRec(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateTimeUtil
								.getCurrTimeLable(getApplicationContext());
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						accessQuestionRec(true);
					}
				});

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		ibtn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreOperations();
			}
		});

		iv_delete_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				et_search_txt.setText("");
			}
		});
		
		et_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The history popup opens only when saved terms exist; tapping the field with no
				// history does nothing extra.
				ArrayList<String> array = mSearchHistory.getValue();				
				if(array.size() > 0){
					final PopupLinearLayout popup = new PopupLinearLayout(MyQuestionActivity.this,array);
					// The last argument makes the popup non-focusable, so the search field keeps
					// its focus, and a touch outside dismisses it.
					final PopupWindow pWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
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
						@Override
						public void onClick(View v) {
							// The clicked entry's tag holds its text, and it is compared with the
							// clear-history label to tell that row apart from a saved term.
							String key = (String) v.getTag();			
							String strClear = getResources().getString(R.string.clear_history);							
							if(key.equals(strClear)){
								pWindow.dismiss();
								mSearchHistory.clearHistory();
							}else{
								// A chosen term becomes the active keyword and reloads from page
								// 1; it is not saved to history again.
								mKeyDescription = key;
								et_search_txt.setText(mKeyDescription);
								pWindow.dismiss();
								mPageIndex = 0;
								accessQuestionRec(false);
							}											
						}
					});							
				}											
			}
		});
		
		et_search_txt.addTextChangedListener(new TextWatcher() {				
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {						
			}
			@Override
			public void afterTextChanged(Editable s){
				// The clear icon is shown only while the field holds text.
				if(s.length() == 0){
					iv_delete_search_txt.setVisibility(View.GONE);
				}else{
					iv_delete_search_txt.setVisibility(View.VISIBLE);
				}			
			}				
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before it is used as the keyword and saved to history, so an
				// all-blank entry searches with an empty keyword.
				mKeyDescription = et_search_txt.getText().toString().trim();
				mPageIndex = 0;
				accessQuestionRec(false);
				mSearchHistory.setValue(mKeyDescription);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	private void showMoreOperations() {
		DialogUtils
				.getAlertDialog(MyQuestionActivity.this, true)
				.setTitle(getResources().getString(R.string.title_options))
				.setItems(
						new String[] {
								getResources().getString(
										R.string.operation_question_add),
								getResources().getString(
										R.string.operation_question_manage) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Index 0 is the add entry and index 1 the manage entry, matching
								// the order of the array above.
								if (which == 0) {
									addNewQuestion();
								} else if (which == 1) {
									showQuestionResponsible();
								}
							}
						}).create().show();
	}

	private void addNewQuestion() {
		Intent intent = new Intent(MyQuestionActivity.this,
				QuestionAddActivity.class);
		// The FROM extra tells the add screen which screen opened it.
		intent.putExtra("FROM", "MyQuestionActivity");
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 显示问题管理
	 */
	private void showQuestionResponsible() {
		Intent intent = new Intent(MyQuestionActivity.this,
				QuestionResponsibleListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Builds one page request and handles its JSON array reply; loadMore selects between appending
	 * the next page and replacing everything with page 1.
	 */
	private void accessQuestionRec(final boolean loadMore) {
		// Kept so the index can be put back when a load-more page comes back empty.
		int oldPageIndex = mPageIndex;
		// For example, after the first load the index is 1, and a pull-up asks for page 2; if page
		// 2 comes back empty the index goes back to 1, so the next pull-up asks for page 2 again.
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		map.put("pageIndex", mPageIndex);
		map.put("pageSize", 10);

		try {
			// The keyword is sent percent-encoded as UTF-8, which Java always supports, so the
			// description key is in practice always present.
			map.put("description", URLEncoder.encode(mKeyDescription, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("emId", mEntUserId);
		map.put("entID", mEntId);

		map.put("ismanager", 0);
		WebApi queryQuestionsRec = new WebApi(map, "QueryQuestionForRec", true);

		Response.Listener<JSONArray> arrayListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.i(response);
				// The progress bar is hidden before the null check, so it also goes away when the
				// reply is null.
				progress_bar.setVisibility(View.GONE);
				if (response != null) {
					String result = response.toString().trim();
					// A refresh replaces the list even when the reply is empty, which clears stale
					// rows; a load-more changes the list only when the page has items.
					if (!loadMore || response.length() > 0) {
						if (!loadMore) {
							mQuestionList.clear();
						}
						// The reply is parsed in full into items and appended after the optional
						// clear, so a refresh ends with exactly the returned page.
						LinkedList<QuestionRecItem> list = mGson.fromJson(result,new TypeToken<LinkedList<QuestionRecItem>>() {
								}.getType());
						mQuestionList.addAll(list);
						
						mAdapter.notifyDataSetChanged();
					} else {
						mPageIndex = oldPageIndex;
					}
					// The pull indicator is stopped here only when a non-null reply arrives.
					lv_question_rec.onRefreshComplete();
				}
			}
		};
		queryQuestionsRec.arrayRequest(arrayListener, null);
	}

	/**
	 * Fetches the full record for one id behind its own progress dialog, then opens the detail
	 * screen or, when isEdit is true, the add screen in edit mode, passing the parsed detail and
	 * the id.
	 */
	private void accessQuestionRecDetail(final String id, final String classId,
			final boolean isEdit) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(MyQuestionActivity.this);
		progressDialog.show();

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", mTokenWithDb);
		param.put("id", id);
		WebApi getDetailApi = new WebApi(param, "GetQuestionRecDetail");
		getDetailApi.request(
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The dialog is dismissed first, so it closes on both the failure and the
						// success paths.
						progressDialog.dismiss();
						if (response == null) {
							Toast.makeText(
									MyQuestionActivity.this,
									getResources().getString(
											R.string.toast_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							QuestionRecDetail detail = mGson.fromJson(
									response.toString(), QuestionRecDetail.class);
							if (detail != null) {
								// The list item's class id is copied onto the fetched detail
								// before it is handed on.
								detail.CLASS_ID = classId;
							}
							// The detail screen is the default target and is replaced by the add
							// screen only for edits, which also carries the EditQuetion flag.
							Intent intent = new Intent(
									MyQuestionActivity.this,
									QuestionRecDetailActivity.class);
							if (isEdit) {
								intent = new Intent(MyQuestionActivity.this,
										QuestionAddActivity.class);
								intent.putExtra("EditQuetion", true);
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("Detail", detail);
							intent.putExtras(bundle);
							intent.putExtra("id", id);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						}

					}
				}, null);

	}

	/**
	 * Chooses the actions from the record's STATUS: status 0 and status 1 each get a menu from
	 * their own string array, and status 2 or 3 opens the read-only detail at once with no menu.
	 */
	private void handleClick(final QuestionRecItem question) {
		String[] items = null;
		if (question.STATUS == 0) {
			items = getResources().getStringArray(R.array.question_function);
		} else if (question.STATUS == 1) {
			items = getResources().getStringArray(R.array.question_function_v1);
		} else if (question.STATUS == 2 || question.STATUS == 3) {
			accessQuestionRecDetail(question.ID, question.CLASS_ID, false);
			return;
		}
		DialogUtils
				.getAlertDialog(MyQuestionActivity.this, true)
				.setTitle(
						getResources().getString(
								R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The menu position maps to an action: 0 views, 1 edits, 2 deletes.
						switch (which) {
						case 0:
							accessQuestionRecDetail(question.ID,
									question.CLASS_ID, false);
							break;
						case 1:
							accessQuestionRecDetail(question.ID,
									question.CLASS_ID, true);
							break;
						case 2:
							deleteQuestion(question.ID);
							break;
						}
					}
				}).show();
	}

	/**
	 * Asks for confirmation before deleting; only the OK button, placed on the neutral slot, calls
	 * deleteQues, and cancel just closes the dialog.
	 */
	private void deleteQuestion(final String ID) {
		DialogUtils
				.getAlertDialog(MyQuestionActivity.this, true)
				.setTitle(
						getResources().getString(
								R.string.title_select_operations))
				.setMessage(
						getResources().getString(
								R.string.tv_delete_question))
				.setNeutralButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteQues(ID);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Sends the delete request with the current user as operator; on success it removes the first
	 * list item whose ID matches, so nothing needs to be fetched again.
	 */
	private void deleteQues(final String ID) {
								
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", mTokenWithDb);
		param.put("questionId", ID);
		param.put("operatorId", mEntUserId);
		WebApi deleteApi = new WebApi(param, "DeleteQuestion");
		deleteApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i(response.toString());
				ReturnInfo rl = mGson.fromJson(response.toString(),ReturnInfo.class);
				// The reply is parsed as a ReturnInfo, and IsError decides between the success
				// toast with removal and the failure toast.
				if (!rl.IsError) {
					toastMsg(R.string.toast_delete_success);
					for (QuestionRecItem question : mQuestionList) {
						if (ID.equals(question.ID)) {
							mQuestionList.remove(question);
							// Leaving the for-each right after remove prevents the loop from
							// moving on over a changed list, which would throw
							// ConcurrentModificationException.
							break;
						}
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					toastMsg(R.string.toast_delete_fail);
				}
			}
		}, null);
	}

	/**
	 * Binds QuestionRecItem rows using the ViewHolder pattern and a coloured BadgeView for each
	 * status; each row's click goes back to handleClick.
	 */
	public class QuestionItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<QuestionRecItem> mQuestionList;
		private boolean isManager;

		public QuestionItemAdapter(Context context,
				ArrayList<QuestionRecItem> questionList) {
			mInflater = LayoutInflater.from(context);
			mQuestionList = questionList;
			// The manager flag is computed once from the role codes string, and only when it is
			// true is the operator text filled.
			isManager = mRolesCode.contains("32768");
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
			return position;
		}

		/**
		 * These labels and colours are loaded on first use and then cached for the adapter's
		 * lifetime; a colour of 0 means not loaded yet.
		 */
		private String strUnresolved, strSolved, strHanding, strIgnore;
		private int colorUnresolved, colorSolved, colorHanding, colorIgnore;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused, which skips the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_question_item,
						parent, false);
				holder = new ViewHolder();
				holder.tv_description = (TextView) convertView
						.findViewById(R.id.tv_description);
				holder.tv_class = (TextView) convertView
						.findViewById(R.id.tv_class);
				// The time text goes into the view with id tv_follow_way.
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_follow_way);
				holder.tv_operator = (TextView) convertView
						.findViewById(R.id.tv_operator);
				holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
				// The badge is attached to tv_badge once per inflated row and then reused through
				// the holder.
				holder.badge = new BadgeView(MyQuestionActivity.this, holder.tv_badge);
				holder.badge.setTextSize(11);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final QuestionRecItem question = mQuestionList.get(position);
			holder.tv_description.setText(question.DESCRTION);
			holder.tv_class.setText(question.CLASS);
			holder.tv_time.setText(question.TIME);
			if (isManager) {
				holder.tv_operator.setText(question.OPEARTOR);
			}

			// Status 0 to 3 pick the label and colour; any other value leaves the badge text and
			// colour from the recycled row.
			if (question.STATUS == 0) {
				if (strUnresolved == null) {
					strUnresolved = getResources().getString(
							R.string.tv_question_status_unresolved);
				}
				holder.badge.setText(strUnresolved);
				if (colorUnresolved == 0) {
					colorUnresolved = Color.RED;
				}
				holder.badge.setBackgroundColor(colorUnresolved);			
			} else if (question.STATUS == 1) {
				if (strHanding == null) {
					strHanding = getResources().getString(
							R.string.tv_question_status_handling);
				}
				
				holder.badge.setText(strHanding);
				if (colorHanding == 0) {
					colorHanding = getResources().getColor(
							R.color.question_status_handling);
				}
				holder.badge.setBackgroundColor(colorHanding);		
			} else if (question.STATUS == 2) {
				if (strSolved == null) {
					strSolved = getResources().getString(
							R.string.tv_question_status_solved);
				}
				holder.badge.setText(strSolved);
				if (colorSolved == 0) {
					colorSolved = getResources().getColor(
							R.color.question_status_solved);
				}
				holder.badge.setBackgroundColor(colorSolved);		
			} else if (question.STATUS == 3) {
				if (strIgnore == null) {
					strIgnore = getResources().getString(
							R.string.tv_question_status_ignore);
				}
				holder.badge.setText(strIgnore);
				if (colorIgnore == 0) {
					colorIgnore = Color.DKGRAY;
				}
				holder.badge.setBackgroundColor(colorIgnore);		
			}

			holder.badge.show();
			
			// A new listener is set on every bind, so a recycled row always opens the item now at
			// its position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(question);
				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_operator;
		TextView tv_description;
		TextView tv_class;
		TextView tv_time;
		TextView tv_badge;
		BadgeView badge;
	}
}
