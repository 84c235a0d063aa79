/*
 * Shows an alphabetically indexed employee list whose data arrives by local broadcast rather than
 * being loaded here. An "updatedata" broadcast copies the employees into emps, rebuilds mLetterMap
 * from each name's pinyin initial and binds an EmployeeAdapter. The other registered actions only
 * ask the adapter to redraw, polling once a second through mHandler until an adapter exists. The
 * AlphabetScrollBar looks up a touched letter in mLetterMap and scrolls the ListView to that
 * index. The receiver is registered in onCreate and unregistered in onDestroy, where pending
 * handler messages are also dropped.
 */
package com.cloud.ls.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.adapter.EmployeeAdapter;
import com.cloud.ls.bean.CustomerItem;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.view.AlphabetScrollBar;
import com.cloud.ls.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EmployeeFragment extends Fragment {
	private boolean isType = true;
	private ArrayList<Employees> emps;
	/**
	 * Maps an upper-case initial, or "#", to the list index of the first row carrying it.
	 */
	private HashMap<String, Integer> mLetterMap;
	private AlphabetScrollBar sb_alphabet;
	private TextView tv_letter;
	private ListView lv_contact;
	/**
	 * isChoose value from the last employee update; values above zero keep an existing adapter
	 * across updates.
	 */
	private int chooseMode = 0;
	private ArrayList<CustomerItem> mCustomerList;
	private EmployeeAdapter eAdapter;
	private LocalBroadcastManager mBroadcastManager;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_adapter");
		filter.addAction("updatedata");
		filter.addAction("aaaaaa");
		filter.addAction("notify");
		mBroadcastManager.registerReceiver(mBReceiver, filter);
		mLetterMap = new HashMap<String, Integer>();
		// A customer list passed in the arguments is sorted and indexed here, before any view
		// exists.
		if (bundle != null&&bundle.containsKey("mCustomerList")) 
		{
			mCustomerList  = ((ArrayList<CustomerItem>) bundle.getSerializable("mCustomerList"));
			generateLetterMapCus(mCustomerList);
			isType = false;
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Sorts the list in place by CustomerItem's natural order, then records an initial's index
	 * wherever it differs from the previous row's. Names that are null, or shorter than two
	 * trimmed characters, get no entry, and so do names whose first character is not a CJK
	 * ideograph or ASCII letter. For initials A, A, B the map is A to 0 and B to 2.
	 */
	private void generateLetterMapCus(ArrayList<CustomerItem> customerList) {
		mLetterMap = new HashMap<String, Integer>();
		Collections.sort(customerList);
		int size = customerList.size();
		for (int i = 0; i < size; i++) {
			if (customerList.get(i).N != null && customerList.get(i).N.trim().length() > 1) {
				// 获取第一个字母
				String name = customerList.get(i).N.substring(0, 1);
				// 匹配第一个字母是否为字母
				if (name.matches("^[\\u4E00-\\u9FA5\\uF900-\\uFA2DA-Za-z]+$"))
				{
					// 获取大写字母
					String firstLetter = PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase();
					// 判断第一条数据时要单独处理
					if (i == 0)
					{
						mLetterMap.put(firstLetter, 0);
					}
					else
					{
						// 获取之前的第一个字母
						String preName = customerList.get(i - 1).N;
						// The previous row's initial is taken from its pinyin even when that row
						// was itself skipped above.
						String firstLetterPre = preName == null || preName.trim().isEmpty() ? "" : PinyinUtils.getPingYin(preName).substring(0, 1).toUpperCase();
						if (!firstLetter.equals(firstLetterPre))
						{
							// 添加字母和下标到map
							mLetterMap.put(firstLetter, i);
						}
					}
				}
			}
		}
	}

	/**
	 * Does not sort, so the list must already be ordered by initial. The existing map is cleared
	 * and refilled in place.
	 */
	private void generateLetterMap(ArrayList<Employees> employeeList) {
		mLetterMap.clear();
		int size = employeeList.size();
		// Carries over between iterations: after an empty previous name it still holds the initial
		// from an earlier row.
		String firstLetterPre = null;
		for (int i = 0; i < size; i++) {
			String name = employeeList.get(i).Info.Name.isEmpty() ? "" : employeeList.get(i).Info.Name.substring(0, 1).trim();
			if (!name.isEmpty())
			{
				// Accepts a CJK ideograph or ASCII letter; anything else is grouped under "#",
				// which points at the first such row.
				if (name.matches("^[\\u4E00-\\u9FA5\\uF900-\\uFA2DA-Za-z]+$"))
				{
					// 获取大写字母
					String firstLetter = PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase();
					// 判断第一条数据时要单独处理
					if (i == 0)
					{
						mLetterMap.put(firstLetter, 0);
					}
					else
					{
						// 获取之前的第一个字母
						String preName = employeeList.get(i - 1).Info.Name.trim();
						if (!preName.isEmpty())
						{
							firstLetterPre = PinyinUtils.getPingYin(preName).substring(0, 1).toUpperCase();
						}
						if (!firstLetter.equals(firstLetterPre))
						{
							// 添加字母和下标到map
							mLetterMap.put(firstLetter, i);
						}
					}
				}
				else
				{
					if (!mLetterMap.containsKey("#"))
					{
						// 其他字符，用#代替
						mLetterMap.put("#", i);
					}
				}

			}
		}
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_employee, null);
		
		// lv_contact must exist before the first "updatedata" broadcast, since the receiver sets
		// the adapter on it.
		lv_contact = (ListView) view.findViewById(R.id.pb_listvew);
		tv_letter = (TextView) view.findViewById(R.id.pb_letter_notice);
		sb_alphabet = (AlphabetScrollBar) view
				.findViewById(R.id.alphabetscrollbar);
		sb_alphabet.setTextView(tv_letter);
		sb_alphabet.setOnTouchBarListener(new ScrollBarListener());
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBroadcastManager.unregisterReceiver(mBReceiver);
		// Stops the once-a-second polling started by the receiver.
		mHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Letters absent from mLetterMap are ignored, so touching an unused letter leaves the list
	 * where it is.
	 */
	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {
		@Override
		public void onTouch(String letter) {
			// 获取选中字母的索引
			if (mLetterMap != null && mLetterMap.containsKey(letter)) {
				int position = mLetterMap.get(letter);
				// 设置ListView选中的位置为首项
				lv_contact.setSelection(position);
			}
		}
	}

	private BroadcastReceiver mBReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("updatedata")) {

				// emps keeps the same instance and is refilled, so an existing adapter holding it
				// sees the new rows.
				ArrayList<Employees> array = (ArrayList<Employees>) intent.getSerializableExtra("ArrayListEmployees");
				if (array != null) 
				{
					if (emps == null) 
					{
						emps = new ArrayList<Employees>();
					} else 
					{
						emps.clear();
					}
					for (int i = 0; i < array.size(); i++)
					{
						emps.add(array.get(i));
					}
					chooseMode = intent.getIntExtra("isChoose", 0);
					generateLetterMap(emps);
					isType = true;
					// With a choose mode above zero an existing adapter is reused; otherwise a
					// fresh adapter is bound on every update.
					if (chooseMode > 0) 
					{
						IntentFilter filter = new IntentFilter();
						filter.addAction("update_adapter");
						mBroadcastManager.registerReceiver(mBReceiver, filter);
						if (eAdapter != null) 
						{
							eAdapter.notifyDataSetChanged();
						} else 
						{
							eAdapter = new EmployeeAdapter(getActivity(), emps, mLetterMap,chooseMode);
							lv_contact.setAdapter(eAdapter);
						}
					} else 
					{
						eAdapter = new EmployeeAdapter(getActivity(), emps, mLetterMap,chooseMode);
						lv_contact.setAdapter(eAdapter);
					}

				}
			} else {
				if (eAdapter == null) {
					// Before any adapter exists the redraw is deferred, and the handler retries
					// every second until "updatedata" has created one.
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					eAdapter.notifyDataSetChanged();
				}
			}
			// Runs after either branch, so every broadcast ends with a redraw once an adapter
			// exists.
			if (eAdapter != null) {
				eAdapter.notifyDataSetChanged();
			}
			GlobalVar.logger.d("-----------------" + (emps == null ? 0 : emps.size()));
		}
	};

	/**
	 * Each message reschedules itself until the adapter exists, then redraws once and stops.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (eAdapter == null) {
				mHandler.sendEmptyMessageDelayed(1, 1000);
			} else {
				eAdapter.notifyDataSetChanged();
			}

		}
	};

}
