/*
 * Reads the ptzGuard config from the camera and posts it to the listener, or posts the last native
 * error when the read yields null.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读云台守望 (不缓存), 记入缓存后回调.
 */
class GetPtzGuardTask extends InfoTask {
	final OnXmListener<XmIpcGuardInfo> listener;

	GetPtzGuardTask(InfoCacheManager manager, OnXmListener<XmIpcGuardInfo> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "ptzGuard");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		// The bridge returns a plain Object, so this cast alone fixes the type; the manager is not
		// written.
		XmIpcGuardInfo raw = (XmIpcGuardInfo) value;
		
		suc(listener, raw);
	}
}
