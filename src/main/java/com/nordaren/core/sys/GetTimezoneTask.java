/*
 * Reads the timezone config as an Integer, caches it as the zone type and posts it wrapped in an
 * XmTimezone; a null read posts the last native error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读时区, 记入缓存后回调.
 */
class GetTimezoneTask extends InfoTask {
	final OnXmListener<XmTimezone> listener;

	GetTimezoneTask(InfoCacheManager manager, OnXmListener<XmTimezone> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "timezone");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		Integer raw = (Integer) value;
		manager.configInfo.setZoneType(raw);
		// The cache keeps the bare integer, while the listener gets a new wrapper object.
		suc(listener, new XmTimezone(raw));
	}
}
