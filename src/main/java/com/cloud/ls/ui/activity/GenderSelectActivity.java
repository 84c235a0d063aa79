/*
 * Shows three gender labels from string resources in a list and hands the tapped label back to the
 * calling activity as the "Sex" extra with RESULT_OK, then closes with the slide-back animation.
 * onCreate runs initView before init because init sets the adapter on the list that initView looks
 * up. The back button closes the screen without setting a result.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class GenderSelectActivity extends BaseActivity {

	private ListView lv_sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender_select);

		initView();

		init();
	}

	private void initView() {
		lv_sex = (ListView) findViewById(R.id.lv_sex);

		// Finishing here without setResult leaves the caller with RESULT_CANCELED and no data.
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}

		});
	}

	private void init() {
		// Rows appear in this order: male, female, unknown; the value returned is the shown
		// resource text, not a code.
		ArrayList<String> sexList = new ArrayList<String>();
		sexList.add(getResources().getString(R.string.male));
		sexList.add(getResources().getString(R.string.female));
		sexList.add(getResources().getString(R.string.unkonw_sex));
		lv_sex.setAdapter(new SexItemAdapter(this, sexList));
	}

	public class SexItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String> mSexList;

		public SexItemAdapter(Context context, ArrayList<String> sexList) {
			this.mInflater = LayoutInflater.from(context);
			this.mSexList = sexList;
		}

		@Override
		public int getCount() {
			return mSexList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSexList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the TextView lookup
			// runs only once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sex_item, parent, false);
				holder = new ViewHolder();

				holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String sex = mSexList.get(position);
			holder.tv_sex.setText(sex);
			// The listener is set again on every bind so a recycled row returns the label of its
			// current position, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("Sex", sex);
					GenderSelectActivity.this.setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				}
			});
			return convertView;
		}

	}

	static class ViewHolder {
		TextView tv_sex;
	}
}
