/*
 * Shows a list of employees with checkboxes and an alphabet index bar, and hands the chosen
 * employees to one of three flows picked by the "Action" intent extra. The selection lives in two
 * lists, one of IDs and one of Employee objects. Row and checkbox clicks keep those two lists in
 * step, and the done button reads them. Action 0 returns the selection to the caller. Action 1
 * opens discussion creation. Action 2 sends the members to the server on a background thread, and
 * the outcome comes back to the UI thread through MessageHandler. A "DiscussionAlter" broadcast
 * closes the screen.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DiscussionMembersAdd;
import com.cloud.ls.api.OnDiscussionMembersAddListener;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.AlphabetScrollBar;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.PinyinUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Several fields used here are not declared in this class and so come from BaseActivity:
 * mCustomProgressDialog, progress_bar, mEntUserId, mEntId, mName and mTokenWithDb.
 */
public class EmployeeListSelectableActivity extends BaseActivity {

    /**
     * Result codes carried in Message.arg1 from the add listener to MessageHandler, which switches
     * on them.
     */
    private static final int MESSAGE_DISCUSSION_MEMBER_ADD_SUCCESS = 3;
    private static final int MESSAGE_DISCUSSION_MEMBER_ADD_FAIL = 4;
    private Button btn_back, btn_done;
    private ListView lv_contact;
    private AlphabetScrollBar sb_alphabet;
    private TextView tv_letter, tv_title;
    private HashMap<String, Integer> mLetterMap;
    /**
     * Kept index-aligned with mSelectedEmployees: entry i here is the ID of entry i there. Every
     * removal looks up the index in this list and removes that same index from both lists.
     */
    private ArrayList<String> mSelectedEmployeeIds;
    private ArrayList<Employee> mSelectedEmployees;
    /**
     * Read from the "Action" extra and defaulting to 0. 0 returns the selection as a result, 1
     * starts a new discussion and 2 adds members to mDiscussionId. Any value other than 0 also
     * locks the current user's row as checked.
     */
    private int mAction;
    private DiscussionMembersAdd mDiscussionMembersAdd;
    private OnDiscussionMembersAddListener mDiscussionMembersAddListener;
    private String mDiscussionId;
    private MessageHandler mHandler;
    private DestroyReceiver mDestroyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emloyee_list_selectable);
        // Created here on the main thread, so its messages are handled there. It must exist before
        // the add listener made in init can post to it.
        mHandler = new MessageHandler(this) ;
        initView();
        // Runs after initView because it writes to btn_done, tv_title and progress_bar, which
        // initView looks up.
        init();
        initDestroyReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initDestroyReceiver during onCreate.
        unregisterReceiver(mDestroyReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new progress dialog is created on resume, unless the current one is still showing.
        if (!mCustomProgressDialog.isShowing()) {
            mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        }
    }

    private void initView() {
        sb_alphabet = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
        // 初始化弹出的按下字母
        tv_letter = (TextView) findViewById(R.id.pb_letter_notice);

        lv_contact = (ListView) findViewById(R.id.pb_listvew);

        btn_back = (Button) findViewById(R.id.btn_back);

        btn_done = (Button) findViewById(R.id.btn_done);

        progress_bar = (ProgressBar) findViewById(R.id.progress);

        tv_title = (TextView) findViewById(R.id.tv_title);

        mCustomProgressDialog = CustomProgressDialog.createDialog(this);

        sb_alphabet.setTextView(tv_letter);
        sb_alphabet.setOnTouchBarListener(new ScrollBarListener());

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values of mAction outside 0 to 2 leave the done button with no effect.
                switch (mAction) {
                    case 0:
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The caller receives the selection list under the same "Employee" key
                        // that this screen reads its input from.
                        bundle.putSerializable("Employee", mSelectedEmployees);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                        break;
                    case 1:
                        addDiscussion(mSelectedEmployees);
                        break;
                    case 2:
                        addDiscussionMember();
                        break;
                }
            }
        });
    }

    private void init() {
        mSelectedEmployeeIds = new ArrayList<String>();
        // Input extras: "Employee" is the full list to show, "Selected" holds employees to
        // pre-check, "Exclude" holds IDs to hide, and "DiscussionId" names the target discussion
        // for action 2.
        ArrayList<Employee> employeeList = (ArrayList<Employee>) getIntent().getSerializableExtra("Employee");
        mSelectedEmployees = (ArrayList<Employee>) getIntent().getSerializableExtra("Selected");
        mAction = getIntent().getIntExtra("Action", 0);
        ArrayList<String> excludeIds = (ArrayList<String>) getIntent().getSerializableExtra("Exclude");
        mDiscussionId = getIntent().getStringExtra("DiscussionId");
        // Pre-selected employees are counted into the done label, for example the done string
        // followed by "(3)" for three entries.
        if (null != mSelectedEmployees) {
            for (Employee emp : mSelectedEmployees) {
                mSelectedEmployeeIds.add(emp.ID);
            }
            btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_done)).append("(")
                    .append(mSelectedEmployees.size()).append(")").toString());
        } else {
            mSelectedEmployees = new ArrayList<Employee>();
        }
        // When creating a discussion, the current user is placed in both selection lists as a
        // member from the start. The avatar is copied from the first entry of the full list with
        // the same ID. The row listeners then keep this user checked.
        if (1 == mAction) {
            mSelectedEmployeeIds.add(mEntUserId);
            tv_title.setText(getResources().getString(R.string.tv_create_discussion));
            btn_done.setText(getResources().getString(R.string.btn_confirm));
            Employee emp = new Employee();
            emp.ID = mEntUserId;
            emp.Name = mName;
            int size = employeeList.size();
            for (int i = 0; i < size; i++) {
                if (employeeList.get(i).ID.equals(mEntUserId)) {
                    emp.Avatar = employeeList.get(i).Avatar;
                    break;
                }
            }
            mSelectedEmployees.add(emp);
        }
        if (null != employeeList) {
            if (null != excludeIds) {
                // Removes hidden IDs through the iterator, which is required when deleting from an
                // ArrayList while iterating it.
                Iterator<Employee> it = employeeList.iterator();
                while (it.hasNext()) {
                    if (true == excludeIds.contains(it.next().ID)) {
                        it.remove();
                    }
                }
            }
            // The done button is hidden when nothing is left to choose after exclusions.
            if (0 == employeeList.size()) {
                btn_done.setVisibility(View.GONE);
            } else {
                btn_done.setVisibility(View.VISIBLE);
            }
            progress_bar.setVisibility(View.GONE);
            // The list is sorted in place before the adapter receives the same list object, so the
            // positions in mLetterMap match the rows the adapter draws.
            generateLetterMap(employeeList);
            lv_contact.setAdapter(new ContactsAdapter(this, employeeList));
        }
        initDiscussionMembersAdd();
    }

    /**
     * 得到listselection的字母索引.
     *
     * @param employeeList
     */
    @SuppressLint("DefaultLocale")
    private void generateLetterMap(ArrayList<Employee> employeeList) {
        mLetterMap = new HashMap<String, Integer>();
        // The ordering comes from Employee's own Comparable implementation. Every index recorded
        // below refers to this sorted order.
        Collections.sort(employeeList);
        int size = employeeList.size();
        // Records the first position of each initial. For sorted initials A, A, B, C, C the map
        // becomes A→0, B→2 and C→3. The loop stops at the first null or blank name, so later rows
        // get no index entry.
        for (int i = 0; i < size; i++) {
            if (employeeList.get(i).Name == null || "".equals(employeeList.get(i).Name.trim())) {
                break;
            }
            String firstLetter = PinyinUtils.getPingYin(employeeList.get(i).Name).substring(0, 1).toUpperCase();
            if (i == 0) {
                mLetterMap.put(firstLetter, 0);
            } else {
                String firstLetterPre = PinyinUtils.getPingYin(employeeList.get(i - 1).Name).substring(0, 1).toUpperCase();
                if (!firstLetter.equals(firstLetterPre)) {
                    mLetterMap.put(firstLetter, i);
                }
            }
        }
    }

    /**
     * Shared helper for the adapter's section headers. It returns "" for a null or blank name, so
     * such a row shows an empty header whenever the previous row had a letter.
     */
    @SuppressLint("DefaultLocale")
    private String firstLetterOf(String name) {
        if (name == null || "".equals(name.trim())) {
            return "";
        }
        return PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase();
    }

    private void initDiscussionMembersAdd() {
        mDiscussionMembersAdd = new DiscussionMembersAdd();
        // The callback only posts a message, so the dialog and view work in the handle methods run
        // on the handler's thread, not on the thread that invoked onAdd.
        mDiscussionMembersAddListener = new OnDiscussionMembersAddListener() {

            @Override
            public void onAdd(boolean result, String errorInfo) {
                if (result) {
                    sendMessage(MESSAGE_DISCUSSION_MEMBER_ADD_SUCCESS);
                } else {
                    sendMessage(MESSAGE_DISCUSSION_MEMBER_ADD_FAIL);
                }
            }
        };
        mDiscussionMembersAdd.setAddListener(mDiscussionMembersAddListener);
    }

    private void addDiscussion(ArrayList<Employee> selectedEmployees) {
        // The list already contains the current user, added in init for action 1, so this requires
        // at least one other person to be chosen.
        if (mSelectedEmployees.size() < 2) {
            Toast.makeText(this, getResources().getString(R.string.toast_select_nobody_for_member), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, DiscussionCreateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Members", selectedEmployees);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    private void addDiscussionMember() {
        if (0 == mSelectedEmployees.size()) {
            Toast.makeText(this, getResources().getString(R.string.toast_select_nobody_for_members), Toast.LENGTH_SHORT).show();
        } else {
            // Collects the selected IDs except any equal to mEntId. The Employee list itself is
            // left unchanged and is passed on later as "NewMembers".
            final ArrayList<String> emIdList = new ArrayList<String>();
            int size = mSelectedEmployees.size();
            for (int i = 0; i < size; i++) {
                if (!mSelectedEmployees.get(i).ID.equals(mEntId)) {
                    emIdList.add(mSelectedEmployees.get(i).ID);
                }
            }
            // The dialog is shown before the request starts. Both the success path and the failure
            // path dismiss it.
            mCustomProgressDialog.show();
            // The network call runs off the UI thread, and its result returns only through the
            // listener.
            new Thread() {
                public void run() {
                    mDiscussionMembersAdd.add(mTokenWithDb, emIdList, mDiscussionId, mEntId);
                }
            }.start();
        }
    }

    private void sendMessage(int arg) {
        // Takes a pooled Message and sets only arg1, which is the single field MessageHandler
        // inspects.
        Message message = Message.obtain();
        message.arg1 = arg;
        mHandler.sendMessage(message);
    }

    /**
     * On success the screen opens the members list with every selected employee, then finishes so
     * that Back does not return to this picker.
     */
    private void handleMessageDiscussionMembersAddSuccess() {
        mCustomProgressDialog.dismiss();
        Toast.makeText(EmployeeListSelectableActivity.this, getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, DiscussionMembersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("NewMembers", mSelectedEmployees);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
        finish();
    }

    private void handleMessageDiscussionMembersAddFail() {
        mCustomProgressDialog.dismiss();
        Toast.makeText(EmployeeListSelectableActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes this screen when the discussion-change broadcast arrives.
     */
    public class DestroyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    private void initDestroyReceiver() {
        mDestroyReceiver = new DestroyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ltools.intent.action.DiscussionAlter");
        registerReceiver(mDestroyReceiver, filter);
    }

    /**
     * Binds the sorted employee list. The checked state is derived from mSelectedEmployeeIds on
     * every bind, not stored per view.
     */
    private class ContactsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Employee> mEmployeeList;

        public ContactsAdapter(Context context, ArrayList<Employee> employees) {
            this.mInflater = LayoutInflater.from(context);
            this.mEmployeeList = employees;
        }

        @Override
        public int getCount() {
            return mEmployeeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mEmployeeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard view recycling: child views are looked up once and cached in a ViewHolder
            // on the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.contact_selectable_item, parent, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_department = (TextView) convertView.findViewById(R.id.tv_dept);
                holder.tv_letter = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
                holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
                holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Employee emp = mEmployeeList.get(position);
            holder.tv_name.setText(emp.Name);
            // This literal department name is shown as blank instead.
            if (emp.DeptName.equals("其他部门")) {
                holder.tv_department.setText("");
            } else {
                holder.tv_department.setText(emp.DeptName);
            }
            // The listener is replaced on every bind because a recycled row now shows a different
            // employee. By the time onClick runs, the checkbox has already toggled itself, so
            // isChecked() gives the new state.
            holder.cb_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    // For action 1 or 2, unchecking the current user is reverted immediately, so
                    // that user cannot leave the selection.
                    if (emp.ID.equals(mEntUserId) && mAction != 0) {
                        cb.setChecked(true);
                    } else {
                        if (cb.isChecked()) {
                            mSelectedEmployeeIds.add(emp.ID);
                            mSelectedEmployees.add(emp);
                        } else {
                            // Removes the same index from both lists to keep them aligned.
                            int i = mSelectedEmployeeIds.indexOf(emp.ID);
                            mSelectedEmployeeIds.remove(i);
                            mSelectedEmployees.remove(i);
                        }
                        int number = mSelectedEmployees.size();
                        if (number > 0) {
                            btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_confirm)).append("(")
                                    .append(number).append(")").toString());
                        } else {
                            btn_done.setText(getResources().getString(R.string.btn_confirm));
                        }
                    }
                }
            });
            // A recycled row keeps the previous employee's check state, so it is cleared first.
            // setChecked does not fire the click listener, so the selection lists are not touched
            // here.
            holder.cb_select.setChecked(false);
            if (mSelectedEmployeeIds.contains(emp.ID)) {
                holder.cb_select.setChecked(true);
            }
            // A header letter shows on the first row and wherever the initial differs from the
            // previous row. For initials A, A, B, only rows 0 and 2 show a header.
            String firstLetter = firstLetterOf(emp.Name);
            if (position == 0) {
                holder.tv_letter.setVisibility(View.VISIBLE);
                holder.tv_letter.setText(firstLetter);
            } else {
                String firstLetterPre = firstLetterOf(mEmployeeList.get(position - 1).Name);
                if (firstLetter.equals(firstLetterPre)) {
                    holder.tv_letter.setVisibility(View.GONE);
                } else {
                    holder.tv_letter.setVisibility(View.VISIBLE);
                    holder.tv_letter.setText(firstLetter);
                }
            }
            // Backslashes in the stored avatar path become forward slashes before the path is
            // appended to the configured URL prefix.
            String fixUrl = emp.Avatar.replace('\\', '/');
            String avatarPrefix = WSUrl.getInstance().avatar_URL_Prefix();
            holder.iv_head.setImageUrl(avatarPrefix + fixUrl);
            final CheckBox cb = holder.cb_select;
            // Clicking elsewhere on the row toggles the box by hand. Here isChecked() is read
            // before the flip, so the branches are the reverse of the checkbox listener's.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (emp.ID.equals(mEntUserId) && mAction != 0) {
                        cb.setChecked(true);
                    } else {
                        if (cb.isChecked()) {
                            int i = mSelectedEmployeeIds.indexOf(emp.ID);
                            mSelectedEmployeeIds.remove(i);
                            mSelectedEmployees.remove(i);
                            cb.setChecked(false);
                        } else {
                            mSelectedEmployeeIds.add(emp.ID);
                            mSelectedEmployees.add(emp);
                            cb.setChecked(true);
                        }
                        // Counted from the ID list, which always has the same size as the Employee
                        // list.
                        int number = mSelectedEmployeeIds.size();
                        if (number > 0) {
                            btn_done.setText(new StringBuilder(getResources().getString(R.string.btn_confirm)).append("(")
                                    .append(number).append(")").toString());
                        } else {
                            btn_done.setText(getResources().getString(R.string.btn_confirm));
                        }
                    }
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_department;
        TextView tv_letter;
        SmartImageView iv_head;
        CheckBox cb_select;
    }

    /**
     * Jumps the list to the first row with the touched initial. Letters with no entry in
     * mLetterMap are ignored.
     */
    class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {

        @Override
        public void onTouch(String letter) {
            if (mLetterMap.containsKey(letter)) {
                int position = mLetterMap.get(letter);
                lv_contact.setSelection(position);
            }
        }
    }

    /**
     * Holds the activity weakly so that a late network result does not keep a closed screen in
     * memory. If the activity is already gone, the message is dropped.
     */
    static class MessageHandler extends Handler {
        private WeakReference<EmployeeListSelectableActivity> mWeekReference;

        public MessageHandler(EmployeeListSelectableActivity activity) {
            mWeekReference = new WeakReference<EmployeeListSelectableActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EmployeeListSelectableActivity activity = mWeekReference.get();
            if (null != activity) {
                switch (msg.arg1) {
                    // Only the two result codes are handled. Any other arg1 value is ignored.
                    case MESSAGE_DISCUSSION_MEMBER_ADD_SUCCESS:
                        activity.handleMessageDiscussionMembersAddSuccess();
                        break;
                    case MESSAGE_DISCUSSION_MEMBER_ADD_FAIL:
                        activity.handleMessageDiscussionMembersAddFail();
                        break;
                }
            }
        }
    }

}
