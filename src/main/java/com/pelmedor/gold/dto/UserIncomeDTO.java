/*
 * One income-ranking row, returned as a list by GoldService.getUserRankInfos and also mapped by
 * ORMLite to the gold_rank table, where each of its four fields is a column.
 */
package com.pelmedor.gold.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收益排行的一行，也是排行缓存表的实体
 */
@DatabaseTable(tableName = "gold_rank")
public class UserIncomeDTO {
	@DatabaseField
	private int Rank;
	@DatabaseField
	private String UserName;
	@DatabaseField
	private long TotalIncome;
	// 排名趋势 -1：下降 0：持平 1：上升
	@DatabaseField
	private int RankTrend;

	public int getRank() {
		return Rank;
	}

	public String getUserName() {
		return UserName;
	}

	public long getTotalIncome() {
		return TotalIncome;
	}

	public int getRankTrend() {
		return RankTrend;
	}
}
