/*
 * Wraps the Wi-Fi and connectivity system services. Each call asks the system again and answers
 * false, or an empty name, when a service or its data is missing.
 */
package com.android.hmkj.camer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 摄像机配网用的 Wi-Fi 状态: 是否打开, 是否已连上, 当前 Wi-Fi 名称.
 */
public class NetUtil {
	private final Context mContext;

	public NetUtil(Context context) {
		// Keeps the application context when there is one, so holding this object does not hold an
		// activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private WifiManager wifiManager() {
		return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		WifiManager wm = wifiManager();
		return wm != null && wm.isWifiEnabled();
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/** 当前连接的 Wi-Fi 名称 (去掉引号); 未连接时为空串 */
	public String getWifiSSID() {
		WifiManager wm = wifiManager();
		if (wm == null) {
			return "";
		}
		WifiInfo info = wm.getConnectionInfo();
		if (info == null) {
			return "";
		}
		String ssid = info.getSSID();
		// Both the literal string and the platform's unknown-SSID value count as not connected.
		if (ssid == null || ssid.equals("<unknown ssid>") || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		// The system reports the name of a normal network in double quotes, so "Home" with quotes
		// becomes Home. A name without quotes is returned unchanged.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
