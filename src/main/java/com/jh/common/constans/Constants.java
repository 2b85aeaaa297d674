package com.jh.common.constans;

import com.jh.common.app.application.AddressConfig;

/**
 * 行为采集的上传地址, 由 BRC 地址拼成 (同 JHApplication 的 GetBehaviourFrequency);
 * 类在第一次使用时取地址, 所以要在 AddressConfig.init 之后使用.
 */
public class Constants {

	/**
	 * Read once when the class loads; later changes to the address are not seen.
	 */
	private static final String BEHAVIOUR_SV = AddressConfig.getInstance().getBRCAddress()
			+ "Pelmedor.AMP.BRC.SV.BehaviourManagerSV.svc/";

	public static final String RECORDUSERLOCATION = BEHAVIOUR_SV + "RecordUserLocation";

	public static final String RECORDUSERLOGIN = BEHAVIOUR_SV + "RecordUserLogin";

	public static final String RECORDUSERBEHAVIOUR = BEHAVIOUR_SV + "RecordUserBehaviour";
}
