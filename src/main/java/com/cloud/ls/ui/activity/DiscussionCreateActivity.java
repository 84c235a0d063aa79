/*
 * Lets the user name and create a discussion group from a member list passed in as the "Members"
 * extra. The list is shared by the activity and the grid adapter and carries one extra sentinel
 * Employee with ID "11111111" at its end. The grid draws that sentinel as an add button that opens
 * the member picker, and tapping any other member except the current user removes it. A default
 * name is built from the members. The create button sends the discussion and member ids to the
 * AddDiscussions API, and on success it broadcasts the change, opens the chat and finishes.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Discussion;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**新建讨论组*/
public class DiscussionCreateActivity extends BaseActivity {

	private Button btn_create;
	private EditText et_name;
	private GridView gv_member;
	private ImageAdapter mImageAdapter;
	private ArrayList<Employee> mSelectedEmployees;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_create);
		initView();
		init();
	}

	private void initView() {
		gv_member = (GridView) findViewById(R.id.gv_member);
		et_name = (EditText) findViewById(R.id.et_name);
		btn_create = (Button) findViewById(R.id.btn_create);
		// btn_back and mCustomProgressDialog are not declared in this class; they come from the
		// base class.
		btn_back = (Button) findViewById(R.id.btn_back);
		mCustomProgressDialog =  CustomProgressDialog.createDialog(this);
		
		// A transparent selector hides the grid's press highlight.
		gv_member.setSelector(new ColorDrawable(Color.TRANSPARENT)); 

		btn_create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addDiscussion();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	private void init() {
		mSelectedEmployees = (ArrayList<Employee>) getIntent().getSerializableExtra("Members");
		if (mSelectedEmployees != null) {

			// placeholder entry rendered as the "add member" button
			Employee em = new Employee();
			// The sentinel must stay the last element: update drops exactly one trailing entry,
			// and setTitle's count subtracts one for it.
			em.ID = "11111111";
			mSelectedEmployees.add(em);
			mImageAdapter = new ImageAdapter(this, mSelectedEmployees);
			gv_member.setAdapter(mImageAdapter);
		}
		setTitle();
	}

	/**
	 * Builds the current user's name, up to three other names, 等 if there are more, then (count),
	 * where count is the list size minus the sentinel. With self A and others B and C this gives
	 * "A,B,C,(3人)", and ",(" then becomes "(" for "A,B,C(3人)". With others B to F the loop hits
	 * i=3 after D, giving "A,B,C,D,等(6人)" and finally "A,B,C,D等(6人)".
	 */
	private void setTitle() {
		StringBuilder sb = new StringBuilder();
		sb.append(GlobalVar.getName() + ",");
		ArrayList<String> memberNameList = new ArrayList<String>();
		for (Employee em : mSelectedEmployees) {
			// The current user is skipped by ID because their name already leads the title;
			// entries with a null Name are left out of the names but still counted.
			if (em.ID.equals(GlobalVar.getEntUserId()))
				continue;
			if (em.Name != null)
				memberNameList.add(em.Name);
		}
 
		for (int i = 0; i < memberNameList.size(); i++) {
			if (i > 2) {
				sb.append("等");
				break;
			}
			sb.append(memberNameList.get(i));
			sb.append(",");
		}

		sb.append("(").append(mSelectedEmployees.size() - 1).append("人)");
		String title = sb.toString();
		if (title.contains(",("))
			title = title.replace(",(", "(");
		if (title.contains(",等"))
			title = title.replace(",等", "等");
		et_name.setText(title);
	}

	private void update() {
		Intent intent = new Intent(DiscussionCreateActivity.this,EmployeeHomeAvtivity.class);
		intent.putExtra("isChoose", 2);
		intent.putExtra("isCreatGroup", "update");
		if (mSelectedEmployees != null) {
			// The picker gets a copy without the trailing sentinel, so the sentinel is never
			// handed out as a member.
			ArrayList<Employee> pickerList = new ArrayList<Employee>(mSelectedEmployees);
			pickerList.remove(pickerList.size() - 1);
			intent.putExtra("EmployeeList", pickerList);
		}
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The picker's result replaces the whole list, overriding removals made in the grid; the
		// sentinel is appended again and the adapter and title are rebuilt.
		if (resultCode == RESULT_OK && 100 == requestCode) {
			mSelectedEmployees = (ArrayList<Employee>) intent.getSerializableExtra("Members");
			if (mSelectedEmployees != null) {
				Employee em = new Employee();
				em.ID = "11111111";
				mSelectedEmployees.add(em);
				mImageAdapter = new ImageAdapter(this, mSelectedEmployees);
				gv_member.setAdapter(mImageAdapter);
				setTitle();
			}
		}
	}

	private void addDiscussion() {
		mCustomProgressDialog.show();
		final Discussion discussion = new Discussion();
		discussion.ID = GUIDCreator.generate();
		discussion.Name = et_name.getText().toString();
		discussion.OperatorID = mEntUserId;
		discussion.Operator = mName;
		discussion.EntID = mEntId;
		// Ids come from the live list after any grid removals, with the sentinel skipped; the
		// current user is included only if present in the list.
		ArrayList<String> memberIdList = new ArrayList<String>();
		Iterator<Employee> it = mSelectedEmployees.iterator();
		while (it.hasNext()) {
			Employee mEmployee = it.next();
			if ("11111111".equals(mEmployee.ID))
				continue;
			memberIdList.add(mEmployee.ID);
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("discuss", mGson.toJson(discussion));
		params.put("memberIds", mGson.toJson(memberIdList));
	    final WebApi web = new WebApi(params,"AddDiscussions");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.dismiss();
				if (response == null) {
					 Toast.makeText(DiscussionCreateActivity.this,getResources().getString(R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
				}else if (response.has("IsError")) {
					ReturnInfo ri = mGson.fromJson(
							response.toString(), ReturnInfo.class);
					if (ri.IsError) {
						toastMsg("新建失败");
					} else {
						toastMsg("新建成功");
						Intent intent = new Intent();
						// Broadcasts the created discussion under this action before opening its
						// chat.
						intent.setAction("ltools.intent.action.DiscussionAlter");
						Bundle bundle = new Bundle();
						bundle.putSerializable("Discussion",discussion);
						intent.putExtras(bundle);
						sendBroadcast(intent);
						
						jumpToChatActivity(discussion);
						finish();
						overridePendingTransition(R.anim.back_left_in,
								R.anim.back_right_out);
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// count lives in this listener, so all retries of one create share it and each
			// addDiscussion call starts again from zero. With TRY_CONNECT_COUNT 3, errors at
			// counts 0 to 3 retry and the fifth error gives up, so up to five requests are sent in
			// all.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("wwy", "error="+error.getMessage());
				 if (count++ > GlobalVar.TRY_CONNECT_COUNT){
					 Toast.makeText(DiscussionCreateActivity.this, "创建失败",Toast.LENGTH_SHORT).show();
					 mCustomProgressDialog.dismiss();
					 finish();
				 }else {
					 web.requestAgain();
				 }
			}

		};
		web.request(listener, errorListener);
	}

	
	private void jumpToChatActivity(Discussion discussion) {
		Log.i("Yikuyiliao", "DiscussionListActivity jumpToChatActivity");
		// Reuses this activity's launch intent, so its extras, such as Members, go to ChatActivity
		// along with the Discussion.
		Intent intent = getIntent();
		intent.setClass(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Discussion",discussion);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	

	public class ImageAdapter extends BaseAdapter {
		/**
		 * Size taken at construction; it does not follow later removals, unlike getCount, which
		 * reads the list each time.
		 */
		private int dataSize;

		public int getSize() {
			return dataSize;
		}

		private ArrayList<Employee> employees;

		/**
		 * Keeps the caller's list reference rather than a copy, so removals made here change the
		 * mSelectedEmployees list that update and addDiscussion read.
		 */
		public ImageAdapter(Context c, ArrayList<Employee> data) {
			dataSize = data.size();
			employees = data;
		}

		@Override
		public int getCount() {
			return employees.size();
		}

		@Override
		public Object getItem(int pos) {
			return employees.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text, image and click listener are set again on every
			// bind.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.manage_grid_item, null);
			}
			final SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.grid_item_image);
			TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
			final Employee employee = employees.get(position);
			textView.setText(employee.Name);
			 if (employee.ID.equals("11111111")) {
				 imageView.setImageDrawable(mResources.getDrawable(R.drawable.ico_add_3));
			 } else {
				 String fixUrl = employee.Avatar;
			     // System faces map to a static png by name; other avatars are fetched by file id
			     // from the current database.
			     if (employee.IsSysFace) {
					imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
							+ "/Images/Faces/System/" + fixUrl+ ".png");
				} else {
					imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()
									+ "/UserControl/Open/ImageA?fileId=" + fixUrl + "&dbName=" +GlobalVar.getDBName());
				}
			 }
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the sentinel opens the picker, the current user cannot be removed,
					// and any other member is removed from the shared list and the grid is
					// redrawn; the name field is not rebuilt.
					if(employee.ID.equals("11111111")){
					  update();
					} else if (employee.ID.equals(GlobalVar.getEntUserId()))
						toastMsg("不能删除自己!");
					else {
					  employees.remove(employee);
					  notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}
}
