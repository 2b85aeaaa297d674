/*
 * One app session stored as an ORMLite row: the device, app and user details plus a session type
 * and optional error text. The three nested DTOs are stored as Java-serialized values inside this
 * single row instead of separate tables, which is why each of them implements Serializable.
 * Changing a nested class's fields can therefore affect reading rows saved earlier.
 */
package com.jh.common.collect;

import java.io.Serializable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 会话：设备、应用、用户信息；崩溃时 ErrorInfo 为异常堆栈（ILoginService.getErrorDto）
 */
@DatabaseTable
public class BehaviourSessionDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * DataType.SERIALIZABLE stores the whole object as one serialized column value, not as a
	 * foreign key.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourEquipmentInfoDTO EquipmentInfo;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourAppInfoDTO AppInfo;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourUserInfoDTO UserInfo;
	@DatabaseField
	private int SessionType;
	/**
	 * Left null for ordinary sessions; only the rows built for crashes carry text here.
	 */
	@DatabaseField
	private String ErrorInfo;

	public void setEquipmentInfo(BehaviourEquipmentInfoDTO equipmentInfo) {
		EquipmentInfo = equipmentInfo;
	}

	public void setAppInfo(BehaviourAppInfoDTO appInfo) {
		AppInfo = appInfo;
	}

	public BehaviourUserInfoDTO getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(BehaviourUserInfoDTO userInfo) {
		UserInfo = userInfo;
	}

	public void setSessionType(int sessionType) {
		SessionType = sessionType;
	}

	public void setErrorInfo(String errorInfo) {
		ErrorInfo = errorInfo;
	}
}
