/*
 * Lists the employees who share their map trail with the current user. A progress dialog is shown
 * while the server is asked for the share list by user id and share type. Each returned object
 * that has NUM adds its number to a count list and its EE_ID to ids. Those ids are resolved to
 * Employees through the local database, and the adapter receives both the employees and the
 * counts. Failed requests are retried until an error counter passes GlobalVar.TRY_CONNECT_COUNT,
 * and then the dialog is closed.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.R;
import com.cloud.ls.adapter.ShareAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveTrajectoryShareListActivity extends BaseActivity{

	private ListView lv_shared;

	/** 共享给我的人员列表 */
	private ArrayList<Employees> employees = new ArrayList<Employees>();
	/**
	 * Filled from each successful response and never cleared.
	 */
	private ArrayList<String> ids=new ArrayList<String>();
	private ShareAdapter mShareAdapter;
	private DBManager mDbManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_trajectory_sharelist);
		initView();
		init();
	}

	private void initView() {
		lv_shared = (ListView) findViewById(R.id.lv_shartlist);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				MoveTrajectoryShareListActivity.this.finish();
				// Plays the back animation as the screen closes.
				MoveTrajectoryShareListActivity.this.overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
		});
	}
	public void onResume(){
		super.onResume();
	}

	private void init() {
		mDbManager = DBManager.getInstant(this);
		getShareEmployee();
	}
	
	/* 获取已经共享自己的人的列表 */
	private void getShareEmployee() {
		// Closed on a non-null response, or once the retries run out.
		final CustomProgressDialog progressDialog= CustomProgressDialog.createDialog(this);
		progressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		map.put("eeID", mEntUserId);
		map.put("shareType", GlobalVar.MAP_PATH_TO_SHARE);
		final WebApi getShareEmployee = new WebApi(map,"GetShareEmployeeByEeIDForMap",true);
		
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				progressDialog.cancel();
				GlobalVar.logger.i(response);
				if (response!=null) {
					int size = response.length();
					JSONObject json;
					ArrayList<String> count=new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						try {
							json = (JSONObject) response.get(i);
							// Objects without NUM are skipped, and their EE_ID is not read.
							if (json.has("NUM")) {
								int num = json.getInt("NUM");
								count.add(num+"");
								String id=json.getString("EE_ID");								
								ids.add(id);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					employees.addAll(mDbManager.getShareEmployees(ids));
					mShareAdapter = new ShareAdapter(GlobalVar.MAP_PATH_TO_SHARE,
							MoveTrajectoryShareListActivity.this, employees,count);
					lv_shared.setAdapter(mShareAdapter);
					
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// Belongs to this listener instance, so the retries for one getShareEmployee call
			// share a single counter.
			int count=0;
			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses post-increment: with a limit of 3, errors at counts 0 to 3 retry, and the
				// fifth error closes the dialog.
				if(count++>GlobalVar.TRY_CONNECT_COUNT){
					progressDialog.cancel();
				}else {
					getShareEmployee.arrayRequestAgain();
				}
			}
		};
		getShareEmployee.arrayRequest(responseListener, errorListener);
	}
}
