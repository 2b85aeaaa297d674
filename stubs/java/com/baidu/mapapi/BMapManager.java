// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in. init accepts any key;
// the location manager hands on the device's own android.location updates; MKSearch answers reverse
// geocoding plainly from the coordinates (no map service): the nearest of a few cities.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}
}
