/*
 * Browses device folders one level per fragment so the user can pick a file for
 * SelectFileActivity. Each instance reads its folder from the rootdir argument, or uses the
 * external storage root when it has none. It lists that folder with FileScan and gives folders a
 * folder icon and files an icon based on their extension. Tapping a folder stacks a new instance
 * for that folder; tapping a file returns its path and closes the activity.
 */
package com.cloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cloud.R;
import com.cloud.bean.FileItem;
import com.cloud.common.FileScan;
import com.cloud.common.FileUtils;
import com.cloud.control.FileItemAdapter;

import java.io.File;
import java.util.List;

public class FileListFragment extends Fragment {
	/**
	 * Argument key that tells a nested instance which folder to show.
	 */
	private static final String ARG_ROOT_DIR = "rootdir";
	private String mRootDir;
	private List<FileItem> mFileItemList;
	private ListView lvFileList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filelist, container, false);
		findView(view);
		init();
		return view;
	}

	private void findView(View view) {
		lvFileList = (ListView)view.findViewById(R.id.lv_filelist);
		lvFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row is looked up by the id the adapter reports, so that id must match the
				// item's index in mFileItemList.
				doFileItemClick(mFileItemList.get((int) arg3));
			}
		});
	}

	private void init() {
		Bundle args = getArguments();
		if (args != null) {
			mRootDir = args.getString(ARG_ROOT_DIR);
		} else {
			mRootDir = Environment.getExternalStorageDirectory().toString();
		}
		File file = new File(mRootDir);

		mFileItemList = new FileScan().scanFiles(file, true, false);
		for (int i = 0; i < mFileItemList.size(); i++) {
			FileItem item = mFileItemList.get(i);
			if (item.isDir) {
				item.fileIconRes = R.drawable.folder;
			} else {
				item.fileIconRes = FileUtils.getFileIconRes(FileUtils.getFileExt(item.fileName), "");
			}
		}

		FileItemAdapter adapter = new FileItemAdapter(getActivity(), mFileItemList, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doFileItemClick((FileItem) view.getTag());
			}
		}, false);
		lvFileList.setAdapter(adapter);
	}

	private void doFileItemClick(FileItem item) {
		if (item.isDir) {
			FileListFragment newFragment = new FileListFragment();
			Bundle args = new Bundle();
			args.putString(ARG_ROOT_DIR, item.absolutePath);
			newFragment.setArguments(args);

			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.rl_select_file_listview, newFragment);

			// Replacing the container and adding to the back stack lets Back return to the parent
			// folder's list.
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			Intent intent = new Intent();
			// The caller reads the chosen path from the result extra once it receives
			// RESULT_SELECTED.
			intent.putExtra("result", item.absolutePath);
			getActivity().setResult(SelectFileActivity.RESULT_SELECTED, intent);
			getActivity().finish();
		}
	}
}
