/*
 * Reads the language config from the camera as an Integer. A null answer reports the last error.
 * Otherwise the raw number is cached as the language type and the listener gets it wrapped in a
 * new XmLanguage.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读语言, 记入缓存后回调.
 */
class GetLanguageTask extends InfoTask {
	final OnXmListener<XmLanguage> listener;

	GetLanguageTask(InfoCacheManager manager, OnXmListener<XmLanguage> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "language");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		Integer raw = (Integer) value;
		manager.configInfo.setLanguageType(raw);
		suc(listener, new XmLanguage(raw));
	}
}
