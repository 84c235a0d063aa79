/*
 * Backs a customer follow-up list in one of two modes: follow-record mode shows customer or
 * contact names, a follow-up count and "more" links, while the other mode shows the follower's
 * name, the case and the time. getView builds each row from a CustomerFollowItem and wires three
 * click paths. The "more" link and detail icon open NewFollowListActivity for that customer. A row
 * click first fetches the full record through the GetCustomerFollowInfoByFollowID web call, parses
 * it with Gson, and only then opens NewCustomerFollowAddActivity. The token, enterprise ID and
 * participants value set at construction are shared by every request and launch.
 */
package com.cloud.ls.ui.newui.crm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.CustomerFollowItem;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity;
import com.cloud.ls.ui.newui.crm.activity.NewFollowListActivity;
import com.cloud.ls.ui.newui.crm.bean.vo.FollowDetailVo;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewFollowListAdapter extends BaseAdapter {

    private Context context;
    private List<CustomerFollowItem> list;
    private String mTokenWithDb;                 //网络请求所需的token
    private String mEntId;                       //网络请求所需的EntId
    private Gson mGson;
    private boolean isFromFollowRecord = true;   //判断调用该adapter的是否为跟进记录（区别于客户管理）
    /**
     * Defaults to -1 when the six-argument constructors are used, and is forwarded unchanged as
     * the "Participants" extra to both launched activities; changeParticipants affects only clicks
     * made after it is called.
     */
    private int participants = -1;

    public NewFollowListAdapter() {
        super();
    }

    /**
     * Leaves isFromFollowRecord at true and participants at -1, so rows use the follow-record
     * layout.
     */
    public NewFollowListAdapter(Context context, List<CustomerFollowItem> list, String mTokenWithDb, String mEntId, Gson mGson) {
        super();
        this.context = context;
        this.list = list;
        this.mTokenWithDb = mTokenWithDb;
        this.mEntId = mEntId;
        this.mGson = mGson;
        CustomProgressDialog.createDialog(context);
    }

    public NewFollowListAdapter(Context context, List<CustomerFollowItem> list, String mTokenWithDb, String mEntId, Gson mGson, boolean isFromFollowRecord) {
        super();
        this.context = context;
        this.list = list;
        this.mTokenWithDb = mTokenWithDb;
        this.mEntId = mEntId;
        this.mGson = mGson;
        CustomProgressDialog.createDialog(context);
        this.isFromFollowRecord = isFromFollowRecord;
    }

    /**
     * Same as the other constructors, but also sets the participants value that every launched
     * activity receives.
     */
    public NewFollowListAdapter(Context context, List<CustomerFollowItem> list, String mTokenWithDb, String mEntId, Gson mGson, boolean isFromFollowRecord, int participants) {
        super();
        this.context = context;
        this.list = list;
        this.mTokenWithDb = mTokenWithDb;
        this.mEntId = mEntId;
        this.mGson = mGson;
        CustomProgressDialog.createDialog(context);
        this.isFromFollowRecord = isFromFollowRecord;
        this.participants = participants;
    }

    /**
     * Only swaps the list reference; as with any BaseAdapter, visible rows change only after
     * notifyDataSetChanged is called, and a null list gives a count of zero.
     */
    public void changeList(List<CustomerFollowItem> list) {
        this.list = list;
    }

    public void changeParticipants(int participants) {
        this.participants = participants;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getView for a row in that
        // case.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The layout is chosen only when a new row is inflated; a recycled view is reused with the
        // holder stored in its tag, so the mode should not change while rows are on screen.
        if (convertView == null && isFromFollowRecord) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_follow_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else if (convertView == null && !isFromFollowRecord) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_follow_list_item_v2, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position comes from the list view and stays below getCount, which is zero when the
        // list is null, so the list is non-null here.
        final CustomerFollowItem follow = list.get(position);
        String cusName = follow.CUSTOMER_NAME;

        // 客户名称过长时截断显示
        if (cusName.length() > 10) {
            // A name of 11 or more characters keeps its first 8 plus "...": a 12-character name
            // becomes 8 characters plus the ellipsis, while a name of exactly 10 characters is
            // shown whole.
            cusName = cusName.substring(0, 8) + "...";
        }

        if (isFromFollowRecord) {
            // 根据客户/联系人来显示不同的信息
            if (follow.IS_ENTERPRISE) {
                holder.tv_customer_name.setText(cusName + "(" + follow.CONTACTS + ")");
                holder.tv_follow_condition.setText(follow.FOLLOW_CASE);
            } else {
                holder.tv_customer_name.setText(follow.CONTACTS);
                holder.tv_follow_condition.setText(follow.FOLLOW_CASE);
            }
            holder.tv_follow_time.setText(follow.FOLLOW_TIME);
            // In follow-record mode, a count of 1 or more shows the count button and the "more"
            // label and makes the detail icon open that customer's follow list.
            if (isFromFollowRecord && follow.FOLLOW_COUNT > 0) {
                holder.btn_follow_count.setText("" + follow.FOLLOW_COUNT);
                holder.btn_follow_count.setVisibility(View.VISIBLE);
                holder.tv_show_more.setVisibility(View.VISIBLE);
                // 点击图标查看此客户的更多跟进记录
                holder.iv_icon_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkCustomerFollow(follow);
                    }
                });
            } else {
                // Hiding the views and clearing the icon listener is needed because a recycled row
                // may still carry an earlier row's count and click handler.
                holder.btn_follow_count.setVisibility(View.GONE);
                holder.tv_show_more.setVisibility(View.GONE);
                holder.iv_icon_detail.setOnClickListener(null);
            }
        } else {
            // In this mode only the follower's name, the case and the time are set; the count,
            // "more" and icon views are not touched.
            holder.tv_customer_name.setText(follow.FOLLOWER_NAME);
            holder.tv_follow_condition.setText(follow.FOLLOW_CASE);
            holder.tv_follow_time.setText(follow.FOLLOW_TIME);
        }

        // 点击"更多"查看此客户的更多跟进记录
        holder.tv_show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCustomerFollow(follow);
            }
        });

        // 点击跟进记录，进行编辑
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes IS_EDITOR as the edit flag, so the edit screen gets it as "IsFollowEdit"
                // once the detail request returns.
                getFollowDetailByApi(follow, follow.IS_EDITOR);
            }
        });

        return convertView;
    }

    /**
     * 显示更多此客户的跟进记录
     */
    private void checkCustomerFollow(CustomerFollowItem follow) {
        // Sends the customer ID, the CONTACTS value as "CustomerName", the contacts ID, a fixed
        // follow-record flag and participants. The context must be an Activity, because it is cast
        // to one for the slide transition.
        Intent intent = new Intent(context, NewFollowListActivity.class);
        intent.putExtra("BaseCustomerID", follow.BASE_CUSTOMER_ID);
        intent.putExtra("CustomerName", follow.CONTACTS);
        intent.putExtra("ContactsID", follow.CONTACKS_ID);
        intent.putExtra("IsFromFollowRecord", true);
        intent.putExtra("Participants", participants);
        context.startActivity(intent);

        ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 通过接口获取一条跟进记录的详细信息
     */
    private void getFollowDetailByApi(final CustomerFollowItem follow, final boolean isEdit) {
        // The token and enterprise ID come from the constructor and are the same for every row;
        // only the follow ID changes.
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", mTokenWithDb);
        param.put("followID", follow.ID);
        param.put("entID", mEntId);
        // The second argument names the remote method, and the map becomes its parameters.
        WebApi getFollowDetailApi = new WebApi(param, "GetCustomerFollowInfoByFollowID");

        getFollowDetailApi.request(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The whole JSON response is mapped onto FollowDetailVo by Gson, and the edit
                // screen opens only when that result is non-null.
                FollowDetailVo detailVo = mGson.fromJson(response.toString(), FollowDetailVo.class);

                if (detailVo != null) {
                    // Both the fetched detail and the list item are put in the bundle as
                    // Serializable, so the edit screen gets the full record and the row it came
                    // from.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FollowDetailVo", detailVo);
                    bundle.putSerializable("Follow", follow);
                    Intent intent = new Intent(context, NewCustomerFollowAddActivity.class);
                    intent.putExtra("IsFollowEdit", isEdit);
                    intent.putExtra("Participants", participants);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }

        }, null);

    }

    /**
     * Caches the row's views when it is inflated, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tv_customer_name;
        TextView tv_follow_condition;
        TextView tv_follow_time;
        TextView tv_show_more;
        ImageView iv_icon_detail;
        Button btn_follow_count;

        public ViewHolder(View view) {
            this.tv_customer_name = (TextView) view.findViewById(R.id.tv_customer_name);
            this.tv_follow_condition = (TextView) view.findViewById(R.id.tv_follow_condition);
            this.tv_follow_time = (TextView) view.findViewById(R.id.tv_follow_time);
            this.tv_show_more = (TextView) view.findViewById(R.id.tv_show_more);
            this.btn_follow_count = (Button) view.findViewById(R.id.btn_follow_count);
            this.iv_icon_detail = (ImageView) view.findViewById(R.id.iv_icon_detail);
        }
    }

    static class ViewHolder2 {
        TextView tv_customer_name;
        TextView tv_follow_case;
        TextView tv_follow_time;

        ImageView iv_flag;
    }
}
