/*
 * Builds the side menu, which shows the logged-in name, rows for the downloaded-files list and the
 * code scanner, and a logout button. Scanning goes through the host activity, so its result
 * arrives there under RQCODE_SCAN.
 */
package com.cloud.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.bean.CloudUser;

public class MenuFragment extends Fragment {
    public static final int RQCODE_SCAN = 1;
	private TextView mTextViewUserName;
	private View rlDownloadedFileList;
	private View rlScan;
	private View btnLogout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		mTextViewUserName = (TextView)view.findViewById(R.id.tv_user_name);
		mTextViewUserName.setText(CloudUser.LOGIN_NAME);
		rlDownloadedFileList = view.findViewById(R.id.rl_downloaded_file_list);
		rlDownloadedFileList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), DownloadFilesActivity.class);
				startActivity(intent);
			}
		});
		
		rlScan = view.findViewById(R.id.rl_scan);
		rlScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
        		// Launches the scanner by its custom intent action. The request is started on the
        		// activity, so the activity's onActivityResult receives it and this fragment's
        		// does not.
        		Intent intentScan = new Intent("com.google.zxing.client.android.YWCLOUDSCAN");
        	    intentScan.addCategory(Intent.CATEGORY_DEFAULT);
        	    getActivity().startActivityForResult(intentScan, RQCODE_SCAN);		
				}
		});
		
		btnLogout = view.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				getActivity().finish();
				
				SharedPreferences config = getActivity().getSharedPreferences("ymcloud_login_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor  configEditor = config.edit();
				// Blanks only the saved password for the current name and keeps loginname, so
				// LoginActivity still fills in the account but does not log in by itself. The key
				// is built here, before LOGIN_NAME is cleared below.
				configEditor.putString(CloudUser.LOGIN_NAME + "_password", "");
				configEditor.commit();
				
				CloudUser.LOGIN_NAME  = "";
				CloudUser.LOGIN_PASSWORD = "";
			}
		});

		return view;
	}
}
