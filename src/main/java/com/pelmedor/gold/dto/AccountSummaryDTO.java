/*
 * Read-only gold account summary; it has getters only, so no code here sets the fields.
 */
package com.pelmedor.gold.dto;

/**
 * 用户金币账户摘要
 */
public class AccountSummaryDTO {
	// 余额
	private long Balance;
	// 收益排名
	private long IncomeRank;
	// 提现冻结的金币
	private long FreezedCount;

	public long getBalance() {
		return Balance;
	}

	public long getIncomeRank() {
		return IncomeRank;
	}

	public long getFreezedCount() {
		return FreezedCount;
	}
}
