/*
 * Lists work plans with their period label, start–end dates and status, and opens the plan detail
 * screen when a row is tapped. updateData appends to the backing list or replaces it, then
 * requests a redraw. getView rebinds each recycled row from the item at its position.
 */
package com.cloud.ls.adapter.workplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class WorkPlanSearchAdapter extends BaseAdapter {
    private Context context;
    private List<WorkPlanItemDetail> list;

    public WorkPlanSearchAdapter(Context context, List<WorkPlanItemDetail> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * With isAddTo true, the items are appended to the list already held, which must then be
     * non-null. Otherwise the given list becomes the backing list. Either way the view is told to
     * redraw.
     */
    public void updateData(List<WorkPlanItemDetail> list, boolean isAddTo) {
        if (isAddTo) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
        notifyDataSetChanged();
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.work_plan_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WorkPlanItemDetail item = list.get(position);
        holder.tv_work_plan_title.setText(WorkPlanUtils.handleTime(item.getTARGET_TYPE(), item.getTARGET_INDEX(), item.getYEAR()));
        holder.tv_work_plan_time.setText(WorkPlanUtils.handleSETime(item.getBEGIN_DATE(), item.getEND_DATE(), false));
        // WorkPlanUtils fills the status view from the item's status and ID.
        WorkPlanUtils.setWPStatus(context, item.getSTATUS(), item.getID(), holder.tv_status);
        // The listener is set on each bind, so a recycled row opens the plan it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToDetail(item.getID());
            }
        });
        return convertView;
    }

    /**
     * Sends only the plan id, with no mode extra. Context must be an Activity for the transition
     * cast that follows.
     */
    private void startToDetail(String id) {
        Intent intent = new Intent(context, WorkPlanDetailActivity.class);
        intent.putExtra("workPlanId", id);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    private class ViewHolder {

        private TextView tv_work_plan_title;            //项目周期
        private TextView tv_work_plan_time;             //时间
        private TextView tv_status;

        public ViewHolder(View view) {
            tv_work_plan_title = (TextView) view.findViewById(R.id.tv_work_plan_title);
            tv_work_plan_time = (TextView) view.findViewById(R.id.tv_work_plan_time);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
