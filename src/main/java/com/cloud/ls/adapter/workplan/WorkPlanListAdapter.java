/*
 * Shows the sub-items of a work plan as numbered rows and, when a row is tapped, opens an item
 * editor for a result. The three mode flags are set at construction or through changeEditStatus.
 * They are read only when a row is clicked, so a change affects the next tap without any redraw.
 * updateList swaps the backing list and asks the view to redraw, and getView reuses rows through a
 * ViewHolder kept in the view tag.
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
import com.cloud.ls.bean.workplan.WorkPlanListItem;
import com.cloud.ls.ui.activity.WorkPlanDetailActivity;
import com.cloud.ls.ui.activity.WorkPlanDetailItemActivity;

import java.util.List;

public class WorkPlanListAdapter extends BaseAdapter {

    private Context context;
    private List<WorkPlanListItem> list;
    /**
     * Sent as add_item when neither view-detail flag is set.
     */
    private boolean isEdit = false;
    private boolean isDetailFollow = false;
    private boolean isDetailSup = false;

    public WorkPlanListAdapter(Context context, List<WorkPlanListItem> list, boolean isEdit, boolean isDetailFollow, boolean isDetailSup) {
        this.context = context;
        this.list = list;
        this.isEdit = isEdit;
        this.isDetailFollow = isDetailFollow;
        this.isDetailSup = isDetailSup;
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
        return 0;
    }

    /**
     * Replaces the list reference rather than copying it, then notifies the view so that getView
     * runs against the new data.
     */
    public void updateList(List<WorkPlanListItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Rows show nothing that depends on the mode, so no refresh is requested here; the new flags
     * apply from the next click.
     */
    public void changeEditStatus(boolean isEdit, boolean isDetailFollow, boolean isDetailSup) {
        this.isEdit = isEdit;
        this.isDetailFollow = isDetailFollow;
        this.isDetailSup = isDetailSup;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.work_plan_detail_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WorkPlanListItem item = list.get(position);
        // Rows are numbered from one, so position 0 shows "1".
        holder.tv_work_plan_detail_number.setText("" + (position + 1));
        holder.tv_work_plan_content.setText(item.getKeyTargetContent());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the one-based number; startToDetailItem turns it back into the zero-based
                // index.
                startToDetailItem(item, position + 1);
            }
        });
        return convertView;
    }

    private void handleViewClick(boolean isEdit) {
    }

    /**
     * Starts for a result with EDIT_PLAN_DETAIL, which is delivered to the Activity that context
     * must be. The follow flag wins over the assess flag, and add_item is sent only when neither
     * is set.
     */
    private void startToDetailItem(WorkPlanListItem item, int number) {
        Intent intent = new Intent(context, WorkPlanDetailItemActivity.class);
        intent.putExtra("detail_item_id", item.getID());
        // The whole item travels as an extra, so WorkPlanListItem must match a putExtra overload
        // such as Serializable or Parcelable for this line to compile.
        intent.putExtra("detail_item", item);
        if (isDetailFollow) {                       //跟踪督导查看详情
            intent.putExtra("detail_item_follow", true);
        } else if (isDetailSup) {                   //绩效考核查看详情
            intent.putExtra("detail_item_assess", true);
        } else {                                    //非查看详情添加子条目
            intent.putExtra("add_item", isEdit);
        }
        // The index and the number differ by one: the third row sends index 2 and number 3.
        intent.putExtra("detail_list_index", number - 1);
        intent.putExtra("detail_item_number",number);
        ((Activity) context).startActivityForResult(intent, WorkPlanDetailActivity.EDIT_PLAN_DETAIL);
    }

    class ViewHolder {

        private TextView tv_work_plan_detail_number;
        private TextView tv_work_plan_content;

        public ViewHolder(View v) {
            tv_work_plan_detail_number = (TextView) v.findViewById(R.id.tv_work_plan_detail_number);
            tv_work_plan_content = (TextView) v.findViewById(R.id.tv_work_plan_content);
        }
    }
}
