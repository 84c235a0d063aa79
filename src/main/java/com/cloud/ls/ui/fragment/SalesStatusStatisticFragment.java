/*
 * Shows sales-status counts for the last month as a pie chart that can be drilled into.
 * salesStatusStatistic fetches the counts on an AsyncTask; initStatisticList then splits them into
 * the main slices and a list of small ones that are folded into a single "other" slice.
 * drawPieChart and drawOtherChart plot one of the two lists and set mCurrentAction.
 * onValueSelected uses mCurrentAction to map a tapped slice back to its list item. Tapping a real
 * status opens its customers, tapping the "other" slice opens the second chart, and btn_up_level
 * goes back to the main chart.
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
import com.cloud.ls.api.SalesStatusStatistic;
import com.cloud.ls.bean.SalesStatusStatisticResult;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.SalesStatusCustomerActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SalesStatusStatisticFragment extends BaseFragment implements
		OnChartValueSelectedListener {

	//描述：動作 1 主統計 2子統計
	private int mCurrentAction;

	private Button btn_up_level;

	private PieChart mChart;

	private SalesStatusStatistic mSalesStatusStatistic = new SalesStatusStatistic();

	//描述:主統計結果集
	private ArrayList<SalesStatusStatisticResult> mMainStatisticList;
	
	//描述:其他統計結果集
	private ArrayList<SalesStatusStatisticResult> mOtherStatisticList;
	
	//描述：开始时间
	private String mBeginDate;
	
	//描述：结束时间
	private String mEndDate;
	
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	//描述：繪圖文字集合
	private ArrayList<String> xVals;
	
	//描述：繪圖數據集合
	private ArrayList<Entry> yVals1;
	
	/**
	 * Set to false by the first drawPieChart. After that, a recreated view redraws from the lists
	 * already held and does not query again.
	 */
	private boolean mFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState); 
		
		View view = inflater.inflate(R.layout.fragment_sales_status_statistic, null);
		
		//初始化查詢時間
		init();
		
		initView(view);
		
		initChart();// 初始化圖表，設定基本屬性和監聽器
		
		//mFirst判斷是否首次(如果是首次則分析統計，否則只顯示圖表)
		if(mFirst){
			salesStatusStatistic();
		}else{
			drawPieChart(false);
		}

		return view;
	}
	
	private void init(){
		
		Calendar c = Calendar.getInstance();
		
		// The range is one calendar month ending today, formatted yyyy-MM-dd. Calendar clamps the
		// day when the earlier month is shorter, so 31 March gives a begin date at the end of
		// February.
		mEndDate = mFormat.format(c.getTime());
		
		c.add(Calendar.MONTH, -1);
		mBeginDate = mFormat.format(c.getTime());
	}

	private void initView(View view) {
		mChart = (PieChart) view.findViewById(R.id.chart1);
		btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_up_level = (Button) view.findViewById(R.id.btn_up_level);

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
				drawPieChart(false);
			}
		});
	}
	
	private void initChart(){
		
		mChart.setHoleColor(Color.rgb(235, 235, 235));

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");// 设置圖表的默认字体样式
		mChart.setValueTypeface(tf);

		Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Light.ttf");// 设置圖表中心的字体样式
		mChart.setCenterTextTypeface(tf2);

		mChart.setHoleRadius(50f);// 设置圖表中心圆形的半径

		mChart.setDescription("");

		mChart.setDrawYValues(false);// 是否绘制数值

		mChart.setDrawCenterText(true);// 是否绘制圖表中心的文本

		mChart.setDrawHoleEnabled(true);// 是否绘制圖表中心的圆形

		mChart.setRotationAngle(0);// 设置圖表的初始角度

		mChart.setDrawXValues(true);

		mChart.setRotationEnabled(false);// 是否可手动调整旋转角度

		mChart.setUsePercentValues(false);// 是否使用百分比显示

		// add a selection listener
		mChart.setOnChartValueSelectedListener(this);// 设置用户选择时的监听事件

		mChart.setCenterText(getResources().getString(R.string.sales_statistics_state));// 设置圖表中心的文本
		
		mChart.animateXY(1500, 1500);

		mChart.setValueTextColor(Color.BLACK);// 设置每个条目的默认文本元素的颜色
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {

		if (e == null)
			return;
			
		// Slice entries are created with x index equal to their list position, so getXIndex
		// indexes straight into whichever list the current chart was drawn from.
		if(mCurrentAction==1){
			
			//描述：主統計狀態
			SalesStatusStatisticResult item = mMainStatisticList.get(e.getXIndex());
			
			//描述：SID為空表示「其他」項，進行其他統計，否則顯示統計結果
			if(item.SID == null){
				drawOtherChart();
			}else{
				showSellStatusCustomer(item);
			}
		}else{
			SalesStatusStatisticResult item = mOtherStatisticList.get(e.getXIndex());
			showSellStatusCustomer(item);
		}

	}

	@Override
	public void onNothingSelected() {
	}

	/**
	 * salesStatusStatistic:统计销售状态. <br/>
	 * 
	 */
	private void salesStatusStatistic() {

		new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mSalesStatusStatistic.count(mTokenWithDb, mBeginDate, mEndDate, mEntId); 
					if (result != null) {
						break;
					}
				}
				return result;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
								
				if(result == null){
					// isAdded guards both branches, because the response can arrive after the
					// fragment has left its activity and getResources would then fail.
					if(isAdded()){
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					}
				}else if(isAdded()){
					SalesStatusStatisticResult []sssrArray = mGson.fromJson(result, SalesStatusStatisticResult[].class);

					//通过计算生成要显示的主/子统计 结果集
					initStatisticList(sssrArray);
					
					//绘制统计圖
					drawPieChart(false);
				}
				
			}

		}.execute();

	}
	
	private void initStatisticList(SalesStatusStatisticResult[] sssrArray){
		
		//描述：主統計結果集（成員包含重要成員以及其他成員）
		mMainStatisticList = new ArrayList<SalesStatusStatisticResult>();
		mOtherStatisticList = new ArrayList<SalesStatusStatisticResult>();
		
		//描述：總計
		float total = 0.0f;
		
		// Sums every COUNT first, because each item's share is worked out against the grand total.
		int size = sssrArray.length;
		
		for(int i = 0 ; i < size ; i++){
			total += sssrArray[i].COUNT;
		}
		
		SalesStatusStatisticResult otherSSSR = new SalesStatusStatisticResult();
		otherSSSR.NAME = getResources().getString(R.string.other);
		otherSSSR.SID = null;
		otherSSSR.COUNT = 0;
		
		for(int i = 0 ; i < size ; i++){
			sssrArray[i].percentage = sssrArray[i].COUNT / total;
			// Items with at least 5% of the total become their own slice, and smaller ones are
			// folded into "other". For counts 50, 45, 3 and 2 (total 100), the shares are 0.50,
			// 0.45, 0.03 and 0.02. The first two stay as slices; "other" gets COUNT 5 and
			// percentage 0.05, and its list holds the 3 and the 2.
			if(sssrArray[i].percentage >= 0.05){
				mMainStatisticList.add(sssrArray[i]);
			}else{
				otherSSSR.COUNT += sssrArray[i].COUNT;
				mOtherStatisticList.add(sssrArray[i]);
			}
		}
		
		otherSSSR.percentage = otherSSSR.COUNT / total;
		
		// The "other" entry is always appended last, even when nothing was folded into it. For an
		// empty response the total stays 0 and the main chart holds only this entry.
		mMainStatisticList.add(otherSSSR);
	}
	
	private void drawPieChart(boolean animate){
		
		mCurrentAction = 1;
		
		xVals = new ArrayList<String>();
		yVals1 = new ArrayList<Entry>();

		int size = mMainStatisticList.size();
		for (int i = 0; i < size; i++) {
			// Slices use raw counts, not the computed percentages. The entry index i is what
			// onValueSelected relies on.
			yVals1.add(new Entry(mMainStatisticList.get(i).COUNT, i));
		}

		for (int i = 0; i < size; i++) {
			// Each label is the status name followed by its count, for example "NAME 12".
			xVals.add(new StringBuilder(mMainStatisticList.get(i).NAME).append(" ").append(mMainStatisticList.get(i).COUNT).toString());
		}

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(0f);
		
		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		// The palettes are concatenated only to provide enough distinct slice colors.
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

		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		
		// undo all highlights
		mChart.setData(data);
		// Clears any leftover highlight when the data is swapped.
		mChart.highlightValues(null);

		mChart.invalidate();
		
		//是否執行繪圖動畫
		if(animate){
			mChart.animateX(1800);
		}
		
		// The up-level button is hidden on the main chart, since there is no level above it.
		btn_up_level.setVisibility(View.GONE);
		
		mFirst = false;
		
	}
	
	private void drawOtherChart(){
		
		// Marks the chart as the "other" drill-down, so the next slice tap indexes
		// mOtherStatisticList.
		mCurrentAction = 2;
		
		xVals = new ArrayList<String>();
		yVals1 = new ArrayList<Entry>();

		int size = mOtherStatisticList.size();
		for (int i = 0; i < size; i++) {
			yVals1.add(new Entry(mOtherStatisticList.get(i).COUNT, i));
		}

		for (int i = 0; i < size; i++) {
			xVals.add(new StringBuilder(mOtherStatisticList.get(i).NAME).append(" ").append(mOtherStatisticList.get(i).COUNT).toString());
		}

		PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");
		dataSet.setSliceSpace(3f);

		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		// The palettes are concatenated in a different order from the main chart, so the
		// drill-down slices get different colors.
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

		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		
		// undo all highlights
		mChart.setData(data);
		mChart.highlightValues(null);

		mChart.invalidate();
		
		mChart.animateX(1800);
		
		// Shown only on the drill-down chart; its click redraws the main chart.
		btn_up_level.setVisibility(View.VISIBLE);
	}
	
	private void showSellStatusCustomer(SalesStatusStatisticResult item){
		Intent intent = new Intent(getActivity(), SalesStatusCustomerActivity.class);
		intent.putExtra("BeginDate", mBeginDate);
		intent.putExtra("EndDate", mEndDate);
		// The customer screen gets the same date range that produced the counts, plus the chosen
		// status id.
		intent.putExtra("StatusID", item.SID);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
