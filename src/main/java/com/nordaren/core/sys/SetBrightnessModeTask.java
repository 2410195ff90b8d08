/*
 * Writes the brightnessMode config and, on success, updates the mode of the cached LED settings.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把补光灯模式写到摄像机, 成功后更新缓存.
 */
class SetBrightnessModeTask extends InfoTask {
	final int value;
	final OnXmSimpleListener listener;

	SetBrightnessModeTask(InfoCacheManager manager, int value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_setConfig(cameraId(), "brightnessMode", value)) {
			err(listener, lastErr());
			return;
		}
		// With no cached LED settings, the new mode is not recorded anywhere.
		if (manager.ledBright != null) {
			manager.ledBright.setMode(value);
		}
		suc(listener);
	}
}
