// Stand-in for the Baidu location client: the device's position is read from the system property
// "stub.location" = "lat,lng,city,district,street,streetNumber" (default a place in Beijing).
// Once started, fixes go to the listeners on the main thread, repeated every scan span of 1000 ms or more.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String DEFAULT_LOCATION = "39.9840,116.3160,北京市,海淀区,中关村大街,27号";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(locate());
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		String[] f = System.getProperty("stub.location", DEFAULT_LOCATION).split(",", 6);
		return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(f[0].trim()),
				Double.parseDouble(f[1].trim()), f[2], f[3], f[4], f[5]);
	}
}
