// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in, see BMapManager.
package com.baidu.mapapi;

/** 只做反向地理编码，且不查地图服务：地址就是坐标本身（省、市留空），结果直接回调 */
public class MKSearch {
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint pt) {
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.strAddr = pt.getLatitudeE6() / 1e6 + "," + pt.getLongitudeE6() / 1e6;
		listener.onGetAddrResult(info, 0);
		return 0;
	}
}
