/*
 * Lists the files that FileScan returns for the user's data directory, newest first, and opens a
 * tapped file in an outside app. onCreate inflates the layout, findView wires row clicks, and init
 * scans, labels, sorts and binds the list. Row clicks and the adapter's per-item listener both end
 * in doFileItemClick, which passes the path to AndroidFileUtil.openFile.
 */
package com.cloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.bean.CloudUser;
import com.cloud.bean.FileItem;
import com.cloud.common.FileScan;
import com.cloud.common.FileUtils;
import com.cloud.control.FileItemAdapter;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadFilesActivity extends Activity {

	private ListView lv_download_files;
	private List<FileItem> mfiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_files);
		findView();
		init();
	}

	private void doFileItemClick(FileItem item) {
		doOpenFile(item.absolutePath);
	}

	private void findView() {
		lv_download_files = (ListView)findViewById(R.id.lv_download_files);
		lv_download_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row is looked up by the id the adapter reports, so mfiles must stay in the
				// adapter's order.
				doFileItemClick(mfiles.get((int) arg3));
			}
		});
	}

	private void init() {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strRoot = CloudUser.getUserDataDir();
		File file = new File(strRoot);

		int nStart = strRoot.length() + 1;
		mfiles = new FileScan().scanFiles(file, false, true);
		for (int i = 0; i < mfiles.size(); i++) {
			FileItem item = mfiles.get(i);
			item.fileIconRes = FileUtils.getFileIconRes(item.fileExt, "");
			item.fileMsg = sdf.format(new Date(item.lastModified));
			// The label is the item's folder relative to the data root, then two spaces and its
			// modified time. With root /data/u, nStart is 8; for /data/u/docs/a.txt, nEnd is 18 -
			// 5 - 1 = 12, and substring(8, 12) is docs. A file directly in the root gives nEnd 7,
			// which fails the check, so its label keeps only the time.
			int nEnd = item.absolutePath.length() - item.fileName.length() - 1;
			if (nEnd > nStart) {
				item.fileMsg = item.absolutePath.substring(nStart, nEnd) + "  " + item.fileMsg;
			}
		}
		ComparatorUser comp = new ComparatorUser();
		Collections.sort(mfiles, comp);
		FileItemAdapter adapter = new FileItemAdapter(this, mfiles, new onFileOpearteClick(), false);
		lv_download_files.setAdapter(adapter);
	}

	// Newest files first
	private class ComparatorUser implements Comparator<FileItem> {
		@Override
		public int compare(FileItem arg0, FileItem arg1) {
			if (arg1.lastModified == arg0.lastModified) {
				return 0;
			}
			// Example: times 100 and 200 give 1, which puts the later file first; equal times give
			// 0, and the stable sort keeps their scan order.
			return arg1.lastModified > arg0.lastModified ? 1 : -1;
		}
	}

	private class onFileOpearteClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			doFileItemClick((FileItem) v.getTag());
		}
	}

	private void doOpenFile(String filename) {
		try {
			Intent intent = AndroidFileUtil.openFile(filename);
			startActivity(intent);
		} catch (Exception e) {
			// Any failure building or starting the intent, including having no app for the type,
			// ends in a toast and not a crash.
			Toast.makeText(this, R.string.msg_cantopenfile, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void onBack(View view) {
		finish();	
	}
}
