/*
 * Starts the app's background work when the process is created. It loads service addresses,
 * registers the update receiver and queues tasks that upload device info and stored errors and
 * fetch collection frequencies. It then starts network location listening and an update check, and
 * finally queues an upload of the last user's login info. Tasks go to a ConcurrenceExcutor through
 * executeTaskIfNotExist and reach the server through CollectService and the BRC address from
 * AddressConfig.
 */
package com.jh.common.app.application;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BehaviourAppInfoDTO;
import com.jh.common.collect.BehaviourEquipmentInfoDTO;
import com.jh.common.collect.BehaviourFrequencyDTO;
import com.jh.common.collect.BehaviourSessionDTO;
import com.jh.common.collect.BehaviourUserInfoDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.CollectService;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.location.LocationService;
import com.jh.common.location.ProviderEnum;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.update.AutoCheckUpdateTask;
import com.jh.common.update.UpdateNotify;
import com.jh.common.update.UpdateReceiver;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class JHApplication extends Application {

	private AutoCheckUpdateTask checkUpdateTask;

	private ConcurrenceExcutor excutor;

	/**
	 * 取得收集频率
	 */
	private BaseTask getCollectFreqTask = new BaseTask() {

		@Override
		public void doTask() throws JHException {
			try {
				// The request URL is the BRC base address plus the service path, so
				// AddressConfig.init must have run first. The four frequencies from the parsed
				// reply go to CollectConfig. If ContextDTO has no web client yet, its
				// UnInitiateException is only printed and the frequencies stay unchanged.
				JHHttpClient client = ContextDTO.getWebClient();
				String subUrl = "Pelmedor.AMP.BRC.SV.BehaviourManagerSV.svc/GetBehaviourFrequency";
				String url = AddressConfig.getInstance().getBRCAddress() + subUrl;
				String st = client.request(url, "");
				BehaviourFrequencyDTO bf = GsonUtil.parseMessage(st, BehaviourFrequencyDTO.class);
				CollectConfig.setCollectFrequnce(bf.getLocationFrequency(),
						bf.getLoginFrequency(), bf.getInterfaceFrequency(),bf.getLocationHour());
			} catch (ContextDTO.UnInitiateException e1) {
				e1.printStackTrace();
			}
		}

	};

	/**
	 * 提交本地采集的错误信息
	 */
	private BaseTask uploadError = new BaseTask() {

		@Override
		public void doTask() throws JHException {
			DBCollectOperation.getInstance(JHApplication.this)
					.checkUploadForError();

		}

	};

	/**
	 * 尝试提交设备信息
	 */
	private BaseTask uploadDeviceInfo = new BaseTask() {
		// Kept as a field so the catch block can still see the list built before a failed upload.
		List<BehaviourSessionDTO> mLoginDOs;
		BehaviourSessionDTO session ;
		@Override
		public void doTask() throws JHException {
			try {
				String intanceId = CollectConfig.getInstanceId();
				// Runs only while CollectConfig reports the device as not uploaded. A list
				// returned by getDeviceInfo is sent as is; otherwise a new type-0 session carrying
				// equipment and app info is built and sent.
				if (!CollectConfig.hasUploadDevice()) {
					mLoginDOs = CollectConfig.getDeviceInfo();
					if (mLoginDOs != null) {
						CollectService.uploadDataForLogin(mLoginDOs);
					} else {
						BehaviourEquipmentInfoDTO equipmentInfo=getDeviceInfo(intanceId);
						BehaviourAppInfoDTO appInfo=JHApplication.getAppInfo(intanceId);
						CollectConfig.savePreviousVersion(AppSystem.getInstance().getVersionCode());
						
						BehaviourSessionDTO session = new BehaviourSessionDTO();
						session.setEquipmentInfo(equipmentInfo);
						session.setAppInfo(appInfo);
						session.setSessionType(0);
						mLoginDOs = new ArrayList<BehaviourSessionDTO>();
						mLoginDOs.add(session);
						CollectService.uploadDataForLogin(mLoginDOs);
					}
					// Reached only when the upload did not throw; on a JHException the list goes
					// to saveDeviceInfo instead and the flag is not set.
					CollectConfig.setDeviceFlag();
				}
			} catch (JHException e) {
				if (mLoginDOs != null) {
					CollectConfig.saveDeviceInfo(mLoginDOs);
				}
			}
		}

		// Gathers model, OS version, screen resolution, device id and MAC from Build and
		// HardwareInfo, tagged with the instance id as session id and main id 0.
		private BehaviourEquipmentInfoDTO getDeviceInfo(String intanceId) {
			HardwareInfo hardWare = new HardwareInfo(JHApplication.this);
			BehaviourEquipmentInfoDTO equipmentInfo=new BehaviourEquipmentInfoDTO();
			equipmentInfo.setEquipmentModels(android.os.Build.MODEL);
			equipmentInfo.setEquipmentOS("android");
			equipmentInfo.setEquipmentScreenResolution(hardWare.getScreenResolution());
			equipmentInfo.setEquipmentOSVersion(android.os.Build.VERSION.RELEASE);
			equipmentInfo.setEquipmentSer(hardWare.getDeviceId());
			equipmentInfo.setAppId(AppSystem.getInstance().getAppId());
			equipmentInfo.setRecodeTime(DateUtils.GetCreenDate(null));
			equipmentInfo.setMacAddress(hardWare.getMacAddress());
			equipmentInfo.setSessionId(intanceId);
			equipmentInfo.setMainId(0);
			return equipmentInfo;
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is set first because AddressConfig.init reads its XML through AppSystem, and
		// the addresses must be loaded before the queued tasks build their URLs.
		AppSystem.getInstance().setContext(getApplicationContext());
		AddressConfig.getInstance().init(this);
		UpdateReceiver updateReceiver = UpdateReceiver.newInstance();
		updateReceiver.registerReceiver(getApplicationContext());
		excutor = new ConcurrenceExcutor(3);
		excutor.executeTaskIfNotExist(uploadDeviceInfo);
		excutor.executeTaskIfNotExist(uploadError);
		excutor.executeTaskIfNotExist(getCollectFreqTask);
		// 位置收集与其余收集一同开始
		LocationService.getInstance().registerListener(this, ProviderEnum.NETWROK, 0, 0, null);
		checkUpdate();

		// For example, with no stored session getLastUserId yields "", formatUserInfo turns that
		// into null, and uploadUserInfo returns without queuing anything.
		BehaviourSessionDTO session = initUserInfo();
		uploadUserInfo(formatUserInfo(session));
	}

	private BehaviourSessionDTO initUserInfo() {
		BehaviourUserInfoDTO userInfo = new BehaviourUserInfoDTO();
		userInfo.setSessionId(CollectConfig.getInstanceId());
		String userid = getLastUserId();
		userInfo.setUserId(userid);
		// User type is "2" when SharedPreferencesUtil reports a login and "1" otherwise.
		userInfo.setUserType(SharedPreferencesUtil.getInstance().isLogin() == true ? "2"
				: "1");
		HardwareInfo mHardware = new HardwareInfo(getApplicationContext());
		userInfo.setNetType(mHardware.getNetType());
		userInfo.setIUAccount(ContextDTO.getUserName());
		BehaviourSessionDTO session = new BehaviourSessionDTO();
		session.setSessionType(0);
		session.setUserInfo(userInfo);
		return session;
	}

	public String getLastUserId() {
		String userid = "";
		String orignStr = SharedPreferencesUtil.getInstance().getSession();
		// A null or empty stored session gives an empty id without any parsing.
		if (orignStr == null || orignStr.equals("")) {
			return userid;
		}

		// The parsed return value is not kept; the id is read afterwards from ContextDTO's static
		// getUserId.
		GsonUtil.parseMessage(orignStr,
				ContextDTO.ReturnInfo.class).getContextDTO();
		userid = ContextDTO.getUserId();
		return userid;
	}

	/**
	 * 用户登陆信息
	 * 
	 * @param session
	 */
	private List<BehaviourSessionDTO> formatUserInfo(BehaviourSessionDTO session) {
		// There are three outcomes: a session without user info gives an empty list, an empty user
		// id gives null, and otherwise the list holds just this session.
		List<BehaviourSessionDTO> mLoginDOs = new ArrayList<BehaviourSessionDTO>();
		BehaviourUserInfoDTO behaviourUserInfoDTO = session.getUserInfo();
		if (behaviourUserInfoDTO != null) {
			String userId = behaviourUserInfoDTO.getUserId();
			if (TextUtils.isEmpty(userId)) {
				mLoginDOs = null;
			} else {
				mLoginDOs.add(session);
			}
		}
		return mLoginDOs;
	}

	/**
	 * 上传用户信息
	 * 
	 * @param mLoginDOs
	 */
	private void uploadUserInfo(final List<BehaviourSessionDTO> mLoginDOs) {
		// Both the null and the empty results of formatUserInfo stop here, so only a session with
		// a user id is uploaded.
		if (null == mLoginDOs || mLoginDOs.size() == 0) {
			return;
		}
		BaseTask uploadUserInfo = new BaseTask() {

			@Override
			public void doTask() throws JHException {
				CollectService.uploadDataForLogin(mLoginDOs);
			}

			@Override
			public void success() {
				super.success();
			}
		};

		// Queued on the shared ConcurrenceExcutor instance, not on the excutor field created in
		// onCreate.
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(uploadUserInfo);
	}

	private void checkUpdate() {
		// The task is built once and reused, so later calls queue the same object.
		if (checkUpdateTask == null) {
			checkUpdateTask = new AutoCheckUpdateTask(this) {

				@Override
				public void prepareTask(Void... params) {
					super.prepareTask(params);
				}

				@Override
				public void success() {

					// A notification is shown only when the check found an update; fail is empty,
					// so a failed check shows nothing.
					if (hasUpdate() == true) {
						UpdateNotify.getInstance().notifyUpdateMessage(
								JHApplication.this, getUpdateinfo());
					}
					super.success();
				}

				@Override
				public void fail(String errorMessage) {

				}

			};

		}
		excutor.executeTaskIfNotExist(checkUpdateTask);

	}
	/**
	 * Fills a new app-info record from the login service and AppSystem, with the given instance id
	 * as session id, main id 0 and the date from DateUtils.
	 */
	public static BehaviourAppInfoDTO getAppInfo(String intanceId) {
		BehaviourAppInfoDTO appinfo = new BehaviourAppInfoDTO();
		appinfo.setUserId(ILoginService.getIntance().getLoginUserId());
		appinfo.setAppId(AppSystem.getInstance().getAppId());
		appinfo.setAppVersion(AppSystem.getInstance().getVersionCode());
		appinfo.setAppSource(AppSystem.getInstance().getAppSource());
		appinfo.setSessionId(intanceId);
		appinfo.setMainId(0);
		appinfo.setRecodeTime(DateUtils.GetCreenDate(null));
		return appinfo;
	}
}
