/*
 * Shows a checkable, pinyin-sorted employee list with an alphabet scroll bar, and works in one of
 * two modes chosen by the "Action" intent extra. For values 6 to 9 it loads the employee tree plus
 * the IDs already granted access for one share kind, pre-checks those IDs, and when done is
 * pressed saves the checked IDs back to the matching service and closes. Any other value lists the
 * employees passed in the intent and returns the checked ones as the activity result. Row clicks
 * and the savers share mSelectedEmployeeIds, and the done button shows its size. generateLetterMap
 * must sort the list and fill mLetterMap before the adapter is built, because ScrollBarListener
 * jumps to the indexes stored there.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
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
import com.cloud.ls.api.AddMapShare;
import com.cloud.ls.api.CalendarShareAccess;
import com.cloud.ls.api.CalendarShareAdd;
import com.cloud.ls.api.EmployeeListParse;
import com.cloud.ls.api.GetEmployeeForMapShareAccess;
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
import com.cloud.ls.ui.view.AlphabetScrollBar;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.PinyinUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * btn_back, progress_bar, mCustomProgressDialog, mTokenWithDb, mEntId, mEntUserId and mGson are
 * not declared here, so they come from BaseActivity.
 */
public class EmployeeListShareCheckboxActivity extends BaseActivity {

	private AlphabetScrollBar sb_alphabet;// 字母索引列
	private TextView tv_letter;// 提示当前正在滚动的字母
	private ListView lv_contact;// 联系人列表
	private Button btn_done;// 完成按钮
	private TextView tv_title;// 标题
	/**
	 * Holds the index of the first employee in the sorted list for each upper-case letter. For
	 * example, names starting A, A, B, C give {A=0, B=2, C=3}.
	 */
	private HashMap<String, Integer> mLetterMap;// 保存字母首次出现的位置
	private  ContactsAdapter mAdapter;// 列表适配器
	public String firstLetter;// 首字母
	private boolean mDestroyed = false;

	HashSet<String> employeeIds = new HashSet<String>();// 已共享的联系人id
	
	/**
	 * Each loader takes the token, enterprise id and user id, and returns JSON that onPostExecute
	 * parses as EmployeesAndViewers, or null on failure.
	 */
	private CalendarShareAccess mCalendarShareAccess = new CalendarShareAccess();
	private AddMapShare mAddMapShare = new AddMapShare();
	private GetEmployeeForMapShareAccess mGetEmployeeForMapShareAccess = new GetEmployeeForMapShareAccess();
	private PostTaskShareAccess mPostTaskShareAccess = new PostTaskShareAccess();
	private KeyTargetShareAccess mKeyTargetShareAccess = new KeyTargetShareAccess();
	
	/**
	 * Each saver takes the token, user id and viewer ID list, and returns null on failure.
	 */
	private CalendarShareAdd mCalendarShareAdd = new CalendarShareAdd();
	private KeyTargetShareAdd mKeyTargetShareAdd = new KeyTargetShareAdd();
	private PostTaskShareAdd mPostTaskShareAdd = new PostTaskShareAdd();
	
