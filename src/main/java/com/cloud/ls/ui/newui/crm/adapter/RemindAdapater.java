/*
 * Lists the reminders of an enterprise contact. Each row shows a reminder's title, type and
 * operator. A tap opens TipsDetailActivity for that reminder with the date, operation code, ID
 * and, only when the item allows editing, an update flag. The adapter must be created from a
 * NewEntContactsEditActivity, because the constructor casts its context to that type.
 */
package com.cloud.ls.ui.newui.crm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.activity.TipsDetailActivity;
import com.cloud.ls.ui.newui.crm.activity.NewEntContactsEditActivity;
import com.cloud.ls.ui.newui.crm.bean.ContactsRemindItem;
import com.cloud.ls.util.DateFormatHelper;

import java.util.Iterator;
import java.util.List;

/**
 * 展示企业联系人界面显示提醒的adapter
 *
 */
@SuppressLint("InflateParams")
public class RemindAdapater extends BaseAdapter {

    private List<ContactsRemindItem> list;
    private Context ctx;
    /**
     * Holds the same object as ctx, cast to the contacts edit screen.
     */
    private NewEntContactsEditActivity activity;

    public RemindAdapater(Context ctx, List<ContactsRemindItem> list) {
        super();
        // Throws ClassCastException when ctx is any other kind of Context.
        this.activity = (NewEntContactsEditActivity) ctx;
        this.ctx = ctx;
        this.list = list;
    }

    /**
     * Walks the list with an explicit iterator so that it.remove() can remove the item safely
     * during the loop. It removes only the first item whose ID matches, and does nothing for a
     * null list. The ID argument must be non-null, since equals is called on it.
     */
    private void deleteListItemById(String ID) {
        if (list != null) {
            for (Iterator<ContactsRemindItem> it = list.iterator(); it.hasNext(); ) {
                ContactsRemindItem crItem = it.next();
                if (ID.equals(crItem.getID())) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Replaces the list reference; rows are redrawn only after notifyDataSetChanged, and null
     * leaves the adapter with zero rows.
     */
    public void updateData(List<ContactsRemindItem> list) {
        this.list = list;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Every row uses the same layout, so any recycled view can take its holder straight
            // from the tag.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.remind_listview_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactsRemindItem item = list.get(position);
        // A null title is shown as an empty string. Type and operator are passed to setText as
        // they are.
        holder.tv_remind_title.setText(item.getTITLE() == null ? "" : item.getTITLE());
        holder.tv_remind_type.setText(item.getBS_SUB_TYPE());
        holder.tv_remind_maker.setText(item.getOPERATOR());

        // Each bind sets a new listener, so a recycled row always opens the reminder it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入编辑
                editTips("2", item.getID(), item.getIS_EDITOR());
            }
        });

        return convertView;
    }

    /**
     * 直接进入到提醒编辑界面
     *
     * @param canUpdate 是否有权限更改(1:表示是)
     */
    private void editTips(String oper, String id, int canUpdate) {
        // Starts the detail screen with today's date in yyyy-MM-dd form, for example 2024-03-05,
        // along with the operation code, the reminder ID and a flag marking the
        // customer-management entry.
        Intent intent = new Intent(ctx, TipsDetailActivity.class);
        intent.putExtra("StartDate", DateFormatHelper.getCurrentDate("yyyy-MM-dd"));
        intent.putExtra("Operation", oper);
        intent.putExtra("IsFromCusManager", true);
        intent.putExtra("ID", id);
        // Only a value of exactly 1 adds CanUpdate=true; for 0 or any other value the extra is
        // left out.
        if (canUpdate == 1) {
            intent.putExtra("CanUpdate", true);
        }
        ctx.startActivity(intent);

        ((Activity) ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Caches the three text views of a reminder row so rebinding a recycled row skips the lookups.
     */
    private class ViewHolder {
        private TextView tv_remind_title;
        private TextView tv_remind_type;
        private TextView tv_remind_maker;

        public ViewHolder(View view) {
            this.tv_remind_title = (TextView) view.findViewById(R.id.tv_remind_title);
            this.tv_remind_type = (TextView) view.findViewById(R.id.tv_remind_type);
            this.tv_remind_maker = (TextView) view.findViewById(R.id.tv_remind_maker);
        }
    }
}
