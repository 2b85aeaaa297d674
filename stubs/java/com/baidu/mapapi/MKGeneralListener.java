// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in, see BMapManager.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
