/*
 * Shows, for four share types (1 calendar plate, 2 post task, 3 work plan, 4 map), which employees
 * share with the current user and how many people the user shares with. The tab handlers set the
 * current type in index and then call getFromViewers, which turns server employee IDs into
 * Employees rows through DBManager for the list, and getToViewers, which fetches the user's own
 * "Viewers" IDs for the share button count. Results are cached per type in the employeesX and
 * idToX fields, so returning to a tab reuses them instead of refetching. The share button opens an
 * employee picker, and onActivityResult replaces the cached ID list with the picker's result. When
 * the address book has never been loaded, init syncs it first and then restarts this activity.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.ShareAdapter;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.fragment.AddressBookFragment;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.UpdateAddBooks;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActitvity extends BaseActivity implements  View.OnClickListener{

	/**
	 * Cached "shared with me" employees per type (W=1, J=2, T=3, M=4); null means not loaded yet,
	 * which makes a tab click fetch again.
	 */
	private DBManager db;
	private Context context;
	private TextView tv_title, tv_calendar_plate, tv_task, tv_target, tv_map;
	private ListView lv_content;
	private Drawable img;
	/**
	 * Currently selected tab; its tag holds its share type as a string ("1"–"4"), which
	 * setTextDrawables reads to pick its icon.
	 */
	private TextView old;
	private Button btn_share, btn_back;
	/**
	 * Current share type 1–4; async responses whose type differs from it are discarded.
	 */
	private int index;
	/**
	 * Titles are ordered calendar, task, map, work plan, so type 3 uses titles[3] and type 4 uses
	 * titles[2].
	 */
	private String[] titles;
	private ArrayList<Employees> employeesW, employeesJ, employeesM,
			employeesT;
	/**
	 * idToX hold the IDs the user shares to, per type; count holds the map NUM values as strings,
	 * appended in step with the map employee IDs.
	 */
	private ArrayList<String> idToW, idToM, idToJ, idToT, count;
	/**
	 * Reassigned on every getFromViewers call, so it only refers to the most recent request.
	 */
	private WebApi web;
	private ProgressBar progress;
	/** 分享界面列表适配器 */
	private ShareAdapter mShareAdapter;
	public CustomProgressDialog mCustomProgressDialog;
	
	/** handler 处理进度条消息 */
	private Handler mHandler = new Handler() {
		// Any message cancels the progress dialog, whatever its content.
		public void handleMessage(Message msg) {
			mCustomProgressDialog.cancel();
			};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
		// initView must run first because init uses tv_title, progress and mCustomProgressDialog.
		init();
		initOnClickListener();
	}

	private void init() {
		titles = new String[] { "查看日历盘分享", "查看岗位任务分享", "查看地图分享",
				"查看工作计划分享" };
		tv_title.setText(titles[0]);
		context = this;
		db = DBManager.getInstant(this);
		// Starts on the calendar tab; its tag "1" lets setTextDrawables reset its icon when
		// another tab is chosen.
		old = tv_calendar_plate;
		index = 1;
		old.setTag(index+"");
		//查询地址薄是否已加载
		String time = AddressBookFragment.getLastTimeByLoad(this, GlobalVar.getEntUserId());
		//是否直接打开地图分享
		final int map = getIntent().getIntExtra("MAP", -1);
		// A null or empty last-load time means the address book is not in the local database, so
		// getShareEmployees could not resolve IDs yet.
		if(time==null||time.equals("")){
			Toast.makeText(context, "正在同步数据", Toast.LENGTH_SHORT).show();
			UpdateAddBooks upBooks= new UpdateAddBooks();
			mCustomProgressDialog.show();
			progress.setVisibility(View.GONE);
			upBooks.getEmployeeList(mCustomProgressDialog);
			upBooks.setOnupdateAddbooks(new UpdateAddBooks.OnUpdateAddBooks() {
				// On success the activity restarts itself with the same MAP extra, so the new
				// instance takes the else branch; on failure nothing more happens here.
				public void over(boolean issucceed) {
					if(issucceed){
						Intent intent = new Intent(ShareActitvity.this,ShareActitvity.class);
						intent.putExtra("MAP", map);
						startActivity(intent);
						finish();
					}
				}
			});
		}else{
			// MAP == 4 opens the map tab directly; map() proceeds because index is still 1 at this
			// point.
			if (map==4) {
				map();
			}else {
				getFromViewers(1);
				getToViewers(1);
			}
		}
	}

	private void initView() {
		progress=(ProgressBar) findViewById(R.id.progress);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_calendar_plate = (TextView) findViewById(R.id.tv_calendar_plate);
		lv_content = (ListView) findViewById(R.id.lv_content);
		tv_task = (TextView) findViewById(R.id.tv_task);
		tv_target = (TextView) findViewById(R.id.tv_target);
		tv_map = (TextView) findViewById(R.id.tv_map);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_share = (Button) findViewById(R.id.btn_share);
		lv_content=(ListView) findViewById(R.id.lv_content);
		tv_title=(TextView) findViewById(R.id.tv_title);
		// Created here because init may show it before any request is made.
		mCustomProgressDialog=CustomProgressDialog.createDialog(this);
	}

	private void initOnClickListener() {
		tv_calendar_plate.setOnClickListener(this);
		tv_task.setOnClickListener(this);
		tv_target.setOnClickListener(this);
		tv_map.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	/**
	 * 从服务器获取分享给我的员工列表
	 */
	private void getFromViewers(final int shareType) {
		progress.setVisibility(View.VISIBLE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("eeID", GlobalVar.getEntUserId());
		map.put("shareType", shareType);
		if (shareType == 4) {
			web = new WebApi(map, "GetShareEmployeeByEeIDForMap", true);
		}else {
			web = new WebApi(map, "GetShareEmployeeByEeID", true);
		}
		// Captured as final so that the retry in the error listener repeats this request, even if
		// a later call has reassigned the web field.
		final WebApi request = web;
		Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				progress.setVisibility(View.GONE);
				// Drops responses for a tab that is no longer selected. Example: the user taps the
				// task tab (index 2) before the calendar response arrives, so it is ignored and
				// employeesW stays null, and the calendar tab fetches again when reselected.
				if (response != null && shareType == index) {
					ArrayList<String> array;
					array = new ArrayList<String>();
					// The old adapter is detached before a new one is built for this type.
					mShareAdapter = null;
					lv_content.setAdapter(null);

					switch (shareType) {
					case 1: // 日历盘
						for (int i = 0; i < response.length(); i++) {
							String id;
							try {
								id = (String) response.get(i);
								array.add(id);
							} catch (JSONException e) {
								// An entry that fails to parse is skipped and the rest are still
								// used.
								e.printStackTrace();
							}
					}
					employeesW = db.getShareEmployees(array);
					mShareAdapter = new ShareAdapter(1, context, employeesW);
					lv_content.setAdapter(mShareAdapter);
					GlobalVar.logger.i(employeesW.toString());
					break;
				case 2: // 岗位任务
					for (int i = 0; i < response.length(); i++) {
						String id;
						try {
							id = (String) response.get(i);
							array.add(id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					employeesJ = db.getShareEmployees(array);
					mShareAdapter = new ShareAdapter(2, context,
							employeesJ);
					lv_content.setAdapter(mShareAdapter);
					break;
				case 3: // 工作计划
					for (int i = 0; i < response.length(); i++) {
						String id;
						try {
							id = (String) response.get(i);
							array.add(id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					employeesT = db.getShareEmployees(array);
					GlobalVar.logger.i(employeesT.toString());
					mShareAdapter = new ShareAdapter(3, context,
							employeesT);
					lv_content.setAdapter(mShareAdapter);
					break;
				case 4: // 地图
					// A fresh count list replaces the previous one, and the adapter for type 4
					// reads it alongside employeesM.
					count = new ArrayList<String>();
					for (int i = 0; i < response.length(); i++) {
						try {
							int num;
							JSONObject json = (JSONObject) response.get(i);
							// Entries without NUM are skipped. For example,
							// [{NUM:3,EE_ID:"a"},{EE_ID:"b"}] gives count ["3"] and array ["a"].
							if(json.has("NUM")){
								num = json.getInt("NUM");
								count.add(num + "");
								GlobalVar.logger.d(count.size());
								String id = json.getString("EE_ID");
								array.add(id);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					employeesM = db.getShareEmployees(array);
					mShareAdapter = new ShareAdapter(4,
							context, employeesM, count);
					lv_content.setAdapter(mShareAdapter);
					break;

				default:
					break;
				}
			}
		}
	};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// Failure counter for this request only; each getFromViewers call makes a fresh
			// listener.
			int count=0;

			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				// The check runs before the increment, so if TRY_CONNECT_COUNT were 2, the first
				// three errors (count 0, 1, 2) retry and the fourth gives up. Giving up passes a
				// null list to the adapter and hides the spinner.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					updateAdapterData(shareType, null);
					progress.setVisibility(View.GONE);
				} else {
					request.arrayRequestAgain();
				}
			}
		};
		web.arrayRequest(successListener, errorListener);
	}

	/**
	 * Builds an adapter from the list when none exists, then pushes the list and type into it and
	 * asks the list view to redraw.
	 */
	private void updateAdapterData(int shareType, ArrayList<Employees> list) {
		if (mShareAdapter == null) {
			mShareAdapter = new ShareAdapter(shareType, context, list);
		}
		mShareAdapter.updateData(shareType, list);
		mShareAdapter.notifyDataSetChanged();
	}

	/**
	 * 从服务器获取我分享给的员工列表
	 */
	private void getToViewers(final int shareType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("entID", GlobalVar.getEntId());
		map.put("eeID", GlobalVar.getEntUserId());
		map.put("shareType", shareType);
		// This local shadows the web field, so getFromViewers' field is left untouched.
		final WebApi web = new WebApi(map, "GetEmployeeForShared");

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("AppLog","response="+response);
				// Like getFromViewers, a response for a type that is no longer selected is
				// ignored, so idToX stays null and is fetched on the next visit.
				if (response != null && shareType == index) {
					try {
						ArrayList<String> array = new ArrayList<String>();
							JSONArray jarray = response.getJSONArray("Viewers");
							for (int i = 0; i < jarray.length(); i++) {
								String id = jarray.getString(i);
								array.add(id);
							}
							switch (shareType) {
							case 1: // 日历盘
								idToW = array;
								GlobalVar.logger.d("idToW="+idToW.size());
								btn_share.setText("分享" + "(" + idToW.size() + ")");
								break;
							case 2: // 岗位任务
								idToJ = array;
								GlobalVar.logger.d("idToJ=" + idToJ.size());
								btn_share.setText("分享" + "(" + idToJ.size() + ")");
								break;
							case 3: // 工作计划
								idToT = array;
								GlobalVar.logger.d("idToT="+idToT.size());
								btn_share.setText("分享" + "(" + idToT.size() + ")");
								break;
							case 4: // 地图
								idToM = array;
								GlobalVar.logger.d("idToM="+idToM.size());
								btn_share.setText("分享" + "(" + idToM.size() + ")");
								break;
							default:
								break;
							}
						}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count=0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Retries up to TRY_CONNECT_COUNT + 1 times, then stops without feedback; the ID
				// list stays null, so reselecting the tab requests it again.
				if(count++<=GlobalVar.TRY_CONNECT_COUNT){
					web.requestAgain();
				}
			}
		};
		web.request(successListener, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;

		case R.id.btn_share: // 分享
			// The request code equals the share type, so onActivityResult knows which ID list the
			// picker result replaces. The list passed may be null if getToViewers has not returned
			// yet.
			Intent intent = new Intent(context, EmployeeHomeAvtivity.class);
			intent.putExtra("isChoose", 2);
			switch (index) {
			case 1: // 日历盘
				intent.putExtra("shareType", 1);
				intent.putExtra("arrayList", idToW);
				startActivityForResult(intent, 1);
				
				break;
			case 2: // 岗位任务
				intent.putExtra("shareType", 2);
				intent.putExtra("arrayList", idToJ);
				startActivityForResult(intent, 2);
				
				break;
			case 3: // 工作计划
				intent.putExtra("shareType", 3);
				intent.putExtra("arrayList", idToT);
				startActivityForResult(intent, 3);
				
				break;
			case 4: // 地图
				intent.putExtra("shareType", 4);
				intent.putExtra("arrayList", idToM);
				startActivityForResult(intent, 4);
				
				break;

			default:
				break;
			}
			break;

		case R.id.tv_target: // 工作计划
			// Each tab follows the same order: set index first so pending responses for the old
			// type are discarded, reset the old tab's icon while old still points at it, reuse or
			// fetch both lists, then mark this tab as selected.
			if (index != 3) {
				index = 3;
				tv_title.setText(titles[3]);
				setTextDrawables(old, (String) old.getTag(), true);
				if (employeesT==null) {
					getFromViewers(3);
				}else {
					// Cached data path: a new adapter is built from the stored list without any
					// network call.
					mShareAdapter=null;
					lv_content.setAdapter(null);
					lv_content.invalidate();
					progress.setVisibility(View.VISIBLE);
					mShareAdapter = new ShareAdapter(3,
							context, employeesT);
					lv_content.setAdapter(mShareAdapter);
					progress.setVisibility(View.GONE);
				}
				if (idToT==null) {
					getToViewers(3);
				}else{
					btn_share.setText("分享" + "(" + idToT.size() + ")");
				}
				old = tv_target;
				old.setTag(index+"");
				setTextDrawables(old, (String) old.getTag(), false);
			}
			break;
			
			case R.id.tv_calendar_plate: // 日历盘
				if (index != 1) {
					tv_title.setText(titles[0]);
					index = 1;
					setTextDrawables(old, (String) old.getTag(), true);
					if (employeesW == null) {
						getFromViewers(1);
					}else {
						mShareAdapter=null;
						lv_content.setAdapter(null);
						lv_content.invalidate();
						progress.setVisibility(View.VISIBLE);
						mShareAdapter = new ShareAdapter(1, context,
								employeesW);
						lv_content.setAdapter(mShareAdapter);
						progress.setVisibility(View.GONE);
						}
					if (idToW == null) {
						getToViewers(1);
					}else {
						btn_share.setText("分享" + "(" + idToW.size() + ")");
					}
					old = tv_calendar_plate;
					old.setTag(index+"");
					setTextDrawables(old, (String) old.getTag(), false);
				}
			break;
			case R.id.tv_task: // 岗位任务
				if (index != 2) {
					index = 2;
					tv_title.setText(titles[1]);
					setTextDrawables(old, (String) old.getTag(), true);
					if (employeesJ == null) {
						getFromViewers(2);
					} else {
						mShareAdapter = null;
						lv_content.setAdapter(null);
						lv_content.invalidate();
						progress.setVisibility(View.VISIBLE);
						mShareAdapter = new ShareAdapter(2, context, employeesJ);
						lv_content.setAdapter(mShareAdapter);
						progress.setVisibility(View.GONE);
					}
					if (idToJ==null) {
						getToViewers(2);
					}else {
						btn_share.setText("分享" + "(" + idToJ.size() + ")");
					}
					old = tv_task;
					old.setTag(index+"");
					setTextDrawables(old, (String) old.getTag(), false);
				}
				break;
				
			case R.id.tv_map: // 地图
				// The map tab is handled in map() so that init can also open it directly.
				map();
				break;
		default:
			break;
		}
	}

	/**
	 * Same tab-switch steps as the other tabs, except that the map adapter also receives count,
	 * the NUM values collected in getFromViewers.
	 */
	private void map(){
		getWindowManager();
		if (index != 4) {
			tv_title.setText(titles[2]);
			index = 4;
			setTextDrawables(old, (String) old.getTag(), true);
			if (employeesM==null) {
				getFromViewers(4);
			}else {
				mShareAdapter=null;
				lv_content.setAdapter(null);
				lv_content.invalidate();
				progress.setVisibility(View.VISIBLE);
				mShareAdapter = new ShareAdapter(4,
						context, employeesM, count);
				lv_content.setAdapter(mShareAdapter);
				progress.setVisibility(View.GONE);
			}
			if (idToM==null) {
				getToViewers(4);
			}else {
				btn_share.setText("分享" + "(" + idToM.size() + ")");
			}
			old = tv_map;
			old.setTag(index+"");
			setTextDrawables(old, (String) old.getTag(), false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "id" extra from the picker replaces the cached list for the type given by
		// requestCode, and the button count is updated to match.
		if (resultCode==RESULT_OK) {
			ArrayList<String> id = data.getStringArrayListExtra("id");
			switch (requestCode) {
			case 1:
				idToW=id;
				btn_share.setText("分享" + "(" + idToW.size() + ")");
				break;
			case 2:
				idToJ=id;
				btn_share.setText("分享" + "(" + idToJ.size() + ")");
				break;
			case 3:
				idToT=id;
				btn_share.setText("分享" + "(" + idToT.size() + ")");
				break;
			case 4:
				idToM=id;
				btn_share.setText("分享" + "(" + idToM.size() + ")");
				break;

			default:
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Drops every cached list so that they are not kept after the activity ends.
		employeesW = null;
		employeesJ = null;
		employeesM = null;
		employeesT = null;
		idToW = null;
		idToJ = null;
		idToM = null;
		idToT = null;
		System.gc();
		super.onDestroy();
	}
	/**
	 * set the top drawable for TextView
	 * 
	 * @param index
	 *            index for TextView
	 * @param b
	 *            true for the previously selected TextView,
	 *            false for the newly selected TextView
	 */
	private void setTextDrawables(TextView tv, String index, boolean b) {
		// Each branch sets bounds to the drawable's minimum size because setCompoundDrawables does
		// not set bounds itself; the icon goes on top of the text. An index other than "1"–"4"
		// leaves the TextView unchanged.
		if (b) {
			if ("1".equals(index)) {
				img = getResources().getDrawable(R.drawable.ic_calendar_sel);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());

				tv.setCompoundDrawables(null, img, null, null);
			} else if ("2".equals(index)) {
				img = getResources().getDrawable(R.drawable.ic_task_sel);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv.setCompoundDrawables(null, img, null, null);
			} else if ("3".equals(index)) {
				img = getResources().getDrawable(R.drawable.ic_share_sel);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv.setCompoundDrawables(null, img, null, null);
			} else if ("4".equals(index)) {
				img = getResources().getDrawable(R.drawable.ic_map_sel);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv.setCompoundDrawables(null, img, null, null);
			}
		} else {
			if ("1".equals(index)) {
				img = getResources().getDrawable(R.drawable.ic_calendar_nor);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());

				tv.setCompoundDrawables(null, img, null, null);
			} else if ("2".equals(index)) {
				img = getResources().getDrawable(R.drawable.ic_task_nor);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv.setCompoundDrawables(null, img, null, null);
			} else if ("3".equals(index)) {
				img = getResources().getDrawable(R.drawable.ic_share_nor);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv.setCompoundDrawables(null, img, null, null);
			} else if ("4".equals(index)) {
				img = getResources().getDrawable(R.drawable.ic_map_nor);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv.setCompoundDrawables(null, img, null, null);
			}
		}
	}
}
