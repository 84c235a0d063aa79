/*
 * Shows a paged, searchable list of personal customers and lets the user open a customer's
 * details, view its follow-ups or add a follow-up. A pull-down, a search, a history pick, a
 * permission change and a resume with the refresh flag set all call
 * newGetPersonCustomerList(false), which restarts at page 1. A pull-up calls it with true to step
 * to the next page. Replies come back through reponseCall, which either replaces or appends to
 * customerList, the same list object the adapter reads. Tapping a row builds an action menu, and
 * the chosen label decides which activity opens; the detail path first fetches the customer record
 * by ID.
 */
package com.cloud.ls.ui.newui.crm.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerTabActivity;
import com.cloud.ls.ui.newui.crm.activity.NewFollowListActivity;
import com.cloud.ls.ui.newui.crm.activity.NewPersonCustomerAddActivity;
import com.cloud.ls.ui.newui.crm.bean.NewCRMCustomerItem;
import com.cloud.ls.ui.newui.crm.bean.vo.PersonCustomerInformationVo;
import com.cloud.ls.ui.newui.crm.broadcast.CusPowerBroadCast;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.broadcastreceivercall.CusPowerChangeCall;
import com.cloud.ls.ui.newui.crm.constant.CRMConstant;
import com.cloud.ls.ui.newui.crm.request.callback.RequestCallBack;
import com.cloud.ls.ui.newui.crm.util.CRMUtils;
import com.cloud.ls.ui.newui.crm.util.ErrorResponse;
import com.cloud.ls.ui.newui.crm.util.JSONArrayResponse;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.SearchHistory;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：个人客户
 */
public class NewPersonCustomerFragmentPager extends BaseFragment implements XListView.IXListViewListener, RequestCallBack, CusPowerChangeCall
{

	/**
	 * Holds every row loaded so far across pages. The adapter is given this same object, so
	 * clearing or adding here changes what the list shows once notifyDataSetChanged runs.
	 */
	private List<NewCRMCustomerItem> customerList = new ArrayList<NewCRMCustomerItem>();

	private PullToRefreshListView lv_customer;

	private Button btn_search;//搜索

	private EditText et_search_txt;//搜索关键字

	private ImageView iv_delete_search_txt;//清除搜索关键字

	/**
	 * Created on the first successful reply and reused for every later one.
	 */
	private CustomerItemAdapter mCustomItemAdapter;

	/**
	 * Assigned further down in onCreateView, after the search button's listener is set; that
	 * listener only reads it when clicked.
	 */
	private SearchHistory mSearchHistory;//搜索历史

	/**
	 * Written by each newGetPersonCustomerList call and read when that request's reply or give-up
	 * arrives. It decides whether rows are appended or replaced, and whether the page index is
	 * stepped back.
	 */
	private boolean isLoadMore;

	/**
	 * 分页索引
	 */
	private int mPageIndex = 0;

	/**
	 * Keyword sent as "name". Only the search button and history picks change it, so text typed
	 * into the box is not used until one of those runs.
	 */
	private String mKeyName = "";

	/**
	 * 客户数据管理权限
	 */
	private boolean mIsCustomerDataManager = false;

	/**
	 * 当前参与人CODE
	 */

	private int participants = -1;

