/*
 * Shows contacts in a list, one row per Employees entry, and handles taps in one of three modes
 * chosen by the constructor's last argument. In mode 0 a tap opens a contact's detail screen. In
 * mode 1 it returns the tapped contact to the calling EmployeeHomeAvtivity and closes it. In mode
 * 2 it toggles a selection mark for building a group and broadcasts "update_count". getView tags
 * each row with a pinyin index letter, taken from the name's first character or '#'. It shows that
 * letter as a header only on the row that mLetterMap names for it. In the selection modes the
 * adapter reads and changes the hosting activity's own employee list and ID list.
 */
package com.cloud.ls.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.activity.EmployeeHomeAvtivity;
import com.cloud.ls.ui.activity.EmployeeInfoActivity;
import com.cloud.ls.util.EmployeesToEmp;
import com.cloud.ls.util.PinyinUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人适配器
 */
public class EmployeeAdapter extends BaseAdapter {
    /**
     * Rows in display order; getView and the click handler index into it by position, and mode 2
     * taps write IsSelecte into these entries' Info.
     */
    private ArrayList<Employees> Employees;
    /**
     * Maps an index letter (uppercase, or "#") to the one row position that shows its header; when
     * null is passed the field stays null and the letter views are never touched.
     */
    private HashMap<String, Integer> mLetterMap;
    private Context context;
    /**
     * 0 browses contacts, 1 picks one contact and returns it, 2 toggles several contacts for a
     * group; these are the values onClick tests.
     */
    private int is = 0;// 标识此Activity是不是选择联系人界面
    /**
     * Set only when the mode is above 0; the mode 1 and 2 click paths and the group owner check
     * depend on it.
     */
    private EmployeeHomeAvtivity home;

    public EmployeeAdapter(Context context, ArrayList<Employees> Employees,
            HashMap<String, Integer> mLetterMap, int i) {
        this.context = context;
        this.is = i;
        // Modes 1 and 2 therefore require the passed Context to be an EmployeeHomeAvtivity, or
        // this cast throws.
        if (is > 0) {
            home = (EmployeeHomeAvtivity) context;
        }
        this.Employees = Employees;
        if (mLetterMap != null) {
            this.mLetterMap = mLetterMap;
        }
    }

    @Override
    public int getCount() {
        return Employees.size();
    }

