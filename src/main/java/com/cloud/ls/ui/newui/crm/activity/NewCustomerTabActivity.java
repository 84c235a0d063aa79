/*
 * Hosts a four-tab customer management screen whose tabs are fragment pagers, and keeps the
 * selected tab, the viewing scope and the participants code in step with those fragments through
 * CusPowerBroadCast. onCreate builds the tabs, registers two broadcast receivers, decides from
 * CRMUtils.operatorAccessjudge whether a scope picker is offered, and sends the starting scope.
 * Tab changes and scope choices update isDaochu, checkedIndex, isCustomerManager, the static
 * isDataManager and participants, then rebroadcast. The top-right button reads that state to open
 * an add screen or the export screen, and onDestroy unregisters the receivers.
 */
package com.cloud.ls.ui.newui.crm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.activity.ExportActivity;
import com.cloud.ls.ui.newui.crm.broadcast.CusPowerBroadCast;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.fragment.NewContactsFragmentPager;
import com.cloud.ls.ui.newui.crm.fragment.NewEntCustomerFragmentPager;
import com.cloud.ls.ui.newui.crm.fragment.NewFollowRecordFragmentPager;
import com.cloud.ls.ui.newui.crm.fragment.NewPersonCustomerFragmentPager;
import com.cloud.ls.ui.newui.crm.util.CRMUtils;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class NewCustomerTabActivity extends BaseFragmentActivity {

    private FragmentTabHost mTabHost;

    /**
     * Tab order: index i pairs with icon mImageViewArray[i] and label mTextviewArray[i], and this
     * array's length sets how many tabs initView adds, so the icon array and the label resource
     * need at least four entries.
     */
    private Class<?>[] fragmentArray = new Class[]{NewEntCustomerFragmentPager.class,
            NewPersonCustomerFragmentPager.class, NewContactsFragmentPager.class,
            NewFollowRecordFragmentPager.class};

    private int[] mImageViewArray = new int[]{R.drawable.tab_ent_customer_btn,
            R.drawable.tab_person_customer_btn, R.drawable.tab_contacts_btn,
            R.drawable.tab_follow_btn};

    // Tab选项卡的文字
    private String[] mTextviewArray;

    /**
     * Set only in onDestroy and read through hasDestroyed, so callers can tell whether the screen
     * is already torn down.
     */
    private boolean mDestroyed = false;

    /**
     * Static, so one value is shared by every instance and readable through isDataManager()
     * without one; onCreate resets it to false and only the second picker option sets it true.
     */
    private static boolean isDataManager = false;

    /**
     * False until the second scope option is picked; sent with tab-change and scope broadcasts and
     * passed to the export screen.
     */
    private boolean isCustomerManager;

    private Button btn_add;
    /**
     * Which add screen the button opens: 2 enterprise, 1 person. It starts at 2 because the first
     * tab is the enterprise tab, and only the first two tabs change it.
     */
    private int checkedIndex = 2;
    private ImageView iv_select;
    private LayoutInflater layoutInflater;
    private RelativeLayout rl_role_select;
    private TextView tv_title;

    /**
     * Participants code sent in broadcasts and passed to the add and export screens; -1 means no
     * code was found, which is why each lookup falls back to another.
     */
    private int participants = -1;

    /**
     * True only while the third tab is selected, switching the button from add to export.
     */
    private boolean isDaochu;

    private ArrayList<Integer> rolesCodes = new ArrayList<>();

    /**
     * Picker options: position 0 maps to the own-customer scope, position 1 to the wider one.
     * Stays empty when operatorAccessjudge returns anything but 1 or 3, and then the picker cannot
     * be opened.
     */
    private List<String> titles = new ArrayList<>();

    public static boolean isDataManager() {
        return isDataManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_tab);
        // Views must be bound before the access branch below, which hides iv_select and clears the
        // click actions of tv_title and rl_role_select.
        initView();
        // Both receivers registered here are unregistered in onDestroy; keep the two lists paired.
        RefrushBroadCast.initIsCustomerManagerReceiver(this);
        CusPowerBroadCast.initCusPowerReceiver(this);

        // Reset because the static value may still hold an earlier instance's choice.
        isDataManager = false;

        // RolesCode is stored as a JSON integer array, e.g. [1,3] fills rolesCodes with 1 and 3;
        // an empty string skips parsing.
        String rolesStr = getSharedPreferences("Application", MODE_PRIVATE).getString("RolesCode", "");
        if (!rolesStr.equals("")) {
            Integer[] rolesCodesArr = mGson.fromJson(rolesStr, Integer[].class);
            for (int i = 0; i < rolesCodesArr.length; i++) {
                rolesCodes.add(rolesCodesArr[i]);
            }
        }
        // This first value only chooses the picker options: 1 offers my/all customers, 3 offers my
        // customers/customer manager, any other value hides the arrow and leaves title and role
        // area with no click action.
        participants = CRMUtils.operatorAccessjudge(mRolesCode);
        if (participants == 1) {
            titles.add(getResources().getString(R.string.tv_my_customer));
            titles.add(getResources().getString(R.string.tv_all_customer));
        } else if (participants == 3) {
            titles.add(getResources().getString(R.string.tv_my_customer));
            titles.add(getResources().getString(R.string.tv_customer_manager));
        } else {
            iv_select.setVisibility(View.GONE);
            // 设置无效点击
            tv_title.setOnClickListener(null);
            rl_role_select.setOnClickListener(null);
        }

        // 设置当前权限和负责或管理状态
        participants = CRMUtils.getLowParticipants(mRolesCode);
        // The kept participants prefers the low-level code and uses the up-level one only when the
        // low lookup returns -1.
        if (participants == -1) {
            participants = CRMUtils.getUpParticipants(mRolesCode);
        }
        // The starting scope is always the non-manager one, since isDataManager was just reset to
        // false.
        CusPowerBroadCast.sendBroadCast(NewCustomerTabActivity.this, isDataManager, true, participants);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefrushBroadCast.destroyBroadCast(this);
        CusPowerBroadCast.destroyCusPowerReceiver(this);
        mDestroyed = true;
    }

    public boolean hasDestroyed() {
        return mDestroyed;
    }

    /**
     * 初始化全部UI控件
     */
    private void initView() {
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        rl_role_select = (RelativeLayout) findViewById(R.id.rl_role_select);
        layoutInflater = LayoutInflater.from(this);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; tab fragments are placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // These labels double as tab tags, and onTabChanged compares tabId against them, so they
        // must be distinct.
        mTextviewArray = getResources().getStringArray(R.array.customer_manage_tab);

        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // getChildAt(i) exists only after the matching addTab, so the background is set in the
            // same pass.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
        }


        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addCustomer();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

            }
        });

        // 监听TabHost改变事件
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Cleared first so only the third tab leaves export mode on. Net result: first tab
                // adds enterprise, second adds person, third exports, fourth hides the button; the
                // last two keep the previous checkedIndex.
                isDaochu = false;
                if (tabId.equals(mTextviewArray[0])) {
                    checkedIndex = 2;
                    btn_add.setText("新增");
                } else if (tabId.equals(mTextviewArray[1])) {
                    checkedIndex = 1;
                    btn_add.setText("新增");
                }

                if (tabId.equals(mTextviewArray[2]) || tabId.equals(mTextviewArray[3])) {
                    btn_add.setVisibility(View.GONE);
                } else {
                    btn_add.setVisibility(View.VISIBLE);
                }

                // Runs after the visibility check so the third tab's button, hidden just above, is
                // shown again as export.
                if (mTextviewArray[2].equals(tabId)) {
                    btn_add.setText("导出");
                    isDaochu = true;
                    btn_add.setVisibility(View.VISIBLE);
                }

                // Every tab switch rebroadcasts the current scope and participants with the
                // three-argument form, unlike the four-argument send in onCreate.
                CusPowerBroadCast.sendBroadCast(NewCustomerTabActivity.this, isCustomerManager, participants);
            }
        });

        rl_role_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectIsCustomerManager();
            }
        });
    }

    /**
     * 创建Tab项视图
     *
     * @param index
     * @return
     */
    private View getTabItemView(int index) {
        // Inflated with no parent because setIndicator attaches it; index must be valid in both
        // the icon and the label arrays.
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);

        return view;
    }

    /**
     * 新增客户或导出
     */
    private void addCustomer() {
        // Prefers the participants last held by CusPowerBroadCast, then the low-level code, then
        // the up-level code; e.g. -1 and -1 lead to the getUpParticipants value.
        participants = CusPowerBroadCast.getCurrParticipants();
        if (participants == -1) {
            participants = CRMUtils.getLowParticipants(mRolesCode);
        }
        if (participants == -1) {
            participants = CRMUtils.getUpParticipants(mRolesCode);
        }
        // Export takes priority; only when export mode is off does checkedIndex choose the add
        // screen, and a value other than 1 or 2 does nothing.
        if (isDaochu) {
            Intent intent = new Intent(NewCustomerTabActivity.this,
                    ExportActivity.class);
            intent.putExtra("IsCustomerManager", isCustomerManager);
            intent.putExtra("Participants", participants);
            startActivity(intent);
        } else {
            switch (checkedIndex) {
                //个人
                case 1:
                    addPersonCustomer();
                    break;
                //企业
                case 2:
                    addEntCustomer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 添加企业客户
     */
    private void addEntCustomer() {
        Intent intent = new Intent(NewCustomerTabActivity.this, NewEntCustomerAddActivity.class);
        intent.putExtra("Participants", participants);
        // IsAdd is sent only to the enterprise add screen; the person add screen gets participants
        // alone.
        intent.putExtra("IsAdd", true);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 添加个人客户
     */
    private void addPersonCustomer() {
        Intent intent = new Intent(NewCustomerTabActivity.this, NewPersonCustomerAddActivity.class);
        intent.putExtra("Participants", participants);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 选择我负责的/全部客户
     */
    private void selectIsCustomerManager() {
        // Copied to an array so the click handler indexes the same labels the dialog shows.
        final String[] array = new String[titles.size()];
        titles.toArray(array);
        DialogUtils.getAlertDialog(this, true)
                .setTitle(getResources().getString(R.string.title_options))
                .setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tv_title.setText(array[which]);

                        switch (which) {
                            // Own scope: both flags false and the low-level participants code.
                            case 0:
                                isCustomerManager = false;
                                isDataManager = false;
                                participants = CRMUtils.getLowParticipants(mRolesCode);
                                CusPowerBroadCast.sendBroadCast(NewCustomerTabActivity.this, isCustomerManager, participants);
                                break;
                            // Wider scope: both flags true and the up-level participants code; the
                            // static isDataManager lets other classes read this choice.
                            case 1:
                                isDataManager = true;
                                isCustomerManager = true;
                                participants = CRMUtils.getUpParticipants(mRolesCode);
                                CusPowerBroadCast.sendBroadCast(NewCustomerTabActivity.this, isCustomerManager, participants);
                                break;
                        }
                    }
                }).create().show();
    }
}
