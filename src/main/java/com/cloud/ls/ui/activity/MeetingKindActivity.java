/*
 * Loads the meeting kinds from a service on a background thread and shows them in a list, leaving
 * out the project-meeting kind for users whose stored roles include the trial role. Tapping a row
 * returns that kind to the caller as a Serializable extra named Kind with RESULT_OK, while the
 * back button closes with no result. The trial flag is set in onCreate before the load starts, and
 * onPostExecute reads it.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DicMeetingKindAccess;
import com.cloud.ls.bean.DicMeetingKind;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class MeetingKindActivity extends BaseActivity {
	private ListView lv_kind;
	private boolean mIsTrialUser = false;
	private DicMeetingKindAccess mDicMeetingKindAccess = new DicMeetingKindAccess();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_kind);
		
		initView();
		SharedPreferences sp = getSharedPreferences("Application",
				Context.MODE_PRIVATE);
		// Roles is read as a single string and checked by substring, so the trial role anywhere in
		// it sets the flag. A missing value yields an empty string and the full list.
		String roles = sp.getString("Roles", "");
		if (roles.contains("试用用户")) {
			mIsTrialUser = true;
		}
		accessMeetingDicKind();
	}

	private void initView() {
		lv_kind = (ListView) findViewById(R.id.lv_kind);
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	private void accessMeetingDicKind(){
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Makes up to TRY_CONNECT_COUNT calls and stops at the first non-null reply.
				// Because count is post-incremented, a limit of 3 gives attempts while count is 0,
				// 1 and 2. If every call returns null, onPostExecute shows a failure toast.
				while(count++ < GlobalVar.TRY_CONNECT_COUNT){
					result = mDicMeetingKindAccess.access(mTokenWithDb, mEntId);
					if(result != null){
						break;
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The spinner is hidden on both success and failure.
				progress_bar.setVisibility(View.GONE);
				if(result != null){
					// The reply is parsed as a JSON array of DicMeetingKind, and the filtered list
					// keeps the server's order.
					DicMeetingKind[] kinds = mGson.fromJson(result.toString(), DicMeetingKind[].class);
					ArrayList<DicMeetingKind> dicMeetingKind = new ArrayList<DicMeetingKind>();
					for(int i=0,arrSize = kinds.length;i<arrSize;i++){
						if (mIsTrialUser) {
							if (!kinds[i].KindName.equals("项目会")) {
								dicMeetingKind.add(kinds[i]);
							}
						}else {
							dicMeetingKind.add(kinds[i]);
						}
					}
					lv_kind.setAdapter(new KindItemAdapter(MeetingKindActivity.this,dicMeetingKind));
				}else{
					Toast.makeText(MeetingKindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	public class KindItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<DicMeetingKind> mDicMeetingKind;

		public KindItemAdapter(Context context, ArrayList<DicMeetingKind> dicMeetingKind) {
			mInflater = LayoutInflater.from(context);
			mDicMeetingKind = dicMeetingKind;
		}

		@Override
		public int getCount() {
			return mDicMeetingKind.size();
		}

		@Override
		public Object getItem(int position) {
			return mDicMeetingKind.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_kind_item, parent, false);
				holder = new ViewHolder();
				holder.tv_kind = (TextView) convertView.findViewById(R.id.tv_kind);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DicMeetingKind kind = mDicMeetingKind.get(position);
			holder.tv_kind.setText(kind.KindName);
			// The listener is set again on every bind so that a recycled row returns the kind at
			// its current position, not the kind it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("Kind", kind);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				}
			});
			return convertView;
		}
	}
	
	static class ViewHolder {
		TextView tv_kind;
	}
}
