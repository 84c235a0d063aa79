/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK, which no registry
 * serves. There is no positioning here: the client reports the position a setting gives, read at
 * each fix from the Java system properties
 *   stub.location.lat   latitude  (default 39.915)
 *   stub.location.lng   longitude (default 116.404)
 *   stub.location.addr  address text, reported only with setAddrType("all") (default 北京市东城区东长安街)
 * The values are taken to be in the coordinate type the option asks for; nothing is converted.
 * start() and requestLocation() post a fix to the registered listeners through a Handler on the main
 * Looper; with a scan span of 1000 ms or more, start() keeps reporting at that interval until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

	private static final float RADIUS = 20f;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void requestLocation() {
		if (started) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (started) {
						deliver();
					}
				}
			});
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private void deliver() {
		BDLocation location = new BDLocation();
		location.setLatitude(setting("stub.location.lat", 39.915));
		location.setLongitude(setting("stub.location.lng", 116.404));
		location.setRadius(RADIUS);
		if ("all".equals(option.addrType)) {
			location.setAddrStr(System.getProperty("stub.location.addr", "北京市东城区东长安街"));
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static double setting(String name, double fallback) {
		try {
			return Double.parseDouble(System.getProperty(name, String.valueOf(fallback)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
