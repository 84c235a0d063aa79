/*
 * Lists the key results of a key target detail passed in the "Detail" argument, one row per result
 * titled by its KeyResult. Tapping a row opens KeyTargetEditActivity with that result, the detail,
 * the whole result list and the employee id. update lets the host copy an edited result back into
 * the list by ID and refresh the rows. The adapter wraps the model's own list, so changes made
 * through mModel show up after notifyDataSetChanged.
 */
package com.cloud.ls.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.KeyTargetDetailModel;
import com.cloud.ls.bean.KeyTargetResult;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.KeyTargetEditActivity;

import java.util.ArrayList;

public class KeyTargetResultFragment extends BaseFragment {
	
	private ListView lv_result;
	
	private KeyTargetDetailModel mModel;
	private KeyTargetResultItemAdapter mKeyTargetResultItemAdapter;
	private String mEmployeeId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_key_target_result, container, false);
		Bundle args = getArguments();
		mModel = (KeyTargetDetailModel) args.getSerializable("Detail");
		mEmployeeId = args.getString("EmployeeId");
		initView(view);
		init(mModel);
		return view;
	}
	
	private void initView(View v) {
		lv_result = (ListView) v.findViewById(R.id.lv_result);
	}
	
	private void init(KeyTargetDetailModel model) {
		if(model != null && model.KeyTargetResults != null) {
			// The adapter receives the model's list itself, not a copy; no adapter is made when
			// the model or its list is missing.
			mKeyTargetResultItemAdapter = new KeyTargetResultItemAdapter(getActivity(), model.KeyTargetResults);
			lv_result.setAdapter(mKeyTargetResultItemAdapter);
		}
	}
	
	/**
	 * Finds the first entry whose ID equals result.ID, overwrites only its Expectation and Result
	 * and refreshes the rows; with no match nothing changes. This needs a model with a result list
	 * and an adapter, since both are used directly.
	 */
	public void update(KeyTargetResult result) {
		final int size = mModel.KeyTargetResults.size();
		for(int i = 0; i < size; i++) {
			if(result.ID.equals(mModel.KeyTargetResults.get(i).ID)) {
				mModel.KeyTargetResults.get(i).Expectation = result.Expectation;
				mModel.KeyTargetResults.get(i).Result = result.Result;
				mKeyTargetResultItemAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	static class ViewHolder {
		public TextView tv_title;
	}
	
	class KeyTargetResultItemAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private ArrayList<KeyTargetResult> mKeyTargetResults;

		public KeyTargetResultItemAdapter(Context context, ArrayList<KeyTargetResult> keyTargetResults) {
			mInflater = LayoutInflater.from(context);
			mKeyTargetResults = keyTargetResults;
		}

		@Override
		public int getCount() {
			return mKeyTargetResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mKeyTargetResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A row is inflated only when no recycled view is offered; recycled rows reuse the
			// TextView cached in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.key_target_result_item, parent, false);
				holder = new ViewHolder();
				
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final KeyTargetResult keyTargetResult = mKeyTargetResults.get(position);
			holder.tv_title.setText(keyTargetResult.KeyResult);
			// The listener is set on every call because a recycled row would otherwise still open
			// the result it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToTargetResultActivity(keyTargetResult);
				}
			});
			return convertView;
		}
	}
	
	private void goToTargetResultActivity(KeyTargetResult result) {
		Intent intent = new Intent(getActivity(), KeyTargetEditActivity.class);
		Bundle mBundle = new Bundle();
		// "Edit", "Detail", "Result" and "EmployeeId" are the extra keys the opened activity
		// receives.
		mBundle.putSerializable("Edit", result);
		mBundle.putSerializable("Detail", mModel.KeyDetail);
		mBundle.putSerializable("Result", mModel.KeyTargetResults);
		mBundle.putSerializable("EmployeeId", mEmployeeId);
		intent.putExtras(mBundle);
		startActivity(intent);
		// Applies the slide-in and slide-out animations to this transition.
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
