/*
 * Reads the encryption config from the camera. A null answer counts as failure and reports the
 * last error. Otherwise the XmEncryption is stored in configInfo and that same object goes to the
 * listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读视频加密, 记入缓存后回调.
 */
class GetEncryptionTask extends InfoTask {
	final OnXmListener<XmEncryption> listener;

	GetEncryptionTask(InfoCacheManager manager, OnXmListener<XmEncryption> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "encryption");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		XmEncryption raw = (XmEncryption) value;
		manager.configInfo.setEncryption(raw);
		suc(listener, raw);
	}
}
