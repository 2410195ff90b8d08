/*
 * Reads the installState config from the camera, which the native layer answers with an Integer. A
 * null answer reports the last error. Otherwise the raw number is cached in configInfo and the
 * listener gets it wrapped in a new XmInstallState.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读安装方式, 记入缓存后回调.
 */
class GetInstallStateTask extends InfoTask {
	final OnXmListener<XmInstallState> listener;

	GetInstallStateTask(InfoCacheManager manager, OnXmListener<XmInstallState> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "installState");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		Integer raw = (Integer) value;
		manager.configInfo.setInstallState(raw);
		suc(listener, new XmInstallState(raw));
	}
}
