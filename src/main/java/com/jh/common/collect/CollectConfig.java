/*
 * Static access to collection settings kept in the "common" preferences file: a per-install id,
 * the last seen app version, a device-upload flag with cached device session records, the
 * collection on/off switch and the upload frequencies. One eagerly created private instance owns
 * the CachedPreferencesWrapper that every static method goes through. So AppSystem must already
 * hold a context when this class is first loaded.
 */
package com.jh.common.collect;

import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.CachedPreferencesWrapper;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.List;

public class CollectConfig {

    private static final String SHERE_FILE_NAME = "common";
    private static CollectConfig instance = new CollectConfig();
    private static final String COLLECT_CONFIG = "collect_config";

    private static final String LOGIN_FREQUENCE = "login_frequence";
    private static final String OPERATION_FREQUENCE = "operation_frequence";
    private static final String LOCATION_FREQUENCE = "location_frequence";
    private static final String LOCATION_HOUR_FREQUENCE = "location_hour_frequence";

    private static final String APP_VERSION_KEY = "app_version";

    private static final String INSTANCE_ID_KEY = "instance_id";// 设备id KEY
    private static final String UPLOAD_DEVICE_KEY = "upload_device";// 是否上传设备
    private static final String DEVICE_INFO = "device_info";// 设备信息 KEY

    private CachedPreferencesWrapper sharedPreferences = new CachedPreferencesWrapper(SHERE_FILE_NAME,
            AppSystem.getInstance().getContext());

    private CollectConfig() {
    }

    /**
     * Reads without locking in the common case and falls back to the synchronized creator only
     * when no id is stored yet.
     */
    public static String getInstanceId() {
        String intanceId = instance.sharedPreferences.getString(INSTANCE_ID_KEY, null);
        if (TextUtils.isEmpty(intanceId)) {
            intanceId = createInstanceId();
        }
        return intanceId;
    }

    /**
     * Reads again under the class lock, so two threads that both saw an empty id store and return
     * the same GUID instead of each writing its own.
     */
    private static synchronized String createInstanceId() {
        String intanceId = instance.sharedPreferences.getString(INSTANCE_ID_KEY, null);
        if (TextUtils.isEmpty(intanceId)) {
            intanceId = GUID.getGUID();
            instance.sharedPreferences.saveString(INSTANCE_ID_KEY, intanceId);
        }
        return intanceId;
    }

    public static String getPreviousVersion() {
        return instance.sharedPreferences.getString(APP_VERSION_KEY, null);
    }

    public static void savePreviousVersion(String versionCode) {
        instance.sharedPreferences.saveString(APP_VERSION_KEY, versionCode);
    }

    public static void setDeviceFlag() {
        instance.sharedPreferences.saveBoolean(UPLOAD_DEVICE_KEY, true);
    }

    public static boolean hasUploadDevice() {
        return instance.sharedPreferences.getBoolean(UPLOAD_DEVICE_KEY, false);
    }

    /**
     * Stored as a JSON array made by GsonUtil; getDeviceInfo parses it back into
     * BehaviourSessionDTO objects.
     */
    public static void saveDeviceInfo(List<BehaviourSessionDTO> mLoginDOs) {
        instance.sharedPreferences.putString(DEVICE_INFO, GsonUtil.format(mLoginDOs));
    }

    /**
     * Returns null, not an empty list, when nothing has been saved.
     */
    public static List<BehaviourSessionDTO> getDeviceInfo() {
        String deviceinfo = instance.sharedPreferences.getString(DEVICE_INFO, null);
        if (!TextUtils.isEmpty(deviceinfo)) {
            return GsonUtil.parseList(deviceinfo, BehaviourSessionDTO.class);
        }
        return null;
    }

    public static void enableUserDataCollection(boolean enable) {
        instance.sharedPreferences.saveBoolean(COLLECT_CONFIG, enable);
    }

    /**
     * Defaults to true, so collection stays on until enableUserDataCollection(false) has been
     * stored. CollectUtil checks this at both ends of a record.
     */
    public static boolean isUserDataCollectionEnabled() {
        return instance.sharedPreferences.getBoolean(COLLECT_CONFIG, true);
    }

    /**
     * The frequency getters take the caller's default, which applies until setCollectFrequnce has
     * saved a value.
     */
    protected static int getLocationFrequence(int def) {
        return instance.sharedPreferences.getInt(LOCATION_FREQUENCE, def);
    }

    /**
     * The private setters only stage values with put; the one commit here writes all four
     * together.
     */
    public static void setCollectFrequnce(int locationfreq, int loginfreq, int operationfreq, int locationHour) {
        setLocationFrequence(locationfreq);
        setLoginFrequence(loginfreq);
        setOperationFrequence(operationfreq);
        setLocationHourFrequence(locationHour);
        instance.sharedPreferences.commit();
    }

    private static void setLocationFrequence(int lfeq) {
        instance.sharedPreferences.putInt(LOCATION_FREQUENCE, lfeq);
    }

    protected static int getLoginFrequence(int def) {
        return instance.sharedPreferences.getInt(LOGIN_FREQUENCE, def);
    }

    private static void setLoginFrequence(int lfeq) {
        instance.sharedPreferences.putInt(LOGIN_FREQUENCE, lfeq);
    }

    protected static int getOperationFrequence(int def) {
        return instance.sharedPreferences.getInt(OPERATION_FREQUENCE, def);
    }

    private static void setOperationFrequence(int lfeq) {
        instance.sharedPreferences.putInt(OPERATION_FREQUENCE, lfeq);
    }
    /**
     * Unlike the other frequency getters, this one is public and uses a fixed default of 6 when
     * nothing is stored.
     */
    public static int getLocationHourFrequence() {
        return instance.sharedPreferences.getInt(LOCATION_HOUR_FREQUENCE, 6);
    }

    private static void setLocationHourFrequence(int lfeq) {
        instance.sharedPreferences.putInt(LOCATION_HOUR_FREQUENCE, lfeq);
    }

}
