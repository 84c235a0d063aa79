/*
 * Shows a pie chart of frozen-customer counts for the last month, fetched in the background and
 * decoded from JSON. initStatisticList splits the results into two lists. The main list holds each
 * entry at or above 5% of the total plus one grouped "other" slice; the other list holds the small
 * entries. drawPieChart and drawOtherChart each plot one list and set mCurrentAction, which
 * onValueSelected reads to map a tapped slice back to its item. mFirst lets a recreated view
 * redraw the kept lists instead of fetching again.
 */
package com.cloud.ls.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FrozenStatistic;
import com.cloud.ls.bean.FrozenStatisticResult;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.FrozenCustomerActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FrozenStatisticFragment extends BaseFragment implements OnChartValueSelectedListener {

	private FrozenStatistic CustomerFrozenStatistic = new FrozenStatistic();
	private SimpleDateFormat  mFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private String mBeginDate;
	private String mEndDate;
	
	private PieChart mChart;
	private ArrayList<FrozenStatisticResult> mMainStatisticList, mOtherStatisticList;
	
	private ArrayList<String> xVals;
	private ArrayList<Entry> yVals1;
	private Button btn_up_level;
	/**
	 * Set to 1 while the main chart is shown and 2 while the drill-down of small entries is shown;
	 * it decides which list a slice index refers to.
	 */
	private int mCurrentAction = 1;
	
	/**
	 * Cleared after the first main chart is drawn, so later views reuse mMainStatisticList instead
	 * of fetching again.
	 */
	private boolean mFirst = true;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);		
		View view = inflater.inflate(R.layout.activity_customer_frozen_statistic, null);
		
		init();
		
		initView(view);
		
		initChart();
		
		// init and initChart must run first: the fetch sends the date range, and both branches
		// draw into the configured mChart.
		if( mFirst) {			
			accessCustomerFrozenStatics();
		}
		else
			drawPieChart(false);
		
		return view;
	}
	
	private void initView(View view) {
		
		mChart = (PieChart) view.findViewById(R.id.chart1);
		
		btn_back = (Button)view.findViewById(R.id.btn_back);
		btn_up_level = (Button)view.findViewById(R.id.btn_up_level);
		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		btn_up_level.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns from the drill-down to the main chart with animation; this button is
				// visible only while the drill-down is shown.
				drawPieChart(true);
			}
		});
	}
	
	private void initChart() {
		
		mChart.setHoleColor(Color.rgb(235, 235, 235));
		
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
		// apply styling
		mChart.setValueTypeface(tf);
		
		Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");
		
		mChart.setCenterTextTypeface(tfLight);
		mChart.setHoleRadius(50f);
		mChart.setDescription("");
		
		mChart.setDrawYValues(false);
		mChart.setDrawCenterText(true);
		
		mChart.setDrawHoleEnabled(true);
		mChart.setRotationAngle(0.0f);
		
		mChart.setDrawXValues(true);
		mChart.setRotationEnabled(false);
		mChart.setUsePercentValues(false);
		
		mChart.setOnChartValueSelectedListener(this);
		mChart.setCenterText(getResources().getString(R.string.frozen_customers_statistics));
		mChart.animateXY(1500, 1500);
		mChart.setValueTextColor(Color.BLACK);
	}
	
	private void init() {
		Calendar c = Calendar.getInstance();
		
		mEndDate = mFormat.format(c.getTime());
		// The range runs from one calendar month before today up to today. Calendar clamps the
		// day, so starting from the 31st the begin date lands on the last day of a shorter
		// previous month.
		c.add(Calendar.MONTH, -1);
		mBeginDate = mFormat.format(c.getTime());
		
	}
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		
		if ( e!= null) {
			if( mCurrentAction == 1) {
				// Entry x indexes equal positions in the list that was drawn, so getXIndex finds
				// the tapped item. An item with a null EE_ID, such as the grouped slice, opens the
				// drill-down instead.
				FrozenStatisticResult item = mMainStatisticList.get(e.getXIndex());
				if( item.EE_ID == null) {
					drawOtherChart();
				}
				else
				{
					showCustomerFrozen(item);
				}
			}
			else {
				FrozenStatisticResult item = mOtherStatisticList.get(e.getXIndex());
				
				showCustomerFrozen(item);
			}
		}
	}
	@Override
	public void onNothingSelected() {
		
	}
	
	private void accessCustomerFrozenStatics() {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				
				// Makes up to TRY_CONNECT_COUNT calls and stops at the first non-null reply. With
				// a count of 3 that is attempts 0, 1 and 2; null is returned if all three fail.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {

					result = CustomerFrozenStatistic.count(mTokenWithDb, mBeginDate, mEndDate, mEntId);

					if (result != null)
						break;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				if( result == null) {
					// isAdded guards the toast and the drawing, because the fragment may have been
					// detached while the request ran.
					if( isAdded())
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
				else if( isAdded()) {
					FrozenStatisticResult[] items = mGson.fromJson(result, FrozenStatisticResult[].class);

					initStatisticList(items);
					
					drawPieChart(false);
				}
			}
		}.execute();
	}
	
	private void initStatisticList(FrozenStatisticResult[] items) {
		
		mMainStatisticList = new ArrayList<FrozenStatisticResult>();
		mOtherStatisticList = new ArrayList<FrozenStatisticResult>();
		
		float total = 0.0f;
		// Percentages are shares of the summed COUNT. An empty result leaves the main list holding
		// only the grouped slice, with a count of zero.
		int length = items.length;
		
		for( int i = 0; i < length; i++) {
			total += items[i].COUNT;
		}
		
		FrozenStatisticResult otherItem = new FrozenStatisticResult();
		otherItem.NAME = getResources().getString(R.string.other);
		otherItem.EE_ID = null;
		otherItem.COUNT = 0;
		
		// entries below 5% are grouped into the "other" slice
		for( int i = 0; i < length; i++) {
			items[i].percentage = items[i].COUNT / total;
			// Example: counts of 50, 30, 18 and 2 give a total of 100. The first three reach 0.05
			// and stay; the 2 (0.02) moves to the other list and adds to the grouped slice's
			// count.
			if( items[i].percentage >= 0.05) {
				mMainStatisticList.add(items[i]);
			}
			else {
				otherItem.COUNT += items[i].COUNT;
				mOtherStatisticList.add(items[i]);
			}
		}
		
		otherItem.percentage = otherItem.COUNT / total;
		
		// The grouped slice is always appended last, even when nothing fell below 5%.
		mMainStatisticList.add(otherItem);
		
	}
	
	private void drawPieChart(boolean animate) {
		
		mCurrentAction = 1;
		
		xVals = new ArrayList<String>();
		yVals1 = new ArrayList<Entry>();
		
		int count = mMainStatisticList.size();
		
		for( int i = 0; i < count; i++) {
			// Slice i and label i both come from list item i, which onValueSelected relies on.
			yVals1.add(new Entry(mMainStatisticList.get(i).COUNT, i));
		}
		
		for (int i = 0; i < count; i++) {
			xVals.add(new StringBuilder(mMainStatisticList.get(i).NAME).append(" ").append(mMainStatisticList.get(i).COUNT).toString());
		}

		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(0f);

		ArrayList<Integer> colors = new ArrayList<Integer>();
		// The colour order differs from drawOtherChart, so the two charts start from different
		// palettes.
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		set1.setColors(colors);

		PieData data = new PieData(xVals, set1);

		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();
		
		if( animate)
			mChart.animateX(1800);
		
		btn_up_level.setVisibility(View.GONE);
		
		mFirst = false;
	}
	
	private void drawOtherChart() {
		
		// Mode 2 makes every tapped slice open the customer screen for a small entry.
		mCurrentAction = 2;
		
		xVals = new ArrayList<String>();
		yVals1 = new ArrayList<Entry>();
		
		int count = mOtherStatisticList.size();
		
		for( int i = 0; i < count; i++) {
			yVals1.add(new Entry(mOtherStatisticList.get(i).COUNT, i));
		}
		
		for (int i = 0; i < count; i++) {
			xVals.add(new StringBuilder(mOtherStatisticList.get(i).NAME).append(" ").append(mOtherStatisticList.get(i).COUNT).toString());
		}

		PieDataSet set1 = new PieDataSet(yVals1, "Election Results");
		set1.setSliceSpace(3f);

		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		set1.setColors(colors);

		PieData data = new PieData(xVals, set1);

		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();
		
		mChart.animateX(1800);
		
		btn_up_level.setVisibility(View.VISIBLE);
	}
	
	private void showCustomerFrozen( FrozenStatisticResult item) {
		Intent intent = new Intent(getActivity(), FrozenCustomerActivity.class);
		intent.putExtra("BeginDate", mBeginDate);
		intent.putExtra("EndDate", mEndDate);
		// Sends the same begin and end dates the statistics fetch used, together with the tapped
		// entry's EE_ID.
		intent.putExtra("EeID", item.EE_ID);
		
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
