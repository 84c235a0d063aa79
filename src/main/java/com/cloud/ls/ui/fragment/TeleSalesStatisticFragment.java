/*
 * Shows one month of telesales counts as a pie chart grouped by manager, with drill-down. On first
 * creation an AsyncTask fetches JSON from the statistics API with retries. It parses the JSON into
 * result items, groups them by MANAGERID, and splits the groups into a main map (share of at least
 * 5% of the total) and an "other" map. The main chart draws one slice per main group plus one
 * combined "other" slice. Tapping that slice redraws the chart with the small groups, and the
 * up-level button returns to the main chart. Tapping a manager slice opens a second-level activity
 * with that manager's items and the date range.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TeleSalesStatistic;
import com.cloud.ls.bean.TeleSalesStaticsResult;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.TeleSalesStatisticSecondLevelActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TeleSalesStatisticFragment extends BaseFragment implements OnChartValueSelectedListener{
	
	private TeleSalesStatistic mTeleSalesStaticsAccess = new TeleSalesStatistic();
	/**
	 * Holds every fetched item grouped by MANAGERID; mMainMap and mOtherMap split its entries
	 * between them and share the same list objects.
	 */
	private HashMap<String,ArrayList<TeleSalesStaticsResult>>mAllMap=new HashMap<String,ArrayList<TeleSalesStaticsResult>>();
	private HashMap<String,ArrayList<TeleSalesStaticsResult>>mMainMap=new HashMap<String,ArrayList<TeleSalesStaticsResult>>();
	private HashMap<String,ArrayList<TeleSalesStaticsResult>>mOtherMap=new HashMap<String,ArrayList<TeleSalesStaticsResult>>();
	/**
	 * xVals, yVals1 and mEmployeeIdList run in parallel: index i holds slice i's label, value and
	 * manager id, and "" marks the combined other slice.
	 */
	private PieChart mChart;	private ArrayList<String> xVals; private ArrayList<Entry> yVals1;	private ArrayList<String>mEmployeeIdList;
	private String mBeginDate, mEndDate; private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * mCurrentAction is 1 while the main chart is shown and 2 for the other chart; mFirst stays
	 * true until the main chart has been drawn once.
	 */
	private Button btn_up_level; private TextView tv_statistic_time;	private int mCurrentAction =1;	private boolean mFirst=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_tele_sales_statistic, null);
				
		mChart = (PieChart) view.findViewById(R.id.chart1);
		// initView must run before init, which writes to tv_statistic_time; initChart depends on
		// mChart being found just above.
		initView(view);
		initChart();
		init();
		
		// Once a chart has been drawn, a recreated view redraws from the cached maps instead of
		// fetching again.
		if(mFirst)
			accessTeleSalesStatics();
		else
			drawPieChart(false);
		
		return view;
	}

	private void initView(View view) {
		btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_up_level = (Button) view.findViewById(R.id.btn_up_level);
		tv_statistic_time = (TextView)view.findViewById(R.id.tv_statistic_time);
		btn_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					}
				});
		
		btn_up_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Goes back to the main chart from the cached maps; drawPieChart resets
				// mCurrentAction to 1 and hides this button.
				drawPieChart(true);
			}
		});
	}
		
	/**
	 * 初始化饼状图
	 */
	private void initChart() {
		mChart.setHoleColor(Color.rgb(235, 235, 235));
		// change the color of the center-hole
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
		mChart.setValueTypeface(tf);
		mChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));
		mChart.setHoleRadius(50f);
		mChart.setDescription("");
		// styling
		mChart.setDrawYValues(false);
		mChart.setDrawCenterText(true);
		mChart.setDrawHoleEnabled(true);
		mChart.setRotationAngle(0);
		mChart.setDrawXValues(true);		
		// disable rotation of the chart by touch
		mChart.setRotationEnabled(false);
		mChart.setUsePercentValues(false);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setCenterText(getResources().getString(R.string.electricity_pin_statistics));
		mChart.animateXY(1500, 1500);
		mChart.setValueTextColor(Color.BLACK);
	}
	private void init(){
		// Calendar.add clamps the day when the previous month is shorter, so the 31st maps to the
		// last day of that month.
		Calendar c = Calendar.getInstance();		
		mEndDate = mFormat.format(c.getTime());
		c.add(Calendar.MONTH, -1);
		mBeginDate = mFormat.format(c.getTime());	
		tv_statistic_time.setText(mBeginDate+getResources().getString(R.string.to)+mEndDate);
	}
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		if (e == null)
			return;
		// On the main chart the "" id marks the combined slice, which drills down instead of
		// opening details. On the other chart, ids come from mOtherMap, so lookups must use that
		// map.
		if(mCurrentAction==1){
			// getXIndex is the index given to the Entry when it was built, so it lines up with
			// mEmployeeIdList.
			if(mEmployeeIdList.get(e.getXIndex()).equals(""))
				drawOtherChart();
			else
				showSecondLevelActivity(mEmployeeIdList.get(e.getXIndex()),mMainMap);
		}
		else
			showSecondLevelActivity(mEmployeeIdList.get(e.getXIndex()),mOtherMap);
	}

	@Override
	public void onNothingSelected() {
		Log.i("PieChart", "nothing selected");
	}
	
	/**
	 * 获取销售统计信息
	 */
	private void accessTeleSalesStatics() {
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result=null;
				// Post-increment from 0 allows at most TRY_CONNECT_COUNT calls; for a limit of 3
				// the calls run with count 0, 1 and 2, stopping early on the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					 result= mTeleSalesStaticsAccess.count(mTokenWithDb,mBeginDate,mEndDate,mEntId);
					if (result != null)
						break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					// The fragment may have been detached while the request ran, and getResources
					// or getActivity need it to be attached.
					if (isAdded())
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					TeleSalesStaticsResult[]items = mGson.fromJson(result, TeleSalesStaticsResult[].class);
					// The maps must be grouped before they are split, because initMainAndOtherMap
					// reads mAllMap and the percentages set here.
					initResultMap(items);
					initMainAndOtherMap();
					
					if (isAdded())
						drawPieChart(false);
				}
			}
		}.execute();
	}
	
	/**
	 * 初始化返回的结果
	 * @param items
	 */
	private void initResultMap(TeleSalesStaticsResult[]items){
		int length=items.length;
		// The sum is a float, so each percentage uses float division. For example, counts 30, 50
		// and 20 give 0.3, 0.5 and 0.2. If all counts are 0, each ratio is NaN.
		float totalCount=0f;
		for(int i=0;i<length;i++)
			totalCount+=items[i].COUNT;
		// Clearing first stops a later fetch from appending to old groups.
		mAllMap.clear();
		mMainMap.clear();
		mOtherMap.clear();
		for(int i=0;i<length;i++){
			items[i].percentage=items[i].COUNT/totalCount;
			if(mAllMap.containsKey(items[i].MANAGERID))
				mAllMap.get(items[i].MANAGERID).add(items[i]);
			else{
				ArrayList<TeleSalesStaticsResult> tmpList=new ArrayList<TeleSalesStaticsResult>();
				tmpList.add(items[i]);
				mAllMap.put(items[i].MANAGERID, tmpList);
			}
		}
	}
	
	/**
	 * 初始化主要数据显示Map和和其它数据Map
	 */
	private void initMainAndOtherMap(){
		Iterator<?> iterator = mAllMap.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry e = (Map.Entry)iterator.next();
			ArrayList<TeleSalesStaticsResult> tmpList=(ArrayList<TeleSalesStaticsResult>) e.getValue();
			float totalPercentage=0f;
			for(TeleSalesStaticsResult item:tmpList)
				totalPercentage+=item.percentage;
			// Compares a group's summed share to 5%. Items of 0.02 and 0.04 (0.06) go to main, a
			// lone 0.03 goes to other, and a NaN share always lands in other.
			if(totalPercentage>=0.05)
				mMainMap.put((String)e.getKey(), tmpList);
			else
				mOtherMap.put((String)e.getKey(), tmpList);
		}
	}
	
	private void drawPieChart(boolean animate){		
        mCurrentAction=1;
		yVals1 = new ArrayList<Entry>();
		xVals=new ArrayList<String>();
		mEmployeeIdList=new ArrayList<String>();
		// count becomes each slice's x-index. HashMap iteration order is unspecified, so the slice
		// order may vary between draws.
		int count=0;
		Iterator<?>iter=mMainMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry e = (Map.Entry)iter.next();
			ArrayList<TeleSalesStaticsResult> tmpList=(ArrayList<TeleSalesStaticsResult>) e.getValue();
			int totalCount=0;
			for(TeleSalesStaticsResult item:tmpList)
				totalCount+=item.COUNT;
			yVals1.add(new Entry(totalCount, count));
			// The label is the first item's manager name plus the group total, because every item
			// in a group shares the same MANAGERID.
			xVals.add(tmpList.get(0).MANAGER_NAME+" "+totalCount );
			mEmployeeIdList.add(tmpList.get(0).MANAGERID);
			count++;
		}
		int totalCount=0;
		iter=mOtherMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry e = (Map.Entry)iter.next();
			ArrayList<TeleSalesStaticsResult> tmpList=(ArrayList<TeleSalesStaticsResult>) e.getValue();
			for(TeleSalesStaticsResult item:tmpList)
				totalCount+=item.COUNT;
		}
		// The combined slice is always appended after the main slices, with value 0 when mOtherMap
		// is empty.
		yVals1.add(new Entry(totalCount, count));
		xVals.add(getResources().getString(R.string.other)+" "+totalCount );
		mEmployeeIdList.add("");
		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(0f);
		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Joins several library palettes so that neighbouring slices get distinct colours.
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
		// Clears any highlight left from the previous data set before the new data is shown.
		mChart.highlightValues(null);
		mChart.animateX(1800);
		mChart.invalidate();
		btn_up_level.setVisibility(View.GONE);
		// Later view recreations now take the redraw path instead of fetching again.
		mFirst=false;
	}	
	
	private void drawOtherChart(){
		// Selection now resolves ids against mOtherMap, and there is no combined slice, so every
		// index maps to a real manager id.
		mCurrentAction=2;
		yVals1 = new ArrayList<Entry>();
		xVals=new ArrayList<String>();
		mEmployeeIdList=new ArrayList<String>();
		int count=0;
		Iterator<?>iter=mOtherMap.entrySet().iterator();
		while(iter.hasNext()){
			int totalCount=0;
			Map.Entry e = (Map.Entry)iter.next();
			ArrayList<TeleSalesStaticsResult> tmpList=(ArrayList<TeleSalesStaticsResult>) e.getValue();
			for(TeleSalesStaticsResult item:tmpList)
				totalCount+=item.COUNT;
			yVals1.add(new Entry(totalCount, count));
			xVals.add(tmpList.get(0).MANAGER_NAME+" "+totalCount );
			mEmployeeIdList.add(tmpList.get(0).MANAGERID);
			count++;
			
		}
		PieDataSet set1 = new PieDataSet(yVals1, "Election Results");
		set1.setSliceSpace(0f);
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
		mChart.highlightValues(null);
		mChart.animateX(1800);
		mChart.invalidate();
		// Shown only on this view, so the user can return to the main chart.
		btn_up_level.setVisibility(View.VISIBLE);
	}

	private void showSecondLevelActivity(String eeId,HashMap<String,ArrayList<TeleSalesStaticsResult>> map) {
		Intent intent = new Intent(getActivity(), TeleSalesStatisticSecondLevelActivity.class);
		// The list comes from whichever map the current chart was built from. The extra keys
		// "Result", "EeID", "BeginDate" and "EndDate" must match what the second-level activity
		// reads.
		ArrayList<TeleSalesStaticsResult> result=map.get(eeId);
		Bundle bundle=new Bundle();
		bundle.putSerializable("Result", result);
		intent.putExtras(bundle);
		intent.putExtra("EeID", eeId);	intent.putExtra("BeginDate", mBeginDate);	intent.putExtra("EndDate", mEndDate);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
