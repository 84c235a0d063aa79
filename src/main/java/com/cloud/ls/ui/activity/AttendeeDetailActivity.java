/*
 * Shows a list of meeting attendees received through the "Attendees" intent extra, each row with
 * an avatar, name, department, sign-in time and an attendance badge. When the "type" extra is "1"
 * and the screen is not in audit mode, tapping a row opens a menu that sets that attendee's
 * attendance. Choosing late starts a time picker, and its result comes back through
 * onActivityResult to mark the attendee whose EeID matches. The adapter reads and changes the
 * activity's mAttendees list directly, so every edit is in the list that the confirm button hands
 * back to the caller.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;

public class AttendeeDetailActivity extends BaseActivity {

	private ListView lv_attendees;
	private Button btn_ok;
	/** 与会者 */
	private ArrayList<Attendee> mAttendees;
	private MeetingAttendeeItemAdapter itemAdapter;
	
	/** 点击后有操作 */
	private boolean canEdit = false;
	
	/**
	 * Read from the IsAudit extra; when true, the confirm button is hidden and rows get no click
	 * handler, whatever canEdit holds.
	 */
	private boolean isAudit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendee_detail);
		
		// initView must run before init, because init hides btn_ok, which initView looks up.
		initView();
		init();
		
	}
	
	private void initView(){
		btn_back = (Button)findViewById(R.id.btn_back); 
		lv_attendees = (ListView)findViewById(R.id.lv_attendees);
		btn_ok = (Button)findViewById(R.id.btn_queren);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target class only labels the intent; setResult returns the edited list to
				// whichever activity started this one for a result.
				Intent intent = new Intent(AttendeeDetailActivity.this,MeetingMinutesActivity.class);
				intent.putExtra("Attendees", mAttendees);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void init(){
		isAudit = getIntent().getBooleanExtra("IsAudit", false);
		if(isAudit){
			btn_ok.setVisibility(View.GONE);
		}
		// If this extra is missing, no adapter is set and the list stays empty; otherwise "type"
		// decides editing: "1" enables row clicks, and any other value also hides the confirm
		// button.
		mAttendees = (ArrayList<Attendee>) getIntent().getSerializableExtra("Attendees");
		String ty = getIntent().getStringExtra("type");
		if(mAttendees!=null){
			if("1".equals(ty)){
				canEdit = true;
			}else{
				btn_ok.setVisibility(View.GONE);
			}
			itemAdapter = new MeetingAttendeeItemAdapter(this);
			lv_attendees.setAdapter(itemAdapter);
		}
	}
	
	// 签到时间选择完毕
	private final int REQUEST_CODE_CHOICE_TIME = 0x10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch(requestCode){
			// Only a time chosen after picking late arrives here; e.g. ID "42" with a time t gives
			// the row whose EeID is "42" that time and status 2 (late, red badge), and the loop
			// stops at the first match.
			case REQUEST_CODE_CHOICE_TIME:
				String t = data.getStringExtra("Time");
				String id = data.getStringExtra("ID");
				if(t!=null){
					for(int i=0;i<mAttendees.size();i++){
						if(id.equals(mAttendees.get(i).EeID)){
							mAttendees.get(i).SigninTime = t;
							mAttendees.get(i).Attendance = 2;
							itemAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			}
		}
	}

	public class MeetingAttendeeItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MeetingAttendeeItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Rewrites every status 0 in the shared list to 1 before returning it, so attendees nobody
		 * tapped count as on time; the list itself is changed.
		 */
		public ArrayList<Attendee> getAttendees(){
			// 未点击默认为准时到会
			int size = mAttendees.size();
			for(int i=0;i<size;i++){
				if(mAttendees.get(i).Attendance == 0){
					mAttendees.get(i).Attendance = 1;
				}
			}
			return mAttendees;
		}
		
		@Override
		public int getCount() {
			return mAttendees.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttendees.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The attendance button is hidden and the badge container shown only when a row is
				// inflated; recycled rows keep that state.
				convertView = mInflater.inflate(R.layout.meeting_attendee_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_badge = (TextView)convertView.findViewById(R.id.tv_badge);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tv_dept = (TextView)convertView.findViewById(R.id.tv_dept);
				convertView.findViewById(R.id.btn_attence).setVisibility(View.GONE);
				convertView.findViewById(R.id.rl_badge).setVisibility(View.VISIBLE);
				holder.iv_head = (SmartImageView)convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Attendee attendee = mAttendees.get(position);
			// The department is looked up in the local database on every bind; null gives empty
			// text, any other value gets three leading spaces.
			DBManager db = DBManager.getInstant(AttendeeDetailActivity.this);
			String dept = db.getDeptName(attendee.EeID);
			if(dept!=null){
				holder.tv_dept.setText("   "+dept);
			}else{
				holder.tv_dept.setText("");
			}
			holder.tv_name.setText(attendee.Name);
			// Backslashes in Face become forward slashes before the avatar prefix is added, e.g.
			// "upload\head\7.jpg" becomes "upload/head/7.jpg".
			String fix = mAttendees.get(position).Face.replace('\\', '/');
			String prefix = WSUrl.getInstance().avatar_URL_Prefix();
			holder.iv_head.setImageUrl(prefix + fix);
			
			if(canEdit && !isAudit){
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String[] items = {"准时","迟到","请假","未到"};
						DialogUtils.getAlertDialog(AttendeeDetailActivity.this, true).setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Each choice first clears the sign-in time; on time, leave and
								// absent set status 1, 3 and 4 at once, while late only launches
								// the picker, and status 2 is set later in onActivityResult.
								attendee.SigninTime = "";
								if(items[which].equals("准时"))
									attendee.Attendance = 1;
								else if(items[which].equals("迟到")){
									Intent intent = new Intent(AttendeeDetailActivity.this, MeetingActualTimeActivity.class);
									intent.putExtra("ID", attendee.EeID);
									startActivityForResult(intent, REQUEST_CODE_CHOICE_TIME);
									overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								}else if(items[which].equals("请假"))
									attendee.Attendance = 3;
								else if(items[which].equals("未到"))
									attendee.Attendance = 4;
								// The redraw shows the new badge, and also the cleared time even
								// while the picker for late is still open.
								notifyDataSetChanged();
							}
						}).show();
					}
				});
			}
			
			holder.tv_time.setText(attendee.SigninTime);
			// Status 0, meaning not yet set, falls to the default branch and looks the same as on
			// time.
			switch (attendee.Attendance){
			case 1:
				holder.tv_badge.setText(getResources().getString(R.string.option_on_time));
				holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.task_status_1));
				break;
			case 2:
				holder.tv_badge.setText(getResources().getString(R.string.option_late));
				holder.tv_badge.setBackgroundColor(Color.RED);
				break;
			case 3:
				holder.tv_badge.setText(getResources().getString(R.string.option_leave));
				holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.not_through));
				break;
			case 4:
				holder.tv_badge.setText(getResources().getString(R.string.option_absent));
				holder.tv_badge.setBackgroundColor(Color.RED);
				break;
			default:
				holder.tv_badge.setText(getResources().getString(R.string.option_on_time));
				holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.task_status_1));
				break;
			}
			return convertView;
		}
	}

	/**
	 * viewholder
	 */
	static class ViewHolder {
		SmartImageView iv_head;
		TextView tv_badge;
		TextView tv_name;
		TextView tv_time;
		TextView tv_dept;
	}
}
