/*
 * Side-menu fragment that lists app sections as rows, shows the user's name and avatar, and
 * reports taps to one OnMenuItemClickListener as MENU_*_INDEX codes. onCreateView finds every row,
 * registers a broadcast receiver for avatar and name changes, and loads the avatar from a URL
 * built from saved preferences. It then runs control() last to hide or show rows by role. The
 * receiver is registered in onCreateView and unregistered in onDestroyView, so each view lifetime
 * holds one registration. The badge methods let the host toggle unread markers once the view
 * exists.
 */
package com.cloud.ls.ui.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.ls.util.BitmapUtils;
import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.listener.OnMenuItemClickListener;
import com.cloud.ls.ui.newui.crm.util.CRMUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CalendarMenu extends BaseFragment {

	/**
	 * These codes are passed to OnMenuItemClickListener.onClick, and the listener tells rows apart
	 * only by their values, so each must stay distinct; no constant here uses 4.
	 */
	public static final int MENU_CALENDAR_MONTH_INDEX = 0;
	public static final int MENU_CALENDAR_WEEK_INDEX = 1;
	public static final int MENU_CALENDAR_LIST_INDEX = 2;
	public static final int MENU_MESSAGE_BOX_INDEX = 3;
	public static final int MENU_KEY_TARGET_INDEX = 5;//重点目标
	public static final int MENU_MEETING_INDEX = 6;//会议
	public static final int MENU_CUSTOMER_INDEX = 7;//客户
	public static final int MENU_PROJECT_INDEX = 8;//项目
	public static final int MENU_MOVE_TRAJECTORY_INDEX = 9;//移动轨迹
	public static final int MENU_CALENDAR_SHARE_INDEX = 10;//日历分享
	public static final int MENU_POST_TASK_SHARE_INDEX = 11;//任务分享
	public static final int MENU_CHECK_UPDATE_INDEX = 12;//检查更新
	public static final int MENU_LANGUAGE_SETTINGS_INDEX = 13;//语言设置
	public static final int MENU_ABOUT_INDEX = 14;//关于
	public static final int MENU_LOGOUT_INDEX = 15;//注销
	public static final int MENU_QUIT_INDEX = 16;//退出
	public static final int MENU_POPULARIZE_INDEX = 17; //推广管理
	public static final int MENU_QUESTION_INDEX = 18; //问卷
	public static final int MENU_SALES_STATISTIC_INDEX = 19;//销售统计 
	public static final int MENU_CURING_TASK_INDEX = 20;//固化任务
	public static final int MENU_SYS_MESSAGE_INDEX = 21;//系统消息
	public static final int MENU_AVATAR_INDEX = 22;//头像
	public static final int MENU_CONTRACT_INDEX = 23;//合同


	/**
	 * Receives row taps; while it is null, taps are ignored.
	 */
	private OnMenuItemClickListener mListener;
	
	private ImageView bv_chat_message,bv_sys_message;
	private RelativeLayout rl_customer,rl_project,rl_move_trajectory, rl_key_target,rl_meeting,rl_question,rl_sys_message,rl_contract;
	private RelativeLayout rl_message_box,rl_calendar_share,rl_settings,rl_logout,rl_quit;
	private RelativeLayout rl_sales_statistic,rl_curing_task,rl_popularize;
	private com.cloud.ls.util.image.SmartImageView iv_avatar;
	
	private BadgeView bv_update;
	private TextView tv_name;
	
	
	/**
	 * Kept so that onDestroyView unregisters the same instance that onCreateView registered.
	 */
	private UserAvatarChangeReceiver mUserAvatarChangeReceiver;
	
	/**
	 * The fragment object is retained across configuration changes, so fields such as mListener
	 * survive while onCreateView rebuilds the views.
	 */
	public CalendarMenu(){
		setRetainInstance(true);
	}
	
	public void setOnClickListener(OnMenuItemClickListener listener){
		mListener = listener;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; without it the activity would keep the old
		// receiver, which still refers to the destroyed views.
		getActivity().unregisterReceiver(mUserAvatarChangeReceiver);
	}
	
	/**
	 * Updates the name label and avatar when the "android.intent.action.avatar" broadcast arrives.
	 */
	public class UserAvatarChangeReceiver extends BroadcastReceiver
	{
		@SuppressLint("SdCardPath")
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// FileName is a name relative to the Ltools folder on external storage; NAME is
			// optional and updates the label only when present.
			String fileName = intent.getStringExtra("FileName");
        	String name = intent.getStringExtra("NAME"); 
        	if(name!=null){
        		tv_name.setText(name);
        	}
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Ltools/";
			String filePath = baseDir+fileName;
			File file = new File(filePath);
			// The canonical containment check rejects names that resolve outside Ltools, such as
			// names with ".." segments, so only files inside that folder are decoded.
			if(file.exists() && isInsideDirectory(new File(baseDir), file)){
				try {
					// If decoding throws FileNotFoundException, the stack trace is printed and the
					// current avatar stays.
					Bitmap bm = BitmapUtils.decodeFile(filePath, null);
					iv_avatar.setImageBitmap(bm);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}				
			}
		}  
           
	}  

	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links before the prefix test, so
	 * the comparison is made on real locations.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Appending the separator stops a sibling such as /Ltools2/x from passing for /Ltools,
			// and it also means the folder itself does not count as inside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
	/**
	 * 菜单设置
	 */
	private void control(){
		// mRoles holds numeric role codes, and the blocks below run in order, so a later block can
		// undo an earlier one. For example, roles {4, 8192} first show sales statistic, meeting,
		// project and question because of 4, then the 8192 block hides project, curing task,
		// question and sales statistic again. When mRoles is null, every row keeps its layout
		// default.
		if(mRoles != null){
			//--------控制项目显示--------
			if(!mRoles.contains(4096)){
				rl_project.setVisibility(View.GONE);
			}
			//--------控制会议显示--------
			if(!mRoles.contains(1024)){
				rl_meeting.setVisibility(View.GONE);
			}
			//--------控制销售统计显示--------
			if(!mRoles.contains(256) && !mRoles.contains(2048) && !mRoles.contains(262144)){
				rl_sales_statistic.setVisibility(View.GONE);
			}
			//--------控制固化任务显示--------
			rl_curing_task.setVisibility(View.GONE);
			// The curing-task row is hidden first and shown only for 1048576 or 4, unless the 8192
			// block hides it again later.
			if(mRoles.contains(1048576) || mRoles.contains(4)){
				rl_curing_task.setVisibility(View.VISIBLE);
			}
			//--------控制重点目标显示--------
			rl_key_target.setVisibility(View.GONE);
			//-----------控制问卷调查显示-----------
			if(!mRoles.contains(32768)){
				rl_question.setVisibility(View.GONE);
			}
			
			// Role 4 re-shows rows that the earlier checks may have hidden.
			if(mRoles.contains(4)){
				rl_sales_statistic.setVisibility(View.VISIBLE);
				rl_meeting.setVisibility(View.VISIBLE);
				rl_project.setVisibility(View.VISIBLE);
				rl_question.setVisibility(View.VISIBLE);
			}
			//-----------推广相关显示-----------
			if(!mRoles.contains(8192)){
				rl_popularize.setVisibility(View.GONE);
			}else{
				// With 8192 present, move trajectory and meeting are forced visible while four
				// other rows are forced hidden.
				rl_move_trajectory.setVisibility(View.VISIBLE);
				rl_meeting.setVisibility(View.VISIBLE);
				rl_project.setVisibility(View.GONE);
				rl_curing_task.setVisibility(View.GONE);
				rl_question.setVisibility(View.GONE);
				rl_sales_statistic.setVisibility(View.GONE);
			}
			//-----------销售统计显示-----------
			if(!mRoles.contains(262144)){
				// Combined with the checks above, the sales-statistic row ends hidden unless
				// 262144 is present and 8192 is absent.
				rl_sales_statistic.setVisibility(View.GONE);
			}

			String strRolesCode = GlobalVar.getRolesCode();
			// The customer row uses a different source, the role-code string from GlobalVar, so
			// any of 2048, 524288, 256 or 262144 appearing in that string makes it visible.
			int customerAccess = CRMUtils.operatorAccessjudge(strRolesCode);
			//-----------客户显示-----------

			if(customerAccess < 0){
				rl_customer.setVisibility(View.GONE);
			}else{
				rl_customer.setVisibility(View.VISIBLE);
			}
		}

	}

	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout parameters are not applied
		// against a container.
		View view = inflater.inflate(R.layout.fragment_calendar_menu, null);
		
		// A missing Name or Avatar gives "".
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Application", Context.MODE_PRIVATE);
		
		// mName and mAvatar are read once per view creation; later name changes arrive through the
		// receiver.
		mName = sharedPreferences.getString("Name", "");
		mAvatar = sharedPreferences.getString("Avatar", "");
		tv_name = (TextView)view.findViewById(R.id.tv_name);
		tv_name.setText(mName);
		
		rl_message_box = (RelativeLayout)view.findViewById(R.id.rl_chat_message);
		rl_key_target = (RelativeLayout)view.findViewById(R.id.rl_key_target);
		rl_meeting = (RelativeLayout)view.findViewById(R.id.rl_meeting);
		rl_customer = (RelativeLayout)view.findViewById(R.id.rl_customer);
		rl_sales_statistic = (RelativeLayout)view.findViewById(R.id.rl_sales_statistic);
		rl_project = (RelativeLayout)view.findViewById(R.id.rl_project);
		rl_curing_task = (RelativeLayout)view.findViewById(R.id.rl_curing_task);
		rl_move_trajectory = (RelativeLayout)view.findViewById(R.id.rl_move_trajectory);
		rl_calendar_share = (RelativeLayout)view.findViewById(R.id.rl_calendar_share);
		rl_question = (RelativeLayout)view.findViewById(R.id.rl_question);
		rl_contract=(RelativeLayout)view.findViewById(R.id.rl_contract);
		// The contract row is always hidden here, and control() never shows it again.
		rl_contract.setVisibility(View.GONE);
		rl_popularize = (RelativeLayout)view.findViewById(R.id.rl_popularize);
		rl_sys_message = (RelativeLayout)view.findViewById(R.id.rl_sys_message);
		rl_settings = (RelativeLayout)view.findViewById(R.id.rl_settings);
		rl_logout = (RelativeLayout)view.findViewById(R.id.rl_logout);
		rl_quit = (RelativeLayout)view.findViewById(R.id.rl_quit);
		iv_avatar = (com.cloud.ls.util.image.SmartImageView)view.findViewById(R.id.iv_avatar);
		bv_chat_message = (ImageView)view.findViewById(R.id.bv_chat_message);
		bv_sys_message = (ImageView)view.findViewById(R.id.bv_sys_message);

		// A new receiver is created for each view, matching the single unregister in
		// onDestroyView.
		mUserAvatarChangeReceiver = new UserAvatarChangeReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.avatar");
		getActivity().registerReceiver(mUserAvatarChangeReceiver, intentFilter);
		
		// Each row's listener follows the same pattern: it forwards that row's index constant if a
		// listener is set.
		rl_message_box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_MESSAGE_BOX_INDEX);
				}
			}
		});
		
		rl_key_target.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_KEY_TARGET_INDEX);
				}
			}
		});
		
		rl_meeting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_MEETING_INDEX);
				}
			}
		});
		
		rl_customer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_CUSTOMER_INDEX);
				}
			}
		});
		
		rl_sales_statistic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_SALES_STATISTIC_INDEX);
				}
			}
		});
		
		rl_project.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_PROJECT_INDEX);
				}
			}
		});
		
		rl_curing_task.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_CURING_TASK_INDEX);
				}
			}
		});
		
		rl_move_trajectory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_MOVE_TRAJECTORY_INDEX);
				}
			}
		});
		
		rl_calendar_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_CALENDAR_SHARE_INDEX);
				}
			}
		});
		
		rl_question.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_QUESTION_INDEX);
				}
			}
		});
		
		rl_contract.setOnClickListener(new View.OnClickListener() {//合同
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_CONTRACT_INDEX);
				}
			}
		});

		rl_popularize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_POPULARIZE_INDEX);
				}
			}
		});
		
		rl_sys_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_SYS_MESSAGE_INDEX);
				}
			}
		});
		
		rl_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The settings row reports MENU_LANGUAGE_SETTINGS_INDEX.
				if(mListener != null){
					mListener.onClick(MENU_LANGUAGE_SETTINGS_INDEX);
				}
			}
		});
		
		rl_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_LOGOUT_INDEX);
				}
			}
		});
		
		rl_quit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_QUIT_INDEX);
				}
			}
		});
		
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(MENU_AVATAR_INDEX);
				}
			}
		});
		
		// Backslashes in the stored path become slashes before the server prefix is added, so
		// "img\a.png" turns into the prefix followed by "img/a.png"; an empty Avatar leaves only
		// the prefix.
		String fixUrl = mAvatar.replace('\\', '/');
		StringBuilder sb = new StringBuilder(WSUrl.getInstance().avatar_URL_Prefix());
		sb.append(fixUrl);
		fixUrl = sb.toString();
		// control() runs after this, once every row it touches has been found.
		iv_avatar.setImageUrl(fixUrl);
		//--------控制菜单显示--------
		control();
		
		return view;
	}

	
	/**
	 * The null check covers calls made before onCreateView has assigned the badge.
	 */
	public void showChatMessageNumber(boolean isNew){
		if(bv_chat_message!=null){
			if(isNew)
				bv_chat_message.setVisibility(View.VISIBLE);
			else
				bv_chat_message.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This badge check has no null check, so it expects onCreateView to have run; isShown is true
	 * only when the badge and all its ancestors are visible.
	 */
	public boolean isShownChat(){
		return bv_chat_message.isShown();
	}
	
	public boolean isShownSys(){
		return bv_sys_message.isShown();
	}
	
	public void showSysMessageNumber(boolean isNew){
		if(bv_sys_message!=null){
			if(isNew)
				bv_sys_message.setVisibility(View.VISIBLE);
			else
				bv_sys_message.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the update badge to "1" and shows it, and does nothing while bv_update is null.
	 */
	public void showUpdate(){
		if(bv_update!=null){
			bv_update.setText("1");
			bv_update.show();
		}
	}
	
}
