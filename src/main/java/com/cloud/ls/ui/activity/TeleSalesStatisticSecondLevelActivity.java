/*
 * Draws a pie chart from a list of telesales status counts passed in the intent extra "Result",
 * with the period given by BeginDate and EndDate. Tapping a slice opens TeleSalesCustomerActivity
 * for that slice's manager and status. onCreate calls the steps in order: initView finds the
 * views, init reads the extras and fills the period label, initChart configures the chart, and
 * drawChart builds its data from the list.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.TeleSalesStaticsResult;
import com.cloud.ls.ui.fragment.DemoBase;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class TeleSalesStatisticSecondLevelActivity extends DemoBase implements OnChartValueSelectedListener {
	private PieChart mChart;
	private ArrayList<TeleSalesStaticsResult> mStatisticLitems;
	private Button btn_back;
	private TextView tv_statistic_time;
	private String mBeginDate;
	private String mEndDate;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tele_sales_statistic_second_level);
		mChart = (PieChart) findViewById(R.id.chart1);
		initView();
		init();
		initChart();
		drawChart();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and closes the screen with the same exit animation as
		// the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_statistic_time = (TextView) findViewById(R.id.tv_statistic_time);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void init() {
		mStatisticLitems = (ArrayList<TeleSalesStaticsResult>) getIntent().getSerializableExtra("Result");
		mBeginDate = getIntent().getStringExtra("BeginDate");
		mEndDate = getIntent().getStringExtra("EndDate");
		// The period label is the begin date, the localized "to" string, then the end date.
		tv_statistic_time.setText(new StringBuilder(mBeginDate).append(getResources().getString(R.string.to)).append(
				mEndDate));
	}

	private void initChart() {
		mChart.setHoleColor(Color.rgb(235, 235, 235));
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		mChart.setValueTypeface(tf);
		mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf"));
		mChart.setHoleRadius(50f);
		mChart.setDescription("");
		mChart.setDrawYValues(false);
		mChart.setDrawCenterText(true);
		mChart.setDrawHoleEnabled(true);
		// Slices are drawn starting at angle 0. Because touch rotation is turned off below, they
		// stay where they are drawn.
		mChart.setRotationAngle(0);
		mChart.setDrawXValues(true);

		// rotation of the chart by touch is disabled
		mChart.setRotationEnabled(false);

		// show raw values instead of percentages
		mChart.setUsePercentValues(false);

		mChart.setOnChartValueSelectedListener(this);

		mChart.setCenterText(getResources().getString(R.string.electricity_pin_statistics));
		mChart.animateXY(1500, 1500);
		mChart.setValueTextColor(Color.BLACK);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		// The entry's x index equals its position in mStatisticLitems, because drawChart creates
		// entry i from item i.
		TeleSalesStaticsResult item = mStatisticLitems.get(e.getXIndex());
		showTeleSalesCustomer(item);
	}

	@Override
	public void onNothingSelected() {
	}

	private void drawChart() {
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		TeleSalesStaticsResult item = null;
		int length = mStatisticLitems.size();
		for (int i = 0; i < length; i++) {
			item = mStatisticLitems.get(i);
			// Each slice takes its size from COUNT, and its label joins STATUS and COUNT with a
			// space. For example, STATUS "New" with COUNT 3 becomes "New 3".
			yVals1.add(new Entry(item.COUNT, i));
			xVals.add(new StringBuilder(item.STATUS).append(" ").append(item.COUNT).toString());
		}
		PieDataSet set1 = new PieDataSet(yVals1, "Election Results");
		set1.setSliceSpace(0f);
		// The colour list is built from five library palettes followed by the holo blue colour.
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
		// Passing null clears any slice highlight before the chart is redrawn.
		mChart.highlightValues(null);
		mChart.invalidate();
	}

	private void showTeleSalesCustomer(TeleSalesStaticsResult item) {
		// The date range and this item's MANAGERID and STATUSID become the filters that
		// TeleSalesCustomerActivity reads in its init.
		Intent intent = new Intent(this, TeleSalesCustomerActivity.class);
		intent.putExtra("BeginDate", mBeginDate);
		intent.putExtra("EndDate", mEndDate);
		intent.putExtra("EeID", item.MANAGERID);
		intent.putExtra("StatusID", item.STATUSID);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
