/*
 * Writes the name config to the camera; on success it tells the system's device manager of the
 * rename, otherwise it posts the last native error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把摄像机名称写到摄像机, 成功后更新缓存.
 */
class ModifyDeviceNameTask extends InfoTask {
	final String value;
	final OnXmSimpleListener listener;

	ModifyDeviceNameTask(InfoCacheManager manager, String value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_setConfig(cameraId(), "name", value)) {
			err(listener, lastErr());
			return;
		}
		((XmSystem) manager.sysCore).deviceManager.fireDevRenamed(cameraId(), value);
		suc(listener);
	}
}
