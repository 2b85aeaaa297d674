// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in, see BMapManager.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/** 把系统 LocationManager 的定位（除 passive 外所有开着的来源）转给 SDK 的 LocationListener */
public class MKLocationManager {
	private LocationManager manager;
	private LocationListener listener;
	private int minSecond;

	private android.location.LocationListener deviceListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 通知间隔（秒）；系统定位按最短间隔请求 */
	public boolean setNotifyInternal(int maxSecond, int minSecond) {
		this.minSecond = minSecond;
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		this.listener = listener;
	}

	void start() {
		for (String provider : manager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				manager.requestLocationUpdates(provider, minSecond * 1000L, 0, deviceListener, Looper.getMainLooper());
			}
		}
	}

	void stop() {
		manager.removeUpdates(deviceListener);
	}
}
