/*
 * Shows a list of Exectue records in a ListView, one commit_record_item row per record: who
 * committed, the commit, required and supervisor times, and two remark fields. The list comes from
 * the constructor or from updateList, and getView reads it by position. Since updateList never
 * calls notifyDataSetChanged, the caller must do so before the ListView shows the change. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.cloud.ls.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.task.Exectue;
import com.cloud.ls.util.EditTextUtil;

import java.util.ArrayList;
import java.util.List;

public class CommitRecordAdapter extends BaseAdapter
{
    private Context ctx;
    private List<Exectue> list;
    
    public CommitRecordAdapter()
    {}
    
    public CommitRecordAdapter(Context ctx, List<Exectue> list)
    {
        this.ctx = ctx;
        this.list = list;
    }
    
    /**
     * When isAdd is true the records are appended, creating an empty list first if none was set; a
     * null argument then throws from addAll. Otherwise the held reference becomes the given list
     * itself, so later outside changes to that list show through.
     */
    public void updateList(boolean isAdd, List<Exectue> list)
    {
        if (this.list == null) this.list = new ArrayList<Exectue>();
        if (isAdd) this.list.addAll(list);
        else this.list = list;
    }
    
    @Override
    public int getCount()
    {
        // Returns zero when no list was set, as after the no-argument constructor, so nothing is
        // drawn and getView is never reached.
        return list != null ? list.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return list != null ? list.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflating with a null parent means the row root's layout parameters from XML are not
            // applied, which is why the lint warning is suppressed above.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.commit_record_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unlike getCount and getItem, this assumes the list is non-null. That holds because the
        // ListView only asks for positions below getCount.
        Exectue item = list.get(position);
        holder.tv_commit_person.setText(item.getNAME());
        holder.tv_commit_time.setText(item.getCOMMITETIME());
        holder.tv_demand_commit_time.setText(item.getACTUALFINISHTIME());
        holder.tv_handle_case.setText(item.getREMARK());
        holder.tv_supervisor_time.setText(item.getFINISHTIME());
        holder.tv_supervisor_remark.setText(item.getEVALUATION());
        return convertView;
    }
    
    private class ViewHolder
    {
        private TextView tv_commit_person;
        private TextView tv_commit_time;
        private TextView tv_demand_commit_time;
        private EditText tv_handle_case;
        private TextView tv_supervisor_time;
        private EditText tv_supervisor_remark;
        
        public ViewHolder(View view)
        {
            tv_commit_person = (TextView) view.findViewById(R.id.tv_commit_person);
            tv_commit_time = (TextView) view.findViewById(R.id.tv_commit_time);
            tv_demand_commit_time = (TextView) view.findViewById(R.id.tv_demand_commit_time);
            tv_handle_case = (EditText) view.findViewById(R.id.tv_handle_case);
            tv_supervisor_time = (TextView) view.findViewById(R.id.tv_supervisor_time);
            tv_supervisor_remark = (EditText) view.findViewById(R.id.tv_supervisor_remark);
            
            // Both remark fields are configured once, when a row is first inflated, not on every
            // bind.
            EditTextUtil.selfAdaptionLines(tv_supervisor_remark, 1);
            EditTextUtil.selfAdaptionLines(tv_handle_case, 1);
            
        }
    }
}
