/*
 * Lists the enterprise's employees sorted by the pinyin of their names, with a letter header at
 * the start of each letter group and an alphabet bar that jumps to those groups. init uses the
 * shared GlobalVar.ENT_EMPLOYEE_LIST when it is non-empty and otherwise fetches in the background.
 * Either way, generateLetterMap sorts that list and builds the letter-to-row map before an adapter
 * is set. The headers and the bar depend on that sorted order. Tapping a row either returns the
 * employee to the caller or loads and opens that employee's info page, depending on the Action
 * extra.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.EmployeeAccess;
import com.cloud.ls.api.EmployeeInfoAccess;
import com.cloud.ls.bean.Employee;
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

public class EnterpriseAddressBookActivity extends BaseActivity {

	private EmployeeInfoAccess mEmployeeInfoAccess = new EmployeeInfoAccess();
	private EmployeeAccess mEmployeeAccess = new EmployeeAccess();

	private ListView lv_contact;
	private TextView tv_letter;
	private Button btn_discussion;
	private AlphabetScrollBar sb_alphabet;

	// 首字母到列表中第一个对应位置的映射
	private HashMap<String, Integer> mLetterMap;
	//所要进行的行为
	private int mAction;
	
	/**
	 * Set in onDestroy so the background fetch's onPostExecute does not touch the views of a
	 * finished activity.
	 */
	private boolean mDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_address_book);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 保证本页面软键盘不会弹起
		initView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// accessEmployeeInfo dismisses the same dialog it showed, even if this field is replaced
		// meanwhile.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void initView() {
		sb_alphabet = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
		tv_letter = (TextView) findViewById(R.id.pb_letter_notice);
		lv_contact = (ListView) findViewById(R.id.pb_listvew);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_discussion = (Button) findViewById(R.id.btn_discussion);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		// 添加加载图
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		sb_alphabet.setTextView(tv_letter);
		sb_alphabet.setOnTouchBarListener(new ScrollBarListener());

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EnterpriseAddressBookActivity.this.finish();
				EnterpriseAddressBookActivity.this.overridePendingTransition(
						R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_discussion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EnterpriseAddressBookActivity.this,DiscussionListActivity.class);
				startActivity(intent);
				EnterpriseAddressBookActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
		});
	}

	private void init() {
		
		// A missing Action extra gives 0, which makes row taps open the employee info page instead
		// of returning a result.
		mAction = getIntent().getIntExtra("Action", 0);
		boolean showGroup = getIntent().getBooleanExtra("ShowGroup", false);
		if(showGroup) {
			btn_discussion.setVisibility(View.VISIBLE);
		}else {
			btn_discussion.setVisibility(View.GONE);
		}
		
		// A null or empty cached list triggers a network fetch, and progress_bar stays visible
		// until it completes. A filled list is shown right away.
		if (GlobalVar.ENT_EMPLOYEE_LIST != null&& GlobalVar.ENT_EMPLOYEE_LIST.size() > 0) {
			generateLetterMap(GlobalVar.ENT_EMPLOYEE_LIST);
			progress_bar.setVisibility(View.GONE);
			lv_contact.setAdapter(new ContactsAdapter(this,GlobalVar.ENT_EMPLOYEE_LIST));
		} else {
			accessEnterpriseAddressBook();
		}
	}

	/**
	 * 排序员工列表,并记录每个首字母第一次出现的位置
	 */
	private void generateLetterMap(ArrayList<Employee> employeeList) {
		// Sorts the list it is given in place, which for both callers is the shared global list,
		// using Employee's natural ordering. It then records the first row of each initial by
		// comparing every row's initial with the previous row's. Initials A, A, B, C, C give A→0,
		// B→2, C→3. A letter only gets a new index when it differs from the row before, so the map
		// is right only when the sort keeps equal initials together.
		mLetterMap = new HashMap<String, Integer>();
		Collections.sort(employeeList);
		int size = employeeList.size();
		for (int i = 0; i < size; i++) {
			String firstLetter = PinyinUtils.getPingYin(employeeList.get(i).Name)
					.substring(0, 1).toUpperCase();
			if (i == 0) {
				mLetterMap.put(firstLetter, i);
			} else {
				String firstLetterPre = PinyinUtils.getPingYin(
						employeeList.get(i - 1).Name).substring(0, 1)
						.toUpperCase();
				if (!firstLetter.equals(firstLetterPre)) {
					mLetterMap.put(firstLetter, i);
				}
			}
		}
	}

	/**
	 * 
	 * @方法名 accessEmployeeInfo
	 * @功能描述 给定id号获取员工信息并打开员工信息页面
	 */
	private void accessEmployeeInfo(final String token, final String emId,
			final String myEmId) {
		
		final CustomProgressDialog progressDialog = mCustomProgressDialog;
		progressDialog.show();
		
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			protected String doInBackground(Object... params) {
				String result = null;
				// Tries up to GlobalVar.TRY_CONNECT_COUNT times and stops at the first non-null
				// response. With a count of 3, count is 0, 1 and 2 on passing checks, so there are
				// three attempts before null is returned.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mEmployeeInfoAccess.access(token, emId, myEmId);
					if (result != null) {
						break;
					}
				}

				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				progressDialog.dismiss();

				// A null result only closes the dialog, with no message. Otherwise the JSON is
				// parsed as an Employee and passed under the "Employee" extra.
				if (result != null) {
					Employee emp = mGson.fromJson(result, Employee.class);
					Intent intent = new Intent(EnterpriseAddressBookActivity.this,EmployeeInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Employee", emp);
					intent.putExtras(bundle);
					startActivity(intent);
					EnterpriseAddressBookActivity.this.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}.execute();
	}


	private void accessEnterpriseAddressBook() {
		new AsyncTask<Object, Void, ArrayList<Employee>>() {
			int count = 0;

			protected ArrayList<Employee> doInBackground(Object... params) {
				ArrayList<Employee> deptList = null;
				// Same bounded retry as accessEmployeeInfo: at most TRY_CONNECT_COUNT calls,
				// ending at the first non-null list.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					deptList = mEmployeeAccess.accessDeptList(mTokenWithDb,mEntId, mEntUserId);
					if (deptList != null) {
						break;
					}
				}

				return deptList;
			}

			protected void onPostExecute(ArrayList<Employee> deptList) {
				super.onPostExecute(deptList);
				
				// All UI work is skipped when the activity was destroyed while the fetch ran.
				if(!mDestroyed) {
					progress_bar.setVisibility(View.GONE);
					if (deptList != null) {
						// Logs, sorts and shows the shared GlobalVar list, not deptList. The
						// returned deptList only decides between showing the list and the failure
						// toast.
						int size = GlobalVar.ENT_EMPLOYEE_LIST.size();
						for (int i=0; i<size; i++) {
							Employee employee = GlobalVar.ENT_EMPLOYEE_LIST.get(i);
							Log.i("Yikuyiliao", "employee.toString()="+employee.toString());
						}
						generateLetterMap(GlobalVar.ENT_EMPLOYEE_LIST);
						lv_contact.setAdapter(new ContactsAdapter(EnterpriseAddressBookActivity.this,
								GlobalVar.ENT_EMPLOYEE_LIST));
					} else {
						Toast.makeText(EnterpriseAddressBookActivity.this,
								getResources().getString(R.string.toast_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}.execute();
	}

	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {

		@Override
		public void onTouch(String letter) {
			// 获取对应首字母的数据
			if (mLetterMap != null && mLetterMap.containsKey(letter)) {
				int position = mLetterMap.get(letter);
				lv_contact.setSelection(position);
			}
		}
	}

	private class ContactsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * The same list object passed in, so the in-place sort in generateLetterMap is what the
		 * rows reflect.
		 */
		private ArrayList<Employee> mEmployeeList;

		public ContactsAdapter(Context context, ArrayList<Employee> employees) {
			this.mInflater = LayoutInflater.from(context);
			this.mEmployeeList = employees;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.contact_item, parent,
						false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.tv_department = (TextView) convertView
						.findViewById(R.id.tv_dept);
				holder.tv_letter = (TextView) convertView
						.findViewById(R.id.pb_item_LetterTag);
				holder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.iv_head);
				holder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
				holder.iv_pc = (ImageView) convertView.findViewById(R.id.iv_pcicon);
				holder.iv = (ImageView) convertView.findViewById(R.id.contact_item_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Employee emp = mEmployeeList.get(position);
			// This extra image is hidden on every row.
			holder.iv.setVisibility(View.GONE);
			holder.tv_name.setText(emp.Name);
			holder.tv_phone.setText(emp.MobilePhone);
			// Employees in the "其他部门" department show an empty department label.
			if (emp.DeptName.equals("其他部门")) {
				holder.tv_department.setText("");
			} else {
				holder.tv_department.setText(emp.DeptName);
			}

			// 显示在线状态图标(电脑,手机)
			if (emp.OnlineType != null) {
				holder.iv_phone.setVisibility(View.GONE);
				holder.iv_pc.setVisibility(View.GONE);
				ArrayList<String> onlineType = emp.OnlineType;
				int size = onlineType.size();
				for (int i = 0; i < size; i++) {
					String type = onlineType.get(i);
					if (type.equals("0") || type.equals("3")) {
						holder.iv_pc.setVisibility(View.VISIBLE);
					}
					if (type.equals("1") || type.equals("2")) {
						holder.iv_phone.setVisibility(View.VISIBLE);
					}
				}
			} else {
				holder.iv_phone.setVisibility(View.GONE);
				holder.iv_pc.setVisibility(View.GONE);
			}

			String firstLetter = PinyinUtils.getPingYin(emp.Name).substring(0, 1).toUpperCase();
			// 显示首字母;
			if (position == 0) {
				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(firstLetter);
			} else {
				String firstLetterPre = PinyinUtils
						.getPingYin(mEmployeeList.get(position - 1).Name).substring(0, 1).toUpperCase();
				if (firstLetter.equals(firstLetterPre)) {
					holder.tv_letter.setVisibility(View.GONE);
				} else {
					holder.tv_letter.setVisibility(View.VISIBLE);
					holder.tv_letter.setText(firstLetter);
				}
			}

			// 加载员工头像; 把"\"替换成"/";
			String fixUrl = emp.Avatar.replace('\\', '/');
			// The avatar URL is the service prefix followed by the slash-normalised relative path.
			String avatarPrefix = WSUrl.getInstance().avatar_URL_Prefix();
			holder.iv_head.setImageUrl(avatarPrefix + fixUrl);

			// The listener is replaced on every bind, so a recycled row acts on the employee it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With a non-zero Action, the tapped employee goes back to the caller with
					// RESULT_OK under the "Employee" extra, and this screen closes.
					if(mAction != 0) {
						//把所选员工返回给调用页面
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("Employee", emp);
						intent.putExtras(bundle);
						EnterpriseAddressBookActivity.this.setResult(RESULT_OK,intent);
						EnterpriseAddressBookActivity.this.finish();
						EnterpriseAddressBookActivity.this.overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
					}else {
						// 请求某个员工的信息;
						accessEmployeeInfo(mTokenWithDb, emp.ID, mEntUserId);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's child views in its tag so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView iv;
		SmartImageView iv_head;
		ImageView iv_pc; // 电脑在线图标;
		ImageView iv_phone; // 手机在线图标;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_department;
		TextView tv_letter;
	}

}
