/*
 * Lets the user browse folders from a root directory given in the "path" argument and pick a file,
 * handing its absolute path back to the host activity as the result. Each listing is read into
 * mDirectoryEntries, sorted and shown in the list. A click maps the row position back into that
 * list and then descends, goes up, or asks to confirm a file. mCurrentDirectory is the cursor that
 * every navigation method reads and browseTo moves, and mRootPath marks where goBack leaves the
 * screen instead of going up.
 */
package com.cloud.ls.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.IconifiedTextListAdapter;
import com.cloud.ls.bean.IconifiedText;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilesFragment extends Fragment {

	/**
	 * Rows in display order; the click handler indexes this list by row position, so it must stay
	 * the same list that was handed to the adapter.
	 */
	private ArrayList<IconifiedText> mDirectoryEntries = new ArrayList<IconifiedText>();
	private File mCurrentDirectory = new File(File.separator);
	private ListView lv_files;
	private String mRootPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					   Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sdcard_files, container, false);


		// Requires arguments holding a "path" string; it is both the first folder shown and the
		// root at which goBack finishes the activity.
		String strPath = this.getArguments().getString("path");

		findView(view, strPath);
		
		return view;
	}
	
	private void findView(View view, String path) {
		mRootPath = path;
		lv_files = (ListView) view.findViewById(R.id.lv_files);
		lv_files.setCacheColorHint(0);
		lv_files.setVerticalScrollBarEnabled(false);
		//display sdcard contents
		browseTo(new File(path));
		lv_files.setSelection(0);
		
		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				String selectedFileString = mDirectoryEntries.get(position).getText();
				if (selectedFileString.equals(getString(R.string.up_one_level))) {
					upOneLevel();
				} else {
					// The child path is the current folder plus the row's name; browseTo lists it
					// if it is a folder, or asks whether to pick it if it is a file.
					File clickedFile = new File(mCurrentDirectory.getAbsolutePath() + "/" + mDirectoryEntries.get(position).getText());

					if (clickedFile != null)
						browseTo(clickedFile);
				}
			}

		});
	}
	
	/**
	 * Go to the root directory
	 */
	private void browseToRoot() {
		browseTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
	}

	/**
	 * Go up one level in the directory
	 */
	private void upOneLevel() {
		// Does nothing at the file-system root, where getParent is null.
		if (mCurrentDirectory.getParent() != null)
			browseTo(mCurrentDirectory.getParentFile());
	}
	/**
	 * Go back to the previous directory in the directory
	 */
	public void goBack() {
		// Exact string match of paths: at the starting folder Back closes the screen, while
		// anywhere deeper it moves to the parent.
		if (mRootPath.equals(mCurrentDirectory.getPath())) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		} else if (mCurrentDirectory.getParent() != null)
				browseTo(mCurrentDirectory.getParentFile());
	}
	
	/**
	 * This function browses to the directory specified
	 * @param file The directory to browse
	 */
	private void browseTo(File file) {
		if (file.isDirectory()) {
			// Set before fill, so the up row and the permission fallback both work from the folder
			// just entered.
			mCurrentDirectory = file;
			fill(file.listFiles());
		}
		else {
			fileOptMenu(file);
		}
	}

	private void fill(File[] files) {
		if (null != files) {
			// Cleared only once a listing exists. The up row is left out for "/" and for folders
			// whose parent is "/": "/mnt/sdcard" gets one, "/sdcard" does not.
			mDirectoryEntries.clear();

			/* Add the 'Up one level' entry */
			if (mCurrentDirectory.getParent() != null && !mCurrentDirectory.getParent().equals("/"))
				mDirectoryEntries.add(new IconifiedText(getString(R.string.up_one_level), getResources().getDrawable(R.drawable.icon_back)));

			Drawable currentIcon = null;
			for (File currentFile : files) {

				if (currentFile.isDirectory()) {

					// Names starting with a dot are hidden, for folders and files alike.
					if (currentFile.getName().charAt(0) == '.')
						continue;
					currentIcon = getResources().getDrawable(R.drawable.icon_folder);

				} else {

					String fileName = currentFile.getName();
					if (fileName.charAt(0) == '.')
						continue;
					String extName = getFileExt(fileName);
					int iconId = FileType.getAttachmentIcon(extName);
					currentIcon = getResources().getDrawable(iconId);
				}
				mDirectoryEntries.add(new IconifiedText(currentFile.getName(), currentIcon));
			}

			// Sorted by IconifiedText's own ordering, up row included, before the adapter sees the
			// list.
			Collections.sort(mDirectoryEntries);

			IconifiedTextListAdapter itla = new IconifiedTextListAdapter(getActivity());
			itla.setListItems(mDirectoryEntries);
			lv_files.setAdapter(itla);

		} else {
			// listFiles gave null, as for an unreadable folder. That folder is already current, so
			// stepping to its parent returns to where the user came from; this repeats upward
			// until a readable folder or the root is reached.
			Toast.makeText(getActivity(), getString(R.string.strPermissionDeny), Toast.LENGTH_SHORT).show();
			if (mCurrentDirectory.getParentFile() != null)
				browseTo(mCurrentDirectory.getParentFile());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Item id 3 jumps to the external storage root and 4 goes up; returning false leaves the
		// event unconsumed.
		switch (item.getItemId()) {
			case 3:
				browseToRoot();
				break;
			case 4:
				upOneLevel();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * 点击后选择文件操作序列
	 * @param file
	 */
	public void fileOptMenu(final File file) {
		
		Resources resources = getResources();
		String strTitle = resources.getString(R.string.title_alert);
		String strMessage = resources.getString(R.string.alert_select_file);
		String strOk = resources.getString(R.string.btn_ok);
		String strCancel = resources.getString(R.string.btn_cancel);

		DialogUtils.getAlertDialog(getActivity(), true).setTitle(strTitle).setMessage(strMessage)
				.setPositiveButton(strOk, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						Intent intent = new Intent();
						// The caller receives the chosen file's absolute path under "path",
						// together with RESULT_OK.
						intent.putExtra("path", file.getAbsolutePath());
						getActivity();
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

					}
				}).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	}
	
	public String GetCurDirectory() {
		return mCurrentDirectory.getAbsolutePath();
	}

	public void moveFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
					
		oldFile.renameTo(newFile);
	}

	/**
	 * 获取文件后缀
     */
	private String getFileExt(String fileName) {
		int i = fileName.lastIndexOf(".");
		// Text after the last dot, lower-cased: "Report.PDF" gives "pdf", "a.tar.gz" gives "gz",
		// and "README" gives an empty string.
		return (i == -1) ? "" : fileName.substring(i + 1).toLowerCase();
	}

}
