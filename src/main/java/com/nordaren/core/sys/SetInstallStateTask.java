/*
 * Writes the install state as its integer to the camera and, once accepted, records the same
 * integer in configInfo.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把安装方式写到摄像机, 成功后更新缓存.
 */
class SetInstallStateTask extends InfoTask {
	final XmInstallState value;
	final OnXmSimpleListener listener;

	SetInstallStateTask(InfoCacheManager manager, XmInstallState value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Only the integer from getState() is sent, so no other field of XmInstallState reaches
		// the camera here.
		if (!bridge().native_ipc_setConfig(cameraId(), "installState", value.getState())) {
			err(listener, lastErr());
			return;
		}
		manager.configInfo.setInstallState(value.getState());
		suc(listener);
	}
}
