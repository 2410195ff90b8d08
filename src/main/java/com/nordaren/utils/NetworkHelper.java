/*
 * Answers network questions for the phone: whether any connection is active, whether mobile data
 * is connected, whether Wi-Fi is on, and the Wi-Fi state. Each method catches every exception and
 * answers false or WIFI_STATE_UNKNOWN instead.
 */
package com.nordaren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 手机网络状态.
 */
public class NetworkHelper {
	private final Context context;

	public NetworkHelper(Context context) {
		// The application context is kept when there is one, so the helper does not hold on to an
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private ConnectivityManager cm() {
		// The manager is looked up on each call; a null manager throws inside the caller's try,
		// and the answer is not connected.
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isNetConnected() {
		try {
			NetworkInfo info = cm().getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isMobileConnected() {
		try {
			NetworkInfo info = cm().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isWifiEnabled() {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wm != null && wm.isWifiEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	public int getWifiState() {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wm == null ? WifiManager.WIFI_STATE_UNKNOWN : wm.getWifiState();
		} catch (Exception e) {
			return WifiManager.WIFI_STATE_UNKNOWN;
		}
	}
}
