/*
 * Binds a list of system messages to rows that show the text, creation time and a "New" badge for
 * messages not yet marked read. Tapping a row cancels any matching notification, marks the message
 * read in memory, in the local store and on the server, and then routes by the message's business
 * type and source string to a detail screen. Many routes first fetch details through a WebApi
 * request and only start the next screen from its success callback. An unrecognised route falls
 * back to the plain message detail screen. Every navigation casts the context to Activity, so the
 * adapter must be built with an Activity.
 */
package com.cloud.ls.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.HandlerMeeting;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CompleteDaylist;
import com.cloud.ls.bean.CuringTask;
import com.cloud.ls.bean.DayListDetail;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.QuestionRecDetail;
import com.cloud.ls.bean.SuperviseDayList;
import com.cloud.ls.bean.SysMessage;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.sqlite.sysmsg.SysMsgDBManager;
import com.cloud.ls.ui.activity.Announcement;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.activity.MeetingDetailActivity;
import com.cloud.ls.ui.activity.MeetingMinutesActivity;
import com.cloud.ls.ui.activity.MinutesDetailActivity;
import com.cloud.ls.ui.activity.QuestionRecDetailActivity;
import com.cloud.ls.ui.activity.SuperviseDayListDetailActivity;
import com.cloud.ls.ui.activity.SysMessageDetailActivity;
import com.cloud.ls.ui.activity.TaskDetailActivity;
import com.cloud.ls.ui.activity.TaskDetailActivityV2;
import com.cloud.ls.ui.activity.TipsDetailActivity;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity;
import com.cloud.ls.ui.newui.crm.bean.vo.FollowDetailVo;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.TextUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMessageListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Holds the caller's list by reference with no copy, so the caller must call
	 * notifyDataSetChanged after changing it.
	 */
	private LinkedList<SysMessage> mMessageList;
	private HandlerMeeting mHandlerMeeting;
	
	/**
	 * Shared manager from getInstance; it writes the read flag back to local storage when a row is
	 * opened.
	 */
	private SysMsgDBManager mSysMsgDBManager;
	
	
	
	public SysMessageListAdapter(Context context, LinkedList<SysMessage> messageList){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mMessageList = messageList;
		mSysMsgDBManager = SysMsgDBManager.getInstance(mContext);		
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across inserts or removals.
		return position;
	}
	
	/**
	 * Caches a row's views in the row's tag so findViewById and badge setup run only once per
	 * inflated row.
	 */
	class ViewHolder{
		TextView tv_content;
		TextView tv_time;
		TextView tv_badge;
		BadgeView badge;
	}
	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already has its holder and badge; only a new row is inflated and given a
		// badge anchored top-left.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.sys_message_item, parent, false);
			holder = new ViewHolder();
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_badge = (TextView)convertView.findViewById(R.id.tv_badge);
			holder.badge = new BadgeView(mContext, holder.tv_badge);
			holder.badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
			holder.badge.setTextSize(11);
			holder.badge.setText("New");
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Each bind fetches the message for this position and replaces the click listener, so a
		// recycled row never keeps the previous message.
		final SysMessage msg = mMessageList.get(position);
		String strMsg = msg.getMsg();
		// The "<br/>" markup becomes CRLF line breaks before filtering; a null message skips the
		// replacement but still goes through stringFilter.
		if(strMsg != null){
			strMsg = strMsg.replaceAll("<br/>", "\r\n");
		}
		strMsg = TextUtil.stringFilter(strMsg);
		holder.tv_content.setText(strMsg);
		holder.tv_time.setText(msg.getCreateTime());
		// The badge tracks the read flag: false shows "New", true hides it, so a read message
		// never keeps a stale badge on reuse.
		if(msg.getIsSended()){
			holder.badge.hide();
		}else{
			holder.badge.show();
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String msgID = msg.getID();
				// A notify id of 0 means no notification is tied to this message, so nothing is
				// cancelled.
				int notifyID = CalendarActivity.getNotifyID(msgID);
				if(notifyID != 0){
					NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(notifyID);
					GlobalVar.logger.i("convertView notifyID=" + notifyID);
				}				
				// Opening the detail also marks the message read, which hides its badge on the
				// next bind.
				showSysMessageDetail(msg);
			}
		});
		return convertView;
	}

	
	
	/**
	 * 设置消息已读
	 * @param ID
	 */
	private void readSysMsg(String ID){
        // Sends the read mark to the server with null listeners, so the result and any failure are
        // ignored and the navigation below never waits for it.
        HashMap<String, Object> map = new HashMap<String, Object>();
        String strTokenWithDB =  GlobalVar.getTokenWithDb();
        map.put("token", strTokenWithDB);
        map.put("id", ID);
        WebApi setRead = new WebApi(map, "SetSysMessageRead");
        setRead.request(null, null);
	}
	
	
	
	
	
	
	/**
	 * 点击消息详情并且跳转
	 * @param message
	 */
	private void showSysMessageDetail(SysMessage message){
		// The in-memory flag changes first and the list is refreshed so the badge disappears at
		// once; the local store and the server are updated after that.
		message.setIsSended(true);
		this.notifyDataSetChanged();
		mSysMsgDBManager.updateMessage(message);
		String strID = message.getID();
		readSysMsg(strID);
		// Types 100 and -99 both open the plain detail screen; a type matched by no branch just
		// leaves the message marked read and opens nothing.
		int busType = message.getBusinessType();
		if(1 == busType){ // 临时任务详情
			viewTempTaskDetail(message.getRECID());
		}else if(2 == busType){ //进入任务详情
			jumpRoletask(message);
		}else if(20 == busType){ //查看项目详情
			jumpToProjectDetail(message);
		}else if(8 == busType){ //会议系列
			jumpToMeetingDetail(message);
		}else if(100 == busType){ 
			viewSysmsgDetail(message);
		}else if(26 == busType){ //查看通告
			jumpToAnnouncement(message);
		}else if(-99 == busType){ //查看系统消息详情
			viewSysmsgDetail(message);
		}	else if(7 == busType){ //跟进管理
			jumpToCustomerFollow(message);
		}else if(23 == busType ){	// 投诉建议
			accessQuestionRecDetail(message.getRECID());
		}else if(24 == busType){ //督导 
			jumpToSuperviseDay(message);
		}
		
	}
	
	/**
	 * 跳转到角色任务管理
	 * @param message
	 */
	private void jumpRoletask(SysMessage message){
		// An exact match on either name, or an empty source string, treats RECID as the task id
		// with an empty execute id and no supervise flag.
		if("globalViewTask".equals(message.getSrcUrl()) || "lookTaskInfo".equals(message.getSrcUrl())||"".equals(message.getSrcUrl())){
			CuringTask ct = new CuringTask();
			ct.ID = message.getRECID();
			ct.EXECID ="";
			getTaskDetailForApi(ct, false);
			
		}else if(message.getSrcUrl().indexOf("globalSuperviseTask")>=0){
			String srcUrl = message.getSrcUrl();
			// A supervise source with no "*" in it matches no branch, so nothing opens.
			if(srcUrl.indexOf("*")>=0){
				// The asterisk is escaped because split takes a regex. "globalSuperviseTask*abc"
				// yields two parts, with "abc" as the task id and RECID as the execute id;
				// "globalSuperviseTask*" yields one part, since trailing empty strings are
				// dropped, so nothing opens.
				String[] s = srcUrl.split("\\*");
				if(s.length==2){
					String id = s[1];
					CuringTask ct = new CuringTask();
					ct.ID = id;
					ct.EXECID = message.getRECID();
					getTaskDetailForApi(ct, true);
				}
			}
		}
		else {
			// Any other source string cannot be routed to a task, so the raw message text is shown
			// instead.
			viewSysmsgDetail(message);
		}
	}
	
	/**
	 * 获定期任务详情 
	 * @param ct
	 * @param IsSupervise
	 */
	 private void getTaskDetailForApi(final CuringTask ct, final boolean IsSupervise){
	        // The request carries the task id, the execute id, the enterprise user and enterprise
	        // ids and the token. The detail screen opens only from the success callback.
	        HashMap<String, Object> param = new HashMap<String, Object>();
	        param.put("id", ct.ID);
	        param.put("executeID", ct.EXECID);
	        param.put("eeID",GlobalVar.getEntUserId());
	    	param.put("token", GlobalVar.getTokenWithDb());
	    	param.put("entID",GlobalVar.getEntId());
	        param.put("pageSize", 10);
	        final WebApi getTaskDetailApi = new WebApi(param, "GetCuringTaskDetail_V2");
	        getTaskDetailApi.request(new Response.Listener<JSONObject>() {

	            @Override
	            public void onResponse(JSONObject response) {
	            	GlobalVar.logger.d(response);
	                TaskDetailVo tdVo=null;
	            	if(response!=null){
	            		Gson gson = new Gson();
	                    tdVo = gson.fromJson(response.toString(),
	                    		TaskDetailVo.class);
	            		}
	                // A null response or an empty parse returns silently, with no toast and no
	                // navigation.
	                if(tdVo==null)
	                	return;
	                tdVo.setTaskName(ct.NAME);
	                tdVo.setID(ct.ID);
	                Bundle bundle = new Bundle();
	    			bundle.putSerializable("TaskDetailVo", tdVo);
	    			Intent intent = new Intent(mContext,TaskDetailActivity.class);
					intent.putExtras(bundle);
					// The extra is added only when the caller asked for supervise mode and the
					// server reports IsSupervise as 0; any other combination leaves it unset.
					if(tdVo.IsSupervise==0&&IsSupervise)
						intent.putExtra("isSuperise",true );
					// The transition is overridden right after startActivity, so it applies to
					// this launch.
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
	            }
				
	        }, null);
	        
	    }
	 
	 /**
	  * 跳转投诉建议回复界面
	  * @param id
	  */
	  private void accessQuestionRecDetail(final String id){
	    	
	    	// The dialog is shown before the request and dismissed in both callbacks, so every
	    	// outcome that reaches a callback closes it.
	    	final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.show();
	    	HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("token", GlobalVar.getTokenWithDb());
			param.put("id", id);
			
			WebApi getDetailApi = new WebApi(param, "GetQuestionRecDetail");
			getDetailApi.request(new Response.Listener<JSONObject>() {

				@Override
	            public void onResponse(JSONObject response) {
					progressDialog.dismiss();
	                // A null response and a network error show the same failure toast; only a
	                // non-null response opens the reply screen, carrying both the parsed detail
	                // and the id.
	                if (response == null) {
	                	Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_fail),Toast.LENGTH_SHORT).show();

	                } else {
	              
	                    Gson gson = new Gson();
	                    QuestionRecDetail detail = gson.fromJson(response.toString(),
	                    		QuestionRecDetail.class);
	                   
	            		Intent intent = new Intent(mContext, QuestionRecDetailActivity.class);
	            		Bundle bundle = new Bundle();
	            		bundle.putSerializable("Detail", detail);
	            		intent.putExtras(bundle);
	                    intent.putExtra("id", id);
	                    mContext.startActivity(intent);
	                    ((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	                }
	            }
				
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_fail),Toast.LENGTH_SHORT).show();
				}
			});
	    
	    	
	    }
	
	/**
	 * 跳转督导日志 
	 * @param message
	 */
	private void jumpToSuperviseDay(SysMessage message){
			accessDayListDetail(message);
	}
	
	/**
	 * 查看督导日志详情
	 * @param message
	 */
	private void accessDayListDetail(final SysMessage message ) {

		// The dialog opens before the endpoint is chosen, so the fallback path below must cancel
		// it too.
		final CustomProgressDialog customProgressDialog = CustomProgressDialog
				.createDialog(mContext);
		customProgressDialog.show();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", GlobalVar.getTokenWithDb());
		param.put("id", message.getRECID());
		param.put("eeID", GlobalVar.getEntUserId());

		WebApi getDetailApi = null;

		// The source string picks one of three endpoints that share the same parameters; any other
		// value leaves the API null.
		if (message.getSrcUrl().equals("globalViewInformerDayList")) {
			getDetailApi = new WebApi(param,
					"GetDayListForInformer");
		} else if (message.getSrcUrl().equals("globalSuperviseDayList")) { // 督导
			getDetailApi = new WebApi(param,
					"GetDayListForSupervise");
		} else if (message.getSrcUrl().equals("globalViewDayList")) {
			getDetailApi = new WebApi(param,
					"GetDayListForExecutor");
		}

		// No endpoint matched, so the dialog is closed and the plain message text is shown instead
		// of a fetch.
		if (getDetailApi == null) {
			customProgressDialog.cancel();
			viewSysmsgDetail(message);
			return;
		}

		getDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				customProgressDialog.cancel();
				if (response == null) {
					String strFail = mContext.getResources().getString(
							R.string.toast_fail);
					Toast.makeText(mContext, strFail, Toast.LENGTH_SHORT).show();

				} else {
					// Only the presence of the IsError key is checked, not its value; any response
					// that has it shows ErrorInfo and does not navigate.
					if (response.has("IsError")) {
						try {
							Toast.makeText(mContext,
									response.getString("ErrorInfo"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Gson gson = new Gson();
						DayListDetail mDetail = gson.fromJson(
								response.toString(), DayListDetail.class);
						
						Intent intentDetail = new Intent(mContext,
								SuperviseDayListDetailActivity.class);
						
						// The same source string picks what is passed on. The informer and
						// executor routes send a CompleteDaylist under one key, and the supervise
						// route sends a SuperviseDayList under another; all three add the executor
						// name as CusName.
						if (message.getSrcUrl().equals("globalViewInformerDayList")) {
							CompleteDaylist c = new CompleteDaylist();
							c.ID = message.getRECID();
							c.EXEC_DATE = mDetail.DayList.EXECDATE;
							c.SUPERVISION_NAME = mDetail.DayList.SUPERVISION_NAME;
							c.SUPERVISE_STATUS_VALUE = mDetail.DayList.SUPERVISE_STATUS_VALUE;
							intentDetail.putExtra("CusName", mDetail.DayList.EXECTORNAME);
							intentDetail.putExtra("CompleteDayList", c);
							
						} else if (message.getSrcUrl().equals("globalSuperviseDayList")) {
							
							SuperviseDayList s = new SuperviseDayList();
							s.ID =message.getRECID();
							s.EXEC_DATE = mDetail.DayList.EXECDATE;
							s.STATUS = mDetail.DayList.SUPERVISE_STATUS_VALUE;
							s.EXECUTOR_NAME = mDetail.DayList.EXECTORNAME;
							intentDetail.putExtra("SuperviseDayList",s);
							intentDetail.putExtra("CusName", mDetail.DayList.EXECTORNAME);
						} else if ("globalViewDayList".equals(message.getSrcUrl())) {
							CompleteDaylist cd = new CompleteDaylist();
							cd.ID =  message.getRECID();
							cd.EXEC_DATE = mDetail.DayList.EXECDATE;
							cd.SUPERVISE_STATUS_VALUE = mDetail.DayList.SUPERVISE_STATUS_VALUE;
							cd.FINISH_EVALUATION = mDetail.DayList.FINISH_EVALUATION;
							cd.RESULT_SCORE = mDetail.DayList.RESULT_SCORE;
							intentDetail.putExtra("CompleteDayList", cd);
							intentDetail.putExtra("CusName", mDetail.DayList.EXECTORNAME);
						}

						// If the source string changed between the two checks, the screen would
						// open with only the parsed fields and none of the extras above.
						mContext.startActivity(intentDetail);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);

					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				customProgressDialog.cancel();
				Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				GlobalVar.logger.i(error.toString());

			}
		}); 

	}
	
	/**
	 * 点击会议消息跳转
	 * @param message
	 */
	private void jumpToMeetingDetail(SysMessage message){
		if(mHandlerMeeting == null){
			mHandlerMeeting = new HandlerMeeting();
		}
		String strSrcUrl = message.getSrcUrl();
		String strMeetingId = message.getRECID();
		// Sends RECID as the meeting id; the source string later chooses which meeting screen
		// opens.
		getMeeting(strMeetingId,strSrcUrl);
	}
	
	
	/**
	 * 点击客户跟进消息时跳转
	 * @param message
	 */
	private void jumpToCustomerFollow(SysMessage message){
		// An exact match is needed. The tips route opens directly with no fetch, the follow route
		// fetches first, and any other source string shows the plain message text.
		if(message.getSrcUrl().equals("globalViewCustomerTips")){
			 Intent intent = new Intent(mContext, TipsDetailActivity.class);
			 intent.putExtra("ID", message.getRECID());
			 intent.putExtra("Operation", "2");
			 intent.putExtra("IsFromCusManager", true);
			 mContext.startActivity(intent);
			 ((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}else if(message.getSrcUrl().equals("globalCustomerFollow")){
			this.getFollowDetailByApi(message.getRECID());
		}else{
			viewSysmsgDetail(message);
		}
	}
	
	/**
	 * 根据ApI获取详情
	 * @param id
	 */
	private void getFollowDetailByApi(final String id){
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", GlobalVar.getTokenWithDb());
		param.put("followID", id);
		param.put("entID", GlobalVar.getEntId());
		final CustomProgressDialog customProgressDialog = CustomProgressDialog.createDialog(mContext);
		customProgressDialog.show();
		final WebApi getFollowDetailApi = new WebApi(param, "GetCustomerFollowInfoByFollowID");
		getFollowDetailApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				customProgressDialog.cancel();
				FollowDetailVo detailVo = null;
				// A null response shows a load failure, and a parse that yields null opens
				// nothing. A network error shows a different message, treating the record as
				// deleted.
				if(response == null){
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}else{
					Gson gson = new Gson();
					detailVo = gson.fromJson(response.toString(), FollowDetailVo.class);
					if(detailVo!=null){
						Bundle bundle = new Bundle();
						bundle.putSerializable("FollowDetailVo", detailVo);
						Intent intentDetail = new Intent(mContext,NewCustomerFollowAddActivity.class);
						intentDetail.putExtra("IsFollowEdit", false);
						intentDetail.putExtras(bundle);
						
						mContext.startActivity(intentDetail);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					}
				}
				
			}
			
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				customProgressDialog.cancel();
                Toast.makeText(mContext, "该项业务数据已被删除", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 点击项目消息跳转
	 */
	private void jumpToProjectDetail(SysMessage message){
		// Hands project navigation to a service as an ACTION extra instead of starting an activity
		// here; the Project carries only its ID.
		Intent intent = new Intent(mContext, LtoolsService.class);
		intent.putExtra("ACTION", GlobalVar.PROJECT_DETAIL_ACTIVITY);
		String strID = message.getRECID();
		
		Project project = new Project();
		project.ID = strID;
		intent.putExtra("Project", project);
		mContext.startService(intent);
		((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * 查看通知公告跳转
	 * @param message
	 */
	private void jumpToAnnouncement(SysMessage message){
		Intent intent = new Intent(mContext, Announcement.class);
		intent.putExtra("RecId", message.getRECID());
		// Unlike the other routes, this one starts with the default transition.
		mContext.startActivity(intent);
	}
	
	/**
	 * 显示系统消息详情
	 * @param message
	 */
	private void viewSysmsgDetail(SysMessage message){
		Intent intent = new Intent(mContext, SysMessageDetailActivity.class);
		
		String strSysMsg = message.getMsg();
		// Passes the raw message, not the copy with line breaks and filtering shown in the row.
		intent.putExtra("SysMessage", strSysMsg);
		intent.putExtra("time", message.getCreateTime());
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	
	/**
	 * 显示临时任务详情
	 */
	private void viewTempTaskDetail(String taskId){
    	Intent intent = new Intent(mContext, TaskDetailActivityV2.class);
		
		intent.putExtra("TaskID", taskId);
    	// Always opens the temporary task with operations enabled; RECID is used as the task id
    	// without any fetch.
    	intent.putExtra("CAN_OPERATE", true);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
	
	/**
	 * Fetches a meeting by id and chooses its screen from the meeting's status value together with
	 * the message's source string, retrying failed requests up to a limit.
	 */
	private void getMeeting(final String id,final String strSrcUrl) {
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.createDialog(mContext);
        final Gson mGson = new Gson();
		progressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("emId", GlobalVar.getEntUserId());
		map.put("id", id);
		final WebApi web = new WebApi(map, "GetMeetingById");
		final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progressDialog.cancel();
				GlobalVar.logger.d("getMeetingresponse=" + response);
				if (response != null) {
					MeetingDetail mMeetingDetail = mGson.fromJson(
							response.toString(), MeetingDetail.class);
					Intent intent = null;

					// For statuses 1 and 5, "editMinutes" opens minutes editing with Action 1. For
					// status 2, "globalEditMinutes" opens it with Action 2. Status 3 always opens
					// the minutes detail. Every other status or source string opens the meeting
					// detail.
					switch (mMeetingDetail.StatusValue) {
					case 1:
						if ("editMinutes".equals(strSrcUrl)) {
							intent = new Intent(mContext,
									MeetingMinutesActivity.class);
							intent.putExtra("Action", 1);// 编辑纪要
						} else {
							intent = new Intent(mContext,
									MeetingDetailActivity.class);
						}
						break;
					case 2:
						if ("globalEditMinutes".equals(strSrcUrl)) {
							intent = new Intent(mContext,
									MeetingMinutesActivity.class); // 修改纪要
							intent.putExtra("Action", 2);
						} else {
							intent = new Intent(mContext,
									MeetingDetailActivity.class);
						}
						break;
					case 3:
						intent = new Intent(mContext, MinutesDetailActivity.class);
						break;
					case 4:
						intent = new Intent(mContext,
								MeetingDetailActivity.class);
						break;
					case 5:
						if ("editMinutes".equals(strSrcUrl)) {
							intent = new Intent(mContext,
									MeetingMinutesActivity.class);
							intent.putExtra("Action", 1);// 编辑纪要
						} else  if ("globalEditMinutes".equals(strSrcUrl)){
							// This status rejects the global edit route, so a long toast explains
							// the redirect and the meeting detail opens instead.
							Toast.makeText(mContext, "纪要审核未通过，进入会议详情", Toast.LENGTH_LONG).show();
							intent = new Intent(mContext,
									MeetingDetailActivity.class);
						} else {
							intent = new Intent(mContext,
									MeetingDetailActivity.class);
						}
						break;
					default:
						intent = new Intent(mContext,
								MeetingDetailActivity.class);
						break;
					}

					// Every case assigns an intent, so one is always set here; the parsed meeting
					// goes along as MeetingDetail.
					intent.putExtra("MeetingDetail", mMeetingDetail);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);

				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The failure counter lives in this listener instance, so it counts every error for
			// this one meeting request, retries included.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Post-increment compares the old value. If the limit were 2, errors seen with
				// counts 0, 1 and 2 retry and the fourth gives up. The dialog stays open through
				// the retries and closes only when the toast is shown.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.toast_fail), Toast.LENGTH_SHORT).show();
					progressDialog.cancel();
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(responseListener, errorListener);

	} 

	

}
