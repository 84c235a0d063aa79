/*
 * Shows the signed-in user's enterprise customers in a paged, searchable pull-to-refresh list and
 * opens follow-up and contact screens for a chosen customer. A search, a pull-down, a power change
 * or a pending refresh calls newGetEntCustomerList(false), which restarts at page 1; a pull-up
 * calls it with true to fetch the next page. The JSON array reply comes back through reponseCall,
 * which reads the shared loadMore flag to decide whether to replace or extend entCustomerList.
 * Tapping a row opens a dialog of operations built in handleCustomerItemClicked, and each
 * operation starts an activity that receives the current participants value. Searched keywords are
 * stored in SearchHistory and offered in a dropdown when the search box is tapped.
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
import com.cloud.ls.ui.newui.crm.activity.NewEntContactsEditActivity;
import com.cloud.ls.ui.newui.crm.activity.NewEntCustomerAddActivity;
import com.cloud.ls.ui.newui.crm.activity.NewEntCustomerContactsActivity;
import com.cloud.ls.ui.newui.crm.activity.NewFollowListActivity;
import com.cloud.ls.ui.newui.crm.bean.NewCRMCustomerItem;
import com.cloud.ls.ui.newui.crm.bean.vo.EntCustomerInformationVo;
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
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.ParamsMapUtil;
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
 * @Description 新工作台-企业客户（企业客户）列表
 * 
 */
