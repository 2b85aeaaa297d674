// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in, see BMapManager.
package com.baidu.mapapi;

/** 反向地理编码的结果 */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
	public String strAddr;
}
