package com.cloud.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.R;

/**
 * The "find" page that ContentPagerAdapter puts before FilesFragment when
 * CloudUser.SHOW_FIND_FRAGMENT is set. It only shows its page; nothing in the module feeds it yet.
 */
public class FindFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_find, container, false);
	}
}
