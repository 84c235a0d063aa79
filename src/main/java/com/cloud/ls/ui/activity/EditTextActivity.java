/*
 * Collects a recall reason for a calendar task handed in through the intent and sends it to the
 * "RecallTempTask" web call. onCreate wires the buttons and then reads the task and builds the
 * progress dialog. The confirm button validates the text and starts the request, while the cancel
 * button just closes the screen. The response listener closes the activity only when the server
 * reports no error.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTextActivity  extends BaseActivity {

	/**
	 * 撤回原因输入框
	 */
	private EditText inputServer;

	private TextView tv_title;

	private Button btn_negative;
	
	/**
	 * Stays null when the intent has no "task" extra, and then confirm does nothing.
	 */
	private com.cloud.ls.bean.CalendarTask task;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_edit);
		initView();
		// init must finish before any click, since the confirm handler reads task and
		// mCustomProgressDialog.
		init();
	}

	private void init(){
		task = (com.cloud.ls.bean.CalendarTask) getIntent().getSerializableExtra("task");
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	private void initView() {
		inputServer = (EditText) findViewById(R.id.inputServer);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提示");
		btn_negative = (Button) findViewById(R.id.ib_negative);
		btn_negative.setText("确定");
		btn_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = inputServer.getText().toString();
				if(input!=null && !"".equals(input.trim()))
				{
					if(task!=null)
					{
						RecallTempTask(inputServer.getText().toString(),task);
					}
				}else
				{
					toastMsg("请输入撤回原因");
				}
				

			}
		});
		Button ib_neutral = (Button) findViewById(R.id.ib_neutral);
		ib_neutral.setText("取消");
		ib_neutral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditTextActivity.this.finish();

			}
		});
	}


	/**
	 * 临时任务撤销
	 * @param reason 撤回原因
	 * @param task 要撤回的任务
	 */
	public void RecallTempTask(String reason,CalendarTask task){
		final HashMap<String, Object> map = new HashMap<String, Object>();
		 map.put("token", GlobalVar.getTokenWithDb());
         map.put("id", task.ID);
         map.put("entUserId", GlobalVar.getEntUserId());
         map.put("reason", reason);

		final WebApi web = new WebApi(map,
				"RecallTempTask");
		mCustomProgressDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mCustomProgressDialog.cancel();
				GlobalVar.logger.i(response);
				// A null response cancels the dialog without any message. A missing "IsError" key
				// counts as failure, and a JSONException is only printed.
				if (null != response) {
					if(response.has("IsError"))
					{
						try {
							if(!response.getBoolean("IsError"))
							{
								toastMsg("撤回成功");
								EditTextActivity.this.finish();
							}else
							{
								toastMsg("撤回失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else
					{
						toastMsg("撤回失败");
					}
					
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The counter lives in this one listener object, so it spans retries. With
			// TRY_CONNECT_COUNT = 2, the errors checked at counts 0, 1 and 2 retry, and the fourth
			// error gives up.
			int count = 0; // 自动重连次数
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.i(error.getMessage());
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					toastMsg("撤回失败");
					mCustomProgressDialog.cancel();
				} else
					web.requestAgain();
			}
		};
		web.request(listener, errorListener);
	}
	

}
