/*
 * One location fix stored as an ORMLite row until upload; all values, including coordinates and
 * speed, are held as strings.
 */
package com.jh.common.collect;

import java.io.Serializable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次定位
 */
@DatabaseTable
public class BehaviourLocationDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String Latitude;
	@DatabaseField
	private String Longitude;
	@DatabaseField
	private String LocalTime;
	@DatabaseField
	private String Provider;
	/**
	 * Kept as a string like every other measurement here, so no unit or number format is enforced
	 * by this class.
	 */
	@DatabaseField
	private String Range;
	@DatabaseField
	private String SessionId;
	@DatabaseField
	private String UserId;
	@DatabaseField
	private String Velocity;
	@DatabaseField
	private String AppId;
	@DatabaseField
	private String AccountId;
	/** 反向地理编码得到的城市 */
	@DatabaseField
	private String City;

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public void setLocalTime(String localTime) {
		LocalTime = localTime;
	}

	public void setProvider(String provider) {
		Provider = provider;
	}

	public void setRange(String range) {
		Range = range;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setVelocity(String velocity) {
		Velocity = velocity;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAccountId(String accountId) {
		AccountId = accountId;
	}

	public void setCity(String city) {
		City = city;
	}
}
