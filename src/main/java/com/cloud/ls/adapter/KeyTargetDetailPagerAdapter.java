/*
 * Builds a fixed two-page pager, with a KeyTargetDetailFragment on page 0 and a
 * KeyTargetResultFragment on page 1, both created up front in the constructor. The two fragments
 * receive the very same Bundle, which carries the detail model, the selected key target and the
 * employee ID under "Detail", "Selected" and "EmployeeId".
 */
package com.cloud.ls.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cloud.ls.api.KeyTargetDetailModel;
import com.cloud.ls.bean.KeyTarget;
import com.cloud.ls.ui.fragment.KeyTargetDetailFragment;
import com.cloud.ls.ui.fragment.KeyTargetResultFragment;

public class KeyTargetDetailPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments = new Fragment[2];

    public KeyTargetDetailPagerAdapter(FragmentManager fm, KeyTargetDetailModel model, KeyTarget keyTarget, String EID) {
        super(fm);

        //detail
        Bundle args = new Bundle();
        args.putSerializable("Detail", model);
        args.putSerializable("Selected", keyTarget);
        // EID is a String, which is Serializable, so it can be stored with putSerializable.
        args.putSerializable("EmployeeId", EID);
        KeyTargetDetailFragment fragment1 = new KeyTargetDetailFragment();
        fragment1.setArguments(args);
        fragments[0] = fragment1;
        //result
        KeyTargetResultFragment fragment2 = new KeyTargetResultFragment();
        fragment2.setArguments(args);
        fragments[1] = fragment2;

    }

    @Override
    public Fragment getItem(int index) {
        return fragments[index];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

}
