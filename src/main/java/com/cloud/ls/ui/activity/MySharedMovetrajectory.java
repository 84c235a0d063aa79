/*
 * Lists the employees who can view the current user's shared movement track. getViewers asks the
 * server for viewer IDs with the shared-path share type. The reply handler drops duplicate IDs,
 * looks the employees up in the local database through DBManager, and appends them to the list the
 * ShareAdapter displays. The load runs once, from onCreate.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.R;
import com.cloud.ls.adapter.ShareAdapter;
import com.cloud.ls.api.GetEmployeeForShared;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnJSONObjectListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySharedMovetrajectory extends BaseActivity{
	
	private Button btn_back;
	private ListView mListView;
	private ShareAdapter mShareAdapter;
	/**
	 * The adapter shows this list directly, so appending to it and calling notifyDataSetChanged
	 * refreshes the screen.
	 */
	private ArrayList<Employees> mEmployeesList = new ArrayList<Employees>();
	private DBManager mDBManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shared_movetrajectory);
		mDBManager = DBManager.getInstant(this);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySharedMovetrajectory.this.finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		mListView = (ListView) findViewById(R.id.lv_shared);
		mShareAdapter = new ShareAdapter(GlobalVar.MAP_PATH_TO_SHARE,
				this, mEmployeesList,false);
		mShareAdapter.setGone();
		mListView.setAdapter(mShareAdapter);
		getViewers();
		
	}

	/**
	 * Sends the token, enterprise id, user id and share type, then fills the list from the Viewers
	 * array in the reply; a null reply or a missing Viewers key leaves the list empty.
	 */
	private void getViewers() {
		OnJSONObjectListener listener = new OnJSONObjectListener() {
			
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.i("tv_view_sharing="+response);
				if (response != null) {
					ArrayList<String> array = new ArrayList<String>();
					try {
						JSONArray jarray = response.getJSONArray("Viewers");
						int len = jarray.length();
						for(int i=0;i<len;i++){
							String strId = jarray.getString(i);
							// Each ID is kept only once, so the database lookup gets a list of
							// distinct IDs.
							if(!array.contains(strId)){
								array.add(strId);
							}
						}
						// Rows are appended rather than replacing earlier ones; the list starts
						// empty because this runs only from onCreate.
						mEmployeesList.addAll(mDBManager.getShareEmployees(array));
						mShareAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		};
		GetEmployeeForShared getEmployeeForShared = new GetEmployeeForShared(
				listener);
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("token", mTokenWithDb);
		maps.put("entID", mEntId);
		maps.put("eeID", mEntUserId);
		maps.put("shareType", GlobalVar.MAP_PATH_TO_SHARE);
		getEmployeeForShared.getViewer(maps);
	}
	
}
