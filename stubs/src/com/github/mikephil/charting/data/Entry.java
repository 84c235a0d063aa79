/*
 * Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart (the old 1.x/2.0 API the
 * project calls), which no registry serves. One value and the index of its x label.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
