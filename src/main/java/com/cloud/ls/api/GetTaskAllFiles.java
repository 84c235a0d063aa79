/*
 * Wraps GetFiles with three lookups that differ only in operation name and keys. GetTaskAllFiles
 * works by task, GetCuringTaskFilesList by employee, task and execution, and GetQuestionFiles by
 * enterprise and question id. All results reach the array listener given to the constructor.
 */
package com.cloud.ls.api;

import com.cloud.ls.ui.listener.OnArrayResponseListener;
import com.cloud.ls.util.GetFiles;

import java.util.HashMap;

public class GetTaskAllFiles extends GetFiles {

	public GetTaskAllFiles(OnArrayResponseListener filesResponseListener) {
		super(filesResponseListener);
	}

	/**
	 * 获取所有初始任务里面的资料
	 * 
	 * @param tokenWithDB
	 * @param taskId
	 */
	public void getFiles(String tokenWithDB, String taskId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Values are put even when null or blank, unlike GetQuestionFiles, which drops such keys.
		map.put("token", tokenWithDB);
		map.put("taskId", taskId);
		super.getFiles(map, "GetTaskAllFiles");
	}

	/**
	 * 获得执行时任务资料
	 * 
	 * @param tokenWithDB
	 * @param eeID
	 * @param taskId
	 * @param execId
	 */
	public void getFiles(String tokenWithDB, String eeID, String taskId, String execId) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("token", tokenWithDB);
		// The keys sent are eeId and executeId, which differ from the parameter names eeID and
		// execId.
		map.put("eeId", eeID);
		map.put("taskId", taskId);
		map.put("executeId", execId);
		super.getFiles(map, "GetCuringTaskFilesList");
	}

	public void getQuesFiles(String tokenWithDB, String entId, String quesId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", tokenWithDB);
		// This uses the same operation and keys as GetQuestionFiles.getFiles, with quesId sent
		// under the key id.
		map.put("id", quesId);
		map.put("entId", entId);
		super.getFiles(map, "GetQuestionFiles");
	}

}
