/*
 * Read-only pair of int gold counts; nothing here sets them.
 */
package com.pelmedor.gold.dto;

/**
 * 金币数（Item1：余额，Item2：今日收入）
 */
public class GoldItem {
	private int m_Item1;
	private int m_Item2;

	public int getM_Item1() {
		return m_Item1;
	}

	public int getM_Item2() {
		return m_Item2;
	}
}
