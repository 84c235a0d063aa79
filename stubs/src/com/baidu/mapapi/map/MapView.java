/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK, which no registry serves. A plain
 * view without map tiles: on a light background it draws the polylines, markers and my-location dot
 * of its BaiduMap in Web Mercator projection around the map centre, and shows the info window view as
 * a child above its point. A drag pans the map; a tap reports the marker under it, or else the map
 * point, to the BaiduMap's listeners. The map counts as loaded once the view has a size.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int touchSlop;
	private boolean loaded;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(242, 239, 233));
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	boolean isLoaded() {
		return loaded;
	}

	void showInfoView(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!loaded && w > 0 && h > 0) {
			loaded = true;
			map.notifyLoaded();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.infoWindow;
		if (window != null && window.view.getParent() == this) {
			View view = window.view;
			int x = Math.round(toX(window.position));
			int y = Math.round(toY(window.position)) + window.yOffset;
			view.layout(x - view.getMeasuredWidth() / 2, y - view.getMeasuredHeight(),
					x - view.getMeasuredWidth() / 2 + view.getMeasuredWidth(), y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (PolylineOptions line : map.polylines) {
			Path path = new Path();
			for (int i = 0; i < line.points.size(); i++) {
				LatLng point = line.points.get(i);
				if (i == 0) {
					path.moveTo(toX(point), toY(point));
				} else {
					path.lineTo(toX(point), toY(point));
				}
			}
			paint.setColor(line.color);
			paint.setStrokeWidth(line.width);
			canvas.drawPath(path, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		for (Marker marker : map.markers) {
			float x = toX(marker.getPosition());
			float y = toY(marker.getPosition());
			Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(iconContext());
			if (icon != null) {
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(x, y - 8 * density, 8 * density, paint);
			}
		}

		MyLocationData data = map.myLocationData;
		if (map.myLocationEnabled && data != null) {
			LatLng point = new LatLng(data.latitude, data.longitude);
			float x = toX(point);
			float y = toY(point);
			float metresPerPixel = (float) (156543.03 * Math.cos(Math.toRadians(data.latitude)) / worldSize() * 256);
			paint.setColor(0x301e90ff);
			canvas.drawCircle(x, y, Math.max(data.accuracy / metresPerPixel, 0), paint);
			MyLocationConfiguration configuration = map.myLocationConfiguration;
			Bitmap icon = configuration == null || configuration.customMarker == null ? null
					: configuration.customMarker.getBitmap(iconContext());
			if (icon != null) {
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
			} else {
				paint.setColor(Color.WHITE);
				canvas.drawCircle(x, y, 8 * density, paint);
				paint.setColor(0xff1e90ff);
				canvas.drawCircle(x, y, 6 * density, paint);
				if (configuration != null && configuration.enableDirection) {
					double angle = Math.toRadians(data.direction);
					float length = 16 * density;
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2 * density);
					canvas.drawLine(x, y, x + (float) Math.sin(angle) * length, y - (float) Math.cos(angle) * length, paint);
					paint.setStyle(Paint.Style.FILL);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					double world = worldSize();
					double x = mercatorX(map.center) - (event.getX() - lastX) / world;
					double y = mercatorY(map.center) - (event.getY() - lastY) / world;
					map.center = toLatLng(x, y);
					requestLayout();
					invalidate();
				}
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					tap(event.getX(), event.getY());
				}
				return true;
			default:
				return true;
		}
	}

	private void tap(float x, float y) {
		if (map.markerClickListener != null) {
			for (int i = map.markers.size() - 1; i >= 0; i--) {
				Marker marker = map.markers.get(i);
				float mx = toX(marker.getPosition());
				float my = toY(marker.getPosition());
				Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(iconContext());
				float halfWidth = icon != null ? icon.getWidth() / 2f : 8 * density;
				float height = icon != null ? icon.getHeight() : 16 * density;
				if (x >= mx - halfWidth && x <= mx + halfWidth && y >= my - height && y <= my) {
					map.markerClickListener.onMarkerClick(marker);
					return;
				}
			}
		}
		if (map.mapClickListener != null) {
			double world = worldSize();
			map.mapClickListener.onMapClick(toLatLng(mercatorX(map.center) + (x - getWidth() / 2f) / world,
					mercatorY(map.center) + (y - getHeight() / 2f) / world));
		}
	}

	private Context iconContext() {
		return SDKInitializer.getContext() != null ? SDKInitializer.getContext() : getContext();
	}

	private double worldSize() {
		return 256 * density * Math.pow(2, map.zoom);
	}

	private float toX(LatLng point) {
		return (float) (getWidth() / 2f + (mercatorX(point) - mercatorX(map.center)) * worldSize());
	}

	private float toY(LatLng point) {
		return (float) (getHeight() / 2f + (mercatorY(point) - mercatorY(map.center)) * worldSize());
	}

	/** 0..1 from west to east. */
	private static double mercatorX(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	/** 0..1 from north to south. */
	private static double mercatorY(LatLng point) {
		double latitude = Math.toRadians(Math.max(-85, Math.min(85, point.latitude)));
		return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2;
	}

	private static LatLng toLatLng(double x, double y) {
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(latitude, x * 360 - 180);
	}
}
