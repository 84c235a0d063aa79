/*
 * Stand-in for com.github.mikephil.charting.utils.ColorTemplate of MPAndroidChart (the old 1.x/2.0
 * API the project calls), which no registry serves. Ready-made colour sets for chart data; the
 * colours here are the stand-in's own choice.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(190, 235, 160), Color.rgb(255, 245, 150), Color.rgb(255, 210, 140),
			Color.rgb(150, 215, 245), Color.rgb(255, 160, 160) };
	public static final int[] JOYFUL_COLORS = {
			Color.rgb(220, 80, 120), Color.rgb(250, 150, 60), Color.rgb(245, 210, 50),
			Color.rgb(100, 185, 120), Color.rgb(60, 150, 200) };
	public static final int[] COLORFUL_COLORS = {
			Color.rgb(200, 40, 60), Color.rgb(240, 180, 20), Color.rgb(60, 160, 60),
			Color.rgb(30, 120, 190), Color.rgb(140, 60, 160) };
	public static final int[] LIBERTY_COLORS = {
			Color.rgb(200, 230, 225), Color.rgb(160, 210, 200), Color.rgb(120, 185, 175),
			Color.rgb(85, 150, 145), Color.rgb(50, 110, 110) };
	public static final int[] PASTEL_COLORS = {
			Color.rgb(200, 180, 220), Color.rgb(180, 210, 235), Color.rgb(245, 200, 215),
			Color.rgb(210, 235, 200), Color.rgb(245, 225, 190) };

	/** The Android holo light blue, #33B5E5. */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
