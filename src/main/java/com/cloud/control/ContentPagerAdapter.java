/*
 * Supplies the main pager's pages from a fragment array built once in the constructor: a find page
 * then a files page when CloudUser.SHOW_FIND_FRAGMENT is set, otherwise the files page alone.
 */
package com.cloud.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cloud.bean.CloudUser;
import com.cloud.ui.FilesFragment;
import com.cloud.ui.FindFragment;

public class ContentPagerAdapter extends FragmentPagerAdapter {
	private Fragment fragments[];
	public ContentPagerAdapter(FragmentManager fm) {
		super(fm);
		if(CloudUser.SHOW_FIND_FRAGMENT) {
			fragments = new Fragment[2];
			fragments[0] = new FindFragment();
			fragments[1] = new FilesFragment();
		} else {
			fragments = new Fragment[1];
			fragments[0] = new FilesFragment();
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Position runs from 0 to getCount() - 1, and each call hands back the same instance.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

}
