/*
 * Writes the language type to the camera and, once accepted, stores that type in configInfo; a
 * refusal posts the last native error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把语言写到摄像机, 成功后更新缓存.
 */
class SetLanguageTask extends InfoTask {
	final XmLanguage value;
	final OnXmSimpleListener listener;

	SetLanguageTask(InfoCacheManager manager, XmLanguage value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Only getLanguageType() is sent and cached, not the XmLanguage object itself.
		if (!bridge().native_ipc_setConfig(cameraId(), "language", value.getLanguageType())) {
			err(listener, lastErr());
			return;
		}
		manager.configInfo.setLanguageType(value.getLanguageType());
		suc(listener);
	}
}
