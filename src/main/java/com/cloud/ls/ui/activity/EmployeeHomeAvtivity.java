/*
 * Lets the user pick employees from an address-book fragment and then, depending on the launching
 * intent, share with them, add them to a discussion, create or update a group, or return them as
 * the activity result. init reads the intent extras that select the mode and the preselected
 * people, and initView sets the confirm label, registers the local broadcast receiver and adds the
 * fragment. Once setmEmployees supplies the full list, selection lives in each entry's
 * Info.IsSelecte flag. "update_count" broadcasts rebuild the horizontal strip of selected people
 * from those flags, and the Handler marks preselected IDs once the list exists. onClick on the
 * confirm button reads isCreatGroup, Discussion and shareType to choose which upload or result
 * path runs.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.HorizontalAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.fragment.AddressBookFragment;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.EmployeesToEmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick handles the back, confirm and group buttons
 * by switching on the view ID.
 */
public class EmployeeHomeAvtivity extends BaseFragmentActivity implements View.OnClickListener {
	private Button btn_back;
	private TextView tv_employee_page;
	private TextView tv_contact_page;
	private FragmentManager fm;
	private AddressBookFragment addresBooks;
	private Button btn_group;
	private RecyclerView rv_image;
	private HorizontalAdapter horizontalAdapter;
	private LocalBroadcastManager mBroadcastManager;
	public final String KEY_NAME = "LastTimeByEmployee";
	private Button ok;
	/**
	 * Comes from the "isChoose" extra: any value above 0 hides the group button and contacts tab,
	 * and 2 also shows the confirm button and the selection strip.
	 */
	private int chooseType = 0;
	/**
	 * The full employee list whose Info.IsSelecte flags hold the current selection; it stays null
	 * until setmEmployees is called, and the receiver, the handler and the confirm button all wait
	 * on it.
	 */
	private ArrayList<Employees> mEmployees;

	public ArrayList<Employees> getmEmployees() {
		return mEmployees;
	}

	public void setmEmployees(ArrayList<Employees> mEmployees) {
		this.mEmployees = mEmployees;
	}

	/**
	 * Set in onDestroy; it stops the handler's 300 ms re-post loop and is reported by
	 * hasDestroyed.
	 */
	private boolean mDestroyed = false;
	/**
	 * A value above 0 means share mode: initView loads the existing viewers and confirm uploads
	 * the selection with this type.
	 */
	private int shareType = 0;
	/**
	 * True only when chooseType is 2; otherwise showAdapter does nothing, so the strip never gets
	 * an adapter.
	 */
	private boolean isShowAdapter = false;
	private ArrayList<Employee> emList;
	private ArrayList<String> arrayList;
	/**
	 * IDs in this list can be deselected but are never removed from the strip, either by the
	 * receiver or by tapping the strip.
	 */
	private ArrayList<String> IDs;
	/**
	 * When non-null the confirm button goes to createGroup, and the current user cannot be removed
	 * from the strip; the value "update" returns the members as a result instead of opening
	 * DiscussionCreateActivity.
	 */
	public  String isCreatGroup;
	/**
	 * Selected employees shown in the strip; the same list object is handed to HorizontalAdapter,
	 * so each edit here is paired with an addData or removeData call on the adapter.
	 */
	private ArrayList<Employees> horizontalEmployees;

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public ArrayList<Employee> getEmList() {
		return emList;
	}

	public void setEmList(ArrayList<Employee> emList) {
		this.emList = emList;
	}

	public Employee getEm() {
		return em;
	}

	public void setEm(Employee em) {
		this.em = em;
	}

	private Employee em;
	/**
	 * Discussion ID; when it is set and isCreatGroup is null, confirm adds the selected people to
	 * this discussion.
	 */
	private String Discussion;

	public String getDiscussion() {
		return Discussion;
	}

	public void setDiscussion(String discussion) {
		Discussion = discussion;
	}

	public ArrayList<Attendee> getAttendeeList() {
		return attendeeList;
	}

	public void setAttendeeList(ArrayList<Attendee> attendeeList) {
		this.attendeeList = attendeeList;
	}

	private ArrayList<Attendee> attendeeList;

