/*
 * Reads the wifi config, stores it in configInfo and posts it to the listener; a null read posts
 * the last native error instead.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读摄像机的 Wi-Fi, 记入缓存后回调.
 */
class GetWifiTask extends InfoTask {
	final OnXmListener<XmWifi> listener;

	GetWifiTask(InfoCacheManager manager, OnXmListener<XmWifi> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "wifi");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		XmWifi raw = (XmWifi) value;
		// The value is cached before the post, so configInfo is current when the listener runs.
		manager.configInfo.setWifi(raw);
		suc(listener, raw);
	}
}
