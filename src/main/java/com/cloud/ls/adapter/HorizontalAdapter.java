/*
 * Binds a list of employees into RecyclerView rows that each show an avatar and a name, and
 * forwards row clicks to one listener set from outside. The adapter keeps the caller's list
 * object, so callers change that list themselves and then call addData or removeData, which only
 * send the matching change notifications.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.Item> {

    private View.OnClickListener mListener;
    private Context context;
    private ArrayList<Employees> emps;

    public HorizontalAdapter(ArrayList<Employees> emps, Context context) {
        this.emps = emps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return emps.size();
    }

    @Override
    public void onBindViewHolder(Item item, int position) {
        if (position < emps.size()) {
            Employees emp = emps.get(position);
            String fixUrl = emp.Info.Face;
            // IsSysFace picks a built-in face: Face "12" yields prefix +
            // "/Images/Faces/System/12.png". Otherwise Face is sent as fileId together with the
            // current database name.
            if (emp.Info.IsSysFace) {
                item.iv.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/Images/Faces/System/" + fixUrl + ".png");
            } else {
                item.iv.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/UserControl/Open/ImageA?fileId=" + fixUrl + "&dbName="
                        + GlobalVar.getDBName());
            }
            item.tv_name.setText(emp.Info.Name);
            // Stores the bound index on the holder, where click handling can read it back through
            // the view tag.
            item.position = position;
        }
    }

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_iv, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v);
            }
        });
        Item item = new Item(view);
        // View tags with a key need a resource id, so a string resource serves as the key under
        // which click handlers find this holder.
        view.setTag(R.string.abnormal_audio_files, item);
        return item;
    }

    public class Item extends RecyclerView.ViewHolder {
        SmartImageView iv;
        TextView tv_name;
        public int position;

        public Item(View view) {
            super(view);
            iv = (SmartImageView) view.findViewById(R.id.imageView);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    public void setOnClickListener(View.OnClickListener l) {
        mListener = l;
    }

    public void addData(int position) {
        this.notifyItemInserted(position);
    }

    public void removeData(int position) {
        this.notifyItemRemoved(position);
        if (position != emps.size() - 1) {
            // Rows after the removed one are rebound so their stored position values match. With
            // size 5 and position 2, three rows from index 2 are rebound.
            this.notifyItemRangeChanged(position, emps.size() - position);
        }
    }
}
