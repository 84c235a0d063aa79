package com.cloud.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.cloud.R;

/**
 * Picks a local file to upload. FilesFragment starts it through its activity with
 * FilesFragment.RQCODE_SELECT_UPLOAD_FILE. FileListFragment browses from the storage root: a folder
 * tap opens the folder in rl_select_file_listview (Back goes up again), and a file tap ends this
 * activity with result code RESULT_SELECTED and the file's absolute path in "result".
 */
public class SelectFileActivity extends FragmentActivity {
	/**
	 * The result code FileListFragment sets when a file was chosen.
	 */
	public static final int RESULT_SELECTED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_file);

		// After a restore the fragment manager brings the shown folder back by itself.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.rl_select_file_listview, new FileListFragment());
			transaction.commit();
		}
	}
}
