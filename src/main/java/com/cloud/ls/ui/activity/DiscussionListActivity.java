/*
 * Shows a pageable, keyword-searchable list of discussions fetched from the web API, ten per
 * request. getDiscussionList is the single fetch path: onResume, the search button, a history
 * pick, pull-to-refresh, load-more and the DiscussionAlter broadcast all call it. It either
 * replaces the contents of mDiscussionList (page 1) or appends the next page to it. mPageIndex and
 * mKeyName are state shared by these callers, and the adapter holds mDiscussionList itself, so
 * rows update by changing that list and calling notifyDataSetChanged. Tapping a row opens
 * ChatActivity with that Discussion, and the search box offers its SearchHistory entries as a
 * dropdown.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Discussion;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.SearchHistory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 工作圈列表展示页面
 */
public class DiscussionListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Backing list that mAdapter holds by reference; it is cleared and refilled in place rather
	 * than replaced, so the adapter keeps seeing the current data.
	 */
	private ArrayList<Discussion> mDiscussionList = new ArrayList<Discussion>();
	private Button btn_add;
	private Button btn_search;
	private EditText et_search_txt;
	private XListView lv_discussion;
	private ImageView iv_delete_search_txt;
	private DiscussionItemAdapter mAdapter;
	/**
	 * Last page number requested: a fresh load sets it to 1 and load-more increments it, so it is
	 * 0 only before the first fetch.
	 */
	private int mPageIndex = 0;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Keyword sent URL-encoded as the "name" parameter on every fetch, load-more included; set by
	 * a search or a history pick, reset by pull-to-refresh.
	 */
	private String mKeyName = "";
	private SearchHistory mSearchHistory;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private DiscussionAlterReceiver mDiscussionAlterReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_list);

		initView();
		initDiscussionAlterReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 every time the screen returns to the foreground, keeping the current
		// keyword.
		getDiscussionList(false);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Balances registerReceiver in initDiscussionAlterReceiver; without it the registration
		// would outlive the activity.
		unregisterReceiver(mDiscussionAlterReceiver);
	}

	/**
	 * 初始化UI控件
	 */
	private void initView() {
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_search = (Button)findViewById(R.id.btn_search);
		et_search_txt = (EditText)findViewById(R.id.et_search_txt);
		iv_delete_search_txt = (ImageView)findViewById(R.id.iv_delete_search_txt);
		lv_discussion = (XListView) findViewById(R.id.lv_disscussion);
		// Enables the footer load-more; with the listener below, pull gestures reach onRefresh and
		// onLoadMore.
		lv_discussion.setPullLoadEnable(true);
		lv_discussion.setXListViewListener(this);
		lv_discussion.setRefreshTime(mFormat.format(new Date(new Date()
				.getTime())));
		// Shared dialog kept in the base class; list fetches create their own dialog per request
		// instead.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		Log.d("wwy", "-1111--");
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(DiscussionListActivity.this,
						EmployeeHomeAvtivity.class);
				// Opens the employee screen with the extras isChoose=2 and isCreatGroup.
				in.putExtra("isChoose", 2);
				in.putExtra("isCreatGroup", "isCreatGroup");
				startActivity(in);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the keyword, fetches page 1 with it, then stores it in the search history.
				mKeyName = et_search_txt.getText().toString();
				getDiscussionList(false);
				mSearchHistory.setValue(mKeyName);
			}
		});

		iv_delete_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search_txt.setText("");
			}
		});
		
		// Created here, before any tap on the search box can reach the listener that reads it.
		mSearchHistory = new SearchHistory(this,"DISCUSSION_LIST_ACTIVITY");
		et_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> array = mSearchHistory.getValue();
				// The dropdown appears only when some history exists; otherwise a tap on the box
				// does nothing extra.
				if(array.size() > 0){
					PopupLinearLayout popup = new PopupLinearLayout(DiscussionListActivity.this, array);
					// The last argument makes the popup non-focusable, so the EditText keeps input
					// focus while the dropdown is shown.
					final PopupWindow pWindow = new PopupWindow(popup,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
					//设置点击屏幕其它地方弹出框消失
					pWindow.setOutsideTouchable(true);
					pWindow.update();
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
					pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
						}
					});
					pWindow.showAsDropDown(et_search_txt,20,0);
					
					//设置popup的点击事件
					popup.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tapped entry's tag is compared with the clear_history string to
							// tell the clear action apart from a stored keyword.
							String tag = (String)v.getTag();
							
							if(tag.equals(getResources().getString(R.string.clear_history))){
								pWindow.dismiss();
								mSearchHistory.clearHistory();
							}else{
								// Picking a keyword fills the box and reloads page 1 with it;
								// unlike the search button, it does not add the keyword to history
								// again.
								mKeyName = tag;
								et_search_txt.setText(mKeyName);
								pWindow.dismiss();
								mPageIndex = 0;
								getDiscussionList(false);
							}
						}
					});
				}
			}
		});
		
		et_search_txt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is visible only while the box holds text.
				if(s.length() == 0){
					iv_delete_search_txt.setVisibility(View.GONE);
				}else{
					iv_delete_search_txt.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 获取工作圈列表
	 * @param loadMore
	 * 是否是加载更多
	 */
	private void getDiscussionList(final boolean loadMore) {
		// Kept so a null response or a failed request can roll the page counter back; otherwise the next load-more
		// would skip a page.
		final int oldPageIndex = mPageIndex;
		// A new dialog per call; it is dismissed on success, on a null response or after the final
		// failed retry.
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		// For example, a fresh load sets page 1, and two load-mores then request pages 2 and 3;
		// any fresh load resets to 1.
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}

		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("token", mTokenWithDb);
		try {
			// If UTF-8 encoding throws, the "name" key is simply left out of the parameters.
			paraMap.put("name", URLEncoder.encode(mKeyName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		paraMap.put("entId", mEntId);
		paraMap.put("pageIndex", mPageIndex);
		paraMap.put("entEmId", mEntUserId);
		// The page size is fixed at 10 rows per request.
		paraMap.put("pageSize", 10);

		
		final WebApi web = new WebApi(paraMap,"GetDiscussionWithPaging",true);
		Response.Listener<JSONArray> reListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				 progressDialog.dismiss();
				 // Stops both the refresh and the load-more animation whatever the response holds.
				 onLoad();
				 GlobalVar.logger.d(response);
				 // A null response restores the page counter, shows a toast and leaves the current
				 // list untouched.
				 if (response ==null){
					 mPageIndex = oldPageIndex;
					 Toast.makeText(DiscussionListActivity.this, getResources().getString(R.string.toast_fail), 
							 Toast.LENGTH_SHORT).show();
					 return;
				 }
				 // A fresh load empties the list before adding; load-more appends after the
				 // existing rows.
				 if (!loadMore) 
					 mDiscussionList.clear();					 
				 
				 // Gson maps the JSON array onto Discussion objects, which are appended in server
				 // order.
				 Discussion[] discussions = mGson.fromJson(response.toString(),Discussion[].class);			
				 int arrSize = discussions.length;
				 for( int i =0;i < arrSize;i++){
					 mDiscussionList.add(discussions[i]);
				 }
				 
				 // The first successful response creates the adapter around mDiscussionList; later
				 // responses only notify it.
				 if (mAdapter == null) {
					 mAdapter = new DiscussionItemAdapter(
								DiscussionListActivity.this, mDiscussionList);
					 lv_discussion.setAdapter(mAdapter);
				 }else
					 mAdapter.notifyDataSetChanged();
			}
			
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// Retry counter for this one fetch, since a new listener is built per call. With a
			// limit of N, errors seen at count 0..N re-send the request, so N+1 retries happen
			// before the failure toast.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				if(count++>GlobalVar.TRY_CONNECT_COUNT)
				{
					mPageIndex = oldPageIndex;
					Toast.makeText(DiscussionListActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
					onLoad();
					progressDialog.dismiss();
				}else
				{
					// Re-sends the same request; this listener stays attached, so count keeps
					// rising across retries.
					web.arrayRequestAgain();
				}
			}
		};
		
		web.arrayRequest(reListener, errorListener);
	}

	/**
	 * 跳转到单条工作圈页面
	 */
	private void jumpToChatActivity(Discussion discussion) {
		// Reuses the intent that started this activity, so its existing extras go along to
		// ChatActivity with the Discussion added.
		Intent in = getIntent();
		in.setClass(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Discussion", discussion);
		in.putExtras(bundle);
		startActivity(in);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	 /**
     * 刷新操作
     */
	@Override
	public void onRefresh() {
		// Clears only the keyword; the text in the search box is left as is, and page 1 loads
		// without a name filter.
		mKeyName = "";
		getDiscussionList(false);
	}
	 /**
     * 加载更多
     */

	@Override
	public void onLoadMore() {
		// Load-more keeps the current keyword when fetching the next page.
		getDiscussionList(true);
	}
	
	/**
	 * 刷新和加载更多动画效果持续
	 */
	private void onLoad() {
		// Both animations are stopped because this method serves refresh and load-more alike; the
		// label then shows the current time.
		lv_discussion.stopRefresh();
		lv_discussion.stopLoadMore();
		lv_discussion.setRefreshTime(mFormat.format(new Date(new Date()
				.getTime())));
	}
	
	private void initDiscussionAlterReceiver(){
		mDiscussionAlterReceiver = new DiscussionAlterReceiver();
		IntentFilter filter = new IntentFilter();  
		// Any broadcast with this action reloads page 1 using the current keyword.
		filter.addAction("ltools.intent.action.DiscussionAlter");
		
        registerReceiver(mDiscussionAlterReceiver, filter);
	}
	
	public class DiscussionAlterReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			getDiscussionList(false);
		}

	}
	
	
	/**
	 * Renders rows straight from the activity's list, so its size and contents always match
	 * mDiscussionList.
	 */
	public class DiscussionItemAdapter extends BaseAdapter {
		// 视图容器
		private LayoutInflater mInflater;
		private ArrayList<Discussion> mDiscussions;

		public DiscussionItemAdapter(Context context,
				ArrayList<Discussion> discussions) {
			mInflater = LayoutInflater.from(context);
			mDiscussions = discussions;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return mDiscussions.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return mDiscussions.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh row is inflated and its TextViews cached in a ViewHolder; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				// 获取list_item布局文件的视图
				convertView = mInflater.inflate(R.layout.discussion_item,
						parent,false);
				// 获取控件对象
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.create_name = (TextView) convertView
						.findViewById(R.id.create_name);
				holder.create_time = (TextView) convertView
						.findViewById(R.id.create_time);
				// 设置控件集到convertView.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The click listener is set again on every bind, so a recycled row opens the
			// discussion it currently shows.
			final Discussion discussion = mDiscussions.get(position);
			holder.tv_name.setText(discussion.Name);
			holder.create_name.setText(discussion.Operator);
			String time = discussion.CreateTime;
			// Turns "yyyy-MM-ddTHH:mm:ss" into "yyyy-MM-dd HH:mm". The value must contain a ':',
			// and everything from the last one on is dropped. On null, the time text is cleared.
			if (time != null) {
				time = time.replace("T", " ");
				int i = time.lastIndexOf(":");
				// Example: the time part "T09:05:00" becomes " 09:05".
				time = time.substring(0, i);
				holder.create_time.setText(time);
			} else {
				holder.create_time.setText("");
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToChatActivity(discussion);
				}
			});
			return convertView;
		}
	}

	// 自定义控件集合

	static class ViewHolder {
		/**
		 * Caches one row's three TextViews so getView skips findViewById on recycled rows.
		 */
		TextView tv_name;
		TextView create_name;
		TextView create_time;
	}

}
