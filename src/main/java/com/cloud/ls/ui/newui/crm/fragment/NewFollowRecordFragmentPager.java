/*
 * Shows a customer's follow-up records in a pull-to-refresh list, loading them ten at a time from
 * the "GetCustomerFollow" web call. Pull-down, the search button, a picked history entry, a
 * permission change and a resume with the refresh flag set all call getFollowRecord(false), which
 * asks for page 1. Pull-up calls getFollowRecord(true), which asks for the next page. The response
 * comes back in reponseCall, which commits the page number and either replaces or extends
 * mFollowList. The request records isLoadMore and requestedIndex and the callback reads them, so
 * two requests in flight at once share that state.
 */
package com.cloud.ls.ui.newui.crm.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.bean.CustomerFollowItem;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerTabActivity;
import com.cloud.ls.ui.newui.crm.adapter.NewFollowListAdapter;
import com.cloud.ls.ui.newui.crm.broadcast.CusPowerBroadCast;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.broadcastreceivercall.CusPowerChangeCall;
import com.cloud.ls.ui.newui.crm.constant.CRMConstant;
import com.cloud.ls.ui.newui.crm.request.callback.RequestCallBack;
import com.cloud.ls.ui.newui.crm.util.ErrorResponse;
import com.cloud.ls.ui.newui.crm.util.JSONArrayResponse;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.SearchHistory;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** 
 * 得到跟进记录的Fragmen 类
