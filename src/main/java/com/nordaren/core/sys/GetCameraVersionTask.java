/*
 * Reads the firmware version string from the camera. A null answer reports the last error.
 * Otherwise the string is stored in configInfo, then passed to the listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读固件版本, 记入缓存后回调.
 */
class GetCameraVersionTask extends InfoTask {
	final OnXmListener<String> listener;

	GetCameraVersionTask(InfoCacheManager manager, OnXmListener<String> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "version");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		String raw = (String) value;
		manager.configInfo.setVersion(raw);
		suc(listener, raw);
	}
}
