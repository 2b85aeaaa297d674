// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in, see BMapManager.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
