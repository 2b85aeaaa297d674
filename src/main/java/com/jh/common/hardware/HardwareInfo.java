/*
 * Reads device details from the Android framework: screen size in pixels, the ANDROID_ID setting,
 * the wlan0 hardware address and the active network type. Each method returns a non-null string,
 * falling back to an empty string or "none" when a value cannot be read.
 */
package com.jh.common.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息: 屏幕分辨率, 设备号, MAC 地址, 网络类型.
 */
public class HardwareInfo {

	private final Context context;

	public HardwareInfo(Context context) {
		this.context = context;
	}

	/**
	 * 如 "720*1280".
	 */
	public String getScreenResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel size of the current display metrics, so it changes with orientation.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty string instead of null keeps callers from handling a missing id.
		return id == null ? "" : id;
	}

	/**
	 * wlan0 的硬件地址, 取不到时为空串.
	 */
	public String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Only the interface named wlan0 counts; others, or one with no hardware address,
				// are skipped.
				if (!"wlan0".equals(ni.getName()) || mac == null) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// b & 0xff keeps bytes above 127 from printing as negative; each byte becomes
					// two upper-case hex digits joined by colons, e.g. "0A:1B:2C:3D:4E:5F".
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * "wifi", "mobile", 其他连接的类型名, 没有网络时 "none".
	 */
	public String getNetType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Every connected network that is not Wi-Fi, Ethernet included, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
