package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把摄像机热点密码写到摄像机 (没有缓存它的字段).
 */
class SetApPswTask extends InfoTask {
	final String value;
	final OnXmSimpleListener listener;

	SetApPswTask(InfoCacheManager manager, String value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_setConfig(cameraId(), "apPsw", value)) {
			err(listener, lastErr());
			return;
		}
		
		suc(listener);
	}
}
