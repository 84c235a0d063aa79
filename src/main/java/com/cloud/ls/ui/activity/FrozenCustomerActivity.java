/*
 * Shows a paged, pull-to-refresh list of customer records (name and address) for one employee and
 * a date range given in the launching intent. onCreate creates the list, initView binds the
 * XListView with this activity as listener, and init reads BeginDate, EndDate and EeID and loads
 * page 1. accessFrozenCustomer fetches on a background task with retries. Then, on the UI thread,
 * it replaces or extends mCustomerList, which the inner adapter displays.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FrozenCustomerAccess;
import com.cloud.ls.bean.FrozenCustomer;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 实现停退客户主界面
 */
public class FrozenCustomerActivity extends BaseActivity implements XListView.IXListViewListener {

    private String mBeginDate;
    private String mEndDate;
    private String mEeID;
    private XListView lv_customer;
    /**
     * Date-and-minute pattern for the last-refresh label in the list header.
     */
    private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    // 停退客户列表
    private ArrayList<FrozenCustomer> mCustomerList;
    private FrozenCustomerItemAdapter mAdapter;
    // 当前分页页码
    private int mPageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frozen_customer);
        // Created before init, so the adapter and the first load always find a list.
        mCustomerList = new ArrayList<FrozenCustomer>();
        initView();
        init();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        progress_bar = (ProgressBar) findViewById(R.id.progress);
        lv_customer = (XListView) findViewById(R.id.lv_follow);
        lv_customer.setPullLoadEnable(true);
        lv_customer.setXListViewListener(this);
        lv_customer.setRefreshTime(mFormat.format(Calendar.getInstance().getTime()));

        btn_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FrozenCustomerActivity.this.finish();
                // 设置Activity销毁的动画
                overridePendingTransition(R.anim.back_left_in,
                        R.anim.back_right_out);
            }
        });
    }

    private void init() {
        Intent intent = getIntent();
        mBeginDate = intent.getStringExtra("BeginDate");
        mEndDate = intent.getStringExtra("EndDate");
        // All three extras are read once here and reused unchanged by every page request,
        // including refreshes.
        mEeID = intent.getStringExtra("EeID");
        mAdapter = new FrozenCustomerItemAdapter(this);
        lv_customer.setAdapter(mAdapter);

        accessFrozenCustomer(false);
    }

    /**
     * With false, loading restarts at page 1; with true, it moves to the next page. oldPageIndex
     * lets a failure undo the change.
     */
    private void accessFrozenCustomer(final boolean isLoadMore) {
        final int oldPageIndex = mPageIndex;
        if (isLoadMore) {
            mPageIndex++;
        } else {
            mPageIndex = 1;
        }
        // Final copy so the background request uses the page chosen now, not a later value of
        // mPageIndex.
        final int pageIndex = mPageIndex;

        // 异步加载停退客户信息
        new AsyncTask<Object, Void, String>(){
            int count = 0;
            @Override
            protected String doInBackground(Object... params) {
                String result = null;
                // The access call takes a list of employee ids. This screen always sends a
                // one-element list holding the id from the intent.
                ArrayList<String> employeeIds = new ArrayList<String>();
                employeeIds.add(mEeID);
                FrozenCustomerAccess frozenCustomerAccess = new FrozenCustomerAccess();

                // Up to GlobalVar.TRY_CONNECT_COUNT attempts, stopping at the first non-null
                // response. count lives in this task, so each fetch starts from zero.
                while(count++ < GlobalVar.TRY_CONNECT_COUNT){
                    result = frozenCustomerAccess.access(mTokenWithDb,
                            mBeginDate, mEndDate, employeeIds, mEntId,
                            pageIndex, 10);
                    if(result != null){
                        break;
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Stops the refresh and load-more indicators and hides the progress bar on both
                // success and failure.
                onLoad();
                progress_bar.setVisibility(View.GONE);

                if (result != null) {
                    // Old rows are dropped only after a refresh succeeds, so a failed refresh
                    // leaves the current list visible.
                    if(!isLoadMore){
                        mCustomerList.clear();
                    }

                    FrozenCustomer[] customers = mGson.fromJson(result, FrozenCustomer[].class);
                    for (FrozenCustomer customer : customers) {
                        mCustomerList.add(customer);
                    }

                    mAdapter.notifyDataSetChanged();
                } else {
                    // Rolls back only if mPageIndex still equals this request's page. A failed
                    // load-more from 1 to 2 returns to 1, but a refresh that has already reset the
                    // index is not undone.
                    if (mPageIndex == pageIndex) {
                        mPageIndex = oldPageIndex;
                    }
                    Toast.makeText(FrozenCustomerActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        accessFrozenCustomer(false);
    }

    @Override
    public void onLoadMore() {
        accessFrozenCustomer(true);
    }

    private void onLoad() {
        lv_customer.stopRefresh();
        lv_customer.stopLoadMore();
        lv_customer.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
    }

    /**
     * Reads mCustomerList directly. Rows change only after notifyDataSetChanged, which
     * accessFrozenCustomer calls after each successful load.
     */
    public class FrozenCustomerItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public FrozenCustomerItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows inflate frozen_customer_item and store a ViewHolder in their tag; recycled
            // rows take it back from the tag.
            if( convertView == null ) {
                convertView = mInflater.inflate(R.layout.frozen_customer_item,
                        parent, false);

                viewHolder = new ViewHolder();
                viewHolder.tv_customer_name = (TextView) convertView
                        .findViewById(R.id.tv_customer_name);
                viewHolder.tv_address = (TextView) convertView
                        .findViewById(R.id.tv_address);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FrozenCustomer customer = mCustomerList.get(position);
            viewHolder.tv_customer_name.setText(customer.CN);
            viewHolder.tv_address.setText(customer.ADDR);

            return convertView;
        }

    }

    /**
     * Holds the two text views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_customer_name;
        TextView tv_address;
    }
}
