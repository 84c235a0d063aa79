/*
 * Supplies a two-page pager whose pages are both FilesFragment instances, each given a "path"
 * argument naming the directory it starts from. getItem hands back the prebuilt fragment for a
 * page index, and getCount follows the array length, so the pager only asks for indexes 0 and 1.
 */
package com.cloud.ls.adapter;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cloud.ls.ui.fragment.FilesFragment;

public class FilesPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments = new Fragment[2];

    public FilesPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments[0] = new FilesFragment();
        fragments[1] = new FilesFragment();
        //sdcard
        Bundle sdcardArgs = new Bundle();
        // Page 0 starts at the external storage root as Environment reports it when the adapter is
        // constructed.
        sdcardArgs.putString("path", Environment.getExternalStorageDirectory().getPath());
        FilesFragment fragment1 = new FilesFragment();
        fragment1.setArguments(sdcardArgs);
        fragments[0] = fragment1;
        //system
        Bundle systemArgs = new Bundle();
        systemArgs.putString("path", "/system");
        FilesFragment fragment2 = new FilesFragment();
        fragment2.setArguments(systemArgs);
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