public class NewEntCustomerFragmentPager extends BaseFragment implements
		RequestCallBack , CusPowerChangeCall {

	/** 下拉刷新的listview */
	private PullToRefreshListView lv_customer;
	/** 分页页码 */
	private int mPageIndex = 0;
	/** 客户集合实体 */
	private List<NewCRMCustomerItem> entCustomerList = new ArrayList<NewCRMCustomerItem>();
	/** 自定义客户列表的适配器CustomerListAdapter */
	private CustomerItemAdapter mCustomItemAdapter;
	/** 客户搜索输入框 */
	private EditText et_search_txt;
	/** 设置“清空”按钮 */
	private ImageView iv_delete_search_txt;
	/** 客户页面的搜索按钮 */
	private Button btn_search;
	/** 日期格式化 RecordDate:yyyy-MM-dd HH:mm~~~ */
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** 查询客户的关键字 */
	private String mKeyName = "";
	/**
	 * Keeps past keywords under the key "ENT_CUSTOMER_FRAGMENT_PAGER"; each search-button tap
	 * writes to it, tapping the search box reads it, and the popup's clear entry empties it.
	 */
	private SearchHistory mSearchHistory;
	/**参与程度，-1为默认，0没有关系，1负责人，2参与人*/
	private int participants = -1;
	/** 标识是否为客户经理 */
	private boolean isCustomerManager = false;
	
	/**
	 * Builds the view, wires the list, search box, clear button and history popup, reads the
	 * starting role values, and registers for power-change callbacks; no request is sent from
	 * here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_customer, null);

		// Decides the isMyCustomer request parameter (0 when true, otherwise 1) and the IsMyClient
		// extra passed to the contact list.
		isCustomerManager = NewCustomerTabActivity.isDataManager();

		//进度条
		 mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		 
		/** 控件初始化 */
		btn_search = (Button) view.findViewById(R.id.btn_search);
		et_search_txt = (EditText) view.findViewById(R.id.et_search_txt);
		iv_delete_search_txt = (ImageView) view
				.findViewById(R.id.iv_delete_search_txt);
	
		progress_bar = (ProgressBar) view.findViewById(R.id.progress);
		
		lv_customer = (PullToRefreshListView) view.findViewById(R.id.lv_follow);
		// BOTH enables both callbacks below: pulling down reloads from page 1 and pulling up asks
		// for the page after the current one.
		lv_customer.setMode(PullToRefreshBase.Mode.BOTH);   // 设置可下拉，上拉
		lv_customer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			//下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateTimeUtil.getCurrTimeLable(getActivity())); // 设置刷新的时间
				
				
				newGetEntCustomerList(false);
			}

			//上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateTimeUtil.getCurrTimeLable(getActivity())); // 设置刷新的时间
				newGetEntCustomerList(true);
			}
		});
		
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		// Starting participants value, taken from the role code; onResume and changeList later
		// overwrite it with CusPowerBroadCast.getCurrParticipants().
		participants = CRMUtils.operatorAccessjudge(GlobalVar.getRolesCode());
		// The list is a field of the fragment instance, so a re-created view would otherwise begin
		// with rows left from the earlier one.
		if (entCustomerList!= null) {
			entCustomerList.clear();
		}
		mSearchHistory = new SearchHistory(getActivity(),
				"ENT_CUSTOMER_FRAGMENT_PAGER");
		/**
		 * 搜索按钮的点击事件
		 */
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is read only when this button is tapped; typing alone leaves
				// mKeyName unchanged, so later pulls keep filtering by the last searched word.
				mKeyName = et_search_txt.getText().toString();
				mPageIndex = 0;
				newGetEntCustomerList(false);
				mSearchHistory.setValue(mKeyName);
			}
		});
		/**
		 * 清空查询关键字
		 */
		iv_delete_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the box is emptied; mKeyName keeps its old value, so the list stays
				// filtered until the next search.
				et_search_txt.setText("");
			}
		});

		/**
		 * 设置输入框的单击事件，显示历史记录
		 */
		et_search_txt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				final ArrayList<String> array = mSearchHistory.getValue();
				// The popup is shown only when at least one keyword has been saved.
				if (array.size() > 0){
					PopupLinearLayout popup = new PopupLinearLayout(getActivity(),
							array);
					
					// Not focusable, so the search box keeps the keyboard; outside touches are
					// enabled and a background is set so that a touch outside the popup closes it.
					final PopupWindow pWindow = new PopupWindow(popup,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
					
					pWindow.setOutsideTouchable(true);
					pWindow.update();//刷新状态
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
					pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
						}
					});

					pWindow.showAsDropDown(et_search_txt,20,0);
					popup.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup reports the chosen row through the view's tag, and the
							// clear-history row is recognised by its localized text, so a saved
							// keyword equal to that text clears the history instead of searching.
							String tag = (String) v.getTag();
							if (tag.equals(getActivity().getResources().getString(R.string.clear_history))) {
								pWindow.dismiss();
								//清除历史记录
								mSearchHistory.clearHistory();
							} else {
								// A history entry runs the search at once and is not written to
								// the history again.
								mKeyName = tag;
								et_search_txt.setText(mKeyName);
								pWindow.dismiss();
								mPageIndex = 0;
								newGetEntCustomerList(false);
							}

							
						}
					});
				}
			}

	
		});
		

		et_search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the box holds text.
				if (s.length() == 0) {// 搜索输入框
					iv_delete_search_txt.setVisibility(View.GONE);
				} else
					iv_delete_search_txt.setVisibility(View.VISIBLE);
			}
		});
		// Registers this fragment so that a power change arrives through changeList.
		CusPowerBroadCast.getPowerChangingStatus(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Re-reads participants on every resume; the list is reloaded only when RefrushBroadCast
		// reports a pending refresh.
		participants = CusPowerBroadCast.getCurrParticipants();
		
		if (RefrushBroadCast.getRefrush())
		{
			newGetEntCustomerList(false);
		}
	}

	@Override
	public void changeList(boolean isDateManage) 
	{	
		// Takes the new participants value and manager flag, then reloads page 1 so that the rows
		// match them.
		participants = CusPowerBroadCast.getCurrParticipants();
		isCustomerManager = isDateManage;
		newGetEntCustomerList(false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/** 是否为上拉加载 */
	private boolean loadMore = false;

	/** 
	 * 获取企业客户集合的请求回调
	 */
	@Override
	public void reponseCall(int requestModel, Object response) {
		// Runs for every request code, so the spinner is hidden even for responses this switch
		// ignores.
		progress_bar.setVisibility(View.GONE);		//加载进度条隐藏，防止刷新提交按钮之后进度条还在转
		switch (requestModel) {
		case CRMConstant.REQUEST_GET_ENTERPRISE_CUSTOMER:
			Log.i(getClass().getSimpleName(), response.toString());
			// On refresh or search the old rows are dropped before the new page is parsed, so the
			// reply replaces the list; setting the adapter again rebuilds the list from the top.
			if (!loadMore) {
				entCustomerList.clear();
				if (mCustomItemAdapter!=null) {
					
					lv_customer.setAdapter(mCustomItemAdapter);
				}
			}
			// The reply is parsed with Gson as a JSON array of NewCRMCustomerItem.
			List<NewCRMCustomerItem> list = mGson.fromJson(response.toString(),
					new TypeToken<ArrayList<NewCRMCustomerItem>>() {
					}.getType());

			entCustomerList.addAll(list);
			if (mCustomItemAdapter!=null) {
				
				if (!loadMore)
					lv_customer.setAdapter(mCustomItemAdapter);
			}
			// The adapter is created once over entCustomerList; afterwards changeList hands it the
			// same list object, so notifyDataSetChanged is what makes the added rows appear.
			if (mCustomItemAdapter == null) {
				mCustomItemAdapter = new CustomerItemAdapter(mContext,
						entCustomerList);
				lv_customer.setAdapter(mCustomItemAdapter);
			}else {
				mCustomItemAdapter.changeList(entCustomerList);
			}
			mCustomItemAdapter.notifyDataSetChanged();
			//判断此次下拉刷新是否有数据
			if (list == null || list.size() < 1) {
				toastMsg(R.string.tv_load_all_data_yet);
				if (loadMore && mPageIndex > 1)
					mPageIndex--;
				// Ends the pull indicator in both the empty and the non-empty branch.
				lv_customer.onRefreshComplete();
				break;
			}
			lv_customer.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取企业客户的集合 参数true为上拉加载
	 */
	private void newGetEntCustomerList(boolean loadMore) {
		// Stored in a field because reponseCall reads it to choose between replacing and
		// appending; a second call made before the first reply arrives overwrites it.
		this.loadMore = loadMore;
		if (loadMore)	// 上拉加载：下一页，下拉刷新：从第一页开始
			mPageIndex++;
		else
			mPageIndex = 1;
		/** 封装请求数据 */
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("token", mTokenWithDb);
		map.put("pageIndex", mPageIndex);
		// The page size is fixed at 7, so page n covers rows 7(n-1)+1 to 7n.
		map.put("pageSize", 7);
		map.put("eeID", mEntUserId);
		try {
			// The keyword is URL-encoded as UTF-8 before it goes to WebApi; with no search it is
			// the empty string.
			map.put("name", URLEncoder.encode(mKeyName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("entID", mEntId);
		//客户经理为0，否则为1
		map.put("isMyCustomer", isCustomerManager? 0 : 1);
		map.put("participants", participants);

		//去除空值
		ParamsMapUtil.clearNullValForMap(map);
		/** 执行网络异步请求操作 */
		WebApi getEntCustomerListApi = new WebApi(map,
				"GetEnterpriseCustomer", true);
		// The request code must match the case in reponseCall. A response with any other
		// code is ignored there, apart from hiding the progress bar.
		getEntCustomerListApi.arrayRequest(new JSONArrayResponse(
				CRMConstant.REQUEST_GET_ENTERPRISE_CUSTOMER, this),
				new ErrorResponse(
						mContext,
						mResources.getString(R.string.toast_fail),
						GlobalVar.TRY_CONNECT_COUNT, getEntCustomerListApi) {
					@Override
					protected void onGiveUp() {
						// A failed page is asked for again by the next pull-up.
						if (loadMore) {
							mPageIndex--;
						}
						// Only the pull indicator is stopped; the rows already shown stay in the
						// list.
						lv_customer.onRefreshComplete();
					}
				});
	}

	/**
	 * 客户详细或编辑
	 * @param id 根据id查询客户详细
	 * @param isEdit 是否是点击编辑操作跳转过来的
	 */
	private void getEnterpriseCustomerByID(String id, final boolean isEdit) {
		// The dialog is shown before the request and dismissed in onResponse or onErrorResponse.
		mCustomProgressDialog.show();
		// The lookup needs only the token and the customer id; the reply feeds the detail or edit
		// screen.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("id", id);
		final WebApi getCustomerApi = new WebApi(paramMap,
				"GetEnterpriseCustomerByID");
		// Detail and edit both open NewEntCustomerAddActivity with the parsed
		// EntCustomerInformationVo; they differ only in the IsEdit extra.
		getCustomerApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) { 
				mCustomProgressDialog.dismiss();
				Log.i(getClass().getSimpleName(), response.toString());
				EntCustomerInformationVo information = mGson.fromJson(response.toString(),
						EntCustomerInformationVo.class);
				// When parsing yields null, no screen opens; the dialog has already been
				// dismissed.
				if (information != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("CustomerInformation", information);

					Intent intent = new Intent(getActivity(),
							NewEntCustomerAddActivity.class);
					
					intent.putExtra("IsEdit", isEdit);
					intent.putExtra("Participants", participants);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}, new Response.ErrorListener() {
			// The counter belongs to this listener, so each lookup counts its own failures. With
			// TRY_CONNECT_COUNT of 3, requestAgain runs at counts 0, 1, 2 and 3, and the fifth
			// failure shows the toast.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				// Same retries as WebApi's default listener; the dialog closes once they are used up.
				if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
					getCustomerApi.requestAgain();
					return;
				}
				mCustomProgressDialog.dismiss();
				toastMsg(R.string.toast_fail);
			}
		});
	}
	
	/**
	 * 添加跟进
	 */
	private  void addCustomerFollow(NewCRMCustomerItem customer)
	{				
		// Opens the add-follow-up screen for this customer with its default contact, CustomerKind
		// 0, and a flag saying it was entered from the customer list.
		Intent mIntent = new Intent(getActivity(), NewCustomerFollowAddActivity.class);
		// 客户ID
		mIntent.putExtra("BaseCustomerID", customer.getID());
		
		//默认联系人
		mIntent.putExtra("DefaultContactID",customer.getCID());
		// 判断是添加“跟进记录”
		mIntent.putExtra("IsAddFollow", true);
		// 客户名称
		mIntent.putExtra("EntName", customer.getN());
		// 客户类型 0 企业客户
		mIntent.putExtra("CustomerKind", 0);
		// 是否是从客户列表进入
		mIntent.putExtra("EntCustomerFragmentPager", true);
		// Every screen started from this list receives the same participants value that the list
		// request sends.
		mIntent.putExtra("Participants", participants);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
	
	/**
	 * 查看跟进记录
	 */
	private void checkCustomerFollow(NewCRMCustomerItem customer)
	{
		// Opens the customer's follow-up records in view mode; the menu offers this only when the
		// follow-up count is above zero.
		Intent mIntent = new Intent(getActivity(),NewFollowListActivity.class);
		
		// 客户ID
		mIntent.putExtra("BaseCustomerID", customer.getID());		
		
		// 客户名称
		mIntent.putExtra("CustomerName", customer.getN());
		// 是否属于我的客户
		mIntent.putExtra("IsMyCustomer", true);
		// 是否为查看模式
		mIntent.putExtra("IsView", true);
		// 是否显示客户跟进条数
		mIntent.putExtra("ShowFollowCount", false);
		// 是否是从跟进记录入口查看
		mIntent.putExtra("IsFromFollowRecord", true);
		// 通过判断参与程度，是否参与
		mIntent.putExtra("Participants", participants);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
	
	/**
	 * 添加联系人
	 */
	private  void addCustomerContact(NewCRMCustomerItem customer)
	{
		// Contact screens are keyed by getCUSID, while follow-up screens use getID as
		// BaseCustomerID, so the two identifiers must not be swapped.
		Intent intent = new Intent(getActivity(),NewEntContactsEditActivity.class);
		// 所属企业客户ID
		intent.putExtra("CustomerID", customer.getCUSID());
		intent.putExtra("EntName", customer.getN());
		intent.putExtra("Participants", participants);
		// 是否是添加联系人
		intent.putExtra("IsEdit", true);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
	
	/**
	 * 显示联系人列表
	 */
	private  void showCustomerContacts(NewCRMCustomerItem customer)
	{
		// Passes both identifiers; IsMyClient is the opposite of isCustomerManager, which matches
		// the isMyCustomer parameter of the list request.
		Intent intent = new Intent(getActivity(), NewEntCustomerContactsActivity.class);
		
		// BaseCustomerId为客户唯一标识
		intent.putExtra("BaseCustomerID", customer.getID());
		intent.putExtra("CustomerID",customer.getCUSID());
		// 是否属于我的客户
		intent.putExtra("IsMyClient", !isCustomerManager);
		intent.putExtra("Participants", participants);
		// 是否是通过选择联系人
		intent.putExtra("IsSelectContact", false);
		// 联系人所属企业客户
		intent.putExtra("EntName", customer.getN());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
	

	/**
	 * 处理列表项的点击事件
	 */
	private void handleCustomerItemClicked(final NewCRMCustomerItem customer)
	{
		// Keys run from 0 with no gaps, so the loop below can read entries by index; the follow-up
		// viewing entry is added only when FC>0, giving five entries instead of four.
		int index = 0;
		SparseArray<String> operatorArray= new SparseArray<String>(10);
		operatorArray.put(index++, getResources().getString(R.string.operation_customer_detail));
		
		operatorArray.put(index++, getResources().getString(R.string.operation_customer_contact_list));  //联系人列表
		
		if (customer.getFC()>0) {
			//查看跟进
			operatorArray.put(index++, getResources().getString(R.string.operation_new_checked_follow));
		}
		//添加联系人
		operatorArray.put(index++, getResources().getString(R.string.operation_customer_contact_add));
		//添加跟进
		operatorArray.put(index++, getResources().getString(R.string.operation_customer_follow_add));
		
		int size = operatorArray.size();
		final String[] items = new String[size];
		for (int i = 0; i < size; i++) {
			String item = operatorArray.get(i);
			if (!"".equals(item) && item!=null) {
				items[i] = item;
			}
		}
		DialogUtils
		.getAlertDialog(getActivity(), true)
		.setTitle(
				getResources().getString(
						R.string.title_select_operations))
		.setItems(items,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				// The choice is matched by its text against string resources rather than by
				// position, because positions shift when the follow-up viewing entry is absent.
				final String currentItem = items[which];
				if (currentItem
						.equals(getResources()
								.getString(
										R.string.operation_customer_detail)))
				{
					getEnterpriseCustomerByID(customer.getID(),false);
					
				} else if (currentItem
						.equals(getResources()
								.getString(
										R.string.operation_cus_edit))) {
					getEnterpriseCustomerByID(customer.getID(),true);
					
				} else if (currentItem
						.equals(getResources().getString(
								R.string.operation_customer_contact_list))) {
					// 显示联系人列表
					showCustomerContacts(customer);
					
				} else if (currentItem
						.equals(getResources().getString(
								R.string.operation_customer_contact_add))) {
					// 	添加联系人
					addCustomerContact(customer);
					
				} else if (currentItem.equals(getResources().getString(R.string.operation_customer_follow_add))) {
					// 添加客户跟进
					addCustomerFollow(customer);
					
				}
				else if (currentItem.equals(getResources().getString(R.string.operation_new_checked_follow))) {
					// 查看客户跟进
					checkCustomerFollow(customer);
					
				}
			}
		}).create().show();
	}
	
	/** 客户列表适配器Adapter */
	public class CustomerItemAdapter extends BaseAdapter {
		/**
		 * Draws each customer row from the list it was given and sends row taps to
		 * handleCustomerItemClicked.
		 */
		private LayoutInflater mInflater;
		private List<NewCRMCustomerItem> mCustomerList;

		public CustomerItemAdapter(Context context,
				List<NewCRMCustomerItem> customerList) {
			mInflater = LayoutInflater.from(context);
			// Keeps the caller's list object itself, so additions made by reponseCall are seen
			// once the adapter is notified.
			this.mCustomerList = customerList;
		}
		
		
		
		/**
		 * Only swaps the list reference; the caller has to call notifyDataSetChanged afterwards.
		 */
		public void changeList(List<NewCRMCustomerItem> mCustomerList) {
			this.mCustomerList = mCustomerList;
		}



		@Override
		public int getCount() {
			return mCustomerList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCustomerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids follow list order rather than customer
			// identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// offered; recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.ent_customer_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);  //姓名
				holder.tv_telephone = (TextView) convertView
						.findViewById(R.id.tv_telephone);  //电话号码
				holder.tv_letter = (TextView) convertView
						.findViewById(R.id.pb_item_LetterTag);  //字母列表
				holder.btn_follow_count = (Button) convertView
						.findViewById(R.id.btn_follow_count);  // 跟进数
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);  //地址
				
				
				convertView.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NewCRMCustomerItem customer = mCustomerList.get(position);
			holder.tv_name.setText(customer.getN());
			//对于多个电话号码取出第一个
			if (!TextUtils.isEmpty(customer.getTEL()) && customer.getTEL().contains(",")) {
				holder.tv_telephone.setText(customer.getTEL().split(",")[0]);
			} else {
				holder.tv_telephone.setText(customer.getTEL());
			}
			
			//FollowCount 跟进数
			if (customer.getFC() > 0)
			{
				// INVISIBLE instead of GONE keeps the badge's space in the row, so rows line up
				// whether or not they have follow-ups.
				holder.btn_follow_count.setText("" + customer.getFC());
				holder.btn_follow_count.setVisibility(View.VISIBLE);
			}else
				holder.btn_follow_count.setVisibility(View.INVISIBLE);
			
			// ADDRESS is read as a field, and a null or empty address is shown as an empty string.
			holder.tv_address.setText((TextUtils.isEmpty(customer.ADDRESS) ? "" : customer.ADDRESS)+"");
			
			
			// A new listener is set on every bind and captures this position's customer, so a
			// recycled row opens the customer it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleCustomerItemClicked(customer);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's views; it is stored as the row's tag so that getView can skip findViewById
	 * on recycled rows.
	 */
	static class ViewHolder {
		/** 客户名称 */
		TextView tv_name;
		/** 第一个电话 */
		TextView tv_telephone;
		/** 首字母进行分组 */
		TextView tv_letter;
		/** 动态设置客户的跟进条数 */
		Button btn_follow_count;
		/** 地址 */
		TextView tv_address;
	}


}
