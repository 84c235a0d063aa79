/*
 * Backs a calendar-style list with three row kinds chosen by each ComplexItem's type: 0 a month
 * heading, 1 a day row, 2 a task row. getItemViewType and getViewTypeCount make the ListView
 * recycle a view only into a row of the same kind, which lets getView cast the recycled tag to the
 * matching holder. Day rows whose calendar falls on today's date get a blue number, and all others
 * get a black one. A task row takes its icon from the task's type and state. Any row with a task
 * forwards clicks to the optional OnTaskItemClickListener.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.ComplexItem;
import com.cloud.ls.ui.listener.OnTaskItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;

public class ComplexItemAdapter extends BaseAdapter {
    /**
     * The ListView requires every type to be below this count, so item types must stay within 0 to
     * 2.
     */
    private final int VIEW_TYPE  = 3;
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<ComplexItem>  mComplexItems;
    private OnTaskItemClickListener mListener;

    public ComplexItemAdapter(Context context, ArrayList<ComplexItem> tasks,OnTaskItemClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mComplexItems = tasks;
        mListener = listener;
    }
    /**
     * Without a listener, mListener stays null and clicks on task rows do nothing.
     */
    public ComplexItemAdapter(Context context, ArrayList<ComplexItem> complexItems) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mComplexItems = complexItems;
    }

    @Override
    public int getCount() {
        // The list must be non-null. It is held by reference, not copied.
        return mComplexItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mComplexItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return mComplexItems.get(position).type;
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE;
    }

    static class ViewHolder1
    {
        TextView tv;
    }
    static class ViewHolder2
    {
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        ImageView iv1;
        ImageView iv2;
    }
    static class ViewHolder3
    {
        TextView tv_1;
        ImageView iv1;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;

        // The type decides both the layout inflated for a new row and the holder class the
        // recycled tag is cast to.
        int type = getItemViewType(position);
        final ComplexItem item = mComplexItems.get(position);

        // A type outside 0 to 2 matches no case, leaving convertView and every holder null.
        if (convertView == null) {
            switch (type){
                case TYPE_1:
                    convertView = mInflater.inflate(R.layout.xlist_month_item, parent, false);
                    viewHolder1 = new ViewHolder1();
                    viewHolder1.tv = (TextView) convertView.findViewById(R.id.xlist_tv_month);
                    convertView.setTag(viewHolder1);
                    break;
                case TYPE_2:
                    convertView = mInflater.inflate(R.layout.xlist_day_item, parent, false);
                    viewHolder2 = new ViewHolder2();
                    viewHolder2.tv_1 = (TextView) convertView.findViewById(R.id.xlist_tv_day);
                    viewHolder2.tv_2 = (TextView) convertView.findViewById(R.id.xlist_tv_day_of_week);
                    viewHolder2.tv_3 = (TextView) convertView.findViewById(R.id.xlist_tv_nongli);
                    viewHolder2.iv1 = (ImageView) convertView.findViewById(R.id.xlist_iv_jiari);

                    convertView.setTag(viewHolder2);
                    break;
                case TYPE_3:
                    convertView = mInflater.inflate(R.layout.xlist_task_item, parent, false);
                    viewHolder3 = new ViewHolder3();
                    viewHolder3.tv_1 = (TextView) convertView.findViewById(R.id.xlist_tv_task);
                    viewHolder3.iv1 = (ImageView) convertView.findViewById(R.id.iv_xlist_task_icon);
                    convertView.setTag(viewHolder3);
                    break;
            }
        }else {
            switch (type) {
                case TYPE_1:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
                case TYPE_3:
                    viewHolder3 = (ViewHolder3) convertView.getTag();
                    break;
            }
        }
        switch (type)
        {
            case TYPE_1:
                viewHolder1.tv.setText(item.text1);
                break;
            case TYPE_2:
                viewHolder2.tv_1.setText(item.text1);
                viewHolder2.tv_2.setText(item.text2);
                viewHolder2.tv_3.setText(item.text3);
                viewHolder2.iv1.setImageResource(item.resIcon1);

                // A fresh Calendar is taken on every bind, so the highlight follows the current
                // date whenever the row is redrawn. For example, an item on today's year, month
                // and day turns blue, while the same day one year earlier stays black.
                if (equalsCalendar(item.calendar, Calendar.getInstance())){
                    viewHolder2.tv_1.setTextColor(mContext.getResources().getColor(R.color.blue));
                }else {
                    viewHolder2.tv_1.setTextColor(mContext.getResources().getColor(R.color.black));
                }

                break;
            case TYPE_3:
                // Rows of type 2 must carry a task, or this line throws.
                viewHolder3.tv_1.setText(item.task.title);
                viewHolder3.iv1.setImageResource(item.resIcon1);

                break;
        }

        // This overrides the icon just set from resIcon1. Task types 4 and 5 always show
        // task_type_3. Otherwise states 0, 1 and 2 map to task_type_2, task_type_1 and
        // task_type_5, and any other state keeps resIcon1.
        if (type == TYPE_3)
        {
            if (item.task.type == 4 || item.task.type == 5) {
                viewHolder3.iv1.setImageResource(R.drawable.task_type_3);
            } else
            {
                if (item.task.state == 0)
                {
                    viewHolder3.iv1.setImageResource(R.drawable.task_type_2);
                } else if (item.task.state == 1)
                {
                    viewHolder3.iv1.setImageResource(R.drawable.task_type_1);
                } else if (item.task.state == 2) {
                    viewHolder3.iv1.setImageResource(R.drawable.task_type_5);
                }
            }
        }

        // Listeners are attached to any row whose item has a task, whatever its type. Rows without
        // a task clear nothing, so a recycled view keeps the listeners from its earlier row.
        if (item.task != null )
        {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        // The first argument is the anonymous OnClickListener itself, not the row
                        // view or the adapter.
                        mListener.onClick(this, item);
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed, so it has no effect of its
                    // own.
                    return false;
                }
            });
        }
        return convertView;
    }

    /**
     * Compares only year, month and day of month, ignoring the time. Two instants at different
     * hours on the same calendar day give true.
     */
    private  Boolean equalsCalendar(Calendar c1, Calendar c2)
    {
        Boolean result = true;
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)){
            if (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)){
                if (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)){
                    result = true;
                }else {
                    result = false;
                }
            }else {
                result = false;
            }

        }else
        {
            result = false;
        }

        return result;
    }

}
