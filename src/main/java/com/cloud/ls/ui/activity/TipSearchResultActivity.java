/*
 * Shows tips matching a title and optional start and end dates, fetched page by page from
 * TipsSearch into an XListView with pull-to-refresh and load-more. init takes the first criteria
 * from the launching intent. The search button, the refresh gesture and a return from
 * TipsSearchActivity each restart at page 1, while load-more fetches the next page and appends it.
 * Every result goes into mTipList, the one list the adapter wraps. Tapping a tip opens
 * TipsDetailActivity, and a tip ID sent back from there removes that tip from the list.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TipsSearch;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TipSearchResultActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private static final int REQUEST_CODE_EDIT_TIPS = 18;
	private static final int REQUEST_CODE_MORE_QUERY_CONDITIONS_TIPS = 17;
	/**
	 * Number of rows requested per page from TipsSearch.
	 */
	private static final int PAGE_SIZE = 10;

	private EditText et_search_txt;
	private Button btn_more;
	private Button btn_search;
	private XListView lv_tips;
	private TipSearchResultItemAdapter mAdapter;
	private ArrayList<CalendarTask> mTipList = new ArrayList<CalendarTask>();
	private String mStartTime;
	private String mEndTime;
	private String mTitle;
	/**
	 * Last page requested: 0 before the first search, 1-based after it.
	 */
	private int mPageIndex = 0;
	private TipsSearch mTipsSearch = new TipsSearch();
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_search_result);

		initView();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_EDIT_TIPS:
				// The detail screen returns the affected tip's ID. Only the first tip with that ID
				// is removed, and the loop then stops, so it never indexes past the shortened
				// list.
				String id = data.getStringExtra("TipsId");
				final int length = mTipList.size();
				for (int i = 0; i < length; i++) {
					if (mTipList.get(i).ID.equals(id)) {
						mTipList.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			case REQUEST_CODE_MORE_QUERY_CONDITIONS_TIPS:
				mStartTime = data.getStringExtra("StartDate");
				mEndTime = data.getStringExtra("EndDate");
				// TipsSearchActivity always sends both extras as non-null strings. The search
				// reruns from page 1 only if at least one date is set, and the current title is
				// kept.
				if (!mStartTime.equals("") || !mEndTime.equals("")) {
					accessTips(false);
				}
				break;
			default:
				break;
			}
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_tips = (XListView) findViewById(R.id.lv_tips);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_search_txt = (EditText) findViewById(R.id.et_search_txt);
		lv_tips.setXListViewListener(this);
		// Enables the load-more footer, whose trigger calls onLoadMore.
		lv_tips.setPullLoadEnable(true);
		progress_bar = (ProgressBar) findViewById(R.id.progress);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipSearchResultActivity.this,
						TipsSearchActivity.class);
				startActivityForResult(intent,
						REQUEST_CODE_MORE_QUERY_CONDITIONS_TIPS);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed text replaces the title from the intent, while the dates from the
				// intent or the last conditions screen are kept.
				mTitle = et_search_txt.getText().toString();
				accessTips(false);
			}
		});
	}

	private void init() {
		mStartTime = getIntent().getStringExtra("StartDate");
		mEndTime = getIntent().getStringExtra("EndDate");
		mTitle = getIntent().getStringExtra("Title");
		// The adapter is created once over mTipList; later searches only change that list and
		// notify the adapter.
		mAdapter = new TipSearchResultItemAdapter(
				TipSearchResultActivity.this, mTipList);
		lv_tips.setAdapter(mAdapter);
		accessTips(false);

	}

	private void accessTips(final boolean isLoadMore) {
		// Pages are 1-based. mPageIndex changes before the task runs, and the task keeps its own
		// copy of the page it requests. For example, load-more from page 2 requests page 3, and if that fails the
		// index goes back to 2.
		final int oldPageIndex = mPageIndex;
		if (isLoadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		final int pageIndex = mPageIndex;
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String str = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					str = mTipsSearch.search(mTokenWithDb, mEntUserId,
							mStartTime, mEndTime, mTitle, PAGE_SIZE, pageIndex);
					if (str != null) {
						break;
					}
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Ends both the refresh and load-more indicators, whichever one started the
				// request, and stamps the refresh time.
				onLoad();
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					// A new search replaces the rows, while load-more appends the next page's rows
					// after the current ones.
					if (!isLoadMore) {
						mTipList.clear();
					}
					CalendarTask[] tips = mGson.fromJson(result.toString(),
							CalendarTask[].class);
					final int length = tips.length;
					for (int i = 0; i < length; i++) {
						mTipList.add(tips[i]);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mPageIndex = oldPageIndex;
					Toast.makeText(TipSearchResultActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void onLoad() {
		lv_tips.stopRefresh();
		lv_tips.stopLoadMore();
		// new Date(new Date().getTime()) is simply the current time, shown at minute precision
		// with the year first.
		lv_tips.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	class TipSearchResultItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<CalendarTask> mTips;

		public TipSearchResultItemAdapter(Context context,
				ArrayList<CalendarTask> tips) {
			this.mInflater = LayoutInflater.from(context);
			this.mTips = tips;
		}

		@Override
		public int getCount() {
			return mTips.size();
		}

		@Override
		public Object getItem(int position) {
			return mTips.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.tip_search_result_item, 
						parent, false);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_filename);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final CalendarTask tip = mTips.get(position);
			// Only the tip's T field is written into the row.
			viewHolder.tv_content.setText(tip.T);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editTips(tip.ID, "2");
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_content;
		TextView tv_time;
	}

	/**
	 * Opens the tip detail screen with updating allowed. A RESULT_OK reply carrying "TipsId" is
	 * handled in onActivityResult by removing that tip.
	 */
	private void editTips(String id, String operation) {
		Intent intent = new Intent(this, TipsDetailActivity.class);
		intent.putExtra("CanUpdate", true);
		intent.putExtra("ID", id);
		intent.putExtra("Operation", operation);
		startActivityForResult(intent, REQUEST_CODE_EDIT_TIPS);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onRefresh() {
		accessTips(false);
	}

	@Override
	public void onLoadMore() {
		accessTips(true);
	}
}
