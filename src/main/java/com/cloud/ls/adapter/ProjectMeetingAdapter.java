/*
 * Lists ProjectMeeting items as rows showing meeting time and subject, and loads a meeting's
 * details over the network when a row is tapped. The tap sends a GetMeetingById request with the
 * token, meeting id and user id. A progress dialog, created once in the constructor and shared by
 * all requests, stays up until a response or a final failure. A non-null response is converted by
 * Gson into MeetingDetail and passed in a Bundle to MeetingDetailActivity. The Context must be an
 * Activity, because it is cast to set the transition animation.
 */
package com.cloud.ls.adapter;

import android.app.Activity;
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
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.project.ProjectMeeting;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.activity.MeetingDetailActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ProjectMeetingAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ProjectMeeting> arrayMeetings;
	private CustomProgressDialog mCustomProgressDialog;
	private Gson mGson;

	public ProjectMeetingAdapter(Context context, ArrayList<ProjectMeeting> arrayMeetings) {
		super();
		// One dialog serves every request from this adapter, so overlapping taps show and cancel
		// the same dialog.
		mCustomProgressDialog = CustomProgressDialog.createDialog(context);
		mGson = new Gson();
		this.context = context;
		if (arrayMeetings == null) {
			this.arrayMeetings = new ArrayList<ProjectMeeting>();
		} else {
			this.arrayMeetings = arrayMeetings;
		}
	}

	@Override
	public int getCount() {
		return arrayMeetings.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayMeetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Item item;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_project_task, null);
			item = new Item();

			item.tv_time = (TextView) view.findViewById(R.id.tv_time);
			item.tv_title = (TextView) view.findViewById(R.id.tv_title);
			item.tv_progress = (TextView) view.findViewById(R.id.tv_progress);
			view.setTag(item);
		} else {
			item = (Item) view.getTag();
		}
		final ProjectMeeting meeting = arrayMeetings.get(position);

		item.tv_time.setText(meeting.MEETINGTIME);
		item.tv_title.setText(meeting.SUBJECT);
		// Meeting rows share the task layout but have no progress, so the field is cleared to keep
		// a recycled row from showing another item's progress.
		item.tv_progress.setText("");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMeetingDetail(meeting.ID);
			}
		});

		return view;
	}

	/**
	 * 访问webApi服务器，获取会议的详细情况
	 * @param id 会议的id
	 */
	private void getMeetingDetail(final String id){
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", id);
		map.put("emId", GlobalVar.getEntUserId());
	
		final WebApi web = new WebApi(map, "GetMeetingById");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is cancelled before either branch, so it goes away on success and on
				// a null response alike.
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response == null) {
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				} else {
					// The whole response body is converted by Gson, so its field names must match
					// MeetingDetail.
					MeetingDetail md = mGson.fromJson(response.toString(), MeetingDetail.class);
					Intent intent = new Intent(context, MeetingDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MeetingDetail", md);
					intent.putExtras(bundle);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// A new error listener is made for each tap, so this count is per request.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// The old value is compared before it is incremented: with TRY_CONNECT_COUNT 2,
				// errors one to three retry and the fourth shows the failure toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(listener, errorListener);
		
	}
	
	
	class Item {
		TextView tv_time;
		TextView tv_title;
		TextView tv_progress;
	}


}
