package com.cloud.ls.ui.activity;

import android.content.Context;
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
import com.cloud.ls.adapter.ContactsAdapter;
import com.cloud.ls.adapter.InformerAdapter;
import com.cloud.ls.api.GetInformerList;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.bean.Informer;
import com.cloud.ls.bean.Informers;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.FaceHelper;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @detail 已读列表
 */
public class AttendeeReadActivity extends BaseActivity {

	private ListView lv_attendees;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendee_read);
		
		initView();
		init();
	}
		
	private void initView(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		btn_back = (Button)findViewById(R.id.btn_back); 
		lv_attendees = (ListView)findViewById(R.id.lv_attendees);
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	/**
	 * The "type" extra picks which list extra is shown: "attendee" reads Attendees, "informer"
	 * reads mInformers, and "ExternalPersonnel" reads ContactList.
	 */
	@SuppressWarnings("unchecked")
	private void init(){
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		if(type != null){
			if("attendee".equals(type)){
				ArrayList<Attendee> attendees = (ArrayList<Attendee>) intent.getSerializableExtra("Attendees");
				if(attendees!=null){
					lv_attendees.setAdapter(new AttendeeReadItemAdapter(this,attendees));
				}
			}else if("informer".equals(type)){
				// Only the presence of "text" changes the title. Its value is not used.
				String text = intent.getStringExtra("text");
				if(text!=null){
					tv_title.setText("知会人列表");
				}
				ArrayList<Informers> mInformers = (ArrayList<Informers>) intent.getSerializableExtra("mInformers");
				lv_attendees.setAdapter(new InformerAdapter(mInformers,this));
			
			}else if("ExternalPersonnel".equals(type)){
				tv_title.setText("外围人员列表");
				ArrayList<ExternalPersonnel> list =  (ArrayList<ExternalPersonnel>) intent.getSerializableExtra("ContactList");
				if(list != null){
					lv_attendees.setAdapter(new ContactsAdapter(this, list));
				}
				
			}
		}
		// This runs after the type branch. A positive typeNum with an id overrides the title, and
		// the server result replaces whatever adapter was set above.
		int typeNum = intent.getIntExtra("typeNum", 0);
		if(typeNum>0){
		String id = intent.getStringExtra("id");
			if(id != null){
				accessMeetingInformer(id, typeNum);
			}
			tv_title.setText("知会人列表");
		}
	}
	
	/**
	 * Sends the token, id and type. The progress dialog is shown after the request starts and is
	 * dismissed in the callback on both success and failure.
	 */
	private void accessMeetingInformer(String ID, int type){
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("token", GlobalVar.getTokenWithDb());
		params.put("id", ID);
		params.put("type", type);
		GlobalVar.logger.i("tester    18967 222222 10655     "+type+"");
			GetInformerList informerList = new GetInformerList(new OnResultListener(){

			@Override
			public void OnResult(String result) {
				mCustomProgressDialog.dismiss();
				if(result!=null){
					Informer[] list = mGson.fromJson(result, Informer[].class);
					ArrayList<Informer> informers = new ArrayList<Informer>();
					for(Informer s:list)
						informers.add(s);
					// An empty result returns early, so any adapter set earlier stays in place.
					if(informers.size()==0){
						return;
					}
					// 去掉本地查不到的人员
					for(Iterator<Informer> iterator = informers.iterator(); iterator.hasNext();){
						Informer item = iterator.next();
						DBManager db = DBManager.getInstant(mContext);
						Employees emp = db.getHead(item.InformerID);
						if(emp == null)
							iterator.remove();
					}
					lv_attendees.setAdapter(new InformersAdapter(mContext,informers));
				}else{
					toastMsg("获取知会人失败");
				}
			}		
		});
		informerList.request(params);
		mCustomProgressDialog.show();
	}
	

	/**
	 * @detail 参会人
	 */
	public class AttendeeReadItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Attendee> mAttendees;

		public AttendeeReadItemAdapter(Context context,ArrayList<Attendee> attendees) {
			mInflater = LayoutInflater.from(context);
			mAttendees = attendees;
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
				convertView = mInflater.inflate(R.layout.meeting_attendee_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.btn_attence = (Button)convertView.findViewById(R.id.btn_attence);
				holder.iv_head = (SmartImageView)convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Attendee attendee = mAttendees.get(position);
			holder.tv_name.setText(attendee.Name);
			DBManager db = DBManager.getInstant(AttendeeReadActivity.this);
			String dept = db.getDeptName(attendee.EeID);
			if(dept!=null){
				holder.tv_time.setText(dept);
			}else{
				holder.tv_time.setText("");
			}
			String fix = mAttendees.get(position).Face.replace('\\', '/');
			String prefix = WSUrl.getInstance().avatar_URL_Prefix();
			holder.iv_head.setImageUrl(prefix + fix);
			Button btn = holder.btn_attence;
			// 0 means unread and 1 means read. Any other value leaves the button as it already
			// was.
			switch (attendee.IsRead){
			case 0:
				btn.setText(getResources().getString(R.string.btn_meeting_unread));
				btn.setBackgroundResource(R.drawable.btn_blue);
				break;
			case 1:
				btn.setBackgroundResource(R.drawable.btn_quick_register);
				btn.setText(getResources().getString(R.string.btn_meeting_read));
				break;
			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * viewholder
	 */
	static class ViewHolder {
		/**
		 * Shared by AttendeeReadItemAdapter and InformersAdapter. Each adapter fills only the
		 * fields it uses.
		 */
		Button btn_attence;
		SmartImageView iv_head;
		TextView tv_name;
		TextView tv_time;
	}
	
	/**
	 * Name, department and face come from the local employee record. Only InformerID and IsRead
	 * are read from each Informer.
	 */
	public class InformersAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private ArrayList<Informer> mInformers;  //知会人数据

		public InformersAdapter(Context context,ArrayList<Informer> mInformers) {
			mInflater = LayoutInflater.from(context);
			this.mInformers = mInformers;
		}

		@Override
		public int getCount() {
			return mInformers.size();
		}

		@Override
		public Object getItem(int position) {
			return mInformers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_attendee_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.btn_attence = (Button)convertView.findViewById(R.id.btn_attence);
				holder.iv_head = (SmartImageView)convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Informer info = mInformers.get(position);
			DBManager db = DBManager.getInstant(mContext);
			Employees emp = db.getHead(info.InformerID);
			
			// Rows are recycled, so the badge is made visible again here after the not-found
			// branch may have hidden it.
			if(emp != null){
				holder.btn_attence.setVisibility(View.VISIBLE);
				holder.tv_name.setText(emp.Info.Name);
				holder.tv_time.setText(emp.Info.Dept);
				
				String url = emp.Info.Face;
				// Clears the previous row's face so a recycled view doesn't show it while the new
				// image loads.
				holder.iv_head.setImageUrl(null);   //刷新头像视图
				// System faces are built from the prefix and the face name. For example, name "3"
				// gives prefix + "/Images/Faces/System/3.png". Custom faces go through FaceHelper
				// with mDbName.
				if(emp.Info.IsSysFace){ //系统头像
					holder.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
							+ "/Images/Faces/System/" + url + ".png");
				}else{    //自定义头像
					holder.iv_head.setImageUrl(FaceHelper.GetUrl(url, mDbName));
				}
				Button btn = holder.btn_attence;
				switch (info.IsRead){
				case 0:
					btn.setText(getResources().getString(R.string.btn_meeting_unread));   //未读
					btn.setBackgroundResource(R.drawable.btn_blue); //背景色
					break;
				case 1:
					btn.setBackgroundResource(R.drawable.btn_quick_register);  //已读
					btn.setText(getResources().getString(R.string.btn_meeting_read));
					break;
				default:
					break;
				}
			}else{
				holder.iv_head.setImageDrawable(getResources().getDrawable(R.drawable.avatar_default));
				holder.tv_name.setText("查无此人");
				holder.btn_attence.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
}
