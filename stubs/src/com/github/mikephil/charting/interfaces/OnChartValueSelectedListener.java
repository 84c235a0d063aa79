/*
 * Stand-in for com.github.mikephil.charting.interfaces.OnChartValueSelectedListener of
 * MPAndroidChart (the old 1.x/2.0 API the project calls), which no registry serves. Told when a
 * tap selects a slice (its entry and data set index) or clears the selection.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
