/*
 * Callback that receives each new location result as a LocationInfo.
 */
package com.jh.common.location;

/**
 * 位置变化回调
 */
public interface JHLocationListener {
	void onLocationChanged(LocationInfo info);
}
