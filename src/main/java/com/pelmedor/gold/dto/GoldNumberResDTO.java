/*
 * Reply wrapper holding one GoldItem under Data, parsed by GoldService.getGoldNumber.
 */
package com.pelmedor.gold.dto;

/**
 * 金币数的响应
 */
public class GoldNumberResDTO {
	private GoldItem Data;

	public GoldItem getData() {
		return Data;
	}
}
