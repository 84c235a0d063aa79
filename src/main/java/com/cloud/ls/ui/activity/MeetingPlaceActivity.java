/*
 * Shows a list of meeting places loaded from the server, and sets the one the user taps as this
 * activity's result. onCreate binds the views and then starts a background task. That task repeats
 * the access call until it returns a non-null string or the GlobalVar retry limit runs out. Back
 * on the UI thread, the string is parsed into DicMeetingPlace objects and handed to
 * PlaceItemAdapter. Tapping a row finishes the activity with RESULT_OK and the place under the
 * "Place" key; a null result shows a failure toast instead.
 */
package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DicMeetingPlaceAccess;
import com.cloud.ls.bean.DicMeetingPlace;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class MeetingPlaceActivity extends BaseActivity {
	private ListView lv_place;
	
	/**
	 * One access object per activity instance, reused by every retry in accessMeetingPlace.
	 */
	private DicMeetingPlaceAccess mDicMeetingPlaceAccess = new DicMeetingPlaceAccess();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_place);
		// initView must run before accessMeetingPlace, because onPostExecute uses progress_bar and
		// lv_place, which are only assigned in initView.
		initView();
		accessMeetingPlace();
	}

	private void initView() {
		lv_place = (ListView) findViewById(R.id.lv_place);
		// btn_back and progress_bar are not declared in this class; they come from BaseActivity.
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so that closing plays the back animation pair instead
				// of the default transition.
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	/**
	 * 访问线程
	 * 
	 */
	private void accessMeetingPlace() {
		// doInBackground runs on a worker thread and onPostExecute on the UI thread, so the views
		// are touched only in onPostExecute.
		new AsyncTask<Object, Void, String>() {
			// Each call to accessMeetingPlace creates a new task, so the counter always starts
			// from zero.
			int count=0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Post-increment compares first, so the limit is the number of attempts: with a
				// limit of 3, the attempts run at count 0, 1 and 2, stopping early at the first
				// non-null reply; a limit of 0 makes no attempt and returns null.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mDicMeetingPlaceAccess.access(mTokenWithDb, mEntId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Hidden on both success and failure, so the spinner never stays up after the task
				// ends.
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					// The reply is read as a JSON array; mGson is inherited, not declared here.
					DicMeetingPlace[] places = mGson.fromJson(result.toString(), DicMeetingPlace[].class);
					ArrayList<DicMeetingPlace> placeList = new ArrayList<DicMeetingPlace>();
					// Copies the array into an ArrayList because that is the type PlaceItemAdapter
					// takes.
					for (int i=0, arrSize=places.length; i < arrSize; i++) {
						placeList.add(places[i]);
					}
					
					lv_place.setAdapter(new PlaceItemAdapter(MeetingPlaceActivity.this, placeList));
				} else {
					Toast.makeText(MeetingPlaceActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	public class PlaceItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<DicMeetingPlace> mDicMeetingPlace;

		public PlaceItemAdapter(Context context, ArrayList<DicMeetingPlace> dicMeetingPlace) {
			mInflater = LayoutInflater.from(context);
			mDicMeetingPlace = dicMeetingPlace;
		}

		@Override
		public int getCount() {
			return mDicMeetingPlace.size();
		}

		@Override
		public Object getItem(int position) {
			return mDicMeetingPlace.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since the list never changes after the adapter is built.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the inflate and
			// findViewById cost is paid once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_place_item, parent, false);
				holder = new ViewHolder();
				holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DicMeetingPlace place = mDicMeetingPlace.get(position);
			holder.tv_place.setText(place.Place);
			// The listener is reattached on every bind, so a recycled row returns the place at its
			// current position and not the one it showed before.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("Place", place);
					intent.putExtras(bundle);
					// setResult must come before finish so the caller receives the chosen place in
					// onActivityResult.
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_place;
	}
}
