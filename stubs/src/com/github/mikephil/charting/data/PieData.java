/*
 * Stand-in for com.github.mikephil.charting.data.PieData of MPAndroidChart (the old 1.x/2.0 API the
 * project calls), which no registry serves. The x labels (one per slice, by Entry.getXIndex) and
 * the data set of a pie chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData {

	private final ArrayList<String> xVals;
	private final PieDataSet dataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = new ArrayList<String>(xVals);
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}
}
