/*
 * Lists the people notified about a task and shows whether each has read it. init() takes the task
 * ID from the "ID" extra; if it is present, an AsyncTask fetches the informer JSON off the main
 * thread. The AsyncTask retries the fetch until it gets a non-null result or runs out of attempts.
 * On the main thread it then hides the progress bar and either fills lv_informer with an
 * InformerItemAdapter or shows a failure toast.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TempTaskInformerAccess;
import com.cloud.ls.bean.TempTaskInformer;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;

/**
 * 任务通知人列表
 * 
 */
public class TempTaskInformerActivity extends BaseActivity {
	private ListView lv_informer;
	/**
	 * Created with the activity; its access call is made only from doInBackground, off the main
	 * thread.
	 */
	private TempTaskInformerAccess mTempTaskInformerAccess = new TempTaskInformerAccess();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_informer);
		initView();
		init();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_informer = (ListView) findViewById(R.id.lv_informer);
		progress_bar = (ProgressBar) findViewById(R.id.progress);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

			}
		});
	}

	/**
	 * With no "ID" extra nothing is fetched, and the progress bar stays as the layout defines it.
	 */
	private void init() {
		String taskId = getIntent().getStringExtra("ID");
		if (taskId != null)
			accessTempTaskInformers(taskId);
	}

	private void accessTempTaskInformers(final String taskId) {
		new AsyncTask<Object, Void, String>() {
			// Post-increment against a strict less-than allows exactly TRY_CONNECT_COUNT attempts,
			// for example three calls when it is 3; if it is zero or less, no call is made and the
			// failure toast appears.
			int count =0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while(count++<GlobalVar.TRY_CONNECT_COUNT){
					result = mTempTaskInformerAccess.access(mTokenWithDb, taskId);
					if(result != null){
						break;
					}
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					// Gson turns the JSON array into informers, which are copied into an ArrayList
					// in server order for the adapter.
					TempTaskInformer[] informers = mGson.fromJson(result, TempTaskInformer[].class);
					ArrayList<TempTaskInformer> informerList = new ArrayList<TempTaskInformer>();
					int length = informers.length;
					for (int i = 0; i < length; i++) {
						informerList.add(informers[i]);
					}
					lv_informer.setAdapter(new InformerItemAdapter(TempTaskInformerActivity.this, informerList));
				} else {
					Toast.makeText(TempTaskInformerActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	/*
	 * 任务通知人没有删除和添加
	 */
	public class InformerItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<TempTaskInformer> mInformers;

		public InformerItemAdapter(Context context, ArrayList<TempTaskInformer> informers) {
			mInflater = LayoutInflater.from(context);
			mInformers = informers;
		}

		@Override
		public int getCount() {
			return mInformers.size();
		}

		@Override
		public Object getItem(int position) {
			return mInformers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.informer_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.btn_is_read = (Button) convertView.findViewById(R.id.btn_is_readed);
				holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TempTaskInformer informer = mInformers.get(position);
			holder.tv_name.setText(informer.NAME);
			// FACE backslashes are turned into forward slashes so that the stored path can be
			// appended to the avatar URL prefix.
			String fixUrl = mInformers.get(position).FACE.replace('\\', '/');
			String avatarPrefix = WSUrl.getInstance().avatar_URL_Prefix();
			holder.iv_head.setImageUrl(avatarPrefix + fixUrl);
			Button button = holder.btn_is_read;
			// IS_READED 0 shows the unread label and style and 1 shows the read one; any other
			// value leaves the recycled button showing whatever the previous row set.
			switch (informer.IS_READED) {
			case 0:
				button.setText(getResources().getString(R.string.btn_informer_unread));
				button.setBackgroundResource(R.drawable.btn_quick_register);
				break;
			case 1:
				button.setText(getResources().getString(R.string.btn_informer_read));
				button.setBackgroundResource(R.drawable.btn_blue);
				break;
			default:
				break;
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_name;
		Button btn_is_read;
		SmartImageView iv_head;
	}
}