    @Override
    public Object getItem(int position) {
        return Employees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        public SmartImageView iv_head;
        public TextView tv_dept;
        ImageView iv_phone;
        ImageView iv_pc;

        TextView tv_name;
        TextView tv_phone;
        TextView tv_letter;
        ImageView iv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder h = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contact_item, null);
            h = new Holder();
            h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            h.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            h.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
            h.tv_letter = (TextView) convertView
                    .findViewById(R.id.pb_item_LetterTag);
            h.iv_head = (SmartImageView) convertView
                    .findViewById(R.id.iv_head);
            h.iv_phone = (ImageView) convertView
                    .findViewById(R.id.iv_phone);
            h.iv_pc = (ImageView) convertView
                    .findViewById(R.id.iv_pcicon);
            h.iv = (ImageView) convertView.findViewById(R.id.contact_item_iv);
            convertView.setTag(h);
        }
        // Read the tag for fresh and recycled rows alike; the holder was stored on the view when
        // it was inflated.
        h = (Holder) convertView.getTag();
        // Resets the background on every bind so a recycled row keeps no earlier colour.
        convertView.setBackgroundResource(android.R.color.white);

        final Employees em = Employees.get(position);

        // Only the first character is tested against the CJK ideograph ranges and ASCII letters;
        // "3号" gets "#", while "Li" or a Chinese name gets the uppercased first letter of the
        // pinyin of the whole name.
        String firstLetterPre = "";
        // 如果首字符为中文，英文则用中文，否则用#
        if (!em.Info.Name.substring(0, 1).matches(
                "^[\\u4E00-\\u9FA5\\uF900-\\uFA2DA-Za-z]+$")) {
            firstLetterPre = "#";
        } else {
            // 取名字的首字母
            firstLetterPre = PinyinUtils.getPingYin(em.Info.Name)
                    .substring(0, 1).toUpperCase();
        }

        h.tv_name.setText(em.Info.Name);
        h.tv_phone.setText(em.Info.MobilePhone);
        // 1： PC WB
        // 2： 手机 电话
        // 3： PC WB + 手机 电话
        //-1 : 离线
        if (em.Info.OnlineType == -1) {
            h.iv_phone.setVisibility(View.GONE);
            h.iv_pc.setVisibility(View.GONE);
        } else if (em.Info.OnlineType == 1) {
            h.iv_phone.setVisibility(View.GONE);
            h.iv_pc.setVisibility(View.VISIBLE);
        } else if (em.Info.OnlineType == 2) {
            h.iv_pc.setVisibility(View.GONE);
            h.iv_phone.setVisibility(View.VISIBLE);
        } else if (em.Info.OnlineType == 3) {
            h.iv_pc.setVisibility(View.VISIBLE);
            h.iv_phone.setVisibility(View.VISIBLE);
        }
        // The check mark follows IsSelecte only in the selection modes; in mode 0 its visibility
        // is left as the layout or the recycled row had it.
        if (is > 0) {
            if (em.Info.IsSelecte) {
                h.iv.setVisibility(View.VISIBLE);

            } else {
                h.iv.setVisibility(View.GONE);

            }
        }

        // 首字符是否显示字母
        if (mLetterMap != null) {
            // A header shows only where the map's position equals this row; if "Z" maps to 5, row
            // 5 shows "Z" and rows 6 and 7, also starting with Z, hide their letter views.
            if (mLetterMap.containsKey(firstLetterPre)) {
                if (mLetterMap.get(firstLetterPre).equals(position)) {
                    h.tv_letter.setVisibility(View.VISIBLE);
                    h.tv_letter.setText(firstLetterPre);
                } else
                    h.tv_letter.setVisibility(View.GONE);
            } else
                h.tv_letter.setVisibility(View.GONE);
        }
        h.tv_dept.setText(em.Info.Dept);
        String fixUrl = em.Info.Face;

        // The default avatar is set before the URL, so a recycled row does not show the previous
        // person's face while the new one loads.
        h.iv_head.setImageResource(R.drawable.avatar_default);
        // Any exception while building the URL is printed and swallowed, so the row keeps the
        // default avatar.
        try {
            if (em.Info.IsSysFace) {// 系统头像
                String url = WSUrl.getInstance().avatar_URL_Prefix()
                        + "/Images/Faces/System/" + fixUrl + ".png";
                h.iv_head.setImageUrl(url);
            } else {// 自定义头像
                String url = WSUrl.getInstance().avatar_URL_Prefix()
                        + "/UserControl/Open/ImageA?fileId="
                        + fixUrl
                        + "&dbName="
                        + GlobalVar.getDBName();
                h.iv_head.setImageUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //群主不能被删除
        if (home !=null && home.isCreatGroup!=null&&em.Info.ID.equals(GlobalVar.getEntUserId())) {
            // While a group is being created, the current user's own row always shows the mark,
            // overriding the IsSelecte result above.
            h.iv.setVisibility(View.VISIBLE);
        }
        // A new listener is bound on every getView so that it captures this position's entry in
        // em.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("wwy", "1111====");
                if (is == 2) {// 是选择联系人界面
                    // The listener is on convertView, so the clicked view's tag is this row's
                    // Holder.
                    Holder holder = (Holder) view.getTag();
                    final int size = home.getmEmployees().size();
                    // Taps on the current user's row are ignored while a group is being created;
                    // in mode 2 outside group creation every row can toggle.
                    if (home.isCreatGroup == null || !em.Info.ID.equals(GlobalVar.getEntUserId())) {
                        //创建群主不能被选择
                        if (home.getIDs() != null) {
                            ArrayList<String> ids = home.getIDs();
                            // IDs listed by home.getIDs() cannot be toggled, and no broadcast is
                            // sent for them.
                            if (ids.contains(em.Info.ID)) {
                                return;
                            }
                        }
                        // Toggles the mark and copies the new state onto every entry in the
                        // activity's employee list with the same ID. The "update_count" broadcast
                        // then lets a listener recount the selection.
                        if (em.Info.IsSelecte) {
                            holder.iv.setVisibility(View.GONE);
                            em.Info.IsSelecte = false;
                            for (int i = 0; i < size; i++) {
                                Employees mEmp = home.getmEmployees().get(i);
                                if (em.Info.ID.equals(mEmp.Info.ID)) {
                                    mEmp.Info.IsSelecte = false;
                                }
                            }
                        } else {
                            holder.iv.setVisibility(View.VISIBLE);
                            for (int i = 0; i < size; i++) {
                                Employees mEmp = home.getmEmployees().get(i);
                                if (em.Info.ID.equals(mEmp.Info.ID)) {
                                    mEmp.Info.IsSelecte = true;
                                }
                            }
                        }
                        //update_count  ----> 更新群成员选择数
                        sendBroadcastToAddBook();
                    }
                } else if (is == 1) {// 表示是某一个Activity需要选中的联系人，并返回Intent
                    // Mode 1 wraps the converted Employee under the key "Employee", hands it back
                    // as RESULT_OK and finishes the host activity.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    Employee emp = EmployeesToEmp.employeesToEmp(em);
                    bundle.putSerializable("Employee", emp);
                    intent.putExtras(bundle);
                    home.setResult(Activity.RESULT_OK, intent);
                    home.finish();
                    home.overridePendingTransition(R.anim.back_left_in,
                            R.anim.back_right_out);

                } else if (is == 0) {// 表示是通讯录界面点击联系人后，跳转到联系人详情界面
                    // Mode 0 opens EmployeeInfoActivity with the same "Employee" extra; the
                    // context must be an Activity for the cast and the transition call.
                    Intent intent = new Intent(context,
                            EmployeeInfoActivity.class);
                    Bundle bundle = new Bundle();
                    Employee employee = EmployeesToEmp.employeesToEmp(em);
                    bundle.putSerializable("Employee", employee);
                    intent.putExtras(bundle);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context)
                            .overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_left_out);
                }

            }
        });
        return convertView;
    }

    /**
     * 发送本地广播，用于更新要创建的群的员工数
     */
    private void sendBroadcastToAddBook() {
        // Sent through LocalBroadcastManager from home's context, so only receivers in this
        // process registered for "update_count" get it.
        Intent intent = new Intent();
        intent.setAction("update_count");
        LocalBroadcastManager broadCastManager = LocalBroadcastManager
                .getInstance(home);
        broadCastManager.sendBroadcast(intent);
    }
}
