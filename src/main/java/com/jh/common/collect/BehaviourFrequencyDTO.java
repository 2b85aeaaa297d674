/*
 * Holds the record counts returned by the server that decide when each kind of collected data is
 * uploaded.
 */
package com.jh.common.collect;

/**
 * 收集频率（GetBehaviourFrequency 的回复）：各类记录攒到多少条就上传；LocationHour 为每小时定位次数
 */
public class BehaviourFrequencyDTO {
	private int LocationFrequency;
	private int LoginFrequency;
	private int InterfaceFrequency;
	/**
	 * Unlike the other three fields, this is a per-hour count rather than a record threshold.
	 */
	private int LocationHour;

	public int getLocationFrequency() {
		return LocationFrequency;
	}

	public int getLoginFrequency() {
		return LoginFrequency;
	}

	public int getInterfaceFrequency() {
		return InterfaceFrequency;
	}

	public int getLocationHour() {
		return LocationHour;
	}
}
