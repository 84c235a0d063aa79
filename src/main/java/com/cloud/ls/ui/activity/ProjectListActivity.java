/*
 * Shows a paged, pull-to-refresh list of projects and sends each tapped project on to detail,
 * add-sub-project or add-task screens. Plain loads and keyword searches go through
 * accessProjectList to GetProjectList, while an advanced search from ProjectSearchActivity goes
 * through searchProject to SearchProjectList. The isSearch flag decides which of the two
 * onLoadMore continues, and it stops onResume from overwriting search results. Both loaders share
 * mPageIndex and mProjectList; the list also backs ProjectItemAdapter, so each change is a list
 * edit followed by notifyDataSetChanged. Role values read in init and bits of each project's F
 * field decide which buttons and operations appear.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ProjectDynamicAcccess;
import com.cloud.ls.api.ProjectListAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.ProjectDetail;
import com.cloud.ls.bean.ProjectDynamic;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.FaceHelper;
import com.cloud.ls.util.SearchHistory;
import com.cloud.ls.util.image.SmartImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目列表
 */
public class ProjectListActivity extends BaseActivity implements XListView.IXListViewListener
{
	private XListView lv_project;
	private ArrayList<Project> mProjectList;
	private ProjectItemAdapter mAdapter;
	private Button btn_add;
	private Button btn_search;
	private TextView tv_title;
	private EditText et_search_txt;
	private Project mParentProject;
	/**
	 * Passed as the status argument of every plain list load; no shown code changes it from 0, and
	 * accessProjectList's parameter of the same name shadows it.
	 */
	private int status = 0;
	private ImageView iv_delete_search_txt;
	private ImageView iv_select;
	private ProjectListAccess mProjectListAccess = new ProjectListAccess();
	private ProjectDynamicAcccess mProjectDynamicAcccess = new ProjectDynamicAcccess();	//项目动态
	/**
	 * Page most recently requested by either loader: set to 1 for a fresh load, incremented for
	 * load-more, and put back to its previous value when a request fails.
	 */
	private int mPageIndex = 0;
	/**
	 * After a search this holds the URL-encoded keyword, and accessProjectList sends it as name on
	 * every load, pull-to-refresh included, until another search replaces it; clearing the text
	 * box alone does not reset it.
	 */
	private String mSearchKeyword = "";					//查询关键字
	private static final int REQUEST_CODE_ADD_PROJECT = 17;				//新增项目的Request Code
	private static final int REQUEST_CODE_SEARCH = 18;
	private static final int REQUEST_CODE_DETAIL_EDIT_OR_DELETE = 19;	//编辑/删除的Request Code
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private boolean mDestroyed = false;
	/**
	 * True only after an advanced search result arrives; it makes onLoadMore page through
	 * searchProject and keeps onResume from replacing the search results. Pull-to-refresh and
	 * keyword searches set it back to false.
	 */
	private boolean isSearch = false;
	/**
	 * This flag and the next are set in init only when a role equals one exact value;
	 * handleProjectItemClicked then opens plain details for projects with neither bit 0x1 nor 0x4
	 * of F set.
	 */
	private boolean isDepProject = false;
	private boolean isEntTotalProject = false;
	private SearchHistory mSearchHistory;//查询历史

