/*
 * Shows a paged, pull-to-refresh list of follow-up records for one execute id passed in the
 * launching intent, and opens a record's full detail when it is tapped. onCreate reads the token
 * and database name from preferences. initView wires the XListView to this activity as its refresh
 * and load-more listener, and init loads page 1. accessFollowDetail fetches a page on a background
 * task with retries, then on the UI thread replaces or extends mFollowDetailList, which the inner
 * adapter reads directly. Tapping a row queries that record by its id and starts
 * NewCustomerFollowAddActivity with the result.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FollowDetailAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.FollowListItem;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity;
import com.cloud.ls.ui.newui.crm.bean.vo.FollowDetailVo;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 实现跟进详细列表主界面
 */
public class FollowDetailActivity extends BaseActivity implements XListView.IXListViewListener{

    private XListView lv_follow;
    private Button btn_back;
    /**
     * Data-access helper called from the background thread for every page request.
     */
    private FollowDetailAccess mFollowDetailAccess = new FollowDetailAccess();
    // 跟进详细列表
    private ArrayList<FollowListItem> mFollowDetailList = new ArrayList<>();
    /**
     * Last page requested: 0 before the first load, set to 1 on refresh, incremented on load-more,
     * and rolled back when a request fails.
     */
    private int mPageIndex = 0;
    private Gson mGson = new Gson();
    /**
     * Date-only pattern for the list's last-refresh label.
     */
    private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
    private FollowDetailItemAdapter mAdapter;
    /**
     * Read from the launching intent in init and sent with every page request, so init must run
     * before the first fetch.
     */
    private String mExecuteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow_detail);

        SharedPreferences sp = getSharedPreferences("Application",
                Context.MODE_PRIVATE);
        // Token and database name are joined as "dbName,token"; for example, DbName d1 and Token
        // t9 give "d1,t9". That string is the credential passed to every request here.
        mToken = sp.getString("Token", "");
        mDbName = sp.getString("DbName", "");
        mTokenWithDb = mDbName + "," + mToken;

        // initView must come first, because init sets the adapter on lv_follow and starts the
        // first load, and both need the list view to have been found.
        initView();
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is handled like btn_back, so both leave with the same reverse
        // slide animation. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.back_left_in,
                    R.anim.back_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        progress_bar = (ProgressBar) findViewById(R.id.progress);
        btn_back = (Button) findViewById(R.id.btn_back);
        lv_follow = (XListView) findViewById(R.id.lv_follow);
        // Enables the footer load-more gesture. The pull-down and footer gestures reach onRefresh
        // and onLoadMore through the listener set next.
        lv_follow.setPullLoadEnable(true);
        lv_follow.setXListViewListener(this);
        lv_follow.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));

        mCustomProgressDialog = CustomProgressDialog.createDialog(this);

        btn_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FollowDetailActivity.this.finish();
                // 设置Activity销毁的动画
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
    }

    private void init(){
        Intent intent = getIntent();
        mExecuteId = intent.getStringExtra("ExecuteId");
        mAdapter = new FollowDetailItemAdapter(this);
        lv_follow.setAdapter(mAdapter);
        accessFollowDetail(false);
    }

    /**
     * With isLoadMore false, loading restarts at page 1 and the list is cleared on success; with
     * true, the next page is requested and appended. oldPageIndex is kept so a failed request can
     * undo the change.
     */
    private void accessFollowDetail(final boolean isLoadMore) {
        final int oldPageIndex = mPageIndex;
        if (isLoadMore) {
            mPageIndex++;
        } else {
            mPageIndex = 1;
        }
        // Captured as final so the background task requests exactly this page, even if another
        // refresh or load-more changes mPageIndex in the meantime.
        final int pageIndex = mPageIndex;

        // 异步加载跟进信息
        new AsyncTask<Object, Void, String>(){
            // Attempt counter; each call builds a new task, so every fetch gets its own full set
            // of retries.
            int count = 0;
            @Override
            protected String doInBackground(Object... params) {
                String result = null;

                // Tries at most GlobalVar.TRY_CONNECT_COUNT times and stops at the first non-null
                // response. A null after the loop means every attempt failed.
                while(count++ < GlobalVar.TRY_CONNECT_COUNT){
                    result = mFollowDetailAccess.access(mTokenWithDb, pageIndex,
                            10, mExecuteId);
                    if(result != null){
                        break;
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progress_bar.setVisibility(View.GONE);
                // The header and footer indicators are stopped whether or not the request
                // succeeded.
                onLoad();

                if (result != null) {
                    if (!isLoadMore) {
                        // Cleared only here, after a refresh has succeeded, so a failed refresh
                        // keeps the rows already shown.
                        mFollowDetailList.clear();
                    }

                    // The response is parsed as a JSON array of FollowListItem and appended in
                    // order.
                    FollowListItem[] followDetails = mGson.fromJson(result,
                            FollowListItem[].class);
                    for (FollowListItem item : followDetails) {
                        mFollowDetailList.add(item);
                    }

                    mAdapter.notifyDataSetChanged();
                } else {
                    // Rolls back only if no newer request has moved the index. For example,
                    // load-more from page 2 sets it to 3; if that fails it returns to 2, so the
                    // next load-more asks for page 3 again. If a refresh has meanwhile set it to
                    // 1, it is left alone.
                    if (mPageIndex == pageIndex) {
                        mPageIndex = oldPageIndex;
                    }
                    Toast.makeText(FollowDetailActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        accessFollowDetail(false);
    }

    @Override
    public void onLoadMore() {
        accessFollowDetail(true);
    }

    /**
     * Ends both the refresh and the load-more states and stamps the header with today's date.
     */
    private void onLoad() {
        lv_follow.stopRefresh();
        lv_follow.stopLoadMore();
        lv_follow.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));
    }

    /**
     * Holds no list of its own and reads the activity's mFollowDetailList, so changes there show
     * only after notifyDataSetChanged.
     */
    public class FollowDetailItemAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public FollowDetailItemAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mFollowDetailList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFollowDetailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it is not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only new rows inflate the layout and look up their views. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if( convertView == null ) {
                convertView = mInflater.inflate(R.layout.follow_detail_item,
                        parent, false);

                viewHolder = new ViewHolder();
                viewHolder.tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
                viewHolder.tv_follow_time = (TextView) convertView.findViewById(R.id.tv_follow_time);
                viewHolder.tv_follow_case = (TextView) convertView.findViewById(R.id.tv_follow_case);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final FollowListItem followItem = mFollowDetailList.get(position);
            viewHolder.tv_customer_name.setText(followItem.getCUSTOMERNAME());
            viewHolder.tv_follow_time.setText(followItem.getFOLLOWTIME());
            viewHolder.tv_follow_case.setText(followItem.getFOLLOWCASE());

            // The listener is replaced on every bind, so a recycled row opens the item now at its
            // position, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    getFollowDetailByApi(followItem, false);
                }
            });

            return convertView;
        }
    }

    /** 异步查询跟进详情 */
    private void getFollowDetailByApi(final FollowListItem follow, final boolean isEdit) {
        // Requests the full record for the tapped item by its ID, together with the combined token
        // and the enterprise id. The listener runs only on a successful JSON response.
        HashMap<String, Object> hListParams = new HashMap<String, Object>();
        hListParams.put("token", mTokenWithDb);
        hListParams.put("followID", follow.getID());
        hListParams.put("entID", mEntId);
        WebApi getFollowDetailApi = new WebApi(hListParams, "GetCustomerFollowInfoByFollowID");
        getFollowDetailApi.request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJson) {
                final FollowDetailVo followDetail = mGson.fromJson(responseJson.toString(), FollowDetailVo.class);
                // Only a parsed result opens the next screen. That screen receives the detail and
                // the list item as serializable extras, plus IsFollowEdit from isEdit, which row
                // taps pass as false.
                if (followDetail != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FollowDetailVo", followDetail);
                    bundle.putSerializable("task", follow);
                    Intent intent = new Intent(FollowDetailActivity.this, NewCustomerFollowAddActivity.class);
                    intent.putExtra("IsFollowEdit", isEdit);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        }, null);
    }

    /**
     * Caches a row's three text views in the row's tag so getView can skip the lookups.
     */
    static class ViewHolder{
        TextView tv_customer_name;
        TextView tv_follow_time;
        TextView tv_follow_case;
    }
}