	/**
	 * 格式化手机时钟  时间显示格式
	 */
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Builds the views and wires the pull listeners, search, clear, history popup and text
	 * watcher, then passes this fragment to CusPowerBroadCast. No customer request is sent from
	 * here; the first load comes from a pull, a search, a permission change or onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_customer, null);

		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		btn_search = (Button)view.findViewById(R.id.btn_search);
		et_search_txt = (EditText)view.findViewById(R.id.et_search_txt);
		iv_delete_search_txt = (ImageView)view.findViewById(R.id.iv_delete_search_txt);
		progress_bar = (ProgressBar)view.findViewById(R.id.progress);
		lv_customer = (PullToRefreshListView)view.findViewById(R.id.lv_follow);

		// BOTH turns on both callbacks below: pull-down reloads page 1, pull-up fetches the next
		// page.
		lv_customer.setMode(PullToRefreshBase.Mode.BOTH);
		lv_customer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateTimeUtil.getCurrTimeLable(NewPersonCustomerFragmentPager.this.getActivity()));
				newGetPersonCustomerList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateTimeUtil.getCurrTimeLable(NewPersonCustomerFragmentPager.this.getActivity()));
				newGetPersonCustomerList(true);
			}
		});

		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		// Computed from role codes here, but onResume replaces it with CusPowerBroadCast's value
		// before any list request can run.
		participants = CRMUtils.operatorAccessjudge(GlobalVar.getRolesCode());
		// The field outlives a recreated view, so rows left from an earlier view are dropped here.
		if(customerList != null) customerList.clear();

		btn_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mKeyName = et_search_txt.getText().toString();
				// newGetPersonCustomerList(false) sets the index to 1 itself, so this value is
				// overwritten before it is used.
				mPageIndex = 0;
				newGetPersonCustomerList(false);
				mSearchHistory.setValue(mKeyName);
			}
		});

		//清除搜索框关键字
		iv_delete_search_txt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The watcher below hides the delete icon, but no reload happens and mKeyName
				// keeps the last searched keyword.
				et_search_txt.setText("");
			}
		});

		//历史搜索记录部分

		mSearchHistory = new SearchHistory(getActivity(), "ENT_CUSTOMER_FRAGMENT_PAGER");

		//监听输入框

		et_search_txt.setOnClickListener(new View.OnClickListener()
		{

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				ArrayList<String> array = mSearchHistory.getValue();
				// The popup appears only when history has entries; otherwise tapping the box does
				// nothing extra.
				if(array.size() > 0)
				{

					//设置为弹出框加载布局
					final PopupLinearLayout popup = new PopupLinearLayout(getActivity(), array);

					// The last argument is false, so the popup does not take focus and the search
					// box keeps receiving input.
					final PopupWindow pWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, false);
					pWindow.setOutsideTouchable(true); //设置点击空白区域是否关闭PopupWindow
					//更新PopupWindow的状态
					pWindow.update();
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
					//popView即popupWindow布局的监听事件
					pWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
					{
						@Override
						public void onDismiss()
						{
						}
					});

					pWindow.showAsDropDown(et_search_txt, 20, 0); //设置PopupWindow出现的位置

					//获取列表项里面的每一个tag值(即每一个搜索记录关键字值)
					//添加 列表项监听事件
					popup.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// 获取按钮的值  
							String tag = (String)v.getTag();
							// The entry whose tag matches the clear_history string wipes the
							// history without searching. Any other tag is treated as a keyword and
							// loads page 1 for it.
							if(tag.equals(getActivity().getResources().getString(R.string.clear_history)))
							{
								pWindow.dismiss();
								mSearchHistory.clearHistory();
							} else
							{
								mKeyName = tag;
								//将搜索框设置为mKeyName值
								et_search_txt.setText(mKeyName);
								//弹出框消失
								pWindow.dismiss();
								//重新实现思路同上
								mPageIndex = 0;
								newGetPersonCustomerList(false);
							}
						}
					});
				}
			}
		});

		//EditText的监听事件
		et_search_txt.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The delete icon is shown only while the box holds text.
				if(s.length() == 0)
				{
					iv_delete_search_txt.setVisibility(View.GONE);
				} else
				{
					iv_delete_search_txt.setVisibility(View.VISIBLE);
				}
			}
		});
		CusPowerBroadCast.getPowerChangingStatus(this);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The data-manager flag is refreshed only when participants is 1; any other value keeps
		// whatever flag was set before.
		participants = CusPowerBroadCast.getCurrParticipants();
		if(participants == 1)
		{
			mIsCustomerDataManager = NewCustomerTabActivity.isDataManager();
		}
		// Page 1 is reloaded on resume only when the refresh flag is set; otherwise the rows
		// already shown stay.
		if(RefrushBroadCast.getRefrush())
		{
			newGetPersonCustomerList(false);
		}

	}

	@Override
	public void changeList(boolean isDateManage)
	{
		participants = CusPowerBroadCast.getCurrParticipants();
		mIsCustomerDataManager = isDateManage;
		newGetPersonCustomerList(false);
	}


	/**
	 * Opens the follow-up form for this customer with its ID, contact ID and name. CustomerKind is
	 * 1, and the personal-customer label is passed as EntName.
	 */
	private void addCustomerFollow(NewCRMCustomerItem customer)
	{
		Intent intent = new Intent(getActivity(), NewCustomerFollowAddActivity.class);
		intent.putExtra("BaseCustomerID", customer.getID());
		intent.putExtra("DefaultContactID", customer.getCID());
		intent.putExtra("IsAddFollow", true);
		intent.putExtra("DefaultContact", customer.getN());
		intent.putExtra("EntName", getResources().getString(R.string.tv_personal_customer));
		intent.putExtra("CustomerKind", 1);
		intent.putExtra("Participants", participants);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Opens the follow-up list for this customer in view mode, with the count display turned off.
	 */
	private void checkCustomerFollow(NewCRMCustomerItem customer)
	{
		Intent intent = new Intent(getActivity(), NewFollowListActivity.class);
		intent.putExtra("BaseCustomerID", customer.getID());
		intent.putExtra("CustomerName", customer.getN());
		intent.putExtra("IsFromFollowRecord", true); //从 客户列表的新的查看跟进记录进入
		intent.putExtra("IsView", true);
		intent.putExtra("ShowFollowCount", false);
		intent.putExtra("Participants", participants);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void reponseCall(int requestModel, Object response)
	{
		progress_bar.setVisibility(View.GONE);
		switch(requestModel)
		{
			// This case matches the request code that newGetPersonCustomerList hands to
			// JSONArrayResponse. Both must use the same constant, or the reply is dropped by the
			// default branch.
			case CRMConstant.REQUEST_GET_PERSONAL_CUSTOMER:
				// 获取个人客户列表成功
				Log.i(getClass().getSimpleName(), response.toString());
				// A fresh load clears the rows before the new page is appended, so a search or
				// refresh replaces the list instead of growing it.
				if(!isLoadMore)
				{
					customerList.clear();
					if(mCustomItemAdapter != null)
					{
						lv_customer.setAdapter(mCustomItemAdapter);
					}
				}
				// Gson turns the JSON array text into items. For example, a second page of 7 items
				// added after 7 existing rows gives 14 rows.
				List<NewCRMCustomerItem> list = mGson.fromJson(response.toString(),
						new TypeToken<ArrayList<NewCRMCustomerItem>>()
						{
						}.getType());
				customerList.addAll(list);

				// 如果此次加载不是第一次加载，则先渲染一下，然后再更新数据
				if(!isLoadMore && mCustomItemAdapter != null)
					lv_customer.setAdapter(mCustomItemAdapter);
				if(mCustomItemAdapter == null)
				{
					// The first adapter is bound to customerList itself; later replies pass the
					// same list again through changeList.
					mCustomItemAdapter = new CustomerItemAdapter(mContext, customerList);
					lv_customer.setAdapter(mCustomItemAdapter);
				} else
				{
					mCustomItemAdapter.changeList(customerList);
				}
				mCustomItemAdapter.notifyDataSetChanged();

				// An empty page is how the end of the data shows. The toast fires then, and a
				// load-more page index is stepped back so the same page is asked for next time.
				if(list == null || list.size() < 1)
				{
					toastMsg(R.string.tv_load_all_data_yet);
					// Example: a pull-up moves the index from 2 to 3, page 3 comes back empty, and
					// the index returns to 2, so the next pull-up asks for page 3 again.
					if(isLoadMore && mPageIndex > 1)
					{
						mPageIndex--;
					}
				}
				lv_customer.onRefreshComplete();
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the page index, 1 for a fresh load or one more than before for load-more, then sends 7
	 * rows per page with the keyword, enterprise, user and permission values. The reply goes to
	 * reponseCall under REQUEST_GET_PERSONAL_CUSTOMER.
	 */
	private void newGetPersonCustomerList(boolean loadMore)
	{
		isLoadMore = loadMore;
		if(loadMore)
		{
			mPageIndex++;
		} else
		{
			mPageIndex = 1;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		map.put("pageIndex", mPageIndex);
		map.put("pageSize", 7);
		map.put("eeID", mEntUserId);
		try
		{
			//此处name 中的空格 要转义
			map.put("name", URLEncoder.encode(mKeyName, "UTF-8"));
		} catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		map.put("entID", mEntId);
		// Sent as 1 when the user lacks data-manager permission and 0 when they have it.
		int isMyCustomer = 0;
		if(!mIsCustomerDataManager)
		{
			isMyCustomer = 1;
		} else
		{
			isMyCustomer = 0;
		}
		map.put("isMyCustomer", isMyCustomer);
		map.put("participants", participants);

		WebApi getPersonCustomerListApi = new WebApi(map, "GetPersonalCustomer", true);
		getPersonCustomerListApi.arrayRequest(new JSONArrayResponse(CRMConstant.REQUEST_GET_PERSONAL_CUSTOMER, this),
				new ErrorResponse(mContext,
						mResources.getString(R.string.toast_fail),
						GlobalVar.TRY_CONNECT_COUNT,
						getPersonCustomerListApi)
				{
					@Override
					protected void onGiveUp()
					{
						// A failed page is asked for again by the next pull-up.
						if(isLoadMore)
						{
							mPageIndex--;
						}
						lv_customer.onRefreshComplete();
					}
				});
	}

	/**
	 * Shows the progress dialog and fetches the customer's full record. On success it opens the
	 * add/edit screen with isEdit and participants; if the record parses to null, only the dialog
	 * closes and nothing opens.
	 */
	private void GetCustomerContactsByID(String id, boolean isFromEnterpriseCustomer, final boolean isEdit)
	{
		// 获取客户信息
		mCustomProgressDialog.show();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("id", id);// 这里的值是customerID
		paramMap.put("isFromEnterpriseCustomer", isFromEnterpriseCustomer);
		final WebApi getCustomerApi = new WebApi(paramMap, "GetCustomerContactsByID");
		getCustomerApi.request(new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				mCustomProgressDialog.dismiss();
				Log.i(getClass().getSimpleName(), response.toString());
				PersonCustomerInformationVo information = mGson.fromJson(response.toString(), PersonCustomerInformationVo.class);
				if(information != null)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("PersonCustomerInformationVo", information);
					Intent intent = new Intent(getActivity(), NewPersonCustomerAddActivity.class);
					intent.putExtra("IsEdit", isEdit);
					intent.putExtra("Participants", participants);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}, new Response.ErrorListener()
		{
			// The counter belongs to this listener instance, so each lookup starts from zero.
			// Because the test is count++ <= TRY_CONNECT_COUNT, a limit of 2 gives three retries,
			// and the fourth error closes the dialog.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Same retries as WebApi's default listener; the dialog closes once they are used up.
				if (count++ <= GlobalVar.TRY_CONNECT_COUNT)
				{
					getCustomerApi.requestAgain();
					return;
				}
				mCustomProgressDialog.dismiss();
			}
		});
	}

	@Override
	public void onRefresh()
	{
		newGetPersonCustomerList(false);
	}

	@Override
	public void onLoadMore()
	{
		newGetPersonCustomerList(true);
	}

	/**
	 * Draws one row per customer from the list reference it holds. It keeps no copy, so changes to
	 * that list show after the next notify.
	 */
	public class CustomerItemAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private List<NewCRMCustomerItem> customerList;

		public CustomerItemAdapter(Context context, List<NewCRMCustomerItem> customerList)
		{
			this.mInflater = LayoutInflater.from(context);
			this.customerList = customerList;
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		 * redraw.
		 */
		public void changeList(List<NewCRMCustomerItem> customerList)
		{
			this.customerList = customerList;
		}

		@Override
		public int getCount()
		{
			return customerList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return customerList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the row ID, so IDs are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			//复用convertView（如果缓存中有convertView会复用，如果没有复用到，则会重新创建新的view）
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.person_customer_item, parent, false);
				holder = new ViewHolder();

				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_telephone = (TextView)convertView.findViewById(R.id.tv_telephone);
				holder.tv_letter = (TextView)convertView.findViewById(R.id.pb_item_LetterTag);
				holder.btn_follow_count = (Button)convertView.findViewById(R.id.btn_follow_count);
				holder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else
			{//从缓存中重置新的holder，显示数据
				holder = (ViewHolder)convertView.getTag();
			}
			final NewCRMCustomerItem customer = customerList.get(position);
			holder.tv_name.setText(customer.getN());
			holder.tv_telephone.setText(customer.getTEL());
			// A null or empty address is shown as blank text.
			holder.tv_address.setText(new StringBuilder().append(TextUtils.isEmpty(customer.ADDRESS) ? "" : customer.ADDRESS)
					.toString());
			if(customer.getFC() > 0)
			{
				holder.btn_follow_count.setText(customer.getFC() + "");
				holder.btn_follow_count.setVisibility(View.VISIBLE);
			} else
			{
				// INVISIBLE rather than GONE keeps the button's space, so rows with and without
				// follow-ups line up.
				holder.btn_follow_count.setVisibility(View.INVISIBLE);
			}
			// The listener is set on every bind because a recycled view would otherwise still open
			// the customer it showed before.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					handleCustomerItemClicked(customer);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder
	{
		Button btn_follow_count;
		TextView tv_name;
		TextView tv_telephone;
		TextView tv_address;
		TextView tv_letter;
	}

	/**
	 * Keys are added in order from 0, so SparseArray index i matches items[i]. With a follow count
	 * of 0 the menu is [detail, add follow-up]; with 3 it is [detail, view follow-ups, add
	 * follow-up].
	 */
	private void handleCustomerItemClicked(final NewCRMCustomerItem customer)
	{
		int index = 0;
		SparseArray<String> operatorArray = new SparseArray<String>(10);
		operatorArray.put(index++, getResources().getString(R.string.operation_customer_detail));
		if(customer.getFC() > 0)
		{
			operatorArray.put(index++, getResources().getString(R.string.operation_new_checked_follow));
		}
		operatorArray.put(index++, getResources().getString(R.string.operation_customer_follow_add));

		int size = operatorArray.size();
		final String[] items = new String[size];
		for(int i = 0; i < size; i++)
		{
			String item = operatorArray.get(i);
			if(!"".equals(item) && item != null)
			{
				items[i] = item;
			}
		}
		DialogUtils.getAlertDialog(getActivity(), true)
				.setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Actions are matched by label text, not by position, because the same
						// position means a different action depending on whether the view entry is
						// present.
						String item = items[which];

						if(getResources().getString(R.string.operation_customer_detail).equals(item))
						{
							// The detail screen opens read-only, and false for
							// isFromEnterpriseCustomer marks the ID as a personal customer's.
							GetCustomerContactsByID(customer.getID(), false, false);
						} else if(getResources().getString(R.string.operation_cus_edit).equals(item))
						{
							GetCustomerContactsByID(customer.getID(), false, true);
						} else if(getResources().getString(R.string.operation_new_checked_follow).equals(item))
						{
							// 查看客户跟进
							checkCustomerFollow(customer);
						} else if(getResources().getString(R.string.operation_customer_follow_add).equals(item))
						{
							// 添加客户跟进
							addCustomerFollow(customer);
						}
					}
				})
				.create().show();
	}
}
