/*
 * Converts the request into an XmIpcGuardInfo and writes it to the camera as the ptzGuard config,
 * posting success or the last native error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把云台守望写到摄像机, 成功后更新缓存.
 */
class SetPtzGuardTask extends InfoTask {
	final XmSetIpcGurad value;
	final OnXmSimpleListener listener;

	SetPtzGuardTask(InfoCacheManager manager, XmSetIpcGurad value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The open flag, position and back time are copied over in that constructor order.
		if (!bridge().native_ipc_setConfig(cameraId(), "ptzGuard", new XmIpcGuardInfo(value.isOpen(), value.getPosition(), value.getBackTime()))) {
			err(listener, lastErr());
			return;
		}
		
		suc(listener);
	}
}
