/*
 * Lists the enterprises passed in through the launching Intent. Tapping one sends the account
 * number from the "Number" extra and that enterprise's ID to PasswordReget. init reads both extras
 * and gives the list to the adapter. Each row's click calls regetPassword, which builds the
 * request map, and its listener reports the outcome by toast or alert dialog.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.PasswordReget;
import com.cloud.ls.bean.Enterprise;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EnterpriseListActivity extends BaseActivity {
	
	private Button btn_back;
	private ListView lv_ent;
	
	private String mNumber;
	private ArrayList<Enterprise> mEnterpriseList;
	private EnterpriseAdapter mEnterpriseAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_list);
		initView();
		init();
	}
	
	public void initView() {
		this.btn_back = (Button)findViewById(R.id.btn_back);
		this.lv_ent = (ListView)findViewById(R.id.lv_ent);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EnterpriseListActivity.this.finish();
				EnterpriseListActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public void init() {
		Intent intent = getIntent();
		mNumber = intent.getStringExtra("Number");
		mEnterpriseList = (ArrayList<Enterprise>)intent.getSerializableExtra("EnterpriseList");
		mEnterpriseAdapter = new EnterpriseAdapter(this,mEnterpriseList);
		lv_ent.setAdapter(mEnterpriseAdapter);
	}
	
	private void regetPassword(String loginName,String entID) {
		
		PasswordReget  passwordReget = new PasswordReget(new OnResultListener() {
			
			@Override
			public void OnResult(String result) {
				// A null result shows a generic request-failed toast. Any other result is parsed
				// as ReturnInfo JSON.
				if(result == null) {
					toastMsg(R.string.toast_request_failed);
				}else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					// ErrorInfo carries the message text in both branches. It appears as a toast
					// when IsError is set and as the body of a one-button alert otherwise. That
					// button's handler does nothing.
					if(ri.IsError) {
						toastMsg(ri.ErrorInfo);
					}else {
						DialogUtils.getAlertDialog(EnterpriseListActivity.this, true).setTitle(getResources().getString(R.string.title_alert))
						.setMessage(ri.ErrorInfo).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
						
					}
					
				}
				
			}
		});
		
		// The request parameters go under the keys "loginName" and "entID". Every row passes the
		// same mNumber with its own enterprise ID.
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("loginName", loginName);
		maps.put("entID", entID);
		
		passwordReget.request(maps);
		
	}
	
	class EnterpriseAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private ArrayList<Enterprise> mEnterpriseList;
		
		public EnterpriseAdapter(Context context,ArrayList<Enterprise> enterprise) {
			this.mInflater = LayoutInflater.from(context);
			this.mEnterpriseList = enterprise;
		}

		@Override
		public int getCount() {
			return mEnterpriseList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEnterpriseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.enterprise_item, parent,false);
				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final Enterprise ep = mEnterpriseList.get(position);
			holder.tv_name.setText(ep.Name);
			
			// The listener is re-set on every bind, so a recycled row always acts on the
			// enterprise it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					regetPassword(mNumber,ep.ID);
				}
			});
			
			return convertView;
		}
		
	}
	
	static class ViewHolder {
		TextView tv_name;
	}

}
