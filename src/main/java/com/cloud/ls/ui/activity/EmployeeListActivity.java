/*
 * Lets the user pick employees from a list grouped by department, either to hand the picks back to
 * the calling screen or to save them as the viewers of a share. The integer extra "Action" chooses
 * the mode in init. For actions 6, 7 and 8 the department list and the current viewer IDs are
 * fetched on a background task and passed to initListView. For any other action both come from the
 * "Employee" and "Selected" intent extras. Either path builds an EmployeeItemAdapter around a set
 * of selected IDs, which its row and button listeners edit while keeping the done button's count
 * label current. On done, the activity either returns the adapter's chosen employees with
 * RESULT_OK or posts their IDs through the matching share add call and closes on success.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CalendarShareAccess;
import com.cloud.ls.api.CalendarShareAdd;
import com.cloud.ls.api.KeyTargetShareAccess;
import com.cloud.ls.api.KeyTargetShareAdd;
import com.cloud.ls.api.PostTaskShareAccess;
import com.cloud.ls.bean.Department;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.EmployeesAndViewers;
import com.cloud.ls.bean.PostTaskShareAdd;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashSet;

public class EmployeeListActivity extends BaseActivity {
	private TextView tv_title;
	private ListView lv_employee;
	private Button btn_done;
	/**
	 * Read from the "Action" extra in init and read again when done is pressed, so both switches
	 * must agree on which values are share modes (6, 7, 8) and which return a result.
	 */
	private int mAction;

	/**
	 * Created only once a department list exists, in init's default branch or in initListView. In
	 * share modes the done button stays hidden until then, which keeps the add methods from
	 * reaching a null adapter.
	 */
	private EmployeeItemAdapter mAdapter;

	/**
	 * Loaders for the current viewers and department list of each share kind, one per kind, each
	 * used by its own access method.
	 */
	private CalendarShareAccess mCalendarShareAccess = new CalendarShareAccess();
	private PostTaskShareAccess mPostTaskShareAccess = new PostTaskShareAccess();
	private KeyTargetShareAccess mKeyTargetShareAccess = new KeyTargetShareAccess();

	
	/**
	 * Savers that post the chosen viewer IDs for each share kind, each used by its own add method.
	 */
	private CalendarShareAdd mCalendarShareAdd = new CalendarShareAdd();
	private KeyTargetShareAdd mKeyTargetShareAdd = new KeyTargetShareAdd();
	private PostTaskShareAdd mPostTaskShareAdd = new PostTaskShareAdd();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_list);

		// initView must run first, because init writes to the title, done button and list view
		// that are only looked up there.
		initView();
		init();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_name);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_done = (Button) findViewById(R.id.btn_done);
		lv_employee = (ListView)findViewById(R.id.lv_employee);
		progress_bar = (ProgressBar) findViewById(R.id.progress);

		// Shown by the add methods while a save runs; the initial load in share modes uses the
		// progress bar instead.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmployeeListActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
		});
		
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				ArrayList<Employee> employees;			     
				// selection actions return the chosen employees; share actions save them
				switch (mAction) {
				// Cases 5 and 9 do the same as the 2, 4, 10, 11 group. The result extra "Employee"
				// holds the deduplicated list from getSelectedEmployee, which may be empty. Any
				// other non-share action value, such as 0, falls through the switch and pressing
				// done does nothing.
				case 5:
					employees = mAdapter.getSelectedEmployee();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The caller must read the list back under this same "Employee" key.
					bundle.putSerializable("Employee", employees);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				    overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
					break;
				case 9:
					employees = mAdapter.getSelectedEmployee();
					Intent intent1 = new Intent();
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("Employee", employees);
					intent1.putExtras(bundle1);
					setResult(RESULT_OK, intent1);
					finish();
				    overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
					break;
				case 2:
				case 4:
				case 10:
				case 11:
					employees = mAdapter.getSelectedEmployee();
					Intent intentAudit = new Intent();
					Bundle bundleAudit = new Bundle();
					bundleAudit.putSerializable("Employee", employees);
					intentAudit.putExtras(bundleAudit);
					setResult(RESULT_OK, intentAudit);
					finish();
					overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);		    
					break;

				// Share modes save instead of returning a result; each add method closes the
				// screen only after its call returns a non-null reply.
				case 6:
					addCalendarShare();
					break;
					
				case 7:
					AddKeyTargetShare();
					break;
				case 8:
					addPostTaskShare();
					break;


				}

			}
		});


	}

	private void init() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which takes the default branch below.
		mAction = intent.getIntExtra("Action", 0);
		
		switch (mAction) {
		case 6:
			tv_title.setText(getResources().getString(R.string.title_calendar_share));
			// Kept hidden until initListView has built an adapter, so a failed load leaves nothing
			// to save.
			btn_done.setVisibility(View.GONE);
			accessCalendarShare();
			break;
		case 7:
			tv_title.setText(getResources().getString(R.string.title_target_share));
			btn_done.setVisibility(View.GONE);
			accessKeyTargetShare();
			break;	
		case 8:
			tv_title.setText(getResources().getString(R.string.title_posttask_share));
			btn_done.setVisibility(View.GONE);
			accessPostTaskShare();
			break;					
		default:
		    // Unchecked casts: the caller must put an ArrayList of Department under "Employee" and
		    // an ArrayList of Employee under "Selected". Either extra may be absent and then reads
		    // as null.
		    ArrayList<Department> deptList = (ArrayList<Department>)getIntent().getSerializableExtra("Employee");
		    ArrayList<Employee> selectedEmployees = (ArrayList<Employee>)getIntent().getSerializableExtra("Selected");
		
			// For example, three preselected employees show the done text followed by "(3)". With
			// none, the button keeps its layout label.
			if(selectedEmployees!=null && selectedEmployees.size()>0){
				btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_done)).append("(")
						.append(selectedEmployees.size()).append(")").toString());
			}
		
			// Only IDs carry over, because the adapter matches selection by ID alone.
			HashSet<String> employeeIds = new HashSet<String>();	
			if(selectedEmployees!=null){		
				for (Employee e : selectedEmployees) {	
					employeeIds.add(e.ID);
				}	
			}	
			
			// With no department list no adapter is built and the list stays empty.
			if(deptList!=null){						
				mAdapter = new EmployeeItemAdapter(this,deptList,employeeIds);
				lv_employee.setAdapter(mAdapter);
				btn_done.setVisibility(View.VISIBLE);
			}

			break;
		}
		   
	}
	

	private void accessCalendarShare() {		
		new AsyncTask<Object, Void, String>(){
			// count belongs to this anonymous task, so each load starts its retries from zero.
			int count = 0;
			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
                // Makes up to GlobalVar.TRY_CONNECT_COUNT calls, stopping at the first non-null
                // reply. With a value of 3 the calls run at count 0, 1 and 2; if all three return
                // null, null is returned and treated as failure.
                while(count++ < GlobalVar.TRY_CONNECT_COUNT){
					result = mCalendarShareAccess.access(mTokenWithDb,mEntId,mEntUserId);  
					if(result!=null)
						break;						
				}
                return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The progress bar is hidden before the result is checked, so the loading state
				// ends on both success and failure. The done button shows once initListView has
				// built the list.
				progress_bar.setVisibility(View.GONE);
				if(result==null){
					Toast.makeText(EmployeeListActivity.this,getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}else{
					// The reply is JSON decoded by Gson into EmployeesAndViewers, which carries
					// the department list and the current viewer IDs.
					initListView(mGson.fromJson(result.toString(), EmployeesAndViewers.class));
				}
			}

		}.execute();
	}

	private void accessKeyTargetShare() {
		// Same bounded retry and decode steps as accessCalendarShare, using the key target share
		// loader.
		new AsyncTask<Object, Void, String>() {
			int count = 0;
           
			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mKeyTargetShareAccess.access(mTokenWithDb, mEntId,
							mEntUserId);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progress_bar.setVisibility(View.GONE);
				if (result == null) {
					Toast.makeText(EmployeeListActivity.this, getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					initListView(mGson.fromJson(result.toString(), EmployeesAndViewers.class));
				}
			}

		}.execute();
	}	
	
	private void accessPostTaskShare() {
		// Same bounded retry and decode steps as accessCalendarShare, using the post task share
		// loader.
		new AsyncTask<Object, Void, String>() {
			int count = 0;
           
			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mPostTaskShareAccess.access(mTokenWithDb, mEntId,mEntUserId);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progress_bar.setVisibility(View.GONE);
				if (result == null) {
					Toast.makeText(EmployeeListActivity.this, getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					initListView(mGson.fromJson(result.toString(), EmployeesAndViewers.class));
				}
			}

		}.execute();
	}	
	
	private void initListView(EmployeesAndViewers employeesAndViewers) {
		// Each Viewers entry is a plain ID. It is wrapped in an Employee with only ID set, so the
		// same count and ID-set steps as init's default branch apply.
		ArrayList<Department> deptList = employeesAndViewers.Employees;
		ArrayList<Employee> selectedEmployees = new ArrayList<Employee>();
		// Viewers must be non-null here, since its size is read directly.
		int arrSize = employeesAndViewers.Viewers.size();
		for(int i=0;i<arrSize;i++){
			Employee emp = new Employee();
			emp.ID=employeesAndViewers.Viewers.get(i);
			selectedEmployees.add(emp);
		}
		
		// Two viewers give the done text plus "(2)". The count is of raw viewer IDs, so it
		// includes IDs that match no employee in the list.
		if(selectedEmployees!=null && selectedEmployees.size()>0){
			btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_done)).append("(")
					.append(selectedEmployees.size()).append(")").toString());
		}
	
		HashSet<String> employeeIds = new HashSet<String>();	
		if(selectedEmployees!=null){		
			for (Employee e : selectedEmployees) {	
				employeeIds.add(e.ID);
			}	
		}	
		
		// Building the adapter is what makes done visible, and so what allows saving in share
		// modes.
		if(deptList!=null){						
			mAdapter = new EmployeeItemAdapter(this,deptList,employeeIds);
			lv_employee.setAdapter(mAdapter);
			btn_done.setVisibility(View.VISIBLE);
		}

	}	
	
	
	private void addCalendarShare() {
		// The chosen employees come back deduplicated in list order, and only their IDs are sent.
		// An empty selection sends an empty list.
		ArrayList<Employee> employees = mAdapter.getSelectedEmployee();	
		final ArrayList<String> viewerIds = new ArrayList<String>();
		for(int i=0;i<employees.size();i++){
			viewerIds.add(employees.get(i).ID);
		}
		
		// Shown before the task starts and dismissed in onPostExecute whatever the outcome.
		mCustomProgressDialog.show();	
		new AsyncTask<Object, Void, String>(){
			int count = 0;
			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				// Same bounded retry as the loads; the add is repeated only while it returns null.
				while(count++ < GlobalVar.TRY_CONNECT_COUNT){
					result = mCalendarShareAdd.add(mTokenWithDb,mEntUserId,viewerIds);
					if(result!=null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				// On failure the screen stays open with the selection intact, so done can be
				// pressed again.
				if(result==null){
					Toast.makeText(EmployeeListActivity.this,getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(EmployeeListActivity.this,getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
					// Success closes the screen without calling setResult.
					finish();
					overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);		    
				}
			}

		}.execute();		
	}
	
	
	private void addPostTaskShare() {
		// Same steps as addCalendarShare, saving through the post task share saver.
		ArrayList<Employee> employees = mAdapter.getSelectedEmployee();	
		final ArrayList<String> viewerIds = new ArrayList<String>();
		for(int i=0;i<employees.size();i++){
			viewerIds.add(employees.get(i).ID);
		}
		
		mCustomProgressDialog.show();	
		new AsyncTask<Object, Void, String>(){
			int count = 0;
			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				while(count++ < GlobalVar.TRY_CONNECT_COUNT){
					result = mPostTaskShareAdd.add(mTokenWithDb,mEntUserId,viewerIds);
					if(result!=null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if(result==null){
					Toast.makeText(EmployeeListActivity.this,getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(EmployeeListActivity.this,getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);		    
				}
			}

		}.execute();		
	}	
	
	private void AddKeyTargetShare() {
		// Same steps as addCalendarShare, saving through the key target share saver.
		ArrayList<Employee> employees = mAdapter.getSelectedEmployee();	
		final ArrayList<String> viewerIds = new ArrayList<String>();
		for(int i=0;i<employees.size();i++){
			viewerIds.add(employees.get(i).ID);
		}
		
		mCustomProgressDialog.show();	
		new AsyncTask<Object, Void, String>(){
			int count = 0;
			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				while(count++ < GlobalVar.TRY_CONNECT_COUNT){
					result = mKeyTargetShareAdd.add(mTokenWithDb,mEntUserId,viewerIds);
					if(result!=null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if(result==null){
					Toast.makeText(EmployeeListActivity.this,getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(EmployeeListActivity.this,getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);		    
				}
			}

		}.execute();		
	}	
	
	/**
	 * Flattens the department tree into one row list: a header row for each department, followed
	 * by its employee rows. Selection lives in mSelectedEmployeeIds, the set passed in by the
	 * activity, which the listeners change in place.
	 */
	class EmployeeItemAdapter extends BaseAdapter {

		/**
		 * getItemViewType returns a row's type field directly, so the two type constants also
		 * serve as view type indexes.
		 */
		private final int VIEW_TYPE_COUNT = 2;
		private final int TYPE_DEPARTMENT = 0;
		private final int TYPE_EMPLOYEE = 1;
		private LayoutInflater mInflater;

		private ArrayList<Department> mDeptList;
		/**
		 * The same HashSet object the activity built. Listeners add and remove IDs here, and
		 * getSelectedEmployee and the button counts read it.
		 */
		private HashSet<String> mSelectedEmployeeIds;
		/**
		 * Filled once in the constructor from the department list given at that time.
		 */
		private ArrayList<ListItem> mItems;

	
		public EmployeeItemAdapter(Context context,
				ArrayList<Department> deptList,
				HashSet<String> selectedEmployeeIds) {

			mInflater = LayoutInflater.from(context);
			this.mDeptList = deptList;
			this.mSelectedEmployeeIds = selectedEmployeeIds;
			mItems = new ArrayList<ListItem>();

			// Departments whose Employees list is null or empty get no header row. A department
			// with two employees adds three rows: its header, then both employees in order.
			for (Department dept : deptList) {
				if (dept.Employees == null || dept.Employees.size() == 0)
					continue;
				ListItem item = new ListItem();
				item.type = TYPE_DEPARTMENT;
				item.id = dept.ID;
				item.title = dept.Name;
				mItems.add(item);

				for (Employee emp : dept.Employees) {
					ListItem employeeItem = new ListItem();
					employeeItem.id = emp.ID;
					employeeItem.type = TYPE_EMPLOYEE;
					employeeItem.title = emp.Name;
					employeeItem.avatar = emp.Avatar;
					// deptId ties an employee row to its header, so the department buttons can
					// find their employees by scanning mItems.
					employeeItem.deptId = dept.ID;
					mItems.add(employeeItem);
				}
			}
		}


		/**
		 * Walks departments in order and returns each Employee object whose ID is selected.
		 * existIds keeps an employee listed under two departments to one entry. Selected IDs that
		 * match no employee are dropped: with {a, b, x} selected and x in no department, two
		 * employees are returned while the button shows 3.
		 */
		public ArrayList<Employee> getSelectedEmployee() {
			ArrayList<Employee> empList = new ArrayList<Employee>();
			HashSet<String> existIds = new HashSet<String>();
			for (Department dept : mDeptList) {
				if (dept.Employees == null || dept.Employees.size() == 0)
					continue;
				for (Employee emp : dept.Employees) {
					if (mSelectedEmployeeIds.contains(emp.ID)&&!existIds.contains(emp.ID)) {
						empList.add(emp);
						existIds.add(emp.ID);
					}
				}
			}

			return empList;
		}

		/**
		 * One flattened row; avatar and deptId are set only on employee rows.
		 */
		class ListItem {
			public int type;
			public String id;
			public String title;
			public String avatar;
            public String deptId;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ID of their own, so the position stands in.
			return position;
		}

		/**
		 * Recycling relies on this. A convertView is only handed back for a row of the same type,
		 * so its tag is always the matching holder class. Both type values must stay within 0 to
		 * VIEW_TYPE_COUNT - 1.
		 */
		@Override
		public int getItemViewType(int position) {
			return mItems.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// convert view
			DepartmentViewHolder holder1 = null;
			EmployeeViewHolder holder2 = null;
			int type = getItemViewType(position);
			// A new view is inflated and its child views cached in a holder stored as the tag. A
			// recycled view reuses that holder, so findViewById runs once per view. Only the
			// holder matching type is non-null below.
			if (convertView == null) {
				switch (type) {				
				case TYPE_DEPARTMENT:
					convertView = mInflater.inflate(R.layout.department_item, parent, false);
					holder1 = new DepartmentViewHolder();
					holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder1.btn_select = (Button) convertView.findViewById(R.id.btn_select);
					holder1.btn_cancel_select = (Button) convertView.findViewById(R.id.btn_cancel_select);
					convertView.setTag(holder1);
					break;
				case TYPE_EMPLOYEE:
					convertView = mInflater.inflate(R.layout.employee_item_with_face,
							parent, false);
					holder2 = new EmployeeViewHolder();
					holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder2.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
					holder2.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
					convertView.setTag(holder2);
					break;
				}
			} else {
				switch (type) {
				case TYPE_DEPARTMENT:
					holder1 = (DepartmentViewHolder)convertView.getTag();
					break;
				case TYPE_EMPLOYEE:
					holder2 = (EmployeeViewHolder)convertView.getTag();
					break;
				}
			}

			final ListItem item = mItems.get(position);
			switch (type) {			
			case TYPE_DEPARTMENT:
				holder1.tv_name.setText(item.title);
				break;
			case TYPE_EMPLOYEE:
				holder2.tv_name.setText(item.title);
				// bind view
				holder2.cb_select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox)v;
						if(cb.isChecked()){
							mSelectedEmployeeIds.add(item.id);
						}else{
							mSelectedEmployeeIds.remove(item.id);
						}
						int number = mSelectedEmployeeIds.size();
						if(number>0){
							btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_done)).append("(")
									.append(number).append(")").toString());
						}else{
							btn_done.setText(getResources().getString(R.string.btn_done));
						}
					}
				});
				// A recycled row keeps its old check state, so it is cleared and then set from the
				// ID set. setChecked does not fire the click listener, so this leaves the
				// selection unchanged.
				holder2.cb_select.setChecked(false);

				if (mSelectedEmployeeIds.contains(item.id)) {
					holder2.cb_select.setChecked(true);
				}
				
				break;
			}
			
			// Listeners are replaced on every bind and capture this row's item, so a recycled view
			// never acts for the row it showed before.
			if(item.type==TYPE_DEPARTMENT){
				holder1.btn_select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adds every employee row whose deptId matches this header's ID.
						String deptId = item.id;
						int size = mItems.size();
						for(int i=0;i<size;i++){
							if(mItems.get(i).type==TYPE_EMPLOYEE && mItems.get(i).deptId.equals(deptId)){
								if(!mSelectedEmployeeIds.contains(mItems.get(i).id))
								   mSelectedEmployeeIds.add(mItems.get(i).id);
							}
						}	
						
						int number = mSelectedEmployeeIds.size();
						if(number>0){
							btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_done)).append("(")
									.append(number).append(")").toString());
						}else{
							btn_done.setText(getResources().getString(R.string.btn_done));
						}
						// These checkboxes are not touched directly, so the whole list is redrawn
						// from the updated set.
						EmployeeItemAdapter.this.notifyDataSetChanged();
					}
				});
				
				holder1.btn_cancel_select.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Removes the IDs of this department's employees. An employee also listed
						// under another department loses its ID from the set, so that row unchecks
						// too after the redraw.
						String deptId = item.id;
						int size = mItems.size();
						for(int i=0;i<size;i++){
							if(mItems.get(i).type==TYPE_EMPLOYEE && mItems.get(i).deptId.equals(deptId)){
								if(mSelectedEmployeeIds.contains(mItems.get(i).id))
								  mSelectedEmployeeIds.remove(mItems.get(i).id);
							}
						}	
						
						int number = mSelectedEmployeeIds.size();
						if(number>0){
							btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_done)).append("(")
									.append(number).append(")").toString());
						}else{
							btn_done.setText(getResources().getString(R.string.btn_done));
						}
						EmployeeItemAdapter.this.notifyDataSetChanged();
					}
				});
			}else if(item.type==TYPE_EMPLOYEE){
				// Backslashes in the stored avatar path become slashes before the path is appended
				// to the avatar URL prefix; for example "img\face.png" becomes "img/face.png".
				String fixUrl = item.avatar.replace('\\', '/');
				String avatarPrefix = WSUrl.getInstance().avatar_URL_Prefix();
				holder2.iv_head.setImageUrl(avatarPrefix + fixUrl);
				final CheckBox cb = holder2.cb_select;
				// A click anywhere on the row toggles both the set and this row's checkbox, so no
				// redraw is needed.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if (cb.isChecked()) {
							mSelectedEmployeeIds.remove(item.id);
							cb.setChecked(false);
						} else {
							mSelectedEmployeeIds.add(item.id);
							cb.setChecked(true);
						}
						
						int number = mSelectedEmployeeIds.size();
						if(number>0){
							btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_done)).append("(")
									.append(number).append(")").toString());
						}else{
							btn_done.setText(getResources().getString(R.string.btn_done));
						}
						
					}
				});
			}
			
			return convertView;
		}
	}

	 /**
	  * Child views of a department header row, kept as that row's tag.
	  */
	 static class DepartmentViewHolder {
			TextView tv_name;
			Button btn_select;
			Button btn_cancel_select;		
    }
	
	/**
	 * Child views of an employee row, kept as that row's tag.
	 */
	static class EmployeeViewHolder {
			TextView tv_name;
			CheckBox cb_select;
			SmartImageView iv_head;			
	}

}
