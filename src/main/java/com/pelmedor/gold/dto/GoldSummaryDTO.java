/*
 * Summary reply parsed by GoldService.getGoldSummary: the account summary in Data and a list of
 * DynamicDTO entries in ExtBag.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * 金币主界面摘要：账户与附加项（TotalGold、TotalUser、TodayIncome、Dynamic、YestodayIncome、YestodayIncomeTrend）
 */
public class GoldSummaryDTO {
	private AccountSummaryDTO Data;
	private List<DynamicDTO> ExtBag;

	public AccountSummaryDTO getData() {
		return Data;
	}

	public List<DynamicDTO> getExtBag() {
		return ExtBag;
	}
}
