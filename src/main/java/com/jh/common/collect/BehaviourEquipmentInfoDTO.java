/*
 * Describes the device a behaviour session ran on: model, operating system and version, screen
 * resolution, serial, MAC address, app, session and record time. It is an ORMLite table row and,
 * being Serializable, can also be stored inside a BehaviourSessionDTO row, where its fields travel
 * as one serialized value.
 */
package com.jh.common.collect;

import java.io.Serializable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备信息（随会话上传）
 */
@DatabaseTable
public class BehaviourEquipmentInfoDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String EquipmentModels;
	@DatabaseField
	private String EquipmentOS;
	/**
	 * HardwareInfo.getScreenResolution produces values of the form width*height, such as 720*1280,
	 * which suits this field.
	 */
	@DatabaseField
	private String EquipmentScreenResolution;
	@DatabaseField
	private String EquipmentOSVersion;
	@DatabaseField
	private String EquipmentSer;
	@DatabaseField
	private String AppId;
	@DatabaseField
	private String RecodeTime;
	/**
	 * HardwareInfo.getMacAddress gives colon-separated upper-case hex here, or an empty string
	 * when no wlan0 address is found.
	 */
	@DatabaseField
	private String MacAddress;
	@DatabaseField
	private String SessionId;
	@DatabaseField
	private int MainId;

	public void setEquipmentModels(String equipmentModels) {
		EquipmentModels = equipmentModels;
	}

	public void setEquipmentOS(String equipmentOS) {
		EquipmentOS = equipmentOS;
	}

	public void setEquipmentScreenResolution(String equipmentScreenResolution) {
		EquipmentScreenResolution = equipmentScreenResolution;
	}

	public void setEquipmentOSVersion(String equipmentOSVersion) {
		EquipmentOSVersion = equipmentOSVersion;
	}

	public void setEquipmentSer(String equipmentSer) {
		EquipmentSer = equipmentSer;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setRecodeTime(String recodeTime) {
		RecodeTime = recodeTime;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setMainId(int mainId) {
		MainId = mainId;
	}
}
