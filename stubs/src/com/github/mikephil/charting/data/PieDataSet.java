/*
 * Stand-in for com.github.mikephil.charting.data.PieDataSet of MPAndroidChart (the old 1.x/2.0 API
 * the project calls), which no registry serves. The slice values with their colours (used in turn,
 * from the start again when there are more slices than colours) and the gap between slices.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private final ArrayList<Entry> yVals;
	private final String label;
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;

	public PieDataSet(List<Entry> yVals, String label) {
		this.yVals = new ArrayList<Entry>(yVals);
		this.label = label;
		colors.add(0xff8ceaff);
	}

	public void setColors(List<Integer> colors) {
		if (colors != null && !colors.isEmpty()) {
			this.colors = new ArrayList<Integer>(colors);
		}
	}

	/** Gap between neighbouring slices, in degrees. */
	public void setSliceSpace(float degrees) {
		sliceSpace = Math.max(0f, Math.min(45f, degrees));
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public float getYValueSum() {
		float sum = 0;
		for (Entry entry : yVals) {
			sum += Math.abs(entry.getVal());
		}
		return sum;
	}
}