*/
@SuppressLint("InflateParams")
public class NewFollowRecordFragmentPager extends BaseFragment implements XListView.IXListViewListener, RequestCallBack,
																		CusPowerChangeCall {

	public static final String START_DATEPICKER_TAG = "StartDatePicker";
	public static final String END_DATEPICKER_TAG = "EndDatePicker";
	
	private PullToRefreshListView lv_follow;
	private NewFollowListAdapter adapter;
	/**
	 * The one backing list for the adapter: the first response hands this same instance to
	 * NewFollowListAdapter, and later responses edit it in place.
	 */
	private ArrayList<CustomerFollowItem> mFollowList = new ArrayList<CustomerFollowItem>();
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Button btn_search;
	private EditText et_search_txt;
	private ImageView iv_delete_search_txt;
	private SearchHistory mSearchHistory;
	/**
	 * Search keyword, set only by the search button or a history pick; null or empty means no
	 * "name" filter is sent.
	 */
	private String mKeyName;
	/**
	 * 判断该用户是不是具有数据管理的权限
	 */
	private boolean mIsCustomerDataManager = false;
	
	/**
	 * Stays -1 until onCreateView reads it from CusPowerBroadCast; only the value 1 makes onResume
	 * refresh the data-manager flag.
	 */
	private int participants = -1;
	/**
	 * Last page the server has confirmed. It only moves in reponseCall, so after a failed request
	 * the next pull-up asks for the same page again.
	 */
	private int currentIndex;
	/**
	 * Page currently requested. For example, with currentIndex 2 a pull-up requests 3, and
	 * currentIndex becomes 3 only when that response arrives.
	 */
	private int requestedIndex;
	/**
	 * Mode of the latest request, read by reponseCall to choose between replacing the list and
	 * appending to it.
	 */
	private boolean isLoadMore = false;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_follow_record, null);
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	progress_bar = (ProgressBar)view.findViewById(R.id.progress); 
		lv_follow = (PullToRefreshListView) view.findViewById(R.id.lv_follow);
		btn_search = (Button)view.findViewById(R.id.btn_search);
		et_search_txt = (EditText)view.findViewById(R.id.et_search_txt);
         iv_delete_search_txt = (ImageView)view.findViewById(R.id.iv_delete_search_txt);
         mSearchHistory = new SearchHistory(getActivity(), "ENT_CUSTOMER_FRAGMENT_PAGER");
         
         // The list field outlives a recreated view, so it is emptied here to avoid showing stale
         // items before the first response.
         if(mFollowList != null ){
     		mFollowList.clear();
     	}
         
         // BOTH enables pull-down (reload page 1) and pull-up (next page).
         lv_follow.setMode(PullToRefreshBase.Mode.BOTH);
		lv_follow.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(DateTimeUtil.getCurrTimeLable(getActivity()));
				getFollowRecord(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(DateTimeUtil.getCurrTimeLable(getActivity()));
				getFollowRecord(true);
			}
		});
		
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		
		participants = CusPowerBroadCast.getCurrParticipants();
		
		btn_search.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			mKeyName = et_search_txt.getText().toString();
    			// getFollowRecord(false) requests page 1 whatever this value is; currentIndex is
    			// overwritten when the response arrives.
    			currentIndex = 0;
    			getFollowRecord(false);
    			mSearchHistory.setValue(mKeyName);
    		}
    	});
    	
    	iv_delete_search_txt.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			et_search_txt.setText("");
    		}
    	});
    	mSearchHistory = new SearchHistory(getActivity(), "ENT_CUSTOMER_FRAGMENT_PAGER");
    	
    	et_search_txt.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			ArrayList<String> array = mSearchHistory.getValue();
    			// The popup opens only when there is saved history.
    			if(array.size()>0){
    				final PopupLinearLayout popup = new PopupLinearLayout(getActivity(),array);
    		        // Not focusable, so the EditText keeps focus; the background set below lets
    		        // outside touches dismiss it.
    		        final PopupWindow pWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    		        pWindow.setOutsideTouchable(true);
    		        pWindow.update(); 
    		        pWindow.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.white)));
    		        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
    					@Override
    					public void onDismiss() {
    						
    					}
    		         });
    				pWindow.showAsDropDown(et_search_txt,20,0);
    				popup.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						// Each row's tag is its text. The localized "clear history" entry
    						// wipes the history; any other tag becomes the keyword and starts a
    						// page-1 search.
    						String tag = (String)v.getTag();
    						if(tag.equals(getActivity().getResources().getString(R.string.clear_history))){
    							pWindow.dismiss();
    							mSearchHistory.clearHistory();
    						}else{
    							mKeyName = tag;
    							et_search_txt.setText(mKeyName);
    							pWindow.dismiss();
    							currentIndex = 0;
        						getFollowRecord(false);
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
				String etString = s.toString();
				// The clear icon shows only while there is text to clear.
				if (etString.length() == 0) {
					iv_delete_search_txt.setVisibility(View.GONE);
				} else {
					iv_delete_search_txt.setVisibility(View.VISIBLE);
				}
			}
    	});
		init();
		return view;
    }
    
	public void onDestroy() {
		super.onDestroy();
	}
    
	public void init() {
		//获取对角色权限的监听
		CusPowerBroadCast.getPowerChangingStatus(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 判断是否有修改数据的权限
		if (participants == 1) {
			mIsCustomerDataManager = NewCustomerTabActivity.isDataManager();
		}
		// The shared refresh flag, when set, triggers a page-1 reload each time the fragment
		// resumes.
		if (RefrushBroadCast.getRefrush()) {
			getFollowRecord(false);
		}
	}
    
    @Override
	public void changeList(boolean isDateManage) {
		participants = CusPowerBroadCast.getCurrParticipants();

		if (adapter != null) {
			adapter.changeParticipants(participants);
		}
		mIsCustomerDataManager = isDateManage;
		getFollowRecord(false);
	}
	
	/**
	 * XListView callbacks that mirror the pull-down and pull-up handlers.
	 */
	public void onRefresh() {
		getFollowRecord(false);
	}
	
	public void onLoadMore() {
		getFollowRecord(true);
	}
 
	public void reponseCall(int requestModel, Object response) {
		// The progress bar is hidden for any request model, before the switch.
		progress_bar.setVisibility(View.GONE);
		switch (requestModel) {
			case CRMConstant.REQUEST_GET_CUSTOMER_FOLLOWS:
				currentIndex = requestedIndex;
				// For a page-1 load, earlier results are dropped before the new page is added.
				if(isLoadMore==false){
					mFollowList.clear();
					if(adapter!=null){
						lv_follow.setAdapter(adapter);
					}
				}
				// The JSON array is parsed with Gson into CustomerFollowItem objects and appended.
				List<CustomerFollowItem> list = mGson.fromJson(response.toString()
						, new TypeToken<ArrayList<CustomerFollowItem>>() {}.getType());
				mFollowList.addAll(list);
				if(isLoadMore==false &&adapter!=null){
					lv_follow.setAdapter(adapter);
				}
				// The adapter is built once, from the first successful response, with the
				// participants value of that moment; after that only its list is swapped.
				if (adapter == null) {
					adapter = new NewFollowListAdapter(getActivity(), mFollowList, mTokenWithDb, mEntId, mGson,true,participants);
					lv_follow.setAdapter(adapter);
				} else {
					adapter.changeList(mFollowList);
				}
				adapter.notifyDataSetChanged();
				// An empty page shows the "all data loaded" toast. Both branches end the pull
				// indicator.
				if(list!= null && list.size() >= 1) {
					lv_follow.onRefreshComplete();
				}else{
					toastMsg(R.string.tv_load_all_data_yet);
					lv_follow.onRefreshComplete();
				}
				break;
		}
	}
	
	/**
	 * 从服务器获取跟进记录
	 */
	private void getFollowRecord(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
		if (isLoadMore) {
			// Pages are 1-based: a reload always asks for 1, and a load-more asks for one past the
			// last confirmed page.
			requestedIndex = currentIndex + 1;
		} else {
			requestedIndex = 1;
		}
		// Start a new request of getting data
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("token", mTokenWithDb);
		paraMap.put("pageIndex", requestedIndex);
		paraMap.put("pageSize", 10);
		paraMap.put("eeID", mEntUserId);
		paraMap.put("entID", mEntId);
		// The keyword is URL-encoded as UTF-8. If encoding throws, the request is sent without a
		// name filter.
		if (mKeyName != null && !"".equals(mKeyName)) {
			try {
				paraMap.put("name", URLEncoder.encode(mKeyName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		paraMap.put("participants", participants);
		// Users without data-manager rights get isMyCustomer 1; managers get 0.
		int isMyCustomer = 0;
		if(!mIsCustomerDataManager){
			isMyCustomer =1;
		}
		paraMap.put("isMyCustomer", isMyCustomer);
		paraMap.put("isView", 0);
		WebApi getFollowRecordApi = new WebApi(paraMap, "GetCustomerFollow", true);
		// The request code must match the case in reponseCall, or the response is ignored.
		getFollowRecordApi.arrayRequest(
				new JSONArrayResponse(CRMConstant.REQUEST_GET_CUSTOMER_FOLLOWS, this), 
				new ErrorResponse(mContext,mResources.getString(R.string.toast_fail), GlobalVar.TRY_CONNECT_COUNT,getFollowRecordApi) {
					// Runs once the retries given by GlobalVar.TRY_CONNECT_COUNT are used up. It
					// stops the pull indicator and leaves currentIndex unchanged.
					@Override
					protected void onGiveUp() {
						lv_follow.onRefreshComplete();
					}
				});
	}
	
    /**
     * Adds day days (negative goes back) by setting the day-of-month field. The default lenient
     * Calendar rolls overflow into later months, so 30 January plus 3 gives 2 February in a
     * non-leap year.
     */
    public static Date getDateAfter(Date d, int day) {  
        Calendar now = Calendar.getInstance();  
        now.setTime(d);  
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);  
        return now.getTime();  
    }  
}
