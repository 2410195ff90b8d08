/*
 * Writes the LED settings to the camera and, on success, makes the given object the manager's
 * cached ledBright.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把补光灯 LM 参数写到摄像机, 成功后更新缓存.
 */
class SetLmParamTask extends InfoTask {
	final XmLedBright value;
	final OnXmSimpleListener listener;

	SetLmParamTask(InfoCacheManager manager, XmLedBright value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_setConfig(cameraId(), "lmParam", value)) {
			err(listener, lastErr());
			return;
		}
		// The reference itself is stored, so later brightness and mode tasks modify this same
		// object.
		manager.ledBright = value;
		suc(listener);
	}
}
