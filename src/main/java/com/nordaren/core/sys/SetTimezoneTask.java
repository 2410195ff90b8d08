/*
 * Sends the zone type of an XmTimezone to the camera with setConfig under "timezone". On success
 * it stores the same zone type in configInfo and then reports success; on failure it reports the
 * bridge's last error and leaves the cache alone.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把时区写到摄像机, 成功后更新缓存.
 */
class SetTimezoneTask extends InfoTask {
	final XmTimezone value;
	final OnXmSimpleListener listener;

	SetTimezoneTask(InfoCacheManager manager, XmTimezone value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_setConfig(cameraId(), "timezone", value.getZoneType())) {
			err(listener, lastErr());
			return;
		}
		// The cache keeps only the zone type, the same value that was sent, rather than the whole
		// XmTimezone.
		manager.configInfo.setZoneType(value.getZoneType());
		suc(listener);
	}
}
