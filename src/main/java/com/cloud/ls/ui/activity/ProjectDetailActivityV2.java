/*
 * Shows one project's details. onCreate binds the views and then reads the launching Intent, which
 * carries either a serialized Project or only an ID string, and the GetProjectDetailById response
 * fills the form. The counts in that response decide which sections stay visible. The meeting,
 * task and sub-project lists are fetched on the first tap of their header, and later taps only
 * show or hide them. The operation button builds a menu from the bit flags in Project.F that leads
 * to edit, dynamics, delete or attachments. Each server call here retries through WebApi before
 * giving up with a toast.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.ProjectChildAdapter;
import com.cloud.ls.adapter.ProjectMeetingAdapter;
import com.cloud.ls.adapter.ProjectTaskAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.Informers;
import com.cloud.ls.bean.ProjectDetail;
import com.cloud.ls.bean.ProjectDynamic;
import com.cloud.ls.bean.project.ProjectChild;
import com.cloud.ls.bean.project.ProjectMeeting;
import com.cloud.ls.bean.project.ProjectTask;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.ListViewForScrollView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.EditTextUtil;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailActivityV2 extends BaseActivity implements View.OnClickListener {	
	/**
	 * Intent extra key for the bare project ID that init reads when no serialized Project is
	 * passed.
	 */
	public  static final String PROJECT_ID = "project_id";
	
	private EditText et_project_name;	// 项目名称
	private EditText et_project_createdate;	// 创建时间
	private EditText  et_project_state;	// 状态
	private EditText et_project_startdate;	// 开始时间
	private EditText et_project_enddate;	// 截至时间
	private EditText et_project_headman;	// 项目负责人
	private EditText et_project_supervisepeople;	// 项目监督人
	private EditText et_demands;	// 项目要求 
	private EditText et_describe;	// 项目描述
	private EditText et_weight;	// 项目权重
	private EditText et_progress;	// 项目进度
	
	private ImageView iv_fpname; 	//父项目向右箭头
	
	
	private Button btn_back;
	private Button btn_operation;	// 操作
	private Button btn_chat;
	
	private LinearLayout ll_other;	// 其他区域
	
	private TextView tv_inform_person;	// 知会人员
	private TextView tv_peripheral_personnel;	// 外围人员
	private TextView tv_inform_cj;	// 知会创建人
	
	private RelativeLayout rl_inform_person;	// 知会人员布局
	private RelativeLayout rl_peripheral_personnel;	// 外围人员布局
	private RelativeLayout rl_inform_cj;	// 知会创建人布局
	private RelativeLayout rl_meeting;// 进行中的会议布局
	private RelativeLayout rl_other;// 其他区域按钮
	private RelativeLayout rl_son;	// 子项目按钮
	private RelativeLayout  rl_task;// 任务按钮
	private RelativeLayout rl_fpname; //父项目布局
	private RelativeLayout rl_weight; //权重布局
	
	private Button btn_file; //附件
	
	private ListViewForScrollView lv_meeting;// 进行中的会议列表
	private ListViewForScrollView lv_task;//任务列表
	private ListViewForScrollView lv_son;	//子项目列表
	
	private EditText et_fpname;	//父项目名称
	/**
	 * Flips on each tap of rl_other while the detail is loaded, and tracks whether ll_other is
	 * shown; it starts false to match the GONE set in initView.
	 */
	private boolean isShowOther = false; //其他区域是否显示
	/**
	 * Whether lv_task is currently shown; it only becomes true once a task response produced at
	 * least one row.
	 */
	private boolean isShowTask = false;
	/**
	 * Set to 1 when the first task response arrives, even an empty one; after that, taps on
	 * rl_task only toggle the list and never request it again.
	 */
	private int toTask = 0;
	/**
	 * Same show and loaded pair as the task flags, here for the sub-project list lv_son.
	 */
	private boolean isShowChild = false;
	private int toChild = 0;
	/**
	 * Same show and loaded pair for the meeting list lv_meeting.
	 */
	private boolean isShowMeeting = false;
	private int toMeeting = 0;
	
	/**
	 * Only set when the Intent carries a serialized "Project". The operation menu reads its F
	 * flags and its ID, which is why init hides btn_operation when this is null.
	 */
	private Project project;
	private String projectId;	// 项目ID
	/**
	 * Null until a detail response parses. Every click branch that needs project data checks it
	 * first, so taps made before loading finishes do nothing.
	 */
	private ProjectDetail mProjectDetail;	// 项目详情
	
	/**
	 * Set when this screen is opened from a meeting. It hides the meeting section, and
	 * getMeetingList also drops the meeting with this ID.
	 */
	private String meetingId;	// 会议ID
	
	private ArrayList<ExternalPersonnel> mContactList;
	private ArrayList<Informers> Informers;
	/**
	 * Replaced by each file-list response, or by the "files" list returned to onActivityResult.
	 */
	private ArrayList<Files> files;
	
	/**
	 * Counts copied from the detail response. A zero hides the matching header, and onClick also
	 * requires the count to be above zero before loading a list. fileCount also changes in
	 * onActivityResult.
	 */
	int MeetingCount = 0;
	int ProjectTaskCount = 0;
	int ChildProjectCount = 0;
	int fileCount = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail_);
		// Must run before init, because init changes the visibility of buttons and layouts that
		// only exist once initView has looked them up.
		initView();

		init();
	}

	/**
	 * Reads the launch extras, starts the detail request and hides controls. Several checks can
	 * hide the chat button; each one only hides it, so any hiding condition wins.
	 */
	private void init() {
		Intent intent = getIntent();
		project = (Project) intent.getSerializableExtra("Project");
		projectId = intent.getStringExtra(PROJECT_ID);
		
		String  from = intent.getStringExtra("FROM");
		// Opened from a task: chat and the operation menu are hidden and the attachment button is
		// shown instead.
		if (from != null && "task".equals(from)) {	// 从任务标注请求的
			btn_chat.setVisibility(View.GONE);
			btn_operation.setVisibility(View.GONE);
			btn_file.setVisibility(View.VISIBLE);
		} 
		String child = intent.getStringExtra("child");
		if (child != null) {
			btn_chat.setVisibility(View.GONE);
		}
		
		// A serialized Project wins over the ID string. A null or whitespace-only ID sends no
		// request, so the form stays empty and every data-dependent tap is ignored.
		if (project != null) {	// 调接口
			accessProjectDetail(project.ID);
		} else if (projectId != null && !"".equals(projectId.trim())) {
			accessProjectDetail(projectId);
		}

		// The operation menu dereferences project.F, so the button must not be reachable without a
		// Project.
		if (project == null) {	// 代表不是以类的方式传递过的
			btn_operation.setVisibility(View.GONE);
		}
		
		meetingId = intent.getStringExtra("meetingId");
		if (meetingId != null) {
			rl_meeting.setVisibility(View.GONE);
			lv_meeting.setVisibility(View.GONE);
		}
		
		// Chat defaults to true, so the button is only hidden when a caller passes false
		// explicitly.
		boolean chat=intent.getBooleanExtra("Chat", true);
		if (!chat) {//隐藏聊天按钮
			btn_chat.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * Looks up every view and creates the progress dialog that all the requests show and cancel.
	 * ll_other starts hidden to match isShowOther being false.
	 */
	private void initView() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		iv_fpname = (ImageView) findViewById(R.id.iv_fpname);
		rl_fpname = (RelativeLayout) findViewById(R.id.rl_fpname);
		et_fpname = (EditText) findViewById(R.id.et_fpanme);
		
		et_describe = (EditText) findViewById(R.id.et_describe);
		et_demands = (EditText) findViewById(R.id.et_demands);
		et_progress = (EditText) findViewById(R.id.et_progress);
		et_weight = (EditText) findViewById(R.id.et_weight);
		
		et_project_name = (EditText) findViewById(R.id.et_project_name);
		et_project_state = (EditText) findViewById(R.id.et_project_state);
		et_project_createdate = (EditText) findViewById(R.id.et_project_createdate);
		et_project_startdate = (EditText) findViewById(R.id.et_project_startdate);
		et_project_enddate = (EditText) findViewById(R.id.et_project_enddate);
		et_project_headman = (EditText) findViewById(R.id.et_project_headman);
		et_project_supervisepeople = (EditText) findViewById(R.id.et_project_supervisepeople);
		
		tv_inform_person = (TextView) findViewById(R.id.tv_inform_person);
		tv_peripheral_personnel = (TextView) findViewById(R.id.tv_peripheral_personnel);
		tv_inform_cj = (TextView) findViewById(R.id.tv_inform_cj);
		
		btn_file = (Button) findViewById(R.id.btn_file);	// 附件
		btn_back = (Button) findViewById(R.id.btn_back);	// 返回按钮
		btn_chat = (Button) findViewById(R.id.btn_chat);	// 聊天按钮
		btn_operation = (Button) findViewById(R.id.btn_operation);	// 操作按钮
		rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
		rl_peripheral_personnel = (RelativeLayout) findViewById(R.id.rl_peripheral_personnel);
		rl_inform_person = (RelativeLayout) findViewById(R.id.rl_inform_person);
		rl_other = (RelativeLayout) findViewById(R.id.rl_other);
		
		rl_meeting = (RelativeLayout) findViewById(R.id.rl_meeting);
		lv_meeting = (ListViewForScrollView) findViewById(R.id.lv_meeting);
		rl_inform_cj = (RelativeLayout) findViewById(R.id.rl_inform_cj);
		
		rl_task = (RelativeLayout) findViewById(R.id.rl_task);
		lv_task = (ListViewForScrollView) findViewById(R.id.lv_task);
		rl_son = (RelativeLayout) findViewById(R.id.rl_son);
		lv_son = (ListViewForScrollView) findViewById(R.id.lv_son);
		
		ll_other = (LinearLayout) findViewById(R.id.ll_other);
		ll_other.setVisibility(View.GONE);
		
		EditTextUtil.selfAdaptionLines(et_demands);	// 自适应行
		EditTextUtil.selfAdaptionLines(et_describe);	// 自适应行
		initOnClickListener();
	}

	/**
	 * All these views route to onClick(View), which tells them apart by ID. rl_fpname is left out
	 * here: it only gets a listener after the detail loads and viewing the parent is allowed.
	 */
	private void initOnClickListener() {
		rl_meeting.setOnClickListener(this);
		rl_other.setOnClickListener(this);
		rl_son.setOnClickListener(this);
		rl_task.setOnClickListener(this);
		btn_chat.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_operation.setOnClickListener(this);
		btn_file.setOnClickListener(this);	// 附件的监听
		rl_inform_person.setOnClickListener(this);
		rl_peripheral_personnel.setOnClickListener(this);
	}

	/**
	 * 项目详情
	 * 
	 * @param id
	 */
	private void accessProjectDetail(String id) {
		// Shows the progress dialog, then posts the token, project ID, enterprise ID and operator
		// ID. The response listener fills the form and records the counts the other handlers rely
		// on. Because onActivityResult calls this again after an edit, it also refreshes an
		// already filled screen.
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", id);
		map.put("entId", GlobalVar.getEntId());
		map.put("eeId", GlobalVar.getEntUserId());// 操作员id
		final WebApi web = new WebApi(map,"GetProjectDetailById");
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i("devtag123" + response);
				mCustomProgressDialog.cancel();
				if (response != null) {
					// org.json isNull is true for both a JSON null and a missing key. Either case
					// is reported as a deleted project, and nothing is filled.
					boolean isDelete = response.isNull("ProjectDetail");
					if (isDelete) {	// 为空的时候
						toastMsg(R.string.tv_project_delete);
					} else {	// 不为空的时候
						try {
							// Gson maps the nested object. A malformed object throws
							// JsonSyntaxException, which the catch below swallows, leaving the
							// form unchanged.
							mProjectDetail = mGson.fromJson(response.getJSONObject("ProjectDetail").toString(), ProjectDetail.class);
							if (mProjectDetail != null) {
								et_project_name.setText(mProjectDetail.Name);
								et_project_createdate.setText(mProjectDetail.CreateTime);
								et_project_state.setText(mProjectDetail.Status);
								et_project_startdate.setText(mProjectDetail.BeginDate);
								et_project_enddate.setText(mProjectDetail.EndDate);
								et_project_headman.setText(mProjectDetail.Responsible);
								et_project_supervisepeople.setText(mProjectDetail.Supervision);
								
								et_demands.setText(mProjectDetail.Target);
								et_describe.setText(mProjectDetail.Description);
								
								// Weight is shown as plain text, and progress gets a percent sign,
								// so 40 becomes "40%".
								et_weight.setText(mProjectDetail.Weight + "");
								et_progress.setText(mProjectDetail.Progress + "%");
								
								String fpname = mProjectDetail.PName;
								// A null or empty parent name hides the whole parent row, so the
								// permission check below has no visible effect in that case.
								if (fpname == null || fpname.equals("")) {
									rl_fpname.setVisibility(View.GONE);
								} else {
									et_fpname.setText(fpname);
								}
								
								// Only the exact string "0" hides the arrow and skips the
								// listener, which leaves the parent row unclickable. A null or any
								// other value makes the row open the parent.
								if (mProjectDetail.AllowViewMainProject != null
										&& mProjectDetail.AllowViewMainProject.equals("0")) {	// 没有详情权限
									iv_fpname.setVisibility(View.GONE);
								} else {
									rl_fpname.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Opens another instance of this screen for the
											// parent, passing a Project that holds only the
											// parent's ID. The new screen therefore loads through
											// the Project branch of init and shows its operation
											// button.
											Intent intent = new Intent(ProjectDetailActivityV2.this, ProjectDetailActivityV2.class);
											Bundle bundle = new Bundle();
											Project mProject = new Project();
											mProject.ID = mProjectDetail.PID;
											bundle.putSerializable("Project", mProject);
											intent.putExtras(bundle);
											startActivity(intent);
											overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
										}
									});
								}
								
							}
							// getInt throws JSONException when a key is missing or not numeric.
							// The catch then skips every remaining step, so later counts keep
							// their earlier values and their sections stay visible.
							fileCount = response.getInt("FilesCount");
							btn_file.setText("附件(" + fileCount + ")");	// 附件
							
							int ProjectInformerCount = response.getInt("ProjectInformerCount");
							tv_inform_person.setText("已知会" + ProjectInformerCount + "人");
							
							int PeripheralCount = response.getInt("PeripheralCount");
							tv_peripheral_personnel.setText("已选" + PeripheralCount + "人");

							rl_inform_cj.setVisibility(View.VISIBLE);
							tv_inform_cj.setText(mProjectDetail.Operator);
							
							// Zero meetings, tasks or sub-projects hide the matching header. Since
							// only headers are hidden, a list that is already open stays on screen
							// after a reload.
							MeetingCount = response.getInt("MeetingCount");
							if (MeetingCount == 0) {
								rl_meeting.setVisibility(View.GONE);
							}

							ProjectTaskCount = response.getInt("ProjectTaskCount");
							if (ProjectTaskCount == 0) {
								rl_task.setVisibility(View.GONE);
							}
							
							// A project with no parent ID hides the weight row.
							if (mProjectDetail.PID == null) {
								rl_weight.setVisibility(View.GONE);
							}
							
							ChildProjectCount = response.getInt("ChildProjectCount");
							if (ChildProjectCount == 0) {
								rl_son.setVisibility(View.GONE);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// The count is compared before it increments. With TRY_CONNECT_COUNT at 2, errors
				// one to three retry and the fourth gives up, so there are TRY_CONNECT_COUNT + 1
				// retries in all.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					toastMsg("获取数据失败");
					mCustomProgressDialog.cancel();
				} else
					web.requestAgain();

			}
		};

		web.request(responseListener, errorListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回按钮
			this.finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);// 退出退场动画
			break;
		// Informer names are not fetched here; the list screen gets only the project ID.
		case R.id.rl_inform_person:
			if (mProjectDetail != null) {
				getProjectInformerList();
			}
			break;
		case R.id.rl_peripheral_personnel:
			if (mProjectDetail != null) {
				getProjectPeripheral();
			}
			break;
			
		case R.id.rl_other:	// 其他区域
			if (mProjectDetail != null) {
				if (isShowOther) {
					isShowOther = false;
					ll_other.setVisibility(View.GONE);
				} else {
					isShowOther = true;
					ll_other.setVisibility(View.VISIBLE);
				}
			}
			
			break;
		case R.id.btn_chat:	// 聊天按钮
			if (mProjectDetail != null) {
				// Reuses the launching Intent rather than a new one, so every extra this screen
				// was started with is carried into ChatActivity along with ProjectDetail.
				Intent intent =getIntent();
				intent.setClass(this, ChatActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("ProjectDetail", mProjectDetail);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;

		// The first tap with no response yet fetches the tasks. Once toTask is 1, taps only flip
		// lv_task. A second tap while the first request is still running fetches again.
		case R.id.rl_task:	// 点击任务按钮

			if (mProjectDetail != null && ProjectTaskCount > 0) {
				if (isShowTask) {
					isShowTask = false;
					lv_task.setVisibility(View.GONE);
				} else {
					if (toTask == 1) {
						isShowTask = true;
						lv_task.setVisibility(View.VISIBLE);
					} else {
						getTaskList();
					}
				}
			}
			
			break;

		// Builds the menu from bits of project.F. Delete needs bit 16 plus bit 1 or bit 4; edit
		// needs bit 1 or bit 4. For example, F = 17 gives delete, edit and attachments, and F = 5
		// gives edit, dynamics and attachments.
		case R.id.btn_operation:
			ArrayList<String> operatorList = new ArrayList<String>();
			if (((project.F & 1) > 0 ||
					(project.F & 4) > 0) && 
					((project.F & 16) > 0)) {
				operatorList.add(getResources().getString(R.string.operation_project_delete));
			}
			String editLabel = getResources().getString(R.string.operation_project_edit);
			if ((project.F & 1) > 0 ||
					(project.F & 4) > 0) {
				
				operatorList.add(editLabel);
			}
			
			Iterator<String> iterator;
			
			// Bits 64 and 128 each strip the edit entry again by matching its label, so F = 65
			// ends with only dynamics and attachments.
			if ((project.F & 64) > 0) {
				
				iterator = operatorList.iterator();
				while (iterator.hasNext()) {
					String s = iterator.next();
					if (s.equals(editLabel)) {
						iterator.remove();
					}
				}
			}
			if ((project.F & 128) > 0) {
				iterator = operatorList.iterator();
				while (iterator.hasNext()) {
					String s = iterator.next();
					if (s.equals(editLabel)) {
						iterator.remove();
					}
				}
			}
			
			// The dynamics entry appears only when bit 16 is clear, so delete and dynamics never
			// appear together.
			if ((project.F & 16) <= 0) {
				operatorList.add(getResources().getString(R.string.tv_project_dynamic));
			}
			// The attachment entry is always added last. Its label embeds the current count, which
			// is why the dialog handler matches it with indexOf rather than equals.
			operatorList.add("查看附件(" + fileCount + ")");
			
			String[] items = new String[operatorList.size()];
			int size = operatorList.size();
			for (int i = 0; i < size; i++)  {
				items[i] = operatorList.get(i);
			}
			
			DialogUtils.getAlertDialog(this, true)
				.setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The choice is dispatched by comparing label text with the same string
						// resources, so the edit, dynamics and delete labels must stay distinct
						// and must not contain the attachment text.
						if (items[which].equals(getResources().getString(R.string.operation_project_edit))) {
							accessProjectEdit(project);
						} else if (items[which].equals(getResources().getString(R.string.tv_project_dynamic))) {
							accessProjectDynamic(project);
						} else if (items[which].equals(getResources().getString(R.string.operation_project_delete))) {
							deleteProject(project);
						} else if (items[which].indexOf("查看附件") > -1) {	// 查看附件
							getProjectFileList();
						}
					}
				})
				.show();
			break;
		case R.id.btn_file:
			// Opens nothing while the count is zero, which also covers taps made before the detail
			// response arrives.
			if (fileCount != 0) {	// 附件数量不为0
				getProjectFileList();
			}
			break;

		case R.id.rl_meeting:

			if (mProjectDetail != null && MeetingCount > 0) {
				if (isShowMeeting) {
					isShowMeeting = false;
					lv_meeting.setVisibility(View.GONE);
				} else {
					if (toMeeting == 1) {
						isShowMeeting = true;
						lv_meeting.setVisibility(View.VISIBLE);
					} else {
						getMeetingList();
					}
				}
			}
			
			break;

		case R.id.rl_son:

			// Same lazy load and toggle pattern as the task header, for sub-projects.
			if (mProjectDetail != null && ChildProjectCount > 0) {
				if (isShowChild) {
					lv_son.setVisibility(View.GONE);
					isShowChild = false;
				} else {
					if (toChild == 1) {
						lv_son.setVisibility(View.VISIBLE);
						isShowChild = true;
					} else {
						getChildProjectList();
					}
				}
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the project ID, and treats it as success only when the response has an "ErrorInfo" key
	 * and "IsError" is false. The result "type"="delete" plus the ID goes back to the caller
	 * before the screen finishes. Otherwise the dialog just closes without a message.
	 */
	private void deleteProject(final Project project) {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", project.ID);
		map.put("entId", GlobalVar.getEntId());
		final WebApi web = new WebApi(map,"DeleteProject");
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response != null && response.has("ErrorInfo")) {
					try {
						boolean IsError = response.getBoolean("IsError");
						if (!IsError) {
							toastMsg("删除成功");
							Intent intent = new Intent();
							intent.putExtra("type", "delete");
							intent.putExtra("id", project.ID);
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);// 返回退场动画
						}
					} catch (Exception e) {
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectDetailActivityV2.this, "删除失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.requestAgain();
				}

			}
		};

		web.request(responseListener, errorListener);
		
	}

	/**
	 * Requests the first page of at most 50 dynamic entries, with startTime and endTime sent as
	 * empty strings. It opens ProjectDynamicActivity with that list plus the project's ID and
	 * Name.
	 */
	private void accessProjectDynamic(Project project) {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("entId", GlobalVar.getEntId());
		map.put("entEmId", GlobalVar.getEntUserId());
		map.put("projectId", project.ID);
		map.put("startTime", "");
		map.put("endTime", "");
		map.put("pageIndex", 1);// 第pageIndex页
		map.put("pageSize", 50);// 设置pageSize记录/page
		final WebApi web = new WebApi(map, "GetProjectDynamicList", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response != null) {
					// Gson maps the array, and its items are copied into an ArrayList that goes
					// into the bundle under "Dynamic".
					ProjectDynamic[] pds = mGson.fromJson(response.toString(), ProjectDynamic[].class);
					int size = pds.length;
					ArrayList<ProjectDynamic> dynamicList = new ArrayList<ProjectDynamic>();
					for (int i = 0; i < size; i++) {
						dynamicList.add(pds[i]);
					}
					
					Intent intent = new Intent(ProjectDetailActivityV2.this, ProjectDynamicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Dynamic", dynamicList);
					intent.putExtras(bundle);
					intent.putExtra("ID", project.ID);
					intent.putExtra("Name", project.Name);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					Toast.makeText(ProjectDetailActivityV2.this, getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectDetailActivityV2.this, getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.arrayRequestAgain();
				}

			}
		};

		web.arrayRequest(responseListener, errorListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				if (data != null) {
					if (data.hasExtra("type")) {
						String type = data.getStringExtra("type");
						if ("edit".equals(type)) {
							String id = data.getStringExtra("id");
							if (id != null) {
								accessProjectDetail(id);
							}
						}
					} else {	// 上传附件返回
						if (data.hasExtra("files")) {
							files = (ArrayList<Files>) data.getSerializableExtra("files");
							if (files != null) {
								fileCount = files.size();
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Hands the loaded detail and the F flags to the edit screen. Request code 101 brings its
	 * result back to onActivityResult.
	 */
	private void accessProjectEdit(Project project) {
		Intent intent = new Intent(this, ProjectAddActivityV2.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ProjectDetail", mProjectDetail);
		intent.putExtra("F", project.F);
		intent.putExtras(bundle);
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	// 会议
	private void getMeetingList() {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", mProjectDetail.ID);
		map.put("entId", GlobalVar.getEntId());
		final WebApi web = new WebApi(map,"GetProjectMeetingListByProjectId", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				toMeeting = 1;
				if (response != null) {
					JSONObject json;
					ArrayList<ProjectMeeting> arrayMeetings = new ArrayList<ProjectMeeting>();
					// A malformed element only skips itself; the rest of the array is still read.
					for (int i = 0; i < response.length(); i++) {
						try {
							ProjectMeeting mProjectMeeting = new ProjectMeeting();
							json = response.getJSONObject(i);
							mProjectMeeting.ID = json.getString("ID");
							mProjectMeeting.MEETINGTIME = json.getString("MEETINGTIME");
							mProjectMeeting.SUBJECT = json.getString("SUBJECT");
							// 不显示当前会议本身
							if (meetingId == null || mProjectMeeting.ID == null
									|| !meetingId.equals(mProjectMeeting.ID)) {
								arrayMeetings.add(mProjectMeeting);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The list is shown only if at least one meeting remains. If the only meeting
					// is the current one, nothing appears and isShowMeeting stays false.
					if (arrayMeetings.size() > 0) {
						ProjectMeetingAdapter mProjectMeetingAdapter = new ProjectMeetingAdapter(ProjectDetailActivityV2.this, arrayMeetings);
						lv_meeting.setAdapter(mProjectMeetingAdapter);
						lv_meeting.setVisibility(View.VISIBLE);
						isShowMeeting = true;
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectDetailActivityV2.this, "获取失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.arrayRequestAgain();
				}

			}
		};

		web.arrayRequest(responseListener, errorListener);
	}

	// 任务列表
	private void getTaskList() {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", mProjectDetail.ID);
		final WebApi web = new WebApi(map,"GetProjectTaskList", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				toTask = 1;
				if (response != null) {
					JSONObject json;
					ArrayList<ProjectTask> arrayTask = new ArrayList<ProjectTask>();
					for (int i = 0; i < response.length(); i++) {
						try {
							ProjectTask task = new ProjectTask();
							json = response.getJSONObject(i);
							task.BEGINTIME = json.getString("BEGINTIME");
							task.ID = json.getString("ID");
							task.PROGRESS = json.getInt("PROGRESS");
							task.TITLE = json.getString("TITLE");
							arrayTask.add(task);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// An empty result leaves lv_task hidden and isShowTask false. Because toTask
					// is already 1, the next tap shows the list without setting an adapter.
					if (arrayTask.size() > 0) {
						ProjectTaskAdapter mProjectTaskAdapter = new ProjectTaskAdapter(ProjectDetailActivityV2.this, arrayTask);
						lv_task.setVisibility(View.VISIBLE);
						lv_task.setAdapter(mProjectTaskAdapter);
						isShowTask = true;
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectDetailActivityV2.this, "获取失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.arrayRequestAgain();
				}

			}
		};

		web.arrayRequest(responseListener, errorListener);
	}

	// 子项目
	private void getChildProjectList() {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", mProjectDetail.ID);
		final WebApi web = new WebApi(map,"GetChildProjectList", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				toChild = 1;
				if (response != null) {
					JSONObject json;
					ArrayList<ProjectChild> arrayChilds = new ArrayList<ProjectChild>();
					for (int i = 0; i < response.length(); i++) {
						try {
							json = response.getJSONObject(i);
							ProjectChild projectChild = new ProjectChild();
							projectChild.CREATETIME = json.getString("CREATETIME");
							projectChild.ID = json.getString("ID");
							projectChild.NAME = json.getString("NAME");
							projectChild.PROGRESS = json.getInt("PROGRESS");
							arrayChilds.add(projectChild);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (arrayChilds.size() > 0) {
						ProjectChildAdapter mProjectChildAdapter = new ProjectChildAdapter(ProjectDetailActivityV2.this, arrayChilds);
						lv_son.setVisibility(View.VISIBLE);
						isShowChild = true;
						lv_son.setAdapter(mProjectChildAdapter);
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectDetailActivityV2.this, "获取失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.arrayRequestAgain();
				}

			}
		};

		web.arrayRequest(responseListener, errorListener);
	}
	
	/**
	 * Fetches the external personnel and opens AttendeeReadActivity with the list and type
	 * "ExternalPersonnel". A null Gson result still opens it with an empty list.
	 */
	private void getProjectPeripheral() {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", mProjectDetail.ID);
		final WebApi web = new WebApi(map,"GetProjectPeripheral", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response != null) {
					mContactList = new ArrayList<ExternalPersonnel>();
					ExternalPersonnel[] externalPersonnels = mGson.fromJson(response.toString(), ExternalPersonnel[].class);
					
					if (externalPersonnels != null) {
						int size = externalPersonnels.length;
						for (int j = 0; j < size; j++) {
							mContactList.add(externalPersonnels[j]);
						}
					}
					GlobalVar.logger.i("devtag    one    " + mContactList.toString());
					Intent intent = new Intent(ProjectDetailActivityV2.this, AttendeeReadActivity.class);
					intent.putExtra("ContactList", mContactList);
					intent.putExtra("type", "ExternalPersonnel");
					startActivity(intent);
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectDetailActivityV2.this, "获取外围人员失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.arrayRequestAgain();
				}

			}
		};

		web.arrayRequest(responseListener, errorListener);
	}
	
	/**
	 * Makes no request itself; it passes typeNum 20 and the project ID to AttendeeReadActivity.
	 */
	private void getProjectInformerList() {
		Intent intent = new Intent(ProjectDetailActivityV2.this, AttendeeReadActivity.class);
		intent.putExtra("typeNum", 20);
		intent.putExtra("id", mProjectDetail.ID);
		startActivity(intent);
	}
	
	/**
	 * 获取附件
	 */
	private void getProjectFileList(){
		if (mProjectDetail == null) {
			return;
		}
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("projectId", mProjectDetail.ID);
		final WebApi webApi = new WebApi(map,"GetProjectFileList", true);
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response != null) {
					files = new ArrayList<Files>();
					JSONObject json;
					// Each file needs ID, ExtName, Filename and UploaderID; an element missing any
					// of them is left out of the list.
					for (int i = 0; i < response.length(); i++) {
						try {
							json = response.getJSONObject(i);
							Files file = new Files();
							file.ID = json.getString("ID");
							file.Extname = json.getString("ExtName");
							file.Filename = json.getString("Filename");
							file.UploaderID = json.getString("UploaderID");
							files.add(file);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(ProjectDetailActivityV2.this, TaskFilesActivity.class);
					intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_PROJECT);
					intent.putExtra("Files", files);
					intent.putExtra("FILE_CAN_BE_DELETE", false);
					intent.putExtra("FILE_CAN_BE_UPLOAD", false);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ProjectDetailActivityV2.this, "获取文件失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					webApi.arrayRequestAgain();
				}

			}
		};

		webApi.arrayRequest(responseListener, errorListener);
	}
	
}
