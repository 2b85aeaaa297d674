// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in, see BMapManager.
package com.baidu.mapapi;

/**
 * 只做反向地理编码，且不查地图服务：地址就是坐标本身，省、市取下表中最近的城市，结果直接回调。
 * （Robolectric 的 Geocoder 不给结果，所以用这条简单规则。）
 */
public class MKSearch {
	private static final String[][] CITIES = { { "北京", "北京", "39.90", "116.40" }, { "上海", "上海", "31.23", "121.47" },
			{ "广州", "广东", "23.13", "113.26" }, { "成都", "四川", "30.66", "104.07" } };
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint pt) {
		double lat = pt.getLatitudeE6() / 1e6, lon = pt.getLongitudeE6() / 1e6, best = Double.MAX_VALUE;
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.strAddr = lat + "," + lon;
		for (String[] c : CITIES) {
			double d = Math.pow(lat - Double.parseDouble(c[2]), 2) + Math.pow(lon - Double.parseDouble(c[3]), 2);
			if (d < best) {
				best = d;
				info.addressComponents.city = c[0];
				info.addressComponents.province = c[1];
			}
		}
		listener.onGetAddrResult(info, 0);
		return 0;
	}
}
