// Stand-in for the Baidu map SDK 2.x (its jar cannot be had): a device stand-in, see BMapManager.
package com.baidu.mapapi;

/** 线路/检索结果：替身不做这些检索，只作参数类型 */
public class MKDrivingRouteResult {
}
