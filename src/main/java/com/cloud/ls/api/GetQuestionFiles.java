/*
 * Requests the files of a question through the shared GetFiles path under the operation
 * GetQuestionFiles. Results go to the array listener given to the constructor.
 */
package com.cloud.ls.api;

import com.cloud.ls.ui.listener.OnArrayResponseListener;
import com.cloud.ls.util.GetFiles;

import java.util.HashMap;

public class GetQuestionFiles extends GetFiles {

	public GetQuestionFiles(OnArrayResponseListener filesResponseListener) {
		super(filesResponseListener);
	}

	public void getFiles(String token, String id, String entId) {
		HashMap<String, Object> params = new HashMap<>();
		// Only non-null, non-blank values are sent. For token "t", id " " and entId null, the map
		// holds just token, so absent keys are left out rather than sent empty.
		if (token != null && !token.trim().isEmpty()) {
			params.put("token", token);
		}
		if (id != null && !id.trim().isEmpty()) {
			params.put("id", id);
		}
		if (entId != null && !entId.trim().isEmpty()) {
			params.put("entId", entId);
		}
		super.getFiles(params, "GetQuestionFiles");
	}
}
