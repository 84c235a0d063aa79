/*
 * Renders a contact directory that mixes employee rows and department rows, built from maps keyed
 * "em" or "dept". The mode passed as is decides what tapping an employee does. In mode 0 the tap
 * opens EmployeeInfoActivity with the employee converted to Employee. In mode 1 that Employee
 * becomes the result of the host EmployeeHomeAvtivity, which then finishes. In mode 2 the tap
 * toggles the employee's selection, copies the flag into the host's employee list and sends a
 * local update_count broadcast. Department taps go to the listener from setOnClickListener.
 */
package com.cloud.ls.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Depts;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.activity.EmployeeHomeAvtivity;
import com.cloud.ls.ui.activity.EmployeeInfoActivity;
import com.cloud.ls.util.EmployeesToEmp;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.Map;

public class DeptEmployeeAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Each map holds either an "em" Employees or a "dept" Depts. Only the presence of the "em" key
     * decides the row kind.
     */
    private ArrayList<Map<String, Object>> data;
    private EmployeeHomeAvtivity home;
    private int TYPE = 2;
    private int FIRST = 0;
    private int SECOND = 1;
    /**
     * Holds the mode: 0, 1 or 2 as the constructor's comment describes. Any value above 0 turns on
     * selection marks and needs home.
     */
    private int is = 0;
    private View.OnClickListener mListener;
    
    /**
     * 调用类型 0 系统调用 1 添加到群 2 新建群
     * 
     * @param is
     */
    public DeptEmployeeAdapter(Context context, ArrayList<Map<String, Object>> data, int is)
    {
        this.context = context;
        this.is = is;
        // In modes 1 and 2 the context must be an EmployeeHomeAvtivity, or this cast throws. In
        // mode 0, home stays null.
        if (is > 0)
        {
            home = (EmployeeHomeAvtivity) context;
        }
        this.data = data;
        
    }
    
    @Override
    public int getViewTypeCount()
    {
        return TYPE;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // A map without "em" is treated as a department, so it must carry a non-null "dept" entry,
        // or the bind fails when it reads dept.Info.
        return data.get(position).containsKey("em") ? FIRST : SECOND;
    }
    
    @Override
    public int getCount()
    {
        return data.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final int type = getItemViewType(position);
        if (type == FIRST)
        {
            Item item;
            if (view == null)
            {
                item = new Item();
                view = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
                item.iv = (ImageView) view.findViewById(R.id.contact_item_iv);
                item.tv_name = (TextView) view.findViewById(R.id.tv_name);
                item.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
                item.tv_letter = (TextView) view.findViewById(R.id.pb_item_LetterTag);
                item.iv_head = (SmartImageView) view.findViewById(R.id.iv_head);
                item.iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
                item.iv_pc = (ImageView) view.findViewById(R.id.iv_pcicon);
                view.setTag(item);
            }
            else
            {
                item = (Item) view.getTag();
            }
            
            final Employees emp = (Employees) data.get(position).get("em");
            item.tv_name.setText(emp.Info.Name);

                item.tv_phone.setText(emp.Info.MobilePhone);

            System.out.println(emp.Info.Face + "---url-");
            // OnlineType chooses the presence icons: -1 shows none, 1 only the PC icon, 2 only the
            // phone icon, and 3 both. Any other value leaves whatever visibility the recycled row
            // had.
            if (emp.Info.OnlineType == -1) {
                item.iv_phone.setVisibility(View.GONE);
                item.iv_pc.setVisibility(View.GONE);
            } else if (emp.Info.OnlineType == 1) {
                item.iv_phone.setVisibility(View.GONE);
                item.iv_pc.setVisibility(View.VISIBLE);
            } else if (emp.Info.OnlineType == 2) {
                item.iv_pc.setVisibility(View.GONE);
                item.iv_phone.setVisibility(View.VISIBLE);
            } else if (emp.Info.OnlineType == 3) {
                item.iv_pc.setVisibility(View.VISIBLE);
                item.iv_phone.setVisibility(View.VISIBLE);
            }

            String fixUrl = emp.Info.Face;
            // Resets to the default avatar before the employee's own picture is requested.
            item.iv_head.setImageResource(R.drawable.avatar_default);
            // A system face is addressed as a PNG path built from the face value. An uploaded face
            // is addressed by file id plus the database name from GlobalVar.
            if (emp.Info.IsSysFace) {
                item.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/Images/Faces/System/"+fixUrl+".png");
            }
            else{
                item.iv_head.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/UserControl/Open/ImageA?fileId=" + fixUrl + "&dbName=" + GlobalVar.getDBName());
            }

            // In mode 0 the selection mark is never touched, so it keeps the layout's default
            // visibility.
            if (is > 0)
            {
                if (emp.Info.IsSelecte)
                {
                    item.iv.setVisibility(View.VISIBLE);
                }
                else
                {
                    item.iv.setVisibility(View.GONE);
                }
            }
            // A new listener is attached on every bind, capturing this position's emp, so a
            // recycled row always acts on the employee it now shows.
            view.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    
                    if (is == 0)
                    {
                        Intent intent = new Intent(context, EmployeeInfoActivity.class);
                        Bundle bundle = new Bundle();
                        Employee employee = EmployeesToEmp.employeesToEmp(emp);
                        bundle.putSerializable("Employee", employee);
                        intent.putExtras(bundle);
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_left_out);
                    }
                    else if (is == 2)
                    {
                        // Reads the holder from the tapped view's tag, so the check mark toggled
                        // is the one on that row.
                        Item item = (Item) v.getTag();
                        int size = home.getmEmployees().size();
                        // While the host's isCreatGroup is set, tapping the signed-in user's own
                        // entry does nothing.
                        if (home.isCreatGroup != null && emp.Info.ID.equals(GlobalVar.getEntUserId()))
                        {
                            
                        }
                        else
                        {
                            // Employees whose ID is already in the host's ID list cannot be
                            // toggled; the tap returns before any change.
                            if (home.getIDs() != null)
                            {
                                ArrayList<String> array = home.getIDs();
                                if (array.contains(emp.Info.ID))
                                {
                                    return;
                                }
                            }
                            
                            // The flag is flipped on this entry and on every entry with the same
                            // ID in the host's employee list. This keeps both lists in step even
                            // when they hold different objects.
                            if (emp.Info.IsSelecte)
                            {
                                emp.Info.IsSelecte = false;

                                for (int i = 0; i < size; i++)
                                {
                                    Employees mEmp = home.getmEmployees().get(i);
                                    if (emp.Info.ID.equals(mEmp.Info.ID))
                                    {
                                        mEmp.Info.IsSelecte = false;
                                    }
                                }
                                item.iv.setVisibility(View.GONE);
                            }
                            else
                            {
                                emp.Info.IsSelecte = true;
                                for (int i = 0; i < size; i++)
                                {
                                    Employees  mEmp = home.getmEmployees().get(i);
                                    if (emp.Info.ID.equals(mEmp.Info.ID))
                                    {
                                        mEmp.Info.IsSelecte = true;
                                    }
                                }
                                item.iv.setVisibility(View.VISIBLE);
                            }
                            // Sent after each toggle so receivers can recount the selection.
                            sendBroadcastToAddBook();
                        }
                    }
                    else if (is == 1)
                    {
                        // Mode 1 hands the chosen employee back to the activity that started the
                        // host, then closes the host.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        Employee empe = EmployeesToEmp.employeesToEmp(emp);
                        bundle.putSerializable("Employee", empe);
                        intent.putExtras(bundle);
                        home.setResult(Activity.RESULT_OK, intent);
                        home.finish();
                        home.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                    }
                    
                }
            });
        }
        else
        {
            ViewHolder viewHolder;
            System.out.println("------------2----------------");
            if (view == null)
            {
                view = LayoutInflater.from(context).inflate(R.layout.item_department, null);
                viewHolder = new ViewHolder();
                viewHolder.tv1 = (TextView) view.findViewById(R.id.depart_tv);
                viewHolder.tv2 = (TextView) view.findViewById(R.id.depart_iv);
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The department entry supplies the name and the employee count shown below.
            final Depts dept = (Depts) data.get(position).get("dept");
            viewHolder.num = dept.Info.Idx + "";
            // Appends the count suffix to the number, so a count of 12 shows as "12人".
            viewHolder.tv2.setText(dept.Info.Number_of_employee + "人");
            viewHolder.tv1.setText(dept.Info.Name);
            
            view.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Passes the row view to the listener from setOnClickListener. If none was
                    // set, the tap throws a NullPointerException.
                    mListener.onClick(v);
                }
            });
            
        }
        return view;
    }

    /**
     * Broadcasts action update_count with a "dept" extra through the LocalBroadcastManager of
     * home, so only receivers registered in this process get it. It relies on home being non-null,
     * which holds because it is called only in mode 2.
     */
    private void sendBroadcastToAddBook()
    {
        Intent intent = new Intent();
        intent.setAction("update_count");
        intent.putExtra("dept", "dept");
        LocalBroadcastManager manager = LocalBroadcastManager
                .getInstance(home);
        manager.sendBroadcast(intent);
    }
    
    /**
     * Holder for department rows.
     */
    public class ViewHolder
    {
        public TextView tv1;
        public TextView tv2;
        public String num;
    }
    
    /**
     * Holder for employee rows. Its public iv is the selection mark that mode 2 toggles.
     */
    public class Item
    {
        
        public ImageView iv;
        TextView tv_name;
        TextView tv_phone;
        TextView tv_letter;
        SmartImageView iv_head;
        ImageView iv_phone;

        ImageView iv_pc;

    }
    
    /**
     * Sets the handler for taps on department rows. It must be set before any department row is
     * tapped.
     */
    public void setOnClickListener(View.OnClickListener l)
    {
        mListener = l;
    }
}
