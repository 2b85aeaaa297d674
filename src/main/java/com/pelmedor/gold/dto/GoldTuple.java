/*
 * Pairs a list of earning methods with one text string; each EarnItem carries a name, a
 * description and a gold amount, and every member has only a getter.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * 赚金币的方式（Item1：各项，Item2：说明）
 */
public class GoldTuple {
	private List<EarnItem> m_Item1;
	private String m_Item2;

	public List<EarnItem> getM_Item1() {
		return m_Item1;
	}

	public String getM_Item2() {
		return m_Item2;
	}

	public static class EarnItem {
		private String Name;
		private String Description;
		private int Gold;

		public String getName() {
			return Name;
		}

		public String getDescription() {
			return Description;
		}

		public int getGold() {
			return Gold;
		}
	}
}
