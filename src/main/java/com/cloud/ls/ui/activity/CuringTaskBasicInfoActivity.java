/*
 * Shows a curing task's title, supervisor, description and remark from the "Detail" extra and
 * gives access to the files of one run task node. init() fills the fields, keeps the "RunTaskNode"
 * extra in node and calls getNodeDetail(), whose response sets the files button label. Tapping
 * that button calls getFileList(), which fetches the node's files and opens TaskFilesActivity with
 * them. Both requests send the same parameters, built from node plus the inherited token and user
 * id, and neither passes an error listener.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.CuringTaskDetail;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.NodeDetail;
import com.cloud.ls.bean.RunTaskNode;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CuringTaskBasicInfoActivity extends BaseActivity {

	private Button btn_files;
	private EditText et_task_name;
	private EditText et_supervisor;
	private EditText et_description;
	private EditText et_remark;

	private RunTaskNode node;
	/**
	 * Filled only by getFileList(); it is kept between taps and handed to TaskFilesActivity.
	 */
	private ArrayList<Files> fileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curing_task_basic_info);

		initView();
		init();
	}

	private void initView() {
		et_task_name = (EditText) findViewById(R.id.et_task_name);
		et_supervisor = (EditText) findViewById(R.id.et_supervisor);
		et_description = (EditText) findViewById(R.id.et_description);
		et_remark = (EditText) findViewById(R.id.et_remark);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_files = (Button) findViewById(R.id.btn_files);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CuringTaskBasicInfoActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		btn_files.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFileList();
			}
		});
	}

	private void init() {
		CuringTaskDetail detail = (CuringTaskDetail) getIntent()
				.getSerializableExtra("Detail");
		// A missing "Detail" extra leaves all four fields blank, but the node is still loaded.
		if (detail != null) {
			et_task_name.setText(detail.TITLE);
			et_supervisor.setText(detail.SUPER);
			et_description.setText(detail.SPEC);
			et_remark.setText(detail.REMARK);
		}
		node = (RunTaskNode) getIntent().getSerializableExtra("RunTaskNode");
		// The "RunTaskNode" extra must be present, since getNodeDetail() and getFileList() read
		// node for each request parameter.
		getNodeDetail();
	}

	/**
	 * 获取节点详情
	 */

	private void getNodeDetail() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", mTokenWithDb);
		param.put("taskId", node.TASKID);
		param.put("eeID", mEntUserId);
		param.put("nodeId", node.ID);
		param.put("runNodeId", node.RUNNODEID);
		param.put("executeId", node.TASKEXEID);
		param.put("runNodeExecuteId", node.RUNNODEEXECID);

		WebApi getFlowTaskDetailApi = new WebApi(param,
				"GetFlowTaskNodeDetail");
		getFlowTaskDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i(response.toString());
				NodeDetail detail = mGson.fromJson(response.toString(),
						NodeDetail.class);
				if (detail != null) {
					// The label starts as the attachment text and switches to the file text with a
					// count only when there are files: three files give the file text followed by
					// "(3)". A null parse leaves the label unchanged.
					btn_files.setText(getResources().getString(
							R.string.btn_attachment));
					if (detail.getFilesCount() > 0) {
						btn_files.setText(getResources()
								.getString(R.string.btn_file)
								+ "(" + detail.getFilesCount() + ")");
					}
				}
			}
		}, null);
	}

	/**
	 * 获取附件列表
	 */

	private void getFileList() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("taskId", node.TASKID);
		paramMap.put("eeID", mEntUserId);
		paramMap.put("nodeId", node.ID);
		paramMap.put("runNodeId", node.RUNNODEID);
		paramMap.put("executeId", node.TASKEXEID);
		paramMap.put("runNodeExecuteId", node.RUNNODEEXECID);

		WebApi getTaskNodeFilesApi = new WebApi(paramMap,
				"GetTaskNodeFilesList", true);
		getTaskNodeFilesApi.arrayRequest(new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				String result = response.toString();
				ArrayList<Files> files = mGson.fromJson(result,
						new TypeToken<ArrayList<Files>>() {
						}.getType());
				// An empty response leaves fileList as it was, so the previous list is passed on,
				// or null if none was ever loaded.
				if (!files.isEmpty()) {
					if (fileList == null) {
						fileList = new ArrayList<Files>();
					} else {
						fileList.clear();
					}
					fileList.addAll(files);
				}

				Intent intent = new Intent(CuringTaskBasicInfoActivity.this,
						TaskFilesActivity.class);
				String runNodeExecId = node.RUNNODEEXECID;
				intent.putExtra("Files", fileList);
				// The record id passed is the node's run execute id, and both capability flags
				// below are sent as false.
				intent.putExtra("RecID", runNodeExecId);
				intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_CURING_TASK);
				intent.putExtra("FILE_CAN_BE_DELETE", false);
				intent.putExtra("FILE_CAN_BE_UPLOAD", false);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}, null);
	}
}
