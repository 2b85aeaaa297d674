/*
 * A key with an untyped value; callers must check the value's runtime type.
 */
package com.pelmedor.gold.dto;

/**
 * 摘要的附加项（键值），数值到达时为 Double
 */
public class DynamicDTO {
	private String Key;
	private Object Value;

	public String getKey() {
		return Key;
	}

	public Object getValue() {
		return Value;
	}
}