	/**
	 * Criteria of the last advanced search, kept so onLoadMore can request the next page with the
	 * same filters.
	 */
	private ProjectDetail searchProjectDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_project_list);

		initView();
		init();
	}
	/**
	 * Runs after onCreate, so the first page is loaded here, and again on each return to the
	 * screen. onActivityResult runs before onResume, which is why setting isSearch there keeps
	 * fresh search results from being replaced by a plain load.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if(!isSearch)	//非查询状态下重新加载列表
		{
			accessProjectList(false, status);
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		mDestroyed = true;
	}
	/**
	 * Acts only on RESULT_OK. The add and search branches read data without a null check, so those
	 * screens must return a non-null Intent with RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case REQUEST_CODE_ADD_PROJECT:
				// The add screen signals a change through a Refresh extra; without it only
				// onResume's own reload runs.
				boolean isRefresh = data.getBooleanExtra("Refresh", false);
				if(isRefresh)
				{
					accessProjectList(false, status);
				}
				break;
			case REQUEST_CODE_SEARCH:
				searchProjectDetail = (ProjectDetail)data.getSerializableExtra("projectDetail");
				// Reset here, but searchProject with bMore false sets the page to 1 anyway.
				mPageIndex = 0;
				searchProject(searchProjectDetail, false);
				// Set even when the returned criteria are null; searchProject then sends nothing
				// and the list keeps its old rows.
				isSearch = true;
				break;
			case REQUEST_CODE_DETAIL_EDIT_OR_DELETE:
				if(data != null)
				{
					String type = data.getStringExtra("type");
					if("delete".equals(type))
					{
						String id = data.getStringExtra("id");
						if(id != null)
						{
							// Removes only the first project whose ID matches, locally, without
							// reloading from the server.
							for(Iterator<Project> it = mProjectList.iterator();it.hasNext();)
							{
								Project item = it.next();
								if(id.equals(item.ID))
								{
									it.remove();
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
				break;
			default:break;
			}
			
		}
	}
	/**
	 * Binds views and wires listeners only; the history store and list are created afterwards in
	 * init, so the search box listener relies on init having run before any tap.
	 */
	private void initView()
	{
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		iv_select = (ImageView)findViewById(R.id.iv_select);
		btn_add = (Button)findViewById(R.id.btn_add);
		btn_add.setVisibility(View.GONE);
		btn_back = (Button)findViewById(R.id.btn_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		progress_bar = (ProgressBar)findViewById(R.id.progress);
		btn_search  = (Button)findViewById(R.id.btn_search);
		et_search_txt = (EditText)findViewById(R.id.et_search_txt);
		iv_delete_search_txt = (ImageView)findViewById(R.id.iv_delete_search_txt);
		lv_project = (XListView)findViewById(R.id.lv_project);
		// Load-more is always on, so after each page the list can ask for the next one through
		// onLoadMore.
		lv_project.setPullLoadEnable(true);

		//高级搜索
		iv_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ProjectListActivity.this, ProjectSearchActivity.class);
				startActivityForResult(intent,REQUEST_CODE_SEARCH);
			}
		});

		lv_project.setXListViewListener(this);
		// Shows the current time as the last refresh stamp before any load has completed.
		lv_project.setRefreshTime(mFormat.format(new Date(new Date().getTime())));

		//新增项目
		btn_add.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(ProjectListActivity.this, ProjectAddActivityV2.class);
				startActivityForResult(intent,REQUEST_CODE_ADD_PROJECT);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		//返回
		btn_back.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ProjectListActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
		});

		//清空查询框
		iv_delete_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search_txt.setText("");
			}
		});

		//查询框
		et_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the box offers earlier searches in a dropdown; with an empty history
				// nothing is shown.
				final ArrayList<String> array =  mSearchHistory.getValue();

				if(array.size()>0)
				{
					final PopupLinearLayout popup=new PopupLinearLayout(ProjectListActivity.this,array);
					final PopupWindow pWindow=new PopupWindow(popup,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,false);
					// Outside-touch dismissal together with the background drawable set below lets
					// a tap outside the dropdown close it.
					pWindow.setOutsideTouchable(true);
					pWindow.update();
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

					pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							return;
						}
					});

					pWindow.showAsDropDown(et_search_txt, 20, 0);

					popup.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String tag = (String)v.getTag();
							// Each entry carries its text as the tag; the entry whose text equals
							// the clear_history string empties the history instead of searching.
							if(tag.equals(getResources().getString(R.string.clear_history)))
							{
								pWindow.dismiss();
								mSearchHistory.clearHistory();

							}
							else {
								// The chosen entry is shown unencoded in the box and then encoded
								// before it is sent, e.g. a b becomes a+b.
								mSearchKeyword = tag;
								et_search_txt.setText(mSearchKeyword);
								pWindow.dismiss();
								try
								{
									mSearchKeyword = URLEncoder.encode(mSearchKeyword, "UTF-8");
									mPageIndex = 0;
									// Keyword searches use the plain list loader, so search mode
									// is left and later load-more pages keep the keyword.
									isSearch = false;
									accessProjectList(false, status);
								}
								catch(UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		});

		//监听查询框文本改变
		et_search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear button is shown only while the box holds text.
				if(s.length() == 0)
					iv_delete_search_txt.setVisibility(View.GONE);
				else
					iv_delete_search_txt.setVisibility(View.VISIBLE);
			}
		});

		//查询按钮
		btn_search.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// The raw text goes into history before encoding, so the dropdown later offers it
				// as typed.
				mSearchKeyword = et_search_txt.getText().toString();
				mSearchHistory.setValue(mSearchKeyword);

				try
				{
					// Encoded as UTF-8 for the request; an empty box sends an empty name.
					mSearchKeyword = URLEncoder.encode(mSearchKeyword, "UTF-8");
					mPageIndex = 0;
					isSearch = false;
					accessProjectList(false, status);
				}
				catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Reads the user's roles, creates the history store, list and adapter, and applies the Parent
	 * extra when this screen shows a project's children.
	 */
	private void init()
	{
		//获取角色列表
		ArrayList<Integer> roles = GlobalVar.getRoles();
		if(roles != null)
		{
			for(int i=0;i<roles.size();i++)
			{
				long role =  roles.get(i);	//获取角色值
				// The Integer role is widened to long with its sign, so an int with its top bit
				// set, such as 0x80000000, becomes 0xFFFFFFFF80000000 and still passes this mask
				// test.
				if((0x80000000L & role) > 0)	//有新增项目权限
				{
					btn_add.setVisibility(View.VISIBLE);
				}
				// Unlike the mask test above, these compare the whole value: 134217728 is
				// 0x08000000 and 67108864 is 0x04000000, and a role combining either with other
				// bits matches neither.
				if((134217728) == role)		//部门待办项目
				{
					isDepProject = true;
				}
				if((67108864) == role)		//全企业待办项目
				{
					isEntTotalProject = true;
				}
			}
		}
		mSearchHistory = new SearchHistory(this, "PROJECT_LIST_ACTIVITY");
		mProjectList = new ArrayList<Project>();
		mAdapter = new ProjectItemAdapter(this, mProjectList);
		lv_project.setAdapter(mAdapter);
		mParentProject = (Project)getIntent().getSerializableExtra("Parent");
		// A parent hides the add button even if a role showed it, and titles the screen with the
		// parent's name.
		if(mParentProject != null)	//显示下级项目
		{
			btn_add.setVisibility(View.GONE);
			tv_title.setText(mParentProject.Name);
		}
	}
	/*点击项目item增加子项目*/
	private void addSubProject(Project p)
	{
		// The parent's ID and Name go as PID and PName, and the result returns through
		// REQUEST_CODE_ADD_PROJECT, so a Refresh extra reloads the list.
		Intent intent = new Intent(ProjectListActivity.this, ProjectAddActivityV2.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("PID", p.ID);
		bundle.putSerializable("PName", p.Name);
		intent.putExtras(bundle);
		startActivityForResult(intent,REQUEST_CODE_ADD_PROJECT);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	/*点击项目item增加临时任务*/
	private void addTempTaskForProject(Project p)
	{
		// Started without a request code, so a new task changes the list here only through
		// onResume's reload outside search mode.
		Intent intent = new Intent(ProjectListActivity.this, TaskAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Project", p);		
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	/*点击项目item显示项目任务列表*/
	private void showProjectTaskList(Project p)
	{
		// Only the project's ID is passed to the task list screen.
		Intent intent = new Intent(ProjectListActivity.this, ProjectTaskListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ID", p.ID);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	/*获取我的项目列表*/
	private void accessProjectList(final boolean bMore, int status)
	{
		// Saved so a failed answer or the last failed retry can restore the counter; e.g. going
		// from page 2 to 3 and failing leaves it at 2 for the next load-more.
		final int oldPageIndex = mPageIndex;
		if(bMore)
		{
			++mPageIndex;
		}
		else
		{
			mPageIndex = 1;
		}
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("entId", GlobalVar.getEntId());
		map.put("emId", GlobalVar.getEntUserId());
		// Already URL-encoded by the search handlers, or empty before any search.
		map.put("name", mSearchKeyword);
		map.put("startDate", "");
		map.put("endDate", "");
		map.put("pageIndex", mPageIndex);
		// Plain pages hold 10 projects; advanced search pages hold 15.
		map.put("pageSize", 10);
		map.put("status", status);
		
		final WebApi web = new WebApi(map, "GetProjectList", true);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response) 
			{
				GlobalVar.logger.d(response);
				// Indicators stop on every answer, null or not.
				onLoad();
				if(response != null)
				{
					if(!bMore)
					{
						// Only a fresh load clears the list; load-more appends the next page to
						// the rows already shown.
						mProjectList.clear();
					}
					// Gson maps the array onto Project fields; an empty array leaves a fresh load
					// with an empty list.
					Project[] projects = mGson.fromJson(response.toString(), Project[].class);
					int size = projects.length;
					for(int i = 0; i < size; i++)
					{
						mProjectList.add(projects[i]);
					}
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(ProjectListActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					mPageIndex = oldPageIndex;
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() 
		{
			// A new listener is built per call, so the retry count starts at 0 for each load.
			int count = 0;
			
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// With the post-increment, retries go on until the count exceeds
				// TRY_CONNECT_COUNT: with a limit of 3, errors one to four each retry and the
				// fifth gives up, restoring the page and stopping the indicators.
				if(count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(ProjectListActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					mPageIndex = oldPageIndex;
					onLoad();
				}
				else
				{
					web.arrayRequestAgain();
				}
			}
		};
		
		web.arrayRequest(listener, errorListener);
	}

	
	/*点击项目转下级项目*/
	private void accessSubProject(final Project p)
	{		
		// Holds the progress dialog until the background fetch ends, then opens another instance
		// of this activity for the children of p.
		mCustomProgressDialog.show();
		
		new AsyncTask<Object, Void, String>()
		{
			int count = 0;
			
			@Override
			protected String doInBackground(Object... params) 
			{
				String result = null;
				// Unlike the Volley listeners, this loop makes at most TRY_CONNECT_COUNT attempts,
				// e.g. 3 for a limit of 3, and stops at the first non-null result; a limit of 0
				// makes none and ends in the failure toast.
				while(count++ < GlobalVar.TRY_CONNECT_COUNT)
				{
					result = mProjectListAccess.access(mTokenWithDb,
							mEntId,
							mEntUserId,
							p.ID,
							"",
							"",
							"",
							1,
							8,
							0);
					if(result != null)
					{
						break;
					}
				}
				return result;
			}
			
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				
				// onPostExecute runs on the main thread, so the dialog and views can be touched
				// here.
				mCustomProgressDialog.dismiss();
				
				if(result != null)
				{
					Project[] projects = mGson.fromJson(result.toString(), Project[].class);
					int size = projects.length;
					ArrayList<Project> subProjectList = new ArrayList<Project>();
					for(int i = 0; i < size; i++)
					{
						subProjectList.add(projects[i]);
					}
					
					Intent intent = new Intent(ProjectListActivity.this, ProjectListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ProjectList", subProjectList);
					// The new instance reads Parent in init to set its title and hide the add
					// button.
					bundle.putSerializable("Parent", p);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				else
				{
					Toast.makeText(ProjectListActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	/*点击项目列表访问项目动态*/
	private void accessProjectDynamic(final Project p)
	{
		// Fetches the first page of up to 50 dynamic entries for p and hands them, with the
		// project's ID and Name, to ProjectDynamicActivity; the dialog stays up until an answer or
		// the final failed retry.
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();	
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("entId", GlobalVar.getEntId());
		map.put("entEmId", GlobalVar.getEntUserId());
		map.put("projectId", p.ID);
		map.put("startTime", "");
		map.put("endTime", "");
		map.put("pageIndex", 1);//第一页
		map.put("pageSize", 50);
		final WebApi web = new WebApi(map, "GetProjectDynamicList", true);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response) 
			{
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if(response != null)
				{
					ProjectDynamic[] pds = mGson.fromJson(response.toString(), ProjectDynamic[].class);
					int size = pds.length;
					ArrayList<ProjectDynamic> dynamicList = new ArrayList<ProjectDynamic>();
					for(int i = 0; i < size; i++)
					{
						dynamicList.add(pds[i]);
					}
					
					Intent intent = new Intent(ProjectListActivity.this, ProjectDynamicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Dynamic", dynamicList);
					intent.putExtras(bundle);
					intent.putExtra("ID", p.ID);
					intent.putExtra("Name", p.Name);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				else
				{
					Toast.makeText(ProjectListActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() 
		{
			int count = 0;
			
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// Same retry rule as in accessProjectList: retries go on until the count exceeds
				// TRY_CONNECT_COUNT.
				if(count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(ProjectListActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				}
				else
				{
					web.arrayRequestAgain();
				}
			}
		};
		
		web.arrayRequest(listener, errorListener);
	}
	/*点击项目列表项目详情*/
	private void accessProjectDetail(Project p)
	{
		// Started for a result so that a returned type of delete with the project's id removes the
		// row in onActivityResult.
		Intent intent = new Intent(ProjectListActivity.this, ProjectDetailActivityV2.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Project", p);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_DETAIL_EDIT_OR_DELETE);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	/*点击项目列表项目编辑*/
	private void accessProjectEdit(Project p)
	{
		// Started without a request code; changes appear through onResume's reload outside search
		// mode.
		Intent intent = new Intent(ProjectListActivity.this, ProjectAddActivityV2.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Project", p);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	/*删除项目*/
	private void deleteProject(final Project p)
	{
		// Deletes p on the server and, if the answer reports no error, removes the matching row
		// locally without reloading.
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", p.ID);
		map.put("entId", GlobalVar.getEntId());
		// Uses the object-returning pair, request and requestAgain, rather than the array pair the
		// list loaders use.
		final WebApi web = new WebApi(map, "DeleteProject");
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() 
		{
			@Override
			public void onResponse(JSONObject response) 
			{
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if(response != null)
				{
					// An answer without ErrorInfo does nothing beyond closing the dialog.
					if(response.has("ErrorInfo"))
					{
						try
						{
							// getBoolean throws when IsError is missing or not boolean; that
							// exception is caught below and the list stays unchanged.
							boolean IsError = response.getBoolean("IsError");
							// The server's ErrorInfo text is shown on success as well as on error.
							toastMsg(response.getString("ErrorInfo"));
							if(!IsError)
							{
								for(Iterator<Project> it = mProjectList.iterator();it.hasNext();)
								{
									Project item = it.next();
									if(p.ID.equals(item.ID))
									{
										it.remove();
										mAdapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}
						catch(Exception e)
						{
							
						}
					}
				}		
			}
		};

		Response.ErrorListener errorListener= new Response.ErrorListener() 
		{
			int count = 0;
			
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				if(count++ > GlobalVar.TRY_CONNECT_COUNT)
				{
					Toast.makeText(ProjectListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				}
				else
				{
					web.requestAgain();
				}
			}
		};

		web.request(responseListener, errorListener);
	}
	/*查询项目*/
	private void searchProject(ProjectDetail projectDetail, final boolean bMore)
	{
		// With null criteria nothing is sent, the page counter is untouched and no indicator is
		// stopped.
		if(projectDetail != null)
		{
			final int oldPageIndex = mPageIndex;
			if(bMore)
			{
				++mPageIndex;
			}
			else
			{
				mPageIndex = 1;
			}
			
			mCustomProgressDialog.show();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("token", GlobalVar.getTokenWithDb());
			map.put("entId", GlobalVar.getEntId());
			map.put("emId", GlobalVar.getEntUserId());
			// The three person filters are added only when set; name, dates and status are always
			// put in the map, even when null.
			if(projectDetail.SupervisionID != null)
			{
				map.put("superId", projectDetail.SupervisionID);
			}
			if(projectDetail.OperatorID != null)
			{
				map.put("creatorId", projectDetail.OperatorID);
			}
			if(projectDetail.ResponsibleID != null)
			{
				map.put("responId", projectDetail.ResponsibleID);
			}
			map.put("name", projectDetail.Name);
			map.put("startDate", projectDetail.BeginDate);
			map.put("endDate", projectDetail.EndDate);
			map.put("pageIndex", mPageIndex);
			map.put("pageSize", 15);
			map.put("status", projectDetail.StatusValue);
			
			final WebApi web = new WebApi(map, "SearchProjectList", true);
			Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
			{
				@Override
				public void onResponse(JSONArray response) 
				{
					GlobalVar.logger.d(response);
					mCustomProgressDialog.cancel();
					if(response != null)
					{
						// Like accessProjectList, this method stops the list indicators on any
						// answer or on the final error.
						onLoad();
						// Same append-or-replace rule as the plain loader, keyed on bMore.
						if(!bMore)
						{
							mProjectList.clear();
						}
						Project[] projects = mGson.fromJson(response.toString(), Project[].class);
						int size = projects.length;
						for(int i = 0; i < size; i++)
						{
							mProjectList.add(projects[i]);
						}
						mAdapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(ProjectListActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
						onLoad();
						mPageIndex = oldPageIndex;
					}	
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() 
			{
				int count = 0;
				
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Same retry rule as in accessProjectList; on giving up, the dialog, page
					// counter and indicators are all restored.
					if(count++ > GlobalVar.TRY_CONNECT_COUNT)
					{
						Toast.makeText(ProjectListActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
						mCustomProgressDialog.cancel();
						mPageIndex = oldPageIndex;
						onLoad();
					}
					else
					{
						web.arrayRequestAgain();
					}
				}
			};

			web.arrayRequest(responseListener, errorListener);
		}
	}
	/**
	 * Binds each Project to a row of the meeting_notice_item layout. It holds the same list object
	 * as the activity, so the activity's edits to mProjectList followed by notifyDataSetChanged
	 * are what the list shows; item IDs are just positions.
	 */
	public class ProjectItemAdapter extends BaseAdapter
	{
		private ArrayList<Project> mProjectList;
		private LayoutInflater mInflater;
		
		public ProjectItemAdapter(Context context, ArrayList<Project> projectList)
		{
			mInflater = LayoutInflater.from(context);
			mProjectList = projectList;
		}
		@Override
		public int getCount()
		{
			return mProjectList.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return mProjectList.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			// A fresh row is inflated and its views cached in a ViewHolder tag; a recycled row
			// reuses that holder.
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.meeting_notice_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_subject);
				viewHolder.tv_detail = (TextView)convertView.findViewById(R.id.tv_filename);
				viewHolder.iv_head = (SmartImageView)convertView.findViewById(R.id.iv_head);
				viewHolder.tv_badge = (TextView)convertView.findViewById(R.id.tv_badge);
				viewHolder.tv_sponsor = (TextView)convertView.findViewById(R.id.tv_sponsor);
				convertView.setTag(viewHolder);
			}		
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final Project project = mProjectList.get(position);

			viewHolder.tv_name.setText(project.Name);
			// The else branch clears text left over from the row's previous project.
			if(project.RN != null)
			{
				viewHolder.tv_detail.setText(project.RN);
			}
			else
			{
				viewHolder.tv_detail.setText("");
			}

			// Shows the begin date, two spaces and the progress, e.g. a Progress of 40 ends in
			// 40%.
			viewHolder.tv_sponsor.setText(project.BeginDate+"  "+project.Progress+"%");

			viewHolder.iv_head.setImageUrl(FaceHelper.GetUrl(project.Face,mDbName));

			// Only the first set bit in the order 0x10, 0x20, 0x40, 0x80, 0x100 picks the badge,
			// so F = 0x60 gets the proceeding badge; with none of them set the badge is not
			// touched.
			if((project.F & 0x10) > 0)			//未开始
			{
				viewHolder.tv_badge.setBackgroundColor(Color.RED);
				viewHolder.tv_badge.setText(getResources().getString(R.string.tv_my_project_not_start));
			}
			else if((project.F & 0x20) > 0)		//进行中
			{
				viewHolder.tv_badge.setBackgroundColor(getResources().getColor(R.color.meeting_purple));
				viewHolder.tv_badge.setText(getResources().getString(R.string.tv_project_status_proceeding));
			}
			else if((project.F & 0x40) > 0)		//已完成
			{
				viewHolder.tv_badge.setBackgroundColor(getResources().getColor(R.color.task_status_1));
				viewHolder.tv_badge.setText(getResources().getString(R.string.minutes_finish_status));
			}
			else if((project.F & 0x80) > 0)		//已终止
			{
				viewHolder.tv_badge.setBackgroundColor(getResources().getColor(R.color.meeting_gray));
				viewHolder.tv_badge.setText(getResources().getString(R.string.tv_project_stop));
			}
			else if((project.F & 0x100) > 0)
			{
				viewHolder.tv_badge.setBackgroundColor(Color.GRAY);
				viewHolder.tv_badge.setText(getResources().getString(R.string.operation_delete_customer));
			}


			// A new listener is set on every bind so a recycled row opens the project it now
			// shows, not the one it was built for.
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					handleProjectItemClicked(project);
				}
			});

			return convertView;
		}
	}
	/**
	 * Caches the row's views found in getView so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		TextView tv_name;
		TextView tv_detail;
		TextView tv_badge,tv_sponsor;
		SmartImageView iv_head;
	}

	/*处理点击项目项的事件*/
	private void handleProjectItemClicked(final Project p)
	{
		// Builds the operation list from bits of p.F and the user's roles.
		ArrayList<String> operatorList = new ArrayList<String>();

		// For department or enterprise roles, a project with neither bit 0x1 nor 0x4 opens its
		// details straight away.
		if((isDepProject || isEntTotalProject) && ((p.F & 0x1) < 1) && ((p.F & 0x4) < 1))//部门或者全企业带代办项目与普通员工相同
		{
			accessProjectDetail(p);
		}
		else
		{
            operatorList.add(getResources().getString(R.string.operation_project_detail));
            final String addSubProjectText =  getResources().getString(R.string.operation_add_sub_project);
            final String addTaskText = getResources().getString(R.string.operation_project_add_task);

            // Add-sub-project and add-task are offered only when bit 0x1 or 0x4 is set; detail is
            // always first.
            if(((p.F & 0x1) > 0) || ((p.F & 0x4) > 0))
            {
                operatorList.add(addSubProjectText);
            }

            if(((p.F & 0x1) > 0) || ((p.F & 0x4) > 0))
            {
                operatorList.add(addTaskText);
            }

            // Bit 0x40 removes both again, so F = 0x41 leaves a dialog with the detail entry
            // alone.
            if((p.F & 0x40) > 0)	//已完成的项目不能再新增下级项目和任务
            {
                Iterator<String> it = operatorList.iterator();
                while(it.hasNext())
                {
                    String operation  = it.next();
                    if(operation.equals(addSubProjectText) || operation.equals(addTaskText))
                    {
                        it.remove();
                    }
                }
            }

            // Without bit 0x80 a dialog lists the operations; with it, e.g. F = 0x81, the detail
            // screen opens directly.
            if((p.F & 0x80) <= 0)
            {
                final String[] items = new String[operatorList.size()];
                int size = operatorList.size();
                for(int i = 0; i < size; i++)
                {
                    items[i] = operatorList.get(i);
                }

                DialogUtils.getAlertDialog(this,true)
                        .setTitle(getResources().getString(R.string.title_select_operations))
                        .setItems(items, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Choices are matched by label text, not index, because the list
                                // length varies with F.
                                if(items[which].equals(getResources().getString(R.string.operation_project_detail)))//项目详情、编辑
                                {
                                    accessProjectDetail(p);
                                }
                                else if(items[which].equals(getResources().getString(R.string.operation_add_sub_project)))//增加下级项目
                                {
                                    addSubProject(p);
                                }
                                else if(items[which].equals(getResources().getString(R.string.operation_project_add_task)))//新增项目临时任务
                                {
                                    addTempTaskForProject(p);
                                }
                                else if(items[which].equals(getResources().getString(R.string.operation_project_task_list)))//项目任务列表
                                {
                                    showProjectTaskList(p);
                                }
                                else if(items[which].equals(getResources().getString(R.string.operation_list_sub_project)))//显示下级项目
                                {
                                    accessSubProject(p);
                                }

                            }
                        })
                        .show();
            }
            else if((p.F & 0x80) > 0)//编辑/删除
            {
                accessProjectDetail(p);
            }
		}
	}

	/**
	 * Pull-to-refresh always reloads the plain list with the current keyword and leaves search
	 * mode.
	 */
	@Override
	public void onRefresh() 	//下拉刷新
	{
		accessProjectList(false, status);
		isSearch = false;
	}
	/*
	 *加载更多
	 */
	@Override
	public void onLoadMore() 
	{
		// Continues whichever loader produced the current rows, so search results page through
		// SearchProjectList with the saved criteria.
		if(isSearch)
		{
			searchProject(searchProjectDetail, true);
		}
		else
		{
			accessProjectList(true, status);
		}
	}
	/*
	 * 加载完成
	 */
	private void onLoad() 
	{
		// Stops both the refresh and load-more indicators, since either may be active, and stamps
		// the current time as the last refresh.
		lv_project.stopRefresh();
		lv_project.stopLoadMore();
		lv_project.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}
}
