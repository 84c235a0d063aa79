/*
 * Turns a JSON array of day entries into a map from each entry's "Key" string to the list of Task
 * objects parsed from its "Value". parse walks the outer array and passes each "Value", read as
 * text, to getTaskArrayList. That method parses the text again as an array and fills one Task per
 * element. A missing field, a wrong type or a non-object element raises JSONException and aborts
 * the whole parse, so no partial map is returned.
 */
package com.cloud.ls.util;

import com.cloud.ls.bean.Task;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析任务json
 */
public class TaskListParser {
	private static final String KEY = "Key";// 任务时间
	private static final String VALUE = "Value";// 某天的任务集合
	
	private static final String TASK_ID = "ID";
	private static final String TASK_REC_ID = "RecId";
	private static final String TASK_TYPE = "Type";
	private static final String TASK_USER_TYPE = "UserType";
	private static final String TASK_STATUS = "Status";
	private static final String TASK_START_TIME = "StartTime";
	private static final String TASK_END_TIME = "EndTime";
	private static final String TASK_STATE = "State";
	private static final String TASK_NAME= "Name";

	public static HashMap<String, ArrayList<Task>> parse(String json) throws JSONException {
		HashMap<String, ArrayList<Task>> taskMap = new HashMap<String, ArrayList<Task>>();
		
		JSONArray arr = new JSONArray(json);
		int arrSize = arr.length();
		for (int i = 0; i < arrSize; i++) {
			JSONObject obj = (JSONObject) arr.get(i);
			String time = obj.getString(KEY);
			ArrayList<Task> taskList = getTaskArrayList(obj.getString(VALUE));
			// A repeated Key replaces the earlier list for that day, so only the last entry with
			// that Key is kept.
			taskMap.put(time, taskList);
		}

		return taskMap;
	}

	private static ArrayList<Task> getTaskArrayList(String json) throws JSONException {
		ArrayList<Task> taskList = new ArrayList<Task>();

		JSONArray arr = new JSONArray(json);
		int arrSize = arr.length();
		for (int i = 0; i < arrSize; i++) {
			Task task = new Task();
			JSONObject obj = (JSONObject) arr.get(i);
			
			task.id = obj.getString(TASK_ID);
			task.recId = obj.getString(TASK_REC_ID);
			task.title = obj.getString(TASK_NAME);
			task.type = obj.getInt(TASK_TYPE);
			task.userType = obj.getInt(TASK_USER_TYPE);
			task.status = obj.getInt(TASK_STATUS);
			task.startTime = obj.getString(TASK_START_TIME);
			task.endTime = obj.getString(TASK_END_TIME);
			task.state = obj.getInt(TASK_STATE);
			// Unlike the other flags, ToLook is read as a boolean, while IsFromProject and
			// IsFromMeeting are read as ints.
			task.toLook=obj.getBoolean("ToLook");
			task.IsFromProject=obj.getInt("IsFromProject");
			task.IsFromMeeting=obj.getInt("IsFromMeeting");

			taskList.add(task);
		}
		
		return taskList;

	}
}
