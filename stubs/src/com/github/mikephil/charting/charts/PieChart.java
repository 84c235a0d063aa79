/*
 * Stand-in for com.github.mikephil.charting.charts.PieChart of MPAndroidChart (the old 1.x/2.0 API
 * the project calls), which no registry serves. A view that draws its PieData as slices (angle by
 * share of the sum, starting at the rotation angle, clockwise), an optional hole with centre text,
 * the x labels and/or values on the slices, a legend of labels and colours below the pie and the
 * description in the bottom right corner. A tap on a slice highlights it and reports it to the
 * listener; a tap on the highlighted slice or off the pie clears the highlight. animateX/animateXY
 * grow the slices in over the given milliseconds; with rotation enabled a drag turns the pie.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {

	private PieData data;
	private String description = "";
	private String centerText = "";
	private boolean drawCenterText = true;
	private boolean drawHole = true;
	private boolean drawXValues = true;
	private boolean drawYValues = true;
	private boolean usePercentValues;
	private boolean rotationEnabled = true;
	private float rotationAngle = 270f;
	private float holeRadiusPercent = 50f;
	private int holeColor = Color.WHITE;
	private OnChartValueSelectedListener listener;
	/** Index in the data set of the highlighted slice, or -1. */
	private int highlighted = -1;
	private float phaseX = 1f;
	private float phaseY = 1f;

	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int touchSlop;
	private final RectF circle = new RectF();
	private float downX;
	private float downY;
	private float downAngle;
	private boolean moved;

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(12 * density);
		valuePaint.setColor(Color.WHITE);
		centerTextPaint.setTextAlign(Paint.Align.CENTER);
		centerTextPaint.setTextSize(14 * density);
		centerTextPaint.setColor(Color.BLACK);
		legendPaint.setTextSize(11 * density);
		legendPaint.setColor(Color.BLACK);
	}

	public void setData(PieData data) {
		this.data = data;
		highlighted = -1;
		invalidate();
	}

	public PieData getData() {
		return data;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	/** Highlights the slices of the given entries (the last one wins); null clears the highlight. */
	public void highlightValues(Entry[] entries) {
		highlighted = -1;
		if (entries != null && data != null) {
			for (Entry entry : entries) {
				int index = data.getDataSet().getYVals().indexOf(entry);
				if (index >= 0) {
					highlighted = index;
				}
			}
		}
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		invalidate();
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText == null ? "" : centerText;
		invalidate();
	}

	public void setCenterTextTypeface(Typeface typeface) {
		centerTextPaint.setTypeface(typeface);
		invalidate();
	}

	public void setValueTypeface(Typeface typeface) {
		valuePaint.setTypeface(typeface);
		invalidate();
	}

	public void setValueTextColor(int color) {
		valuePaint.setColor(color);
		invalidate();
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
		invalidate();
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
		invalidate();
	}

	/** Whether the x labels are written on the slices. */
	public void setDrawXValues(boolean enabled) {
		drawXValues = enabled;
		invalidate();
	}

	/** Whether the values are written on the slices. */
	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
		invalidate();
	}

	/** Values are written as a percentage of the sum instead of as they are. */
	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
		invalidate();
	}

	public void setHoleColor(int color) {
		holeColor = color;
		invalidate();
	}

	/** Hole radius in percent of the pie radius. */
	public void setHoleRadius(float percent) {
		holeRadiusPercent = percent;
		invalidate();
	}

	/** Where the first slice starts, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(float angle) {
		rotationAngle = ((angle % 360f) + 360f) % 360f;
		invalidate();
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void animateX(int durationMillis) {
		animateXY(durationMillis, 0);
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		phaseX = durationMillisX > 0 ? 0f : 1f;
		phaseY = durationMillisY > 0 ? 0f : 1f;
		animatePhase(durationMillisX, true);
		animatePhase(durationMillisY, false);
		invalidate();
	}

	private void animatePhase(int durationMillis, final boolean x) {
		if (durationMillis <= 0) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (x) {
					phaseX = (Float) animation.getAnimatedValue();
				} else {
					phaseY = (Float) animation.getAnimatedValue();
				}
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		List<String> labels = data.getXVals();
		float legendHeight = drawLegend(canvas, set, labels);

		float pad = 8 * density;
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pad;
		float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight - 2 * pad;
		float radius = Math.max(0f, Math.min(width, height) / 2f);
		float cx = getPaddingLeft() + pad + width / 2f;
		float cy = getPaddingTop() + pad + height / 2f;
		circle.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float sum = set.getYValueSum();
		float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
		float offset = 8 * density;

		float angle = rotationAngle;
		for (int i = 0; i < entries.size() && sum > 0; i++) {
			Entry entry = entries.get(i);
			float sweep = Math.abs(entry.getVal()) / sum * 360f * phaseX * phaseY;
			float gap = Math.min(set.getSliceSpace(), sweep / 2f);
			float middle = (float) Math.toRadians(angle + sweep / 2f);
			float shift = i == highlighted ? offset : 0f;
			float dx = (float) Math.cos(middle) * shift;
			float dy = (float) Math.sin(middle) * shift;
			slicePaint.setColor(set.getColor(i));
			canvas.save();
			canvas.translate(dx, dy);
			canvas.drawArc(circle, angle + gap / 2f, sweep - gap, true, slicePaint);
			canvas.restore();

			if ((drawXValues || drawYValues) && sweep > 0) {
				float textRadius = holeRadius + (radius - holeRadius) / 2f;
				float tx = cx + dx + (float) Math.cos(middle) * textRadius;
				float ty = cy + dy + (float) Math.sin(middle) * textRadius;
				String value = usePercentValues ? format(Math.abs(entry.getVal()) / sum * 100f) + " %"
						: format(entry.getVal());
				String label = entry.getXIndex() >= 0 && entry.getXIndex() < labels.size()
						? labels.get(entry.getXIndex()) : "";
				float line = valuePaint.getTextSize() * 1.2f;
				if (drawXValues && drawYValues) {
					canvas.drawText(value, tx, ty, valuePaint);
					canvas.drawText(label, tx, ty + line, valuePaint);
				} else {
					canvas.drawText(drawXValues ? label : value, tx, ty + line / 3f, valuePaint);
				}
			}
			angle += sweep;
		}

		if (drawHole) {
			slicePaint.setColor(holeColor);
			canvas.drawCircle(cx, cy, holeRadius, slicePaint);
		}
		if (drawCenterText && centerText.length() > 0) {
			String[] lines = centerText.split("\n");
			float line = centerTextPaint.getTextSize() * 1.2f;
			float y = cy - line * (lines.length - 1) / 2f + centerTextPaint.getTextSize() / 3f;
			for (String text : lines) {
				canvas.drawText(text, cx, y, centerTextPaint);
				y += line;
			}
		}
		if (description.length() > 0) {
			legendPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - pad,
					getHeight() - getPaddingBottom() - pad, legendPaint);
			legendPaint.setTextAlign(Paint.Align.LEFT);
		}
	}

	/** Draws colour boxes and labels in rows along the bottom; returns the height used. */
	private float drawLegend(Canvas canvas, PieDataSet set, List<String> labels) {
		float pad = 8 * density;
		float box = legendPaint.getTextSize();
		float rowHeight = box * 1.6f;
		float left = getPaddingLeft() + pad;
		float right = getWidth() - getPaddingRight() - pad;
		int rows = 1;
		float x = left;
		for (String label : labels) {
			float itemWidth = box * 1.5f + legendPaint.measureText(label) + box;
			if (x + itemWidth > right && x > left) {
				rows++;
				x = left;
			}
			x += itemWidth;
		}
		if (labels.isEmpty()) {
			return 0f;
		}
		float descriptionHeight = description.length() > 0 ? rowHeight : 0f;
		float top = getHeight() - getPaddingBottom() - pad - descriptionHeight - rows * rowHeight;
		x = left;
		float y = top;
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i);
			float itemWidth = box * 1.5f + legendPaint.measureText(label) + box;
			if (x + itemWidth > right && x > left) {
				x = left;
				y += rowHeight;
			}
			slicePaint.setColor(set.getColor(i));
			canvas.drawRect(x, y, x + box, y + box, slicePaint);
			canvas.drawText(label, x + box * 1.5f, y + box * 0.85f, legendPaint);
			x += itemWidth;
		}
		return rows * rowHeight + descriptionHeight;
	}

	private static String format(float value) {
		return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cx = circle.centerX();
		float cy = circle.centerY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downAngle = angleOf(downX - cx, downY - cy) - rotationAngle;
				moved = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
					moved = true;
				}
				if (moved && rotationEnabled) {
					setRotationAngle(angleOf(event.getX() - cx, event.getY() - cy) - downAngle);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!moved) {
					selectAt(event.getX() - cx, event.getY() - cy);
				}
				return true;
			default:
				return true;
		}
	}

	private void selectAt(float dx, float dy) {
		int index = -1;
		double distance = Math.hypot(dx, dy);
		float radius = circle.width() / 2f;
		if (data != null && distance <= radius && (!drawHole || distance >= radius * holeRadiusPercent / 100f)) {
			PieDataSet set = data.getDataSet();
			float sum = set.getYValueSum();
			float angle = ((angleOf(dx, dy) - rotationAngle) % 360f + 360f) % 360f;
			float start = 0f;
			List<Entry> entries = set.getYVals();
			for (int i = 0; i < entries.size() && sum > 0; i++) {
				float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f;
				if (angle >= start && angle < start + sweep) {
					index = i;
					break;
				}
				start += sweep;
			}
		}
		if (index < 0 || index == highlighted) {
			highlighted = -1;
			invalidate();
			if (listener != null) {
				listener.onNothingSelected();
			}
		} else {
			highlighted = index;
			invalidate();
			if (listener != null) {
				listener.onValueSelected(data.getDataSet().getYVals().get(index), 0);
			}
		}
	}

	/** Degrees clockwise from 3 o'clock, 0..360. */
	private static float angleOf(float dx, float dy) {
		return (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360.0) % 360.0);
	}
}
