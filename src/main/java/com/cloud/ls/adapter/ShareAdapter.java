/*
 * Binds a list of Employees records to rows showing avatar, name, phone, department and, for index
 * 4, a sign-in count. The index passed in picks what a row tap does: open the calendar share
 * screen, fetch a standard task list in the background and open it, show a toast, or open the
 * trajectory history. A shared progress dialog covers the task-list request. The context must be
 * an Activity, and a BaseActivity for the task-list path, because both are cast from it.
 */
package com.cloud.ls.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.StdTaskListAccess;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.StdTaskList;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.activity.CalendarShareActivity;
import com.cloud.ls.ui.activity.StdTaskListActivity;
import com.cloud.ls.ui.activity.TrajectoryHistoryActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.EmployeesToEmp;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter{

	/**
	 * Read when a row is tapped, so rows built earlier follow the current value.
	 */
	private boolean isClickable = true;
	private Context context;
	private ArrayList<Employees> arrayList ;
	/**
	 * Also read when a row is tapped, so a later updateData changes what existing row listeners
	 * do.
	 */
	private int index ;
	/**
	 * Sign-in counts, matched to arrayList by position. Only the four-argument constructor sets
	 * this, so the other constructors leave it null and no count is shown.
	 */
	private ArrayList<String> count ;
	public CustomProgressDialog mCustomProgressDialog;
	/**
	 * Once set, nothing clears it, so the arrow stays hidden on every row bound afterwards.
	 */
	private boolean isGone = false;
	/**
	 * A null list becomes an empty one, so getCount and getView never see null.
	 */
	public ShareAdapter(int index,Context context,ArrayList<Employees> arrayList){
		this.context = context;
		mCustomProgressDialog = CustomProgressDialog.createDialog(this.context);
		this.index =index;
		if(arrayList == null){
			this.arrayList = new ArrayList<Employees>();
		}else{
			this.arrayList = arrayList;
		}
		
	}
	
	/**
	 * When index is 4, count must have at least as many entries as arrayList, because getView
	 * reads count.get(position) for each row.
	 */
	public ShareAdapter(int index, Context context,
			ArrayList<Employees> arrayList,ArrayList<String> count) {
		this.context = context;
		mCustomProgressDialog = CustomProgressDialog.createDialog(this.context);
		this.index =index;
		if(arrayList == null){
			this.arrayList = new ArrayList<Employees>();
		}else{
			this.arrayList = arrayList;
		}
		if(count == null){
			this.count = new ArrayList<String>();
		}else{
			this.count = count;
		}
	}
	public void setGone(){
		isGone = true;
	}
	/**
	 * isClickable为false时条目不响应点击
	 */
	public ShareAdapter(int index,Context context,ArrayList<Employees> arrayList,boolean isClickable){
		// Chains to the three-argument constructor, so count stays null here.
		this(index,context,arrayList);
		this.isClickable = isClickable;
	}
	
	/**
	 * Only swaps the fields; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void updateData(int index,ArrayList<Employees> arrayList){
		this.index =index;
		if(arrayList == null){
			this.arrayList = new ArrayList<Employees>();
		}else{
			this.arrayList = arrayList;
		}
	}
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View-holder pattern: the looked-up child views are stored in the row's tag and reused
		// when a row view is recycled.
		Item item = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_share, null);
			item = new Item();
			item.iv = (SmartImageView) convertView.findViewById(R.id.iv_head_item);
			item.name = (TextView) convertView.findViewById(R.id.tv_name);
			item.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			item.dept = (TextView)  convertView.findViewById(R.id.tv_dept);
			item.count = (TextView)convertView.findViewById(R.id.tv_count);
			item.iv_to = (ImageView)convertView.findViewById(R.id.iv_to);
			convertView.setTag(item);
		} else {
			item = (Item)convertView.getTag();
		}
		// Rows whose entry is null skip all binding and get no click listener.
		final Employees emp = arrayList.get(position);
		if(isGone){
			item.iv_to.setVisibility(View.GONE);
		}
		if (emp != null) {
			item.name.setText(emp.Info.Name);
			item.phone.setText(emp.Info.MobilePhone);
			// Both branches set visibility because a recycled view may carry the other state. For
			// example, Dept "Sales" shows "(Sales)".
			if(!"".equals(emp.Info.Dept.trim())){
				item.dept.setVisibility(View.VISIBLE);
				item.dept.setText("("+emp.Info.Dept+")");
			}else{
				item.dept.setVisibility(View.GONE);
			}
			final String fixUrl = emp.Info.Face;
			if(count !=null && index == 4){
				String num = count.get(position);
				item.count.setVisibility(View.VISIBLE);
				item.count.setText("签到次数:"+num+"次");
			}
			/**
			 * true代表是系统头像false代表用上传的头像
			 */
			if ( emp.Info.IsSysFace) {
				// A face value of 3 gives prefix + "/Images/Faces/System/3.png".
				String url = new StringBuilder(String.valueOf(WSUrl.getInstance().avatar_URL_Prefix())).append("/Images/Faces/System/").append(fixUrl).append(".png").toString();
				item.iv.setImageUrl(url);
			} else {
				// An uploaded avatar is fetched by file id together with the current database
				// name.
				String url = new StringBuilder(String.valueOf(WSUrl.getInstance().avatar_URL_Prefix())).append("/UserControl/Open/ImageA?fileId=").
						append(fixUrl).append("&dbName=").
						append(GlobalVar.getDBName()).toString();
				item.iv.setImageUrl(url);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isClickable){
						switch (index) {
						case 1:
							Intent intent = new Intent(context, CalendarShareActivity.class);
							Bundle bundle = new Bundle();
							Employee employee = EmployeesToEmp.employeesToEmp(emp);
							bundle.putSerializable("Employee", employee);
							intent.putExtras(bundle);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							break;
						case 2:
							accessStdTaskList(GlobalVar.getTokenWithDb(),emp,GlobalVar.getEntId());	//打开计划清单
							break;
						case 3:
							Toast.makeText(context, "请在PC端查看!", Toast.LENGTH_SHORT).show();
							break;
						case 4://进入移动轨迹
							jumpToMoveTrajectoryRouteActivity(emp);
							break;
						default:
							break;
						}
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * 进入移动轨迹查询
	 * @param emp
	 */
	private void jumpToMoveTrajectoryRouteActivity(Employees emp){
		Intent intent = new Intent(context, TrajectoryHistoryActivity.class);
		intent.putExtra("eeID", emp.Info.ID);
		intent.putExtra("Name", emp.Info.Name);
		context.startActivity(intent);
	}
	
	/**
	 * 标准事项列表
	 */
	private void accessStdTaskList(final String mTokenWithDb,final Employees emp,final String mEntId) {
		// Shown on the UI thread before the task starts. onPostExecute cancels it whether or not
		// the request succeeded.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;//累计访问服务器次数
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The post-increment allows exactly TRY_CONNECT_COUNT attempts. With 3, count is
				// 0, 1 and 2 on the passing checks. The loop stops at the first non-null result.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mStdTaskListAccess.access(mTokenWithDb,emp.Info.ID,mEntId);
					if (result != null)
						break;
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.cancel();
				if (result == null) {
					Toast.makeText(context, context.getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					// Parses with the host activity's Gson instance, so this path needs the
					// context to be a BaseActivity.
					StdTaskList stdTaskList = ((BaseActivity) context).mGson.fromJson(result.toString(), StdTaskList.class);
					Intent intent = new Intent(context, StdTaskListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("StdTask", stdTaskList);
					Employee employee = EmployeesToEmp.employeesToEmp(emp);
					bundle.putSerializable("Employee", employee);
					intent.putExtras(bundle);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}.execute();
	}

	/**
	 * Holder for one row's child views, kept in the row view's tag.
	 */
	class Item {
		TextView name;
		TextView phone;
		TextView dept;
		TextView count;
		SmartImageView iv;
		ImageView iv_to;
	}
	
	
	/**
	 * Field initializers run before any constructor body, so this is ready even though it is
	 * declared last. It is called from the background thread.
	 */
	private StdTaskListAccess mStdTaskListAccess = new StdTaskListAccess();
}
