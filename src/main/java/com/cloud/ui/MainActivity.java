package com.cloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.cloud.R;
import com.cloud.control.ContentPagerAdapter;

/**
 * Main screen of the cloud disk, opened by LoginActivity after a successful login. The pager
 * (ContentPagerAdapter) shows FilesFragment, which lists the disks and their folders through
 * YMServer, with FindFragment before it when CloudUser.SHOW_FIND_FRAGMENT is set. A folder opened
 * from FilesFragment replaces into rl_files on the back stack, so Back walks up again.
 */
public class MainActivity extends FragmentActivity {
	private ViewPager vp_content;
	private ContentPagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cloud_main);

		vp_content = (ViewPager) findViewById(R.id.vp_content);
		mPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
		vp_content.setAdapter(mPagerAdapter);
	}

	/**
	 * FilesFragment starts the upload picker from this activity, so the picked file arrives here
	 * and is handed to the FilesFragment on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FilesFragment.RQCODE_SELECT_UPLOAD_FILE
				&& resultCode == SelectFileActivity.RESULT_SELECTED && data != null) {
			String strFileName = data.getStringExtra("result");
			FilesFragment filesFragment = getShownFilesFragment();
			if (strFileName != null && filesFragment != null) {
				filesFragment.uploadFile(strFileName);
			}
		}
	}

	/**
	 * The opened folder when there is one, otherwise the pager's FilesFragment (its last page).
	 */
	private FilesFragment getShownFilesFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.rl_files);
		if (!(fragment instanceof FilesFragment)) {
			fragment = mPagerAdapter.getItem(mPagerAdapter.getCount() - 1);
		}
		if (fragment instanceof FilesFragment) {
			return (FilesFragment) fragment;
		}
		return null;
	}
}
