// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in, see BMapManager.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
