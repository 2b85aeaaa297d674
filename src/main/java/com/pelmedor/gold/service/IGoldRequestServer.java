package com.pelmedor.gold.service;

import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.UserIncomeDTO;

import java.util.List;

/**
 * 金币服务
 */
public interface IGoldRequestServer {
	/**
	 * 用户的金币摘要
	 */
	GoldSummaryDTO getGoldSummary(String userId);

	/**
	 * 收益排行，从 offset 起取 count 条
	 */
	List<UserIncomeDTO> getUserRankInfos(int count, int offset);
}