	public ArrayList<String> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<String> arrayList) {
		this.arrayList = arrayList;
	}

	public ArrayList<String> getIDs() {
		return IDs;
	}

	public void setIDs(ArrayList<String> iDs) {
		IDs = iDs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_home);
		// The dialog must exist before initView, because getViewers and the upload methods reach
		// it through the network callbacks.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		init();
		initView();

	}

	/**
	 * A missing extra leaves its field null or 0; the serializable extras are cast without checks,
	 * so a list of another type fails only later, when its elements are used.
	 */
	private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			chooseType = intent.getIntExtra("isChoose", 0);
			isCreatGroup=intent.getStringExtra("isCreatGroup");
			setEmList((ArrayList<Employee>) intent
					.getSerializableExtra("EmployeeList"));
			setEm((Employee) intent.getSerializableExtra("Employee"));
			setShareType(intent.getIntExtra("shareType", 0));
			setDiscussion(intent.getStringExtra("Discussion"));
			setAttendeeList((ArrayList<Attendee>) intent
					.getSerializableExtra("attendeeList"));
			setArrayList(intent.getStringArrayListExtra("arrayList"));
			setIDs(intent.getStringArrayListExtra("IDs"));
		}
	}

	private void initView() {
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("update_count");
		iFilter.addAction("UPDATE_VISIBILITY");
		// Registered here and unregistered in onDestroy, so "update_count" and "UPDATE_VISIBILITY"
		// are only handled while the activity is alive.
		mBroadcastManager.registerReceiver(mReceiver, iFilter);
		rv_image = (RecyclerView) findViewById(R.id.rv_image);
		rv_image.setVisibility(View.GONE);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_employee_page = (TextView) findViewById(R.id.tv_employee_page);
		tv_contact_page = (TextView) findViewById(R.id.tv_contact_page);
		tv_employee_page.setOnClickListener(this);
		tv_contact_page.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_group = (Button) findViewById(R.id.bt_contact_group);
		fm = getSupportFragmentManager();
		addresBooks = new AddressBookFragment();
		ok = (Button) findViewById(R.id.tv_contact_ok);
		rv_image.setHasFixedSize(true);
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				this);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_image.setLayoutManager(mLayoutManager);
		if (chooseType > 0) {
			btn_group.setVisibility(View.GONE);
			tv_contact_page.setVisibility(View.GONE);
		}
		if (chooseType == 2) {
		
			ok.setText("确定(0)");
			rv_image.setVisibility(View.VISIBLE);
			Log.d("wwy", "is=VISIBLE");
			rv_image.setItemAnimator(new DefaultItemAnimator());
			isShowAdapter = true;

		}
		// Each later non-null source overwrites the label, so attendeeList wins, then arrayList,
		// then isCreatGroup, IDs and emList; for example IDs of size 3 with attendeeList of size 5
		// shows a count of 5.
		if (getEmList() != null) {
			ok.setText("确定(" + getEmList().size() + ")");

		}
		if (getIDs() != null) {
			ok.setText("确定(" + getIDs().size() + ")");
		}
		if (isCreatGroup != null) {
			// In group mode with no emList the count starts at 1.
			ok.setText("确定(1)");
			if (getEmList()!=null) {
				ok.setText("确定(" + getEmList().size() + ")");
			}
		}
		if (getArrayList() != null) {
			ok.setText("确定(" + getArrayList().size() + ")");
		}
		if (getAttendeeList() != null) {
			ok.setText("确定(" + getAttendeeList().size() + ")");
		}
		if (getShareType() > 0) {
			// Passes the optional "id" extra; when it is null getViewers asks the server for the
			// current viewers.
			getViewers(shareType, getIntent().getStringArrayListExtra("id"));
		}
		if (chooseType == 2) {
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(this);
		}
		btn_group.setOnClickListener(this);
		Bundle bundle = new Bundle();
		bundle.putInt("isChoose", chooseType);
		addresBooks.setArguments(bundle);
		FragmentTransaction ft1 = fm.beginTransaction();
		ft1.add(R.id.employee_frame, addresBooks, "addresBooks");
		// The transaction is scheduled rather than run at once, so the fragment's lifecycle has
		// not run when isCheck is read on the next line.
		ft1.commitAllowingStateLoss();
		if (!addresBooks.isCheck) {
			rv_image.setVisibility(View.GONE);
		}
	}

	// 分享给企业用户
	private void uploadData(final ArrayList<String> viewerIds, int shareType) {
		mCustomProgressDialog.show();
		JSONArray json = new JSONArray(viewerIds);

		HashMap<String, Object> map = new HashMap<>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("viewerIDs", json.toString());
		map.put("eeID", GlobalVar.getEntUserId());
		map.put("eeName", GlobalVar.getName());
		map.put("shareType", shareType);
		final WebApi web = new WebApi(map, "AddEmployeeForShare");
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("Yikuyiliao", "response=" + response);
				if (response != null) {
					Toast.makeText(
							EmployeeHomeAvtivity.this,
							getResources().getString(
									R.string.toast_share_success),
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
					// 发送广播
					Intent intent = new Intent();
					intent.putExtra("Type", 3);
					intent.setAction("ltools.action.chat.help");
					sendBroadcast(intent);
					Intent intent3 = new Intent(EmployeeHomeAvtivity.this,
							ShareActitvity.class);
					intent3.putExtra("id", viewerIds);
					setResult(RESULT_OK, intent3);
					finish();
					overridePendingTransition(R.anim.back_left_in,
							R.anim.back_right_out);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {

				// Post-increment with TRY_CONNECT_COUNT = N: errors while count is 0..N retry, so
				// N+1 retries happen and the failure toast appears on error N+2.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(EmployeeHomeAvtivity.this,
							getResources().getString(R.string.toast_share_fail),
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.requestAgain();

				}
			}
		};
		web.request(responseListener, errorListener);

	}

	// 分享编辑对象
	private void getViewers(int shareType, ArrayList<String> id) {
		if (id == null) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("token", GlobalVar.getTokenWithDb());
			map.put("entID", GlobalVar.getEntId());
			map.put("eeID", GlobalVar.getEntUserId());
			map.put("shareType", shareType);
			final WebApi web = new WebApi(map, "GetEmployeeForShared");
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.i("Yikuyiliao", "response=" + response);
					if (response != null) {
						try {
							ArrayList<String> array = new ArrayList<>();
							JSONArray jarray = response.getJSONArray("Viewers");
							for (int i = 0; i < jarray.length(); i++) {
								String id = jarray.getString(i);
								array.add(id);
							}
							if (!array.isEmpty()) {
								ok.setText("确定(" + array.size() + ")");
								handler.sendMessage(handler.obtainMessage(1,
										array));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				int count = 0;

				@Override
				public void onErrorResponse(VolleyError error) {

					// Same N+1 retries as uploadData, but once they run out nothing is shown and
					// no selection is applied.
					if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
						web.requestAgain();
					}
				}
			};
			web.request(responseListener, errorListener);
		} else {
			ok.setText("确定(" + id.size() + ")");
			handler.sendMessage(handler.obtainMessage(1, id));
		}
	}

	/**
	 * Collects the IDs of every selected employee and hands them to addDiscussionMember, which
	 * rejects an empty list.
	 */
	private void uploadAddGroupPersonnel() {
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < mEmployees.size(); i++) {
			Employees em = mEmployees.get(i);
			if (em.Info.IsSelecte) {

				ids.add(em.Info.ID);
			}
		}
		addDiscussionMember(ids);
	}

	/**
	 * Converts each selected Employees entry to an Employee. With one selection it only shows a
	 * toast and stays open; with two or more it either returns the members ("update") or opens
	 * DiscussionCreateActivity, then finishes.
	 */
	private void createGroup() {
		ArrayList<Employee> emp = new ArrayList<>();
		for (int i = 0; i < mEmployees.size(); i++) {
			Employees em = mEmployees.get(i);
			if (em.Info.IsSelecte) {
				Employee ep = EmployeesToEmp.employeesToEmp(em);
				emp.add(ep);
			}
		}
		if (emp.size() < 2) {
			Toast.makeText(this, "人数不能小于2人", Toast.LENGTH_SHORT).show();
		} else {
			if (isCreatGroup.equals("update")) {
				Intent intent = new Intent();
				intent.putExtra("Members", emp);
				setResult(RESULT_OK,intent);
			}else {
				Intent intent = new Intent(this,DiscussionCreateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Members", emp);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			finish();

		}
	}

	/**
	 * Sends the discussion ID, entity ID and member IDs; mTokenWithDb and mEntId come from
	 * BaseFragmentActivity.
	 */
	private void addDiscussionMember(ArrayList<String> memberIds) {
		if (memberIds.size() == 0) {
			Toast.makeText(this,
					getResources()
							.getString(R.string.toast_select_nobody_for_members),
					Toast.LENGTH_SHORT).show();

		} else {
			JSONArray jarray = new JSONArray(memberIds);
			mCustomProgressDialog.show();
			HashMap<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("token", mTokenWithDb);
			paraMap.put("discussId", Discussion);
			paraMap.put("entId", mEntId);
			paraMap.put("emIds", jarray.toString());
			final WebApi web = new WebApi(paraMap, "AddDiscussionMembers");
			Response.Listener<JSONObject> reListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d("wwy", "response=" + response.toString());
					if (response.has("IsError")) {
						try {
							// Success requires IsError to be present and false. Any other response
							// is shown as a failure and closes the dialog.
							if (!response.getBoolean("IsError")) {
								Toast.makeText(EmployeeHomeAvtivity.this,
										"添加成功", Toast.LENGTH_SHORT).show();
								mCustomProgressDialog.dismiss();
								Intent intent = new Intent();
								intent.setAction("DiscussionMembersActivity");
								// Sent through the local manager, so only receivers registered
								// with LocalBroadcastManager get it.
								mBroadcastManager.sendBroadcast(intent);
								finish();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					Toast.makeText(EmployeeHomeAvtivity.this, "添加失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.dismiss();

				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				int count = 0;

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("wwy", "error=" + error.getMessage());
					// Same retry count as uploadData, but here the final failure also closes the
					// activity.
					if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
						Toast.makeText(EmployeeHomeAvtivity.this, "添加失败",
								Toast.LENGTH_SHORT).show();
						mCustomProgressDialog.dismiss();
						finish();
					} else {
						web.requestAgain();
					}
				}
			};
			web.request(reListener, errorListener);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBroadcastManager.unregisterReceiver(mReceiver);
		mDestroyed = true;
		// A null token removes every pending message, including the handler's delayed re-post, so
		// it cannot run after destruction.
		handler.removeCallbacksAndMessages(null);
		mEmployees = null;
		emList = null;
		attendeeList = null;
		arrayList = null;
		System.gc();
	}

	/**
	 * "update_count" rebuilds the strip and the confirm count from IsSelecte; "UPDATE_VISIBILITY"
	 * shows or hides the strip when chooseType is not 0.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("update_count".equals(intent.getAction())) {
				if (getmEmployees() == null) {
					return;
				}
				if (horizontalEmployees == null) {
					horizontalEmployees = new ArrayList<>();
				}
				// Counts every selected employee; locked entries skipped with continue are
				// unselected, so skipping them does not change the count.
				int count = 0;
				for (int i = 0; i < getmEmployees().size(); i++) {
					Employees em = mEmployees.get(i);
					
					if (em.Info.IsSelecte) {
						// 判断重复
						boolean isFlag=true;

						// Duplicates are detected by Info.ID, so the same person is not appended
						// twice; each new entry calls showAdapter, which reports the last index to
						// the adapter.
						for (Employees existing : horizontalEmployees) {
							
							if (existing.Info.ID.equals(em.Info.ID)) {
								isFlag=false;
							}
						}
						if (isFlag) {
							horizontalEmployees.add(em);
							showAdapter();
						}

						count++;
					} else {
					
						// A deselected person is removed unless they are the current user in group
						// mode or listed in getIDs(); those stay in the strip while unselected.
						if (horizontalEmployees.contains(em)) {
							// 删除移除
							if (isCreatGroup != null) {
								if (em.Info.ID.equals(GlobalVar.getEntUserId())) {
									continue;
								}
							}

							if (getIDs() != null) {
								ArrayList<String> array = getIDs();
								if (array.contains(em.Info.ID)) {
									continue;
								}
							}
							if (horizontalAdapter != null) {
								// The adapter index is taken from horizontalEmployees before the
								// list removal, because after removal indexOf would no longer find
								// the entry.
								horizontalAdapter.removeData(horizontalEmployees
										.indexOf(em));
							}
							horizontalEmployees.remove(em);
						}
					}
				}
				ok.setText("确定(" + count + ")");

				rv_image.scrollToPosition(horizontalEmployees.size() - 1);
				// A "dept" extra makes the receiver forward a local "notify" broadcast after the
				// count is updated.
				if (intent.hasExtra("dept")) {
					intent = new Intent();
					intent.setAction("notify");
					mBroadcastManager.sendBroadcast(intent);
				}

			}
			if ("UPDATE_VISIBILITY".equals(intent.getAction())) {
				boolean isCheck = intent.getBooleanExtra("isCheck", false);
				if (chooseType != 0) {

					if (!isCheck) {

						rv_image.setVisibility(View.GONE);

					} else {
						rv_image.setVisibility(View.VISIBLE);

					}
				}

			}
		}
	};

	/**
	 * The first call builds the adapter over the shared list; later calls pass only the last
	 * index, which is correct because the receiver appends exactly one entry before each call.
	 */
	private void showAdapter() {
		if (isShowAdapter) {
			if (horizontalAdapter == null) {
				horizontalAdapter = new HorizontalAdapter(horizontalEmployees,
						this);
				rv_image.setAdapter(horizontalAdapter);
				horizontalAdapter
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The tapped item is stored as a view tag under this resource ID
								// key, and its position is the strip index.
								HorizontalAdapter.Item item = (HorizontalAdapter.Item) v
										.getTag(R.string.abnormal_audio_files);
								GlobalVar.logger.d("position="
										+ item.position);
								// A stale tag whose position is past the end of the list is
								// ignored.
								if (item.position < horizontalEmployees.size()) {
									Employees emps = horizontalEmployees
											.get(item.position);
									if (isCreatGroup != null) {
										if (emps.Info.ID
												.equals(GlobalVar.getEntUserId())) {
											return;
										}
									}
									if (getIDs() != null) {
										ArrayList<String> array = getIDs();
										if (array.contains(emps.Info.ID)) {
											return;
										}
									}
									ArrayList<Employees> allEmployees = getmEmployees();
									Iterator<Employees> emp = allEmployees
											.iterator();
									// The adapter entry is removed first; the loop then finds the
									// person in the full list by ID, removes them from the strip
									// and clears IsSelecte so the fragment's list agrees.
									horizontalAdapter.removeData(item.position);
									while (emp.hasNext()) {
										Employees employee = emp.next();
										if (emps.Info.ID.equals(employee.Info.ID)) {
											GlobalVar.logger
													.d("remove="
															+ horizontalEmployees
																	.size());
											horizontalEmployees.remove(emps);
											GlobalVar.logger
													.d(horizontalEmployees
															.size());
											employee.Info.IsSelecte = false;
											// Here the label shows the strip size, which also
											// counts kept locked entries, whereas the receiver
											// shows the number of selected employees.
											ok.setText("确定("
													+ horizontalEmployees.size()
													+ ")");

											Intent intent = new Intent();
											// The same "aaaaaa" local broadcast is sent by the
											// handler after it changes selection flags.
											intent.setAction("aaaaaa");
											mBroadcastManager
													.sendBroadcast(intent);
											if (addresBooks != null) {
												if (addresBooks.deptAdapter != null) {
													addresBooks.deptAdapter
															.notifyDataSetChanged();
												}
											}
											break;
										}
									}
								}
							}
						});
			} else {
				horizontalAdapter.addData(horizontalEmployees.size() - 1);
			}
		}
	}

	public boolean hasDestroyed() {
		return mDestroyed;
	}

	/**
	 * Created on the activity's thread without an explicit Looper. Every message's obj is treated
	 * as a list of IDs, and what is not checked. If the viewers arrive before setmEmployees is
	 * called, the message is re-posted every 300 ms until the list exists or mDestroyed is set.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			ArrayList<String> array = (ArrayList<String>) msg.obj;
			if (mEmployees != null) {
				for (int i = 0; i < mEmployees.size(); i++) {
					Employees emp = mEmployees.get(i);

					for (int j = 0; j < array.size(); j++) {
						String id = array.get(j);
						// Only sets flags and never clears them, so earlier selections remain
						// alongside the preselected IDs.
						if (emp.Info.ID.equals(id)) {
							emp.Info.IsSelecte = true;
						}
					}

				}
				Intent intent=new Intent();
				intent.setAction("aaaaaa");
				mBroadcastManager.sendBroadcast(intent);
			}else if (!mDestroyed) {
				handler.sendMessageDelayed(handler.obtainMessage(1, array), 300);
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;
		case R.id.tv_contact_ok:
			// Confirm does nothing until mEmployees is set.
			if (mEmployees != null) {
				if (isCreatGroup==null) {
					if (getDiscussion() != null) {
						uploadAddGroupPersonnel();
					}else if (getShareType()>0) {
						ArrayList<String> array = new ArrayList<>();
						for (int i = 0; i < mEmployees.size(); i++) {
							Employees em = mEmployees.get(i);
							if (em.Info.IsSelecte) {
								array.add(em.Info.ID);
							}
						}
						uploadData(array, getShareType());
					}else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						ArrayList<Employee> emp = new ArrayList<>();
						for (int i = 0; i < mEmployees.size(); i++) {
							Employees em = mEmployees.get(i);
							if (em.Info.IsSelecte) {
								Employee ep = EmployeesToEmp.employeesToEmp(em);
								emp.add(ep);
							}
						}
						// The same list is stored under both "Employee" and "Employees", so a
						// caller can read either key.
						bundle.putSerializable("Employee", emp);
						bundle.putSerializable("Employees", emp);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.back_left_in,
								R.anim.back_right_out);
					}
				}else {
					createGroup();
				}
				
			}

			break;
		case R.id.bt_contact_group:
			// Opens the discussion list without finishing, so back returns to this picker.
			Intent intent = new Intent(this, DiscussionListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		}
	}
}
