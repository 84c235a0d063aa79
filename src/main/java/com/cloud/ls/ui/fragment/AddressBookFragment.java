/*
 * Shows an enterprise's address book either as an employee list in a child EmployeeFragment or as
 * a department tree in a ListView, with a breadcrumb bar, a text search and multi-select for
 * choosing people. A load first reads the local database through the handler, then asks the
 * GetDeptAndEmployee_V2 web call for changes since a time kept in SharedPreferences. Both paths
 * end in handler message 88, which passes the employee list to the EmployeeHomeAvtivity host and
 * rebuilds the top level. Department head counts come from showDbData in a fixed order: online
 * states, the name-to-Idx map, direct counts, then recursive totals. Selection lives in the
 * IsSelecte flag of each employee in the host's list, and changes reach other screens through
 * local broadcasts such as update_count.
 */
package com.cloud.ls.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.DeptEmployeeAdapter;
import com.cloud.ls.adapter.EmployeeAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.DeptAndEmployees;
import com.cloud.ls.bean.Depts;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.OnlineTypes;
import com.cloud.ls.bean.v2.Info;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.EmployeeHomeAvtivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.PinyinUtils;
import com.torsavio.util.MThreadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地址薄
 */
public class AddressBookFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
	private EditText searchet;
	private Button btn_select_all;
	private ImageView deletetv;
	public LinearLayout rl_department;
	private Button btn_employee, btn_dept;

	private Button btn_check; // 多选按钮

	private FragmentManager fm;
	private EmployeeFragment employee;
	// 展示全部部门的list
	private ListView addbook_lv;

	// 通过模糊查询显示出来的人员
	private ArrayList<Employees> searchetList = new ArrayList<Employees>();
	// 选人模式：0 为正常显示，大于 0 时从其他界面选人
	private int chooseMode = 0;

	// 存储刷新时获取到所有部门和人员信息
	private DeptAndEmployees mDeptAndEmployees;
	public final int DATA = 3;
	/**
	 * Handler message code for a failure toast; the handler shows it only while the fragment is
	 * added.
	 */
	private final int ERRO = 110;

	private ArrayList<Map<String, Object>> maps;
	/**
	 * Idx of the department whose level is shown. getDeptLevelItems sets it and the tab buttons
	 * reset it to null; while it is set, select-all affects only employees of this department.
	 */
	private String deptId;
	/**
	 * Department name to Idx as a string, built by getDeptAndId. getDeptLevelItems reads it
	 * without a null check, so it must be built before any lookup with a non-null pDept.
	 */
	private HashMap<String, String> names;

	private DBManager db;

	private ArrayList<Depts> deptes;
	private ArrayList<Employees> emps;
	private ArrayList<OnlineTypes> mOnlineTypes;

	private LocalBroadcastManager mBroadcastManager;
	/**
	 * Number of children rl_department has from the layout itself; updateLeftLinear removes every
	 * view past this count.
	 */
	private int linearCount;
	private CustomProgressDialog progressDialog;
	/**
	 * Set from getActivity() when message 88 is handled; search in choose mode, jumpData and
	 * select-all read the selectable employees from it.
	 */
	private EmployeeHomeAvtivity mEAvtivity;
	public DeptEmployeeAdapter deptAdapter;
	private EmployeeAdapter empadapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isChoose sets chooseMode. A value of 2 also shows the select-all and multi-select
		// buttons in initData, and any value above 0 makes search and jumpData use the host's
		// employee list.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("isChoose")) {
				chooseMode = bundle.getInt("isChoose", 0);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_address_book, null);
		// initView must run first, because initData uses progressDialog, addbook_lv and the
		// buttons that initView looks up.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view_title) {
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		RelativeLayout relative = (RelativeLayout) view_title.findViewById(R.id.view_searchbar_fragment_addressbook);

		searchet = (EditText) relative.findViewById(R.id.et_search_txt);
		btn_select_all = (Button) relative.findViewById(R.id.btn_search);
		deletetv = (ImageView) relative.findViewById(R.id.iv_delete_search_txt);
		searchet.setHint(getResources().getString(R.string.addbook_hint));
		btn_check = (Button) view_title.findViewById(R.id.btn_check);

		btn_select_all.setText(getResources().getString(R.string.btn_select_all));
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

		btn_select_all.setOnClickListener(this);
		btn_check.setOnClickListener(this);
		searchet.setOnClickListener(this);
		searchet.addTextChangedListener(this);

		rl_department = (LinearLayout) view_title.findViewById(R.id.rl_department);
		btn_employee = (Button) view_title.findViewById(R.id.btn_employee);
		btn_dept = (Button) view_title.findViewById(R.id.btn_dept);
		btn_employee.setOnClickListener(this);
		btn_dept.setOnClickListener(this);

		addbook_lv = (ListView) view_title.findViewById(R.id.addbook_lv);

		// Taken before any breadcrumb view is added, so it counts only the layout's own children.
		linearCount = rl_department.getChildCount();
		fm = getChildFragmentManager();
		db = DBManager.getInstant(getActivity());

		// Adds the employee tab at once with an empty bundle, so it starts without the
		// mDeptAndEmployees argument that showFragment would pass; after this, showFragment only
		// shows this instance.
		if (employee == null) {
			employee = new EmployeeFragment();
			Bundle bundle = new Bundle();
			employee.setArguments(bundle);
			FragmentTransaction ft = fm.beginTransaction();
			// The department list is hidden so the employee tab is what shows first.
			addbook_lv.setVisibility(View.GONE);
			// 添加显示“人员界面”
			ft.add(R.id.lv_employee_frame, employee, "employee").show(employee);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 数据的初始化
	 */
	private void initData() {
		// Only mode 2 exposes select-all and multi-select; other modes keep the visibility set in
		// the layout.
		if (chooseMode == 2) {
			btn_select_all.setVisibility(View.VISIBLE);
			btn_check.setVisibility(View.VISIBLE);
		}
		// A fresh holder replaces any earlier data before loading starts; showDbData fills it from
		// the database.
		mDeptAndEmployees = new DeptAndEmployees();

		// The key is the enterprise user id, so each user keeps a separate last update time; an
		// empty value leaves updateTime out of the request.
		String lastTime = getLastTimeByLoad(mContext, GlobalVar.getEntUserId());
		addbook_lv.setVisibility(View.GONE);
		GlobalVar.logger.d("lastTime=" + lastTime);
		getEmployeeList(lastTime);
	}

	// 获取拼音
	private void getPinyin(ArrayList<Employees> employeeList) {
		// Sets FirstLetter only for names whose trimmed length is more than one. The value kept is
		// the upper-cased PinyinUtils.getPingYin result for the first character of the untrimmed
		// name. Names of one character or fewer keep their current FirstLetter.
		int size = employeeList.size();
		for (int i = 0; i < size; i++) {
			if (employeeList.get(i).Info.Name.trim().length() > 1) {
				Employees emp = employeeList.get(i);
				String firstStr = emp.Info.Name.substring(0, 1);
				if (firstStr.matches("^[A-Za-z0-9]+$")) {
					emp.Info.FirstLetter = firstStr;
				}
				emp.Info.FirstLetter = PinyinUtils.getPingYin(firstStr).toUpperCase();
			}
		}
	}

	// 获取全拼
	private void getQuanPinyin(ArrayList<Employees> employeeList) {
		// Rebuilds PinYing one character at a time: characters in the regex's CJK ranges become
		// PinyinUtils.getPingYin of that character, and all others are copied. For "A1" followed
		// by one ideograph, the result is "A1" plus that ideograph's pinyin. A null or empty name
		// gets "#", and a name of only spaces passes the check and gets an empty PinYing.
		int size = employeeList.size();
		for (int i = 0; i < size; i++) {
			Employees emp = employeeList.get(i);
			Info info = emp.Info;
			if (info.Name != null && !info.Name.equals("")) {
				String name = info.Name.trim();
				info.PinYing = "";
				for (int j = 0; j < name.length(); j++) {
					String s = name.substring(j, j + 1);
					if (s.matches("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$")) {
						info.PinYing += PinyinUtils.getPingYin(s);
					} else {
						info.PinYing += s;
					}
				}
			} else {
				info.PinYing = "#";
			}
		}
	}

	/**
	 * 所有数据从数据库获取
	 */
	private void showDbData() {
		if (deptes == null) {
			deptes = new ArrayList<Depts>();
		} else {
			deptes.clear();
		}
		deptes = db.initDeptListView();

		if (mDeptAndEmployees == null) {
			mDeptAndEmployees = new DeptAndEmployees();
		}
		mDeptAndEmployees.Depts.clear();
		mDeptAndEmployees.Depts = deptes;

		if (emps == null) {
			emps = new ArrayList<Employees>();
		} else {
			emps.clear();
		}
		emps = db.initEmpolyeeListView();
		GlobalVar.logger.d("------------------------" + emps.size());
		mDeptAndEmployees.Employees.clear();
		mDeptAndEmployees.Employees = emps;
		// Order matters here. getDetpNum writes each department's direct count and getDetpCount
		// then rolls those up into totals. getDeptAndId must rebuild the name map before message
		// 88 calls getDeptLevelItems.
		uptateEmpOnLineType();
		getDeptAndId();
		getDetpNum();
		getDetpCount();
	}

	/**
	 * 获取本地数据或者从服务器获取数据
	 * 
	 * @param lastTime
	 *            上一次更新时间
	 */
	private void getEmployeeList(String lastTime) {
		progressDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", GlobalVar.getTokenWithDb());
		params.put("entID", mEntId);
		// With no stored time, updateTime is omitted; the response handler relies on this, calling
		// with an empty time to reload everything.
		if (lastTime != null && !"".equals(lastTime)) {
			// 保存的时间只有两位年份时补全世纪
			if (lastTime.length() == "15-09-24 15:02:45".length()) {
				String nian = new SimpleDateFormat("yyyy").format(new Date());
				lastTime = nian.substring(0, 2) + lastTime;
			}
			params.put("updateTime", lastTime);
		}
		// The WebApi is final so the error listener can call requestAgain on this same request.
		final WebApi web = new WebApi(params, "GetDeptAndEmployee_V2");
		// The local database is read in a task posted to the main thread. Message 88 then shows
		// the result, so the list shows cached data before the network answers.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				showDbData();
				mHandler.sendEmptyMessage(88);
			}
		});

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GlobalVar.logger.d(response);
				// The dialog is closed before the null check, so a null response shows the toast
				// with no dialog left open.
				progressDialog.cancel();
				if (response != null) {
					// 跟新数据库
					if (isDelete) {
						db.deleteEmplpyeesAndDeptsByEntId();
						isDelete = false;
					}
					DeptAndEmployees deptAndEmployees = mGson.fromJson(response.toString(),
							DeptAndEmployees.class);
					// A fresh list replaces the previous online states on every response;
					// uptateEmpOnLineType applies it further down.
					mOnlineTypes = new ArrayList<OnlineTypes>();
					for (int i = 0; i < deptAndEmployees.OnlineTypes.size(); i++) {
						mOnlineTypes.add(deptAndEmployees.OnlineTypes.get(i));
					}
					// With no changed departments or employees, the local employee count is
					// compared with the server's EmployeeNum. If they match, the stored time is
					// saved. If not, for example 40 local against 42 on the server, the stored
					// time is cleared, isDelete is set and a full request is started with an empty
					// time.
					if (deptAndEmployees.Depts.size() <= 0 && deptAndEmployees.Employees.size() <= 0) {
						int count = db.getEmplpyeeCountByEntId();
						GlobalVar.logger.d("count=" + count);
						if (count == deptAndEmployees.EmployeeNum) {
							setLastTimeByLoad(mContext, GlobalVar.getEntUserId(), mDeptAndEmployees.UpdateTime);
						} else {
							// 更新前删除所有
							setLastTimeByLoad(mContext, GlobalVar.getEntUserId(), "");
							isDelete = true;
							// This starts a new request with its own listeners and does not wait
							// for it, so the remaining code for this response still runs.
							getEmployeeList("");
						}
						// 最后更新时间
						setLastTimeByLoad(mContext, GlobalVar.getEntUserId(), mDeptAndEmployees.UpdateTime);
					} else {
						// For changed data, pinyin is filled on the response's employees before
						// db.updateLocalDatabase stores them. getDetpNum, getDetpCount and
						// getPinyin run on the lists held before this response, and showDbData
						// then reloads deptes and emps and recomputes the counts from the
						// database.
						getQuanPinyin(deptAndEmployees.Employees);
						getDetpNum();
						getDetpCount();
						getPinyin(emps);
						// 将Info数据存待数据库中
						db.updateLocalDatabase(deptAndEmployees);
						// 从数据库重新获取部门和人员信息
						showDbData();
					}
					uptateEmpOnLineType();// 更新人员的在线状态
					// The 500 ms delay lets message 88 rebuild the views from the refreshed lists.
					// Message 88 was also sent after the local read, so on a response the views
					// are built a second time.
					mHandler.sendEmptyMessageDelayed(88, 500);
				} else {
					toastMsg("更新失败");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The error count belongs to one request, because each getEmployeeList call creates a
			// new listener.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("wwy", "error=" + error.getMessage());
				// With the post-increment, a retry happens while the count before the increment is
				// at most TRY_CONNECT_COUNT. With a value of 3, the errors seen at counts 0 to 3
				// retry, four retries in all, and the fifth error shows the toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					toastMsg("更新失败");
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(listener, errorListener);
	}

	/**
	 * Set when the server count and the local count disagree; the next non-null response wipes the
	 * local enterprise data and resets it to false.
	 */
	private boolean isDelete = false;

	/**
	 * Maps department name to Idx for the breadcrumb lookups in getDeptLevelItems(). If two departments share a
	 * name, the later one in deptes wins.
	 */
	private void getDeptAndId() {
		if (deptes != null) {
			// A new map is built on each call, so names from an earlier list are dropped; with
			// deptes null, the old map stays.
			names = new HashMap<String, String>();
			for (int i = 0; i < deptes.size(); i++) {
				Depts dept = deptes.get(i);
				names.put(dept.Info.Name, String.valueOf(dept.Info.Idx));
			}
		}
	}

	// 更新状态
	private void uptateEmpOnLineType() {
		// Nested scan: every online entry is checked for each employee, so when several entries
		// share one Idx, the last in mOnlineTypes wins. Nothing changes until online states have
		// arrived from a response.
		if (mOnlineTypes != null && mOnlineTypes.size() > 0 && emps != null) {
			for (int i = 0; i < emps.size(); i++) {
				Employees emp = emps.get(i);
				for (int j = 0; j < mOnlineTypes.size(); j++) {
					OnlineTypes online = mOnlineTypes.get(j);
					if (emp.Info.Idx == online.Idx) {
						emp.Info.OnlineType = online.OnlineType;
					}
				}
			}
		}
	}

	// 设置每个部门对应的员工人数
	private void getDetpNum() {
		if (deptes != null && emps != null) {
			for (int i = 0; i < deptes.size(); i++) {
				Depts dept = deptes.get(i);
				int count = 0;
				String idx = String.valueOf(dept.Info.Idx);
				for (int j = 0; j < emps.size(); j++) {
					Employees emp = emps.get(j);
					// Counts only employees with UserTag 0. DeptIdx is a comma-separated list, so
					// an employee with "3,5" adds one to department 3 and one to department 5, and
					// an id repeated in the list is counted each time it appears.
					if (emp.Info.UserTag == 0) {
						String DeptIdx = emp.Info.DeptIdx;

						if (DeptIdx != null) {
							String[] s = DeptIdx.split(",");
							for (int k = 0; k < s.length; k++) {
								if (idx.equals(s[k])) {
									count++;
								}
							}
						}
					}
				}
				// This is the direct count; getDetpCount later overwrites it with the total that
				// includes sub-departments.
				dept.Info.Number_of_employee = count;
			}
		}
	}

	/**
	 * 获取各个部门以及子部门的Count
	 */
	private void getDetpCount() {
		// All totals are gathered into counts before any is written back, so each getCount call
		// reads direct counts only; writing inside the first loop would let a parent add a child's
		// already rolled-up total. Example: department 1 with 2 direct, child 4 with 3 and
		// grandchild 7 with 1 gives totals 6, 4 and 1. deptes must be non-null here, since its
		// size is read without a check.
		int[] counts = new int[deptes.size()];
		for (int i = 0; i < deptes.size(); i++) {
			Depts de = deptes.get(i);
			counts[i] = getCount(de);
		}
		for (int i = 0; i < counts.length; i++) {
			// Writes by index into mDeptAndEmployees.Depts, which lines up with deptes after
			// showDbData, because showDbData assigns the same list to both fields.
			mDeptAndEmployees.Depts.get(i).Info.Number_of_employee = counts[i];
		}
	}

	/**
	 * 递归获取各个部门的Count
	 * 
	 * @param depts
	 * @return
	 */
	private int getCount(Depts depts) {
		// Adds the totals of each department whose PDeptIdx equals this department's Idx as a
		// string, walking down the tree depth first with a full scan at each node. The parent
		// links must form a tree, because the recursion follows them with no record of the
		// departments already visited.
		int count = depts.Info.Number_of_employee;
		for (int i = 0; i < deptes.size(); i++) {
			Depts dept = deptes.get(i);
			if (dept.Info.PDeptIdx != null) {
				if (String.valueOf(depts.Info.Idx).equals(dept.Info.PDeptIdx)) {
					count += getCount(dept);
				}
			}
		}
		return count;
	}

	/**
	 * Builds one level of the tree view as maps with a single key: "dept" for a department or "em"
	 * for an employee. With pDept null, it returns the top-level departments, those with PDeptIdx
	 * null or "0", and no employees. Otherwise pDept is a department name resolved through names.
	 * The result is then its child departments, found by that Idx, followed by the employees with
	 * UserTag 0 whose DeptIdx list holds id. An unknown name gives an empty list. The resolved Idx
	 * is also stored in deptId for select-all.
	 */
	public ArrayList<Map<String, Object>> getDeptLevelItems(String pDept, ArrayList<Depts> deptes,
			ArrayList<Employees> emps, String id) {
		ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		if (pDept == null) {
			for (int i = 0; i < deptes.size(); i++) {
				Depts dept = deptes.get(i);
				if (dept.Info.PDeptIdx == null || "0".equals(dept.Info.PDeptIdx)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("dept", dept);
					datas.add(map);
				}
			}
		} else {
			if (names.containsKey(pDept)) {
				deptId = names.get(pDept);
				for (int i = 0; i < deptes.size(); i++) {
					Depts dept = deptes.get(i);
					if (dept.Info.PDeptIdx != null) {
						if (names.get(pDept).equals(dept.Info.PDeptIdx)) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("dept", dept);
							datas.add(map);
						}
					}
				}
				for (int i = 0; i < emps.size(); i++) {
					Employees em = emps.get(i);
					if (em.Info.UserTag == 0) {
						String emIdx = em.Info.DeptIdx;
						if (emIdx != null) {
							String[] s = emIdx.split(",");
							for (int j = 0; j < s.length; j++) {
								// id is null-checked here, so a null id yields only the child
								// departments.
								if (id != null && id.equals(s[j])) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("em", em);
									datas.add(map);
								}
							}
						}
					}
				}
			}
		}
		return datas;
	}

	/**
	 * Replaces the list adapter with a DeptEmployeeAdapter over map; its click listener drives the
	 * breadcrumb navigation. Each department click loads that level and appends a breadcrumb view
	 * tagged with the department's num. Clicking a breadcrumb trims the bar back to it and reloads
	 * its level from the tag.
	 */
	private void setAdapter(final ArrayList<Map<String, Object>> map) {
		deptAdapter = new DeptEmployeeAdapter(getActivity(), map, chooseMode);
		deptAdapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// 点击部门名称
				DeptEmployeeAdapter.ViewHolder viewHolder = (DeptEmployeeAdapter.ViewHolder) v.getTag();
				// The row's title text is the department name that getDeptLevelItems resolves
				// through names.
				String deparName = viewHolder.tv1.getText().toString();
				// 创建动态的textview
				final View tView = LayoutInflater.from(getActivity()).inflate(R.layout.item_testview, null);
				final TextView tv = (TextView) tView.findViewById(R.id.item_tv_tv);
				tv.setText(deparName);
				// The tag keeps the department id so that a later breadcrumb click can pass it
				// back as getDeptLevelItems' id argument.
				tView.setTag(viewHolder.num);
				tView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击左边部门显示部门数据
						String depname = tv.getText().toString();
						// Removes every view after the clicked one: with 5 children and the click
						// at index 2, the inner loop removes index 3 five minus two minus one,
						// that is 2, times. Clicking the last breadcrumb returns without
						// reloading.
						int num = rl_department.getChildCount();
						for (int i = 0; i < num; i++) {
							if (rl_department.getChildAt(i) == tView) {
								if (num - i == 1) {
									return;
								} else {
									for (int j = 0; j < num - i - 1; j++) {
										rl_department.removeViewAt(i + 1);
										// With i above 1, the clicked crumb becomes the last one
										// and its arrow is hidden.
										if (i > 1) {
											View views = rl_department.getChildAt(i);
											views.findViewById(R.id.item_tv_im).setVisibility(View.GONE);
										}
									}
									break;
								}
							}
						}
						if (deptes != null && emps != null) {
							ArrayList<Map<String, Object>> map = getDeptLevelItems(depname, deptes, emps,
									(String) v.getTag());
							setAdapter(map);
						}
					}
				});
				if (deptes != null && emps != null) {
					ArrayList<Map<String, Object>> map = getDeptLevelItems(deparName, deptes, emps,
							viewHolder.num);
					setAdapter(map);
				}
				// The crumb that was last gets its arrow shown, then the new crumb is appended
				// with its arrow hidden; indexes 0 and 1 keep their arrows as they are.
				int oldNum = rl_department.getChildCount() - 1;
				if (oldNum > 1) {
					View view = rl_department.getChildAt(oldNum);
					view.findViewById(R.id.item_tv_im).setVisibility(View.VISIBLE);
				}
				tView.findViewById(R.id.item_tv_im).setVisibility(View.GONE);
				rl_department.addView(tView);
			}
		});
		deptAdapter.notifyDataSetChanged();
		addbook_lv.setAdapter(deptAdapter);
	}

	// 收到选择改变的通知时刷新部门列表
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered by jumpData only when the host has a share type above 0; it redraws the
			// department list so changed IsSelecte flags show.
			if (deptAdapter != null) {
				deptAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 来自其他界面选人
	 */
	private void jumpData() {
		// 跳转到该页面的数据
		if (chooseMode > 0 && emps != null) {
			// Marks preselected people in the host's employee list from the first source the host
			// provides, checked in this order: an id list, attendees matched by EeID, a single
			// employee whose isSelected is copied, a group's employee list, a plain employee list,
			// a new group that selects the current user, then getIDs. Only the first non-null
			// source is applied.
			if (mEAvtivity.getArrayList() != null) {
				ArrayList<String> array = mEAvtivity.getArrayList();
				int len = mEAvtivity.getmEmployees().size();
				for (int i = 0; i < len; i++) {
					String id = mEAvtivity.getmEmployees().get(i).Info.ID;
					for (int j = 0; j < array.size(); j++) {
						if (array.get(j).equals(id)) {
							mEAvtivity.getmEmployees().get(i).Info.IsSelecte = true;
						}
					}
				}
			} else if (mEAvtivity.getAttendeeList() != null) {
				ArrayList<Attendee> attendees = mEAvtivity.getAttendeeList();
				int len = mEAvtivity.getmEmployees().size();
				for (int i = 0; i < len; i++) {
					String id = mEAvtivity.getmEmployees().get(i).Info.ID;
					for (int j = 0; j < attendees.size(); j++) {
						Attendee attendee = attendees.get(j);
						if (attendee.EeID.equals(id)) {
							mEAvtivity.getmEmployees().get(i).Info.IsSelecte = true;
						}
					}
				}
			} else if (mEAvtivity.getEm() != null) {
				for (int i = 0; i < mEAvtivity.getmEmployees().size(); i++) {
					String id = mEAvtivity.getmEmployees().get(i).Info.ID;
					if (mEAvtivity.getEm().ID.equals(id)) {
						mEAvtivity.getmEmployees().get(i).Info.IsSelecte = mEAvtivity.getEm().isSelected;
					}
				}
			} else if (mEAvtivity.isCreatGroup != null && mEAvtivity.getEmList() != null) {// 创建群组
				for (int i = 0; i < mEAvtivity.getmEmployees().size(); i++) {
					String id = mEAvtivity.getmEmployees().get(i).Info.ID;
					for (int j = 0; j < mEAvtivity.getEmList().size(); j++) {
						if (mEAvtivity.getEmList().get(j).ID.equals(id)) {
							mEAvtivity.getmEmployees().get(i).Info.IsSelecte = true;
						}
					}
				}
				// The employee-list branches and the self-selection branch broadcast update_count
				// so that listeners recount the selection.
				Intent intent = new Intent();
				intent.setAction("update_count");
				mBroadcastManager.sendBroadcast(intent);

			} else if (mEAvtivity.getEmList() != null) {
				for (int i = 0; i < mEAvtivity.getmEmployees().size(); i++) {
					String id = mEAvtivity.getmEmployees().get(i).Info.ID;
					for (int j = 0; j < mEAvtivity.getEmList().size(); j++) {
						if (mEAvtivity.getEmList().get(j).ID.equals(id)) {
							mEAvtivity.getmEmployees().get(i).Info.IsSelecte = true;
						}
					}
				}
				Intent intent = new Intent();
				intent.setAction("update_count");
				mBroadcastManager.sendBroadcast(intent);

			} else if (mEAvtivity.isCreatGroup != null) {// 群组设置默认选择自己
				for (int i = 0; i < mEAvtivity.getmEmployees().size(); i++) {
					String id = mEAvtivity.getmEmployees().get(i).Info.ID;
					if (id.equals(GlobalVar.getEntUserId())) {
						mEAvtivity.getmEmployees().get(i).Info.IsSelecte = true;
						// 发送广播,更新人数
						Intent intent = new Intent();
						intent.setAction("update_count");
						LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
						manager.sendBroadcast(intent);
					}
				}
			} else if (mEAvtivity.getIDs() != null) {
				ArrayList<String> array = mEAvtivity.getIDs();
				for (Iterator<Employees> sListIterator = mEAvtivity.getmEmployees().iterator(); sListIterator
						.hasNext();) {
					Employees emp = sListIterator.next();
					for (int i = 0; i < array.size(); i++) {
						if (array.get(i).equals(emp.Info.ID)) {
							emp.Info.IsSelecte = true;
						}
					}
				}
			}
			// emps now refers to the host's list, so later level builds and searches in normal
			// mode use the same objects whose IsSelecte flags were set.
			emps = mEAvtivity.getmEmployees();
			// 分享时注册选择改变的通知
			if (mEAvtivity.getShareType() > 0) {
				IntentFilter filter = new IntentFilter();
				// The receiver listens for the action "aaaaaa"; onDestroy unregisters it.
				filter.addAction("aaaaaa");
				mBroadcastManager.registerReceiver(mReceiver, filter);
			}
		}
	}

	/**
	 * 显示默认的人员碎片
	 * 
	 * @param mdeptAndEmployees
	 */
	private void showFragment(DeptAndEmployees mdeptAndEmployees) {
		// Creates the employee tab only if none exists, passing chooseMode and the loaded data as
		// arguments; otherwise the existing instance is shown.
		if (employee == null) {
			employee = new EmployeeFragment();
			Bundle bundle = new Bundle();

			if (chooseMode != 0)
				bundle.putInt("isChoose", chooseMode);
			bundle.putSerializable("mDeptAndEmployees", mdeptAndEmployees);
			employee.setArguments(bundle);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.lv_employee_frame, employee, "employee");
			ft.commitAllowingStateLoss();
		}
		if (!employee.isDetached()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.show(employee);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * For the department tab, hides the employee fragment and rebuilds the top level, which resets
	 * the list to the root whatever level was shown before.
	 */
	private void showAdapter() {
		if (employee != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(employee);
			ft.commitAllowingStateLoss();
		}
		addbook_lv.setVisibility(View.VISIBLE);
		maps = getDeptLevelItems(null, deptes, emps, null);
		setAdapter(maps);
	}

	/**
	 * True while the employee tab is active and false for the department tab; an emptied search
	 * uses it to return to the matching view.
	 */
	private boolean isBtn = true;

	/** 清空addbookView里面多出来的textview **/

	private void updateLeftLinear() {
		// Removes every breadcrumb added after the layout's own children: with linearCount 2 and 5
		// children, index 2 is removed three times.
		int num = rl_department.getChildCount() - linearCount;
		if (rl_department.getChildCount() > linearCount) {
			for (int i = 0; i < num; i++) {
				rl_department.removeViewAt(linearCount);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击多选按钮
		case R.id.btn_check: {
			// The breadcrumbs are cleared first on the check and tab buttons, since the view they
			// describe is about to change.
			updateLeftLinear();
			if (isCheck) {
				isCheck = false;
				btn_check.setBackgroundColor(getResources().getColor(R.color.addbook_background));
				btn_check.setTextColor(Color.parseColor("#030d2f"));
			} else {
				isCheck = true;
				btn_check.setTextColor(Color.parseColor("#ffffff"));
				btn_check.setBackgroundResource(R.drawable.title_normal_page_bg);
			}
			// The new isCheck value is broadcast twice, under UPDATE_VISIBILITY and under
			// update_count, both with the same extra.
			Intent intent = new Intent();
			intent.setAction("UPDATE_VISIBILITY");
			intent.putExtra("isCheck", isCheck);
			mBroadcastManager.sendBroadcast(intent);
			Intent intent3 = new Intent();
			intent3.setAction("update_count");
			intent3.putExtra("isCheck", isCheck);
			mBroadcastManager.sendBroadcast(intent3);
			break;
		}
		// 点击人员按钮
		case R.id.btn_employee:
			updateLeftLinear();
			isBtn = true;
			// Clearing deptId makes select-all apply to every employee again.
			deptId = null;
			btn_employee.setBackgroundResource(R.drawable.title_normal_page_bg);
			btn_dept.setBackgroundColor(getResources().getColor(R.color.addbook_background));
			btn_dept.setTextColor(Color.parseColor("#030d2f"));
			btn_employee.setTextColor(Color.parseColor("#ffffff"));
			addbook_lv.setVisibility(View.GONE);
			if (mDeptAndEmployees != null) {
				showFragment(mDeptAndEmployees);
			} else {
				// While mDeptAndEmployees is null, the handler retries this every second until it
				// is set.
				mHandler.sendEmptyMessageDelayed(EMPLOYEEFRAGMENT, 1000);
			}
			break;
		// 点击部门按钮
		case R.id.btn_dept:
			updateLeftLinear();
			isBtn = false;
			deptId = null;
			btn_dept.setBackgroundResource(R.drawable.title_normal_page_bg);
			btn_employee.setBackgroundColor(getResources().getColor(R.color.addbook_background));

			btn_dept.setTextColor(Color.parseColor("#ffffff"));
			btn_employee.setTextColor(Color.parseColor("#030d2f"));
			if (mDeptAndEmployees != null) {
				showAdapter();
			} else {
				mHandler.sendEmptyMessageDelayed(ADDBOOKFRAGMENT, 1000);
			}
			break;
		// 点击全选按钮
		case R.id.btn_search: {
			// Unselect: without getIDs, employees in deptId's department are cleared, or everyone
			// when deptId is null. In group creation, the current user is then set back to
			// selected. With getIDs, only employees outside that list are cleared.
			if (isCheckAll) {
				isCheckAll = false;
				for (int i = 0; i < mEAvtivity.getmEmployees().size(); i++) {
					if (mEAvtivity.getIDs() == null) {
						if (deptId != null) {
							// An employee without DeptIdx matches no department.
							String[] str = mEAvtivity.getmEmployees().get(i).Info.DeptIdx == null ? new String[0]
									: mEAvtivity.getmEmployees().get(i).Info.DeptIdx.split(",");
							for (int j = 0; j < str.length; j++) {
								if (deptId.equals(str[j])) {
									mEAvtivity.getmEmployees().get(i).Info.IsSelecte = false;
								}
							}
						} else {
							mEAvtivity.getmEmployees().get(i).Info.IsSelecte = false;
						}
					}
					if (mEAvtivity.isCreatGroup != null
							&& GlobalVar.getEntUserId().equals(mEAvtivity.getmEmployees().get(i).Info.ID)) {
						mEAvtivity.getmEmployees().get(i).Info.IsSelecte = true;
					}
					if (mEAvtivity.getIDs() != null
							&& !mEAvtivity.getIDs().contains(mEAvtivity.getmEmployees().get(i).Info.ID)) {
						mEAvtivity.getmEmployees().get(i).Info.IsSelecte = false;
					}
				}
			} else {
				// Select: marks the employees listed under deptId, or everyone when no department
				// is open; getIDs plays no part here.
				isCheckAll = true;
				for (int i = 0; i < mEAvtivity.getmEmployees().size(); i++) {
					if (deptId != null) {
						String[] str = mEAvtivity.getmEmployees().get(i).Info.DeptIdx == null ? new String[0]
								: mEAvtivity.getmEmployees().get(i).Info.DeptIdx.split(",");
						for (int j = 0; j < str.length; j++) {
							if (deptId.equals(str[j])) {
								mEAvtivity.getmEmployees().get(i).Info.IsSelecte = true;
							}
						}
					} else {
						mEAvtivity.getmEmployees().get(i).Info.IsSelecte = true;
					}
				}
			}
			// deptAdapter must exist by now; it is created when message 88 is handled. The same
			// Intent is sent twice, with its action switched from update_adapter to update_count.
			deptAdapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.setAction("update_adapter");
			mBroadcastManager.sendBroadcast(intent);
			intent.setAction("update_count");
			mBroadcastManager.sendBroadcast(intent);
			break;
		}

		default:
			break;
		}
	}

	private boolean isCheckAll = false;
	public boolean isCheck = false;

	/**
	 * Handler codes for the tab polls; each one re-posts itself every 1000 ms until
	 * mDeptAndEmployees is non-null.
	 */
	private static final int ADDBOOKFRAGMENT = 12;
	private static final int EMPLOYEEFRAGMENT = 10;
	/**
	 * Built with no looper argument, so it runs on the thread that creates the fragment;
	 * getEmployeeList posts the database read here too.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 显示listView
			case (ADDBOOKFRAGMENT):
				if (mDeptAndEmployees != null) {
					showAdapter();
				} else {
					mHandler.sendEmptyMessageDelayed(ADDBOOKFRAGMENT, 1000);
				}
				break;
			// 显示人员Fragment
			case (EMPLOYEEFRAGMENT):
				if (mDeptAndEmployees != null) {
					showFragment(mDeptAndEmployees);
				} else {
					mHandler.sendEmptyMessageDelayed(EMPLOYEEFRAGMENT, 1000);
				}
				break;
			case ERRO:
				// isAdded guards getActivity and getResources once the fragment has left its
				// activity.
				if (isAdded()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
					progressDialog.cancel();
				}
				break;
			// Message 88 ends each load step. It hands emps to the host, shows the top department
			// level, applies preselection in jumpData, then broadcasts updatedata with the
			// employee list and chooseMode. Both dialog calls close the progress dialog that
			// getEmployeeList opened.
			case 88:
				mEAvtivity = (EmployeeHomeAvtivity) getActivity();
				// When the fragment is detached, getActivity is null and the whole step is
				// skipped.
				if (mEAvtivity != null) {
					if (emps != null) {
						mEAvtivity.setmEmployees(emps);
					}

					maps = getDeptLevelItems(null, deptes, emps, null);
					progressDialog.dismiss();
					setAdapter(maps);
					jumpData();
					Intent intent = new Intent();
					intent.setAction("updatedata");
					intent.putExtra("ArrayListEmployees", emps);
					GlobalVar.logger.d("-----------------" + emps.size());

					intent.putExtra("isChoose", chooseMode);
					mBroadcastManager.sendBroadcast(intent);
					progressDialog.cancel();
				}
				break;
			}
		}
	};

	/**
	 * A null time stores the current time as "yy-MM-dd HH:mm:ss", with HH as hour 0 to 23. An
	 * empty string makes the next load request the full list.
	 */
	public static void setLastTimeByLoad(Context context, String timeKey, String lastTime) {
		if (lastTime == null) {
			long time = System.currentTimeMillis();
			lastTime = DateFormat.format("yy-MM-dd HH:mm:ss", time).toString();
		}
		// Values are kept in the private update_emp_time preferences file; commit writes
		// synchronously before it returns.
		SharedPreferences sharedPreferences = context.getSharedPreferences("update_emp_time",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(timeKey, lastTime);
		editor.commit();
	}

	public static String getLastTimeByLoad(Context context, String timeKey) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("update_emp_time",
				Context.MODE_PRIVATE);
		// Returns "" when no time is stored, which makes getEmployeeList omit updateTime.
		return sharedPreferences.getString(timeKey, "");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 拿到所有人员的名字去模糊查询
		String str = s.toString();
		// In choose mode the host's list is searched, returning early until message 88 has set
		// mEAvtivity; otherwise emps is searched. Any change hides the employee fragment and binds
		// an EmployeeAdapter to searchetList, which is cleared and refilled in place so that the
		// adapter sees the new matches.
		ArrayList<Employees> mEmps;
		if (chooseMode > 0) {
			if (mEAvtivity == null) {
				return;
			}
			mEmps = mEAvtivity.getmEmployees();
		} else {
			mEmps = emps;
		}

		if (str != null) {
			addbook_lv.setVisibility(View.VISIBLE);
			addbook_lv.setAdapter(null);
			empadapter = new EmployeeAdapter(getActivity(), searchetList, null, chooseMode);
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(employee);
			ft.commitAllowingStateLoss();
			addbook_lv.setAdapter(empadapter);
			if (str.length() != 0) {
				searchetList.clear();
				// 筛选符合要求的Employees并添加到searchetList中
				for (int i = 0; i < mEmps.size(); i++) {
					Employees emp = mEmps.get(i);
					String name = emp.Info.Name.trim();
					String phone = emp.Info.MobilePhone;
					if (phone == null) {
						phone = "";
					}
					String jianpin = "";
					String pingying = "";
					// Full pinyin and initials are built only when the whole trimmed name is in
					// the CJK ranges; mixed names are matched on name and phone alone.
					if (name.matches("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$")) {
						pingying = PinyinUtils.getPingYin(name);
						char[] chars = name.toCharArray();
						for (char c : chars) {
							jianpin += (PinyinUtils.getFirstSpell(String.valueOf(c)));
						}
					}
					StringBuffer sb = new StringBuffer();
					sb.append(name).append(phone).append(pingying).append(jianpin);
					// A plain indexOf over name, phone, pinyin and initials joined together, so
					// the test is case-sensitive and can match across a join, such as the end of
					// the name plus the start of the phone.
					if (sb.toString().indexOf(str) != -1) {
						searchetList.add(emp);
					}
				}
				empadapter.notifyDataSetChanged();

			} else {
				// 判断点击按钮是人员按钮还是部门按钮
				if (isBtn) {
					addbook_lv.setVisibility(View.GONE);
					showFragment(mDeptAndEmployees);
				} else {
					addbook_lv.setVisibility(View.VISIBLE);
					showAdapter();
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops references to the loaded data and adapters, then unregisters mReceiver from the
		// local broadcast manager.
		mOnlineTypes = null;
		names = null;
		empadapter = null;
		employee = null;
		searchetList = null;
		deptes = null;
		deptAdapter = null;
		mDeptAndEmployees = null;
		mBroadcastManager.unregisterReceiver(mReceiver);
		System.gc();
	}
}
