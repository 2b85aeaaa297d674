/*
 * Client for the gold account and payment endpoints: each public method puts its arguments into a
 * map, sends it through request, and parses the text reply with GsonUtil into a DTO or a list.
 * Reads go to the account service, and recharge and cash go to the pay service. Every call fetches
 * the web client from ContextDTO. It fails with JHException when the context is not initialised or
 * the reply is null or empty.
 */
package com.pelmedor.gold.service;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfo;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.dto.GoldNumberResDTO;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.UserIncomeDTO;

import java.util.HashMap;
import java.util.List;

/**
 * 金币服务（ipfile.xml 的 GoldAddress）；请求失败时抛 JHException
 */
public class GoldService implements IGoldRequestServer {
	private static final String ACCOUNT_SV = "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/";
	private static final String PAY_SV = "Pelmedor.AMP.FSP.SV.GoldPaySV.svc/";

	@Override
	public GoldSummaryDTO getGoldSummary(String userId) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("userId", userId);
		return GsonUtil.parseMessage(request(ACCOUNT_SV + "GetGoldSummary", req), GoldSummaryDTO.class);
	}

	@Override
	public List<UserIncomeDTO> getUserRankInfos(int count, int offset) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("count", count);
		req.put("offset", offset);
		return GsonUtil.parseList(request(ACCOUNT_SV + "GetIncomeRank", req), UserIncomeDTO.class);
	}

	/**
	 * 余额与今日收入
	 */
	public GoldNumberResDTO getGoldNumber(String userId) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("userId", userId);
		return GsonUtil.parseMessage(request(ACCOUNT_SV + "GetGoldNumber", req), GoldNumberResDTO.class);
	}

	/**
	 * 充值 gold 个金币（计费）
	 */
	public ReturnInfo recharge(String userId, int gold) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("userId", userId);
		req.put("gold", gold);
		return GsonUtil.parseMessage(request(PAY_SV + "RechargeGold", req), ReturnInfo.class);
	}

	/**
	 * 提现 gold 个金币到 account（计费）
	 */
	public ReturnInfo cash(String userId, int gold, String account) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("userId", userId);
		req.put("gold", gold);
		req.put("account", account);
		return GsonUtil.parseMessage(request(PAY_SV + "CashGold", req), ReturnInfo.class);
	}

	/**
	 * Builds the URL as the gold address, then the service path, then the method name, for example
	 * ACCOUNT_SV + "GetGoldNumber", and sends the map formatted as text. Timeouts are set again on
	 * every call: 10 s to connect and 30 s to read.
	 */
	private String request(String path, Object req) {
		String reply;
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(10000);
			client.setReadTimeout(30000);
			reply = client.request(AddressConfig.getInstance().getGoldAddress() + path, GsonUtil.format(req));
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
		if (reply == null || reply.length() == 0) {
			throw new JHException("no reply: " + path);
		}
		return reply;
	}
}
