/*
 * Writes the brightness as a full XmLedBright and, on success, updates the cached brightness.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把补光灯亮度写到摄像机, 成功后更新缓存.
 */
class SetBrightnessTask extends InfoTask {
	final int value;
	final OnXmSimpleListener listener;

	SetBrightnessTask(InfoCacheManager manager, int value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The mode is taken from the cache so it is sent along unchanged; with nothing cached,
		// mode 0 is sent.
		if (!bridge().native_ipc_setConfig(cameraId(), "brightness", new com.nordaren.core.model.XmLedBright(value, manager.ledBright == null ? 0 : manager.ledBright.getMode(), null))) {
			err(listener, lastErr());
			return;
		}
		if (manager.ledBright != null) {
			manager.ledBright.setBrightness(value);
		}
		suc(listener);
	}
}
