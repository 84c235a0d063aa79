/*
 * Binds work plan records into rows that show an employee name, a period label and start–end
 * dates, and opens the plan detail screen when a row is tapped. The adapter holds the list by
 * reference, and updateData either replaces that list or adds to it. getView reuses inflated rows
 * through a ViewHolder kept in the view tag, and it rebinds the text and the click handler on
 * every call. The isAssess flag is fixed at construction and decides which marker extra the detail
 * screen receives.
 */
package com.cloud.ls.adapter.workplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.workplan.WorkPlanItemDetail;
import com.cloud.ls.ui.activity.WorkPlanDetailActivity;
import com.cloud.ls.util.WorkPlanUtils;

import java.util.List;

public class WorkPlanFragmentSearchAdapter extends BaseAdapter {

    private List<WorkPlanItemDetail> list;
    private Context context;
    /**
     * Chooses between the assessment extra and the supervision extra in startToDetail.
     */
    private boolean isAssess = false;

    public WorkPlanFragmentSearchAdapter(Context context, List<WorkPlanItemDetail> list, boolean isAssess) {
        this.context = context;
        this.list = list;
        this.isAssess = isAssess;
    }

    /**
     * With isAddTo true, the incoming items are appended to the list already held, so that list
     * must then be non-null. Otherwise the adapter simply points at the given list. This method
     * requests no redraw itself.
     */
    public void updateData(List<WorkPlanItemDetail> list, boolean isAddTo) {
        if (isAddTo) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_supervise_work_plan, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WorkPlanItemDetail item = list.get(position);
        // TextUtils.isEmpty covers both null and "", so a missing name shows as blank text.
        holder.tv_cus_name.setText(TextUtils.isEmpty(item.getEMPNAME()) ? "" : item.getEMPNAME());
        holder.tv_time_bucket.setText(WorkPlanUtils.handleTime(item.getTARGET_TYPE(), item.getTARGET_INDEX(), item.getYEAR()));
        holder.tv_start_end_time.setText(WorkPlanUtils.handleSETime(item.getBEGIN_DATE(), item.getEND_DATE(), false));
        // The listener is set on each bind, so a recycled row opens the item it now shows rather
        // than the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToDetail(item.getID());
            }
        });
        return convertView;
    }

    private void startToDetail(String id) {
        Intent intent = new Intent(context, WorkPlanDetailActivity.class);
        intent.putExtra("workPlanId", id);
        if (this.isAssess) {
            intent.putExtra("assess_work_plan", true);                  //绩效考核工作计划
        } else {
            intent.putExtra("supervise_work_plan", true);                  //工作计划跟踪督导
        }
        // The cast that follows requires context to be an Activity; the transition animates the
        // screen just started.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    private class ViewHolder {

        private TextView tv_cus_name;                   //客户名称
        private TextView tv_time_bucket;                //时间段
        private TextView tv_start_end_time;             //起止时间

        public ViewHolder(View view) {
            tv_cus_name = (TextView) view.findViewById(R.id.tv_cus_name);
            tv_time_bucket = (TextView) view.findViewById(R.id.tv_time_bucket);
            tv_start_end_time = (TextView) view.findViewById(R.id.tv_start_end_time);
        }
    }
}
