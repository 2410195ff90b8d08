/*
 * Immutable SSID and signal value of the camera's current Wi-Fi link.
 */
package com.nordaren.core.model;

/**
 * 摄像机当前连接的 Wi-Fi.
 */
public class XmWifi {
	private String ssid;
	private int signal;

	public XmWifi(String ssid, int signal) {
		this.ssid = ssid;
		this.signal = signal;
	}

	public String getSsid() { return ssid; }
	public int getSignal() { return signal; }
}
