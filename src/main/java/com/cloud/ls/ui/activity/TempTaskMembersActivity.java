/*
 * Shows the people linked to a task in four grids, one each for sponsor, supervision, executors
 * and informers. All the data comes from the serialized "CorrePersons" extra, and nothing is
 * fetched over the network. Each grid gets its own CorrePersonItemAdapter, which draws a name and
 * an avatar loaded from the avatar URL prefix plus the member's face path.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.TaskMember;
import com.cloud.ls.bean.TempTaskMembers;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;

/**
 * 任务相关人员
 */
public class TempTaskMembersActivity extends BaseActivity {
	private GridView gv_sponsor;
	private GridView gv_supervision;
	private GridView gv_executors;
	private GridView gv_informers;
	private TempTaskMembers mTaskMembers;
	private RelativeLayout rl_informers;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_members);
		initView();
		init();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		gv_sponsor = (GridView) findViewById(R.id.gv_sponsor);
		gv_supervision = (GridView) findViewById(R.id.gv_supervision);
		gv_executors = (GridView) findViewById(R.id.gv_executors);
		gv_informers = (GridView) findViewById(R.id.gv_informers);
		rl_informers = (RelativeLayout) findViewById(R.id.rl_informers);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	/**
	 * Without the extra every grid stays empty; with it, the Sponsor, Supervision and Executor
	 * lists must be non-null, since the adapter constructor calls size() on them.
	 */
	private void init() {
		mTaskMembers = (TempTaskMembers) getIntent().getSerializableExtra("CorrePersons");
		if (mTaskMembers != null) {
			gv_sponsor.setAdapter(new CorrePersonItemAdapter(this, mTaskMembers.Sponsor));
			gv_supervision.setAdapter(new CorrePersonItemAdapter(this, mTaskMembers.Supervision));
			gv_executors.setAdapter(new CorrePersonItemAdapter(this, mTaskMembers.Executor));
			// The informers section and its grid are made visible only when there is at least one
			// informer.
			if (mTaskMembers.Informers != null && mTaskMembers.Informers.size() > 0) {
				rl_informers.setVisibility(View.VISIBLE);
				gv_informers.setVisibility(View.VISIBLE);
				gv_informers.setAdapter(new CorrePersonItemAdapter(this, mTaskMembers.Informers));
			}
		}
	}

	public class CorrePersonItemAdapter extends BaseAdapter {
		private ArrayList<TaskMember> mCorrePersons;
		/**
		 * Snapshot of the list size taken at construction; getCount reads the live list instead,
		 * so the two differ if the list changes later.
		 */
		private int mSize;

		public int getSize() {
			return mSize;
		}

		public CorrePersonItemAdapter(Context context, ArrayList<TaskMember> data) {
			mSize = data.size();
			this.mCorrePersons = data;
		}

		public int getCount() {
			return mCorrePersons.size();
		}

		public Object getItem(int position) {
			return mCorrePersons.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * No view holder is used, so both child views are looked up on every bind; USERFACE
		 * backslashes become forward slashes before being appended to the avatar URL prefix.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.manage_grid_item, null);
			}
			SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.grid_item_image);
			TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
			TaskMember correPerson = mCorrePersons.get(position);
			textView.setText(correPerson.NAME);
			String fixUrl = correPerson.USERFACE.replace('\\', '/');
			imageView.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + fixUrl);

			return convertView;
		}
	}
}
