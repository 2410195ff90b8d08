/*
 * Sends the reboot control command to the camera and reports only whether the bridge accepted it;
 * no cache is touched.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 重启摄像机.
 */
class RebootTask extends InfoTask {
	final OnXmSimpleListener listener;

	RebootTask(InfoCacheManager manager, OnXmSimpleListener listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_ctrl(cameraId(), "reboot", null)) {
			err(listener, lastErr());
			return;
		}
		
		suc(listener);
	}
}
