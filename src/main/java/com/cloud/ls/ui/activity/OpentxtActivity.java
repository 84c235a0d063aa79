/*
 * Shows the contents of a text file chosen by the fileId extra. onCreate reads the id, binds the
 * views, builds the path under GlobalVar.LTOOLS_DIR with a .txt suffix, then calls readFile. The
 * file is read off the main thread and decoded as GBK, and onPostExecute puts the text into
 * tv_text, with a failure toast if readFailed was set.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;

public class OpentxtActivity extends BaseActivity {
	private String fileId;
	private String fileName;
	private TextView tv_text;
	private boolean readFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opentxt);
		init();
		initview();
		// init must run before this line so that fileId is already set when the path is built.
		fileName = GlobalVar.LTOOLS_DIR + fileId + ".txt";
		readFile();
	}

	public void initview() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_text = (TextView) findViewById(R.id.tv_text);

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

	}

	public void init() {
		Intent intent = getIntent();
		fileId = intent.getStringExtra("fileId");

	}

	public String readFileSdcard(String fileName) {

		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			// available() is taken as the whole file size and a single read fills the buffer. Any
			// exception sets readFailed and leaves res as the empty string.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "GBK");
			fin.close();
		} catch (Exception e) {
			readFailed = true;
			e.printStackTrace();
		}
		return res;
	}

	public void readFile() {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Reads up to GlobalVar.TRY_CONNECT_COUNT times, stopping at the first non-null
				// result.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = readFileSdcard(fileName);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// readFailed is written on the background thread and only read here, after
				// doInBackground has returned.
				if (readFailed)
					toastMsg(R.string.toast_fail);
				tv_text.setText(result);
			}
		}.execute();

	}
}
