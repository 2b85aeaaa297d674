/*
 * Enumerates the four sources a location result can come from.
 */
package com.jh.common.location;

/**
 * 定位来源
 */
public enum ProviderEnum {
	GPS, BATTER, NETWROK, AGPS
}
