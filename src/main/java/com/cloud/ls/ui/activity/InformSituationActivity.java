/*
 * Fetches who has read a task or a meeting and shows them in one list of group headers, each
 * followed by its people. The "type" extra picks the path: init loads the header labels, sets the
 * title and calls one of two request methods. Each method builds a WebApi request and retries on
 * error up to GlobalVar.TRY_CONNECT_COUNT times. On success it parses the JSON into TaskExector
 * rows and puts them in one flat list shared with InformSituationAdapter. Clicking a header
 * inserts or removes that group's people in that list, and the adapter is then told to refresh.
 * Header matching compares row text to the label fields, so the labels must be loaded before the
 * request.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.InformSituationAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformSituationActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private ListView lv_attendees;
	private TextView tv_title;
	private ArrayList<TaskExector> informerList;
	private TaskExector moderator;
	private TaskExector record;
	private ArrayList<TaskExector> attendeeList;
	/**
	 * The flat list the adapter shows; the click handlers change it in place, so it must stay the
	 * same object the adapter was built with.
	 */
	private ArrayList<TaskExector> taskExectors;
	private InformSituationAdapter inf;
	/**
	 * Group header labels; the count suffix is appended to these fields themselves, so a header's
	 * text and its field stay equal for the click matching.
	 */
	private String tv_temp_task_informer;
	private String tv_temp_task_responsible;
	private String tv_temp_task_supervision;
	private String tv_meeting_informer;
	private String tv_meeting_moderator;
	private String tv_meeting_attendee;
	private String tv_meeting_record;
	private TaskExector supervision;
	private ArrayList<TaskExector> TaskExectorArray;
	private ArrayList<TaskExector> TaskInformerArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendee_read);
		initView();
		init();
	}

	private void init() {
		// The dialog has to exist before either request method runs, because both call show on it.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		Intent intent = getIntent();

		String id = intent.getStringExtra("ID");//获取传递的id
		String type = intent.getStringExtra("type");

		// A missing or unknown type fails both equals checks, so no request is made and the title
		// is left as it is.
		if ("task".equals(type)) {

			/* get task informer information by taskId. */
			//任务参与人
			tv_temp_task_supervision = mResources.getString(R.string.tv_temp_task_supervision);
			tv_temp_task_informer = mResources.getString(R.string.tv_temp_task_informer);
			tv_temp_task_responsible = mResources.getString(R.string.tv_temp_task_responsible);

			getTaskRelevatePersonIsRead(id);
			tv_title.setText("任务知会详情");
			
		} else if ("meeting".equals(type)) {

			tv_meeting_informer = mResources.getString(R.string.tv_temp_task_informer);
			tv_meeting_moderator = mResources.getString(R.string.tv_meeting_moderator);
			tv_meeting_record = mResources.getString(R.string.tv_meeting_recorder);
			tv_meeting_attendee = mResources.getString(R.string.tv_check_whether);

			/* get informer information by meetingId */
			getMeetingRelevatePersonIsRead(id);
			tv_title.setText("会议知会详情");
		}
	}

	private void initView() {

		lv_attendees = (ListView) findViewById(R.id.lv_attendees);

		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setOnClickListener(this);
	}

	/**
	 * One row of the list: type 0 is a group header that carries only text, and type 1 is a person
	 * with an ID and an IsRead flag. The click handlers read isShow to choose between inserting
	 * and removing a group, and positions as the header's index.
	 */
	public class TaskExector {
		public String ID;//人员ID
		public int type;//标记显示的是人员还是"知会、会议主持人、记录人"
		// 0 : text
		// 1 : person
		public String text;//和type对应
		public int IsRead;//是否已读：0/1
		public boolean isShow = true;//是否显示人员
		public int positions;//记录显示在list的位置
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		}
	}

	/**
	 * 获取会议知会详情
	 * 获取会议相关人的阅读状态
	 */
	public void getMeetingRelevatePersonIsRead(String id) {
		//封装（WebApi）请求方法的参数以map键值对形式存储
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("meetingId", id);
        //显示请求ing
		mCustomProgressDialog.show();
		// The second argument names the server method; the map supplies the token and the meeting
		// ID.
		final WebApi webApi = new WebApi(map, "GetMeetingRelevatePersonIsRead");

		//监听器，解析返回的结果（Json）存储在数组泛型中
		Response.Listener<JSONObject> myListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				// Parsing runs only when the reply has a Moderator key; otherwise the dialog is
				// closed and the list stays empty. getJSONObject and getJSONArray throw when a key
				// is missing, so a missing Record or list key goes straight to the catch and no
				// adapter is set.
				if (null != response && response.has("Moderator")) {
					try {
						JSONObject moderatorJson = response.getJSONObject("Moderator");
						if (null != moderatorJson) {
							moderator = new TaskExector();
							moderator.ID = moderatorJson.getString("ID");
							moderator.type = 1;
							moderator.IsRead = moderatorJson.getInt("IsRead");
						}
						JSONObject recordJSON = response.getJSONObject("Record");
						if (null != recordJSON) {
							record = new TaskExector();
							record.ID = recordJSON.getString("ID");
							record.type = 1;
							record.IsRead = recordJSON.getInt("IsRead");
						}
						JSONArray attendeeJA = response.getJSONArray("AttendeeList");
						attendeeList = new ArrayList<InformSituationActivity.TaskExector>();//接收与会人员
						if (null != attendeeJA) {
							for (int i = 0; i < attendeeJA.length(); i++) {
								JSONObject js = attendeeJA.getJSONObject(i);
								TaskExector t = new TaskExector();
								t.ID = js.getString("ID");
								t.type = 1;
								t.IsRead = js.getInt("IsRead");
								attendeeList.add(t);
							}
						}

						JSONArray informerListJA = response.getJSONArray("InformerList");
						informerList = new ArrayList<InformSituationActivity.TaskExector>();
						if (null != informerListJA) {
							for (int i = 0; i < informerListJA.length(); i++) {
								JSONObject js = informerListJA.getJSONObject(i);
								TaskExector t = new TaskExector();
								// Informer entries carry their person under "InformerID", not
								// "ID".
								t.ID = js.getString("InformerID");//知会ID
								t.type = 1;
								t.IsRead = js.getInt("IsRead");
								informerList.add(t);
							}
						}

						// Groups are added in this order: moderator, recorder, attendees,
						// informers. Each header is followed directly by its people.
						taskExectors = new ArrayList<InformSituationActivity.TaskExector>();

						if (moderator != null) {//主持人
							TaskExector taskExector = new TaskExector();
							taskExector.type = 0;
							taskExector.text = tv_meeting_moderator;	//主持人

							taskExectors.add(taskExector);

							taskExectors.add(moderator);
						}

						if (record != null) {//记录人
							TaskExector taskExector = new TaskExector();
							taskExector.type = 0;
							taskExector.text = tv_meeting_record;

							taskExectors.add(taskExector);

							taskExectors.add(record);
						}

						if (attendeeList != null && attendeeList.size() != 0) {

							TaskExector taskExector = new TaskExector();
							taskExector.type = 0;
							// With 3 attendees a label "X" becomes "X(3)". The field is changed
							// too, so the click handler below compares against the same text.
							tv_meeting_attendee += "(" + attendeeList.size() + ")";//与会人员列表
							taskExector.text = tv_meeting_attendee;

							taskExectors.add(taskExector);

							taskExectors.addAll(attendeeList);

						}

						if (informerList != null && informerList.size() != 0) {//会议知会

							TaskExector taskExector = new TaskExector();
							taskExector.type = 0;
							tv_meeting_informer += "(" + informerList.size() + ")";//知会列表
							taskExector.text = tv_meeting_informer;

							taskExectors.add(taskExector);

							taskExectors.addAll(informerList);
						}

						inf = new InformSituationAdapter(InformSituationActivity.this, taskExectors);
						lv_attendees.setAdapter(inf);
						inf.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TaskExector taskExector = (TaskExector) v.getTag();
								// The moderator group is always first when present, so its header
								// sits at index 0 and the moderator goes back in at index 1.
								if (null != taskExector.text && tv_meeting_moderator.equals(taskExector.text) && null != moderator) {
									if (taskExector.isShow) {
										taskExectors.add(1, moderator);
									} else {
										taskExectors.remove(moderator);
									}
								} else if (null != taskExector.text && tv_meeting_record.equals(taskExector.text) && null != record) {
									if (taskExector.isShow) {
										// The recorder goes right after its header, wherever
										// the header currently sits.
										taskExectors.add(taskExectors.indexOf(taskExector) + 1, record);
									} else {
										taskExectors.remove(record);
									}
								} else if (null != taskExector.text && tv_meeting_attendee.equals(taskExector.text) && attendeeList.size() > 0) {
									if (taskExector.isShow) {
										for (int i = 0; i < attendeeList.size(); i++) {
											// If the header's positions is 4 and there are 3
											// attendees, they are inserted at 5, 6 and 7, in their
											// original order.
											taskExectors.add(taskExector.positions + 1 + i, attendeeList.get(i));
										}
									} else {
										// TaskExector does not override equals, so removeAll drops
										// exactly these attendee objects and no other rows.
										taskExectors.removeAll(attendeeList);
									}
								} else if (null != taskExector.text && tv_meeting_informer.equals(taskExector.text) && informerList.size() > 0) {
									if (taskExector.isShow) {
										for (int i = 0; i < informerList.size(); i++) {
											taskExectors.add(taskExector.positions + 1 + i, informerList.get(i));
										}
									} else {
										taskExectors.removeAll(informerList);
									}
								}
								// Without this call the ListView keeps drawing the old rows after
								// the list changes.
								inf.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		//监听器，处理请求失败
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The counter belongs to this listener, so it counts errors for this one request.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors while count runs from 0 to TRY_CONNECT_COUNT trigger a retry, which is
				// TRY_CONNECT_COUNT + 1 retries. The next error closes the dialog and shows the
				// failure toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					mCustomProgressDialog.cancel();
					Toast.makeText(InformSituationActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				} else {
					webApi.requestAgain();
				}

			}
		};
		//将监听器传入Request方法中，实施请求
		webApi.request(myListener, errorListener);
	}

	/**
	 * 获取任务知会详情
	 * 获取任务中与人员相关的执行人状态
	 */
	public void getTaskRelevatePersonIsRead(String id) {
		//封装（WebApi）请求方法的参数以map键值对形式存储
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		// The server expects the key "taskId" for this method.
		map.put("taskId", id);//传任务ID

		mCustomProgressDialog.show();
		final WebApi webApi = new WebApi(map, "GetTaskRelevatePersonIsRead");
		//监听器，解析返回的结果（Json）存储在数组泛型中
		Response.Listener<JSONObject> myListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				// The task reply is accepted only if it has TaskInformerList. A missing
				// TaskSupervision or TaskExectorList key then throws JSONException and leaves the
				// list unshown.
				if (null != response && response.has("TaskInformerList")) {
					// get informer info.
					taskExectors = new ArrayList<InformSituationActivity.TaskExector>();
					try {
						JSONObject TaskSupervision = response.getJSONObject("TaskSupervision");
						if (null != TaskSupervision) {
							supervision = new TaskExector();
							supervision.type = 1;
							supervision.IsRead = TaskSupervision.getInt("IsRead");
							// The supervisor's person is read from "SupervisionID"; executors use
							// "ExectorID" and informers use "InformerID".
							supervision.ID = TaskSupervision.getString("SupervisionID");
						}
						TaskExectorArray = new ArrayList<InformSituationActivity.TaskExector>();
						JSONArray TaskExectorList = response.getJSONArray("TaskExectorList");
						if (null != TaskExectorList) {
							for (int i = 0; i < TaskExectorList.length(); i++) {
								JSONObject jsonObject = TaskExectorList.getJSONObject(i);
								TaskExector taskExector =new TaskExector();
								taskExector.type = 1;
								taskExector.IsRead = jsonObject.getInt("IsRead");
								taskExector.ID = jsonObject.getString("ExectorID");
								TaskExectorArray.add(taskExector);
							}
						}
						TaskInformerArray = new ArrayList<InformSituationActivity.TaskExector>();
						JSONArray TaskInformerList = response.getJSONArray("TaskInformerList");
						if (null != TaskInformerList) {
							for (int i = 0; i < TaskInformerList.length(); i++) {
								JSONObject jsonObject = TaskInformerList.getJSONObject(i);
								TaskExector taskExector =new TaskExector();
								taskExector.type = 1;
								taskExector.IsRead = jsonObject.getInt("IsRead");
								taskExector.ID = jsonObject.getString("InformerID");
								TaskInformerArray.add(taskExector);
							}
						}
						
						// Task groups are added as supervisor, executors, informers; an empty
						// executor or informer group gets no header.
						if (null != supervision) {//监督者
							TaskExector taskExector = new TaskExector();
							taskExector.type = 0;
							taskExector.text = tv_temp_task_supervision;

							taskExectors.add(taskExector);
							taskExectors.add(supervision);
						}
						
						if (0 < TaskExectorArray.size()) {//执行者
							TaskExector taskExector = new TaskExector();
							taskExector.type = 0;
							// The executor count is appended to the field, so header text and the
							// click check below stay equal; the same holds for informers.
							tv_temp_task_responsible += "(" + TaskExectorArray.size() + ")";
							taskExector.text = tv_temp_task_responsible;

							taskExectors.add(taskExector);
							taskExectors.addAll(TaskExectorArray);
						}

						if (0 < TaskInformerArray.size()) {//知会人
							TaskExector taskExector = new TaskExector();
							taskExector.type = 0;
							tv_temp_task_informer += "(" + TaskInformerArray.size() + ")";
							taskExector.text = tv_temp_task_informer;

							taskExectors.add(taskExector);
							taskExectors.addAll(TaskInformerArray);
						}
						/* show informer list（知会成员） */
						inf = new InformSituationAdapter(InformSituationActivity.this, taskExectors);
						lv_attendees.setAdapter(inf);
						inf.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								TaskExector taskExector = (TaskExector) v.getTag();
								if (null != taskExector.text && tv_temp_task_supervision.equals(taskExector.text) && null != supervision) {//监督者
									if (taskExector.isShow) {
										// The supervisor header is first whenever a supervisor
										// exists, so the supervisor returns at index 1.
										taskExectors.add(1, supervision);
									} else {
										taskExectors.remove(supervision);
									}
								} else if (null != taskExector.text && tv_temp_task_responsible.equals(taskExector.text) && 0 < TaskExectorArray.size()) {//执行者
									if (taskExector.isShow) {
										for (int i = 0; i < TaskExectorArray.size(); i++) {
											// Members are inserted right after the header in their
											// parsed order, starting at positions + 1.
											taskExectors.add(taskExector.positions + 1 + i, TaskExectorArray.get(i));
										}
									} else {
										// Removal is by object identity, so only this group's rows
										// leave the list.
										taskExectors.removeAll(TaskExectorArray);
									}
								} else if (null != taskExector.text && tv_temp_task_informer.equals(taskExector.text) && 0 < TaskInformerArray.size()) {//知会人
									if (taskExector.isShow) {
										for (int i = 0; i < TaskInformerArray.size(); i++) {
											taskExectors.add(taskExector.positions + 1 + i, TaskInformerArray.get(i));
										}
									} else {
										taskExectors.removeAll(TaskInformerArray);
									}
								}

								inf.notifyDataSetChanged();
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		//监听器，处理请求失败
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Same retry rule as the meeting request: TRY_CONNECT_COUNT + 1 retries, then the
				// toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					mCustomProgressDialog.cancel();
					Toast.makeText(InformSituationActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				} else {
					webApi.requestAgain();
				}

			}
		};
		//将监听器传入Request方法中，实施请求
		webApi.request(myListener, errorListener);
	}
}
