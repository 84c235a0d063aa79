/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK, which no registry serves. The
 * state of one MapView: centre and zoom, the markers and polylines added, the info window, the
 * my-location layer, and the app's listeners, which the MapView calls. There are no map tiles.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12f;
	final ArrayList<Marker> markers = new ArrayList<Marker>();
	final ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	InfoWindow infoWindow;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	OnMapClickListener mapClickListener;
	OnMarkerClickListener markerClickListener;
	private OnMapLoadedCallback mapLoadedCallback;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = null;
		if (options instanceof MarkerOptions) {
			MarkerOptions marker = (MarkerOptions) options;
			if (marker.position != null) {
				overlay = new Marker(marker.position, marker.icon);
				markers.add((Marker) overlay);
			}
		} else if (options instanceof PolylineOptions) {
			overlay = new Overlay();
			overlay.polyline = (PolylineOptions) options;
			polylines.add(overlay.polyline);
		}
		if (overlay != null) {
			overlay.map = this;
		}
		mapView.invalidate();
		return overlay;
	}

	void remove(Overlay overlay) {
		markers.remove(overlay);
		polylines.remove(overlay.polyline);
		mapView.invalidate();
	}

	/** Removes the markers, polylines and the info window. */
	public void clear() {
		markers.clear();
		polylines.clear();
		hideInfoWindow();
		mapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(3f, Math.min(21f, update.zoom));
		}
		mapView.requestLayout();
		mapView.invalidate();
	}

	/** There is no animation; the change is made at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		this.infoWindow = infoWindow;
		mapView.showInfoView(infoWindow.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		mapView.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		mapView.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Called once the view has a size; at once (posted) if that has already happened. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (mapView.isLoaded()) {
			notifyLoaded();
		}
	}

	void notifyLoaded() {
		mapView.post(new Runnable() {
			@Override
			public void run() {
				if (mapLoadedCallback != null) {
					mapLoadedCallback.onMapLoaded();
				}
			}
		});
	}
}
