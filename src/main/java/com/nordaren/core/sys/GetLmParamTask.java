/*
 * Reads the lmParam config from the camera. A null answer reports the last error. Otherwise the
 * whole cached ledBright is replaced, unlike the brightness read, which merges, and the listener
 * gets the same object.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读补光灯 LM 参数, 记入缓存后回调.
 */
class GetLmParamTask extends InfoTask {
	final OnXmListener<XmLedBright> listener;

	GetLmParamTask(InfoCacheManager manager, OnXmListener<XmLedBright> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "lmParam");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		XmLedBright raw = (XmLedBright) value;
		manager.ledBright = raw;
		suc(listener, raw);
	}
}
