/*
 * Shows sales-stock counts for the last month as a two-level pie chart. onCreateView builds the
 * chart and date range, then either fetches the counts in the background or redraws lists kept
 * from an earlier fetch. initStatisticList splits the results into main slices and small ones
 * folded into one "other" slice. mCurrentAction, set by the two draw methods, tells
 * onValueSelected which list a tapped slice index refers to: tapping "other" drills into the small
 * slices, and tapping any other slice opens the customer detail screen.
 */
package com.cloud.ls.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.SalesStockStatistic;
import com.cloud.ls.bean.SalesStockStatisticResult;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.SalesStockCustomerActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SalesStockStatisticFragment extends BaseFragment implements OnChartValueSelectedListener
{

	private PieChart mChart;
	private Button btn_up_level;
	/**
	 * Holds the API object used by every fetch; its count call runs on the AsyncTask background
	 * thread.
	 */
	private SalesStockStatistic mSalesStockStatics = new SalesStockStatistic();
	private String mBeginDate;
	private String mEndDate;
	/**
	 * Slices at or above the 5% share, in chart order, with the "other" entry last; a slice's x
	 * index is its position here.
	 */
	private ArrayList<SalesStockStatisticResult> mMainStatisticList;
	/**
	 * Slices below the 5% share, shown only in the drill-down chart.
	 */
	private ArrayList<SalesStockStatisticResult> mOtherStatisticList;
	private ArrayList<String> xVals;
	private ArrayList<Entry> yVals1;
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

	// 当前的操作，1表示在主级别的图，2表示在显示“其他”节点的图
	private int mCurrentAction = 1;
	/**
	 * Cleared by the first successful draw, so a recreated view redraws the stored lists instead
	 * of fetching again; after a failed fetch it stays true and the next view creation retries.
	 */
	private boolean mFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_sales_stock_statistic, null);

		initView(view);
		initChart();
		// The date range is recomputed on every view creation, so the redraw below uses data
		// fetched for an earlier range.
		init();
		if (mFirst)
		{
			accessSalesStockStatics();
		} else
		{
			drawPieChart(false);
		}

		return view;
	}

	private void initView(View view)
	{
		mChart = (PieChart) view.findViewById(R.id.chart1);
		btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_up_level = (Button) view.findViewById(R.id.btn_up_level);

		btn_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_up_level.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawPieChart(true);
			}
		});
	}

	private void initChart()
	{
		// change the color of the center-hole
		mChart.setHoleColor(Color.rgb(235, 235, 235));

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
		mChart.setValueTypeface(tf);
		mChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));
		mChart.setHoleRadius(50f);

		mChart.setDescription("");
		mChart.setDrawYValues(false);
		mChart.setDrawCenterText(true);

		mChart.setDrawHoleEnabled(true);

		mChart.setRotationAngle(0);

		// Slice labels carry the counts (see drawPieChart), so the numbers show through the x
		// labels while the y values stay hidden.
		mChart.setDrawXValues(true);
		// disable rotation of the chart by touch
		mChart.setRotationEnabled(false);
		// Slices show raw counts rather than percentages.
		mChart.setUsePercentValues(false);

		mChart.setOnChartValueSelectedListener(this);
		mChart.setCenterText(getResources().getString(R.string.sales_stock_statistics));
		// Plays the entry animation for the first draw, which is why drawPieChart is called with
		// animate false from onCreateView.
		mChart.animateXY(1500, 1500);
		mChart.setValueTextColor(Color.BLACK);
	}

	/**
	 * Sets the end date to today and the begin date one calendar month earlier, both as
	 * yyyy-MM-dd; Calendar.add clamps the day, so a 31st goes back to the last day of a shorter
	 * month.
	 */
	private void init()
	{
		Calendar c = Calendar.getInstance();
		mEndDate = mFormat.format(c.getTime());
		c.add(Calendar.MONTH, -1);
		mBeginDate = mFormat.format(c.getTime());
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex)
	{
		if (e != null)
		{
			if (mCurrentAction == 1)
			{
				// Entry x indexes were assigned from list positions in drawPieChart, so getXIndex
				// maps straight back to the result item.
				SalesStockStatisticResult item = mMainStatisticList.get(e.getXIndex());
				// Any main item with a null EE_ID opens the drill-down, and the synthetic "other"
				// entry always has one.
				if (item.EE_ID == null)
				{
					drawOtherChart();
				} else
				{
					showCustomerStockDetail(item);
				}
			} else
			{
				SalesStockStatisticResult item = mOtherStatisticList.get(e.getXIndex());
				showCustomerStockDetail(item);
			}

		}
	}

	@Override
	public void onNothingSelected()
	{
		Log.i("PieChart", "nothing selected");
	}

	private void accessSalesStockStatics()
	{
		new AsyncTask<Object, Void, String>()
		{
			int count = 0;

			@Override
			protected String doInBackground(Object... params)
			{
				String result = null;
				// Calls the API at most TRY_CONNECT_COUNT times and stops at the first non-null
				// reply; with a count of 3 that means up to three calls.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT)
				{
					result = mSalesStockStatics.count(mTokenWithDb, mBeginDate, mEndDate, mEntId);
					if (result != null)
						break;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				if (result == null)
				{
					// The fragment may have been detached while the request ran, and getResources
					// or getActivity cannot be used then.
					if (isAdded())
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT)
								.show();
				} else if (isAdded())
				{
					SalesStockStatisticResult[] items = mGson.fromJson(result, SalesStockStatisticResult[].class);
					initStatisticList(items);
					drawPieChart(false);
				}
			}
		}.execute();
	}

	/**
	 * 1将数量百分比<0.05的合并为"其他"来显示 2记录主要数据
	 */
	private void initStatisticList(SalesStockStatisticResult[] items)
	{
		mMainStatisticList = new ArrayList<SalesStockStatisticResult>();
		mOtherStatisticList = new ArrayList<SalesStockStatisticResult>();
		float total = 0;
		for (SalesStockStatisticResult m : items)
		{
			// Summed as a float so that the shares below come from float division rather than
			// integer division.
			total += m.COUNT;
		}

		// 将数量占比小于0.05的筛选为"其他"
		SalesStockStatisticResult otherItem = new SalesStockStatisticResult();
		otherItem.NAME = getResources().getString(R.string.other);
		otherItem.EE_ID = null;
		otherItem.COUNT = 0;
		for (SalesStockStatisticResult m : items)
		{
			// Example: counts 50, 30, 15, 3 and 2 give a total of 100; the first three (0.5, 0.3,
			// 0.15) become main slices, and 3 and 2 go to the other list and add 5 to the "other"
			// entry.
			m.percentage = m.COUNT / total;

			if (m.percentage >= 0.05)
			{
				mMainStatisticList.add(m);
			} else
			{
				otherItem.COUNT += m.COUNT;
				mOtherStatisticList.add(m);
			}
		}

		otherItem.percentage = otherItem.COUNT / total;
		// Added even when nothing falls below the threshold, so the main chart always ends with an
		// "other" slice, possibly with a count of zero.
		mMainStatisticList.add(otherItem);
	}

	/**
	 * Passes the same date range used for the statistics so the detail screen covers the same
	 * period.
	 */
	private void showCustomerStockDetail(SalesStockStatisticResult item)
	{
		Intent intent = new Intent(getActivity(), SalesStockCustomerActivity.class);
		intent.putExtra("BeginDate", mBeginDate);
		intent.putExtra("EndDate", mEndDate);
		intent.putExtra("EeID", item.EE_ID);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 绘制数量占比 >= 0.05的
	 */
	private void drawPieChart(boolean animate)
	{
		// Resets the mode so that taps index into the main list again.
		mCurrentAction = 1;
		xVals = new ArrayList<String>();
		yVals1 = new ArrayList<Entry>();

		int count = mMainStatisticList.size();
		for (int i = 0; i < count; i++)
		{
			yVals1.add(new Entry(mMainStatisticList.get(i).COUNT, i));
		}

		for (int i = 0; i < count; i++)
		{
			// Labels combine name and count, for example "NAME 50", because the slice values are
			// not drawn.
			xVals.add(mMainStatisticList.get(i).NAME + " " + mMainStatisticList.get(i).COUNT);
		}

		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(0f);

		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
		{
			colors.add(c);
		}

		for (int c : ColorTemplate.JOYFUL_COLORS)
		{
			colors.add(c);
		}

		for (int c : ColorTemplate.COLORFUL_COLORS)
		{
			colors.add(c);
		}

		for (int c : ColorTemplate.LIBERTY_COLORS)
		{
			colors.add(c);
		}

		for (int c : ColorTemplate.PASTEL_COLORS)
		{
			colors.add(c);
		}

		colors.add(ColorTemplate.getHoloBlue());
		set1.setColors(colors);

		PieData data = new PieData(xVals, set1);
		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();
		// Animation is requested only when returning from the drill-down through the up-level
		// button.
		if (animate)
		{
			mChart.animateX(1800);
		}
		// The up-level button is shown only while the "other" chart is displayed.
		btn_up_level.setVisibility(View.GONE);
		mFirst = false;
	}

	/**
	 * 绘制"其他"的数据
	 */
	private void drawOtherChart()
	{
		// Switches taps to index into the other list.
		mCurrentAction = 2;
		xVals = new ArrayList<String>();
		yVals1 = new ArrayList<Entry>();

		int count = mOtherStatisticList.size();
		for (int i = 0; i < count; i++)
		{
			yVals1.add(new Entry(mOtherStatisticList.get(i).COUNT, i));
		}

		for (int i = 0; i < count; i++)
		{
			xVals.add(mOtherStatisticList.get(i).NAME + " " + mOtherStatisticList.get(i).COUNT);
		}

		PieDataSet set1 = new PieDataSet(yVals1, "Election Results");
		set1.setSliceSpace(3f);

		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
		{
			colors.add(c);
		}

		for (int c : ColorTemplate.JOYFUL_COLORS)
		{
			colors.add(c);
		}

		for (int c : ColorTemplate.COLORFUL_COLORS)
		{
			colors.add(c);
		}

		for (int c : ColorTemplate.LIBERTY_COLORS)
		{
			colors.add(c);
		}

		for (int c : ColorTemplate.PASTEL_COLORS)
		{
			colors.add(c);
		}

		colors.add(ColorTemplate.getHoloBlue());
		set1.setColors(colors);

		PieData data = new PieData(xVals, set1);
		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();
		// Always animates, because this chart is only drawn in response to a tap.
		mChart.animateX(1800);
		btn_up_level.setVisibility(View.VISIBLE);
	}
}
