/*
 * Loads the customer list page by page in a background task that retries the request, parses the
 * JSON reply into CustomerItem objects and tags each one with the first letter of its name's
 * pinyin. After each successful load the accumulated list is sorted and the letter-to-index map is
 * rebuilt. A fresh EmployeeFragment then receives the list through its arguments and replaces the
 * content of client_frame. Pull-to-refresh starts again at page 1, load-more asks for the next
 * page, and a failed request puts the page counter back. The tab labels open the discussion list
 * or build an alert dialog.
 */
package com.cloud.ls.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.EntCustomerAccess;
import com.cloud.ls.bean.CustomerItem;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.DiscussionListActivity;
import com.cloud.ls.ui.activity.EmployeeHomeAvtivity;
import com.cloud.ls.ui.view.CustomAlertDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.PinyinUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 客户通讯录
 * 
 */
public class ClientAddressbookFragment extends BaseFragment implements XListView.IXListViewListener,
		android.view.View.OnClickListener {

	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** 客戶信息接口 */
	private EntCustomerAccess mEntCustomerAccess = new EntCustomerAccess();

	/** 客戶列表 */
	private ArrayList<CustomerItem> mCustomerList = new ArrayList<CustomerItem>();
	/** 客户信息访问权限(true:所有客户信息/false:当前登录者的所有责任人的客户信息) */
	private boolean mIsCustomerDataManager = false;
	/**
	 * Tab labels wired to onClick in initView, where their IDs select the action.
	 */
	private TextView tv1, tv2, tv3;
	private FrameLayout client_frame;
	/** 客戶列表 的显示页码 */
	private int mPageIndex = 0;
	/** 关键字查询， 目前为客户名称 */
	private String mKeyName = "";
	/**
	 * Child fragment that displays the list; once it is set, a recreated view reuses mCustomerList
	 * instead of fetching again.
	 */
	private EmployeeFragment empFragment;

	/**
	 * 首字母 和 在ListView中的索引位置管理
	 * */
	private HashMap<String, Integer> mLetterMap;
	private ProgressBar progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getArguments();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_clientaddbook, null);
		initView(view);
		initData();
		return view;
	}

	/**
	 * Keyed on empFragment because it is only set after an earlier view existed: the first time
	 * fetches page 1, later times rebuild the map from data already held. Either way a child
	 * fragment is attached at once with the current list, possibly still empty, and a successful
	 * fetch later replaces it.
	 */
	private void initData() {
		if (empFragment == null) {
			accessCustomerList(false);
		} else {
			progress.setVisibility(View.GONE);
			generateLetterMap(mCustomerList);
		}
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (mCustomerList != null) {
			empFragment = new EmployeeFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("mCustomerList", mCustomerList);
			empFragment.setArguments(bundle);
			ft.replace(R.id.client_frame, empFragment);
			ft.commit();
		}
	}

	private void initView(View view) {
		client_frame = (FrameLayout) view.findViewById(R.id.client_frame);
		tv1 = (TextView) view.findViewById(R.id.clientaddbook_tabhost_1);
		tv2 = (TextView) view.findViewById(R.id.clientaddbook_tabhost_2);
		tv3 = (TextView) view.findViewById(R.id.clientaddbook_tabhost_3);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		accessCustomerList(false);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		accessCustomerList(true);
	}

	/**
	 * 生成列表中各首字母在ListView中的起始索引位置<br>
	 * 排序后，列表中客户名称首字母相同的数据在一起
	 * 
	 * @param list
	 *            客户列表
	 **/
	private void generateLetterMap(ArrayList<CustomerItem> list) {
		// A new map on each call, so letters no longer in the list do not linger.
		mLetterMap = new HashMap<String, Integer>();
		// 排序
		Collections.sort(list);
		int size = list.size();
		for (int j = 0; j < size; j++) {
			// 客户名称拼音的首字母
			String firstLetter = firstLetterOf(list.get(j).N);
			// An index is recorded only where the letter differs from the previous item's, so this
			// needs the sort above to keep equal letters adjacent; a second, separate run of the
			// same letter would overwrite its earlier start index.
			if (j == 0) {
				// 第一个
				mLetterMap.put(firstLetter, 0);
			} else {
				// 前一个客户名称拼音的首字母
				String firstLetterPre = firstLetterOf(list.get(j - 1).N);
				// 首字母不同
				if (!firstLetter.equals(firstLetterPre)) {
					mLetterMap.put(firstLetter, j);
				}
			}
		}
	}

	/**
	 * Returns "" for a null name or a null or empty pinyin, otherwise the first character
	 * uppercased; e.g. a pinyin of "zhangsan" gives "Z".
	 */
	private static String firstLetterOf(String name) {
		String pinyin = name == null ? null : PinyinUtils.getPingYin(name);
		return pinyin != null && pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
	}

	/**
	 * 访问客户列表
	 * 
	 * @param loadMore
	 *            true 加载更多
	 * **/
	private void accessCustomerList(final boolean loadMore) {
		// Kept so a failed request can restore the counter; e.g. at page 3 a load-more asks for
		// page 4 and goes back to 3 if every attempt fails.
		final int oldPageIndex = mPageIndex;
		if (loadMore) {
			// 取下一页数据
			++mPageIndex;
		} else {
			// 取第一页数据
			mPageIndex = 1;
		}
		new AsyncTask<Object, Void, String>() {
			// 尝试连接次数
			int count = 0;

			@Override
			protected String doInBackground(Object... argv) {
				String result = null;
				ArrayList<String> eeIDs = new ArrayList<String>();
				if (!mIsCustomerDataManager) {
					// 只有数据管理者有权查看所有的数据(客戶)
					eeIDs.add(mEntUserId);
				}
				// Tries at most TRY_CONNECT_COUNT times and stops at the first non-null reply;
				// null is returned when all attempts fail. Each request asks for 7 items of the
				// current page.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mEntCustomerAccess.access(mTokenWithDb, mPageIndex, 7, mEntUserId, eeIDs,
							mEntId, mIsCustomerDataManager, mKeyName);
					System.out.println(mPageIndex+"--"+mEntUserId+"--"+mEntId+"--"+mKeyName+"-|");
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The reply can arrive after the host is gone, so it is dropped then; the cast
				// requires the host activity to be EmployeeHomeAvtivity.
				if (getActivity() == null || ((EmployeeHomeAvtivity) getActivity()).hasDestroyed()) {
					return;
				}
				// 隐藏进度条
				progress.setVisibility(View.GONE);
				if (result != null) {
					// Refresh replaces the list, load-more appends to it.
					if (!loadMore) {
						// 刷新
						mCustomerList.clear();
					}
					CustomerItem[] customers = mGson.fromJson(result.toString(), CustomerItem[].class);
					int size = customers.length;
					for (int i = 0; i < size; i++) {
						customers[i].firstLetter = firstLetterOf(customers[i].N);
						mCustomerList.add(customers[i]);
					}
					// The map covers the whole accumulated list, not only the new page.
					generateLetterMap(mCustomerList);
					empFragment = new EmployeeFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("mCustomerList", mCustomerList);
					empFragment.setArguments(bundle);
					// commitAllowingStateLoss lets the replace go through when the reply lands
					// after the activity saved its state, where commit would throw.
					getChildFragmentManager().beginTransaction().replace(R.id.client_frame, empFragment).commitAllowingStateLoss();
				} else {
					// 访问失败
					mPageIndex = oldPageIndex;
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			};
		}.execute();
	}

	private void onLoad() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clientaddbook_tabhost_1:
			Intent intent = new Intent(getActivity(), DiscussionListActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.clientaddbook_tabhost_2:
			break;
		case R.id.clientaddbook_tabhost_3:
			final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
			dialog.setIcon(R.drawable.appv2);
			dialog.setTitle(getResources().getString(R.string.title_alert));
			dialog.setMessage(getResources().getString(R.string.using_pc_version));
			dialog.setNegativeButton(getResources().getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			break;
		}

	}
}
