/*
 * Shows a paged list of follow-up records for one customer or contact, chosen by launch extras,
 * with pull-down to reload and pull-up to fetch the next page. getFollowRecord builds the request
 * for page currentIndex, ten rows at a time, and ResponseListener appends the parsed rows to
 * mFollowList, which the adapter displays. ErrorResponseListener resends a failed request a
 * bounded number of times and otherwise rolls the page index back. The calls in onCreate must stay
 * in order: extras first, then views and adapter, then the first load.
 */
package com.cloud.ls.ui.newui.crm.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CustomerFollowItem;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.newui.crm.adapter.NewFollowListAdapter;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.util.CRMUtils;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.ParamsMapUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class NewFollowListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Operation code handed to ResponseListener to choose how the reply is handled.
     */
    private final static int GET_FOLLOW_RECORD = 0;
    private String customerName;
    private String baseCustomerID;
    private String contactsID;
    private boolean isMyCustomer = false;
    private boolean isView = false;
    private boolean isFromFollowRecord = false;
    private boolean showFollowCount = false;
    /**
     * Access level from CRMUtils.operatorAccessjudge, sent with each request and given to the
     * adapter.
     */
    private int participants;
    /**
     * Holds every loaded page in order; it is handed to the adapter, and each change is followed
     * by notifyDataSetChanged.
     */
    private ArrayList<CustomerFollowItem> mFollowList = new ArrayList<CustomerFollowItem>();
    /**
     * Page number of the last requested page, starting at 1.
     */
    private int currentIndex = 1;

    private Button btn_back;
    private TextView tv_checked_follow; // 当前选择的客户
    private PullToRefreshListView lv_follow;
    private NewFollowListAdapter adapter;
    private WebApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_check_follow);
        //广播刷新
        RefrushBroadCast.sendBroadCast(this, true);
        // init must run before initView, which truncates customerName and hands showFollowCount
        // and participants to the adapter; initView must run before the first load because
        // getFollowRecord(false) calls adapter.notifyDataSetChanged.
        init();
        initView();
        getFollowRecord(false);
    }


    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_checked_follow = (TextView) findViewById(R.id.tv_checked_follow);
        lv_follow = (PullToRefreshListView) findViewById(R.id.lv_follow);

        // Names longer than six characters are cut to six plus "...", e.g. an eight-character name
        // shows its first six; the CustomerName extra must be set, since length() is called on it.
        if (customerName.length() > 6) {
            customerName = customerName.substring(0, 6) + "...";
        }
        tv_checked_follow.setText(getResources().getString(R.string.tv_check_after) + customerName
                + getResources().getString(R.string.tv_check_follow_before));

        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        lv_follow.setMode(PullToRefreshBase.Mode.BOTH);

        lv_follow.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateTimeUtil.getCurrTimeLable(getApplicationContext()));
                getFollowRecord(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateTimeUtil.getCurrTimeLable(getApplicationContext()));
                getFollowRecord(true);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });



        adapter = new NewFollowListAdapter(this, mFollowList, mTokenWithDb, mEntId, mGson, showFollowCount, participants);
        lv_follow.setAdapter(adapter);
    }

    /**
     * 获取调用该界面的所有信息
     */
    private void init() {
        // Every value comes from the launching intent; the booleans default to false when absent.
        customerName = getIntent().getStringExtra("CustomerName");
        baseCustomerID = getIntent().getStringExtra("BaseCustomerID");
        contactsID = getIntent().getStringExtra("ContactsID");
        isMyCustomer = getIntent().getBooleanExtra("IsMyCustomer", false);
        isView = getIntent().getBooleanExtra("IsView", false);
        isFromFollowRecord = getIntent().getBooleanExtra("IsFromFollowRecord", false);
        showFollowCount = getIntent().getBooleanExtra("ShowFollowCount", false);

        participants = CRMUtils.operatorAccessjudge(mRolesCode);
    }


    /**
     * 获取跟进记录数据
     */
    private void getFollowRecord(boolean flag) {
        // true appends the next page; false restarts at page 1 and clears rows already shown, so a
        // reload never mixes old and new results.
        if (flag) {
            currentIndex++;
        } else {
            currentIndex = 1;
            /**清空数据*/
            if (mFollowList != null) {
                mFollowList.clear();
                adapter.notifyDataSetChanged();
            }
        }
        HashMap<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("token", mTokenWithDb);
        paraMap.put("pageIndex", currentIndex);
        // Ten rows per page; pageIndex counts from 1.
        paraMap.put("pageSize", 10);
        paraMap.put("eeID", mEntUserId);
        paraMap.put("entID", mEntId);
        paraMap.put("baseCustomerID", baseCustomerID);
        paraMap.put("contactsID", contactsID);
        paraMap.put("startFollowTime", "");
        paraMap.put("endFollowTime", "");
        paraMap.put("participants", participants);
        // Booleans go to the server as 0 or 1.
        paraMap.put("isMyCustomer", isMyCustomer == false ? 0 : 1);
        paraMap.put("isView", isView == false ? 0 : 1);
        ParamsMapUtil.clearNullValForMap(paraMap);

        // Kept in a field so ErrorResponseListener can resend the same request; with
        // IsFromFollowRecord set, the contacts endpoint replaces the default one.
        api = new WebApi(paraMap, "GetCustomerFollow", true);
        if (isFromFollowRecord) {
            api = new WebApi(paraMap, "GetCustomerFollowForContacts", true);
        }

        // A new ErrorResponseListener per call gives each load its own retry count.
        api.arrayRequest(new ResponseListener(GET_FOLLOW_RECORD), new ErrorResponseListener());
    }


    private class ResponseListener implements Response.Listener<JSONArray> {
        private int operation;

        public ResponseListener(int operation) {
            this.operation = operation;
        }

        @Override
        public void onResponse(JSONArray response) {
            switch (operation) {
                case GET_FOLLOW_RECORD:
                    Log.i(NewFollowListActivity.class.getSimpleName(), response.toString());
                    // The TypeToken carries the element type so Gson builds CustomerFollowItem
                    // objects, not generic maps.
                    Object obj = mGson.fromJson(response.toString(),
                            new TypeToken<ArrayList<CustomerFollowItem>>() {
                            }.getType());
                    // Appends rather than replaces: a reload has already emptied the list, while a
                    // next-page load adds after existing rows.
                    mFollowList.addAll((ArrayList<CustomerFollowItem>) obj);
                    adapter.notifyDataSetChanged();
                    // The pull indicator is also ended when the request finally fails.
                    lv_follow.onRefreshComplete();
                    break;
            }
        }
    }


    private class ErrorResponseListener implements Response.ErrorListener {
        /**
         * Counts resends of this one request; starts at 0 for each load because every load makes a
         * new listener.
         */
        private int retryCount = 0;

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(NewFollowListActivity.class.getSimpleName(), error.toString());
            // Resends up to GlobalVar.TRY_CONNECT_COUNT times before giving up; the refresh
            // indicator stays active during retries.
            if (api != null && retryCount < GlobalVar.TRY_CONNECT_COUNT) {
                retryCount++;
                api.arrayRequestAgain();
                return;
            }
            // Undoes the increment of a failed next-page load so the next pull-up asks for the
            // same page again; e.g. page 2 fails, currentIndex returns to 1, and the next pull-up
            // requests page 2. Page 1 is never lowered.
            if (currentIndex > 1) {
                currentIndex--;
            }
            lv_follow.onRefreshComplete();
        }
    }


    @Override
    public void onRefresh() {
        // XListView callbacks: refresh reloads from page 1, load-more fetches the next page.
        mFollowList.clear();
        getFollowRecord(false);
    }

    @Override
    public void onLoadMore() {
        getFollowRecord(true);
    }
}