	/**
	 * Read in init from the "Action" extra, defaulting to 0. 6 is calendar, 7 key target, 8 post
	 * task and 9 map share; any other value is plain selection mode.
	 */
	private int mAction;
	/**
	 * IDs of the checked rows, in click order. getView pre-checks rows by this list, its size is
	 * the counter on the done button, and the share savers send this same list object.
	 */
	private ArrayList<String> mSelectedEmployeeIds; 
	/**
	 * Employees returned in plain mode. In share modes the preloaded viewers go only into
	 * mSelectedEmployeeIds, never into this list.
	 */
	private ArrayList<Employee> mSelectedEmployees;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById needs it.
		setContentView(R.layout.activity_emloyee_list_selectable);
		// Created before init, because generateLetterMap writes into it during init or a later
		// load.
		mLetterMap = new HashMap<String, Integer>();
		initView();
		// Must follow initView, since init writes to tv_title, btn_done and lv_contact.
		init();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The add methods check this flag before starting a request. The share saves drop their
		// result after destroy; other running tasks still deliver theirs.
		mDestroyed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 创建自定义进度条
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	private void initView() {
		sb_alphabet = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
		tv_letter = (TextView) findViewById(R.id.pb_letter_notice);
		lv_contact = (ListView) findViewById(R.id.pb_listvew);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_done = (Button) findViewById(R.id.btn_done);
		tv_title = (TextView) findViewById(R.id.tv_title);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		// 创建自定义进度条
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		// The bar shows the touched letter in tv_letter, and ScrollBarListener scrolls the list to
		// it.
		sb_alphabet.setTextView(tv_letter);
		sb_alphabet.setOnTouchBarListener(new ScrollBarListener());
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// 返回的动画
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);

			}
		});
		// Dispatches on the same mAction values that init used to pick the title and the loader.
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(mAction){
				case 6:
					addCalendarShare();	
					break;
				case 7:
					AddKeyTargetShare();
					break;
				case 8:
					addPostTaskShare();
					break;
				case 9:
					addMoveShare();
					break;
				default:
					selectEmployees();
				}
			}
		});
	}
	
	public void init() {
		
		mAction = getIntent().getIntExtra("Action", 0);

		mSelectedEmployeeIds = new ArrayList<String>();
		mSelectedEmployees = new ArrayList<Employee>();
		
		// Share modes hide the done button while loading. The loader's onPostExecute shows it
		// again whether or not the load worked.
		switch (mAction){
		case 6:
			tv_title.setText(getResources().getString(R.string.title_calendar_share));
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
		case 9:
			tv_title.setText(getResources().getString(R.string.title_move_share));
			btn_done.setVisibility(View.GONE);
			accessGetEmployeeForMapShare();
			break;
		default:
			// Plain mode reads both lists from the intent. The IDs of the preselected employees
			// are copied so that getView can check rows by ID.
			ArrayList<Employee> employees = (ArrayList<Employee>) getIntent().getSerializableExtra("Employees");
			mSelectedEmployees = (ArrayList<Employee>) getIntent().getSerializableExtra("Selected");
			int size = mSelectedEmployees.size();
			for(int i=0;i<size;i++){
				mSelectedEmployeeIds.add(mSelectedEmployees.get(i).ID);
			}		
			// Sorting happens in place, so the adapter gets the same order that mLetterMap
			// indexes.
			generateLetterMap(employees);
			mAdapter = new ContactsAdapter(this, employees);
			lv_contact.setAdapter(mAdapter);
		}				
	}

	@SuppressLint("DefaultLocale")
	private String firstLetterOf(String name) {
		if (name == null || "".equals(name.trim())) {
			return "";
		}
		return PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase();
	}

	/**
	 * 生成字母首次出现的位置对应字母表
	 */
	@SuppressLint("DefaultLocale")
	private void generateLetterMap(ArrayList<Employee> employeeList){
		// Uses Employee's natural ordering and reorders the caller's list itself.
		Collections.sort(employeeList);
		int size = employeeList.size();
		for (int i = 0; i < size; i++) {
			// Scanning stops at the first null or blank name, so no employee after it gets a
			// letter entry.
			if(null == employeeList.get(i).Name || "".equals(employeeList.get(i).Name.trim())){
				break;
			}
			String firstLetter = PinyinUtils.getPingYin(employeeList.get(i).Name).substring(0, 1).toUpperCase();
			// An index is stored only where the letter differs from the previous row's letter, so
			// each run keeps its first position. If a letter appears in two separate runs, the
			// later run's index overwrites the earlier one.
			if (i == 0) {
				mLetterMap.put(firstLetter, i);
			} else {
				String firstLetterPre = PinyinUtils.getPingYin(employeeList.get(i-1).Name).substring(0, 1).toUpperCase();
				if(!firstLetter.equals(firstLetterPre)){
					mLetterMap.put(firstLetter, i);
				}
			}
		}
	}
		
	/**
	 * Loads the map-share list on a background thread. The other three access methods follow the
	 * same pattern, each with its own loader.
	 */
	private void accessGetEmployeeForMapShare() {

		@SuppressLint("StaticFieldLeak")
		AsyncTask<Object, Void, String> executor = new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用网络请求
				String result = null;
				// Retries while the result is null. With TRY_CONNECT_COUNT at 3, count takes the
				// values 0, 1 and 2, so there are at most three calls, and the first non-null
				// result ends the loop.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mGetEmployeeForMapShareAccess.access(mTokenWithDb,mEntId,mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// This runs on the UI thread. The list is built only from a non-null response,
				// which Gson parses into EmployeesAndViewers.
				progress_bar.setVisibility(View.GONE);
				btn_done.setVisibility(View.VISIBLE);
				if (result == null) {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					initListView(mGson.fromJson(
							result.toString(),
							EmployeesAndViewers.class));
				}
			}
		};
		executor.execute();
	}
	
	/**
	 * Same as accessGetEmployeeForMapShare, but it uses the calendar share loader.
	 */
	private void accessCalendarShare() {

		@SuppressLint("StaticFieldLeak")
		AsyncTask<Object, Void, String> executor = new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用网络请求
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mCalendarShareAccess.access(mTokenWithDb,mEntId,mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				progress_bar.setVisibility(View.GONE);
				btn_done.setVisibility(View.VISIBLE);
				if (result == null) {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					initListView(mGson.fromJson(
							result.toString(),
							EmployeesAndViewers.class));
				}
			}
		};
		executor.execute();
	}
	
	/**
	 * Same pattern, using the key target share loader.
	 */
	private void accessKeyTargetShare() {

		@SuppressLint("StaticFieldLeak")
		AsyncTask<Object, Void, String> executor = new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用网络请求
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mKeyTargetShareAccess.access(mTokenWithDb,mEntId,mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				progress_bar.setVisibility(View.GONE);
				btn_done.setVisibility(View.VISIBLE);
				if (result == null) {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					initListView(mGson.fromJson(
							result.toString(),
							EmployeesAndViewers.class));
				}
			}
		};
		executor.execute();
	}
	
	/**
	 * Same pattern, using the post task share loader.
	 */
	private void accessPostTaskShare() {

		@SuppressLint("StaticFieldLeak")
		AsyncTask<Object, Void, String> executor = new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用网络请求
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mPostTaskShareAccess.access(mTokenWithDb,mEntId,mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				progress_bar.setVisibility(View.GONE);
				btn_done.setVisibility(View.VISIBLE);
				if (result == null) {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					initListView(mGson.fromJson(
							result.toString(),
							EmployeesAndViewers.class));
				}
			}
		};
		executor.execute();
	}
	
	/**
	 * Does nothing after destroy, or before the list has loaded, because mAdapter is only set once
	 * data arrives. viewerIds is mSelectedEmployeeIds itself, so the background thread reads the
	 * live list.
	 */
	private void addCalendarShare(){
		if (mDestroyed || mAdapter == null) {
			return;
		}
		final ArrayList<String> viewerIds = mAdapter.getSelectedEmployee();
		// Shown before the task starts. onPostExecute dismisses it unless the activity has been
		// destroyed.
		mCustomProgressDialog.show();

		AsyncTask<Object, Void, String> executor = new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用网络请求
				String result = null;
				// Same retry rule as the loaders: it stops at the first non-null reply or after
				// TRY_CONNECT_COUNT attempts.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mCalendarShareAdd.add(mTokenWithDb,
							mEntUserId,viewerIds);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mDestroyed) {
					return;
				}
				mCustomProgressDialog.dismiss();
				// A failure keeps the screen open so the user can press done again. Only a success
				// closes it, using the back animation.
				if (result == null) {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_save_ok),
							Toast.LENGTH_SHORT).show();
					finish();
					// 退出的动画
					overridePendingTransition(R.anim.back_left_in,
							R.anim.back_right_out);
				}
			}
		};
		executor.execute();
	}
	
	/**
	 * Same flow as addCalendarShare, but it saves through AddMapShare.
	 */
	private void addMoveShare(){
		if (mDestroyed || mAdapter == null) {
			return;
		}
		final ArrayList<String> viewerIds = mAdapter.getSelectedEmployee();
		mCustomProgressDialog.show();

		AsyncTask<Object, Void, String> executor = new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用网络请求
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mAddMapShare.add(mTokenWithDb,
							mEntUserId,viewerIds);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mDestroyed) {
					return;
				}
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_save_ok),
							Toast.LENGTH_SHORT).show();
					finish();
					// 退出的动画
					overridePendingTransition(R.anim.back_left_in,
							R.anim.back_right_out);
				}
			}
		};
		executor.execute();
	}
	
	/**
	 * Same flow as addCalendarShare, but it saves through KeyTargetShareAdd.
	 */
	private void AddKeyTargetShare(){
		if (mDestroyed || mAdapter == null) {
			return;
		}
		final ArrayList<String> viewerIds = mAdapter.getSelectedEmployee();
		mCustomProgressDialog.show();

		AsyncTask<Object, Void, String> executor = new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用网络请求
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mKeyTargetShareAdd.add(mTokenWithDb,
							mEntUserId,viewerIds);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mDestroyed) {
					return;
				}
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_save_ok),
							Toast.LENGTH_SHORT).show();
					finish();
					// 退出的动画
					overridePendingTransition(R.anim.back_left_in,
							R.anim.back_right_out);
				}
			}
		};
		executor.execute();
	}
	
	/**
	 * Same flow as addCalendarShare, but it saves through PostTaskShareAdd.
	 */
	private void addPostTaskShare(){
		if (mDestroyed || mAdapter == null) {
			return;
		}
		final ArrayList<String> viewerIds = mAdapter.getSelectedEmployee();
		mCustomProgressDialog.show();

		AsyncTask<Object, Void, String> executor = new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用网络请求
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mPostTaskShareAdd.add(mTokenWithDb,
							mEntUserId,viewerIds);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mDestroyed) {
					return;
				}
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							EmployeeListShareCheckboxActivity.this,
							getResources().getString(
									R.string.toast_save_ok),
							Toast.LENGTH_SHORT).show();
					finish();
					// 退出的动画
					overridePendingTransition(R.anim.back_left_in,
							R.anim.back_right_out);
				}
			}
		};
		executor.execute();
	}
	
	/**
	 * Returns mSelectedEmployees under the "Employee" key with RESULT_OK. That is the intent's
	 * "Selected" list, changed by any row toggles.
	 */
	private void selectEmployees(){
		Intent intent = new Intent();
		intent.putExtra("Employee", mSelectedEmployees);
		setResult(RESULT_OK, intent);
		finish();
		// 退出的动画
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	
	/**
	 * Viewers holds the IDs that already have access. Each ID is wrapped in an Employee that
	 * carries only the ID, and the IDs are appended to mSelectedEmployeeIds so that their rows
	 * start checked.
	 */
	private void initListView(EmployeesAndViewers employeesAndViewers) {

		ArrayList<Department> deptList = employeesAndViewers.Employees;
		ArrayList<Employee> selectedEmployees = new ArrayList<Employee>();
		
		int arrSize = employeesAndViewers.Viewers.size();
		for (int i = 0; i < arrSize; i++) {
			Employee emp = new Employee();
			emp.ID = employeesAndViewers.Viewers.get(i);
			selectedEmployees.add(emp);
			mSelectedEmployeeIds.add(emp.ID);
		}

		if (null != selectedEmployees && selectedEmployees.size() > 0) {
			// With three existing viewers, the label becomes the btn_done string followed by
			// "(3)".
			btn_done.setText(new StringBuilder(getResources().getString(
					R.string.btn_done)).append("(")
					.append(selectedEmployees.size()).append(")").toString());
		}
		if (selectedEmployees != null) {
			for (Employee e : selectedEmployees) {
				employeeIds.add(e.ID);
			}
		}

		// Flattens the department tree into one employee list.
		ArrayList<Employee> employeeList = EmployeeListParse.parse(deptList);
		
		// 列表中不显示当前用户
		int size = employeeList.size();
		// Removes only the first entry whose ID equals the current user. The break stops the loop
		// before the shrunken list is indexed past its end.
		for(int i=0;i<size;i++){
			if(employeeList.get(i).ID.equals(mEntUserId)){
				employeeList.remove(i);
				break;
			}
		}
			
		// Sorts the list and fills mLetterMap before the adapter binds to the same list object.
		generateLetterMap(employeeList);
		if (employeeList != null) {
			mAdapter = new ContactsAdapter(this, employeeList);
			lv_contact.setAdapter(mAdapter);
		}

	}

	// 联系人列表适配器
	private class ContactsAdapter extends BaseAdapter {
		/**
		 * Binds the shared employee list to checkable rows with letter headers and avatars.
		 * Selection lives in the activity's lists, not in the views.
		 */
		private LayoutInflater mInflater;
		/**
		 * This is the sorted list itself, so adapter positions match the indexes in mLetterMap.
		 */
		private ArrayList<Employee> mEmployeeList;

		public ContactsAdapter(Context context, ArrayList<Employee> employees) {
			mInflater = LayoutInflater.from(context);
			mEmployeeList = employees;
		}

		@SuppressWarnings("unused")
		public ArrayList<String> getSelectedEmployee() {
			for (Employee employee : mEmployeeList) {
				if (employee.ID == null) {

				}
			}

			return mSelectedEmployeeIds;
		}

		@Override
		public int getCount() {
			return mEmployeeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEmployeeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the rows have no stable key of their own.
			return position;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A view is inflated only when none is recycled. The holder keeps the child lookups so
			// that reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.contact_selectable_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_department = (TextView) convertView
						.findViewById(R.id.tv_dept);
				holder.tv_letter = (TextView) convertView
						.findViewById(R.id.pb_item_LetterTag);
				holder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.iv_head);
				holder.cb_select = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Employee emp = mEmployeeList.get(position);
			holder.tv_name.setText(emp.Name);
			holder.tv_department.setText(emp.DeptName);
			// The department named 其他部门 is shown as a blank label.
			if (emp.DeptName.equals("其他部门")) {
				holder.tv_department.setText("");
			} else {
				holder.tv_department.setText(emp.DeptName);
			}

			// 设置选中框点击事件
			holder.cb_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					
					// In share modes the current user's box is forced back to checked and the
					// selection is left alone. A checkbox click has already flipped the state, so
					// isChecked gives the new state.
					if(emp.ID.equals(mEntUserId)&&(mAction!=0)){
						cb.setChecked(true);
					}else{
						if (cb.isChecked()) {
							mSelectedEmployeeIds.add(emp.ID);
							mSelectedEmployees.add(emp);
						} else {
							mSelectedEmployeeIds.remove(emp.ID);
							mSelectedEmployees.remove(emp);
						}

						// 更新完成按钮上的选中人数
						int number = mSelectedEmployeeIds.size();
						if (number > 0) {
							btn_done.setText(new StringBuilder(getResources()
									.getString(R.string.btn_done)).append("(")
									.append(number).append(")").toString());
						} else {
							btn_done.setText(getResources().getString(
									R.string.btn_done));
						}
					}
				}
			});

			// The box is reset first, because a recycled view may still be checked from another
			// row. It is then checked only if this ID is selected.
			holder.cb_select.setChecked(false);
			if (mSelectedEmployeeIds.contains(emp.ID)) {
				holder.cb_select.setChecked(true);
			}
			
			// 获取联系人姓名首拼的大写字母，通过该字母实现联系人分组显示，将汉字转化为拼音
			String firstLetter = firstLetterOf(emp.Name);
			if (position == 0) {
				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(firstLetter);
			} else {
				String firstLetterPre = firstLetterOf(mEmployeeList.get(position-1).Name);
				if(firstLetter.equals(firstLetterPre)){
					holder.tv_letter.setVisibility(View.GONE);
				}else{
					holder.tv_letter.setVisibility(View.VISIBLE);
					holder.tv_letter.setText(firstLetter);
				}
			}

			// 加载头像
			String fixUrl = emp.Avatar.replace('\\', '/');
			String avatarPrefix = WSUrl.getInstance().avatar_URL_Prefix();
			holder.iv_head.setImageUrl(avatarPrefix + fixUrl);

			final CheckBox cb = holder.cb_select;
			// A row click does not flip the box first, so the logic is the reverse of the checkbox
			// listener. A checked box is unchecked and removed. setChecked does not fire the
			// checkbox's click listener, so the count changes once.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
							
					if(emp.ID.equals(mEntUserId)&&(mAction!=0)){
						cb.setChecked(true);
					}else{
						if (cb.isChecked()) {
							mSelectedEmployeeIds.remove(emp.ID);
							mSelectedEmployees.remove(emp);
							cb.setChecked(false);
						} else {
							mSelectedEmployeeIds.add(emp.ID);
							mSelectedEmployees.add(emp);
							cb.setChecked(true);							
						}
						
						
						// 更新完成按钮上的选中人数
						int number = mSelectedEmployeeIds.size();
						if (number > 0) {
							btn_done.setText(new StringBuilder(getResources()
									.getString(R.string.btn_done)).append("(")
									.append(number).append(")").toString());
						} else {
							btn_done.setText(getResources().getString(
									R.string.btn_done));
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches one row's child views between binds of a recycled view.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_department;
		TextView tv_letter;
		SmartImageView iv_head;
		CheckBox cb_select;
	}

	/**
	 * 滚动条的滑动监听器
	 */
	class ScrollBarListener implements
			AlphabetScrollBar.OnTouchBarListener {
		/**
		 * Letters with no entry in mLetterMap are ignored. setSelection puts the first employee
		 * with the letter at the top of the list.
		 */
		@Override
		public void onTouch(String letter) {
			if (mLetterMap.containsKey(letter)) {
				int position = mLetterMap.get(letter);
				/**
				 * 获取字母的position,使联系人列表滚动到该位置 setSelection方法使选定项位于列表视图的顶部
				 */
				lv_contact.setSelection(position);
			}
		}
	}

}
