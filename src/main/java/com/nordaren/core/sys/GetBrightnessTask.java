/*
 * Reads the brightness config from the camera. A null answer reports the last error; otherwise the
 * cache is updated and the listener gets the raw answer.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读补光灯亮度, 记入缓存后回调.
 */
class GetBrightnessTask extends InfoTask {
	final OnXmListener<XmLedBright> listener;

	GetBrightnessTask(InfoCacheManager manager, OnXmListener<XmLedBright> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "brightness");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		XmLedBright raw = (XmLedBright) value;
		// When the cache already holds an object with values, for example from an LM read, only
		// brightness and mode are copied in, so those values survive. Otherwise the new object
		// replaces the cache.
		if (manager.ledBright == null || manager.ledBright.getValues() == null) {
			manager.ledBright = raw;
		} else {
			manager.ledBright.setBrightness(raw.getBrightness());
			manager.ledBright.setMode(raw.getMode());
		}
		suc(listener, raw);
	}
}
